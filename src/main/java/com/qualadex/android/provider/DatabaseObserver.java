package com.qualadex.android.provider;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.qualadex.android.Debug;

/**
 * Observes changes to the data of the {@link DatabaseProvider}; subclasses act on them.
 */
public class DatabaseObserver extends ContentObserver {

    public DatabaseObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Debug.v("selfChange: %b, uri: %s", selfChange, uri);
    }
}
