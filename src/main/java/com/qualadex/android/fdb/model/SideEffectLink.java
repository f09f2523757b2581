/*
 * Saves side effect links into Realm: downloadAndSaveModel copies the list from
 * FdbUtils.downloadModel in one transaction, persisting id plus the condition, frequency and
 * severity descriptions.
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
 * Side effect links from First Databank.
 */
@Api(path = "side_effect_links")
public class SideEffectLink extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    public String condition_description;
    public String frequency_of_occurrence_code_description;
    public String severity_description;

    /**
     * The condition id and the visibility, contact-physician and lab test descriptions below are
     * ignored by Realm, so they are dropped on save and read back as null.
     */
    @Ignore
    public String fdb_condition_id;
    @Ignore
    public String visibility_code_description;
    @Ignore
    public String contact_physician_code_description;
    @Ignore
    public String labTest_code_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<SideEffectLink> objects = FdbUtils.downloadModel(context, SideEffectLink.class);
        // If an id is already stored or appears twice in the list, copyToRealm throws and the
        // transaction is rolled back, so none of the links are saved.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(objects));
    }

}
