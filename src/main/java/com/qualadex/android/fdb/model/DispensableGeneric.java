/*
 * Downloads dispensable generic rows through FdbUtils.downloadModel and saves them to Realm in one
 * transaction. Each row holds only a primary-key id and a description, which GenericDrug later
 * links to by id.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "dispensable_generics")
public class DispensableGeneric extends RealmObject
        implements RealmModelDownloader {

    @PrimaryKey
    public long id;
    public String dispensable_generic_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<DispensableGeneric> values = FdbUtils.downloadModel(context, DispensableGeneric.class);
        // copyToRealm throws if a row with the same id is already stored, and executeTransaction
        // then cancels the whole batch.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(values));
    }
}
