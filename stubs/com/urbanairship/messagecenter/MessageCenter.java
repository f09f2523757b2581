// Stand-in for Airship's Message Center (com.urbanairship.android:urbanairship-message-center, see
// UAirship): its inbox lives in memory.
package com.urbanairship.messagecenter;

import androidx.annotation.NonNull;

public class MessageCenter {

    private static MessageCenter sShared;

    private final Inbox mInbox = new Inbox();

    private MessageCenter() {
    }

    @NonNull
    public static synchronized MessageCenter shared() {
        if (sShared == null) {
            sShared = new MessageCenter();
        }
        return sShared;
    }

    @NonNull
    public Inbox getInbox() {
        return mInbox;
    }
}
