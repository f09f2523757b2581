package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;

/**
 * Basic seek bar view with header and limits (min/max) text.
 */
public class HeaderSeekBar extends LinearLayout {

    private TextView mHeaderText;
    private SeekBar mSeekBar;
    private TextView mLowerLimitText;
    private TextView mUpperLimitText;
    private int mLowerLimit;

    public HeaderSeekBar(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public HeaderSeekBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Inflates the layout and applies the styled attributes.
     *
     * @param context
     */
    private void initialize(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        View.inflate(context, R.layout.header_seek_bar, this);

        // Setup value.
        mHeaderText = findViewById(R.id.header_text);
        // The child views must be looked up before setLimits, which writes to them.
        mSeekBar = findViewById(R.id.seek_bar);
        mLowerLimitText = findViewById(R.id.limit_lower);
        mUpperLimitText = findViewById(R.id.limit_upper);

        int lowerLimit = 0;
        int upperLimit = 0;

        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.HeaderSeekBar);

            // Without this attribute the layout's own thumb stays.
            Drawable thumbDrawable = typedArray.getDrawable(R.styleable.HeaderSeekBar_thumb);
            if (thumbDrawable != null) {
                setThumbDrawable(thumbDrawable);
            }

            lowerLimit = typedArray.getInteger(R.styleable.HeaderSeekBar_lower_limit, lowerLimit);
            upperLimit = typedArray.getInteger(R.styleable.HeaderSeekBar_upper_limit, upperLimit);

            // The array must not be read after recycle.
            typedArray.recycle();
        }

        // Setup progress limits.
        setLimits(lowerLimit, upperLimit);
    }

    /**
     * Returns the current seek bar's progress with its lower limit.
     *
     * @return
     */
    public int getSeekBarProgress() {
        // SeekBar progress always starts at 0, so values are shifted by the lower limit. For
        // example, with limits 10 to 50 the bar runs 0 to 40, and a bar position of 15 reads as
        // 25.
        return mSeekBar.getProgress() + mLowerLimit;
    }

    /**
     * Returns the max value for the seek bar item.
     *
     * @return
     */
    public int getSeekBarUpperLimit() {
        return mSeekBar.getMax() + mLowerLimit;
    }

    /**
     * Set the text to display for the header above the seek bar.
     *
     * @param headerText
     */
    public void setHeaderText(CharSequence headerText) {
        mHeaderText.setText(headerText);
    }

    /**
     * Sets the limits for the seek bar (lower/upper).
     *
     * @param lowerLimit
     * @param upperLimit
     */
    public void setLimits(final int lowerLimit, final int upperLimit) {
        mLowerLimit = lowerLimit;

        mLowerLimitText.setText(String.valueOf(lowerLimit));
        mUpperLimitText.setText(String.valueOf(upperLimit));

        // With both limits left at 0, max is 0 and the bar has a single position.
        mSeekBar.setMax(upperLimit - lowerLimit);
    }

    /**
     * Set the listener for the seek bar.
     *
     * @param seekBarListener
     */
    public void setSeekBarOnChangeListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        // The listener receives raw 0-based progress that is not shifted by the lower limit.
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Set the seek bar progress.
     *
     * @param progress
     */
    public void setSeekBarProgress(int progress) {
        // This is the inverse of getSeekBarProgress, so 25 puts the bar at 15 for limits 10 to 50.
        // SeekBar clamps values outside its range.
        mSeekBar.setProgress(progress - mLowerLimit);
    }

    /**
     * Set the thumb drawable for the seek bar.
     *
     * @param thumb
     */
    public void setThumbDrawable(Drawable thumb) {
        mSeekBar.setThumb(thumb);
    }
}
