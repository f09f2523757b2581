// Stand-in for Google Play Billing (com.android.billingclient:billing), served only from Google's
// Maven repository (not Maven Central) and needing the Play Store app to talk to. It answers
// unpaid: the products asked for have a price of its own, no purchase is owned, and a launched
// purchase flow ends as cancelled by the user. Only a test's own call to setOwnedPurchasesForTest()
// puts a purchase in its list.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // The price the store stand-in gives every product
    private static final String STAND_IN_FORMATTED_PRICE = "$9.99";
    private static final long STAND_IN_PRICE_MICROS = 9990000L;

    // Purchases that a test has put in the store, by product type
    private static final Map<String, List<Purchase>> sOwnedPurchases = new HashMap<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    /**
     * Only for tests: the purchases of the given product type that queryPurchasesAsync() returns.
     */
    @VisibleForTesting
    public static void setOwnedPurchasesForTest(@NonNull String productType, Purchase... purchases) {
        synchronized (sOwnedPurchases) {
            sOwnedPurchases.put(productType, new ArrayList<>(Arrays.asList(purchases)));
        }
    }

    public boolean isReady() {
        return mReady;
    }

    // Like the Play client, the answers come on the main thread after the call returns.
    public void startConnection(@NonNull BillingClientStateListener listener) {
        mReady = true;
        mMainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mReady = false;
    }

    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (!mReady) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        for (BillingFlowParams.ProductDetailsParams productParams : params.getProductDetailsParamsList()) {
            if (isOwned(productParams.getProductDetails().getProductId())) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        // There is no Play Store sheet to pay in: the flow ends as closed by the user.
        mMainHandler.post(() -> mListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static boolean isOwned(String productId) {
        synchronized (sOwnedPurchases) {
            for (List<Purchase> purchases : sOwnedPurchases.values()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getProducts().contains(productId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
            @NonNull ProductDetailsResponseListener listener) {
        // The store's own price for each product asked for: a one-time price, or a monthly base plan
        List<ProductDetails> productDetailsList = new ArrayList<>();
        if (mReady) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                productDetailsList.add(standInProductDetails(product.getProductId(), product.getProductType()));
            }
        }
        int code = mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mMainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(code), productDetailsList));
    }

    private static ProductDetails standInProductDetails(String productId, String productType) {
        String price = "\"priceAmountMicros\":" + STAND_IN_PRICE_MICROS + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\""
                + STAND_IN_FORMATTED_PRICE + "\"";
        String offer = ProductType.SUBS.equals(productType)
                ? "\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerIdToken\":\"stand-in-offer-" + productId
                        + "\",\"pricingPhases\":[{" + price + ",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1}]}]"
                : "\"oneTimePurchaseOfferDetails\":{" + price + "}";
        try {
            return new ProductDetails("{\"productId\":\"" + productId + "\",\"type\":\"" + productType + "\"," + offer + "}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params,
            @NonNull PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (mReady) {
            synchronized (sOwnedPurchases) {
                List<Purchase> owned = sOwnedPurchases.get(params.getProductType());
                if (owned != null) {
                    purchases.addAll(owned);
                }
            }
        }
        int code = mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(code), purchases));
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
            @NonNull AcknowledgePurchaseResponseListener listener) {
        int code = mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public static class Builder {

        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(mListener);
        }
    }
}
