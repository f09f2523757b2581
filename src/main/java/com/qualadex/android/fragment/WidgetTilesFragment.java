/*
 * Shows a dashboard widget of tiles. It only inflates its own layout and hands the rest to the
 * base class setup with the fixed type "tiles". It starts no loader of its own, and it stores its
 * arguments through the shared setArguments, as the other widgets do.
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

public class WidgetTilesFragment extends WidgetBaseFragment {
    public static WidgetTilesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                  @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetTilesFragment fragment = new WidgetTilesFragment();
        setArguments(fragment,
                navigationItemAsset,
                dashboardWidgetAsset);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_tiles, container, false);
        // The type is fixed to "tiles" rather than read from the widget asset, so every instance
        // is set up as tiles.
        setup("tiles");
        return mView;
    }
}
