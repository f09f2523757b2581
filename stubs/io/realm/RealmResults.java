// Stand-in for Realm (io.realm:realm-android-library): Realm is served, but its storage engine is a
// native library with no JVM build, so it cannot run on the JVM host. This stand-in keeps the
// RealmObjects in memory and answers the queries the app makes.
// The objects a query found.
package io.realm;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults() {
    }

    /**
     * A copy of these results in ascending order of the field (nulls first).
     */
    @NonNull
    public RealmResults<E> sort(@NonNull String fieldName) {
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        Collections.sort(sorted, (first, second) -> {
            Object a = RealmQuery.getFieldValue(first, fieldName);
            Object b = RealmQuery.getFieldValue(second, fieldName);
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            @SuppressWarnings("unchecked")
            int order = ((Comparable<Object>) a).compareTo(b);
            return order;
        });
        return sorted;
    }
}
