/*
 * Builds one ExhibitFragment per asset in the base adapter's asset list, each tied to the
 * navigation item given at construction. Tab titles come from the asset at the same position.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ExhibitFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

public class ExhibitsPagerAdapter extends BasePagerAdapter {

    public ExhibitsPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                                @NonNull NavigationItemAsset navigationItem) {
        super(context, fragmentManager, navigationItem);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call, and position indexes getAssets() directly, so it
        // must lie within that list.
        return ExhibitFragment.newInstance(mNavigationItemAsset, (BaseAsset) getAssets().get(position));
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }

    @Override
    public CharSequence getPageTitle(int position, boolean ignored) {
        String title = null;
        BaseAsset asset = (BaseAsset) getAssets().get(position);
        // Only exhibit and topic assets give a title; any other asset type returns null.
        if (asset instanceof ExhibitAsset) {
            title = ((ExhibitAsset) asset).getTitle();
        } else if (asset instanceof TopicAsset) {
            title = ((TopicAsset) asset).getTitle();
        }
        Debug.v("title: %s", title);
        return title;
    }
}
