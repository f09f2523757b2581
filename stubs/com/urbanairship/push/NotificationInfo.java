// Stand-in for Airship's NotificationInfo (com.urbanairship.push, see UAirship): a posted push
// notification.
package com.urbanairship.push;

import androidx.annotation.NonNull;

/**
 * Pairs a push message with the id of its posted notification.
 */
public class NotificationInfo {

    private final PushMessage mMessage;
    private final int mNotificationId;

    public NotificationInfo(@NonNull PushMessage message, int notificationId) {
        mMessage = message;
        mNotificationId = notificationId;
    }

    @NonNull
    public PushMessage getMessage() {
        return mMessage;
    }

    public int getNotificationId() {
        return mNotificationId;
    }
}
