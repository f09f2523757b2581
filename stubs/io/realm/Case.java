// Stand-in for Realm (io.realm:realm-android-library): Realm is served, but its storage engine is a
// native library with no JVM build, so it cannot run on the JVM host. This stand-in keeps the
// RealmObjects in memory and answers the queries the app makes.
// Whether a string condition minds the case of letters.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
