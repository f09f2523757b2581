/*
 * Loads drug-drug interaction rows from FdbUtils.downloadModel and writes them to Realm in one
 * transaction, keyed by id so that GenericDrug and its routes can look them up.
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

@Api(path = "drug_drug_interactions")
public class DrugDrugInteraction extends RealmObject
        implements RealmModelDownloader {

    @PrimaryKey
    public long id;
    public String severity_description;
    public String interaction_description;
    public String clinical_effect_1_desc;

    /**
     * Ignore keeps this second effect out of the database, so only the first clinical effect is
     * stored.
     */
    @Ignore
    public String clinical_effect_2_desc;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<DrugDrugInteraction> values = FdbUtils.downloadModel(context, DrugDrugInteraction.class);
        // An already stored id makes copyToRealm throw, and the transaction is then cancelled for
        // every row.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(values));
    }
}
