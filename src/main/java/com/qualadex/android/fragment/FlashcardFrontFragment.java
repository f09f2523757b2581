/*
 * Shows the question side of a flashcard as a vertical list, keeps its submit ("flip") button
 * enabled only once the answer is complete, and measures how long the user spends on it. A
 * question is timed when its navigation item carries a certification with a positive
 * seconds-per-question value. A new timed question first shows a three-second countdown overlay;
 * after that, the remaining time is worked out from the state's mobileCreatedAt. When time runs
 * out, a dialog forces submission. startTimer leads to userTimerStart and stopTimer leads to
 * userTimeStop, and these share mTimeStartMillis and mTimesUp. Submitting records the time, then
 * the stats, then asks the parent container to flip.
 */
package com.qualadex.android.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.ui.QuestionTimer;

import java.util.concurrent.TimeUnit;

/**
 * Basic fragment for the front view of a flashcard.
 */
public class FlashcardFrontFragment extends BaseFlashcardFragment implements SubmitButtonStateCallback, QuestionTimer.QuestionTimerNotifications {
    private Button buttonFlip;
    private ImageButton buttonNext;
    private ImageButton buttonPrevious;
    /**
     * Set by submitAnswers and by the time-up dialog; updateFlashcardStats records correctness
     * only when this is true.
     */
    protected boolean mAnswerSubmitted;
    /**
     * The pre-question countdown; it is null when none is running, and stopTimer cancels it and
     * clears it.
     */
    private CountDownTimer mCountdownTimer;
    private View mCountdownView;
    private Button mCountdownButton;
    private TextView mCountdownTimerText;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Milliseconds left on the startup countdown, updated on each tick and zeroed once real timing
     * begins.
     */
    private long mStartupTimeDelayMillis;
    /**
     * True only when onCreate found a certification with a positive seconds-per-question value.
     */
    private boolean mTimedQuestion;
    /**
     * Set by onTimesUp; after that, timing never restarts or records again, and the submit button
     * stays disabled.
     */
    private boolean mTimesUp;
    /**
     * Wall-clock time when the current timing session began; 0 means no session. userTimerStart
     * starts only at 0, userTimeStop records only above 0, and updateTimeInfo puts it back to 0.
     */
    private long mTimeStartMillis = 0;

    /**
     * Returns the {@link CertificationAsset} parcelable in the "internal_user_certification" navigation
     * item's extra, otherwise {@code null} if there's no certification.
     */
    @Nullable
    private CertificationAsset getCertificationAsset() {
        Debug.v();
        CertificationAsset certificationAsset = null;
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if ("internal_user_certification".equals(navigationDestination)) {
            final Parcelable extraParcelable = mNavigationItemAsset.getExtraParcelable();
            // The instanceof test also yields null when the extra parcelable is missing.
            if (extraParcelable instanceof CertificationAsset) {
                certificationAsset = (CertificationAsset) extraParcelable;
            }
        }

        return certificationAsset;
    }

    /**
     * Returns the parent as a {@link QuestionContainerFragment}.
     *
     * Useful accessing data from it.
     */
    @NonNull
    private QuestionContainerFragment getQuestionContainerFragment() {
        // The fragment must be hosted inside a QuestionContainerFragment, or this cast throws.
        return (QuestionContainerFragment) getParentFragment();
    }

    /**
     * Returns the actual number of seconds the user should spend on each question.
     */
    private int getSecondsPerQuestion() {
        Debug.v();

        Object[] args = new Object[2];

        // Called only when mTimedQuestion is set, which onCreate allows only when a certification
        // is present.
        final int certificationSecondsPerQuestion = getCertificationAsset().getSecondsPerQuestion();
        final int flashcardSecondsPerQuestionDelta = mFlashcardAsset.getSecondsPerQuestionDelta();

        args[0] = certificationSecondsPerQuestion;
        args[1] = flashcardSecondsPerQuestionDelta;
        Debug.v("certificationSecondsPerQuestion: %d, flashcardSecondsPerQuestionDelta: %d", args);

        // The per-flashcard delta adjusts the certification value, and negative totals clamp to
        // zero. Example: 90 + (-20) gives 70, while 30 + (-45) gives 0.
        final int secondsPerQuestion = Math.max(0, certificationSecondsPerQuestion + flashcardSecondsPerQuestionDelta);

        args = new Object[1];
        args[0] = secondsPerQuestion;
        Debug.v("secondsPerQuestion: %d", args);

        return secondsPerQuestion;
    }

    /**
     * Keeps everything in the arguments Bundle so the framework can recreate the fragment with the
     * same values.
     */
    public static FlashcardFrontFragment newInstance(FlashcardAsset flashcard, CategoryAsset category, NavigationItemAsset extra, boolean hasPrevious, boolean hasNext) {
        Debug.v(flashcard);
        FlashcardFrontFragment fragment = new FlashcardFrontFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("key_nav_previous", hasPrevious);
        arguments.putBoolean("key_nav_next", hasNext);
        arguments.putParcelable("key_flashcard", flashcard);
        arguments.putParcelable("key_category", category);
        arguments.putParcelable("key_navigation_item_asset", extra);
        fragment.setArguments(arguments);

        return fragment;
    }

    private void showTimeIsUpDialog() {
        Debug.v();
        CustomDialogFragment.Builder alertDialog = new CustomDialogFragment.Builder(mContext);
        alertDialog.setIcon(R.drawable.ic_timeout);
        alertDialog.setTitle(R.string.question_timeout_title);
        // Not cancelable, so the only way out is the button, which submits whatever answer is
        // present.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.question_timeout_button, (dialog, which) -> {
            Debug.v();
            mAnswerSubmitted = true;
            submitAnswers();
        });
        alertDialog.create().show();
    }

    private void updateFlashcardStats() {
        Debug.v("mAnswerSubmitted: %b", mAnswerSubmitted);
        // When nothing was submitted, correct and status stay null and are passed to AssetHelper
        // as null.
        Boolean correct = null;
        Integer status = null;
        if (mAnswerSubmitted) {
            correct = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
            // A submitted timed question gets the green status whether or not the answer was
            // correct.
            if (mTimedQuestion) {
                FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(mContext);
                status = flashcardStatus.green;
            }
        }

        Debug.v("correct: %s, status: %s", correct, status);

        // The selected answers and the state's raw answer, image URL and time are saved back
        // together with the stats.
        int[] selectedAnswers = Utils.createSelectedAnswersIds(mFlashcardAsset.getAnswers());
        final FlashcardState state = mFlashcardAsset.getFlashcardState();
        final String rawAnswer = state.getRawAnswerData();
        final String imageUrl = state.getImageUrl();
        final int timeInSeconds = state.getTimeInSeconds();

        AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, status, correct, selectedAnswers, rawAnswer, imageUrl, timeInSeconds);

        /*
         * Not submitted. Reset this question when the state should be reset.
         */
        if (QuestionContainerFragment.shouldResetState(mNavigationItemAsset) && !mAnswerSubmitted) {
            Debug.v("Resetting flashcard");
            FlashcardContainerFragment.resetFlashcard(mContext, mFlashcardAsset, false);
            updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
        }
    }

    private void updateTimeInfo() {
        Debug.v("timedQuestion: %b", mTimedQuestion);
        int timeInSeconds;

        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

        if (mTimedQuestion) {
            /*
             * On a timed question, the time taken is capped at the total question time, so time
             * spent after it ran out doesn't count.
             */
            int secondsPerQuestion = getSecondsPerQuestion();
            long questionTotalTimeMillis = TimeUnit.SECONDS.toMillis(secondsPerQuestion);
            long questionStartTimeMillis = flashcardState.getMobileCreatedAt();
            final long timeTakenMillis = System.currentTimeMillis() - questionStartTimeMillis;
            // Example: a 60 s limit, with the state created 75 s ago, gives min(60000, 75000) =
            // 60000 ms, so 60 s is stored.
            timeInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(Math.min(questionTotalTimeMillis, timeTakenMillis));
        }
        else {
            // Untimed questions add this session to the time already stored. Example: 40 s stored
            // plus a session of 12.7 s, which truncates to 12, gives 52 s.
            timeInSeconds = flashcardState.getTimeInSeconds() + ((int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mTimeStartMillis));
        }

        Debug.v("timeInSeconds: %s", timeInSeconds);

        flashcardState.setTimeInSeconds(timeInSeconds);
        // Zero marks the session as ended, so a later stop does not count the same span again and
        // a later start can begin a new one.
        mTimeStartMillis = 0;
    }

    private void userTimeStop() {
        Debug.v("mTimesUp: %b, mTimeStartMillis: %s", mTimesUp, mTimeStartMillis);
        // Records only when a session is running and time has not already run out.
        if (!mTimesUp && mTimeStartMillis > 0) {
            updateTimeInfo();
            // A timed question saves its stats on every stop, so elapsed time and progress persist
            // even without a submit.
            if (mTimedQuestion) {
                updateFlashcardStats();
            }
        }

        ((FlashcardFrontAdapter) mFlashcardAdapter).stopTimer();
    }

    private void userTimerStart() {
        Debug.v("mTimesUp: %b, mTimeStartMillis: %s", mTimesUp, mTimeStartMillis);
        // The guard makes repeated starts harmless while a session is already running or after
        // time is up.
        if (!mTimesUp && mTimeStartMillis == 0) {
            mStartupTimeDelayMillis = 0L;

            // Hides the countdown overlay, which matters when the start comes straight from
            // startTimer with no countdown.
            mCountdownView.setVisibility(View.GONE);
            mTimeStartMillis = System.currentTimeMillis();

            if (mTimedQuestion) {
                // A mobileCreatedAt of 0 means this question's state has never been started.
                boolean isStateNew = mFlashcardAsset.getFlashcardState().getMobileCreatedAt() == 0;
                boolean shouldResetState = QuestionContainerFragment.shouldResetState(mNavigationItemAsset);
                if (isStateNew || shouldResetState) {
                    FlashcardContainerFragment.resetFlashcard(mContext, mFlashcardAsset, isStateNew);
                }

                int secondsPerQuestion = getSecondsPerQuestion();
                long questionTotalTimeMillis = TimeUnit.SECONDS.toMillis(secondsPerQuestion);
                // The start time is read after any reset, so it reflects the state as the reset
                // left it.
                long questionStartTimeMillis = mFlashcardAsset.getFlashcardState().getMobileCreatedAt();
                long time = System.currentTimeMillis();

                Object[] args = new Object[3];

                args[0] = time;
                args[1] = questionTotalTimeMillis;
                args[2] = questionStartTimeMillis;
                Debug.v("time: %s, questionTotalTimeMillis: %s, questionStartTimeMillis: %s", args);

                // Example: a 60 s limit with a start 25 s ago leaves 35000 ms; a start 70 s ago
                // clamps to 0.
                long remainingTimeMillis = Math.max(0L, questionTotalTimeMillis - (time - questionStartTimeMillis));

                args = new Object[1];
                args[0] = remainingTimeMillis;
                Debug.v("remainingTimeMillis: %s", args);

                ((FlashcardFrontAdapter) mFlashcardAdapter).updateTimedData(mTimedQuestion, remainingTimeMillis, questionTotalTimeMillis);
            }
        }

        ((FlashcardFrontAdapter) mFlashcardAdapter).startTimer();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // The cancel button in the countdown overlay closes the whole activity.
        if (id == R.id.button_cancel_question) {
            BaseActivity baseActivity = (BaseActivity) mContext;
            baseActivity.finish();
        } else if (id == R.id.lbl_flip) {
            submitAnswers();
        } else {
            // Previous and next taps, and any other views, are handled by the base class.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        QuestionContainerFragment parentFragment = getQuestionContainerFragment();
        // Records in the parent's analytics that the rationale has not been viewed yet.
        parentFragment.mAnalyticsProperties.put(getString(R.string.property_rationale_viewed), String.valueOf(false));

        CertificationAsset certificationAsset = getCertificationAsset();
        if (certificationAsset != null) {
            int seconds = certificationAsset.getSecondsPerQuestion();
            Object[] args = new Object[1];
            args[0] = seconds;
            Debug.v("seconds: %d", args);
            // Only the certification value decides whether the question is timed; the
            // per-flashcard delta is applied later in getSecondsPerQuestion.
            if (seconds > 0) {
                mTimedQuestion = true;
            }
        }

        // The adapter is created here so that onCreateView can attach it to the list.
        mFlashcardAdapter = new FlashcardFrontAdapter(mContext, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);

        mCountdownView = mView.findViewById(R.id.countdown_view);

        mCountdownTimerText = mCountdownView.findViewById(R.id.timer);
        mCountdownButton = mCountdownView.findViewById(R.id.button_cancel_question);

        mRecyclerView = mView.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new BaseFlashcardFragment.RecyclerViewListDividerFlashcard(mContext));
        // A pool size of 0 means answer rows are never reused from the recycled pool, so each gets
        // a freshly created holder.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(FlashcardAdapter.TYPE_ANSWER, 0);
        mRecyclerView.setAdapter(mFlashcardAdapter);

        buttonPrevious = mView.findViewById(R.id.btn_previous);
        buttonPrevious.setOnClickListener(this);
        if (!bHasPrevious) {
            buttonPrevious.setVisibility(View.INVISIBLE);
            buttonPrevious.setEnabled(false);
        }

        buttonFlip = mView.findViewById(R.id.lbl_flip);
        buttonFlip.setOnClickListener(this);

        buttonNext = mView.findViewById(R.id.btn_next);
        buttonNext.setOnClickListener(this);

        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Quizzes and user quizzes hide the next button even when there is a next card.
        if (!bHasNext || NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination)) {
            buttonNext.setVisibility(View.INVISIBLE);
            buttonNext.setEnabled(false);
        }

        if ("internal_user_certification".equals(navigationDestination)) {
            // For certifications, GONE replaces any earlier INVISIBLE, so the buttons take up no
            // space.
            buttonPrevious.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
        }

        // Sets the initial enabled state, since the flashcard may already carry selections.
        updateSubmitButtonState();

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onTimesUp(boolean expiredWhileBackgrounded) {
        Debug.v("expiredWhileBackgrounded: %b", expiredWhileBackgrounded);
        // Set first so the updateSubmitButtonState call below disables the button. Because
        // mTimesUp is already true, userTimeStop records nothing and only stops the adapter's
        // timer.
        mTimesUp = true;

        if (!expiredWhileBackgrounded) {
            userTimeStop();
        }

        updateSubmitButtonState();
        showTimeIsUpDialog();
    }

    @Override
    public void startTimer() {
        Debug.v("questionTimerStart");
        boolean isStateNew = mFlashcardAsset.getFlashcardState().getMobileCreatedAt() == 0;
        Debug.v("isStateNew: %b", isStateNew);
        // The countdown appears only for timed questions whose state has never been started.
        // Resumed or untimed questions start immediately.
        if (mTimedQuestion && isStateNew) {
            mStartupTimeDelayMillis = TimeUnit.SECONDS.toMillis(3);

            mCountdownButton.setOnClickListener(this);
            mCountdownTimerText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mStartupTimeDelayMillis)));
            mCountdownView.setVisibility(View.VISIBLE);

            // Ticks every 100 ms, so the displayed number keeps up with the remaining time.
            mCountdownTimer = new CountDownTimer(mStartupTimeDelayMillis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mStartupTimeDelayMillis = millisUntilFinished;
                    // Adding 1 makes the display read 3, 2, 1 instead of 2, 1, 0. Example: 2950 ms
                    // truncates to 2 and shows 3.
                    mCountdownTimerText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mStartupTimeDelayMillis) + 1));
                }

                @Override
                public void onFinish() {
                    Debug.v();
                    // Real timing starts only once the countdown has finished.
                    userTimerStart();
                }
            }.start();

            return;
        }

        userTimerStart();
    }

    @Override
    public void stopTimer() {
        Debug.v("questionTimerStop");
        // Cancelling keeps a pending countdown from calling userTimerStart after the fragment has
        // stopped.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        userTimeStop();
    }

    @Override
    public void submitAnswers() {
        Debug.v();
        // Disabling the button first keeps a second tap from submitting again.
        buttonFlip.setEnabled(false);
        Utils.hideKeyboard(mContext, mView);
        mAnswerSubmitted = true;

        // The time is stored before the stats, because updateFlashcardStats reads the time back
        // from the state.
        updateTimeInfo();
        updateFlashcardStats();

        /*
         * Sync the user data if this is part of a certification.
         */
        CertificationAsset certificationAsset = getCertificationAsset();
        // For certifications, the user's data is uploaded and the user states are downloaded
        // again.
        if (certificationAsset != null) {
            SyncUserService.enqueueWork(mContext, SyncUserService.WorkType.UPLOAD_ALL);
            SyncUserService.enqueueWork(mContext, SyncUserService.WorkType.DOWNLOAD_USER_STATES);
        }

        QuestionContainerFragment parentFragment = (QuestionContainerFragment) getParentFragment();
        parentFragment.flip();
    }

    @Override
    public void updateSubmitButtonState() {
        Debug.v();
        // This can be called before the view exists, for example through updateView, and then it
        // does nothing.
        if (mContext == null || buttonFlip == null) {
            return;
        }

        boolean enabled = false;

        // The button stays disabled once time is up, when no flashcard is loaded, or when the
        // question type is not listed below.
        if (mFlashcardAsset != null && !mTimesUp) {
            Object[] args = new Object[2];
            args[0] = mFlashcardAsset.getCategoryId();
            args[1] = mCategoryAsset;
            Debug.v("categoryId: %d, categoryAsset: %s", args);
            if (mFlashcardAsset.getAnswers() != null) {
                args = new Object[1];
                args[0] = mFlashcardAsset.getQuestionType();
                Debug.v("questionType: %s", args);
                String questionType = mFlashcardAsset.getQuestionType();
                switch (questionType) {
                    case "Multiple Choice":
                    case "Single Correct SATA":
                    case "Blank Text Completion":
                        enabled = false;
                        final int size = mFlashcardAsset.getAnswers().size();
                        final int columns = mFlashcardAsset.getBlankTextColumns();

                        /*
                         * With blank text columns, the submit button is only enabled when a
                         * selection is made in every row of blanks.
                         */
                        for (int i = 0; i < size; i++) {
                            AnswerAsset answer = mFlashcardAsset.getAnswers().get(i);
                            if (answer.isSelected()) {
                                enabled = true;
                            }

                            if (columns > 0) {
                                int indexNext = i + 1;
                                if (indexNext == size || indexNext % columns != 0) {
                                    continue;
                                }

                                if (enabled) {
                                    enabled = false;
                                }
                                else {
                                    break;
                                }
                            }
                        }
                        break;
                    case "Fractional Numeric Entry":
                    case "Hotspot":
                    case "Numeric Entry":
                        if (mFlashcardAsset.getFlashcardState() != null) {
                            // These types are complete once the raw answer text in the state is
                            // non-empty.
                            enabled = !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData());
                        }
                        break;
                    case "Ordered Response":
                        // An ordered response always has an order, so it can always be submitted.
                        enabled = true;
                        break;
                }
            }
        }

        buttonFlip.setEnabled(enabled);
    }

    /*
     * Override methods
     */

    @Override
    public void updateView(int viewState) {
        super.updateView(viewState);
        Debug.v(viewState);

        if (mFlashcardAsset != null) {
            updateSubmitButtonState();

            // The drag helper is built only once and only for ordered-response questions.
            if (mItemTouchHelper == null && "Ordered Response".equals(mFlashcardAsset.getQuestionType())) {
                final ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return true;
                    }

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return false;
                    }

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Only answer rows can be dragged, and only vertically; swiping is never
                        // enabled.
                        if (viewHolder.getItemViewType() != FlashcardAdapter.TYPE_ANSWER) {
                            return 0;
                        }

                        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                        // Moves onto non-answer rows are rejected, so the question and other rows
                        // keep their places.
                        if (source.getItemViewType() != FlashcardAdapter.TYPE_ANSWER || target.getItemViewType() != FlashcardAdapter.TYPE_ANSWER) {
                            return false;
                        }

                        ((FlashcardFrontAdapter) mFlashcardAdapter).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        super.onSelectedChanged(viewHolder, actionState);
                        // Tells the adapter when a drag begins on a row.
                        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                            ((FlashcardFrontAdapter) mFlashcardAdapter).onItemSelected(viewHolder);
                        }
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);
                        ((FlashcardFrontAdapter) mFlashcardAdapter).onClearView(viewHolder);
                    }
                };

                /*
                 * Draw a rectangle for all of the item views. This makes the
                 * item drag area follow the card around while using the drag
                 * and drop functionality. This also makes the answer views look
                 * like 1 item.
                 */
                final Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));

                final float padding = getResources().getDimensionPixelSize(R.dimen.margin_16);

                mItemTouchHelper = new ItemTouchHelper(callback) {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        FlashcardAdapter adapter = (FlashcardAdapter) parent.getAdapter();
                        View topMostView = null;
                        View bottomMostView = null;

                        // Finds the first and last answer rows currently laid out. Rows scrolled
                        // off screen are not children, so the rectangle covers only visible
                        // answers.
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            View view = parent.getChildAt(i);
                            int viewType = adapter.getItemViewType(parent.getChildAdapterPosition(view));
                            if (viewType == FlashcardAdapter.TYPE_ANSWER) {
                                if (topMostView == null) {
                                    topMostView = view;
                                }

                                bottomMostView = view;
                            }
                        }

                        if (topMostView != null && bottomMostView != null) {
                            float left = topMostView.getLeft() + padding;
                            float top = topMostView.getTop();
                            float right = bottomMostView.getRight() - padding;
                            float bottom = bottomMostView.getBottom();

                            // The rectangle runs from the top of the first answer to the bottom of
                            // the last one, inset horizontally by the 16-margin padding.
                            c.drawRect(left, top, right, bottom, paint);
                        }

                        // The rectangle is drawn before the helper's own drawing, so the drag
                        // drawing lands on top of it.
                        super.onDraw(c, parent, state);
                    }
                };
                mItemTouchHelper.attachToRecyclerView(mRecyclerView);
            }
        }

        // In the onboarding flow, the tour helper is asked to show step 2 of the category
        // onboarding tour, anchored on the question progress holder tag.
        if ("key_onboarding_flow".equals(mNavigationItemAsset.getExtraString())) {
            TourHelper.checkForTour(
                    mContext,
                    "category_onboarding",
                    mContext.getString(R.string.tour_category_onboarding_2_title),
                    mContext.getString(R.string.tour_category_onboarding_2_text),
                    null,
                    "tag_question_progress_holder",
                    true,
                    2);
        }
    }

}
