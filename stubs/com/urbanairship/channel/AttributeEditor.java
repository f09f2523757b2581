// Stand-in for Airship's AttributeEditor (com.urbanairship.channel, see UAirship): applied attributes
// go to the log.
package com.urbanairship.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects attributes by key; apply() here only logs them, where Airship's editor queues them for
 * the channel.
 */
public class AttributeEditor {

    private final Map<String, Object> mAttributes = new HashMap<>();

    @NonNull
    public AttributeEditor setAttribute(@NonNull String key, int value) {
        mAttributes.put(key, value);
        return this;
    }

    @NonNull
    public AttributeEditor setAttribute(@NonNull String key, @NonNull String value) {
        mAttributes.put(key, value);
        return this;
    }

    @NonNull
    public AttributeEditor setAttribute(@NonNull String key, @NonNull Date value) {
        mAttributes.put(key, value);
        return this;
    }

    public void apply() {
        Log.v("Airship", "attributes " + mAttributes);
    }
}
