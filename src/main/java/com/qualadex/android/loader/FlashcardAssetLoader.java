/*
 * Loads a single flashcard for a navigation item, on a background thread. When the item's
 * destination is a user quiz, the stored category id is first treated as a user quiz id and
 * resolved to that quiz's real category. The resolved id, the state-join flag and two
 * destination-derived flags are then passed to AssetHelper.loadFlashcard. The result is cached so
 * restarts reuse it.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

public class FlashcardAssetLoader extends AsyncTaskLoader<FlashcardAsset> {

    private NavigationItemAsset mNavigationItemAsset;
    private int mCategoryId;
    private int mFlashcardId;
    private boolean mJoinState;
    private FlashcardAsset mFlashcardAsset;

    public FlashcardAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int flashcardId, int categoryId, boolean joinState) {
        super(context);
        Debug.v("flashcardId: %s, categoryId: %s, joinState: %b", flashcardId, categoryId, joinState);

        mNavigationItemAsset = navigationItemAsset;
        mCategoryId = categoryId;
        mFlashcardId = flashcardId;
        mJoinState = joinState;
    }

    @Override
    protected void onStartLoading() {
        if (mFlashcardAsset == null) {
            forceLoad();
        }
    }

    @Override
    public FlashcardAsset loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Determine if the category was derived from a user quiz.
        int categoryId = mCategoryId;
        boolean isUserQuiz = NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination());
        Debug.v("isUserQuiz: %b", isUserQuiz);
        if (isUserQuiz) {
            // Load the actual category ID.
            UserQuizAsset userQuizAsset = AssetHelper.loadUserQuiz(context.getContentResolver(), mCategoryId);
            if (userQuizAsset != null) {
                categoryId = userQuizAsset.getCategoryId();
            }
        }

        // The final flag is true only when the item's destination is exactly
        // "internal_learning_module_asset".
        mFlashcardAsset = AssetHelper.loadFlashcard(context, mFlashcardId, categoryId, mJoinState, isUserQuiz, "internal_learning_module_asset".equals(mNavigationItemAsset.getNavigationDestination()));

        return mFlashcardAsset;
    }
}
