/*
 * Static helpers that connect the app's purchase orders to the Play Billing library. Before a
 * purchase, buildQueryProductDetailsParams turns orders of one type into a product query,
 * buildProductDetailsParams picks an offer from the returned details,
 * buildSubscriptionUpdateParams can add a replacement of the subscription on a stored receipt, and
 * buildBillingFlowParams combines the two. After a purchase, processPurchase checks its state and
 * signature, matches it to an order by product ID, saves a receipt, tracks analytics, starts an
 * upload and then acknowledges it. Order type names map to billing product types only for "Tiered
 * Pricing" and "Subscription".
 */
package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PurchaseHelper {

    // Utilities

    @Nullable
    public static BillingFlowParams buildBillingFlowParams(
            BillingFlowParams.ProductDetailsParams productDetailsParams,
            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams) {
        // Returns null when no product details are given, so a null from buildProductDetailsParams
        // carries through; the update params are optional and only set when given.
        if (productDetailsParams != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(productDetailsParams));
            if (subscriptionUpdateParams != null) {
                builder.setSubscriptionUpdateParams(subscriptionUpdateParams);
            }
            return builder.build();
        }

        return null;
    }

    @Nullable
    public static BillingFlowParams.ProductDetailsParams buildProductDetailsParams(
            @NonNull ProductDetails productDetails) {
        // Stays null when a subscription product has several offers but none with more than one
        // pricing phase, or when the product has neither subscription offers nor one-time offer
        // details.
        BillingFlowParams.ProductDetailsParams productDetailsParams = null;

        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList =
                productDetails.getSubscriptionOfferDetails();
        if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
            // Example: offers [A with 1 phase, B with 2 phases] picks B; a lone offer with 1 phase
            // is picked because it is the only one; two offers with 1 phase each leave the result
            // null.
            for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                List<ProductDetails.PricingPhase> details =
                        offerDetails.getPricingPhases().getPricingPhaseList();

                // use the first offer with several pricing phases, or the only offer there is
                if (details.size() > 1 || offerDetailsList.size() == 1) {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerDetails.getOfferToken())
                            .build();
                    break;
                }
            }
        } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            // One-time products need no offer token, so only the product details are set.
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
        }

        return productDetailsParams;
    }

    @Nullable
    public static QueryProductDetailsParams buildQueryProductDetailsParams(
            @NonNull ArrayList<PurchaseOrderAsset> purchaseOrders, String purchaseOrderTypeName) {
        // Construct a list of products for the billing flow to query
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();

        // Aggregate purchase order productIds
        String productType = getBillingType(purchaseOrderTypeName);
        // An unrecognised order type gives a null product type, which leaves the list empty and
        // makes the method return null; orders without a Google product ID are skipped.
        if (productType != null) {
            for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
                String productId = purchaseOrder.getGoogleProductId();
                if (!TextUtils.isEmpty(productId)) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                            .setProductType(productType).build());
                }
            }
        }

        // Returns null instead of empty params, so callers can skip the query when there is
        // nothing to ask for.
        if (products.size() > 0) {
            return QueryProductDetailsParams.newBuilder().setProductList(products).build();
        } else {
            return null;
        }
    }

    @NonNull
    public static QueryPurchasesParams buildQueryPurchasesParamsWithProductType(
            String productType) {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }

    @Nullable
    public static QueryPurchasesParams buildQueryPurchasesParamsWithPurchaseType(
            String purchaseOrderType) {
        // Null for every order type name other than "Tiered Pricing" and "Subscription".
        String productType = getBillingType(purchaseOrderType);
        return productType != null ? buildQueryPurchasesParamsWithProductType(productType) : null;
    }

    @Nullable
    public static BillingFlowParams.SubscriptionUpdateParams buildSubscriptionUpdateParams(
            PurchaseOrderAsset purchaseOrder) {
        if (purchaseOrder != null) {
            PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();
            // The receipt's subscription data holds the purchase token stored by
            // savePurchaseReceipt, so it serves as the old token of the subscription being
            // replaced; without it null is returned and buildBillingFlowParams builds the flow
            // without an update.
            if (purchaseReceipt != null &&
                    !TextUtils.isEmpty(purchaseReceipt.getSubscriptionData())) {
                return BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(purchaseReceipt.getSubscriptionData())
                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams
                                .ReplacementMode.WITH_TIME_PRORATION).build();
            }
        }

        return null;
    }

    private static String getBillingType(String purchaseOrderTypeName) {
        Debug.v("purchaseOrderType: %s", purchaseOrderTypeName);

        String billingType = null;
        // A String switch needs a non-null name, so a null name throws NullPointerException; any
        // name besides the two cases returns null.
        switch (purchaseOrderTypeName) {
            case "Tiered Pricing":
                billingType = BillingClient.ProductType.INAPP;
                break;
            case "Subscription":
                billingType = BillingClient.ProductType.SUBS;
                break;
        }

        Debug.v(billingType);

        return billingType;
    }

    /**
     * Only the first product ID of the purchase is used; a purchase with no products yields null,
     * which matches no order in processPurchase.
     */
    @Nullable
    public static String getProductIdFromPurchase(@NonNull Purchase purchase) {
        // Return the first product if found
        return purchase.getProducts().size() > 0 ? purchase.getProducts().get(0) : null;
    }

    public static boolean processPurchase(@NonNull Context context, BillingClient billingClient,
            @NonNull Purchase purchase, @NonNull ArrayList<PurchaseOrderAsset> purchaseOrders,
            @Nullable Bundle trackingExtras, boolean ignoreAlreadyProcessed) {
        Debug.v("Process purchase: %s", purchase);

        // Because && binds tighter than ||, pending purchases are always rejected, while
        // acknowledged ones are rejected only when ignoreAlreadyProcessed is set; otherwise an
        // acknowledged purchase is processed again and its receipt saved again.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ||
                ignoreAlreadyProcessed && purchase.isAcknowledged()) {
            // Pending purchases are not acknowledge and subscriptions can be acknowledge once
            return false;
        }

        // Verify the purchase signature
        boolean verified = verifyPurchase(context, purchase);

        // False here also covers a verification exception; verifyPurchase has already tracked the
        // matching analytics event.
        if (!verified) {
            return false;
        }

        // Find matching the purchase order
        final PurchaseOrderAsset purchaseOrderMatch = purchaseOrders.stream()
                .filter(purchaseOrder -> !TextUtils.isEmpty(purchaseOrder.getGoogleProductId()) &&
                        purchaseOrder.getGoogleProductId().equals(getProductIdFromPurchase(purchase)))
                .findFirst()
                .orElse(null);

        // A purchase whose product matches no order is neither saved nor acknowledged, and false
        // is returned.
        if (purchaseOrderMatch == null) {
            return false;
        }

        // Save the purchase receipt
        savePurchaseReceipt(context, purchaseOrderMatch, purchase, trackingExtras);

        // The receipt is saved before acknowledging; with a null client it is saved but not
        // acknowledged here. The acknowledgement runs through a callback whose result is ignored,
        // so true means the receipt was saved, not that acknowledgement succeeded.
        if (billingClient != null) {
            // Acknowledge the purchase
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                // result unused
            });
        }

        return true;
    }

    // Private Methods

    private static void savePurchaseReceipt(@NonNull Context context,
            @NonNull PurchaseOrderAsset purchaseOrder, @NonNull Purchase purchase,
            @Nullable Bundle trackingExtras) {
        Debug.v("purchaseOrder: %s; purchase: %s", purchaseOrder, purchase);

        // Price stays 0 and currency falls back to the locale when the order has no product
        // details.
        double price = 0;
        String currency = null;
        // Play reports prices in micros, e.g. 4990000 micros / 1000000 = 4.99.
        double microUnit = 1000000;
        ProductDetails productDetails = purchaseOrder.getProductDetails();
        if (productDetails != null) {
            SubscriptionHelper.Details details = new SubscriptionHelper.Details(productDetails);

            // If subscription, use the base plan price, otherwise one time price
            ProductDetails.PricingPhase pricingPhase = details.basePlanPricingPhase;
            // basePlanPricingPhase comes from SubscriptionHelper.Details; when it is null, the
            // one-time offer price is used instead.
            if (pricingPhase != null) {
                currency = pricingPhase.getPriceCurrencyCode();
                price = pricingPhase.getPriceAmountMicros() / microUnit;
            } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                        productDetails.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    currency = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                    price = oneTimePurchaseOfferDetails.getPriceAmountMicros() / microUnit;
                }
            }
        }

        // Fallback to use default locale if no price returned by google
        if (TextUtils.isEmpty(currency)) {
            // Uses the currency of the default locale's country.
            currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        }

        // Build and save the receipt
        PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset();
        purchaseReceipt.setPurchaseOrderId(purchaseOrder.getId());
        // The Play order ID is stored as the platform receipt and later reported as the order ID
        // property.
        purchaseReceipt.setPlatformReceipt(purchase.getOrderId());
        purchaseReceipt.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        purchaseReceipt.setPaymentMethod(
                context.getString(R.string.api_purchase_receipt_payment_method_google_play));
        purchaseReceipt.setPurchasedPrice(price);
        purchaseReceipt.setPurchasedCurrency(currency);
        purchaseReceipt.setSubscriptionData(purchase.getPurchaseToken()); // used for subscriptions
        purchaseReceipt.setPurchasedAt(purchase.getPurchaseTime());
        // The receipt is persisted before analytics, and uploadPurchaseReceipts at the end then
        // tries to send it.
        AssetHelper.saveState(context, purchaseReceipt);

        // Create an event properties dictionary
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_platform), purchaseReceipt.getPlatform());
        properties.put(context.getString(R.string.property_payment_method),
                purchaseReceipt.getPaymentMethod());
        properties.put(context.getString(R.string.property_purchase_order_name), purchaseOrder.getName());
        properties.put(context.getString(R.string.property_product_id), purchaseOrder.getGoogleProductId());
        properties.put(context.getString(R.string.property_order_id), purchaseReceipt.getPlatformReceipt());
        // Price is sent as a decimal string here, while trackPurchase below gets it times 100
        // truncated to a long, e.g. 2.5 becomes 250.
        properties.put(context.getString(R.string.property_price), String.valueOf(price));
        properties.put(context.getString(R.string.property_currency), currency);
        properties.put(context.getString(R.string.property_purchase_token),
                purchase.getPurchaseToken());
        // Purchase time is in milliseconds since the epoch and is wrapped in a Calendar for ISO
        // 8601 formatting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(purchase.getPurchaseTime()));
        String iso8601Format = Utils.formatCalendarAsISO8601(calendar, true, false);
        properties.put(context.getString(R.string.property_purchased_at), iso8601Format);

        // Extras are read by resource-string keys; destination comes from the source type key and
        // resource ID from the source value key. A missing key gives null, which String.valueOf
        // turns into the text "null".
        if (trackingExtras != null) {
            properties.put(context.getString(R.string.property_purchase_screen), String.valueOf(trackingExtras.get(
                    context.getString(R.string.property_purchase_screen))));
            properties.put(context.getString(R.string.property_benefit_viewed), String.valueOf(trackingExtras.get(
                    context.getString(R.string.property_benefit_viewed))));
            properties.put(context.getString(R.string.property_destination), String.valueOf(trackingExtras.get(
                    context.getString(R.string.property_source_type))));
            properties.put(context.getString(R.string.property_resource_id), String.valueOf(trackingExtras.get(
                    context.getString(R.string.property_source_value))));
        }

        // Track the transaction
        Analytics.getInstance().trackPurchase((long) (price * 100), properties);

        // Try to upload any unsynced purchase state immediately
        SyncUtils.uploadPurchaseReceipts(context);
    }

    private static boolean verifyPurchase(@NonNull Context context, @NonNull Purchase purchase) {
        Debug.v();

        // Signature and raw JSON are sent with both the exception and the failure events.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_purchase_signature), purchase.getSignature());
        properties.put(context.getString(R.string.property_purchase_json), purchase.getOriginalJson());

        // Defaults to true, so when no public key is configured the purchase passes without a
        // signature check.
        boolean verified = true;

        // Verify the purchase if possible
        String base64EncodedPublicKey = AssetHelper.loadProductVar(context,
                context.getString(R.string.base_64_encoded_public_key), null);

        // Security.verifyPurchase receives the key, raw JSON and signature; any exception it
        // throws ends in false, with the exception text tracked as the reason.
        if (!TextUtils.isEmpty(base64EncodedPublicKey)) {
            try {
                verified = Security.verifyPurchase(base64EncodedPublicKey,
                        purchase.getOriginalJson(), purchase.getSignature());
            } catch (Exception e) {
                Debug.v("Unable to verify purchase: %s", e);

                // A verification error is tracked and the purchase is treated as not verified
                properties.put(context.getString(R.string.property_reason), e.toString());
                Analytics.getInstance().trackEvent(
                        R.string.event_billing_service_purchase_verification_exception, properties);

                Debug.v("verified: %b", false);

                return false;
            }
        }

        // Only a false result from Security.verifyPurchase gets here, because the exception path
        // has already returned.
        if (!verified) {
            // Track the failed verification
            Analytics.getInstance().trackEvent(
                    R.string.event_billing_service_purchase_verification_failed, properties);
        }

        Debug.v("verified: %b", verified);

        return verified;
    }
}
