// Stand-in for Airship's Contact (com.urbanairship.contacts, see UAirship): identity and channel
// registrations go to the log.
package com.urbanairship.contacts;

import android.util.Log;

import androidx.annotation.NonNull;

import com.urbanairship.channel.AttributeEditor;

public class Contact {

    @NonNull
    public AttributeEditor editAttributes() {
        return new AttributeEditor();
    }

    public void identify(@NonNull String externalId) {
        Log.v("Airship", "contact identified as " + externalId);
    }

    public void registerEmail(@NonNull String address, @NonNull EmailRegistrationOptions options) {
        Log.v("Airship", "email registered " + address + " " + options);
    }
}
