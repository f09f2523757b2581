/*
 * Loads every flashcard of one category through AssetHelper on a background thread, and caches the
 * list so that later starts return it without reloading.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

public class FlashcardAssetsLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>> {

    private int mCategoryId;
    private ArrayList<FlashcardAsset> mFlashcardAssets;

    public FlashcardAssetsLoader(@NonNull Context context, int categoryId) {
        super(context);
        Debug.v("categoryId: %s", categoryId);

        mCategoryId = categoryId;
    }

    @Override
    protected void onStartLoading() {
        if (mFlashcardAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<FlashcardAsset> loadInBackground() {
        Debug.v();

        // The true argument is always passed here, whatever the caller's category.
        mFlashcardAssets = AssetHelper.loadFlashcards(getContext(), mCategoryId, true);

        return mFlashcardAssets;
    }
}
