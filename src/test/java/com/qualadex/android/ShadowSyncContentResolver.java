package com.qualadex.android;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ContentResolver shadow lacks isSyncPending (the framework asks the system's content service,
 * absent here; SyncUtils.isSyncRunning calls it). A sync counts as pending while it is requested and not
 * cancelled, as the stock shadow counts it active.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        // The stock shadow's record for this account and authority; null, as for a pair never
        // requested, counts as not pending.
        Status status = getStatus(account, authority);
        return status != null && status.syncRequests > 0;
    }
}
