// Stand-in for Airship's NotificationListener (com.urbanairship.push, see UAirship).
package com.urbanairship.push;

import androidx.annotation.NonNull;

/**
 * Callbacks over a notification's life: posted, opened, button actions, dismissed.
 */
public interface NotificationListener {

    void onNotificationPosted(@NonNull NotificationInfo notificationInfo);

    boolean onNotificationOpened(@NonNull NotificationInfo notificationInfo);

    boolean onNotificationForegroundAction(@NonNull NotificationInfo notificationInfo,
            @NonNull NotificationActionButtonInfo actionButtonInfo);

    void onNotificationBackgroundAction(@NonNull NotificationInfo notificationInfo,
            @NonNull NotificationActionButtonInfo actionButtonInfo);

    void onNotificationDismissed(@NonNull NotificationInfo notificationInfo);
}
