/*
 * Saves drug administration routes into Realm: downloadAndSaveModel copies the list from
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
 * Routes from First Databank.
 */
@Api(path = "routes")
public class Route extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    /**
     * Apart from id, this is the only field Realm stores for a route.
     */
    public String short_description;

    /**
     * All fields from here down are ignored by Realm, so a saved route reads them back as null or
     * false; is_discretionary_route is held as a String, not a boolean.
     */
    @Ignore
    public String long_description;
    @Ignore
    public String adverb;
    @Ignore
    public String is_discretionary_route;
    @Ignore
    public String discretionary_route_admin_text;
    @Ignore
    public boolean is_continuous;
    @Ignore
    public String fdb_route_id;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        final List<Route> objects = FdbUtils.downloadModel(context, Route.class);
        // An id already present or repeated makes copyToRealm throw, cancelling the transaction
        // with nothing from the batch kept.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(objects));
    }

}
