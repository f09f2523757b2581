/*
 * Displays a list built by SearchResultsFragmentAdapter from the navigation asset, using a
 * recycler view with an alphabet index fast-scroll bar. The adapter is created in onCreate, before
 * onCreateView attaches it. Loaders play no part in this screen: onLoadFinished only logs the
 * loader id and updateView does nothing. On every resume the fragment logs a tab selection event
 * plus a screen event that depends on the destination, and it refreshes the adapter for topics and
 * bookmarks.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.SearchResultsFragmentAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.HashMap;

public class SearchResultsFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the navigation asset.
     */
    private static final String KEY_NAV_ASSET = "key_navigation_item_asset";
    private SearchResultsFragmentAdapter mAdapter;
    private IndexFastScrollRecyclerView mIndexRecyclerView;

    public static SearchResultsFragment newInstance(@NonNull NavigationItemAsset
            navigationItemAsset) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAV_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // No actions
    }

    /**
     * Reapplies the index text size from an integer resource after a configuration change. This
     * assumes onCreateView has already assigned mIndexRecyclerView.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int sizeText = getResources().getInteger(R.integer.index_scroller_text_size);
        mIndexRecyclerView.setIndexTextSize(sizeText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new SearchResultsFragmentAdapter(mContext, mNavigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_search_results, container, false);

        // Set up the recycler view with an index scroller.
        mIndexRecyclerView = mView.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mIndexRecyclerView.setLayoutManager(llm);
        mIndexRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));

        // Set up the adapter with layout parameters.
        mIndexRecyclerView.setIndexBarVisibility(mAdapter.isIndexBarVisible());
        mIndexRecyclerView.setIndexBarHighLightTextVisibility(mAdapter.isIndexBarVisible());
        mIndexRecyclerView.setAdapter(mAdapter);

        mIndexRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v("Loader id: %d", id);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume with the navigation item's name as the title property.
        HashMap<String, String> propertyMap = new HashMap<>();
        propertyMap.put(getString(R.string.property_title), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_selected_search_tab, propertyMap);

        // Switch destinations for tracking.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "monograph_categories":
                Analytics.getInstance().trackEvent(R.string.event_viewed_monograph_category_screen);
                break;
            case "monograph_category":
            case "monographs":
                Analytics.getInstance().trackEvent(R.string.event_viewed_medications_screen);
                break;
            case "topic_categories":
                Analytics.getInstance().trackEvent(R.string.event_viewed_topic_category_screen);
                break;
            case "topics":
                // Topics and bookmarks rebind the whole list on each resume. The other
                // destinations only log an event, and an unlisted destination logs only the tab
                // event above.
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_topics_screen);
                break;
            case "bookmarks":
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarks_screen);
                break;
        }
    }

    /**
     * No loader-driven updates are made on this screen.
     */
    @Override
    public void updateView(int loaderId) {
    }
}
