/*
 * Loads one user quiz with its flashcards and builds the totals for its review screen, on a
 * background thread. It walks the quiz's flashcards to count correct answers and sum the time
 * spent. It then reads the category state for the longest streak and fills a LoaderData holding a
 * single category entry plus the flashcard list. The result is cached in mLoaderData so restarts
 * do not reload.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

public class CustomQuizReviewLoader extends AsyncTaskLoader<CustomQuizReviewLoader.LoaderData> {

    /**
     * Result type pairing the category summary holder with the flashcards to review. Both fields
     * start as empty containers.
     */
    public class LoaderData {
        public CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
    }

    private NavigationItemAsset mNavigationItemAsset;
    private LoaderData mLoaderData;

    public CustomQuizReviewLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Reloads only until a result exists.
        if (mLoaderData == null) {
            forceLoad();
        }
    }

    @Override
    public LoaderData loadInBackground() {
        Debug.v();

        Context context = getContext();
        // A fresh holder is made on each load. If the quiz cannot be found, an empty holder with
        // no flashcards is returned.
        mLoaderData = new LoaderData();

        UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(context, mNavigationItemAsset.getId(), true);
        if (userQuizAsset != null) {
            // Review all flashcards with status.
            int correctTotal = 0;
            int totalTime= 0;

            // Loop through flashcard assets and count correct answers.
            for (FlashcardAsset flashcardAsset : userQuizAsset.getFlashcardAssets()) {
                FlashcardState flashcardState = flashcardAsset.getFlashcardState();
                // Flashcards without a state add nothing to the correct count or to the time.
                if (flashcardState != null) {
                    // Correct is a nullable Boolean; a null value counts as not correct.
                    if (flashcardState.getCorrect() != null && flashcardState.getCorrect()) {
                        correctTotal++;
                    }
                    totalTime += flashcardState.getTimeInSeconds();
                }
            }
            mLoaderData.flashcardAssets = userQuizAsset.getFlashcardAssets();

            CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), userQuizAsset.getCategoryId());

            // Add the category and assign the longest streak.
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.setName(mNavigationItemAsset.getName());
            // A missing category state gives a longest streak of 0.
            categoryInfo.longestStreak = categoryState != null ? categoryState.getLongestStreak() : 0;
            mLoaderData.categoryInfoHolder.categoryInfoList.add(categoryInfo);

            // Assign all totals.
            mLoaderData.categoryInfoHolder.allCorrectTotal = correctTotal;
            // Incorrect is every flashcard not counted as correct, so cards without a state count
            // as incorrect; for example, 10 cards with 6 correct give 4.
            mLoaderData.categoryInfoHolder.allIncorrectTotal = mLoaderData.flashcardAssets.size() - correctTotal;
            mLoaderData.categoryInfoHolder.allTime = totalTime;
        }

        return mLoaderData;
    }
}
