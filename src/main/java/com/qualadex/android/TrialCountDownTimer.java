/*
 * Splits the time left on an Android countdown, which ticks about once a second, into hours,
 * minutes and seconds, and passes them to the subclass's updateTimerView.
 */
package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public abstract class TrialCountDownTimer extends CountDownTimer {

    private static final DecimalFormat mDecimalFormat = new DecimalFormat("00");

    protected TrialCountDownTimer(long millisUntilFinished) {
        // The 1000 ms interval makes onTick run about once a second.
        super(millisUntilFinished, 1000);
    }

    static DecimalFormat getDecimalFormat() {
        return mDecimalFormat;
    }

    public abstract void updateTimerView(@NonNull TimeHolder time);

    @Override
    public void onTick(long millisUntilFinished) {
        final TimeHolder time = new TimeHolder();
        time.hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        // Hours are not wrapped but minutes and seconds are: 3,725,000 ms gives 1 h, 62 % 60 = 2
        // min and 3725 % 60 = 5 s.
        time.minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
        time.seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
        updateTimerView(time);
    }

    public static class TimeHolder {
        public long hours;
        public long minutes;
        public long seconds;

        public String getHoursAsString() {
            return Long.toString(hours);
        }

        public String getMinutesAsString() {
            return Long.toString(minutes);
        }

        public String getSecondsAsString() {
            return Long.toString(seconds);
        }

        @NonNull
        @Override
        public String toString() {
            // The "00" pattern pads each part to two digits, so the example prints "01:02:05".
            return getDecimalFormat().format(hours)
                    + ":"
                    + getDecimalFormat().format(minutes)
                    + ":"
                    + getDecimalFormat().format(seconds);
        }
    }
}
