package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

public abstract class BaseProgressRing extends FrameLayout {

    protected Paint mRingBackgroundPaint;
    protected Paint mRingForegroundPaint;
    protected Paint mFillPaint;
    protected RectF mLayoutRect;

    protected float mCurrentProgress;
    protected float mStrokeWidth;

    public BaseProgressRing(@NonNull Context context) {
        this(context, null);
    }

    public BaseProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mStrokeWidth = getResources().getDimensionPixelSize(R.dimen.progress_circle_stroke_width);
        mLayoutRect = new RectF();
        mRingBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mRingForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        //If we have attrs set the params.
        if(attrs != null) {
            //Get the attrs.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressRing);
            //get the background ring color.
            int backgroundRingColor = typedArray.getColor(R.styleable.BaseProgressRing_background_ring_color, ContextCompat.getColor(context, R.color.primary_10_transparent));
            mRingBackgroundPaint.setColor(backgroundRingColor);

            int foregroundRingColor = typedArray.getColor(R.styleable.BaseProgressRing_foreground_ring_color, ContextCompat.getColor(context, R.color.primary));
            mRingForegroundPaint.setColor(foregroundRingColor);

            int fillColor = typedArray.getColor(R.styleable.BaseProgressRing_background_fill_color, 0);
            mFillPaint.setColor(fillColor);

            //get the stroke width
            mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.BaseProgressRing_stroke, (int) mStrokeWidth);
            typedArray.recycle();
        }
        mRingBackgroundPaint.setStyle(Paint.Style.STROKE);
        mRingBackgroundPaint.setStrokeWidth(mStrokeWidth);

        mRingForegroundPaint.setStyle(Paint.Style.STROKE);
        mRingForegroundPaint.setStrokeWidth(mStrokeWidth);

        mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillPaint.setStrokeWidth(mStrokeWidth);
        //Call draw.
        setWillNotDraw(false);
    }

    /**
     * Sets the progress, animating to it.
     */
    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    /**
     * Sets the progress
     *
     * @param shouldAnimate should we smoothly animate to the new progress.
     */
    public void setProgress(float progress, boolean shouldAnimate) {
        //We should animate.
        if(shouldAnimate) {
            //Animate linearly from the current progress.
            ValueAnimator animator = ValueAnimator.ofFloat(mCurrentProgress, progress);
            animator.addUpdateListener(animation -> setNewProgress((Float) animation.getAnimatedValue()));
            animator.setFloatValues(mCurrentProgress, progress);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
            animator.start();
        } else {
            //Dont animate.
            setNewProgress(progress);
        }
    }

    /**
     * Sets the new progress and redraws.
     *
     * @param newProgress the new progress.
     */
    private void setNewProgress(final float newProgress) {
        //Save the new progress.
        mCurrentProgress = newProgress;
        //Redraw.
        postInvalidate();
    }

    /**
     * Converts the given progress to the arc's angle, in degrees, used for drawing the progress ring.
     */
    protected abstract float getDegrees(final float progress);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Get the width and height measure.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        //Account for stroke width.
        mLayoutRect.set(0 + mStrokeWidth, 0 + mStrokeWidth, width - mStrokeWidth, height - mStrokeWidth);
    }
}
