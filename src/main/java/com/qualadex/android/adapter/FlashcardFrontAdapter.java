/*
 * Renders the front of a flashcard and records the user's answer. For timed questions,
 * updateTimedData stores an end time on the wall clock, and startTimer counts down from it with a
 * CountDownTimer that ticks every 100 ms. Once the time is up, mTimesUp blocks every way of
 * answering: selecting, entering numbers, tapping the hotspot and reordering. Answers go into the
 * AnswerAssets' selection or into the FlashcardState's raw answer data (hotspot JSON or answer
 * order), and each change asks the callbacks to update the submit button.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.OrderedResponseEntry;
import com.qualadex.android.ui.QuestionTimer;

import java.util.Collections;

/**
 * The front of a flashcard: the user answers the question (selects answers, orders them by dragging,
 * enters a number or taps the hotspot), within the question's time when it is timed.
 */
public class FlashcardFrontAdapter extends FlashcardAdapter implements ItemTouchHelperAdapter {

    /**
     * Both callback fields hold the same object, because the constructor's type parameter requires
     * it to implement both interfaces.
     */
    private final SubmitButtonStateCallback mSubmitButtonStateCallback;
    private final QuestionTimer.QuestionTimerNotifications mQuestionTimerNotifications;

    // Timed question
    private QuestionTimer mQuestionTimer;
    /**
     * Non-null only while counting down; startTimer checks it so that two timers never run at
     * once.
     */
    private CountDownTimer mCountDownTimer;
    private boolean mTimedQuestion;
    /**
     * Set only by timesUp, and no shown method sets it back to false.
     */
    private boolean mTimesUp;
    /**
     * An absolute end time, so the remaining time is worked out again from the current time after
     * a stop or a rebind.
     */
    private long mTimerEndMillis;
    private long mQuestionTotalTimeMillis;

    public <T extends SubmitButtonStateCallback & QuestionTimer.QuestionTimerNotifications> FlashcardFrontAdapter(@NonNull Context context, @NonNull T callbacks) {
        super(context);
        mSubmitButtonStateCallback = callbacks;
        mQuestionTimerNotifications = callbacks;
    }

    private void showTime(long remainingMillis) {
        if (mQuestionTimer != null) {
            // Negative time is shown as 0, e.g. -1500 shows 0.
            mQuestionTimer.setTime(Math.max(0L, remainingMillis), mQuestionTotalTimeMillis);
        }
    }

    private void timesUp(boolean expiredWhileBackgrounded) {
        Debug.v("expiredWhileBackgrounded: %b", expiredWhileBackgrounded);
        mTimesUp = true;
        // The timer shows 0 before the callbacks are told the time is up.
        showTime(0L);
        mQuestionTimerNotifications.onTimesUp(expiredWhileBackgrounded);
    }

    /**
     * Sets the time of a timed question.
     *
     * @param timedQuestion   whether the question is timed
     * @param remainingMillis the time left to answer
     * @param totalMillis     the question's whole time
     */
    public void updateTimedData(boolean timedQuestion, long remainingMillis, long totalMillis) {
        Debug.v("timedQuestion: %b, remainingMillis: %d, totalMillis: %d", timedQuestion, remainingMillis, totalMillis);
        mTimedQuestion = timedQuestion;
        // E.g. 30000 ms left at time 1000 gives an end of 31000, so a startTimer call at 11000
        // counts down 20000 ms.
        mTimerEndMillis = System.currentTimeMillis() + remainingMillis;
        mQuestionTotalTimeMillis = totalMillis;
        // Rebinds the first item, so renderQuestion applies the new visibility and time.
        notifyItemChanged(0);
    }

    /**
     * Starts counting down the time of a timed question; tells when it is up.
     */
    public void startTimer() {
        Debug.v("timedQuestion: %b, timesUp: %b", mTimedQuestion, mTimesUp);
        // Does nothing when the question is untimed, the time is already up or a timer is running,
        // so repeated calls are harmless.
        if (!mTimedQuestion || mTimesUp || mCountDownTimer != null) {
            return;
        }

        long remainingMillis = mTimerEndMillis - System.currentTimeMillis();
        // The end time passed while no timer was running, so this is reported as expiring in the
        // background.
        if (remainingMillis <= 0) {
            timesUp(true);
            return;
        }

        mCountDownTimer = new CountDownTimer(remainingMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared before timesUp so the field never points at a finished timer.
                mCountDownTimer = null;
                timesUp(false);
            }
        };
        mCountDownTimer.start();
    }

    public void stopTimer() {
        Debug.v();
        if (mCountDownTimer != null) {
            // Cancelling keeps mTimerEndMillis, so a later startTimer carries on from the time
            // actually left.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /*
     * FlashcardAdapter
     */
    @Override
    void renderQuestion(@NonNull QuestionHolder holder) {
        // Keeps the holder's timer view so showTime can update it on every tick.
        mQuestionTimer = holder.questionTimer;
        mQuestionTimer.setVisibility(mTimedQuestion ? View.VISIBLE : View.GONE);
        showTime(mTimerEndMillis - System.currentTimeMillis());
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int position, int offset) {
        holder.itemView.setOnClickListener(view -> {
            // Taps after the time is up change nothing.
            if (mTimesUp) {
                return;
            }

            // Select-all-that-apply toggles the tapped answer; otherwise only the tapped answer,
            // compared by reference, stays selected.
            if (mIsSata) {
                answerAsset.setSelected(!answerAsset.isSelected());
            } else {
                for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
                    answer.setSelected(answer == answerAsset);
                }
            }
            Debug.v("answer: %d, selected: %b", answerAsset.getId(), answerAsset.isSelected());

            // Rebinds every answer row, since a single choice may have deselected others.
            notifyItemRangeChanged(offset, getAnswersItemCount());
            updateSubmitButtonState();
        });
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry answerNumericEntry) {
        holder.correctAnswerHolder.setVisibility(View.GONE);
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        // Input is disabled once the time is up.
        holder.userAnswer.setEnabled(!mTimesUp);
    }

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        holder.correctAnswerHolder.setVisibility(View.GONE);
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerNumerator.setEnabled(!mTimesUp);
        holder.userAnswerDenominator.setEnabled(!mTimesUp);
    }

    @Override
    void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset hotspotAsset, int imageWidth) {
        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        // Without a flashcard state no touch listener is set, so no point can be recorded.
        if (flashcardState == null) {
            return;
        }

        // The hotspot's coordinates are in the pixels of the image, which is shown scaled
        final float scale = (float) imageWidth / hotspotAsset.getWidth();

        // Show the point already selected
        if (flashcardState.getRawAnswerData() != null && !flashcardState.getRawAnswerData().isEmpty()) {
            // The stored point is in image pixels and is scaled back to the view's size.
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
            showHotspotTarget(holder.hotspotTarget, hotspotEntry.getX() * scale, hotspotEntry.getY() * scale);
        }

        holder.hotspotImage.setOnTouchListener((view, event) -> {
            // Only the finger lift records a point, and only while time remains.
            if (event.getAction() == MotionEvent.ACTION_UP && !mTimesUp) {
                JsonObject hotspotEntry = new JsonObject();
                // E.g. an image 1000 px wide shown 500 px wide gives a scale of 0.5, so a tap at
                // (100, 40) is stored as (200, 80).
                hotspotEntry.addProperty("x", event.getX() / scale);
                hotspotEntry.addProperty("y", event.getY() / scale);
                Debug.v("hotspotEntry: %s", hotspotEntry);
                flashcardState.setRawAnswerData(hotspotEntry.toString());

                showHotspotTarget(holder.hotspotTarget, event.getX(), event.getY());
                updateSubmitButtonState();
                view.performClick();
            }
            // Every touch event is consumed, including those after the time is up.
            return true;
        });
    }

    private void showHotspotTarget(@NonNull ImageView target, float x, float y) {
        int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);
        target.setImageResource(R.drawable.ic_target_correct);
        // Centres the target on the point: a 48 px target for a tap at (100, 40) is placed at (76,
        // 16).
        target.setX(x - (targetSize / 2f));
        target.setY(y - (targetSize / 2f));
        target.setContentDescription(x + "," + y);
        target.setVisibility(View.VISIBLE);
    }

    @Override
    void updateSubmitButtonState() {
        mSubmitButtonStateCallback.updateSubmitButtonState();
    }

    /*
     * ItemTouchHelperAdapter: the answers of an ordered response question are ordered by dragging
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Debug.v("from: %d, to: %d", fromPosition, toPosition);
        if (mTimesUp) {
            return;
        }

        // Adapter positions count the rows before the answers, so the offset is subtracted: with
        // offset 2, dragging from 3 to 5 swaps answers 1 and 3.
        int offset = getAnswersItemOffset();
        Collections.swap(mFlashcardAsset.getAnswers(), fromPosition - offset, toPosition - offset);
        notifyItemMoved(fromPosition, toPosition);

        if (mFlashcardAsset.getFlashcardState() != null) {
            // The new order is saved as the raw answer after every move.
            mFlashcardAsset.getFlashcardState().setRawAnswerData(new OrderedResponseEntry(mFlashcardAsset.getAnswers()).toString());
        }
        updateSubmitButtonState();
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder itemViewHolder) {
        // The dragged row is marked selected until onClearView clears it.
        itemViewHolder.itemView.setSelected(true);
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder itemViewHolder) {
        itemViewHolder.itemView.setSelected(false);
    }

    @Override
    public void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout) {
        // Answers are not swiped away
    }
}
