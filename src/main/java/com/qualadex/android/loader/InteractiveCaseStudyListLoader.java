/*
 * Loads on a worker thread the interactive case study groupings for the navigation item's resource
 * id, and marks each one purchased when its category id is in the purchased category set. The list
 * is kept in mGroupingAssets, so onStartLoading starts a load only while nothing is cached.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

public class InteractiveCaseStudyListLoader extends AsyncTaskLoader<ArrayList<GroupingAsset>> {
	private NavigationItemAsset mNavigationItemAsset;

	private ArrayList<GroupingAsset> mGroupingAssets;

	public InteractiveCaseStudyListLoader(@NonNull Context context, @NonNull NavigationItemAsset navItem) {
		super(context);

		Debug.v();

		mNavigationItemAsset = navItem;
	}

	@Override
	protected void onStartLoading() {
		Debug.v();

		// Once a list is cached no load is started, so purchase changes made since are not picked
		// up by this instance.
		if (mGroupingAssets == null) {
			forceLoad();
		}
	}

	@WorkerThread
	@Nullable
	@Override
	public ArrayList<GroupingAsset> loadInBackground() {
		Debug.v();

		Context context = getContext();

		// Load purchased category ids data
		HashSet<Integer> purchasedCategoryIds = //
				PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;

		// Load interactive case studies
		ArrayList<GroupingAsset> groupingAssets = //
				AssetHelper.loadInteractiveCaseStudies(context, mNavigationItemAsset.getResourceId());

		// Set owned or free trial
		for (GroupingAsset groupingAsset : groupingAssets) {
			// Ownership goes by category: every grouping in a purchased category counts as
			// purchased.
			boolean purchased = purchasedCategoryIds.contains(groupingAsset.getCategoryId());
			groupingAsset.setPurchased(purchased);
		}

		mGroupingAssets = groupingAssets;

		return mGroupingAssets;
	}
}
