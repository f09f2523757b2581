// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener
// (com.android.billingclient, served only from Google's Maven repository, not Maven Central).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult);
}
