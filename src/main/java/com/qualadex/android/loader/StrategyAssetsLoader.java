package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads the exam or study strategy assets.
 */
public class StrategyAssetsLoader extends AsyncTaskLoader<ArrayList<? extends BaseAsset>> {

    /**
     * The navigation item asset containing the navigation destination.
     */
    private  NavigationItemAsset mNavigationItemAsset;

    /**
     * The strategy assets.
     */
    private ArrayList<? extends BaseAsset> mStrategyAssets;


    /**
     * Constructor.
     *
     * @param context             The application context.
     * @param navigationItemAsset The navigation item asset containing the navigation destination.
     */
    public StrategyAssetsLoader(@NonNull final Context context,
                                @NonNull final NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mStrategyAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<? extends BaseAsset> loadInBackground() {
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "exam_strategies": {
                mStrategyAssets = AssetHelper.loadExamStrategies(getContext().getContentResolver());
                break;
            }
            case "study_strategies": {
                mStrategyAssets = AssetHelper.loadStudyStrategies(getContext().getContentResolver());
                break;
            }
        }

        return mStrategyAssets;
    }
}
