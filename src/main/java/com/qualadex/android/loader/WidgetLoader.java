/*
 * Loads the navigation items of one navigation group for a dashboard widget and reports whether
 * the widget views need redrawing. Hidden item ids come from the experiment helper and from the
 * tiered-user rules, and those items are excluded from the query. The optional question counts are
 * filled in per item. The result object is reused across loads, so comparing against the previous
 * list sets refreshViews.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {

    private int mNavigationGroupAssetId;
    private boolean mIncludeNavItemCounts;

    /**
     * Package-private and kept across loads so each result can be compared with the last one; the
     * subclass replaces it with its own instance.
     */
    Data mData;

    public WidgetLoader(@NonNull Context context, int navigationGroupAssetId,
                        boolean includeNavItemCounts) {
        super(context);
        mNavigationGroupAssetId = navigationGroupAssetId;
        mIncludeNavItemCounts = includeNavItemCounts;
        mData = new Data();
    }

    @Override
    protected void onStartLoading() {
        // Always reloads on start, because the refreshViews comparison makes a repeat with
        // unchanged items cheap for the views.
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {

        Context context = getContext();

        // Load sorted navigation item assets matching the dashboard widget's navigation group asset id. Hide inaccessible nav items in the process.
        List<Integer> hideNavItemIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        // Both hide lists are merged into the list returned by the first helper before the query
        // runs.
        hideNavItemIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));
        ArrayList<NavigationItemAsset> sortedNavigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, hideNavItemIds);

        // Set available question counts.
        if (mIncludeNavItemCounts) {
            for (NavigationItemAsset navigationItemAsset : sortedNavigationItemAssets) {
                AssetHelper.setNavItemCounts(context, navigationItemAsset);
            }
        }

        // Check if assets should be applied to dashboard widget views.
        mData.refreshViews = !sortedNavigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = sortedNavigationItemAssets;
        }

        return mData;
    }

    public static class Data {
        public boolean refreshViews;
        public ArrayList<NavigationItemAsset> navigationItemAssets;
    }
}
