/*
 * Sets up a ViewPager whose adapter is also a NavigationAdapter, optionally linked to a TabLayout,
 * and fills both from a list of assets. Subclasses must call setupPager before setAssets or
 * getCurrentIndex, because only setupPager assigns mViewPager and mAdapter. Tabs exist only when
 * the adapter names a tab layout. When they do, two listeners keep the pager and the tabs in step
 * in both directions. The nested pager lets its host turn swiping off with a flag.
 */
package com.qualadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationAdapter;
import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * A screen that pages through assets (with tabs when the adapter has a tab view).
 */
public abstract class BasePagerActivity extends BaseActivity {

    /**
     * A ViewPager whose swiping can be turned off (e.g. while a card is being flipped).
     */
    public static class SwipeViewPager extends ViewPager {

        /**
         * Package-private so code in this package can set it. While it is false, both touch
         * methods return false and the pager neither intercepts nor handles swipes.
         */
        boolean mSwipeEnabled = true;

        /**
         * Layout inflation uses this two-argument constructor, which lets the pager be declared in
         * XML.
         */
        public SwipeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // The check short-circuits: while swiping is off, super is never called, so the touch
            // goes on to the child views instead of starting a page drag.
            return mSwipeEnabled && super.onInterceptTouchEvent(event);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mSwipeEnabled && super.onTouchEvent(event);
        }
    }

    protected SwipeViewPager mViewPager;
    private NavigationAdapter mAdapter;
    private TabLayout mTabLayout;

    public int getCurrentIndex() {
        return mViewPager.getCurrentItem();
    }

    protected <A extends PagerAdapter & NavigationAdapter> void setupPager(@NonNull A adapter) {
        Debug.v(adapter);
        mAdapter = adapter;
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setAdapter(adapter);
        // The return value is a layout resource id, and 0 means no tabs. In that case mTabLayout
        // stays null, which setAssets checks before building tabs.
        if (adapter.getTabCustomView() != 0) {
            mTabLayout = findViewById(R.id.tab_layout);
            mTabLayout.setVisibility(View.VISIBLE);
            // Pager to tabs: a swipe to another page selects the matching tab.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
            // Tabs to pager: tapping a tab moves the pager to that page.
            mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        }
    }

    /**
     * Shows the pages of the assets, from the one at the index.
     */
    protected void setAssets(@NonNull ArrayList<? extends Asset> assets, int index) {
        Debug.v("assets: %d, index: %d", assets.size(), index);
        // The adapter gets the list first, because the tab loop below reads its count, titles and
        // icons.
        mAdapter.setAssets(assets);
        if (mTabLayout != null) {
            // Tabs are rebuilt from scratch on each call, so a second call with a shorter list
            // leaves no stale tabs.
            mTabLayout.removeAllTabs();
            // One tab per page, in page order; only the tab whose position equals index is added
            // as selected.
            for (int position = 0; position < mAdapter.getCount(); position++) {
                View tabView = LayoutInflater.from(this).inflate(mAdapter.getTabCustomView(), mTabLayout, false);
                // TabLayout fills the custom view's text1 and icon from the tab's own text and icon
                mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabView)
                        .setText(mAdapter.getPageTitle(position, false))
                        .setIcon(mAdapter.getPageDrawable(position, false)), position == index);
            }
        }
        // Passing false makes the pager jump straight to the page without a scroll animation. For
        // example, index 0 opens on the first page.
        mViewPager.setCurrentItem(index, false);
    }
}
