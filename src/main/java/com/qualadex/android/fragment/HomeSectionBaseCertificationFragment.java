/*
 * Shows a home-screen section whose items appear in a RecyclerView placed inside the footer view.
 * onCreate builds the list, and subclasses then choose its layout manager. The section stays
 * hidden until data is loaded. On each load the list is moved back into the footer, the section is
 * shown only when there is at least one item, and the items are sorted in place.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.loader.HomeSectionBaseLoader;

import java.util.Collections;

public abstract class HomeSectionBaseCertificationFragment extends HomeSectionLoaderFragment {

    /**
     * Built in onCreate and put back into the footer on every load; subclasses attach their
     * adapter and layout manager to it.
     */
    protected RecyclerView mRecyclerView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hide view until we know we have something in need of display
        mView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Full width and content height; the ScrollingViewBehavior only takes effect when the
        // parent is a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
        );
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());

        // The list must exist before setLayoutManager runs, because subclass implementations
        // configure mRecyclerView directly.
        mRecyclerView = new RecyclerView(mContext);
        mRecyclerView.setLayoutParams(params);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        mRecyclerView.setHorizontalScrollBarEnabled(false);

        // Set layout manager
        setLayoutManager();
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData loaderData) {
        // Sorting happens last, so a subclass that calls super first and then passes the items to
        // an adapter gets them sorted; an empty list leaves the section GONE.
        Debug.v();

        // Add recycler view to footer view
        mFooterView.removeAllViews();
        // The footer is cleared first because a view that already has a parent cannot be added
        // again, and repeated loads would otherwise hit that.
        mFooterView.addView(mRecyclerView);
        mFooterView.setVisibility(View.VISIBLE);

        // Show view if we have results
        mView.setVisibility(loaderData.items.size() == 0 ? View.GONE : View.VISIBLE);

        // Sort items from the loader
        Collections.sort(loaderData.items);
    }

    /**
     * Sets layout manager depending on screen orientation.
     */
    protected abstract void setLayoutManager();

}
