// Stand-in for Google Play Billing's ProductDetails (com.android.billingclient, served only from
// Google's Maven repository, not Maven Central): a product's offers and prices, read from the JSON
// Play sends. The stand-in client builds one, with its own price, for each product asked for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {

    public interface RecurrenceMode {
        int FINITE_RECURRING = 2;
    }

    private final String mJsonString;
    private final JSONObject mParsedJson;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

    public ProductDetails(@NonNull String jsonString) throws JSONException {
        mJsonString = jsonString;
        // An empty productId or type is accepted here. Play Billing throws
        // IllegalArgumentException for either one.
        mParsedJson = new JSONObject(jsonString);
        JSONArray offers = mParsedJson.optJSONArray("subscriptionOfferDetails");
        if (offers != null) {
            mSubscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                mSubscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
        } else {
            mSubscriptionOfferDetails = null;
        }
        JSONObject oneTime = mParsedJson.optJSONObject("oneTimePurchaseOfferDetails");
        mOneTimePurchaseOfferDetails = oneTime != null ? new OneTimePurchaseOfferDetails(oneTime) : null;
    }

    @Nullable
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    @NonNull
    public String getProductId() {
        return mParsedJson.optString("productId");
    }

    @NonNull
    public String getProductType() {
        return mParsedJson.optString("type");
    }

    @Nullable
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + mJsonString + "'}";
    }

    public static class OneTimePurchaseOfferDetails {

        private final JSONObject mJson;

        OneTimePurchaseOfferDetails(JSONObject json) {
            mJson = json;
        }

        public long getPriceAmountMicros() {
            return mJson.optLong("priceAmountMicros");
        }

        public String getFormattedPrice() {
            return mJson.optString("formattedPrice");
        }

        @NonNull
        public String getPriceCurrencyCode() {
            return mJson.optString("priceCurrencyCode");
        }
    }

    public static class PricingPhase {

        private final JSONObject mJson;

        PricingPhase(JSONObject json) {
            mJson = json;
        }

        @NonNull
        public String getBillingPeriod() {
            return mJson.optString("billingPeriod");
        }

        @NonNull
        public String getFormattedPrice() {
            return mJson.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return mJson.optLong("priceAmountMicros");
        }

        @NonNull
        public String getPriceCurrencyCode() {
            return mJson.optString("priceCurrencyCode");
        }

        public int getRecurrenceMode() {
            return mJson.optInt("recurrenceMode");
        }
    }

    public static class PricingPhases {

        private final List<PricingPhase> mPricingPhaseList = new ArrayList<>();

        PricingPhases(@Nullable JSONArray phases) throws JSONException {
            for (int i = 0; phases != null && i < phases.length(); i++) {
                mPricingPhaseList.add(new PricingPhase(phases.getJSONObject(i)));
            }
        }

        @NonNull
        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static class SubscriptionOfferDetails {

        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            mOfferToken = json.optString("offerIdToken");
            mPricingPhases = new PricingPhases(json.optJSONArray("pricingPhases"));
        }

        @NonNull
        public String getOfferToken() {
            return mOfferToken;
        }

        @NonNull
        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }
}
