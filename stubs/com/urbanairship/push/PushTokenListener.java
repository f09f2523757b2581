// Stand-in for Airship's PushTokenListener (com.urbanairship.push, see UAirship).
package com.urbanairship.push;

import androidx.annotation.NonNull;

public interface PushTokenListener {

    void onPushTokenUpdated(@NonNull String token);
}
