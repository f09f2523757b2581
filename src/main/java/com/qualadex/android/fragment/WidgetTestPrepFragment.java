/*
 * Shows the test-prep dashboard widget: a horizontally snapping list of navigation items plus a
 * separate button that opens the "progress" destination. onCreateView inflates the layout, runs
 * the base setup with the "test_prep" key and wires the button. When loaded data arrives,
 * onLoadFinished drops the first "progress" item from the list, reveals the button in its place,
 * and passes the rest to the base class.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetTestPrepFragment extends WidgetBaseFragment {
    /**
     * Assigned in onCreateView and read in onLoadFinished, so the view must exist before load
     * results are delivered.
     */
    private Button mPerformanceButton;

    public static WidgetTestPrepFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetTestPrepFragment fragment = new WidgetTestPrepFragment();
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
        mView = inflater.inflate(R.layout.fragment_widget_test_prep, container, false);
        setup("test_prep");

        // Snaps the scrolled list so an item settles at its start edge.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(mRecyclerView);

        mPerformanceButton = mView.findViewById(R.id.button);
        mPerformanceButton.setOnClickListener((view) -> {
            // A bare asset carrying only the "progress" destination is enough to navigate;
            // mContext must be an Activity or the cast throws.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("progress");
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        });

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Sanity check.
        if (data == null) {
            return;
        }

        final WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
        Debug.v("navigation items: %s", widgetData.navigationItemAssets);

        // Works on a copy, so the loader's own list is left unchanged; widgetData then points at
        // the filtered copy.
        ArrayList<NavigationItemAsset> list = new ArrayList<>(widgetData.navigationItemAssets);
        for (NavigationItemAsset navigationItemAsset : list) {
            // Remove the performance item; the widget shows it as a separate button instead.
            if ("progress".equals(navigationItemAsset.getNavigationDestination())) {
                mPerformanceButton.setVisibility(View.VISIBLE);
                // The break right after removal keeps the for-each from throwing
                // ConcurrentModificationException, so only the first "progress" item is removed.
                list.remove(navigationItemAsset);
                widgetData.navigationItemAssets = list;
                break;
            }
        }

        // Base class receives the data with the progress item already filtered out.
        super.onLoadFinished(loader, widgetData);
    }
}
