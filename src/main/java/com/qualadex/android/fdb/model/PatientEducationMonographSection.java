package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * An object that contains sections of
 * {@link PatientEducationMonograph}.
 */
public class PatientEducationMonographSection extends RealmObject {

    public String sectionCode;
    public String text;

    @Ignore
    public String title;
    @Ignore
    public int sequence;

}
