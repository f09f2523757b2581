// Stand-in for Airship's PushMessage (com.urbanairship.push, see UAirship): a push payload as the
// push service hands it over.
package com.urbanairship.push;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PushMessage {

    static final String EXTRA_TITLE = "com.urbanairship.title";

    private final Bundle mPushBundle;

    public PushMessage(@NonNull Bundle pushBundle) {
        mPushBundle = pushBundle;
    }

    @Nullable
    public String getTitle() {
        return mPushBundle.getString(EXTRA_TITLE);
    }
}
