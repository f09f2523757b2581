/*
 * Builds the category tree shown when building a custom quiz, on a background thread. It first
 * gathers a set of category type ids, then loads top-level categories for those types and attaches
 * each one's children. Finally it hands the list and the purchase data to PurchaseOrderHelper to
 * sort it and add section entries. The result is kept in mCategoryInfos, so later starts reuse it
 * and do not reload.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

public class CustomQuizBuilderLoader extends AsyncTaskLoader<ArrayList<CategoryInfo>> {

    private NavigationItemAsset mNavigationItemAsset;
    private ArrayList<CategoryInfo> mCategoryInfos;

    public CustomQuizBuilderLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // The list is cached after the first load, so a restart reuses it and only the first start
        // triggers a load.
        if (mCategoryInfos == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<CategoryInfo> loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Purchase data is read up front because it is only needed at the end, when sections are
        // built.
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);

        // Load category types
        HashSet<Integer> categoryTypeIds = new HashSet<>();
        // A nonzero resource id limits the load to that one category type. A zero id means the
        // item names no type, so every flashcard navigation item contributes its type instead.
        if (mNavigationItemAsset.getResourceId() != 0) {
            // Load the category type of this navigation item.
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
        } else {
            // Load the category types of all flashcard navigation items.
            ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItems(context.getContentResolver(), new String[] { "flashcard_categories", "flashcards" });
            // Collecting into a HashSet makes repeated resource ids across navigation items appear
            // only once in the query.
            for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                categoryTypeIds.add(navigationItemAsset.getResourceId());
            }
        }
        Debug.v("categoryTypeIds: %s", categoryTypeIds);

        // Load parent categories.
        ArrayList<CategoryInfo> parentCategoryAssets = new ArrayList<>(AssetHelper.loadCategories(context.getContentResolver(), categoryTypeIds, "0", null, null, false, false, false));
        // Top-level categories were requested with parent id "0". Each child query below reuses
        // the same type set, keyed by the parent's id.
        Debug.v("parentCategoryAssets: %s", parentCategoryAssets.size());

        // Load each parent's child categories.
        for (CategoryInfo categoryInfo : parentCategoryAssets) {
            // Load all children categories.
            categoryInfo.subcategoryInfos.addAll(AssetHelper.loadCategories(context.getContentResolver(), categoryTypeIds, String.valueOf(categoryInfo.getId()), null, null, false, false, false));
            // Each parent's children are queried one at a time, so the number of queries grows
            // with the number of parents.
            Debug.v("childCategoryAssets: %s", categoryInfo.subcategoryInfos.size());
        }

        // Create section categories.
        PurchaseOrderHelper.sortCategoryInfosAddSections(parentCategoryAssets, purchaseData, null, false, true);

        // The sorted list is stored before returning so that onStartLoading sees it as already
        // loaded.
        mCategoryInfos = parentCategoryAssets;

        return mCategoryInfos;
    }
}
