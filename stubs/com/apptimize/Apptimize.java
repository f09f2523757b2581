// Stand-in for the Apptimize A/B-testing SDK (com.apptimize:apptimize-android, served only from
// Apptimize's own repository; its experiments come from Apptimize's servers). With no server the
// device is enrolled in no experiment; forcing variants, user data and tracked events go to the
// log, and nothing is tracked once disabled.
package com.apptimize;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class Apptimize {

    private static final String TAG = "Apptimize";

    private static boolean sDisabled;

    public static void setup(@NonNull Context context, @NonNull String appKey) {
        Log.v(TAG, "setup " + appKey);
    }

    public static void disable() {
        sDisabled = true;
    }

    /**
     * The experiments the device is enrolled in, by variant id: none without Apptimize's servers.
     */
    @Nullable
    public static Map<Long, Map<String, Object>> getVariants() {
        return sDisabled ? null : new HashMap<>();
    }

    /**
     * Only logged here. Unlike the SDK, no variant is forced, so variables keep their defaults.
     */
    public static void forceVariant(@NonNull Long variantId) {
        Log.v(TAG, "force variant " + variantId);
    }

    public static void clearForcedVariant(@NonNull Long variantId) {
        Log.v(TAG, "clear forced variant " + variantId);
    }

    public static void clearAllForcedVariants() {
        Log.v(TAG, "clear all forced variants");
    }

    public static void setCustomerUserId(@Nullable String customerUserId) {
        Log.v(TAG, "customer user id " + customerUserId);
    }

    public static void setUserAttribute(@NonNull String attributeName, @Nullable String attributeValue) {
        Log.v(TAG, "user attribute " + attributeName + " = " + attributeValue);
    }

    public static void track(@NonNull String eventName, double value) {
        if (!sDisabled) {
            Log.v(TAG, "track " + eventName + " " + value);
        }
    }
}
