/*
 * Reports one completed purchase to several services, using mAnalyticsInfo.priceCents and the
 * string-keyed eventProperties map, whose keys come from string resources. Price is passed in
 * cents to Localytics, Firebase and Apptimize. It is converted to currency units for Facebook and
 * Airship. AppsFlyer gets the raw price property value. Facebook, Localytics, Airship, Firebase
 * and Crashlytics are each checked for readiness first; AppsFlyer and Apptimize are always called.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.apptimize.Apptimize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.localytics.androidx.Localytics;
import com.urbanairship.analytics.CustomEvent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class TrackPurchaseTask extends BaseAnalyticsTask {
    TrackPurchaseTask(@NonNull final Context context) {
        super(context);
    }

    private void executePurchase() {
        Debug.v();

        // The currency code may be null if the property is missing; each service below handles it
        // on its own terms.
        final String currencyCode = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_currency));
        // Converts cents to units, for example 1999 cents gives 19.99f.
        final float price = mAnalyticsInfo.priceCents / 100f;

        // Log the purchase event with Facebook.
        if (sAnalytics.mFacebookLogger != null) {
            Currency currency;
            try {
                // Currency.getInstance throws on a null or unknown code; in that case the catch
                // falls back to the default locale's currency instead of dropping the event.
                currency = Currency.getInstance(currencyCode);
            } catch (Exception e) {
                Debug.e(e);
                currency = Currency.getInstance(Locale.getDefault());
            }
            sAnalytics.mFacebookLogger.logPurchase(new BigDecimal(price), currency);
            // A generic charge event is also logged, after the purchase itself.
            sAnalytics.mFacebookLogger.logEvent(mContext.getString(R.string.event_track_charge));
        }

        // Tag the purchase event in Localytics.
        if (sAnalytics.isLocalyticsInitialized()) {
            String productId = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id));

            // Attempt to load the purchase order for the product.
            final PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), productId);
            // Both name and id start as the n/a resource string, so Localytics always gets
            // non-null values even when no purchase order matches the product id.
            String purchaseOrderName = mContext.getString(R.string.value_na);
            String purchaseOrderId = purchaseOrderName;
            if (purchaseOrder != null) {
                purchaseOrderId = String.valueOf(purchaseOrder.getId());
                purchaseOrderName = purchaseOrder.getName();
            }
            // The amount passed here is in cents, not the converted float price.
            Localytics.tagPurchased(purchaseOrderName, purchaseOrderId, null, mAnalyticsInfo.priceCents, mAnalyticsInfo.eventProperties);
        }

        // Track the event through Airship.
        if (sAnalytics.isAirshipInitialized()) {
            // The Airship event is named from the Localytics purchased resource and carries the
            // unit price as its value, along with every property as a string.
            CustomEvent.Builder builder = CustomEvent.newBuilder(mContext.getString(R.string.event_localytics_purchased));
            builder.setEventValue(price);
            for (String key : mAnalyticsInfo.eventProperties.keySet()) {
                builder.addProperty(key, String.valueOf(mAnalyticsInfo.eventProperties.get(key)));
            }
            builder.build().track();
        }

        // Track the event through Firebase.
        if (sAnalytics.mFirebaseAnalytics != null) {
            String productId = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id));
            Bundle params = new Bundle();
            params.putString("item_id", Analytics.getFirebaseEventValidValue(productId, false));
            // Both value and price are sent as whole cents in long form.
            params.putLong("value", mAnalyticsInfo.priceCents);
            params.putLong("price", mAnalyticsInfo.priceCents);
            // The currency code is passed through unsanitized and may be null.
            params.putString("currency", currencyCode);
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_track_charge), true), params);
            // A second event adds the product id to the charge name, for example "_p42" for
            // product p42, so per-product totals can be counted. A null id adds "_null".
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_track_charge) + "_" + productId, true), params);
        }

        // Track event with AppsFlyer.
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.setCurrencyCode(currencyCode);
        Map<String, Object> purchaseParams = new HashMap<>();
        purchaseParams.put("af_currency", currencyCode);
        // af_price and af_revenue both take the price property string as stored, not priceCents;
        // quantity is fixed at 1.
        purchaseParams.put("af_price", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_price)));
        purchaseParams.put("af_revenue", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_price)));
        purchaseParams.put("af_content_id", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id)));
        purchaseParams.put("af_quantity", 1);
        purchaseParams.put("af_content_type", mContext.getString(R.string.event_track_charge));
        purchaseParams.put("af_receipt_id", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_order_id)));
        appsFlyerLib.logEvent(mContext, "af_purchase", purchaseParams);

        // Log the purchase event in Crashlytics so the event appears in crash logs.
        if (sAnalytics.isCrashlyticsInitialized()) {
            FirebaseCrashlytics.getInstance().log(mContext.getString(R.string.event_track_charge));
        }

        // Track the event in apptimize.
        Apptimize.track(mContext.getString(R.string.event_apptimize_purchased), mAnalyticsInfo.priceCents);
        // This second event adds a space and the purchase order name from the properties, not from
        // the asset loaded above; a missing name adds "null".
        Apptimize.track(mContext.getString(R.string.event_apptimize_purchased) + " " + mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_purchase_order_name)), mAnalyticsInfo.priceCents);
    }

    @Override
    protected void processTask() {
        Debug.v();
        // A null mAnalyticsInfo skips every service, including the calls that are otherwise always
        // made.
        if (mAnalyticsInfo != null) {
            executePurchase();
        }
    }
}
