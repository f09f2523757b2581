package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.concurrent.TimeUnit;

/**
 * A bar showing the time left to answer a timed question.
 */
public class QuestionTimer extends ProgressBar {

    /**
     * Implemented by a question screen whose questions can be timed.
     */
    public interface QuestionTimerNotifications {
        void startTimer();

        void stopTimer();

        /**
         * @param expiredWhileBackgrounded whether the time had run out before the question was shown
         */
        void onTimesUp(boolean expiredWhileBackgrounded);
    }

    public QuestionTimer(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * Shows the time left out of the question's total time.
     */
    public void setTime(long remainingMillis, long totalMillis) {
        setMax((int) totalMillis);
        setProgress((int) remainingMillis);
        setContentDescription(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(remainingMillis)));
    }
}
