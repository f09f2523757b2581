/*
 * Copies current remote settings into user profiles: Firebase Remote Config values for a fixed set
 * of prediction keys, and all Apptimize values, go to Localytics profile attributes and Airship
 * associated identifiers. The Firebase path is asynchronous: fetch, then activate, then the push,
 * each step continuing on the analytics executor. The Apptimize push runs at once on the calling
 * thread and does not wait for the Firebase path; the two paths share no state.
 */
package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.localytics.androidx.Localytics;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.AssociatedIdentifiers;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SyncDataTask extends BaseAnalyticsTask {
    SyncDataTask(@NonNull final Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();

        // Fetch the most recent values from the Firebase server.
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Cached values younger than one hour (3600 seconds) are reused instead of fetched again,
        // and the callback runs on the analytics executor rather than the main thread.
        firebaseRemoteConfig.fetch(TimeUnit.HOURS.toSeconds(1)).addOnCompleteListener(sAnalytics.getExecutor(), task -> {
            Debug.v("successful: %b", task.isSuccessful());
            // After a failed fetch nothing is activated or pushed, and the previously active
            // values stay in place.
            if (task.isSuccessful()) {
                // Fetched values only become readable through getString once activate completes,
                // so the push waits on this second callback.
                firebaseRemoteConfig.activate().addOnCompleteListener(sAnalytics.getExecutor(), activateTask -> {
                    // Update values for Localytics and Airship.
                    HashSet<String> firebaseTrackKeys = new HashSet<>();
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_churn));
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_not_churn));
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_spend));
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_not_spend));
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_1));
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_2));
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_3));
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_4));
                    firebaseTrackKeys.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_5));

                    // Push the value to Localytics.
                    if (Analytics.getInstance().isLocalyticsInitialized()) {
                        for (String firebaseTrackKey : firebaseTrackKeys) {
                            Localytics.setProfileAttribute(firebaseTrackKey, firebaseRemoteConfig.getString(firebaseTrackKey));
                        }
                        // One event is tagged per completed sync, after all nine keys have been
                        // set.
                        Localytics.tagEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_remote_config_updated), true));
                    }

                    // Push the value to Airship.
                    if (Analytics.getInstance().isAirshipInitialized()) {
                        // Identifiers are batched and sent together by apply.
                        AssociatedIdentifiers.Editor identifierEditor = UAirship.shared().getAnalytics().editAssociatedIdentifiers();
                        for (String firebaseTrackKey : firebaseTrackKeys) {
                            identifierEditor.addIdentifier(firebaseTrackKey, firebaseRemoteConfig.getString(firebaseTrackKey));
                        }
                        identifierEditor.apply();
                    }
                });
            }
        });

        // Query the current Apptimize configuration values.
        final Map<String, String> apptimizeConfig = ApptimizeHelper.getAllApptimizeValues(mContext);
        Debug.v("apptimizeConfig: %s", apptimizeConfig);

        // Push the value to Localytics.
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            // Values are passed as they are, null included.
            for (String key : apptimizeConfig.keySet()) {
                Localytics.setProfileAttribute(key, apptimizeConfig.get(key));
            }
        }

        // Push the value to Airship.
        if (Analytics.getInstance().isAirshipInitialized()) {
            AssociatedIdentifiers.Editor identifierEditor = UAirship.shared().getAnalytics().editAssociatedIdentifiers();
            String value;
            for (String key : apptimizeConfig.keySet()) {
                value = apptimizeConfig.get(key);
                // Null values are skipped for Airship, unlike in the Localytics loop above.
                if (value != null) {
                    identifierEditor.addIdentifier(key, value);
                }
            }
            identifierEditor.apply();
        }
    }
}
