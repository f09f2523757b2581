// Stand-in for Realm (io.realm:realm-android-library): Realm is served, but its storage engine is a
// native library with no JVM build, so it cannot run on the JVM host. This stand-in keeps the
// RealmObjects in memory and answers the queries the app makes.
// The base class of stored models.
package io.realm;

public abstract class RealmObject {

    // The store this object is kept in (null while unmanaged); transient so that Gson leaves it out
    transient Object mStore;
}
