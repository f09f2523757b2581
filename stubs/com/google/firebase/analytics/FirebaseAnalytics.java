// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): its collection runs in
// Google Play services, which the JVM host has not; events and screens go to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        Log.v(TAG, "logEvent: " + name + " " + params);
    }

    public void setCurrentScreen(@NonNull Activity activity, @Nullable String screenName,
            @Nullable String screenClassOverride) {
        Log.v(TAG, "setCurrentScreen: " + screenName);
    }
}
