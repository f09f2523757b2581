// Stand-in for Airship's AssociatedIdentifiers (com.urbanairship.analytics, see UAirship): the editor
// of the identifiers sent with analytics; applied ones go to the log.
package com.urbanairship.analytics;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class AssociatedIdentifiers {

    private AssociatedIdentifiers() {
    }

    public static class Editor {

        private final Map<String, String> mIds = new HashMap<>();

        Editor() {
        }

        @NonNull
        public Editor addIdentifier(@NonNull String key, @NonNull String value) {
            mIds.put(key, value);
            return this;
        }

        public void apply() {
            Log.v("Airship", "associated identifiers " + mIds);
        }
    }
}
