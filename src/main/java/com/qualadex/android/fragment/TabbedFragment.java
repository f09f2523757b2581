/*
 * Hosts a stack of child fragments in its container, starting from a child that FragmentFactory
 * builds from the navigation item on first creation. Every back-stack change, and every
 * options-menu build, refreshes the up arrow and toolbar title. navigateBack pops one child entry
 * and reports whether it did.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

public class TabbedFragment extends BaseFragment {

    public static TabbedFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        TabbedFragment fragment = new TabbedFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title defaults to the navigation item name and is replaced by the current child's own
     * title when a child sits in the container. The up arrow shows whenever the child stack is
     * non-empty, so one pushed child gives a count of 1 and shows it. The title is left alone in
     * the mastery app.
     */
    private void updateHomeAsUp() {
        Debug.v();

        int backStackCount = mChildFragmentManager.getBackStackEntryCount();
        String name = mNavigationItemAsset.getName();
        BaseFragment baseFragment = (BaseFragment) mChildFragmentManager.findFragmentById(R.id.container);
        if (baseFragment != null) {
            name = baseFragment.getToolbarTitle();
        }
        Debug.v("name: %s, backStackCount: %d", name, backStackCount);

        ((BaseActivity) mContext).showHomeAsUp(backStackCount > 0);
        if (!App.getInstance(mContext).isMasteryApp()) {
            ((BaseActivity) mContext).setToolbarTitle(name);
        }
    }

    public boolean navigateBack() {
        Debug.v();

        boolean result = false;

        // Returns true only when an entry was queued for popping; false tells the caller that this
        // fragment handled nothing.
        if (mChildFragmentManager != null && mChildFragmentManager.getBackStackEntryCount() > 0) {
            mChildFragmentManager.popBackStack();
            result = true;
        }

        Debug.v(result);
        return result;
    }

    @Override
    public void onClick(View view) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Registered in onCreate, so every later push or pop refreshes the up arrow and title.
        mChildFragmentManager.addOnBackStackChangedListener(this::updateHomeAsUp);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Also refreshes when the menu is built, which covers first display, when no back-stack
        // change has fired yet.
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();

        // Update the state of the home as up button.
        updateHomeAsUp();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_tabbed_container, container, false);

        // Add the initial child fragment.
        if (savedInstanceState == null) {
            // Only on first creation: after re-creation the child manager restores its own
            // fragments, and adding another here would put a duplicate on top.
            Fragment fragment = FragmentFactory.getFragment((Activity) mContext, mNavigationItemAsset);
            // A null factory result leaves the container empty.
            if (fragment != null) {
                mChildFragmentManager.beginTransaction().replace(R.id.container, fragment)
                        .commitAllowingStateLoss();
            }
        }

        return mView;
    }

    @Override
    public void updateView(int viewType) {}

}
