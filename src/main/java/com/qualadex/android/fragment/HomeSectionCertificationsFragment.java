/*
 * Shows certifications as a grid of cards inside the base class's RecyclerView. The parent's
 * onCreate builds the list and sets the layout manager, and this class's onCreate then attaches
 * the adapter. On each load, the parent call sorts the items and puts the list in the footer
 * before the adapter receives the data. A configuration change rebuilds the grid so the column
 * count matches the new orientation.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.HomeSectionCertificationsAdapter;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeSectionCertificationsFragment extends HomeSectionBaseCertificationFragment {

    /**
     * Grid column counts: portrait uses 2 columns and landscape uses 3.
     */
    private static final int COLUMNS_PORTRAIT = 2;
    private static final int COLUMNS_LANDSCAPE = 3;

    private HomeSectionCertificationsAdapter mAdapter;

    /**
     * Creates new {@code HomeSectionCertificationsFragment} instance.
     *
     * @param navigationItemAsset {@code NavigationItemAsset}
     * @return {@code HomeSectionCertificationsFragment} instance
     */
    public static HomeSectionCertificationsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HomeSectionCertificationsFragment fragment = new HomeSectionCertificationsFragment();
        Bundle arguments = new Bundle();
        // Stored in the fragment arguments so the asset is still there when the fragment is
        // recreated.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This only runs when the activity handles configuration changes itself; a recreated
        // fragment instead gets its layout manager from onCreate.
        Debug.v();

        // Reset layout manager on orientation change
        setLayoutManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mAdapter = new HomeSectionCertificationsAdapter(mContext);
        // mRecyclerView is non-null here because super.onCreate builds it, so the adapter is
        // attached before any data arrives.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData loaderData) {
        super.onDataLoaded(loaderData);
        // The items are already sorted by the super call above.
        mAdapter.setData(loaderData.items);
    }

    /**
     * No button.
     */
    @Override
    protected void setupHeaderButton() {

    }

    /**
     * Sets a grid layout manager with the column count based on orientation.
     */
    @Override
    protected void setLayoutManager() {
        Debug.v();
        // Any orientation other than landscape falls back to portrait; for example, landscape
        // gives 3 columns and portrait gives 2.
        int column = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                COLUMNS_LANDSCAPE : COLUMNS_PORTRAIT;
        // Set horizontal padding
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.certification_card_margin);
        // Padding is replaced on each call rather than added, so repeated orientation changes do
        // not make it grow.
        mRecyclerView.setPadding(margin, 0, margin, 0);
        // Set 2 columns on portrait and 3 columns on landscape
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, column));
    }

}
