/*
 * Downloads counseling messages and saves them to Realm in one write transaction, keyed by id,
 * with the patient and professional texts persisted.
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

@Api(path = "counseling_messages")
public class CounselingMessage extends RealmObject
        implements RealmModelDownloader {

    @PrimaryKey
    public long id;
    public String patient_text;
    public String professional_text;

    /**
     * priority is kept only in memory and never stored in Realm.
     */
    @Ignore
    public int priority;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<CounselingMessage> values = FdbUtils.downloadModel(context, CounselingMessage.class);
        // copyToRealm throws on an id already stored, and executeTransaction then cancels the
        // write, so none of the list is saved.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(values));
    }
}
