// Stand-in for Zendesk's core SDK (zendesk.core, served only from Zendesk's own repository and talking
// to a Zendesk account): it keeps the account URL and logs the user's identity.
package zendesk.core;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum Zendesk {
    INSTANCE;

    private String mZendeskUrl;

    public void init(@NonNull Context context, @NonNull String zendeskUrl, @NonNull String applicationId,
            @NonNull String oauthClientId) {
        mZendeskUrl = zendeskUrl;
    }

    public boolean isInitialized() {
        return mZendeskUrl != null;
    }

    public void setIdentity(@Nullable AnonymousIdentity identity) {
        Log.v("Zendesk", "identity " + identity);
    }
}
