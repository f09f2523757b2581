/*
 * Stores generic drugs together with links to the reference rows they use. The download delivers
 * names as string arrays and related rows as id arrays in Ignore fields. downloadAndSaveModel
 * turns each of these into RealmList links inside one transaction, looking the ids up among rows
 * already in Realm, and then copies the drug. Classification, Route, DispensableGeneric and the
 * interaction, contraindication, precaution and message tables must be saved before this runs;
 * otherwise their lookups find nothing and the links stay empty.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "generic_drugs")
public class GenericDrug extends RealmObject
        implements RealmModelDownloader {

    /**
     * This is the primary key, so copyToRealm fails if a drug with this id is already stored.
     */
    @PrimaryKey
    public long id;
    public String monograph_desc;

    /**
     * These persisted link lists are filled by downloadAndSaveModel from the Ignore arrays below.
     * One stored RealmString may be shared by several drugs.
     */
    public RealmList<RealmString> brandNames;
    public RealmList<Classification> classifications;
    public RealmList<DispensableGeneric> dispensableGenerics;
    public RealmList<PrecautionsGeriatric> precautionsGeriatrics;
    public RealmList<PrecautionsLactation> precautionsLactations;
    /**
     * routes has no matching id array; downloadAndSaveModel works on the GenericDrugRoute objects
     * already in this list.
     */
    public RealmList<GenericDrugRoute> routes;
    public RealmList<DrugDiseaseContraindication> drugDiseaseContraindications;
    public RealmList<DrugDrugInteraction> drugDrugInteractions;
    public RealmList<PrecautionsPregnancy> precautionsPregnancies;
    public RealmList<RealmString> genericNames;
    public RealmList<CounselingMessage> counselingMessages;
    public RealmList<LabelWarningDrugLink> labelWarningDrugLinks;
    public RealmList<PatientEducationMonograph> patientEducationMonographs;
    public RealmList<RealmString> phoneticPronunciations;

    /**
     * Realm does not store the Ignore arrays. They matter only between the download and the save.
     */
    @Ignore
    public String[] brand_names;
    @Ignore
    public String[] generic_names;
    @Ignore
    public long[] classification_ids;
    @Ignore
    public long[] dispensable_generic_ids;
    @Ignore
    public long[] drug_drug_interaction_ids;
    @Ignore
    public long[] drug_disease_contraindication_ids;
    @Ignore
    public long[] precautions_pregnancy_ids;
    @Ignore
    public long[] precautions_lactation_ids;
    @Ignore
    public long[] precautions_geriatric_ids;
    @Ignore
    public long[] counseling_message_ids;
    @Ignore
    public long[] label_warning_drug_link_ids;
    @Ignore
    public long[] patient_education_monograph_ids;
    @Ignore
    public String[] phonetic_pronunciation;

    {
        // Initialize arrays and collections.
        brand_names = new String[0];
        // Every array starts empty and every list starts non-null, so the loops in
        // downloadAndSaveModel run zero times, instead of failing, when a field is never assigned.
        brandNames = new RealmList<>();
        generic_names = new String[0];
        genericNames = new RealmList<>();
        phonetic_pronunciation = new String[0];
        phoneticPronunciations = new RealmList<>();
        classification_ids = new long[0];
        classifications = new RealmList<>();
        dispensable_generic_ids = new long[0];
        dispensableGenerics = new RealmList<>();
        routes = new RealmList<>();
        drug_drug_interaction_ids = new long[0];
        drugDrugInteractions = new RealmList<>();
        drug_disease_contraindication_ids = new long[0];
        drugDiseaseContraindications = new RealmList<>();
        precautions_pregnancy_ids = new long[0];
        precautionsPregnancies = new RealmList<>();
        precautions_lactation_ids = new long[0];
        precautionsLactations = new RealmList<>();
        precautions_geriatric_ids = new long[0];
        precautionsGeriatrics = new RealmList<>();
        counseling_message_ids = new long[0];
        counselingMessages = new RealmList<>();
        label_warning_drug_link_ids = new long[0];
        labelWarningDrugLinks = new RealmList<>();
        patient_education_monograph_ids = new long[0];
        patientEducationMonographs = new RealmList<>();
    }

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // values are unmanaged objects. Their Ignore arrays are read before each object is copied.
        final List<GenericDrug> values = FdbUtils.downloadModel(context, GenericDrug.class);

        // One transaction covers all drugs, so the lookups see rows stored earlier, and an
        // exception anywhere cancels every write from this call.
        realm.executeTransaction(transactionRealm -> {
            for (GenericDrug model : values) {
                // Move names and IDs into their linked models.
                RealmString realmString;
                // A stored RealmString with the same value is reused when one exists; otherwise a
                // new unmanaged one is added and gets stored when the model is copied at the end
                // of this iteration. For example, if an earlier drug in this batch saved "X", a
                // later drug finds that row because the earlier copy has already run.
                if (model.brand_names != null) {
                    for (String name : model.brand_names) {
                        realmString = transactionRealm.where(RealmString.class)
                                .equalTo("value", name)
                                .findFirst();
                        if (realmString == null) {
                            realmString = new RealmString(name);
                        }
                        model.brandNames.add(realmString);
                    }
                }
                // Generic names use the same lookup, which matches on value only, so a string
                // first stored as a brand name is reused here too.
                if (model.generic_names != null) {
                    for (String name : model.generic_names) {
                        realmString = transactionRealm.where(RealmString.class)
                                .equalTo("value", name)
                                .findFirst();
                        if (realmString == null) {
                            realmString = new RealmString(name);
                        }
                        model.genericNames.add(realmString);
                    }
                }
                // Pronunciations skip the lookup and always create a new RealmString, never
                // reusing a stored one.
                if (model.phonetic_pronunciation != null) {
                    for (String name : model.phonetic_pronunciation) {
                        realmString = new RealmString(name);
                        model.phoneticPronunciations.add(realmString);
                    }
                }

                // Each id pulls every stored Classification with that id. Ids not yet stored add
                // nothing, and repeated ids add repeats. For example, ids {3, 7} with only 3
                // stored leave one link.
                for (long classificationId : model.classification_ids) {
                    model.classifications.addAll(transactionRealm.where(Classification.class)
                            .equalTo("id", classificationId)
                            .findAll());
                }
                // id is DispensableGeneric's primary key, so each id adds at most one row.
                for (long dispensableGenericId : model.dispensable_generic_ids) {
                    model.dispensableGenerics.addAll(transactionRealm.where(DispensableGeneric.class)
                            .equalTo("id", dispensableGenericId)
                            .findAll());
                }

                // Each route is completed in place before the drug is copied, so copyToRealm
                // carries its links and its Route reference along with it.
                for (GenericDrugRoute route : model.routes) {
                    // Use the stored Route with the same id.
                    final Route storedRoute = transactionRealm.where(Route.class)
                            .equalTo("id", route.id)
                            .findFirst();
                    // If no Route with this id is stored, findFirst returns null and the route is
                    // saved without one.
                    route.route = storedRoute;

                    // The route's own id arrays are resolved the same way as the drug's, against
                    // rows already in this Realm.
                    for (long sideEffectLinkId : route.side_effect_link_ids) {
                        route.sideEffectLinks.addAll(transactionRealm.where(SideEffectLink.class)
                                .equalTo("id", sideEffectLinkId)
                                .findAll());
                    }

                    // A route keeps its own interaction and contraindication lists, separate from
                    // the drug-level lists filled below.
                    for (long drugDrugInteractionId : route.drug_drug_interaction_ids) {
                        route.drugDrugInteractions.addAll(transactionRealm.where(DrugDrugInteraction.class)
                                .equalTo("id", drugDrugInteractionId)
                                .findAll());
                    }
                    for (long drugDiseaseContraindicationId : route.drug_disease_contraindication_ids) {
                        route.drugDiseaseContraindications.addAll(transactionRealm.where(DrugDiseaseContraindication.class)
                                .equalTo("id", drugDiseaseContraindicationId)
                                .findAll());
                    }

                    for (long precautionsPregnancyId : route.precautions_pregnancy_ids) {
                        route.precautionsPregnancies.addAll(transactionRealm.where(PrecautionsPregnancy.class)
                                .equalTo("id", precautionsPregnancyId)
                                .findAll());
                    }
                    for (long precautionsLactationId : route.precautions_lactation_ids) {
                        route.precautionsLactations.addAll(transactionRealm.where(PrecautionsLactation.class)
                                .equalTo("id", precautionsLactationId)
                                .findAll());
                    }
                    for (long precautionsGeriatricId : route.precautions_geriatric_ids) {
                        route.precautionsGeriatrics.addAll(transactionRealm.where(PrecautionsGeriatric.class)
                                .equalTo("id", precautionsGeriatricId)
                                .findAll());
                    }
                }

                // Both DrugDrugInteraction and DrugDiseaseContraindication are keyed on id, so
                // each listed id adds at most one row.
                for (long drugDrugInteractionId : model.drug_drug_interaction_ids) {
                    model.drugDrugInteractions.addAll(transactionRealm.where(DrugDrugInteraction.class)
                            .equalTo("id", drugDrugInteractionId)
                            .findAll());
                }
                for (long drugDiseaseContraindicationId : model.drug_disease_contraindication_ids) {
                    model.drugDiseaseContraindications.addAll(transactionRealm.where(DrugDiseaseContraindication.class)
                            .equalTo("id", drugDiseaseContraindicationId)
                            .findAll());
                }

                // The precaution lists resolve like the others, and an id whose row is not yet
                // stored is dropped without notice.
                for (long precautionsPregnancyId : model.precautions_pregnancy_ids) {
                    model.precautionsPregnancies.addAll(transactionRealm.where(PrecautionsPregnancy.class)
                            .equalTo("id", precautionsPregnancyId)
                            .findAll());
                }
                for (long precautionsLactationId : model.precautions_lactation_ids) {
                    model.precautionsLactations.addAll(transactionRealm.where(PrecautionsLactation.class)
                            .equalTo("id", precautionsLactationId)
                            .findAll());
                }
                for (long precautionsGeriatricId : model.precautions_geriatric_ids) {
                    model.precautionsGeriatrics.addAll(transactionRealm.where(PrecautionsGeriatric.class)
                            .equalTo("id", precautionsGeriatricId)
                            .findAll());
                }

                // Counseling messages, label warning links and patient education monographs follow
                // the same id lookup.
                for (long counselingMessageId : model.counseling_message_ids) {
                    model.counselingMessages.addAll(transactionRealm.where(CounselingMessage.class)
                            .equalTo("id", counselingMessageId)
                            .findAll());
                }

                for (long labelWarningDrugLinkId : model.label_warning_drug_link_ids) {
                    model.labelWarningDrugLinks.addAll(transactionRealm.where(LabelWarningDrugLink.class)
                            .equalTo("id", labelWarningDrugLinkId)
                            .findAll());
                }

                for (long patientEducationMonographId : model.patient_education_monograph_ids) {
                    model.patientEducationMonographs.addAll(transactionRealm.where(PatientEducationMonograph.class)
                            .equalTo("id", patientEducationMonographId)
                            .findAll());
                }

                // copyToRealm stores the drug, its new RealmStrings and its routes, and it links
                // the rows found above rather than copying them again. It throws if this drug id
                // is already stored, which cancels the transaction.
                transactionRealm.copyToRealm(model);
            }
        });
    }
}
