/*
 * Shows the upgrade options of tiered pricing as pager tabs. hostFragment sets up the pager and
 * starts a PurchaseOrderUpgradeLoader for "Tiered Pricing". onLoadFinished opens on the tab whose
 * purchase order id equals the navigation item's resource id, and the public startLoader lets the
 * options be loaded again.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.adapter.TiersUpgradeAdapter;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * The upgrade screen of tiered pricing apps: a tab for each upgrade option (purchase order), from the
 * one of the navigation item's resource id.
 */
public class TiersUpgradeActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<ArrayList<PurchaseOrderAsset>> {

    private static final int LOADER_PURCHASE_ORDERS = 1;

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        setupPager(new TiersUpgradeAdapter(this, getSupportFragmentManager(), mNavigationItemAsset));
        startLoader();
    }

    /**
     * (Re)loads the upgrade options, e.g. after a purchase.
     */
    public void startLoader() {
        // restartLoader, so each call loads fresh options instead of reusing the last results.
        LoaderManager.getInstance(this).restartLoader(LOADER_PURCHASE_ORDERS, null, this);
    }

    @NonNull
    @Override
    public Loader<ArrayList<PurchaseOrderAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        return new PurchaseOrderUpgradeLoader(this, "Tiered Pricing");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader, ArrayList<PurchaseOrderAsset> purchaseOrders) {
        Debug.v("purchaseOrders: %d", purchaseOrders.size());
        // Falls back to the first tab when no id matches, and the last match wins if several do:
        // with ids 5, 7, 9 and resource id 7, index is 1.
        int index = 0;
        for (int i = 0; i < purchaseOrders.size(); i++) {
            if (purchaseOrders.get(i).getId() == mNavigationItemAsset.getResourceId()) {
                index = i;
            }
        }
        setAssets(purchaseOrders, index);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader) {
    }
}
