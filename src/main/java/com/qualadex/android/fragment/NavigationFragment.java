/*
 * Shows the navigation items of one navigation group as a vertical list. The factory stores the
 * asset and the group id in the arguments, and onCreate reads the id and builds the adapter.
 * onCreateView then binds that adapter to the recycler view, and onActivityCreated starts the
 * loader whose result fills it. The toolbar title is taken from the asset's name on every resume.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.loader.NavigationItemLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class NavigationFragment extends BaseFragment {
    /**
     * Loader id matched in onCreateLoader and onLoadFinished; any other id is passed to the base
     * class.
     */
    private static final int LOADER_NAVIGATION_ITEMS = 345;

    private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";

    protected NavigationItemAdapter mAdapter;

    private int mNavigationGroupId;

    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        Debug.v();
        NavigationFragment navigationFragment = new NavigationFragment();
        setupBundle(navigationFragment, navigationItemAsset, navigationGroupId);
        return navigationFragment;
    }

    /**
     * Replaces the given fragment's arguments with a new bundle holding only the asset and the
     * group id.
     */
    protected static void setupBundle(Fragment fragment, NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putInt(ARGS_NAVIGATION_GROUP_ID, navigationGroupId);
        fragment.setArguments(bundle);
    }

    @LayoutRes
    protected int getLayoutViewId() {
        return R.layout.fragment_recycler_view;
    }

    @Nullable
    @Override
    public String getToolbarTitle() {
        Debug.v();

        return mNavigationItemAsset.getName();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader already registered under this id. It relies on
        // mNavigationGroupId, which onCreate has set by this point.
        mLoaderManager.initLoader(LOADER_NAVIGATION_ITEMS, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Without arguments the group id stays at its default of 0.
        if (arguments != null) {
            mNavigationGroupId = arguments.getInt(ARGS_NAVIGATION_GROUP_ID);
        }

        Debug.v("Navigation Group Id: %s", mNavigationGroupId);

        // The adapter exists before onCreateView runs, so the recycler view always gets one. It
        // stays empty until the loader delivers items.
        mAdapter = new NavigationItemAdapter(mContext, mFragmentManager);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_NAVIGATION_ITEMS:
                return new NavigationItemLoader(mContext, mNavigationGroupId);
        }
        // Ids this fragment does not own fall through to the base implementation.
        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(getLayoutViewId(), container, false);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onLoadFinished(@NonNull androidx.loader.content.Loader loader, Object object) {
        int id = loader.getId();

        switch (id) {
            case LOADER_NAVIGATION_ITEMS:
                if (object != null) {
                    NavigationItemLoader.Data data = (NavigationItemLoader.Data) object;

                    // A null result, or a result with refreshViews false, leaves the list as it
                    // is.
                    if (data.refreshViews) {
                        mAdapter.refreshAdapter(data.navigationItemAssets);
                    }
                }
                break;
            default:
                super.onLoadFinished(loader, object);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();
        // The title is reapplied on each resume, for example when the fragment comes back from the
        // back stack.
        setToolbarTitle(getToolbarTitle());
    }

    @Override
    public void updateView(int loaderId) {

    }
}
