// Stand-in for Airship's analytics part (com.urbanairship.analytics, see UAirship).
package com.urbanairship.analytics;

import androidx.annotation.NonNull;

public class Analytics {

    @NonNull
    public AssociatedIdentifiers.Editor editAssociatedIdentifiers() {
        return new AssociatedIdentifiers.Editor();
    }
}
