/*
 * Loads the navigation items of one group with ownership data, fills in each item's counts, and
 * reports through Data whether the list differs from the one delivered last time.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class NavigationItemLoader extends AsyncTaskLoader<NavigationItemLoader.Data> {
	public static class Data {
		public boolean refreshViews;
		public ArrayList<NavigationItemAsset> navigationItemAssets;
	}

	private int mNavigationGroupAssetId;

	/**
	 * One Data instance is reused for every load, so the previous list is still there to compare
	 * against.
	 */
	private Data mData;

	public NavigationItemLoader(@NonNull Context context, int navigationGroupAssetId) {
		super(context);

		mNavigationGroupAssetId = navigationGroupAssetId;

		mData = new Data();
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@WorkerThread
	@Nullable
	@Override
	public Data loadInBackground() {
		Context context = getContext();

		// Load the navigation item assets with ownership data
		ArrayList<NavigationItemAsset> navigationItemAssets = //
				AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, null);

		for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
			AssetHelper.setNavItemCounts(context, navigationItemAsset);
		}

		// On the first load the stored list is null, so refreshViews is true; an equal list leaves
		// the old one in place and sets refreshViews false.
		mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);

		if (mData.refreshViews) {
			mData.navigationItemAssets = navigationItemAssets;
		}

		return mData;
	}
}
