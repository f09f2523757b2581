// Stand-in for Google Play Billing's PurchasesResponseListener (com.android.billingclient, served
// only from Google's Maven repository, not Maven Central).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases);
}
