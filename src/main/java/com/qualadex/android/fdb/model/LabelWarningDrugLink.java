/*
 * Saves label warning drug links into Realm: downloadAndSaveModel takes the list
 * FdbUtils.downloadModel returns for this class and copies it into the given Realm in one
 * transaction.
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
 * Label warning links from First Databank.
 */
@Api(path = "label_warning_drug_links")
public class LabelWarningDrugLink extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    /**
     * Realm does not store ignored fields, so this text is dropped on save and reads back as null
     * from stored copies.
     */
    @Ignore
    public String label_warning_text;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<LabelWarningDrugLink> objects = FdbUtils.downloadModel(context, LabelWarningDrugLink.class);
        // If an id is already in the Realm or repeats in the list, copyToRealm throws, the
        // transaction is cancelled and none of the batch is kept.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(objects));
    }

}
