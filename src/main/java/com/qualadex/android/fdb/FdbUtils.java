/*
 * Builds the drug database from the remote drug-data service when no seed file ships.
 * createDatabase deletes any existing file and opens a fresh Realm with the shared FdbData module.
 * It then clears that Realm and has each class in sResources download and store its own rows
 * through RealmModelDownloader, which can call downloadModel to fetch and parse a JSON list. Last,
 * it derives the DrugSearch table from the stored GenericDrug rows so FdbData.searchDrug can match
 * any generic or brand name. Failures are written as preseed messages through SyncContentAdapter
 * rather than thrown.
 */
package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.sync.SyncContentAdapter;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class FdbUtils {
    private static final String FDB_API_BASE_URL = "https://drug-data-service.example/v1/apps/1/";

    /**
     * Download order; each class must implement RealmModelDownloader and have a no-argument
     * constructor, since createDatabase instantiates it reflectively. GenericDrug comes last, and
     * its rows feed the search table.
     */
    private static List<Class<? extends RealmObject>> sResources = new ArrayList<>();

    static {
        sResources.add(Route.class);
        sResources.add(PrecautionsGeriatric.class);
        sResources.add(Classification.class);
        sResources.add(DispensableGeneric.class);
        sResources.add(SideEffectLink.class);
        sResources.add(CounselingMessage.class);
        sResources.add(LabelWarningDrugLink.class);
        sResources.add(DrugDiseaseContraindication.class);
        sResources.add(PrecautionsLactation.class);
        sResources.add(PrecautionsPregnancy.class);
        sResources.add(DrugDrugInteraction.class);
        sResources.add(PatientEducationMonograph.class);
        sResources.add(GenericDrug.class);
    }

    /**
     * Drops and recreates the database.
     */
    @WorkerThread
    public static void createDatabase(@NonNull Context context) {
        Debug.v();

        long time = System.currentTimeMillis();

        Utils.checkOnWorkerThread();

        Context applicationContext = context.getApplicationContext();
        File file = new File(applicationContext.getFilesDir(), FdbData.FDB_REALM);
        // As in FdbData.initialize, the deletion runs as a log argument, so this line is not just
        // logging.
        Debug.v("Data file exits: %b, delete: %b", file.exists(), file.delete());

        Realm.init(applicationContext);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name(FdbData.FDB_REALM)
                .modules(new FdbData.FdbDataModel())
                .schemaVersion(5694)
                .deleteRealmIfMigrationNeeded()
                .build();
        // Sets the process-wide default, so later Realm.getDefaultInstance calls open this file.
        Realm.setDefaultConfiguration(realmConfig);
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(r -> {
            // Empties the store even if the file could not be deleted, so downloads start from
            // zero rows.
            r.deleteAll();
        });

        for (Class<? extends RealmObject> resourceClass : sResources) {
            try {
                // A cast failure or download exception falls into the catch below, so one bad
                // resource does not stop the rest.
                RealmModelDownloader modelDownloader = (RealmModelDownloader) resourceClass.newInstance();
                modelDownloader.downloadAndSaveModel(context, realm);
                Debug.v("Resource %d %s", realm.where(resourceClass).count(), resourceClass.getSimpleName());
                // A resource that downloads without error but stores no rows is still reported.
                if (realm.where(resourceClass).count() == 0) {
                    SyncContentAdapter.writePreseedFileMessage(context, "content_sync_error ERROR Resource " + resourceClass.getSimpleName() + " was not downloaded");
                }
            } catch (Exception e) {
                SyncContentAdapter.writePreseedFileMessage(context, "content_sync_error ERROR Resource " + resourceClass.getSimpleName() + ", exception: " + e);
            }
        }
        Debug.v("Database created time: %dms", System.currentTimeMillis() - time);

        Debug.v("Building search table");
        RealmResults<GenericDrug> genericDrugs = realm.where(GenericDrug.class).findAll();
        int total = genericDrugs.size();
        int count = 0;
        // Example: a drug with generic name a and brand names B and C gives rows a (is_generic
        // true), B and C (false), each holding all three strings, so searching for B also returns
        // row a.
        for (GenericDrug genericDrug : genericDrugs) {
            count += 1;
            // Logs progress every 100 drugs: at 100, 200, 300 and so on.
            if (count % 100 == 0) {
                Debug.v("completed %d of %d", count, total);
            }
            RealmList<RealmString> drugNames = new RealmList<>();
            // Generic names come first, then brand names, in one list shared by the rows created
            // below.
            drugNames.addAll(genericDrug.genericNames);
            drugNames.addAll(genericDrug.brandNames);
            for (RealmString realmString : drugNames) {
                // Opens one transaction per name rather than one per drug.
                realm.executeTransaction(r -> {
                    DrugSearch drugSearch = r.where(DrugSearch.class).equalTo("name", realmString.value).findFirst();
                    if (drugSearch != null) {
                        // A name already stored for an earlier drug keeps that drug's
                        // generic_drug_id and gains this drug's names as extra search strings.
                        drugSearch.realm_strings.addAll(drugNames);
                    } else {
                        drugSearch = new DrugSearch();
                        drugSearch.generic_drug_id = genericDrug.id;
                        drugSearch.name = realmString.value;
                        drugSearch.is_generic = genericDrug.genericNames.contains(realmString);
                        drugSearch.realm_strings = drugNames;
                        r.copyToRealm(drugSearch);
                    }
                });
            }
        }

        Debug.v("Total time: %dms", System.currentTimeMillis() - time);
        realm.close();
    }

    @Nullable
    public static <T extends RealmModelDownloader> List<T> downloadModel(@NonNull Context context,
                                                                         @NonNull Class<T> modelClass) {
        Debug.v("Model: %s", modelClass);
        try {
            // The model class's Api annotation supplies both the URL path and the JSON key; a
            // missing annotation throws here and ends in the catch.
            Api api = modelClass.getAnnotation(Api.class);
            String path = api.path();
            String content = new NetworkClient.Builder(context)
                    .setUrl(FDB_API_BASE_URL + path)
                    .buildAndRunSynchronously().content;
            // The response must be an object with an array under the same key as the path: for
            // path p, the URL is the base plus p and the rows are read from field p.
            JsonObject object = JsonParser.parseString(content).getAsJsonObject();
            JsonArray elements = object.getAsJsonArray(path);
            // Builds the List<T> type at run time so Gson creates instances of the given model
            // class.
            Type type = TypeToken.getParameterized(List.class, modelClass).getType();
            return new Gson().fromJson(elements, type);
        } catch (Exception e) {
            Debug.v("Exception: %s", e);
            return null;
        }
    }
}
