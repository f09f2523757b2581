/*
 * Realm model that ties one Route to the safety data for a generic drug: side-effect links,
 * drug-drug interactions, disease contraindications, and pregnancy, lactation and geriatric
 * precautions. Each category appears twice, once as an id array that Realm does not persist and
 * once as a persisted RealmList of linked objects.
 */
package com.qualadex.android.fdb.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * Generic drug routes from First Databank.
 */
public class GenericDrugRoute extends RealmObject {

    public Route route;

    // Ids are not stored by Realm; the RealmLists below hold the linked objects.

    @Ignore
    public long id;
    /**
     * Each id array starts empty rather than null, so code that loops over it before it is filled
     * sees zero elements.
     */
    @Ignore
    public long[] side_effect_link_ids = new long[0];
    @Ignore
    public long[] drug_drug_interaction_ids = new long[0];
    @Ignore
    public long[] drug_disease_contraindication_ids = new long[0];

    @Ignore
    public long[] precautions_pregnancy_ids = new long[0];
    @Ignore
    public long[] precautions_lactation_ids = new long[0];
    @Ignore
    public long[] precautions_geriatric_ids = new long[0];

    /**
     * Each list starts as an empty unmanaged RealmList, so objects can be added to it before this
     * object is copied into Realm.
     */
    public RealmList<SideEffectLink> sideEffectLinks = new RealmList<>();
    public RealmList<DrugDrugInteraction> drugDrugInteractions = new RealmList<>();
    public RealmList<DrugDiseaseContraindication> drugDiseaseContraindications = new RealmList<>();

    public RealmList<PrecautionsPregnancy> precautionsPregnancies = new RealmList<>();
    public RealmList<PrecautionsLactation> precautionsLactations = new RealmList<>();
    public RealmList<PrecautionsGeriatric> precautionsGeriatrics = new RealmList<>();

}
