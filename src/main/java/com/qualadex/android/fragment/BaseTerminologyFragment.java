/*
 * Shared base for the front and back of a terminology flashcard. It fills a question view and an
 * answer view from the loaded flashcard, and it turns taps on web-rendered content into a flip
 * request that is forwarded to the parent container fragment. updateView reacts to loader update
 * types: after a flashcard update it makes the rendered content tappable, and every call ends by
 * checking whether the category enables the scratchpad. Card height is recomputed on configuration
 * changes, and embedded media in both views is paused in onPause.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

abstract public class BaseTerminologyFragment extends SuperFlashcardFragment {

    /**
     * Either view may be null; updateView and the click and media helpers skip a null view.
     */
    ContentSmartView mQuestionView;
    ContentSmartView mAnswerView;

    /**
     * Dereferenced without a check by setMinimumCardHeight, and by a flashcard update whenever
     * mQuestionView is set, so it must be assigned before either runs.
     */
    View mQuestionContainer;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the question container flips the card with the unanswered status; the
        // scratchpad button gets this listener in renderScratchpadButton.
        if (id == R.id.question_container) {
            //Display back of flashcard.
            flip(true, FlashcardStatus.getInstance(mContext).unanswered);
        } else if (id == R.id.scratchpad_button) {
            showScratchpad();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();
        // Display height can change with orientation, so the minimum card height is derived again.
        setMinimumCardHeight();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // Pauses embedded media so it does not keep playing while the fragment is paused.
        stopEmbeddedMediaPlayback(mQuestionView, mAnswerView);
    }

    /**
     * Set the minimum flashcard height to 40% of display height, less the
     * navigation bar height on the back of the card.
     */
    void setMinimumCardHeight() {
        Debug.v();
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;
        // For example, heightPixels 2000 and a factor of 0.4 give 800; on the back card a
        // navigation bar of 120 px leaves 680. The cast truncates any fraction.
        int minHeight = (int) (deviceHeight * TerminologyContainerFragment.MIN_CARD_HEIGHT);
        if (this instanceof TerminologyBackFragment) {
            minHeight -= mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        }
        mQuestionContainer.setMinimumHeight(minHeight);
    }

    @Override
    public void updateView(int updateType) {
        Debug.v(updateType);
        if (updateType == FlashcardContainerFragment.LOADER_CATEGORY) {
            Debug.v("Updating category: %s", mCategoryAsset);
        } else if (updateType == FlashcardContainerFragment.LOADER_FLASHCARD) {
            Debug.v("Updating flashcards: %s", mFlashcardAsset);
            if(mFlashcardAsset != null) {
                if(mQuestionView != null) {
                    String question = mFlashcardAsset.getQuestion();
                    mQuestionView.setContent(mFlashcardAsset, question);
                    // The description has the form id::question, combining the flashcard id with
                    // its raw question text.
                    mQuestionContainer.setContentDescription(mFlashcardAsset.getId() + "::" + question);
                }
                if(mAnswerView != null) {
                    // Only the first answer is rendered; with no answers the answer view keeps
                    // whatever it showed before.
                    if(mFlashcardAsset.getAnswers().size() > 0) {
                        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
                        mAnswerView.setContent(answerAsset, answerAsset.getRawContent());
                    }
                }
                setContentClickable();
            }
        }

        // Show the scratchpad button if this flashcard's category enables it
        renderScratchpadButton();
    }

    protected void flip(boolean animate, int selectedAnswerType) {
        Debug.v("status: %d", selectedAnswerType);
        Fragment parentFragment = getParentFragment();
        // When the parent is not a TerminologyContainerFragment, the flip request is silently
        // dropped.
        if (parentFragment instanceof TerminologyContainerFragment) {
            ((TerminologyContainerFragment) parentFragment).flip(animate, selectedAnswerType);
        }
    }

    private void renderScratchpadButton() {
        // Nothing happens for a null or disabled category, because this method only makes the
        // button visible and sets its listener and never hides it.
        if (mCategoryAsset != null && mCategoryAsset.isScratchpadEnabled()) {
            ImageView scratchpadButton = mView.findViewById(R.id.scratchpad_button);
            scratchpadButton.setOnClickListener(this);
            scratchpadButton.setVisibility(View.VISIBLE);
        }
    }

    private void setContentClickable() {
        setSmartViewClickable(mQuestionView, mAnswerView);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSmartViewClickable(@Nullable ContentSmartView... contentSmartViews) {
        Debug.v();
        if (contentSmartViews != null) {
            for (ContentSmartView contentSmartView : contentSmartViews) {
                if (contentSmartView != null) {
                    View contentView = contentSmartView.getRenderedView();
                    // Only web-rendered content gets tap-to-flip; any other rendered view is made
                    // non-clickable instead.
                    if (contentView instanceof ContentWebView) {
                        // The touch listener set below returns true only for ACTION_MOVE, so drags
                        // are swallowed while taps still reach the click listener.
                        contentSmartView.setClickable(true);

                        // Disable horizontal scrollbar.
                        contentView.setHorizontalScrollBarEnabled(false);

                        // Consume only move events so scrolling is disabled while
                        // other touch events still reach the content.
                        contentView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);

                        // Tap anywhere on flashcard to view back
                        contentView.setOnClickListener(
                                v -> flip(true, FlashcardStatus.getInstance(mContext).unanswered));
                    } else {
                        contentSmartView.setClickable(false);
                    }
                }
            }
        }
    }

    private void showScratchpad() {
        // State is created on demand so that the dialog always receives a non-null flashcard
        // state.
        if(mFlashcardAsset.getFlashcardState() == null) {
            AssetHelper.resetFlashcardState(mContext, mFlashcardAsset, false, false);
        }
        DrawDialogFragment dialog = DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true);
        dialog.show(mFragmentManager, DrawDialogFragment.class.getSimpleName());
    }

    private void stopEmbeddedMediaPlayback(@Nullable ContentSmartView... contentSmartViews) {
        Debug.v();
        if (contentSmartViews != null) {
            for (ContentSmartView contentSmartView : contentSmartViews) {
                if (contentSmartView != null) {
                    View contentView = contentSmartView.getRenderedView();
                    // Only ContentWebView content is paused; other rendered view types are
                    // skipped.
                    if (contentView instanceof ContentWebView) {
                        ((ContentWebView) contentView).pauseEmbeddedMedia();
                    }
                }
            }
        }
    }
}
