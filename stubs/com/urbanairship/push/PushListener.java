// Stand-in for Airship's PushListener (com.urbanairship.push, see UAirship).
package com.urbanairship.push;

import androidx.annotation.NonNull;

public interface PushListener {

    void onPushReceived(@NonNull PushMessage message, boolean notificationPosted);
}
