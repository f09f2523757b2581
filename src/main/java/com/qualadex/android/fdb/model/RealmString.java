package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;

/**
 * Wraps a single indexed String so it can be stored as a Realm object.
 */
public class RealmString extends RealmObject {

    @Index
    public String value;

    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }

}
