// Stand-in for Airship's ResultCallback (com.urbanairship, see UAirship).
package com.urbanairship;

import androidx.annotation.Nullable;

public interface ResultCallback<T> {

    void onResult(@Nullable T result);
}
