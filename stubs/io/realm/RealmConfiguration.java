// Stand-in for Realm (io.realm:realm-android-library): Realm is served, but its storage engine is a
// native library with no JVM build, so it cannot run on the JVM host. This stand-in keeps the
// RealmObjects in memory and answers the queries the app makes.
// A configuration names a store and, through its modules, the classes of its schema.
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.annotations.RealmModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {

    private static final String DEFAULT_REALM_NAME = "default.realm";

    private final String mRealmFileName;
    private final Set<Class<?>> mSchema;

    private RealmConfiguration(Builder builder) {
        mRealmFileName = builder.mFileName;
        mSchema = builder.mSchema;
    }

    @NonNull
    public String getRealmFileName() {
        return mRealmFileName;
    }

    /**
     * The model classes of the schema; null when no module limits them.
     */
    @Nullable
    Set<Class<?>> getSchema() {
        return mSchema;
    }

    public static class Builder {

        private String mFileName = DEFAULT_REALM_NAME;
        private Set<Class<?>> mSchema;

        public Builder() {
            if (!Realm.isInitialized()) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        /**
         * The seed is a file in Realm's native format, which the stand-in cannot read: the store
         * starts empty.
         */
        @NonNull
        public Builder assetFile(@NonNull String assetFile) {
            return this;
        }

        /**
         * The store lives in memory, so there is never an older schema to migrate or delete.
         */
        @NonNull
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        @NonNull
        public Builder modules(@NonNull Object baseModule, @NonNull Object... additionalModules) {
            mSchema = new HashSet<>();
            addModule(baseModule);
            for (Object module : additionalModules) {
                addModule(module);
            }
            return this;
        }

        private void addModule(Object module) {
            RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(module.getClass().getCanonicalName()
                        + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            mSchema.addAll(Arrays.asList(annotation.classes()));
        }

        @NonNull
        public Builder name(@NonNull String filename) {
            if (filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            mFileName = filename;
            return this;
        }

        /**
         * See deleteRealmIfMigrationNeeded(): with no older schema, the version has nothing to check.
         */
        @NonNull
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: "
                        + schemaVersion);
            }
            return this;
        }

        @NonNull
        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
