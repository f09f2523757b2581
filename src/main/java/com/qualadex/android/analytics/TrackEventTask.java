/*
 * Sends one analytics event to several tracking services using the shared sAnalytics state and the
 * event in mAnalyticsInfo. Each service except AppsFlyer is first checked for readiness. The
 * event's property map goes to Localytics, Airship and Firebase. Facebook, AppsFlyer and
 * Crashlytics get only the event name. Nothing is sent when no event info is set.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.Debug;
import com.localytics.androidx.Localytics;
import com.urbanairship.analytics.CustomEvent;

class TrackEventTask extends BaseAnalyticsTask {
    TrackEventTask(@NonNull final Context context) {
        super(context);
    }

    /**
     * Each block is independent, so if one service is not set up, the others still receive the
     * event.
     */
    private void trackEvent() {
        Debug.v();

        // Track the event through Facebook.
        if (sAnalytics.mFacebookLogger != null) {
            sAnalytics.mFacebookLogger.logEvent(mAnalyticsInfo.event);
        }

        // Track the event through Localytics.
        if (sAnalytics.isLocalyticsInitialized()) {
            Localytics.tagEvent(mAnalyticsInfo.event, mAnalyticsInfo.eventProperties);
        }

        // Track the event through Airship.
        if (sAnalytics.isAirshipInitialized()) {
            CustomEvent.Builder builder = CustomEvent.newBuilder(mAnalyticsInfo.event);
            // Airship takes string properties, so each value is converted with String.valueOf,
            // which turns a null value into "null".
            for (String key : mAnalyticsInfo.eventProperties.keySet()) {
                builder.addProperty(key, String.valueOf(mAnalyticsInfo.eventProperties.get(key)));
            }
            builder.build().track();
        }

        // Track the event through Firebase.
        if (sAnalytics.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            for (String key : mAnalyticsInfo.eventProperties.keySet()) {
                // Keys and values both pass through getFirebaseEventValidValue, with true for
                // names and false for values. If two keys map to the same name, the later
                // putString overwrites the earlier one.
                params.putString(Analytics.getFirebaseEventValidValue(key, true), Analytics.getFirebaseEventValidValue(mAnalyticsInfo.eventProperties.get(key), false));
            }
            // The event name is treated as a name (true), the same way the property keys are.
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mAnalyticsInfo.event, true), params);
        }

        // Track event with AppsFlyer.
        AppsFlyerLib.getInstance().logEvent(mContext, mAnalyticsInfo.event, null);

        // Log the event in Crashlytics so the event appears in crash logs.
        if (sAnalytics.isCrashlyticsInitialized()) {
            // Only the name is logged here, so properties never show up in crash logs.
            FirebaseCrashlytics.getInstance().log(mAnalyticsInfo.event);
        }
    }

    @Override
    protected void processTask() {
        Debug.v();
        // If mAnalyticsInfo is null, the task does nothing and no service is called.
        if (mAnalyticsInfo != null) {
            trackEvent();
        }
    }
}
