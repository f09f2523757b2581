/*
 * Base for state-saving pagers that page through a list of assets. It holds the list, reports its
 * size and answers the previous and next checks, leaving each subclass to build the page
 * fragments. Because getItemPosition reports every page as gone, any notifyDataSetChanged, whether
 * from setAssets or refreshAdapter, makes the pager destroy and rebuild all live pages.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public abstract class BasePagerAdapter extends FragmentStatePagerAdapter implements NavigationAdapter {

    protected FragmentManager mFragmentManager;
    protected Context mContext;

    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    protected NavigationItemAsset mNavigationItemAsset;

    public BasePagerAdapter(@NonNull Context applicationContext, @NonNull FragmentManager fm, @NonNull NavigationItemAsset navigationItemAsset) {
        // Only the visible page's fragment is resumed, while other retained pages stay started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        mFragmentManager = fm;
        mContext = applicationContext;
        mNavigationItemAsset = navigationItemAsset;
    }

    @NonNull
    @Override
    public ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @Override
    public boolean hasNext(int count, int currentPosition) {
        Debug.v();
        // With count 4, position 3 gives 4 < 4, which is false, so the last page has no next page.
        return currentPosition + 1 < count;
    }

    @Override
    public boolean hasPrevious(int currentPosition) {
        Debug.v();
        return currentPosition > 0;
    }

    /**
     * Rebuilds every page from the current list without replacing the list.
     */
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        mAssets = assets;

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Tells the pager that no existing page keeps its place, so after each notify every page
        // is recreated through getItem.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public Drawable getPageDrawable(int position, boolean selected) {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        return null;
    }

    @Override
    public int getTabCustomView() {
        return 0;
    }
}
