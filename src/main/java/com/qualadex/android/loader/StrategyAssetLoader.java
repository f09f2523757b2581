package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Loads a single exam or study strategy asset.
 */
public class StrategyAssetLoader extends AsyncTaskLoader<BaseAsset> {

    /**
     * The navigation item asset containing the navigation destination.
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * The strategy id to load.
     */
    private String mStrategyId;

    /**
     * The strategy asset.
     */
    private BaseAsset mStrategyAsset;


    /**
     * Constructor.
     *
     * @param context             The application context.
     * @param navigationItemAsset The navigation item asset containing the navigation destination.
     * @param strategyId          The strategy id to load.
     */
    public StrategyAssetLoader(@NonNull final Context context,
                               @NonNull final NavigationItemAsset navigationItemAsset,
                               @NonNull final String strategyId) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
        mStrategyId = strategyId;
    }

    @Override
    protected void onStartLoading() {
        if (mStrategyAsset == null) {
            forceLoad();
        }
    }

    @Override
    public BaseAsset loadInBackground() {
        if (NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination())) {
            mStrategyAsset = AssetHelper.loadExamStrategy(getContext().getContentResolver(), mStrategyId);
        } else if (NavigationDestination.isStudyStrategy(mNavigationItemAsset.getNavigationDestination())) {
            mStrategyAsset = AssetHelper.loadStudyStrategy(getContext().getContentResolver(), mStrategyId);
        }

        return mStrategyAsset;
    }
}
