/*
 * Builds the bottom navigation entries for the active user, keyed by navigation item id. It picks
 * a navigation group from the user's classification, falling back to the default group name. It
 * loads that group's items minus ids hidden by two sources. Only items whose ids appear among the
 * owned purchase-order navigation items are kept. Upgrade-destination items are dropped once any
 * owned order is paid and has a non-trial receipt. A user or group that fails to load yields an
 * empty map.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loader for the BottomNavigation data.
 * BottomNavigation consists of the so called NavigationGroup which
 * determines what menu items to show.
 */
public class BottomNavigationLoader extends AsyncTaskLoader<LinkedHashMap<Integer, NavigationItemAsset>> {
    public BottomNavigationLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
            Debug.v("args: %s", args);
    }

    @Override
    protected void onStartLoading() {
        // This method does not call forceLoad itself, so a load runs only when something else
        // triggers it.
        super.onStartLoading();
            Debug.v();
    }

    @Override
    public LinkedHashMap<Integer, NavigationItemAsset> loadInBackground() {
            Debug.v();
        Context context = getContext();
        // Insertion order is kept, so the order in which items are put here becomes the tab order.
        LinkedHashMap<Integer, NavigationItemAsset> result = new LinkedHashMap<>();
        // Load current user.
        int activeUserId = UserHelper.getActiveUser(context);
        UserAsset userAsset = AssetHelper.loadUser(context, activeUserId);
        if (userAsset != null) { // proceed if user is loaded successfully
            String classification = userAsset.getClassification();
                Debug.v("classification: %s", classification);
            BaseAsset navigationGroupAsset = null;
            // A null or empty classification skips the tailored lookup; for classification "pro"
            // the name "dashboard_nav_pro" is tried before the default.
            if (!TextUtils.isEmpty(classification)) {
                navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "dashboard_nav_" + classification);
            }
            if (navigationGroupAsset == null) { // use default NavigationGroup if customized one is unavailable
                navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "dashboard_nav");
            }
                Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
            if (navigationGroupAsset != null) { // proceed if navigation group is loaded successfully
                List<Integer> hiddenNavigationItemsIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
                // addAll mutates the list returned above, so that list must be modifiable; the
                // merged ids are then excluded from the item query.
                hiddenNavigationItemsIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));
                ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItemsByGroupId(context.getContentResolver(), navigationGroupAsset.getId(), hiddenNavigationItemsIds);
                // The owned ids and owned orders are loaded once before the loop because every
                // item is checked against the same sets.
                HashSet<Integer> ownedPurchaseOrderNavigationItemIds = AssetHelper.loadPurchaseOrderNavigationItemsOwned(context.getContentResolver(), null);
                ArrayList<PurchaseOrderAsset> allOwnedPurchaseOrders = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(),
                        null, false, true, false, true, false);
                for (NavigationItemAsset navigationItemAsset : navigationItems) {
                    boolean upgrade = false;
                        Debug.v("navigationItemAsset: %s", navigationItemAsset);
                    // Items whose id is not in the owned set never reach the map.
                    if (ownedPurchaseOrderNavigationItemIds.contains(navigationItemAsset.getId())) {
                        // upgrade tab while a paid, non-trial purchase is owned, do not include
                        String navigationDestination = navigationItemAsset.getNavigationDestination();
                        if (NavigationDestination.isUpgradeDestination(navigationDestination)) {
                            for (PurchaseOrderAsset purchaseOrder : allOwnedPurchaseOrders) {
                                // An order qualifies only if it is not free, has a receipt, and
                                // that receipt is not in trial mode; free orders or trial receipts
                                // leave the upgrade tab in place.
                                if (!purchaseOrder.isFree() && purchaseOrder.getPurchaseReceipt() != null
                                        && !purchaseOrder.getPurchaseReceipt().isTrialMode()) {
                                    upgrade = true;
                                    break;
                                }
                            }
                            if (upgrade) {
                                // Skips the put, so the upgrade tab is left out.
                                continue;
                            }
                        }

                        // navigationItemAsset was purchased, include
                        result.put(navigationItemAsset.getId(), navigationItemAsset);
                    }
                    // else unpurchased navigationItemAsset, skip
                }
            }
        }
        return result;
    }
}
