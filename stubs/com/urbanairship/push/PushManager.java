// Stand-in for Airship's PushManager (com.urbanairship.push, see UAirship): with no push service on
// the host, no push or token arrives, so the listeners the app registers are not kept.
package com.urbanairship.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PushManager {

    public void addPushListener(@NonNull PushListener listener) {
    }

    public void addPushTokenListener(@NonNull PushTokenListener listener) {
    }

    public void setNotificationListener(@Nullable NotificationListener listener) {
    }
}
