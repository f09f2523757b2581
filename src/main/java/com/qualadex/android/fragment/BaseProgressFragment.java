/*
 * Fills a performance panel with a progress ring and four counters: percent correct, correct out
 * of total, average time and longest streak. setUpPerformanceSection must run first to bind the
 * views from mView, and updatePerformanceSection then computes the numbers from
 * mCategoryInfoHolder. The counters count up from zero together, in one animator set.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.ui.ProgressRing;

abstract public class BaseProgressFragment extends BaseFragment {

    CategoryInfoHolder mCategoryInfoHolder;
    CategoryInfo mParentCategoryInfo;
    ProgressRing mProgressRing;
    TextView mPercentCorrect;
    TextView mAnsweredCorrectly;
    TextView mTime;
    TextView mLongestStreak;
    RecyclerView mRecyclerView;

    public BaseProgressFragment() {
    }

    @Override
    public void onClick(View view) {
    }

    void setUpPerformanceSection() {
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mPercentCorrect = mView.findViewById(R.id.percent_correct);
        mAnsweredCorrectly = mView.findViewById(R.id.answered_correctly);
        mTime = mView.findViewById(R.id.time);
        mLongestStreak = mView.findViewById(R.id.longest_streak);
    }

    void updatePerformanceSection() {
        int correctPercent = 0;
        int totalQuestions = 0;
        long averageTime = 0;
        int longestStreak = 0;

        // With no holder the counters are set to zero straight away, without animation or a
        // progress ring update.
        if (mCategoryInfoHolder != null) {
            totalQuestions = mCategoryInfoHolder.allCorrectTotal + mCategoryInfoHolder.allIncorrectTotal;
            if (totalQuestions != 0) {
                // Dividing in float before multiplying keeps the fraction; for example 3 correct
                // of 7 gives 100/7 = 14.2857, times 3 = 42.857, rounded to 43.
                correctPercent = Math.round(100f / totalQuestions * mCategoryInfoHolder.allCorrectTotal);
            }

            // Both divisions are skipped for zero questions, leaving 0 rather than dividing by
            // zero.
            if (totalQuestions != 0) {
                // Integer division drops the remainder: an allTime of 1000 over 3 questions gives
                // 333.
                averageTime = mCategoryInfoHolder.allTime / totalQuestions;
            }

            // Use the parent category's streak when available, otherwise the local database
            if (mParentCategoryInfo != null) {
                longestStreak = mParentCategoryInfo.longestStreak;
            }
            else {
                longestStreak = AssetHelper.getLongestStreak(mContext, null);
            }
        } else {
            mPercentCorrect.setText(getString(R.string.value_percent, correctPercent));
            mAnsweredCorrectly.setText(getString(R.string.x_y_correct, correctPercent, totalQuestions));
            mTime.setText(getString(R.string.time_format, correctPercent, totalQuestions));
            mLongestStreak.setText(getString(R.string.x_questions, correctPercent));
            return;
        }

        mProgressRing.setProgress(correctPercent);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                valueAnimator(mPercentCorrect, R.string.value_percent, correctPercent),
                answeredCorrectAnimator(mCategoryInfoHolder.allCorrectTotal, totalQuestions),
                avgTimeAnimation((int)averageTime),
                valueAnimator(mLongestStreak, longestStreak == 1 ? R.string.single_question : R.string.number_questions, longestStreak)
        );
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
        animatorSet.start();
    }

    /**
     * Counts from 0 to endValue and formats each intermediate integer into the given string, so
     * the format must take one integer argument.
     */
    ValueAnimator valueAnimator(@NonNull final TextView textView, @StringRes int formatRes, int endValue) {
        final String format = getString(formatRes);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, endValue);
        valueAnimator.addUpdateListener(animation -> textView.setText(String.format(format, animation.getAnimatedValue())));
        return valueAnimator;
    }

    /**
     * The total counts up as an integer while the correct count is the same fraction of
     * correctTotal, truncated; with 6 of 8, halfway shows 3 of 4.
     */
    private Animator answeredCorrectAnimator(int correctTotal, int totalQuestions){
        final String answeredCorrectStringFormat = getString(R.string.x_y_correct);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, totalQuestions);
        valueAnimator.addUpdateListener(animation -> {
            int correctQuestionsValue = (int) (correctTotal *  animation.getAnimatedFraction());
            int totalQuestionsValue = ((Integer)animation.getAnimatedValue()).intValue();
            mAnsweredCorrectly.setText(String.format(answeredCorrectStringFormat, correctQuestionsValue, totalQuestionsValue));
        });
        return valueAnimator;
    }

    /**
     * The value is treated as seconds and split by 60 into minutes and seconds, so 135 shows as 2
     * and 15.
     */
    private Animator avgTimeAnimation(int timeInSeconds){
        String timeStringFormat = getString(R.string.time_format);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, timeInSeconds);
        valueAnimator.addUpdateListener(animation -> {
            int minutes = (int)animation.getAnimatedValue() / 60;
            int seconds = (int)animation.getAnimatedValue() % 60;
            mTime.setText(String.format(timeStringFormat, minutes, seconds));
        });
        return valueAnimator;
    }

}
