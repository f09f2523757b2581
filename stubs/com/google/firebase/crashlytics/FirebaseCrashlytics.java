// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): crash reports need
// Google's services and a native NDK part, which the JVM host has not; keys and logs go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    @NonNull
    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void log(@NonNull String message) {
        Log.v(TAG, message);
    }

    public void setCustomKey(@NonNull String key, boolean value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull String key, @NonNull String value) {
        Log.v(TAG, "key " + key + " = " + value);
    }

    public void setUserId(@NonNull String identifier) {
        Log.v(TAG, "user id " + identifier);
    }
}
