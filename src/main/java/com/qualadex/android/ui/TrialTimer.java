/*
 * Shows a countdown to an absolute end time as text. startCountDownTimer cancels any running timer
 * before it makes a new one, so at most one runs per view. Detaching the view from its window also
 * cancels that timer. When the time runs out, the text is set from a new TimeHolder and the
 * listener, if one is set, is told.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.qualadex.android.Debug;
import com.qualadex.android.TrialCountDownTimer;

/**
 * Shows the time left of a trial as hh:mm:ss, counting down to the trial's end.
 */
public class TrialTimer extends AppCompatTextView {

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * Null when no countdown is running. stopCountDownTimer sets it back to null after cancelling.
     */
    private TrialCountDownTimer mCountDownTimer;
    private OnFinishedListener mOnFinishedListener;

    public TrialTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishedListener(@Nullable OnFinishedListener onFinishedListener) {
        mOnFinishedListener = onFinishedListener;
    }

    /**
     * Starts counting down to the end of the trial.
     *
     * @param expiresAt when the trial ends, in milliseconds since the epoch
     */
    public void startCountDownTimer(long expiresAt) {
        stopCountDownTimer();
        // A time already past is clamped to zero. For example, an expiresAt 1000 ms before now
        // gives 0 rather than -1000, so the timer starts already at its end.
        long millisUntilFinished = Math.max(0L, expiresAt - System.currentTimeMillis());
        Debug.v("millisUntilFinished: %d", millisUntilFinished);

        mCountDownTimer = new TrialCountDownTimer(millisUntilFinished) {
            @Override
            public void updateTimerView(@NonNull TimeHolder time) {
                setText(time.toString());
            }

            @Override
            public void onFinish() {
                Debug.v();
                updateTimerView(new TimeHolder());
                // The field is read when the countdown finishes, not when it starts, so a listener
                // set or cleared after starting still takes effect.
                if (mOnFinishedListener != null) {
                    mOnFinishedListener.onFinished();
                }
            }
        };
        mCountDownTimer.start();
    }

    public void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the countdown from going on updating a view that is no longer on
        // screen.
        stopCountDownTimer();
    }
}
