// Stand-in for Airship's UAirship (com.urbanairship.android, not served to this build,
// and whose push and message center need Airship's servers and Google's push service). It gives the
// app the push manager, analytics and contact parts it calls.
package com.urbanairship;

import androidx.annotation.NonNull;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.contacts.Contact;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sShared;

    private final PushManager mPushManager = new PushManager();
    private final Analytics mAnalytics = new Analytics();
    private final Contact mContact = new Contact();

    private UAirship() {
    }

    @NonNull
    public static synchronized UAirship shared() {
        // The instance is made on first call here; Airship's shared() throws unless takeOff ran
        // first.
        if (sShared == null) {
            sShared = new UAirship();
        }
        return sShared;
    }

    @NonNull
    public Analytics getAnalytics() {
        return mAnalytics;
    }

    @NonNull
    public Contact getContact() {
        return mContact;
    }

    @NonNull
    public PushManager getPushManager() {
        return mPushManager;
    }
}
