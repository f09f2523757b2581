/*
 * Loads on a worker thread the learning modules for the navigation item's resource id, filtered by
 * its extra ints, and marks each one owned when its id is in the purchased learning module set.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModuleListLoader extends AsyncTaskLoader<ArrayList<LearningModuleAsset>> {
	private NavigationItemAsset mNavigationItemAsset;

	public LearningModuleListLoader(@NonNull Context context, @NonNull NavigationItemAsset navItem) {
		super(context);

		mNavigationItemAsset = navItem;
	}

	@Override
	protected void onStartLoading() {
		// There is no cache check, so every start reloads from the database and picks up ownership
		// changes made since the last load.
		forceLoad();
	}

	@WorkerThread
	@Nullable
	@Override
	public ArrayList<LearningModuleAsset> loadInBackground() {
		Context context = getContext();

		// Load purchases
		PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseLearningModuleData(context);

		// Query learning module assets from the local database
		ArrayList<LearningModuleAsset> learningModuleAssets =
				AssetHelper.loadLearningModuleAssets(context.getContentResolver(),
						mNavigationItemAsset.getResourceId(), mNavigationItemAsset.getExtraInts());

		// Set each learning module's owned state
		for (LearningModuleAsset learningModuleAsset : learningModuleAssets) {
			// Ownership is decided per module id, not per category.
			boolean owned = purchaseData.purchasedLearningModuleIds.contains(learningModuleAsset.getId());
			learningModuleAsset.setOwned(owned);
		}

		return learningModuleAssets;
	}
}
