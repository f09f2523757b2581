// Stand-in for Realm (io.realm:realm-android-library): Realm is served, but its storage engine is a
// native library with no JVM build, so it cannot run on the JVM host. This stand-in keeps the
// RealmObjects in memory and answers the queries the app makes.
// A model's list of linked objects or values.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
