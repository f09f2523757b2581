/*
 * Loads the cross-sell asset list through the content resolver in the background. The held list
 * lets onStartLoading skip reloading once a non-null result exists.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.CrossSellAsset;

import java.util.ArrayList;

public class CrossSellsLoader extends AsyncTaskLoader<ArrayList<CrossSellAsset>> {

    private ArrayList<CrossSellAsset> mCrossSellAssets;

    public CrossSellsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mCrossSellAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<CrossSellAsset> loadInBackground() {
        // The field is assigned whatever AssetHelper returns, so a null result makes the next
        // start load again.
        mCrossSellAssets = AssetHelper.loadCrossSellAssets(getContext().getContentResolver());
        return mCrossSellAssets;
    }
}
