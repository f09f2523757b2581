// Stand-in for Airship's CustomEvent (com.urbanairship.analytics, see UAirship): tracked events go to
// the log.
package com.urbanairship.analytics;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an event from its builder, copying the properties; track() here only logs it, where
 * Airship's CustomEvent adds it to analytics.
 */
public class CustomEvent {

    private final String mEventName;
    private final Double mEventValue;
    private final Map<String, String> mProperties;

    private CustomEvent(Builder builder) {
        mEventName = builder.mEventName;
        mEventValue = builder.mEventValue;
        mProperties = new HashMap<>(builder.mProperties);
    }

    @NonNull
    public static Builder newBuilder(@NonNull String eventName) {
        return new Builder(eventName);
    }

    public void track() {
        Log.v("Airship", "event " + mEventName + " value " + mEventValue + " " + mProperties);
    }

    public static class Builder {

        private final String mEventName;
        private final Map<String, String> mProperties = new HashMap<>();
        private Double mEventValue;

        private Builder(String eventName) {
            mEventName = eventName;
        }

        @NonNull
        public Builder addProperty(@NonNull String name, @NonNull String value) {
            mProperties.put(name, value);
            return this;
        }

        @NonNull
        public Builder setEventValue(double value) {
            mEventValue = value;
            return this;
        }

        @NonNull
        public CustomEvent build() {
            return new CustomEvent(this);
        }
    }
}
