/*
 * Holds the runtime permissions the app checks, requests the ones not yet granted, formats their
 * grant state as a text report, and logs request results. The permission list is filled once in a
 * static block and read by the other methods. Below API 33 the list is empty, so nothing is
 * requested and the report lists no permissions.
 */
package com.qualadex.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public abstract class PermissionHelper {
    private static ArrayList<String> sPermissions = new ArrayList<>();

    static {
        // Runtime Permissions: API 23 (Android 6.0, Marshmallow)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 33 (Android 13, T)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                sPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    public static final String PREFS_CHECKED_PERMISSIONS = "prefs_checked_permissions";

    /**
     * Collects only the permissions not yet granted and asks for them in a single system request.
     * When every permission is already granted, no request is made.
     */
    public static void checkRuntimePermissions(@NonNull Activity activity) {
        Debug.v();

        ArrayList<String> requestedPermissions = new ArrayList<>();

        for (String permission : sPermissions) {
            if (!hasGrantedPermission(activity, permission)) {
                requestedPermissions.add(permission);
            }
        }

        if (requestedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                requestedPermissions.toArray(new String[requestedPermissions.size()]),
                72);
        }
    }

    /**
     * Each permission adds a line after a <br>, for example "Permissions: <br>
     * android.permission.POST_NOTIFICATIONS: Granted".
     */
    public static String getUserPermissionsSettings(@NonNull Context context) {
        StringBuilder settings = new StringBuilder();

        settings.append("Permissions: ");

        for (String permission : sPermissions) {
            settings.append(String.format("<br> %s: %s", permission,
                    hasGrantedPermission(context, permission) ? "Granted" : "Not Granted"));
        }

        return settings.toString();
    }

    /**
     * The two arrays are paired by index, so grantResults[i] is the result for permissions[i].
     * Results are only logged.
     */
    public static void handleResults(String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Debug.v("Permission granted.");

                switch (permissions[i]) {
                    case Manifest.permission.POST_NOTIFICATIONS: {
                        break;
                    }
                    default: {
                    }
                }
            } else {
                Debug.v("Permission denied.");
            }
        }
    }

    /**
     * A null context or a null permission returns false without calling checkSelfPermission.
     */
    public static boolean hasGrantedPermission(Context context, String permission) {
        boolean granted = (context != null) && (permission != null)
            && (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);

        Debug.v("permission: %s, granted: %b", permission, granted);

        return granted;
    }
}
