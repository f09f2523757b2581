/*
 * Builds a recommended queue of up to three navigation items for a dashboard widget from the
 * active user's stored answers to one questionnaire question. The question is loaded as a
 * flashcard, and each answer whose text appears among the user's responses contributes the
 * navigation item it points to. The inherited result object and refreshViews comparison report
 * whether the widget views must be redrawn.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetRecommendedQueueLoader extends WidgetLoader {
    /**
     * Upper bound on queue length; matching stops once this many items are collected.
     */
    private static final int MAX_QUEUE_SIZE = 3;

    private int mDashboardWidgetQuestionId;

    public WidgetRecommendedQueueLoader(@NonNull Context context, int dashboardWidgetQuestionId,
                                        boolean includeNavItemCounts) {
        // Group id 0 is passed because the group-based query of the parent is not run by this
        // loader.
        super(context, 0, includeNavItemCounts);
        mDashboardWidgetQuestionId = dashboardWidgetQuestionId;
        mData = new Data();
    }

    @Nullable
    @Override
    protected Data onLoadInBackground() {

        final Context context = getContext();

        // Load navigation items based on user's answers to the dashboard widget question.
        ArrayList<NavigationItemAsset> sortedNavigationItemAssets = new ArrayList<>();

        ArrayList<String> localResponses = QuestionnaireHelper.getQuestionnaireStateLocalResponses(context, UserHelper.getActiveUser(context), mDashboardWidgetQuestionId);
        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, mDashboardWidgetQuestionId, 0, false, false, false);
        if (flashcardAsset != null) {
            Debug.v("flashcard id: %d", flashcardAsset.getId());
            // Queue order follows the flashcard's answer order, not the order the user responded
            // in; an answer is matched by exact text equality with a stored response.
            for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                if (localResponses.contains(answerAsset.getText())) {
                    NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context.getContentResolver(), String.valueOf(answerAsset.getNavigationItemId()));
                    Debug.v("navigation item: %s", navigationItemAsset);
                    if (navigationItemAsset != null) {
                        // Add navigation item to matching queue.
                        sortedNavigationItemAssets.add(navigationItemAsset);
                        // Example: four matching answers with valid items yield only the first
                        // three; answers whose item lookup returns null are skipped and do not
                        // count.
                        if (sortedNavigationItemAssets.size() == MAX_QUEUE_SIZE) {
                            break;
                        }
                    }
                }
            }
        }

        // Check if assets should be applied to dashboard widget question view.
        mData.refreshViews = !sortedNavigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = sortedNavigationItemAssets;
        }

        return mData;
    }
}
