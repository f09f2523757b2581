/*
 * Downloads a model and saves it into the given Realm, on a worker thread.
 */
package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import io.realm.Realm;

public interface RealmModelDownloader {
    @WorkerThread
    void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm);
}
