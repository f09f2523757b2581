// Stand-in for the Localytics SDK (com.localytics.androidx:library), served only from Localytics'
// own repository, not Maven Central. It keeps custom dimensions (saved in SharedPreferences once
// integrated, so counts like the session count last), opens a session when an activity resumes
// after none was open (telling the listener, on a background thread as the SDK does), and writes
// tagged events and profile changes to the log.
package com.localytics.androidx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.localytics.androidx.helpers.BackgroundThread;

import java.util.HashMap;
import java.util.Map;

public final class Localytics {

    private static final String TAG = "Localytics";
    private static final String PREFS_NAME = "localytics_stand_in";
    private static final String KEY_DIMENSION = "custom_dimension_";
    private static final String KEY_HAD_SESSION = "had_session";
    private static final long SESSION_TIMEOUT_MILLIS = 15000;

    private static final Map<Integer, String> sCustomDimensions = new HashMap<>();
    private static SharedPreferences sPrefs;
    private static AnalyticsListenerAdapter sAnalyticsListener;
    private static int sResumedActivities;
    private static long sLastPausedAt = -1;

    private Localytics() {
    }

    /**
     * Options are only logged here; the Localytics SDK applies them to its own settings.
     */
    public static void setOption(@NonNull String key, Object value) {
        Log.v(TAG, "option " + key + " = " + value);
    }

    public static void autoIntegrate(@NonNull Application application) {
        synchronized (sCustomDimensions) {
            sPrefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : sPrefs.getAll().entrySet()) {
                if (entry.getKey().startsWith(KEY_DIMENSION)) {
                    sCustomDimensions.put(Integer.valueOf(entry.getKey().substring(KEY_DIMENSION.length())),
                            String.valueOf(entry.getValue()));
                }
            }
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (sResumedActivities++ == 0) {
                    openSession();
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (--sResumedActivities == 0) {
                    sLastPausedAt = SystemClock.elapsedRealtime();
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    private static void openSession() {
        final boolean isResume = sLastPausedAt >= 0
                && SystemClock.elapsedRealtime() - sLastPausedAt < SESSION_TIMEOUT_MILLIS;
        final boolean isFirst = !sPrefs.getBoolean(KEY_HAD_SESSION, false);
        sPrefs.edit().putBoolean(KEY_HAD_SESSION, true).apply();
        Log.v(TAG, "session open: first " + isFirst + ", resume " + isResume);
        final AnalyticsListenerAdapter listener = sAnalyticsListener;
        if (listener != null) {
            // isUpgrade is always false in this stub, whereas the SDK passes true for the first
            // session after the app is upgraded.
            BackgroundThread.postTaskAndQuit(() -> listener.localyticsSessionWillOpen(isFirst, false, isResume));
        }
    }

    public static void setAnalyticsListener(@Nullable AnalyticsListenerAdapter listener) {
        sAnalyticsListener = listener;
    }

    @Nullable
    public static String getCustomDimension(int dimension) {
        synchronized (sCustomDimensions) {
            return sCustomDimensions.get(dimension);
        }
    }

    public static void setCustomDimension(int dimension, @Nullable String value) {
        synchronized (sCustomDimensions) {
            if (value == null) {
                sCustomDimensions.remove(dimension);
            } else {
                sCustomDimensions.put(dimension, value);
            }
            if (sPrefs != null) {
                SharedPreferences.Editor editor = sPrefs.edit();
                if (value == null) {
                    editor.remove(KEY_DIMENSION + dimension);
                } else {
                    editor.putString(KEY_DIMENSION + dimension, value);
                }
                editor.apply();
            }
        }
    }

    /**
     * This and the tag and customer methods below only write to the log, while the SDK records
     * them and uploads them to Localytics.
     */
    public static void setProfileAttribute(@NonNull String attributeName, @Nullable String attributeValue) {
        Log.v(TAG, "profile " + attributeName + " = " + attributeValue);
    }

    public static void incrementProfileAttribute(@NonNull String attributeName, long incrementValue) {
        Log.v(TAG, "profile " + attributeName + " += " + incrementValue);
    }

    public static void setCustomerId(@Nullable String customerId) {
        Log.v(TAG, "customer id " + customerId);
    }

    public static void setCustomerEmail(@Nullable String email) {
        Log.v(TAG, "customer email " + email);
    }

    public static void setCustomerFirstName(@Nullable String firstName) {
        Log.v(TAG, "customer first name " + firstName);
    }

    public static void tagEvent(@NonNull String eventName) {
        tagEvent(eventName, null);
    }

    public static void tagEvent(@NonNull String eventName, @Nullable Map<String, String> attributes) {
        Log.v(TAG, "event " + eventName + " " + attributes);
    }

    public static void tagScreen(@NonNull String screen) {
        Log.v(TAG, "screen " + screen);
    }

    public static void tagPurchased(@Nullable String itemName, @Nullable String itemId, @Nullable String itemType,
            @Nullable Long itemPrice, @Nullable Map<String, String> attributes) {
        Log.v(TAG, "purchased " + itemName + " (" + itemId + ", " + itemType + ") " + itemPrice + " " + attributes);
    }

    public static void tagCustomerLoggedIn(@Nullable Customer customer, @Nullable String methodName,
            @Nullable Map<String, String> attributes) {
        // The attributes map is not used here, nor in the logged-out and registered tags below,
        // unlike the SDK, which records it with the event.
        Log.v(TAG, "customer logged in " + customer + " with " + methodName);
    }

    public static void tagCustomerLoggedOut(@Nullable Map<String, String> attributes) {
        Log.v(TAG, "customer logged out");
    }

    public static void tagCustomerRegistered(@Nullable Customer customer, @Nullable String methodName,
            @Nullable Map<String, String> attributes) {
        Log.v(TAG, "customer registered " + customer + " with " + methodName);
    }
}
