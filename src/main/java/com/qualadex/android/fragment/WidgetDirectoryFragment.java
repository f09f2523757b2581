/*
 * Creates and shows a dashboard widget that lists directory entries, built on the shared widget
 * base class. The newInstance factory attaches the navigation item and widget assets as arguments,
 * and onCreateView inflates the directory layout and hands it to the inherited setup step.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

public class WidgetDirectoryFragment extends WidgetBaseFragment {

    /**
     * Logs which widget is being built, then stores both assets through the base class's
     * setArguments so the fragment can be rebuilt from them.
     */
    public static WidgetDirectoryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetDirectoryFragment fragment = new WidgetDirectoryFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_directory, container, false);
        // mView is assigned first, so the inherited setup step works from this fragment's inflated
        // layout.
        setup("directory");
        // Adds a divider between rows, which the reference widget does not add.
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        return mView;
    }
}
