package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.InteractiveCaseStudyListAdapter;
import com.qualadex.android.loader.InteractiveCaseStudyListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * The fragment used to show the user interactive case studies list.
 *
 * Consumer triggerable actions:
 * - User views interactive case studies.
 *
 */
public class InteractiveCaseStudyListFragment extends BaseFragment
{
    /** Constants used to identify instances of loaders used by this fragment. */
    private static final int LOADER_CASE_STUDIES = 100;

    /** The adapter instance used to show a list of interactive case study lists. */
    private InteractiveCaseStudyListAdapter mInteractiveCaseStudyListAdapter;

    /**
     * Builds a new instance of this fragment and sets its arguments.
     *
     * @param navigationItemAsset A navigation asset object holding info on what fragment to use.
     *
     * @return A fully-configured InteractiveCaseStudyListFragment to be used to show interactive case study list.
     */
    public static InteractiveCaseStudyListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v("navigationItem: %s", navigationItemAsset);

        InteractiveCaseStudyListFragment fragment = new InteractiveCaseStudyListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(args);

        return fragment;
    }

    /**************************************************************************************************************
     * CALLBACK METHODS
     **************************************************************************************************************/

    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Debug.v();

        // Initialize core bits necessary for pulling/cycling data
        mLoaderManager.initLoader(LOADER_CASE_STUDIES, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Debug.v();

        mInteractiveCaseStudyListAdapter = new InteractiveCaseStudyListAdapter(mContext);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int loaderId, Bundle args)
    {
        Debug.v();

        if (loaderId == LOADER_CASE_STUDIES) {
            return new InteractiveCaseStudyListLoader(mContext, mNavigationItemAsset);
        } else {
            return super.onCreateLoader(loaderId, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState)
    {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);

        // Set layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Add default division
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewListDivider(mContext);
        recyclerView.addItemDecoration(itemDecoration);

        // Set adapter
        recyclerView.setAdapter(mInteractiveCaseStudyListAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Debug.v();

        if (loader.getId() == LOADER_CASE_STUDIES) {
            mInteractiveCaseStudyListAdapter.updateData((ArrayList)data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Debug.v();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Debug.v();

        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int change) {
    }
}
