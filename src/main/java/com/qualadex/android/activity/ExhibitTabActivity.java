/*
 * Shows the exhibits passed under FragmentFactory.KEY_ASSETS as tabbed pages, opening on the first
 * one.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.adapter.ExhibitsPagerAdapter;
import com.qualadex.android.model.BaseAsset;

import java.util.ArrayList;

/**
 * The exhibits of a question ("internal_exhibit"), one tab each.
 */
public class ExhibitTabActivity extends BasePagerActivity {

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        setupPager(new ExhibitsPagerAdapter(this, getSupportFragmentManager(), mNavigationItemAsset));
        ArrayList<BaseAsset> exhibits = mIntentExtras.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        // If the extra is missing, the pager stays empty.
        if (exhibits != null) {
            setAssets(exhibits, 0);
        }
    }
}
