// Stand-in for Realm (io.realm:realm-android-library): Realm is served, but its storage engine is a
// native library with no JVM build, so it cannot run on the JVM host. This stand-in keeps the
// RealmObjects in memory and answers the queries the app makes.
// Each store is named by its configuration and shared by the Realm instances opened on it. Write
// transactions take the store's write lock; a failed executeTransaction is not rolled back.
package io.realm;

import android.content.Context;

import androidx.annotation.NonNull;

import io.realm.annotations.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands out Realm instances over stores shared by file name; each instance keeps its own
 * transaction flag while the store's lock serialises writers across instances, and copyToRealm()
 * copies objects by reflection into the store's per-class lists, which queries read through
 * getStoredObjects().
 */
public class Realm {

    public interface Transaction {
        void execute(@NonNull Realm realm);
    }

    private static class Store {
        final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
    }

    private static final Map<String, Store> sStores = new HashMap<>();
    private static Context sApplicationContext;
    private static RealmConfiguration sDefaultConfiguration;

    private final RealmConfiguration mConfiguration;
    private final Store mStore;
    private boolean mInTransaction;

    private Realm(RealmConfiguration configuration, Store store) {
        mConfiguration = configuration;
        mStore = store;
    }

    public static synchronized void init(@NonNull Context context) {
        if (sApplicationContext == null) {
            sApplicationContext = context.getApplicationContext();
        }
    }

    static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    @NonNull
    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        return getInstance(sDefaultConfiguration);
    }

    @NonNull
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Store store = sStores.get(configuration.getRealmFileName());
        if (store == null) {
            store = new Store();
            sStores.put(configuration.getRealmFileName(), store);
        }
        return new Realm(configuration, store);
    }

    public static synchronized void setDefaultConfiguration(@NonNull RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public void beginTransaction() {
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        mStore.writeLock.lock();
        mInTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        mInTransaction = false;
        mStore.writeLock.unlock();
    }

    /**
     * Closes this instance, ending a write transaction left open; the store stays for the other
     * instances opened on it.
     */
    public void close() {
        if (mInTransaction) {
            commitTransaction();
        }
    }

    public void executeTransaction(@NonNull Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /**
     * Stores a copy of the object and of the objects it links to that are not stored yet (the
     * fields marked @Ignore keep their defaults), and returns the stored copy.
     */
    @NonNull
    public <E extends RealmObject> E copyToRealm(@NonNull E object) {
        // No primary-key check is made here: copying two objects with equal keys stores both,
        // where Realm throws on the duplicate.
        checkInTransaction();
        return copy(object, new IdentityHashMap<>());
    }

    @NonNull
    public <E extends RealmObject> List<E> copyToRealm(@NonNull Iterable<E> objects) {
        checkInTransaction();
        Map<RealmObject, RealmObject> copies = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copy(object, copies));
        }
        return stored;
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (mStore.objects) {
            for (List<RealmObject> objects : mStore.objects.values()) {
                for (RealmObject object : objects) {
                    // Detached objects keep their field values and stay readable in this stub,
                    // whereas Realm invalidates deleted objects so that reading them throws.
                    object.mStore = null;
                }
            }
            mStore.objects.clear();
        }
    }

    @NonNull
    public <E extends RealmObject> RealmQuery<E> where(@NonNull Class<E> clazz) {
        Set<Class<?>> schema = mConfiguration.getSchema();
        if (schema != null && !schema.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
        }
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> getStoredObjects(Class<E> clazz) {
        synchronized (mStore.objects) {
            List<RealmObject> objects = mStore.objects.get(clazz);
            return objects != null ? new ArrayList<>((List<E>) objects) : new ArrayList<>();
        }
    }

    private void checkInTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, Map<RealmObject, RealmObject> copies) {
        if (object.mStore == mStore) {
            return object;
        }
        RealmObject copy = copies.get(object);
        if (copy != null) {
            return (E) copy;
        }
        try {
            copy = object.getClass().getDeclaredConstructor().newInstance();
            copies.put(object, copy);
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value instanceof RealmObject) {
                        value = copy((RealmObject) value, copies);
                    } else if (value instanceof RealmList) {
                        RealmList<Object> list = new RealmList<>();
                        for (Object item : (RealmList<?>) value) {
                            list.add(item instanceof RealmObject ? copy((RealmObject) item, copies) : item);
                        }
                        value = list;
                    }
                    field.set(copy, value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getName(), e);
        }
        copy.mStore = mStore;
        synchronized (mStore.objects) {
            List<RealmObject> objects = mStore.objects.get(copy.getClass());
            if (objects == null) {
                objects = new ArrayList<>();
                mStore.objects.put(copy.getClass(), objects);
            }
            objects.add(copy);
        }
        return (E) copy;
    }
}
