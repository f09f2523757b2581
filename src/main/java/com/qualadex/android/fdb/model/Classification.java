/*
 * Downloads classification records and saves them to Realm in one write transaction; only id and
 * description are persisted.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.List;

@Api(path = "classifications")
public class Classification extends RealmObject
        implements RealmModelDownloader {

    public long id;
    public String classification_description;

    /**
     * Ignored fields are held on the object in memory but never written to Realm.
     */
    @Ignore
    public String classification_type_code_description;
    @Ignore
    public String parent_classification_description;
    @Ignore
    public String ultimate_parent_classification_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<Classification> values = FdbUtils.downloadModel(context, Classification.class);
        // With no primary key on this class, each copied object is inserted as a new row.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(values));
    }
}
