/*
 * Builds the custom quiz section from the user's own quizzes. Each quiz becomes a navigation item
 * whose destination depends on whether the section's navigation item is marked purchased: upgraded
 * users open the quiz in one of two styles, and others are sent to the upgrade screen. All quizzes
 * are then counted as entirely available or entirely paid, and setupItemData turns that count into
 * the section subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

/**
 * A {@link androidx.loader.content.Loader} to load
 * the custom quiz section data.
 */

public class HomeSectionCustomQuizLoader extends HomeSectionBaseLoader {

    @SuppressWarnings("unused")
    public HomeSectionCustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        Debug.v();
        // The upgrade state is read once and applies to every quiz in the list.
        boolean isPurchased = mNavigationItemAsset.isPurchased();
        Debug.v("isPurchased: %b", isPurchased);
        Context context = getContext();

        ArrayList<UserQuizAsset> userQuizList = AssetHelper.loadUserQuizzesWithStates(context, false); // Fetch the user quiz information
        for (UserQuizAsset userQuiz : userQuizList) {
            NavigationItemAsset categoryItem = new NavigationItemAsset();
            categoryItem.setId(userQuiz.getId());
            categoryItem.setName(userQuiz.getQuizName());
            if (isPurchased) { // User is upgraded
                categoryItem.setPurchased(true);
                // The review-after-finish setting picks the quiz-style or questions-style
                // destination, and the quiz's category id becomes the resource id.
                categoryItem.setNavigationDestination(userQuiz.isReviewAfterFinish() ? "internal_user_quiz_item_quiz_style" : "internal_user_quiz_item_questions_style");
                categoryItem.setResourceId(userQuiz.getCategoryId()); // Set the category id as resource
            } else { // User is not upgraded
                categoryItem.setPurchased(false);
                categoryItem.setNavigationDestination("upgrade");
                // The upgrade source string is formatted with the id set on this item above, so
                // that id must be set first.
                categoryItem.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_user_quiz_x, categoryItem.getId()));
            }
            data.items.add(categoryItem);
        }

        // Set item data
        int totalCount = userQuizList.size(), availableCount = 0, paidCount = 0;
        // The counts are all-or-nothing. For example, 4 quizzes without purchase give available 0
        // and paid 4, so the "nothing unlocked" branch yields "4 <plural>".
        if (isPurchased) {
            availableCount = userQuizList.size();
        } else {
            paidCount = userQuizList.size();
        }
        // A new CategoryTypeAsset supplies the display names; when they are empty, the words fall
        // back to those for this item's destination.
        setupItemData(mNavigationItemAsset, new CategoryTypeAsset(), totalCount, availableCount, paidCount,
                true, false, false);

        // Subtext
        data.subtext = mNavigationItemAsset.getExtraString();

        return data;
    }
}
