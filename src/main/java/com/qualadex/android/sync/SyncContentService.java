package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualadex.android.Debug;

/**
 * Hands SyncContentAdapter to the sync framework, which runs it for the content account when
 * SyncUtils requests a sync of the provider's authority.
 */
public class SyncContentService extends Service {
    private static SyncContentAdapter sSyncContentAdapter;

    @Override
    public void onCreate() {
        Debug.v();
        synchronized (SyncContentService.class) {
            if (sSyncContentAdapter == null) {
                sSyncContentAdapter = new SyncContentAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncContentAdapter.getSyncAdapterBinder();
    }
}
