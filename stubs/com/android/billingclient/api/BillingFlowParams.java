// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient, served only from
// Google's Maven repository, not Maven Central): what a purchase flow is launched for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public class BillingFlowParams {

    private final List<ProductDetailsParams> mProductDetailsParamsList;
    private final SubscriptionUpdateParams mSubscriptionUpdateParams;

    private BillingFlowParams(Builder builder) {
        mProductDetailsParamsList = builder.mProductDetailsParamsList;
        mSubscriptionUpdateParams = builder.mSubscriptionUpdateParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<ProductDetailsParams> getProductDetailsParamsList() {
        return mProductDetailsParamsList;
    }

    public static class Builder {

        private List<ProductDetailsParams> mProductDetailsParamsList;
        private SubscriptionUpdateParams mSubscriptionUpdateParams;

        public Builder setProductDetailsParamsList(@NonNull List<ProductDetailsParams> productDetailsParamsList) {
            mProductDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder setSubscriptionUpdateParams(@NonNull SubscriptionUpdateParams subscriptionUpdateParams) {
            mSubscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public BillingFlowParams build() {
            if (mProductDetailsParamsList == null || mProductDetailsParamsList.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return new BillingFlowParams(this);
        }
    }

    public static class ProductDetailsParams {

        private final ProductDetails mProductDetails;
        private final String mOfferToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            mProductDetails = productDetails;
            mOfferToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        ProductDetails getProductDetails() {
            return mProductDetails;
        }

        public static class Builder {

            private ProductDetails mProductDetails;
            private String mOfferToken;

            public Builder setProductDetails(@NonNull ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(@NonNull String offerToken) {
                mOfferToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                if (mProductDetails == null) {
                    // An offer token is not required here, even for a subscription product. Play
                    // Billing throws when a product with subscription offers has no offer token.
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                return new ProductDetailsParams(mProductDetails, mOfferToken);
            }
        }
    }

    public static class SubscriptionUpdateParams {

        public interface ReplacementMode {
            int WITH_TIME_PRORATION = 1;
        }

        private final String mOldPurchaseToken;
        private final int mReplacementMode;

        private SubscriptionUpdateParams(String oldPurchaseToken, int replacementMode) {
            mOldPurchaseToken = oldPurchaseToken;
            mReplacementMode = replacementMode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            private String mOldPurchaseToken;
            private int mReplacementMode;

            public Builder setOldPurchaseToken(@NonNull String purchaseToken) {
                mOldPurchaseToken = purchaseToken;
                return this;
            }

            public Builder setSubscriptionReplacementMode(int subscriptionReplacementMode) {
                mReplacementMode = subscriptionReplacementMode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                // Builds even with no old purchase token set. Play Billing throws when neither an
                // old purchase token nor an external transaction id is given.
                return new SubscriptionUpdateParams(mOldPurchaseToken, mReplacementMode);
            }
        }
    }
}
