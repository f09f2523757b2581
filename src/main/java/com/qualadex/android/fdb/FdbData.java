/*
 * Holds one process-wide handle to the drug database and the Realm configuration used to open it.
 * initialize must run first, on a worker thread. It compares a stored data version with the
 * built-in one and removes the old file when they differ. It then either relies on a seed file
 * shipped in assets or rebuilds the store through FdbUtils.createDatabase, and finally builds
 * mConfiguration. getDrug, getRealmInstance and searchDrug each open a Realm from that
 * configuration, so they depend on initialize having run.
 */
package com.qualadex.android.fdb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PatientEducationMonographSection;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

import java.io.File;

public class FdbData {
    public static final String FDB_REALM = "fdb.realm";

    private static final String FDB_DATA_VERSION_UPGRADE_KEY = "fdb_data_version_upgrade_key";

    private static FdbData instance;

    /**
     * Limits the schema to these model classes; FdbUtils builds its configuration with the same
     * module, so both open the file with one schema.
     */
    @RealmModule(classes =
            {Classification.class, CounselingMessage.class,
                    DispensableGeneric.class, DrugDiseaseContraindication.class,
                    DrugDrugInteraction.class, DrugSearch.class, GenericDrug.class,
                    GenericDrugRoute.class, LabelWarningDrugLink.class,
                    PatientEducationMonograph.class, PatientEducationMonographSection.class,
                    PrecautionsGeriatric.class, PrecautionsLactation.class,
                    PrecautionsPregnancy.class, RealmString.class, Route.class,
                    SideEffectLink.class})
    public static class FdbDataModel {
    }

    /**
     * Assigned only at the end of initialize and null until then.
     */
    private RealmConfiguration mConfiguration;

    private FdbData() {
        Debug.v();
    }

    /**
     * Get the singleton instance of the class.
     */
    public static synchronized FdbData getInstance() {
        // Created lazily; synchronized so threads calling at the same moment get the same
        // instance.
        if (instance == null) {
            instance = new FdbData();
        }
        return instance;
    }

    @NonNull
    public GenericDrug getDrug(long id) {
        Realm realm = Realm.getInstance(mConfiguration);
        RealmQuery<GenericDrug> query = realm.where(GenericDrug.class);
        query.equalTo("id", id);
        // Returns at once with a placeholder object that Realm fills in when the background query
        // finishes, so callers check isLoaded or listen for changes before reading fields.
        return query.findFirstAsync();
    }

    public Realm getRealmInstance() {
        return Realm.getInstance(mConfiguration);
    }

    @SuppressLint("CommitPrefEdits")
    @WorkerThread
    public void initialize(@NonNull Context context) {
        Debug.v();

        long time = System.currentTimeMillis();

        Utils.checkOnWorkerThread();

        context = context.getApplicationContext();

        Realm.init(context);

        long newVersion = 5694;
        Debug.v("Checking for upgrade.");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to -1 when nothing is stored, so a fresh install always counts as a version
        // change.
        long oldVersion = prefs.getLong(FDB_DATA_VERSION_UPGRADE_KEY, -1);
        Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);
        if (oldVersion != newVersion) {
            File file = new File(context.getFilesDir(), FDB_REALM);
            // The delete call sits inside the log arguments and runs whatever the log level;
            // removing this line would also stop the old file from being deleted.
            Debug.v("Data file exits: %b, delete: %b", file.exists(), file.delete());
        }

        Debug.v("Setting up realm file from assets.");
        boolean assetFileExists = false;
        try {
            // Check whether the seed file exists in assets.
            context.getAssets().open(FDB_REALM);
            assetFileExists = true;
        } catch (Exception ignored) {
        }
        Debug.v("Seed file provided: %b", assetFileExists);
        // Rebuilds only when no seed ships and the version changed; with a seed, the assetFile
        // option below supplies the data instead.
        if (!assetFileExists && oldVersion != newVersion) {
            // No seed ships: the store is built from the drug-data service, once per data version
            FdbUtils.createDatabase(context);
        }
        // Saved after any rebuild so the next start skips both the delete and the rebuild;
        // createDatabase reports failed resources instead of throwing, so the version is saved
        // either way.
        if (oldVersion != newVersion) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(FDB_DATA_VERSION_UPGRADE_KEY, newVersion);
            edit.commit();
        }

        RealmConfiguration.Builder realmConfigBuilder = new RealmConfiguration.Builder();
        // Uses the same schema version as FdbUtils.createDatabase.
        realmConfigBuilder = realmConfigBuilder.name(FDB_REALM).modules(new FdbDataModel()).schemaVersion(5694);
        if (assetFileExists) {
            // Realm copies this asset into place only when no database file exists yet, which is
            // why the file was deleted above on a version change.
            realmConfigBuilder = realmConfigBuilder.assetFile(FDB_REALM);
        }

        mConfiguration = realmConfigBuilder.build();

        Debug.v("Time: %dms", System.currentTimeMillis() - time);
    }

    public RealmResults<DrugSearch> searchDrug(String query) {
        Realm realm = Realm.getInstance(mConfiguration);
        RealmQuery<DrugSearch> realmQuery = realm.where(DrugSearch.class);
        // Case-insensitive substring search.
        realmQuery.contains("realm_strings.value", query, Case.INSENSITIVE);
        // For an empty or null query, results are narrowed to generic-name rows.
        if (TextUtils.isEmpty(query)) {
            realmQuery.equalTo("is_generic", true);
        }
        // Results load in the background and are ordered by the name field.
        return realmQuery.findAllAsync().sort("name");
    }
}
