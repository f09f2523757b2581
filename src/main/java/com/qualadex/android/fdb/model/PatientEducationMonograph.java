/*
 * Saves patient education monographs, each holding a list of sections, into Realm:
 * downloadAndSaveModel copies the list from FdbUtils.downloadModel in one transaction.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * Patient Education Monographs from First Databank.
 */
@Api(path = "patient_education_monographs")
public class PatientEducationMonograph extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    /**
     * copyToRealm copies these section objects along with each monograph, but only their
     * sectionCode and text are stored because title and sequence are ignored fields.
     */
    public RealmList<PatientEducationMonographSection> sections;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<PatientEducationMonograph> objects = FdbUtils.downloadModel(context, PatientEducationMonograph.class);
        // Sections have no primary key, so each save adds new section rows instead of matching
        // existing ones, while a repeated monograph id makes copyToRealm throw and cancels the
        // batch.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(objects));
    }

}
