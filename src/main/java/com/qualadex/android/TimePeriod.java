package com.qualadex.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A billing period as Google Play gives it, in ISO 8601 form: "P" followed by a number of years,
 * months, weeks and/or days, in that order (e.g. "P3D", "P1W", "P1M", "P3M", "P1Y", "P1M2W").
 */
public class TimePeriod {

    private static final Pattern ISO_8601_PERIOD = Pattern.compile("P(?=\\d)(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private static final int DAYS_PER_YEAR = 365;
    private static final int DAYS_PER_MONTH = 30;
    private static final int DAYS_PER_WEEK = 7;

    private final int mYears;
    private final int mMonths;
    private final int mWeeks;
    private final int mDays;

    private TimePeriod(int years, int months, int weeks, int days) {
        mYears = years;
        mMonths = months;
        mWeeks = weeks;
        mDays = days;
    }

    /**
     * @param period an ISO 8601 period such as "P1W" or "P1M"
     * @throws IllegalArgumentException when the text is no such period
     */
    @NonNull
    public static TimePeriod parse(@Nullable String period) {
        Matcher matcher = ISO_8601_PERIOD.matcher(period == null ? "" : period);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not an ISO 8601 period: " + period);
        }
        return new TimePeriod(part(matcher, 1), part(matcher, 2), part(matcher, 3), part(matcher, 4));
    }

    private static int part(@NonNull Matcher matcher, int group) {
        String value = matcher.group(group);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * @return the length of the period in days (a month counts 30 days, a year 365).
     */
    public int getDays() {
        return mYears * DAYS_PER_YEAR + mMonths * DAYS_PER_MONTH + mWeeks * DAYS_PER_WEEK + mDays;
    }
}
