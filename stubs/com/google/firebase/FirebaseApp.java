// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common): the Firebase SDKs the
// app uses are stood in for (Firebase analytics, crashlytics and remote config need Google's
// services and a project config, which the JVM host has not), so this only keeps the app context.
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseApp {

    private static FirebaseApp sDefaultApp;

    private final Context mApplicationContext;

    private FirebaseApp(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    @Nullable
    public static synchronized FirebaseApp initializeApp(@NonNull Context context) {
        if (sDefaultApp == null) {
            sDefaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return sDefaultApp;
    }

    @NonNull
    public static synchronized FirebaseApp getInstance() {
        if (sDefaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return sDefaultApp;
    }

    @NonNull
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    @NonNull
    @Override
    public String toString() {
        return "FirebaseApp{name=[DEFAULT]}";
    }
}
