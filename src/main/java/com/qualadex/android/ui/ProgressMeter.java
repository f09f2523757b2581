/*
 * Draws a horizontal bar made of colored segments, each a plain view in a LinearLayout whose share
 * of the width is its layout weight, with an optional "x of y" label. Construction inflates the
 * layout and installs three default segments through setColors. setColors rebuilds the segments at
 * zero weight, updateProgressBar turns each count into a percentage weight (animated or set at
 * once), and clearProgressBar sets every weight back to zero. updateProgressBar looks up segments
 * by index, so it expects no more values than the last setColors call created.
 */
package com.qualadex.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * View responsible for showing the user's progress in a progress bar
 * with optional number indicator.
 */
public class ProgressMeter extends FrameLayout {

    private TextView mProgressNumber;
    /**
     * Holds one child view per color passed to setColors; the weights of these children are the
     * only state the update methods change.
     */
    private LinearLayout mProgressBar;

    public ProgressMeter(Context context) {
        super(context);
        initialize(context, null);
    }

    public ProgressMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private float getProgressPercentage(int value, int maxValue) {
        // Gives a weight on a 0 to 100 scale, for example value 3 of maxValue 12 gives 25; a
        // maxValue of 0 returns 0 rather than dividing by zero.
        return maxValue == 0 ? 0 : (float) value / maxValue * 100f;
    }

    /**
     * Inflates the layout and applies the styled attributes.
     *
     * @param context
     */
    private void initialize(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        // The number label stays hidden unless the XML attribute turns it on, which is also the
        // case when the view is created from code.
        boolean showProgressNumbers = false;

        // Not attached on inflation, so the view can be adjusted below before it is added exactly
        // once at the end.
        View progressMeterView = LayoutInflater.from(context).inflate(R.layout.progress_meter, this, false);
        mProgressNumber = progressMeterView.findViewById(R.id.progress_number);
        mProgressBar = progressMeterView.findViewById(R.id.progress_bar);

        // Setup the default colors.
        setColors(context, R.color.accent_two, R.color.accent_three, R.color.accent_four);

        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressMeter);

            showProgressNumbers = typedArray.getBoolean(R.styleable.ProgressMeter_show_progress_numbers, showProgressNumbers);

            typedArray.recycle();
        }

        // Without the number, the background, elevation and padding are removed so that only the
        // bar shows.
        if (!showProgressNumbers) {
            // Basic setup to remove the default inflation values.
            mProgressNumber.setVisibility(GONE);
            progressMeterView.setBackgroundResource(0);
            progressMeterView.setElevation(0);
            progressMeterView.setPadding(0, 0, 0, 0);
        }

        this.addView(progressMeterView);
    }

    /**
     * Clears/resets the weights on the progress bar children.
     */
    public void clearProgressBar() {
        final int childCount = mProgressBar.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = mProgressBar.getChildAt(i);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // With zero width and zero weight the segment collapses; requestLayout makes the
            // parent measure it again.
            params.weight = 0;
            child.requestLayout();
        }
    }

    /**
     * Set the colors to use for the child views in the progress bar.
     * The values of this parameter are color resource ids.
     *
     * @param context
     * @param colorValues
     */
    public void setColors(@NonNull Context context, @NonNull @ColorRes int... colorValues) {
        Debug.v("colorValues: %s", Arrays.toString(colorValues));

        // Old segments are removed first, so repeated calls replace the bar instead of appending
        // to it.
        mProgressBar.removeAllViews();
        for (@ColorRes int value : colorValues) {
            View progressBarItem = new View(context);
            // Zero width plus zero weight keeps each new segment invisible until updateProgressBar
            // gives it a weight.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            progressBarItem.setLayoutParams(itemParams);
            progressBarItem.setBackgroundResource(value);
            mProgressBar.addView(progressBarItem);
        }

        Debug.v(getChildCount());
    }

    /**
     * Displays the progress bar meter with given animation setting,
     * and the childOptions as int vararg.
     *
     * @param animate
     * @param maxValue
     * @param childValues
     */
    public void updateProgressBar(final boolean animate, final int maxValue, final int... childValues) {
        Debug.v("total: %d, counts: %s", maxValue, Arrays.toString(childValues));

        // The raw counts are exposed as the content description, for example "[2, 5, 1]".
        mProgressBar.setContentDescription(Arrays.toString(childValues));

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        int childCount = childValues.length;
        for (int index = 0; index < childCount; index++) {
            final View child = mProgressBar.getChildAt(index);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();

            // Starting from the current weight lets a new update continue from what is already on
            // screen.
            final float startWeight = params.weight;
            final float endWeight = getProgressPercentage(childValues[index], maxValue);

            Debug.v("startWeight: %s", startWeight);

            // Segments whose weight would not change get no animator and no relayout.
            if (startWeight != endWeight) {
                if (animate) {
                    // Animate the weight being applied to the views.
                    ValueAnimator animation = ValueAnimator.ofFloat(startWeight, endWeight);
                    animation.addUpdateListener(animation1 -> {
                        final float animatedFraction = animation1.getAnimatedFraction();
                        Debug.v("updatedWeight: %s", animatedFraction);
                        // Interpolates by the eased fraction, for example start 0, end 40 and
                        // fraction 0.5 give 20; setLayoutParams triggers a relayout on every
                        // frame.
                        params.weight = startWeight + (endWeight - startWeight) * animatedFraction;
                        child.setLayoutParams(params);
                    });
                    animators.add(animation);
                } else {
                    params.weight = endWeight;
                    child.requestLayout();
                }
            }
        }

        // All segments share one interpolator and duration; when nothing changed, the set starts
        // with no animators.
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(getResources().getInteger(R.integer.animation_duration));
        animatorSet.start();
    }

    /**
     * Updates the current progress number.
     *
     * @param currentIndex
     * @param totalCount
     */
    public void updateProgressNumber(final int currentIndex, final int totalCount) {
        Debug.v("Setting progress number: %d of %d", currentIndex, totalCount);
        // Fills the x_of_y string resource with the current index and the total count.
        mProgressNumber.setText(getContext().getString(R.string.x_of_y, currentIndex, totalCount));
    }
}
