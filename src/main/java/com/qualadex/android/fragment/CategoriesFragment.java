/*
 * Lists the categories of a navigation item and gives them to a list adapter. It restarts a
 * background loader each time the screen resumes or a content sync completes. createArguments
 * builds arguments that carry the navigation item, an optional category name and whether the
 * parent category is listed first. onCreate reads the last two, then calls createAdapter, the hook
 * subclasses override to supply their own adapter. setupRecyclerView and the package-visible
 * fields also serve those subclasses, which can inflate another layout yet share this list setup
 * and loading.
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

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * The categories of a navigation item (web pages, attachments, learning modules), or the
 * subcategories of a category. Selecting a category opens its subcategories or its content.
 */
public class CategoriesFragment extends BaseFragment {

    private static final int LOADER_CATEGORIES = 100;

    static final String ARGS_CATEGORY_NAME = "args_category_name";
    static final String ARGS_INCLUDE_PARENT_CATEGORY = "args_include_parent_category";

    /**
     * Package-visible so subclasses can cast it to the adapter type their createAdapter returned.
     */
    CategoriesItemAdapter mAdapter;
    private String mCategoryName;
    private boolean mIncludeParentCategory;

    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return newInstance(navigationItemAsset, null, false);
    }

    /**
     * @param categoryName          the name of the category whose subcategories are shown, or null
     * @param includeParentCategory whether the category itself is listed first ("All ...")
     */
    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable String categoryName,
                                                 boolean includeParentCategory) {
        CategoriesFragment fragment = new CategoriesFragment();
        fragment.setArguments(createArguments(navigationItemAsset, categoryName, includeParentCategory));
        return fragment;
    }

    /**
     * Shared by subclasses, which add their own keys to the returned bundle before setting it as
     * arguments.
     */
    @NonNull
    static Bundle createArguments(@NonNull NavigationItemAsset navigationItemAsset, @Nullable String categoryName,
                                  boolean includeParentCategory) {
        Debug.v("navigationItem: %s, categoryName: %s, includeParentCategory: %b", navigationItemAsset, categoryName, includeParentCategory);
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putString(ARGS_CATEGORY_NAME, categoryName);
        arguments.putBoolean(ARGS_INCLUDE_PARENT_CATEGORY, includeParentCategory);
        return arguments;
    }

    @NonNull
    CategoriesItemAdapter createAdapter() {
        return new CategoriesItemAdapter(mContext, mFragmentManager, mNavigationItemAsset, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle arguments = getArguments();
        // Without arguments the category name stays null and the parent category is not included.
        if (arguments != null) {
            mCategoryName = arguments.getString(ARGS_CATEGORY_NAME);
            mIncludeParentCategory = arguments.getBoolean(ARGS_INCLUDE_PARENT_CATEGORY);
        }

        mAdapter = createAdapter();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        if (id == LOADER_CATEGORIES) {
            // Built from the fragment's fields rather than the args bundle, which updateView
            // passes as null.
            return new CategoriesLoader(mContext, mNavigationItemAsset, mIncludeParentCategory);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        setupRecyclerView(mView.findViewById(R.id.recycler_view));
        return mView;
    }

    void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();

        if (loader.getId() == LOADER_CATEGORIES) {
            // The result is cast to a CategoryInfoHolder, which is what this loader is expected to
            // deliver.
            mAdapter.setCategoryInfo((CategoryInfoHolder) data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // A null or empty category name falls back to the navigation item's name. This is the case
        // for the one-argument newInstance.
        setToolbarTitle(TextUtils.isEmpty(mCategoryName) ? mNavigationItemAsset.getName() : mCategoryName);

        // (Re)load the categories and the user's progress in them
        updateView(LOADER_CATEGORIES);
    }

    @Override
    public void syncContentCompleted() {
        super.syncContentCompleted();
        // Reloads so the categories and progress reflect the synced content.
        updateView(LOADER_CATEGORIES);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v(loaderId);
        // The given id is only logged, and the categories loader is the one restarted.
        // restartLoader makes a new loader, so a result still pending from the previous one is not
        // delivered.
        mLoaderManager.restartLoader(LOADER_CATEGORIES, null, this);
    }

    @Override
    public void onClick(View view) {
    }
}
