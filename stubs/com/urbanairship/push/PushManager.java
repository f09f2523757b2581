// Stand-in for Airship's PushManager (com.urbanairship.push, see UAirship): it keeps the listeners the
// app registers; with no push service on the host, no push arrives to call them.
package com.urbanairship.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {

    private final List<PushTokenListener> mTokenListeners = new CopyOnWriteArrayList<>();
    private final List<PushListener> mPushListeners = new CopyOnWriteArrayList<>();
    private NotificationListener mNotificationListener;

    public void addPushListener(@NonNull PushListener listener) {
        mPushListeners.add(listener);
    }

    public void addPushTokenListener(@NonNull PushTokenListener listener) {
        mTokenListeners.add(listener);
    }

    public void setNotificationListener(@Nullable NotificationListener listener) {
        mNotificationListener = listener;
    }
}
