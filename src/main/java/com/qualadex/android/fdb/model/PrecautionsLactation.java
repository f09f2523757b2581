/*
 * Saves lactation precaution records into Realm: downloadAndSaveModel copies the list from
 * FdbUtils.downloadModel in one transaction, keeping id, the three description strings and
 * narrative.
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

/**
 * Lactation precautions from First Databank.
 */
@Api(path = "precautions_lactations")
public class PrecautionsLactation extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    public String excretion_effect_code_description;
    public String lactation_effect_code_description;
    public String severity_description;
    public String narrative;

    /**
     * Ignored by Realm, so this text is not stored and reads back as null.
     */
    @Ignore
    public String precautions_lactation_description;
    /**
     * These numeric codes are ignored, so stored copies read them as 0; only the matching
     * description strings above persist.
     */
    @Ignore
    public int severity;
    @Ignore
    public int excretion_effect_code;
    @Ignore
    public int lactation_effect_code;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<PrecautionsLactation> objects = FdbUtils.downloadModel(context, PrecautionsLactation.class);
        // A duplicate id, stored or within the list, makes copyToRealm throw and the transaction
        // is cancelled, so no record of the batch is saved.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(objects));
    }

}
