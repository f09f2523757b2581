/*
 * Binds the back, or answer side, of a flashcard into a RecyclerView on top of FlashcardAdapter.
 * Position 0 holds a correct/incorrect banner and a toggle row shows or hides the question; after
 * them come answer rows marked by correctness and, when the card has a rationale, an explanation
 * row. getItemCount, getAnswersItemOffset and getItemViewType must agree on this layout, which
 * gains or loses one row whenever mQuestionCollapsed flips. startStatsAnimations stores answer
 * statistics in mFlashcardMetaDataAsset and animates the rows on screen; later binds see that
 * field and show the statistics at once. updateLockedRationales sets bLockRationale and rebinds
 * every row, so lock overlays appear or disappear.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.dialog.MnemonicsDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FlashcardBackAdapter extends FlashcardAdapter {

    /**
     * Scratchpad button of the most recently bound explanation row, kept so updateCategory can
     * render it again; null until an explanation row has been bound.
     */
    private View mExplanationScratchpadButton;
    /**
     * Null until startStatsAnimations sets it; while non-null, the banner and multiple choice
     * binds show totals and per-answer percentages without animating.
     */
    private FlashcardMetaDataAsset mFlashcardMetaDataAsset;

    /**
     * May be null, as the constructor allows; the rationale association callback writes into it
     * and toggleQuestion passes it to analytics.
     */
    HashMap<String, String> mAnalyticsProperties;
    /**
     * Starts true, so the question row is left out of the count and the toggle sits at position 1;
     * toggleQuestion is the only place it changes.
     */
    boolean mQuestionCollapsed = true;

    /**
     * When true, the explanation row and each answer rationale are covered by a lock overlay; it
     * changes only through updateLockedRationales.
     */
    private boolean bLockRationale;

    public FlashcardBackAdapter(@NonNull Context context, @Nullable HashMap<String, String> analyticsProperties) {
        super(context);
        mAnalyticsProperties = analyticsProperties;
    }

    /**
     * Holds the banner at position 0 that shows correct or incorrect and, once statistics exist,
     * the total answered and percent correct.
     */
    public class QuestionStatusHolder extends RecyclerView.ViewHolder {

        // Views
        View questionStatusHolder;
        TextView questionStatus;
        TextView totalAnswered;
        TextView percentCorrect;

        QuestionStatusHolder(View itemView) {
            super(itemView);

            questionStatusHolder = itemView.findViewById(R.id.question_status_holder);
            questionStatus = (TextView) itemView.findViewById(R.id.question_status);
            totalAnswered = (TextView) itemView.findViewById(R.id.total_answered);
            percentCorrect = (TextView) itemView.findViewById(R.id.percent_correct);
        }
    }

    /**
     * Holds the toggle row; a tap calls toggleQuestion, which flips the collapsed state and
     * notifies the adapter so this row is bound again with new text.
     */
    class ToggleQuestionViewHolder extends RecyclerView.ViewHolder {

        // Views
        View toggleQuestionButton;
        TextView toggleTextView;

        ToggleQuestionViewHolder(@NonNull View itemView) {
            super(itemView);

            toggleQuestionButton = itemView.findViewById(R.id.toggle_button);
            toggleQuestionButton.setOnClickListener(view -> toggleQuestion());
            toggleQuestionButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_toggle_question));
            toggleTextView = (TextView) itemView.findViewById(R.id.toggle_text);
        }
    }

    /**
     * Holds the explanation row; the lock title, message and button are searched for inside the
     * overlay container, not in the whole item view.
     */
    private class ExplanationHolder extends RecyclerView.ViewHolder {

        // Views
        ContentSmartView explanation;
        ImageView mnemonicButton;
        ImageView imageButton;
        ImageView scratchpadButton;
        ViewGroup rationaleOverlayLockView;
        TextView rationaleOverlayLockTitleView;
        TextView rationaleOverlayLockMessageView;
        Button rationaleOverlayLockButton;
        AssetAssociationFlexboxLayout associationsHolderView;

        ExplanationHolder(View itemView) {
            super(itemView);

            // Explanation
            explanation = itemView.findViewById(R.id.explanation);
            mnemonicButton = itemView.findViewById(R.id.btn_view_mnemonics);
            imageButton = itemView.findViewById(R.id.btn_view_image);
            scratchpadButton = itemView.findViewById(R.id.scratchpad_button);
            rationaleOverlayLockView = itemView.findViewById(R.id.rationale_overlay_lock);
            rationaleOverlayLockTitleView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_title);
            rationaleOverlayLockMessageView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_message);
            rationaleOverlayLockButton = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_button);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }
    }

    /**
     * EXPLANATION
     */

    boolean hasExplanationView() {
        // The explanation row exists only for a non-empty rationale, and getItemCount and
        // getItemViewType both ask this, so the count and the view type at the second-to-last
        // position stay in step.
        return !TextUtils.isEmpty(mFlashcardAsset.getRationale());
    }

    /**
     * Fills the rationale content, colours the mnemonic and image buttons by whether the card was
     * answered correctly, sets up associations and the scratchpad, then shows or hides the lock
     * overlay.
     */
    private void bindExplanationView(ExplanationHolder holder) {
        Debug.v();

        // Explanation text
        holder.explanation.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());

        // Content description
        holder.itemView.setContentDescription(mFlashcardAsset.getRationale());

        // Explanation buttons
        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        renderMnemonicButton(holder.mnemonicButton, answeredCorrectly);
        renderImageButton(holder.imageButton, answeredCorrectly);

        // Associations
        holder.associationsHolderView.setAssociations(
                mFlashcardAsset.getAssetAssociables(),
                "rationale",
                mFlashcardAsset.getId(),
                associable -> {
                    // Record the viewed asset in the analytics properties
                    if (mAnalyticsProperties != null) {
                        // Each put overwrites the one before, so only the id of the last asset
                        // viewed from the rationale is kept.
                        mAnalyticsProperties.put(
                                mContext.getString(R.string.property_viewed_asset_in_rationale),
                                String.valueOf(associable.getAssetId()));
                    }

                });

        // Scratchpad
        mExplanationScratchpadButton = holder.scratchpadButton;
        // Stored before rendering so a later updateCategory can render this same button again.
        renderScratchpadButton(mExplanationScratchpadButton);

        if (bLockRationale) {
            holder.rationaleOverlayLockView.setVisibility(View.VISIBLE);
            // The overlay title comes from a product variable with a fixed default; the message
            // and button text depend on the app's purchase type.
            AppAsset appAsset = App.getInstance(mContext);
            holder.rationaleOverlayLockTitleView.setText(AssetHelper.loadProductVar(mContext,
                    mContext.getString(R.string.locked_rationale_alert_title), mContext.getString(R.string.explanation_locked)));
            // A subscription with a trial period above zero gets trial wording, one without a
            // trial gets subscribe wording, and any other purchase type gets unlock wording.
            if ("Subscription".equals(appAsset.getPurchaseOrderTypeName())) {
                if (appAsset.getSubscriptionTrialPeriod() > 0) {
                    holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.start_free_trial_to_access_explanations));
                    holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.start_trial_now));
                } else {
                    holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.subscribe_to_access_explanations));
                    holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.subscribe_now));
                }
            } else {
                holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.upgrade_now_to_access_explanation));
                holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.unlock_now));
            }
            // A product variable for the body, when set, replaces the message chosen above; its
            // default of null leaves that message in place.
            String lockedRationaleBody = AssetHelper.loadProductVar(mContext,
                    mContext.getString(R.string.locked_rationale_alert_body), null);
            if (lockedRationaleBody != null) {
                holder.rationaleOverlayLockMessageView.setText(lockedRationaleBody);
            }
            // The button opens the upgrade screen and passes the locked rationale source and this
            // card's id.
            holder.rationaleOverlayLockButton.setOnClickListener(v ->
                    FragmentFactory.showUpgradeScreen(mContext,
                            mContext.getString(R.string.property_upgrade_screen_source_locked_rationale),
                            String.valueOf(mFlashcardAsset.getId())));
        } else {
            // Set explicitly because a recycled holder may still have the overlay visible from an
            // earlier bind.
            holder.rationaleOverlayLockView.setVisibility(View.GONE);
        }

    }

    /**
     * QUESTION
     */

    boolean hasQuestionStatusView() {
        // The banner is always present, so it always counts toward the item count and the answer
        // offset.
        return true;
    }

    private void bindQuestionStatusHolder(QuestionStatusHolder holder) {
        Debug.v();

        // A card with no answers leaves the banner unbound, showing whatever the layout or an
        // earlier bind left there.
        if (mFlashcardAsset.getAnswers().isEmpty()) {
            return;
        }

        // The first bind of this view computes correctness and stores it as a Boolean tag; later
        // binds of the same view read the tag back instead of asking Utils again.
        Object tag = holder.itemView.getTag();
        boolean answeredCorrectly;

        if (tag == null) {
            answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

            // Store in tag
            holder.itemView.setTag(answeredCorrectly);
        } else {
            answeredCorrectly = (Boolean) tag;
        }

        Debug.v("Answered correctly: %b", answeredCorrectly);

        // Background color
        holder.questionStatusHolder.setBackgroundResource(answeredCorrectly ? R.color.accent_four : R.color.accent_two);
        holder.questionStatusHolder.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        // Status text
        holder.questionStatus.setText(answeredCorrectly ? R.string.correct : R.string.incorrect);

        // Status image
        holder.questionStatus.setCompoundDrawablesWithIntrinsicBounds(
                answeredCorrectly ? R.drawable.icon_correct : R.drawable.icon_incorrect,
                0,
                0,
                0);
        holder.questionStatus.setTag("tag_question_status");

        // Once statistics are set, the bind jumps straight to the state that startStatsAnimations
        // ends in: the status text fully transparent and both totals fully opaque.
        if (mFlashcardMetaDataAsset != null) {
            setupStatsBanner(holder);
            holder.questionStatus.setAlpha(0.0f);
            holder.totalAnswered.setAlpha(1.0f);
            holder.percentCorrect.setAlpha(1.0f);
        }
    }

    private void bindToggleItem(ToggleQuestionViewHolder holder) {
        // The text and arrow follow mQuestionCollapsed: collapsed offers to view the question,
        // expanded offers to hide it.
        if (mQuestionCollapsed) {
            toggleViewCollapse(holder.toggleTextView);
        } else {
            toggleViewExpand(holder.toggleTextView);
        }
    }

    /**
     * ANSWERS
     */

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        // Shows the user's fraction in disabled fields coloured by correctness and, only when it
        // is wrong, shows the correct fraction from the first answer asset.
        Debug.v();

        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setImageResource(answeredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        holder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        // Style user answers according to correctness
        int answerTextColor = ContextCompat.getColor(mContext, R.color.text_primary);
        int answerBackground = answeredCorrectly ? R.color.accent_four : R.color.accent_two;
        holder.userAnswerNumerator.setTextColor(answerTextColor);
        holder.userAnswerNumerator.setBackgroundResource(answerBackground);
        holder.userAnswerNumerator.setEnabled(false);
        holder.userAnswerDenominator.setTextColor(answerTextColor);
        holder.userAnswerDenominator.setBackgroundResource(answerBackground);
        holder.userAnswerDenominator.setEnabled(false);

        if (!answeredCorrectly) {
            holder.correctAnswerHolder.setVisibility(View.VISIBLE);
            holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            holder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            // The correct answer is read from the first answer, so a wrong answer here needs the
            // card to hold at least one answer.
            AnswerNumericEntry correctAnswer = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
            holder.correctAnswerNumerator.setText(correctAnswer.getNumerator());
            holder.correctAnswerDenominator.setText(correctAnswer.getDenominator());
        }
    }

    /**
     * Same styling as the fraction case for a single value; the correct value and unit come from
     * the argument rather than from the card's answers.
     */
    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry answerNumericEntry) {
        Debug.v();

        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setImageResource(answeredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        holder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));

        // Style user answers according to correctness
        int answerTextColor = ContextCompat.getColor(mContext, R.color.text_primary);
        int answerBackground = answeredCorrectly ? R.color.accent_four : R.color.accent_two;
        holder.userAnswer.setTextColor(answerTextColor);
        holder.userAnswer.setBackgroundResource(answerBackground);
        holder.userAnswer.setEnabled(false);

        if (!answeredCorrectly) {
            holder.correctAnswerHolder.setVisibility(View.VISIBLE);
            holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            holder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            // Retrieve correct answer as numeric entry, avoid crash if null
            if (answerNumericEntry != null) {
                // When the entry is null the correct answer area is still shown, with its fields
                // left as they were.
                holder.correctAnswer.setText(answerNumericEntry.getNumeric());
                holder.correctAnswerUnit.setText(answerNumericEntry.getUnit());
            }
        }
    }

    /**
     * Marks one ordered response row by comparing the answer's correct order with its index. For
     * example, with startPosition 3 and position 5 the index is 2, and a correct order of 2 gives
     * the correct icon. The icon id is also stored as the view's tag.
     */
    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int startPosition) {
        // Initialize answer index
        int answerIndex = position - startPosition;

        // Retrieve correct order and expected index
        int correctOrder = mFlashcardAsset.getAnswers().get(answerIndex).getCorrectOrder();

        // Set icon by comparing from offset update to position update in the viewholder list
        int iconId = (correctOrder == answerIndex) ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect;
        answerStatusView.setImageResource(iconId);
        answerStatusView.setTag(iconId);
    }

    /**
     * On this side the question holder only gets the question text as its content description.
     */
    @Override
    void renderQuestion(@NonNull QuestionHolder holder) {
        Debug.v();

        holder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    @Override
    void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset hotspotAsset, int hotspotImageWidth) {
        Debug.v();

        // Without a saved state there is no user tap to place, so neither marker is shown.
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

        if (flashcardState == null) {
            return;
        }

        // Retrieve user hotspot answer as hotspot entry to get selected x and y
        HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();

        // The user's tap is read from the raw answer data and checked against the hotspot's
        // rectangle.
        Debug.v("hotspot: %s", hotspotEntry);

        // Determine correctness and style user answer
        boolean correct = hotspotEntry.isAnsweredCorrectly(hotspotAsset);

        Debug.v("correct: %b", correct);

        // Retrieve target size pixels
        int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

        // Get image asset and scale
        float scale = (float) hotspotImageWidth / hotspotAsset.getWidth();
        // Scale maps hotspot asset coordinates to on-screen pixels. For example, an asset 1000
        // wide shown 500 wide gives 0.5.
        Debug.v("Scale: %s", scale);

        // User target
        holder.hotspotTarget.setVisibility(View.VISIBLE);
        // Subtracting half the target size centres the marker on the tap. With scale 0.5, a tap at
        // x 400 and a target 48 px wide gives 200 - 24 = 176.
        holder.hotspotTarget.setX(((int) (hotspotEntry.getX() * scale)) - (targetSize / 2));
        holder.hotspotTarget.setY(((int) (hotspotEntry.getY() * scale)) - (targetSize / 2));
        holder.hotspotTarget.setImageResource(correct ? R.drawable.ic_target_correct : R.drawable.ic_target_incorrect);
        holder.hotspotTarget.setContentDescription((hotspotEntry.getX() * scale) + "," + (hotspotEntry.getY() * scale));

        // Correct target
        if (!correct) {
            // Display correct target
            holder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
            // The correct marker goes at the centre of the hotspot rectangle. For example, x1 100
            // and x2 300 give a centre of 200; at scale 0.5 and a 48 px target that is 100 - 24 =
            // 76.
            holder.hotspotTargetCorrect.setX((((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)) * scale)) - (targetSize / 2));
            holder.hotspotTargetCorrect.setY((((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)) * scale)) - (targetSize / 2));
            holder.hotspotTargetCorrect.setContentDescription(((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)) * scale) + "," + ((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)) * scale));
        }
    }

    /**
     * Correct answers are marked correct whether or not they were picked, wrongly picked answers
     * are marked incorrect, and the rest are left unselected; mIsSata chooses checkbox rather than
     * radio backgrounds.
     */
    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int position, int startPosition) {
        Debug.v();

        // foreground
        holder.itemView.setActivated(true);
        // The item is activated and its hide view removed so every answer shows in full on this
        // side.
        holder.answerHideView.setVisibility(View.GONE);

        if (answerAsset.getCorrect()) {
            // Set status icon state to correct
            holder.answerStatusView.setImageState(new int[]{R.attr.state_correct}, true);
            holder.answerStatusHolder.setContentDescription("Correct");
            holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_correct : R.drawable.bg_radio_correct);
            holder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            // Set status icon drawable tag value to correct
            setAnswerStatusTag(holder.answerStatusView, position, startPosition, "correct");
        } else if (answerAsset.isSelected()) {
            // Set status icon state to incorrect
            holder.answerStatusView.setImageState(new int[]{R.attr.state_incorrect}, true);
            holder.answerStatusHolder.setContentDescription("Incorrect");
            holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_incorrect : R.drawable.bg_radio_incorrect);
            holder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            // Set status icon drawable tag value to incorrect
            setAnswerStatusTag(holder.answerStatusView, position, startPosition, "incorrect");
        } else {
            // Clear state
            holder.answerStatusView.setSelected(false);
            holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_unselected : R.drawable.bg_radio_unselected);
        }

        // With statistics present, the percentage bar is drawn at full width and full opacity at
        // once, the same end state the width and alpha animations reach.
        if (mFlashcardMetaDataAsset != null) {
            setupAnswerStat(holder, answerAsset);
            holder.answerCompareStatHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.answerCompareStatView.setAlpha(1.0f);
        }

        // A rationale row is shown only for an answer with a non-empty raw rationale.
        if (!TextUtils.isEmpty(answerAsset.getRawRationale())) {
            // While locked, the rationale text is drawn at half opacity under a visible overlay;
            // unlocking restores full opacity and removes the overlay.
            if (bLockRationale) {
                holder.answerRationaleView.setTextAlpha(0.5f);
                holder.answerRationaleViewOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.answerRationaleView.setTextAlpha(1.0f);
                holder.answerRationaleViewOverlay.setVisibility(View.GONE);
            }
            holder.answerRationaleView.setContent(answerAsset, answerAsset.getRawRationale());
            holder.answerRationaleHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Number of rows added or removed when the question is shown or hidden; toggleQuestion uses it
     * as the size of the range it notifies.
     */
    int getCollapsibleItemCount() {
        return 1;
    }

    @Override
    public int getItemCount() {
        // Counts the parent's rows plus one for the question when expanded, one for the banner and
        // one for the explanation when there is a rationale. For a parent count N and a rationale,
        // that is N + 2 collapsed and N + 3 expanded.
        return super.getItemCount() +
                (!mQuestionCollapsed ? 1 : 0) + // Question viewholder
                (hasQuestionStatusView() ? 1 : 0) + // Question status viewholder
                (hasExplanationView() ? 1 : 0);  // Explanation viewholder
    }

    @Override
    int getAnswersItemOffset() {
        // Collapsed, the rows are banner then toggle, so answers start at 2; expanded, they are
        // banner, question, toggle, so answers start at 3.
        return 1 +//Question or toggle offset
                (!mQuestionCollapsed ? 1 : 0) +//Toggle offset while the question is expanded
                (hasQuestionStatusView() ? 1 : 0);//Question status offset
    }

    @Override
    public void updateCategory(@NonNull CategoryAsset category) {
        // After the parent handles the category, the explanation row's scratchpad button kept from
        // its last bind is rendered again.
        super.updateCategory(category);
        renderScratchpadButton(mExplanationScratchpadButton);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the banner. Position 1 is the toggle when collapsed and the
        // question when expanded, and position 2 is the first parent row when collapsed and the
        // toggle when expanded.
        switch (position) {
            case 0: // Question statuses
                return TYPE_QUESTION_STATUS;
            case 1: // Question viewholders
                return mQuestionCollapsed ? TYPE_TOGGLE_QUESTION : TYPE_QUESTION;
            case 2: // Answer and image viewholders
                // When collapsed the parent decides the type at position 2, since the answers
                // already start there.
                return mQuestionCollapsed ? super.getItemViewType(position) : TYPE_TOGGLE_QUESTION;
            default:
                // Check position against total count to retrieve correct viewholder
                if (position == getItemCount() - 2 && hasExplanationView()) {
                    // The explanation is the second-to-last row, so the last row is left to the
                    // parent. With a count of 8, position 6 is the explanation and position 7 goes
                    // to the parent.
                    return TYPE_EXPLANATION;
                }
                return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout by its specific viewType
        switch (viewType) {
            // Creates only the three holders defined here; any other type comes from the parent.
            case TYPE_QUESTION_STATUS:
                return new QuestionStatusHolder(mLayoutInflater.inflate(R.layout.question_status, parent, false));

            case TYPE_TOGGLE_QUESTION:
                return new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, parent, false));

            case TYPE_EXPLANATION:
                return new ExplanationHolder(mLayoutInflater.inflate(R.layout.flashcard_explanation, parent, false));

            // Get question viewholders and answer viewholders
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so the casts below hold only if the
        // adapter was notified after each change to the layout.
        int viewType = getItemViewType(position);

        // Bind the view at the given position
        switch (viewType) {
            case TYPE_QUESTION_STATUS:
                bindQuestionStatusHolder((QuestionStatusHolder) holder);
                break;

            case TYPE_TOGGLE_QUESTION:
                bindToggleItem((ToggleQuestionViewHolder) holder);
                break;

            case TYPE_EXPLANATION:
                bindExplanationView((ExplanationHolder) holder);
                break;

            // Get question viewholders and answer viewholders
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    /**
     * Stores the statistics, then plays three phases in order: the banner's status text fades out,
     * the answer percentage bars widen together, and the totals and percentages fade in together.
     * Only holders on screen are animated; rows bound later show the final state because the field
     * is already set.
     */
    public void startStatsAnimations(@NonNull final RecyclerView recyclerView,
                                     @NonNull FlashcardMetaDataAsset flashcardMetaDataAsset) {
        mFlashcardMetaDataAsset = flashcardMetaDataAsset;
        // Each phase lasts this duration, so the whole sequence takes about three times it.
        final int componentDuration = recyclerView.getResources().getInteger(R.integer.answer_status_animation_component_duration);
        final ArrayList<Animator> animators = new ArrayList<>();
        final AnimatorSet animatorSet = new AnimatorSet();
        final AnimatorSet widthAnimatorSet = new AnimatorSet();
        final AnimatorSet alphaAnimatorSet = new AnimatorSet();
        widthAnimatorSet.setDuration(componentDuration);
        alphaAnimatorSet.setDuration(componentDuration);

        final ArrayList<AnimatedVectorDrawable> avds = new ArrayList<>();

        // Multi choice answers animation
        int answerStartPosition = getAnswersItemOffset();
        // Answer i sits at adapter position answerStartPosition + i, which ties the loop index to
        // the card's answer list.
        int answerCount = getAnswersItemCount();

        for (int i = 0; i < answerCount; i++) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(answerStartPosition + i);
            // A null holder, for a row that is off screen, or one of another type is skipped.
            if (!(viewHolder instanceof MultipleChoiceAnswerHolder)) {
                continue;
            }
            // The answer is looked up by the same index i, relying on the answer rows following
            // the answer list in order.
            final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(i);
            final MultipleChoiceAnswerHolder answerHolder = (MultipleChoiceAnswerHolder) viewHolder;

            // The status icon's drawable is cast to StateListDrawable; its current frame is kept
            // when it is an animated vector, so it can be started when the banner fades.
            Drawable states = ((StateListDrawable) answerHolder.answerStatusView.getDrawable()).getCurrent();
            if (states instanceof AnimatedVectorDrawable) {
                avds.add((AnimatedVectorDrawable) states);
            }

            // The bar grows from its current width to its parent's width.
            final ValueAnimator animation = ValueAnimator.ofInt(
                    answerHolder.answerCompareStatHolder.getWidth(),
                    ((View) answerHolder.answerCompareStatHolder.getParent()).getWidth());
            animation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The percentage text is filled in and the status icon hidden at the start of
                    // the width phase, not when the animations are built.
                    setupAnswerStat(answerHolder, answerAsset);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
            // The new width is written to the layout params on every frame, and requestLayout
            // makes it take effect.
            animation.addUpdateListener(valueAnimator -> {
                answerHolder.answerCompareStatHolder.getLayoutParams().width = (int) animation.getAnimatedValue();
                answerHolder.answerCompareStatHolder.requestLayout();
            });
            // Adding every bar to the same set with play makes them widen together rather than one
            // after another.
            widthAnimatorSet.play(animation);
            // With one value given, the animator fades from the view's current alpha to 1.
            alphaAnimatorSet.play(ObjectAnimator.ofFloat(answerHolder.answerCompareStatView, "alpha", 1.0f));
        }

        // Question status banner animation
        QuestionStatusHolder questionStatusHolder = (QuestionStatusHolder) recyclerView.findViewHolderForAdapterPosition(0);
        // Position 0 is always the banner, so the cast holds whenever a holder is found; with no
        // banner on screen the status phase is left out and the drawables collected above are
        // never started.
        if (questionStatusHolder != null) {
            // Totals are filled in before the alpha phase fades them in.
            setupStatsBanner(questionStatusHolder);

            // Fading the status text to 0 frees the banner for the totals.
            final ObjectAnimator questionStatusAnimator = ObjectAnimator.ofFloat(questionStatusHolder.questionStatus, "alpha", 0.0f);
            questionStatusAnimator.setDuration(componentDuration);
            questionStatusAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Drawables already running are skipped so they do not restart.
                    for (AnimatedVectorDrawable avd : avds) {
                        if (!avd.isRunning()) {
                            avd.start();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Added first, so the status fade comes before the width and alpha phases.
            animators.add(questionStatusAnimator);

            // The totals join the same alpha set as the answer percentages and fade in with them.
            alphaAnimatorSet.play(ObjectAnimator.ofFloat(questionStatusHolder.totalAnswered, "alpha", 1.0f));
            alphaAnimatorSet.play(ObjectAnimator.ofFloat(questionStatusHolder.percentCorrect, "alpha", 1.0f));
        }

        animators.add(widthAnimatorSet);
        animators.add(alphaAnimatorSet);

        // playSequentially runs the list in order: the status fade when present, then widths, then
        // alphas.
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }

    private void setupStatsBanner(@NonNull QuestionStatusHolder holder) {
        // Set total answered
        holder.totalAnswered.setText(mContext.getString(R.string.answered_x_times,
                NumberFormat.getNumberInstance().format(mFlashcardMetaDataAsset.num_answered)));

        // Calculate percentage correct
        int percentCorrect = 0;
        // With zero answers the percentage stays 0 rather than dividing by zero; this method needs
        // mFlashcardMetaDataAsset to be non-null.
        if (mFlashcardMetaDataAsset.num_answered > 0) {
            float num_answered_correctly = mFlashcardMetaDataAsset.num_answered_correctly;
            // The float count keeps the fraction before rounding. For example, 7 correct out of 9
            // gives 77.78, which rounds to 78.
            percentCorrect = Math.round(num_answered_correctly * 100 / mFlashcardMetaDataAsset.num_answered);
        }

        // Set percent correct
        holder.percentCorrect.setText(mContext.getString(R.string.x_percent_correct, percentCorrect));
    }

    private void setupAnswerStat(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset) {
        // Look up the percentage for this answer
        int answerPercentage = 0;

        // A linear search in which the first stat with this answer's id wins; an answer with no
        // stat shows 0 percent.
        for (FlashcardMetaDataAsset.AnswerStat answerStat : mFlashcardMetaDataAsset.answer_stats) {
            if (answerStat.answer_id == answerAsset.getId()) {
                answerPercentage = answerStat.percentage;
                break;
            }
        }

        // The percentage bar takes the place of the status icon in the same row.
        holder.answerStatusView.setVisibility(View.GONE);
        holder.answerCompareStatHolder.setVisibility(View.VISIBLE);
        holder.answerCompareStatView.setText(mContext.getString(R.string.value_percent, answerPercentage));
    }

    public void updateLockedRationales(boolean lockRationale) {
        // Only the flag is stored here; the overlays change when rows are bound.
        bLockRationale = lockRationale;
        // Every row is rebound because the lock affects the explanation row and each answer's
        // rationale.
        notifyDataSetChanged();
    }

    private void renderImageButton(@NonNull ImageView imageButton, boolean answeredCorrectly) {
        Debug.v();

        // A product variable can turn the image button off, and it defaults to false.
        boolean disableImages = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_image_ids), false);

        Debug.v("disableImages: %s", disableImages);

        if (!disableImages) {
            // Collects the card's images plus any attachments whose content type is an image, and
            // the dialog receives this list.
            final ArrayList imageAssets = new ArrayList<>();

            // Add images
            imageAssets.addAll(mFlashcardAsset.getImages());

            // Add photo attachments
            for (AttachmentAsset attachmentAsset : mFlashcardAsset.getAttachments()) {
                if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                    imageAssets.add(attachmentAsset);
                }
            }

            // The button is shown only when at least one image was found.
            if (imageAssets.size() > 0) {
                // Show the image button
                imageButton.setVisibility(View.VISIBLE);

                // Update the images button background
                imageButton.setBackgroundResource(answeredCorrectly ? R.drawable.btn_icon_pic_correct : R.drawable.btn_icon_pic_incorrect);

                // Handle image button clicks
                imageButton.setOnClickListener(view -> {
                    // A click casts mContext to FragmentActivity, so the adapter must be given one
                    // or the click fails with a ClassCastException.
                    Debug.v("View image");

                    // Show images dialog
                    ImagesDialogFragment.newInstance(imageAssets).show(((FragmentActivity) mContext).getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                });
            }
        }
    }

    private void renderMnemonicButton(@NonNull ImageView mnemonicButton, boolean answeredCorrectly) {
        Debug.v();

        // A product variable can hide mnemonics, and it defaults to false.
        boolean hideMnemonics = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.practice_questions_rationale_mnemonic_button_hide), false);

        final ArrayList mnemonics = mFlashcardAsset.getMnemonics();

        // The button is shown only when mnemonics are not hidden and the card has at least one; a
        // click needs mContext to be a FragmentActivity.
        if (!hideMnemonics && (mnemonics.size() > 0)) {
            // Show the mnemonic button
            mnemonicButton.setVisibility(View.VISIBLE);

            // Update the mnemonic button background
            mnemonicButton.setBackgroundResource(answeredCorrectly ? R.drawable.btn_icon_mnemonic_correct : R.drawable.btn_icon_mnemonic_incorrect);

            // Handle mnemonic button clicks
            mnemonicButton.setOnClickListener(view -> {
                Debug.v("View mnemonics");

                // Show mnemonics dialog
                MnemonicsDialogFragment.newInstance(mnemonics).show(((FragmentActivity) mContext).getSupportFragmentManager(), MnemonicsDialogFragment.class.getSimpleName());
            });
        }
    }

    /**
     * QUESTION TOGGLE
     */

    private void toggleQuestion() {
        // Flips the collapsed state, inserts or removes the question row at position 1, then
        // rebinds the toggle at its new position so its text and arrow follow.
        Debug.v();

        // Set boolean to invert state (hidden to visible, etc.)
        mQuestionCollapsed = !mQuestionCollapsed;

        // Always 1, the single question row.
        int sizeChange = getCollapsibleItemCount();

        if (mQuestionCollapsed) {
            Debug.v("Removing question and status");
            // The question row at position 1 is removed, and the toggle moves up from 2 to 1.
            notifyItemRangeRemoved(1, sizeChange);
        } else {
            Debug.v("Inserting question and status");
            // The question row is inserted at position 1, pushing the toggle from 1 to 2.
            notifyItemRangeInserted(1, sizeChange);
            // Only showing the question is tracked; hiding it sends no event.
            Analytics.getInstance().trackEvent(R.string.event_tapped_show_question, mAnalyticsProperties);
        }

        // Collapsed gives 0 + 1 = 1 and expanded gives 1 + 1 = 2, which are the toggle's new
        // positions.
        notifyItemChanged((mQuestionCollapsed ? 0 : sizeChange) + 1);
    }

    /**
     * Sets the text that offers to show the question, with a down arrow at the end.
     */
    private void toggleViewCollapse(@NonNull TextView toggleTextView) {
        toggleTextView.setText(mContext.getString(R.string.view_question));
        toggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
    }

    /**
     * Sets the text that offers to hide the question, with an up arrow at the end.
     */
    private void toggleViewExpand(@NonNull TextView toggleTextView) {
        toggleTextView.setText(mContext.getString(R.string.hide_question));
        toggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up, 0);
    }

}
