/*
 * Loads one CategoryAsset on a background thread and keeps it in a field. For user-quiz
 * destinations it builds a minimal asset locally; otherwise it queries through AssetHelper with
 * the content resolver. onStartLoading checks the held result, so a background load is forced only
 * while none has been stored.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

public class CategoryAssetLoader extends AsyncTaskLoader<CategoryAsset> {

    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Null until loadInBackground finishes; onStartLoading reads it to decide whether to load.
     */
    private CategoryAsset mCategoryAsset;

    private int mCategoryId;
    private boolean mJoinType;
    private boolean mJoinState;

    public CategoryAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int categoryId, boolean joinType, boolean joinState) {
        super(context);

        Debug.v("categoryId: %s, joinType: %b, joinState: %b", categoryId, joinType, joinState);

        mNavigationItemAsset = navigationItemAsset;
        mCategoryId = categoryId;
        mJoinType = joinType;
        mJoinState = joinState;
    }

    @Override
    protected void onStartLoading() {
        // Any start before a result is stored forces a load; later starts do not reload.
        if (mCategoryAsset == null) {
            forceLoad();
        }
    }

    @Override
    public CategoryAsset loadInBackground() {
        Debug.v();
        // User quizzes run no query: the asset carries only the given category id and the
        // navigation item's name.
        if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            Debug.v("Custom quiz");
            mCategoryAsset = new CategoryAsset();
            mCategoryAsset.setId(mCategoryId);
            mCategoryAsset.setName(mNavigationItemAsset.getName());
        } else {
            // joinType and joinState are passed to AssetHelper unchanged; if it returns null, the
            // next start loads again.
            mCategoryAsset = AssetHelper.loadCategory(getContext().getContentResolver(), mCategoryId, mJoinType, mJoinState);
        }

        Debug.v("categoryAsset: %s", mCategoryAsset);
        return mCategoryAsset;
    }
}
