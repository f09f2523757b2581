// Stand-in for Zendesk's Support SDK entry (zendesk.support, served only from Zendesk's own
// repository and talking to a Zendesk account).
package zendesk.support;

import android.util.Log;

import androidx.annotation.NonNull;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    public void init(@NonNull Zendesk zendesk) {
        if (!zendesk.isInitialized()) {
            Log.e("Zendesk", "Zendesk must be initialized before Support");
        }
    }
}
