// Stand-in for Google Play Billing's ProductDetailsResponseListener (com.android.billingclient,
// served only from Google's Maven repository, not Maven Central).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(@NonNull BillingResult billingResult,
            @NonNull List<ProductDetails> productDetailsList);
}
