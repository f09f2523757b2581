package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.SearchResultsFragment;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Implementation of BasePagerAdapter used specifically for displaying
 * search result tabs
 */
public class SearchPagerAdapter extends BasePagerAdapter {

    /**
     * Creates a new instance of SearchPagerAdapter
     *
     * @param context       the context to use
     * @param fragmentManager the fragment manager
     * @param navigationItemAsset the asset associated with this pager adapter
     */
    public SearchPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
    }

    /**
     * @see BasePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
        Debug.v(position);

        // Each element of getAssets() must be a NavigationItemAsset, or the cast throws
        // ClassCastException. Every call builds a new results fragment for the asset at this
        // position.
        Fragment fragment = SearchResultsFragment.newInstance((NavigationItemAsset)getAssets().get(position));

        Debug.v("fragment: %s", fragment);

        return fragment;
    }

    /**
     * @see BasePagerAdapter#getPageTitle(int, boolean)
     */
    @Override
    public CharSequence getPageTitle(int position, boolean isSelected) {
        // Uses the same list and index as getItem, so each tab's title matches its results
        // fragment. The isSelected flag does not change the title.
        return ((NavigationItemAsset)getAssets().get(position)).getName();
    }

    /**
     * @see BasePagerAdapter#getTabCustomView()
     */
    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }
}
