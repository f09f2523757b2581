/*
 * Fetches drug-disease contraindication rows with FdbUtils.downloadModel and saves them to Realm
 * in a single transaction, keyed by id so that GenericDrug and its routes can later find them.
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
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "drug_disease_contraindications")
public class DrugDiseaseContraindication extends RealmObject
        implements RealmModelDownloader {

    @PrimaryKey
    public long id;
    public String severity_description;
    public String condition_description;

    /**
     * Realm does not persist Ignore fields, so these values exist only on in-memory objects and
     * are not written by copyToRealm.
     */
    @Ignore
    public String severity;
    @Ignore
    public String hit_condition_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<DrugDiseaseContraindication> values = FdbUtils.downloadModel(context, DrugDiseaseContraindication.class);
        // All rows are written or none, because an exception inside the transaction cancels it.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(values));
    }
}
