// Stand-in for Google Play Billing's QueryProductDetailsParams (com.android.billingclient, served
// only from Google's Maven repository, not Maven Central): the products whose details are asked
// for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public class QueryProductDetailsParams {

    private final List<Product> mProductList;

    private QueryProductDetailsParams(List<Product> productList) {
        mProductList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return mProductList;
    }

    public static class Builder {

        private List<Product> mProductList;

        public Builder setProductList(@NonNull List<Product> productList) {
            // A list that mixes product types is accepted. Play Billing throws
            // IllegalArgumentException when the products are not all of one type.
            mProductList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            if (mProductList == null || mProductList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            return new QueryProductDetailsParams(mProductList);
        }
    }

    public static class Product {

        private final String mProductId;
        private final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return mProductId;
        }

        String getProductType() {
            return mProductType;
        }

        public static class Builder {

            private String mProductId;
            private String mProductType;

            public Builder setProductId(@NonNull String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(@NonNull String productType) {
                mProductType = productType;
                return this;
            }

            public Product build() {
                if (mProductId == null || mProductType == null) {
                    throw new IllegalArgumentException("Product id and product type must be provided.");
                }
                return new Product(mProductId, mProductType);
            }
        }
    }
}
