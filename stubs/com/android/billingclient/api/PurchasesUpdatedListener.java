// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient, served
// only from Google's Maven repository, not Maven Central).
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases);
}
