// Stand-in for Realm (io.realm:realm-android-library): Realm is served, but its storage engine is a
// native library with no JVM build, so it cannot run on the JVM host. This stand-in keeps the
// RealmObjects in memory and answers the queries the app makes.
// A query over the stored objects of one class. A field name may go through links and lists
// ("realm_strings.value"): a condition holds when any value reached that way meets it.
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private static final Map<String, Field> sFields = new ConcurrentHashMap<>();

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Predicate<E>> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    @NonNull
    public RealmQuery<E> contains(@NonNull String fieldName, @Nullable String value, @NonNull Case casing) {
        final String part = value != null ? value : "";
        return addCondition(fieldName, fieldValue -> fieldValue instanceof String && (casing == Case.INSENSITIVE
                ? ((String) fieldValue).toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT))
                : ((String) fieldValue).contains(part)));
    }

    @NonNull
    public RealmQuery<E> equalTo(@NonNull String fieldName, @Nullable Boolean value) {
        return addCondition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    @NonNull
    public RealmQuery<E> equalTo(@NonNull String fieldName, @Nullable Long value) {
        return addCondition(fieldName, fieldValue -> value != null && fieldValue instanceof Number
                ? ((Number) fieldValue).longValue() == value : Objects.equals(fieldValue, value));
    }

    @NonNull
    public RealmQuery<E> equalTo(@NonNull String fieldName, @Nullable String value) {
        return addCondition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public long count() {
        return findAll().size();
    }

    @NonNull
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E object : mRealm.getStoredObjects(mClass)) {
            if (matches(object)) {
                results.add(object);
            }
        }
        return results;
    }

    /**
     * Realm loads these in the background; the in-memory store answers at once.
     */
    @NonNull
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    @Nullable
    public E findFirst() {
        for (E object : mRealm.getStoredObjects(mClass)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Realm loads this in the background; the in-memory store answers at once.
     */
    public E findFirstAsync() {
        return findFirst();
    }

    /**
     * A field name is looked up only when an object is tested. A wrong name therefore gives no
     * error while the class has no stored objects, whereas Realm rejects it as soon as the
     * condition is added.
     */
    private RealmQuery<E> addCondition(String fieldName, Predicate<Object> test) {
        final String[] path = fieldName.split("\\.");
        mConditions.add(object -> {
            List<Object> values = new ArrayList<>();
            collectValues(object, path, 0, values);
            for (Object value : values) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    private boolean matches(E object) {
        for (Predicate<E> condition : mConditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }

    private static void collectValues(Object object, String[] path, int index, List<Object> values) {
        if (index == path.length) {
            values.add(object);
        } else if (object instanceof List) {
            for (Object item : (List<?>) object) {
                collectValues(item, path, index, values);
            }
        } else if (object != null) {
            collectValues(getFieldValue(object, path[index]), path, index + 1, values);
        }
    }

    static Object getFieldValue(@NonNull Object object, @NonNull String fieldName) {
        String key = object.getClass().getName() + "." + fieldName;
        Field field = sFields.get(key);
        for (Class<?> c = object.getClass(); field == null && c != null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                sFields.put(key, field);
            } catch (NoSuchFieldException ignored) {
            }
        }
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                    + object.getClass().getSimpleName() + "'.");
        }
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
