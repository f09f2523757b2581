package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;

/**
 * Progress ring for simple value indicators.
 */
public class ProgressRing extends BaseProgressRing {

    public ProgressRing(@NonNull Context context) {
        super(context);
    }

    public ProgressRing(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected float getDegrees(float percent) {
        return percent / 100f * 360f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the background progress track.
        canvas.drawArc(mLayoutRect, 0.0f, 360.0f, false, mRingBackgroundPaint);

        // Draw the progressed ring from the top.
        canvas.drawArc(mLayoutRect, -90.0f, getDegrees(mCurrentProgress), false, mRingForegroundPaint);
    }

    /**
     * Sets the initial value for the ring.
     *
     * @param value
     */
    public void setInitialValue(float value) {
        Debug.v();
        mCurrentProgress = value;
        postInvalidate();
    }
}
