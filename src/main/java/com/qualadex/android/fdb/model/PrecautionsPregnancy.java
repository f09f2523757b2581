/*
 * Saves pregnancy precaution records into Realm: downloadAndSaveModel copies the list from
 * FdbUtils.downloadModel in one transaction.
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
 * Pregnancy precautions from First Databank.
 */
@Api(path = "precautions_pregnancies")
public class PrecautionsPregnancy extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    public String severity_description;
    /**
     * Unlike the geriatric and lactation models, severity here is a persisted String.
     */
    public String severity;
    public String narrative;

    /**
     * Ignored by Realm, so the description is dropped on save and reads back as null.
     */
    @Ignore
    public String precautions_pregnancy_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<PrecautionsPregnancy> objects = FdbUtils.downloadModel(context, PrecautionsPregnancy.class);
        // If any id is already stored or repeats in the list, copyToRealm throws and the whole
        // batch is rolled back.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(objects));
    }

}
