/*
 * Saves geriatric precaution records into Realm: downloadAndSaveModel copies the list from
 * FdbUtils.downloadModel in one transaction, and only id, severity_description and narrative
 * outlive the save.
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
 * Geriatric precautions from First Databank.
 */
@Api(path = "precautions_geriatrics")
public class PrecautionsGeriatric extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    public String severity_description;
    public String narrative;

    /**
     * Every field from here down is ignored by Realm, so the severity code, risk flags and list
     * memberships are lost on save; stored copies read back null for strings and false for
     * booleans.
     */
    @Ignore
    public String severity;
    @Ignore
    public String precautions_geriatric_description;
    @Ignore
    public boolean has_cardiovascular_risk;
    @Ignore
    public boolean has_renal_risk;
    @Ignore
    public boolean has_neurological_risk;
    @Ignore
    public boolean has_pulmonary_risk;
    @Ignore
    public boolean has_hepatic_risk;
    @Ignore
    public boolean has_endocrine_risk;
    @Ignore
    public boolean is_on_HEDIS_list;
    @Ignore
    public boolean is_on_Beers_list;
    @Ignore
    public boolean is_on_STOPP_list;
    @Ignore
    public String fdb_precautions_geriatric_id;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<PrecautionsGeriatric> objects = FdbUtils.downloadModel(context, PrecautionsGeriatric.class);
        // An id already stored or repeated in the list makes copyToRealm throw, which rolls back
        // the transaction and leaves the Realm as it was.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(objects));
    }

}
