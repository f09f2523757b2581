/*
 * Loads, on a background thread, the dashboard widgets for the navigation item passed in the
 * constructor's bundle. The constructor reads that item once. loadInBackground then chooses, by
 * the item's destination, between the home widget set and the widget set of one dashboard
 * resource, and returns the list through the AsyncTaskLoader machinery.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class DashboardWidgetLoader extends AsyncTaskLoader<List<DashboardWidgetAsset>> {

    /**
     * Stays null when no bundle is given or the key is absent; loadInBackground then returns its
     * empty list.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public DashboardWidgetLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v();
    }

    @Override
    public List<DashboardWidgetAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();

        List<DashboardWidgetAsset> widgetAssets = new ArrayList<>();
        // A missing item, or a destination that is neither home nor dashboard, leaves the empty
        // list created above as the result.
        if (mNavigationItemAsset != null) {
            // Start by building the widgets for the "home" destination.
            if (NavigationDestination.isHome(mNavigationItemAsset.getNavigationDestination())) {
                widgetAssets = AssetHelper.loadDashboardWidgetAssets(context);
            } else if (NavigationDestination.isDashboard(mNavigationItemAsset.getNavigationDestination())) {
                // Unlike home, a dashboard destination narrows the load to the widgets of the
                // item's resource id.
                widgetAssets = AssetHelper.loadDashboardWidgetAssets(context, mNavigationItemAsset.getResourceId());
            }
        }

        Debug.v("widgetAssets: %s", widgetAssets);

        return widgetAssets;
    }
}
