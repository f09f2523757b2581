// Stand-in for Google Play Billing's QueryPurchasesParams (com.android.billingclient, served only
// from Google's Maven repository, not Maven Central): the product type whose owned purchases are
// asked for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class QueryPurchasesParams {

    private final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return mProductType;
    }

    public static class Builder {

        private String mProductType;

        public Builder setProductType(@NonNull String productType) {
            mProductType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            if (mProductType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new QueryPurchasesParams(mProductType);
        }
    }
}
