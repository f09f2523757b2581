// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient, served
// only from Google's Maven repository, not Maven Central).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(@NonNull BillingResult billingResult);
}
