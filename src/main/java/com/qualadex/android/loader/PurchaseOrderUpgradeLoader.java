/*
 * Loads, on a worker thread, the purchase orders shown on the upgrade screen, choosing the query
 * by the type string given at construction. The list from the last load is kept in
 * mPurchaseOrderAssets, and onStartLoading only forces a load while it is still null.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {
	private String mType;

	private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;

	public PurchaseOrderUpgradeLoader(@NonNull Context context, @NonNull String type) {
		super(context);

		Debug.v("type: %s", type);

		mType = type;
	}

	@Override
	protected void onStartLoading() {
		Debug.v();

		if (mPurchaseOrderAssets == null) {
			forceLoad();
		}
	}

	@WorkerThread
	@Override
	public ArrayList<PurchaseOrderAsset> loadInBackground() {
		Debug.v();

		Context context = getContext();

		ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

		// Only the two exact strings below select a query; any other type returns the empty list
		// created above, and that empty list is cached too, so later starts do not load again.
		switch (mType) {
			case "Tiered Pricing": {
				// Load tiered pricing purchase orders
				purchaseOrderAssets = AssetHelper.loadPurchaseOrdersUpgradeScreen(context.getContentResolver(),
						"Tiered Pricing");
				break;
			}
			case "Subscription": {
				// Load active subscriptions
				purchaseOrderAssets = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(),
						"Subscription", false, false);
				break;
			}
		}

		Debug.v("size: %d", purchaseOrderAssets.size());

		mPurchaseOrderAssets = purchaseOrderAssets;

		return mPurchaseOrderAssets;
	}
}
