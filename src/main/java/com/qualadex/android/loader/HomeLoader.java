/*
 * Loads the navigation items of the "home" group off the main thread and reports whether they
 * differ from the list held before. The constructor seeds the held Data with the currently shown
 * items. Each start forces a fresh load. loadInBackground gathers hidden ids from two helpers,
 * loads the visible items with ownership, compares them with the held list and then replaces it.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class HomeLoader extends AsyncTaskLoader<HomeLoader.Data> {

    public static class Data {
        /**
         * Set to true if {@link #navigationItemAssets} is different than previous results.
         */
        public boolean refreshViews = false;

        public ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
    }

    /**
     * The same instance lives across loads and is returned each time, so its list is the baseline
     * for the next comparison.
     */
    private Data mData = new Data();

    public HomeLoader(@NonNull Context context, @NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        super(context);
        mData.navigationItemAssets = navigationItemAssets;

        Debug.v();
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        // No cached result is delivered first; every start runs a full background load.
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Load the latest navigation item assets for the home destination.
        BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "home");
        Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
        // If the group is missing, refreshViews keeps its previous value and the old list is
        // returned unchanged.
        if (navigationGroupAsset != null) {
            // Load just the navigation item assets we want to display.
            List<Integer> hiddenIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
            hiddenIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));
            ArrayList<NavigationItemAsset> newNavigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, navigationGroupAsset.getId(), hiddenIds, "progress");

            // Compare updated navigation item assets with what was displayed previously.
            int oldAssetsSize = mData.navigationItemAssets.size();
            int newAssetsSize = newNavigationItemAssets.size();
            // A size mismatch (e.g. 3 old items, 4 new) sets true without looking at elements;
            // equal sizes fall through to the element-by-element check.
            mData.refreshViews = oldAssetsSize != newAssetsSize;
            if (!mData.refreshViews) {
                // Compare individual properties.
                for (int i = 0; i < oldAssetsSize; i++) {
                    NavigationItemAsset oldNavigationItemAsset = mData.navigationItemAssets.get(i);
                    NavigationItemAsset newNavigationItemAsset = newNavigationItemAssets.get(i);
                    // Purchase state is compared separately, so an ownership change alone forces a
                    // refresh even when equals reports the items as the same.
                    if (!oldNavigationItemAsset.equals(newNavigationItemAsset) ||
                            oldNavigationItemAsset.isPurchased() != newNavigationItemAsset.isPurchased()) {
                        // Items differ, so the views need refreshing.
                        mData.refreshViews = true;
                        break;
                    }
                }
            }

            // Assign updated navigation assets so they may be used.
            mData.navigationItemAssets = newNavigationItemAssets;
        }

        Debug.v("refreshViews: %b", mData.refreshViews);

        return mData;
    }
}
