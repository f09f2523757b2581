/*
 * Holds one day's count of answered questions as a date string and a count. It is read from a
 * cursor and written back to its own table through getContentValues, and getFormattedDate gives
 * the string a day is looked up by.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.Calendar;

/**
 * The number of questions the user answered on a date (one row per user and date).
 */
public class QuestionsAnsweredCountState extends BaseState {

    /**
     * Fixed width with zero-padded months and days, so these strings sort in date order.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @Expose
    private String date;

    @Expose
    private int count;

    public QuestionsAnsweredCountState() {
    }

    public QuestionsAnsweredCountState(Cursor cursor) {
        super(cursor);

        // Missing columns leave date null and count 0.
        int index = cursor.getColumnIndex("date");
        if (index != -1) {
            date = cursor.getString(index);
        }

        index = cursor.getColumnIndex("count");
        if (index != -1) {
            count = cursor.getInt(index);
        }
    }

    /**
     * @return the date of the calendar as the states store it.
     */
    @NonNull
    public static String getFormattedDate(@NonNull Calendar calendar) {
        // Uses the calendar's own time zone, so the same instant can give a different day under
        // another zone.
        return DateFormatUtils.format(calendar, DATE_FORMAT);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("date", date);
        values.put("count", count);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
    }

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }
}
