/*
 * Library widget that inflates its own layout, calls the base setup with "media_library" and makes
 * the base list snap to its start edge. No loader is chosen here, so loading is left to the base
 * class. When a result arrives, the base handles it first, then the purchased and total asset
 * counts of every loaded navigation item are summed into a status line.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetLibraryFragment extends WidgetBaseFragment {

    /**
     * Filled in onLoadFinished from the summed counts.
     */
    private TextView mStatus;

    /**
     * Packs both assets into the fragment arguments through the base class's setArguments.
     */
    public static WidgetLibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetLibraryFragment fragment = new WidgetLibraryFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_library, container, false);
        setup("media_library");
        mStatus = mView.findViewById(R.id.status);
        // mRecyclerView is the base class's list, used here after setup has run.
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(mRecyclerView);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The base class handles the result first; the status is updated only when the data is not
        // null.
        super.onLoadFinished(loader, data);

        if (data != null) {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
            int purchasedCount = 0;
            int totalCount = 0;
            // For example, items reporting 2 of 5 and 1 of 3 give purchasedCount 3 and totalCount
            // 8. An empty list gives 0 and 0.
            for (NavigationItemAsset navigationItem : widgetData.navigationItemAssets) {
                purchasedCount += navigationItem.getPurchasedAssetsCount();
                totalCount += navigationItem.getTotalAssetsCount();
            }
            // Utils.getStatusText receives the singular and plural word for an item along with
            // both counts.
            mStatus.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item), mContext.getString(R.string.items), purchasedCount, totalCount));
        }
    }
}
