/*
 * Maps a flashcard between JSON from the API, database rows, Android parcels and content provider
 * operations. The image, mnemonic and attachment id arrays come only from JSON; on insert they
 * become rows in three join tables. The objects shown with the card (answers, state, images,
 * attachments, mnemonics, case, exhibits, exhibit topics, associated assets) are filled through
 * setters and travel only in parcels. Inserting first deletes the flashcard and its join rows, so
 * one batch replaces what was stored. The parcel constructor and writeToParcel must keep their
 * field orders in step.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A flashcard (a question of a given question type, with its rationale) as studied in a category:
 * its answers and the user's state, and what it is shown with (images, attachments, mnemonics, its
 * case, exhibits and associated assets). Flashcards of one case, or of one grouping, are kept
 * together in their case or association order.
 */
@Api(path = "flashcards")
@AssetType(type = "Flashcard")
public class FlashcardAsset extends BaseAsset implements AssetAssociable {

    /** A flashcard shown through an asset association (asset_associations joined with flashcards). */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.question",
            "flashcards.question_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"};

    /**
     * Rebuilds a flashcard, with its nested lists, through the public parcel constructor.
     */
    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
        @Override
        public FlashcardAsset createFromParcel(Parcel in) {
            return new FlashcardAsset(in);
        }

        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    @Expose
    private String question;
    @Expose
    private String rationale;
    /**
     * Starts empty rather than null, but a cursor or parcel carrying null can still overwrite it.
     */
    @Expose
    private String question_type = "";
    @Expose
    private int blank_text_columns;
    @Expose
    private int seconds_per_question_delta;
    @Expose
    private int case_id;
    @Expose
    private int case_order;
    @Expose
    private int exhibit_id;
    /**
     * Empty by default, so API data without image ids produces no image rows on insert; the same
     * holds for the two arrays below.
     */
    @Expose
    private int[] image_ids = new int[0];
    @Expose
    private int[] mnemonic_ids = new int[0];
    @Expose
    private int[] attachment_ids = new int[0];

    /** The category the flashcard is studied in. */
    private int categoryId;
    /** The grouping the flashcard belongs to (when loaded with it). */
    private int groupingId;
    /**
     * These association fields come from the aliased columns of PROJECTION_ASSET_ASSOCIATION or
     * from the setters, and getContentValues does not store them.
     */
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;

    private ArrayList<AnswerAsset> answers = new ArrayList<>();
    /**
     * A fresh state by default, so getFlashcardState returns non-null until a setter or parcel
     * supplies null.
     */
    private FlashcardState flashcardState = new FlashcardState();
    private ArrayList<ImageAsset> images = new ArrayList<>();
    private ArrayList<AttachmentAsset> attachments = new ArrayList<>();
    private ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();
    private CaseAsset caseAsset;
    private ArrayList<ExhibitAsset> exhibits = new ArrayList<>();
    private ArrayList<TopicAsset> exhibitTopics = new ArrayList<>();
    private String exhibitButtonText;
    /**
     * Must already be a list: the parcel constructor reads into this list instead of creating one.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

    public FlashcardAsset() {
        // Default constructor
    }

    public FlashcardAsset(Cursor cursor) {
        // Every column is optional, so the same constructor serves different projections. Missing
        // columns leave their defaults, and question_type keeps its empty string.
        super(cursor);

        int index = cursor.getColumnIndex("question");
        if (index != -1) {
            question = cursor.getString(index);
        }

        index = cursor.getColumnIndex("rationale");
        if (index != -1) {
            rationale = cursor.getString(index);
        }

        index = cursor.getColumnIndex("question_type");
        if (index != -1) {
            question_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("blank_text_columns");
        if (index != -1) {
            blank_text_columns = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("seconds_per_question_delta");
        if (index != -1) {
            seconds_per_question_delta = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("case_id");
        if (index != -1) {
            case_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("case_order");
        if (index != -1) {
            case_order = cursor.getInt(index);
        }

        // category_id and grouping_id are not written by getContentValues; they are read only when
        // the query supplies them.
        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            categoryId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("grouping_id");
        if (index != -1) {
            groupingId = cursor.getInt(index);
        }

        // AssetAssociation fields
        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1) {
            asset_association_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_association_order");
        if (index != -1) {
            asset_association_order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }
    }

    public FlashcardAsset(Parcel in) {
        // Reads in exactly the order writeToParcel writes, superclass fields first; moving or
        // adding a field means changing both methods the same way.
        super(in);
        question = in.readString();
        rationale = in.readString();
        question_type = in.readString();
        blank_text_columns = in.readInt();
        seconds_per_question_delta = in.readInt();
        case_id = in.readInt();
        case_order = in.readInt();
        categoryId = in.readInt();
        groupingId = in.readInt();
        asset_association_button_text = in.readString();
        asset_association_order = in.readInt();
        asset_association_asset_a_context = in.readString();
        answers = in.createTypedArrayList(AnswerAsset.CREATOR);
        // Null if the flashcard was parceled without a state, because writeParcelable writes a
        // null marker for a null value.
        flashcardState = in.readParcelable(FlashcardState.class.getClassLoader());
        images = in.createTypedArrayList(ImageAsset.CREATOR);
        attachments = in.createTypedArrayList(AttachmentAsset.CREATOR);
        mnemonics = in.createTypedArrayList(MnemonicAsset.CREATOR);
        caseAsset = in.readParcelable(CaseAsset.class.getClassLoader());
        exhibits = in.createTypedArrayList(ExhibitAsset.CREATOR);
        exhibitTopics = in.createTypedArrayList(TopicAsset.CREATOR);
        exhibitButtonText = in.readString();
        // Appends into the empty list from the field initializer; the class loader is used to find
        // each element's creator.
        in.readList(assetAssociables, FlashcardAsset.class.getClassLoader());
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes the flashcard row by id, then its rows in the images, mnemonics and attachments
        // join tables by flashcard_id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsImages.CONTENT_URI))
                .withSelection("flashcard_id=?", new String[]{String.valueOf(id)}).build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsMnemonics.CONTENT_URI))
                .withSelection("flashcard_id=?", new String[]{String.valueOf(id)}).build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsAttachments.CONTENT_URI))
                .withSelection("flashcard_id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Replace the flashcard and its images, mnemonics and attachments.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        // The deletes come first in the list, so when the batch runs in order the old row and join
        // rows are gone before the new ones go in. For image_ids {4, 7} with empty mnemonic and
        // attachment arrays the list holds four deletes, this insert and two image inserts: seven
        // operations.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        // The id as text, used to build the three join-table directory URIs.
        String flashcardId = String.valueOf(id);
        addRelationInserts(operations, DatabaseContract.Flashcards.buildImagesDirUri(flashcardId), "image_id", image_ids);
        addRelationInserts(operations, DatabaseContract.Flashcards.buildMnemonicsDirUri(flashcardId), "mnemonic_id", mnemonic_ids);
        addRelationInserts(operations, DatabaseContract.Flashcards.buildAttachmentsDirUri(flashcardId), "attachment_id", attachment_ids);
        return operations;
    }

    private void addRelationInserts(ArrayList<ContentProviderOperation> operations, Uri uri, String column, int[] ids) {
        // Adds one insert per id, pairing this flashcard's id with the related id under the given
        // column. An empty array adds nothing; a repeated id adds a repeated row.
        for (int relatedId : ids) {
            ContentValues values = new ContentValues();
            values.put("flashcard_id", id);
            values.put(column, relatedId);
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri))
                    .withValues(values).build());
        }
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes show in this flashcard and
     * in later parcels; the other list getters behave the same way.
     */
    public ArrayList<AnswerAsset> getAnswers() {
        return answers;
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public int getAssetId() {
        // The association interface identifies the flashcard by its own asset id.
        return getId();
    }

    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    public CaseAsset getCase() {
        return caseAsset;
    }

    public int getCaseId() {
        return case_id;
    }

    public int getCaseOrder() {
        return case_order;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public ContentValues getContentValues() {
        // Only flashcard columns are written. Category, grouping, association fields and loaded
        // objects are left out, and the id arrays go to the join tables instead.
        ContentValues values = super.getContentValues();
        values.put("question", question);
        values.put("rationale", rationale);
        values.put("question_type", question_type);
        values.put("blank_text_columns", blank_text_columns);
        values.put("seconds_per_question_delta", seconds_per_question_delta);
        values.put("case_id", case_id);
        values.put("case_order", case_order);
        values.put("exhibit_id", exhibit_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    public String getExhibitButtonText() {
        return exhibitButtonText;
    }

    public ArrayList<ExhibitAsset> getExhibits() {
        return exhibits;
    }

    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    public int getGroupingId() {
        return groupingId;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public ArrayList<MnemonicAsset> getMnemonics() {
        return mnemonics;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionType() {
        return question_type;
    }

    public String getRationale() {
        return rationale;
    }

    public int getSecondsPerQuestionDelta() {
        return seconds_per_question_delta;
    }

    public void setAnswers(ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        asset_association_order = assetAssociationOrder;
    }

    public void setAttachments(ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    public void setCase(CaseAsset caseAsset) {
        this.caseAsset = caseAsset;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Sets the exhibits shown as topics (through the flashcard's exhibit grouping) and the text of
     * their button.
     */
    public void setExhibitTopics(ArrayList<TopicAsset> exhibitTopics, String exhibitButtonText) {
        this.exhibitTopics = exhibitTopics;
        this.exhibitButtonText = exhibitButtonText;
    }

    public void setExhibits(ArrayList<ExhibitAsset> exhibits) {
        this.exhibits = exhibits;
    }

    /**
     * A null state is allowed here and is parceled as a null marker.
     */
    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    public void setMnemonics(ArrayList<MnemonicAsset> mnemonics) {
        this.mnemonics = mnemonics;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the parcel constructor field for field. Typed lists come back through their
        // element types' CREATORs. assetAssociables is written with writeList, so each element
        // must be a value Parcel can write and read back with this class's loader.
        super.writeToParcel(dest, flags);
        dest.writeString(question);
        dest.writeString(rationale);
        dest.writeString(question_type);
        dest.writeInt(blank_text_columns);
        dest.writeInt(seconds_per_question_delta);
        dest.writeInt(case_id);
        dest.writeInt(case_order);
        dest.writeInt(categoryId);
        dest.writeInt(groupingId);
        dest.writeString(asset_association_button_text);
        dest.writeInt(asset_association_order);
        dest.writeString(asset_association_asset_a_context);
        dest.writeTypedList(answers);
        // A null state or case is written as a null marker and reads back as null.
        dest.writeParcelable(flashcardState, flags);
        dest.writeTypedList(images);
        dest.writeTypedList(attachments);
        dest.writeTypedList(mnemonics);
        dest.writeParcelable(caseAsset, flags);
        dest.writeTypedList(exhibits);
        dest.writeTypedList(exhibitTopics);
        dest.writeString(exhibitButtonText);
        dest.writeList(assetAssociables);
    }
}
