/*
 * Shows a vertical list of learning modules for one navigation item. newInstance stores the
 * NavigationItemAsset in the arguments, onCreate builds the adapter, and onCreateView attaches
 * that adapter to a RecyclerView. onActivityCreated then starts the module loader, and
 * onLoadFinished hands the loaded list to the same adapter, so data arriving after the view exists
 * reaches the list on screen. Each time the fragment resumes, the toolbar title is set from the
 * item's name.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.LearningModulesAdapter;
import com.qualadex.android.loader.LearningModuleListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class LearningModulesListFragment extends BaseFragment {

    /**
     * Loader ID for this fragment's module loader; onCreateLoader and onLoadFinished only act on
     * this ID and pass every other ID to BaseFragment.
     */
    private static final int LOADER_MODULES = 185;

    private LearningModulesAdapter mLearningModulesAdapter;

    /**
     * The asset goes into the arguments bundle rather than a field, because the framework keeps
     * fragment arguments when it recreates the fragment.
     */
    public static LearningModulesListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        LearningModulesListFragment learningModulesFragment = new LearningModulesListFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        learningModulesFragment.setArguments(arguments);

        return learningModulesFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This fragment is passed as the loader callbacks; initLoader reuses an existing loader
        // with this ID instead of starting a new one.
        mLoaderManager.initLoader(LOADER_MODULES, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once, before any view; both onCreateView and onLoadFinished use
        // this single instance.
        mLearningModulesAdapter = new LearningModulesAdapter(mContext);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_MODULES) {
            // The loader is built from the inherited mNavigationItemAsset; the args bundle is not
            // used.
            return new LearningModuleListLoader(mContext, mNavigationItemAsset);
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        final RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mLearningModulesAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == LOADER_MODULES) {
            // The data is cast without a check to ArrayList, and the method returns early so
            // BaseFragment never sees this loader's result.
            mLearningModulesAdapter.updateData((ArrayList) data);
            return;
        }

        super.onLoadFinished(loader, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // TextUtils.isEmpty covers both null and "", so an unnamed item gets the generic
        // learning_modules title.
        setToolbarTitle(TextUtils.isEmpty(mNavigationItemAsset.getName()) ?
                getString(R.string.learning_modules) :
                mNavigationItemAsset.getName());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int reason) {

    }
}
