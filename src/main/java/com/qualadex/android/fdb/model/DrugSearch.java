/*
 * Realm record that pairs a name and a generic flag with a generic drug id.
 */
package com.qualadex.android.fdb.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class DrugSearch extends RealmObject {

    public RealmList<RealmString> realm_strings;
    public String name;
    public long generic_drug_id;
    public boolean is_generic;
}
