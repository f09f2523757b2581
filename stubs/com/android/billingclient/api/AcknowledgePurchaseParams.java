// Stand-in for Google Play Billing's AcknowledgePurchaseParams (com.android.billingclient, served
// only from Google's Maven repository, not Maven Central): the token of the purchase to
// acknowledge.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class AcknowledgePurchaseParams {

    private final String mPurchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String mPurchaseToken;

        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            if (mPurchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }
}
