/*
 * Recommended-queue widget whose loader is built from the widget's question id and
 * includeNavItemCounts. Before setup runs, onCreateView rewrites the widget name by putting the
 * active user's first name in place of its first "you". When a load result arrives, the base class
 * handles it first, then the whole widget view is hidden if the result holds no navigation items.
 * The list snaps to its start edge like the other widgets.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class WidgetRecommendedQueueFragment extends WidgetBaseFragment {

    public static WidgetRecommendedQueueFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetRecommendedQueueFragment fragment = new WidgetRecommendedQueueFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // id and args are ignored, so this loader is returned for any loader id the base requests.
        return new WidgetRecommendedQueueLoader(mContext, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_recommend_queue, container, false);
        // When no user asset loads, or the first name is empty, the widget name is left unchanged.
        final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        if (userAsset != null) {
            // replace You with the user's first name
            if (!TextUtils.isEmpty(userAsset.getFirstName())) {
                // "(?i)" makes the match case-insensitive, and only the first occurrence is
                // replaced; for example, "Picked for You" with the first name Ana becomes "Picked
                // for Ana".
                String name = mDashboardWidgetAsset.getName().replaceFirst("(?i)You", userAsset.getFirstName());
                // The new name is written into the widget asset object itself rather than only
                // into a displayed string.
                mDashboardWidgetAsset.setName(name);
            }
        }

        setup("recommended_queue");

        // mRecyclerView comes from the base class and is used only after setup.
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The base class processes the result before the visibility check.
        super.onLoadFinished(loader, data);

        if (data != null) {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
            // A result with 0 navigation items sets the whole widget to GONE, and any other count
            // shows it. Null data leaves the visibility as it was.
            mView.setVisibility((widgetData.navigationItemAssets.size() == 0) ? View.GONE : View.VISIBLE);
        }
    }
}
