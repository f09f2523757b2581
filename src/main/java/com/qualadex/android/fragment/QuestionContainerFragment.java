package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CreditValidationDialogFragment;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.QuestionTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class QuestionContainerFragment extends FlashcardContainerFragment {

    public static final String SHARED_PREF_LONG_PRESS_TIP = "shared_pref_long_press_tip";

    private QuestionTimer.QuestionTimerNotifications mTimerNotifications;

    private boolean isTimerRunning = false;

    /**
     * Increment count of questions answered, except during the onboarding flow.
     */
    private void bumpQuestionsAnsweredCount() {

        // Skip the onboarding flow.
        if ("key_onboarding_flow".equals(mNavigationItemAsset.getExtraString())) {
            return;
        }

        AssetHelper.incrementQuestionsAnsweredCountState(mContext.getContentResolver(), Calendar.getInstance());
    }

    private boolean isActiveAndReady() {
        boolean activeAndReady = isResumed() && isReady();
        Debug.v("index: %d, activeAndReady: %b", mIndex, activeAndReady);
        return activeAndReady;
    }

    private boolean isBackSide() {

        // Back side flipped or a review destination that always shows the back side.
        String destination = mNavigationItemAsset.getNavigationDestination();
        // Review destinations always count as the back side, so the timer never runs for them and
        // onCreateView shows the back fragment.
        boolean backSide = (mFlipped
                || "internal_quiz_review".equals(destination)
                || "internal_custom_quiz_review".equals(destination)
                || "internal_user_certification_review".equals(destination));
        Debug.v("isBackSide: %b", backSide);
        return backSide;
    }

    /**
     * The timer may only run on the front side of a card whose persisted state has positive
     * category and flashcard IDs. Once mFlipped is set, this returns false, and stopTimer then no
     * longer reaches the timer.
     */
    private boolean isReady() {
        boolean ready = (mAsset != null && mTimerNotifications != null && !isBackSide()
                && ((FlashcardAsset)mAsset).getFlashcardState().getCategoryId() > 0
                && ((FlashcardAsset)mAsset).getFlashcardState().getFlashcardId() > 0);
        Debug.v("index: %d, ready: %b", mIndex, ready);
        return ready;
    }

    public static QuestionContainerFragment newInstance(int idx, NavigationItemAsset navigationItemAsset,
                                                        FlashcardAsset flashcard, boolean hasNavPrev, boolean hasNavNext) {
        Debug.v("index: %d, navigationDestination: %s, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s",
                idx, navigationItemAsset.getNavigationDestination(), hasNavPrev, hasNavNext, flashcard);
        QuestionContainerFragment fragment = new QuestionContainerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_id", flashcard);
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putBoolean("key_nav_previous", hasNavPrev);
        bundle.putBoolean("key_nav_next", hasNavNext);
        bundle.putInt("key_index", idx);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reorders the answer list in place so that position i holds the answer whose ID is the i-th
     * stored ID. For example, answers with IDs [1,2,3] and stored IDs [3,1,2] become [3,2,1] after
     * i=0 and [3,1,2] after i=1. This relies on each stored ID appearing at most once and on the
     * stored list being no longer than the answer list. A stored ID with no matching answer leaves
     * its position unchanged.
     */
    private void restoreOrderedResponseState() {
        Debug.v();

        if (((FlashcardAsset)mAsset).getFlashcardState() != null) {
            ArrayList<AnswerAsset> answerAssets = ((FlashcardAsset)mAsset).getAnswers();
            int[] answerIdsIndicatedByUser = ((FlashcardAsset)mAsset).getFlashcardState().getRawAnswerDataAsOrderedResponseEntry().getOrderedAnswerIds();

            // Loop through answers specified by the user.
            for (int i = 0; i < answerIdsIndicatedByUser.length; i++) {

                // Extract the answer ID specified by the user.
                int answerId = answerIdsIndicatedByUser[i];

                // Loop through the answers in the asset.
                for (int j = 0; j < answerAssets.size(); j++) {

                    AnswerAsset answerAsset = answerAssets.get(j);

                    // Swap positions of found match.
                    if (answerAsset.getId() == answerId) {
                        // With distinct IDs, positions below i already hold earlier stored IDs, so
                        // any match lies at j >= i and earlier placements are never disturbed.
                        Collections.swap(answerAssets, i, j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds bracketed, comma-separated lists of the answers' content and IDs. For example,
     * correct answers with IDs 4 and 7 give "[4,7]", and no correct answers give "[]".
     */
    private void sendAnalytics() {
        Debug.v();

        // Start correct answers+ids containers.
        StringBuilder correctAnswers = new StringBuilder();
        correctAnswers.append("["); // start array
        StringBuilder correctIds = new StringBuilder();
        correctIds.append("["); // start array

        // Loop over answers on this question.
        for (AnswerAsset answerAsset : ((FlashcardAsset)mAsset).getAnswers()) {

            // Check if the answer is correct.
            if (answerAsset.getCorrect()) {

                // Build dynamic arrays with correct answer+id content .
                if (correctAnswers.length() > 1) {
                    correctAnswers.append(",");
                    correctIds.append(",");
                }
                correctAnswers.append("\""); // start wrap per item
                correctAnswers.append(answerAsset.getRawContent());
                correctAnswers.append("\""); // end wrap per item
                correctIds.append(answerAsset.getId());
            }
        }

        // End correct answers+ids containers.
        correctAnswers.append("]"); // end array
        correctIds.append("]"); // end array

        // Build analytics content based on question type.
        String questionType = ((FlashcardAsset)mAsset).getQuestionType();
        switch (questionType) {
            case "Blank Text Completion":
            case "Multiple Choice":
            case "Single Correct SATA":

                // Start selected answers+ids containers.
                StringBuilder selectedAnswers = new StringBuilder();
                selectedAnswers.append("["); // start array
                StringBuilder selectedIds = new StringBuilder();
                selectedIds.append("["); // start array

                // Loop over answers on this question.
                for (AnswerAsset answerAsset : ((FlashcardAsset)mAsset).getAnswers()) {

                    // Check if the answer is selected.
                    if (answerAsset.isSelected()) {

                        // Build dynamic arrays with selected answer+id content .
                        if (selectedAnswers.length() > 1) {
                            selectedAnswers.append(",");
                            selectedIds.append(",");
                        }
                        selectedAnswers.append("\""); // start wrap per item
                        selectedAnswers.append(answerAsset.getRawContent());
                        selectedAnswers.append("\""); // end wrap per item
                        selectedIds.append(answerAsset.getId());
                    }
                }

                // End selected answers+ids containers.
                selectedAnswers.append("]"); // end array
                selectedIds.append("]"); // end array

                addAnalyticsProperty(R.string.property_correct_answers, correctAnswers.toString());
                addAnalyticsProperty(R.string.property_chosen_answers, selectedAnswers.toString());
                addAnalyticsProperty(R.string.property_correct_answer_id, correctIds.toString());
                addAnalyticsProperty(R.string.property_chosen_answer_ids, selectedIds.toString());
                break;

            case "Fractional Numeric Entry":
            case "Numeric Entry":

                // Attempt to handle single correct answer.
                if (((FlashcardAsset)mAsset).getAnswers().size() == 1) {
                    addAnalyticsProperty(R.string.property_correct_answers, correctAnswers.toString());
                    addAnalyticsProperty(R.string.property_chosen_answers, ((FlashcardAsset)mAsset).getFlashcardState().getRawAnswerData());
                }
                break;
        }

        // Add additional properties.
        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, (FlashcardAsset)mAsset);
        addAnalyticsProperty(R.string.property_answer_was, getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        // Add subscription purchase order ID property if an owned purchase order exists.
        BaseAsset purchaseOrder = AssetHelper.loadPurchaseOrderHighestOwned(mContext.getContentResolver(), null,
                App.getInstance(mContext).getPurchaseOrderTypeName());
        if (purchaseOrder != null) {
            addAnalyticsProperty(R.string.property_subscription_purchase_order, String.valueOf(purchaseOrder.getId()));
        }

        // Store profile property.
        Analytics.getInstance().incrementProfileProperty(R.string.property_answered_practice_questions, 1L);

        // Send custom dimension.
        Analytics.getInstance().incrementCustomDimension(Analytics.LocalyticsCustomDimensions.ANSWERED_PRACTICE_QUESTIONS);

        // Track the event with accumulated properties.
        Analytics.getInstance().trackEvent(
                NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())
                        ? R.string.event_answered_quiz_question
                        : R.string.event_answered_practice_question,
                mAnalyticsProperties);
    }

    /**
     * Indicate whether the current {@link NavigationItemAsset} should reset its persisted state.
     *
     * @param navigationItemAsset Current {@link NavigationItemAsset}.
     * @return TRUE if the given {@code navigationItemAsset} should reset its persisted state. FALSE
     * otherwise.
     */
    static boolean shouldResetState(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        String destination = navigationItemAsset.getNavigationDestination();
        Debug.v("destination: %s", destination);
        // Flashcard destinations discard stored state on every load. User quizzes and user
        // certification keep theirs.
        boolean resetState = NavigationDestination.isFlashcard(destination)
                && !NavigationDestination.isUserQuiz(destination)
                && !"internal_user_certification".equals(destination);
        Debug.v("resetState: %s", resetState);
        return resetState;
    }

    /**
     * Starting needs the fragment to be resumed as well as ready. The isTimerRunning flag keeps
     * repeated calls from onResume and updateView from starting the timer twice.
     */
    private void startTimer() {
        Debug.v();
        if (isActiveAndReady() && !isTimerRunning) {
            isTimerRunning = true;
            Debug.v("timer is starting.. (%d, %s)", mIndex, mTimerNotifications);
            mTimerNotifications.startTimer();
        }
    }

    /**
     * Stopping deliberately does not check isResumed, so onPause can still stop the timer. The
     * flag makes a second stop a no-op.
     */
    private void stopTimer() {
        Debug.v();
        if (isReady() && isTimerRunning) {
            isTimerRunning = false;
            Debug.v("timer is stopping.. (%d, %s)", mIndex, mTimerNotifications);
            mTimerNotifications.stopTimer();
        }
    }

    private void unflipFlashcard() {
        Debug.v();

        // Check for valid parameters and state.
        if (!bHasNext || mChildFragmentManager == null || ((Activity)mContext).isFinishing()) {
            return;
        }

        // Update state.
        mFlipped = false;

        // Show question side with response reset.
        FlashcardFrontFragment fragment = FlashcardFrontFragment.newInstance((FlashcardAsset)mAsset, mCategoryAsset,
                mNavigationItemAsset, bHasPrevious, bHasNext);
        // The new front fragment becomes the timer target before the flashcard loader restarts.
        // The reload then reaches updateView, which calls startTimer on it.
        mTimerNotifications = fragment;
        // commitAllowingStateLoss lets this run even after the activity has saved its state, such
        // as from a dialog dismissal. In that case the replacement is not kept on restore.
        mChildFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();

        // Refresh the options menu.
        ((Activity)mContext).invalidateOptionsMenu();

        // Reload the flashcard asset.
        mLoaderManager.restartLoader(LOADER_FLASHCARD, null, this);

        // Reload the category asset.
        mLoaderManager.restartLoader(LOADER_CATEGORY, null, this);
    }

    private void unflipReviewedFlashcard(CategoryAsset categoryAsset) {
        Debug.v("flashcard asset: %s, categoryAsset: %s", mAsset, categoryAsset);

        // Notify parent and update views.
        mPagerNavigationCallbacks.flashcardReviewed(categoryAsset);

        // Reset flashcard to front side once viewed.
        unflipFlashcard();
    }

    public void flip() {
        Debug.v();

        // Update state.
        stopTimer();

        // Notify parent of "flip" interaction.
        mPagerNavigationCallbacks.flashcardFlip(mIndex, (FlashcardAsset)mAsset, mCategoryAsset);

        // Bump questions answered count.
        bumpQuestionsAnsweredCount();

        // Analytics.
        sendAnalytics();

        // Check for valid parameters and state.
        if (mChildFragmentManager == null || !NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination())) {
            return;
        }

        // Update state.
        mFlipped = true;

        // Show back side.
        mChildFragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                .replace(R.id.container, FlashcardBackFragment.newInstance((FlashcardAsset)mAsset, mCategoryAsset,
                        mNavigationItemAsset, mIndex, bHasPrevious, bHasNext))
                .commitAllowingStateLoss();

        // Refresh the options menu.
        ((Activity)mContext).invalidateOptionsMenu();
    }

    @Override
    protected void hideTip() {

        if (mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.tip_container);
            // Only a TipsDialog in the tip container is removed, so any other fragment there
            // stays.
            if (fragment instanceof TipsDialog) {
                mChildFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());

        // No-op.
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v(savedInstanceState);

        // Inflate view.
        mView = inflater.inflate(R.layout.fragment_container, container, false);

        // Add fragment to container.
        if (mChildFragmentManager != null) {
            BaseFlashcardFragment fragment;
            if (isBackSide()) {
                fragment = FlashcardBackFragment.newInstance((FlashcardAsset)mAsset, mCategoryAsset,
                        mNavigationItemAsset, mIndex, bHasPrevious, bHasNext);
            } else {

                // Update state.
                FlashcardFrontFragment frontFragment = FlashcardFrontFragment.newInstance((FlashcardAsset)mAsset, mCategoryAsset,
                        mNavigationItemAsset, bHasPrevious, bHasNext);
                fragment = frontFragment;
                // Only the front side drives the timer, so mTimerNotifications is set only here.
                // On the back side, isBackSide already makes isReady false.
                mTimerNotifications = frontFragment;
            }

            mChildFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v("loader: %d, data: %s", loader.getId(), data);

        switch (loader.getId()) {
            case LOADER_FLASHCARD: {

                // Validate the flashcard asset.
                if ((mAsset = (BaseAsset)data) != null) {

                    // Show the flashcard.
                    updateView(LOADER_FLASHCARD);
                }
                break;
            }
            case LOADER_CATEGORY: {

                // Validate the category asset.
                if ((mCategoryAsset = (CategoryAsset)data) != null) {

                    // Show the action bar.
                    updateView(LOADER_CATEGORY);
                }
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }

        // Refresh the overflow menu.
        ((Activity)mContext).invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Reset state.
        stopTimer();

        // Refresh the flashcard view when this page is not the current one.
        if (!isCurrentIndex()) {
            updateView(LOADER_FLASHCARD);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Debug.v();

        String destination = mNavigationItemAsset.getNavigationDestination();

        // The importance action is hidden only for quiz and user quiz destinations.
        if (!NavigationDestination.isQuiz(destination)
                && !NavigationDestination.isUserQuiz(destination)) {
            return; // Exit early.
        }

        // Hide the mark importance action for quiz navigation items.
        menu.findItem(R.id.action_mark_importance).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v(mAsset);

        // Update state.
        startTimer();

        // Show the tip, if needed.
        if (mHandler != null) {
            mHandler.postDelayed(mRunnableShowTip, TIP_DELAY_SHOW_TIME);
        }
    }

    void reviewedFlashcard(CategoryAsset categoryAsset) {
        Debug.v("navigation destination: %s", mNavigationItemAsset.getNavigationDestination());

        // Request confirmation to proceed when in a certification flow.
        boolean isInCertFlow = "internal_user_certification".equals(
                mNavigationItemAsset.getNavigationDestination());
        if (isInCertFlow) {

            // Show the credit validation dialog with the answer result.
            CreditValidationDialogFragment fragment = CreditValidationDialogFragment.newInstance(
                    mNavigationItemAsset,
                    Utils.isAnsweredCorrectly(mContext, (FlashcardAsset)mAsset));
            fragment.setOnDismissListener(button -> {
                // A dismissal reporting no button is treated the same as "continue". Any other
                // unrecognized result leaves the card as it is.
                if (TextUtils.isEmpty(button) || "result_continue".equals(button)) {
                    unflipReviewedFlashcard(categoryAsset);
                } else if ("result_finish".equals(button)) {
                    ((Activity)mContext).finish();
                }
            });
            // Without cancel, the dialog can only close through a button, so one of the branches
            // above decides what happens next.
            fragment.setCancelable(false); // Disable cancelling of dialog intentionally
            fragment.show(mFragmentManager, CreditValidationDialogFragment.class.getSimpleName());

            Analytics.getInstance().trackEvent(R.string.event_selected_continue, (CertificationAsset)mNavigationItemAsset.getExtraParcelable());
        } else {
            unflipReviewedFlashcard(categoryAsset);
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void showTip() {
        Debug.v();

        // Check for valid parameters and state.
        if (!isResumed() || mChildFragmentManager == null || !(mChildFragmentManager.findFragmentById(R.id.container) instanceof FlashcardFrontFragment)
                || (mAsset == null || !"Ordered Response".equals(((FlashcardAsset)mAsset).getQuestionType()))) {
            return;
        }

        // Check tip flag to determine whether the tip has been displayed before.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A true value, which is also the default, means the tip has not been shown yet. It is set
        // to false right after showing, so the tip appears at most once while the preference
        // persists.
        boolean tippedAlready = sharedPreferences.getBoolean(SHARED_PREF_LONG_PRESS_TIP, true);
        if (!tippedAlready) {
            return;
        }

        // Start tip dialog fragment.
        TipsDialog dialog = TipsDialog.newInstance(R.drawable.ic_tips_hand_long_press, R.string.tips_long_press_to_select);
        FragmentTransaction fragmentTransaction = mChildFragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.add(R.id.tip_container, dialog).commitAllowingStateLoss();

        // Update state.
        sharedPreferences.edit().putBoolean(SHARED_PREF_LONG_PRESS_TIP, false).commit();

        // Arm hide timer.
        mHandler.postDelayed(mRunnableHideTip, TIP_DELAY_HIDE_TIME);
    }

    void unflipTaggedFlashcard(int flashcardFlag) {
        Debug.v("flashcard asset: %s, flashcard status: %d", mAsset, flashcardFlag);

        // Update flashcard status.
        updateFlashcardStatus(flashcardFlag);

        // Notify parent and update views.
        mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardFlag);

        // Track analytics event.
        Analytics.getInstance().trackEvent(R.string.event_tagged_practice_question, mAnalyticsProperties);

        // Reset flashcard to front side once viewed.
        unflipFlashcard();
    }

    @Override
    public void updateView(int loader) {
        switch (loader) {
            case LOADER_FLASHCARD: {

                // Check for a valid asset model.
                if (mAsset != null) {

                    // If viewing quiz material and this question has not been answered yet, force a reset of any stored state.
                    boolean forceReset = (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())
                            || NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination()))
                            && ((FlashcardAsset)mAsset).getFlashcardState().getCorrect() == null;
                    Debug.v("forceReset: %b", forceReset);
                    if (forceReset || shouldResetState(mNavigationItemAsset)) {
                        resetFlashcard(mContext, (FlashcardAsset)mAsset, false);
                    }

                    // Update analytics properties.
                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));

                    // Add parent properties when shown from a learning module.
                    if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                        addAnalyticsProperty(R.string.property_parent_asset_type, "LearningModule");
                        addAnalyticsProperty(R.string.property_parent_asset_id, mNavigationItemAsset.getExtraSource());
                    }

                    // Check if question prompts the user to order a sequence.
                    if ("Ordered Response".equals(((FlashcardAsset)mAsset).getQuestionType())) {
                        restoreOrderedResponseState();
                    }

                    // Show the fields.
                    super.updateView(LOADER_FLASHCARD);

                    // Update state.
                    startTimer();
                }
                break;
            }
            case LOADER_CATEGORY: {

                // Check for a valid asset model.
                if (mCategoryAsset != null) {

                    // Update analytics properties.
                    addAnalyticsProperty(R.string.property_category_name, mCategoryAsset.getName());
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));

                    // Show the action bar.
                    updateActionBar();

                    super.updateView(LOADER_CATEGORY);
                }
                break;
            }
        }
    }

}
