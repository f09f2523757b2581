/*
 * Models a mnemonic with its text, the categories and images it is linked to, and the images and
 * subtopics loaded for display. The exposed arrays category_ids and image_ids drive the link-table
 * rows: createInsertDatabaseOperations first emits the deletes of createDeleteDatabaseOperations,
 * then inserts the mnemonic row plus one row per category and one per image. Rows read back
 * through the Cursor constructor carry only the mnemonic's own columns and, from a join, the
 * category it is listed in.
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
 * A mnemonic: a memory aid with its images and subtopics, in the categories it belongs to.
 */
@Api(path = "mnemonics")
@AssetType(type = "Mnemonic")
public class MnemonicAsset extends BaseAsset {

    /** Mnemonics with the category they are listed in (categories_mnemonics joined with mnemonics). */
    public static final String[] PROJECTION_FTS = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("mnemonics.id"),
            "mnemonics.title",
            "mnemonics.number",
            "categories_mnemonics.category_id"};

    /**
     * Required by Parcelable; rebuilds a mnemonic through the Parcel constructor.
     */
    public static final Parcelable.Creator<MnemonicAsset> CREATOR = new Parcelable.Creator<MnemonicAsset>() {
        @Override
        public MnemonicAsset createFromParcel(Parcel in) {
            return new MnemonicAsset(in);
        }

        @Override
        public MnemonicAsset[] newArray(int size) {
            return new MnemonicAsset[size];
        }
    };

    @Expose
    private String title;
    @Expose
    private String text;
    @Expose
    private String raw_content;
    @Expose
    private int number;
    /**
     * Both arrays start empty, so a mnemonic built without them adds no link rows in
     * createInsertDatabaseOperations.
     */
    @Expose
    private int[] category_ids = new int[0];
    @Expose
    private int[] image_ids = new int[0];

    /** The category the mnemonic is listed in. */
    private int categoryId;
    /**
     * Filled only through setImages and setMnemonicSubtopics; the cursor does not read either list
     * and getContentValues does not write them.
     */
    private ArrayList<ImageAsset> images = new ArrayList<>();
    private ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics = new ArrayList<>();

    public MnemonicAsset() {
        // Default constructor
    }

    public MnemonicAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("text");
        if (index != -1) {
            text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("raw_content");
        if (index != -1) {
            raw_content = cursor.getString(index);
        }

        index = cursor.getColumnIndex("number");
        if (index != -1) {
            number = cursor.getInt(index);
        }

        // Set only when the cursor has a category_id column, such as the
        // categories_mnemonics.category_id selected by PROJECTION_FTS; otherwise it stays 0.
        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            categoryId = cursor.getInt(index);
        }
    }

    public MnemonicAsset(Parcel in) {
        super(in);
        title = in.readString();
        text = in.readString();
        raw_content = in.readString();
        number = in.readInt();
        categoryId = in.readInt();
        // Reads the fields in the order writeToParcel wrote them, ending with the images, which
        // are rebuilt through ImageAsset.CREATOR.
        images = in.createTypedArrayList(ImageAsset.CREATOR);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        // Also removes every category link and image link of this mnemonic by mnemonic_id, so the
        // three deletes clear the mnemonic from all three tables.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesMnemonics.CONTENT_URI))
                .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)}).build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MnemonicsImages.CONTENT_URI))
                .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Replace the mnemonic, its categories and its images.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        // The deletes come first, so repeating the insert replaces the old link rows rather than
        // adding to them. With category_ids {3, 7} and image_ids {12}, the list holds 7 operations
        // in this order: 3 deletes, the mnemonic insert, 2 category links and 1 image link.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        // Each category link is inserted through that category's mnemonics URI, built from the
        // category id, with both ids in the values.
        for (int listedCategoryId : category_ids) {
            ContentValues values = new ContentValues();
            values.put("category_id", listedCategoryId);
            values.put("mnemonic_id", id);
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Categories.buildMnemonicsDirUri(String.valueOf(listedCategoryId))))
                    .withValues(values).build());
        }
        // Image links go through this mnemonic's images URI instead, so every image insert of one
        // mnemonic shares the same URI.
        for (int imageId : image_ids) {
            ContentValues values = new ContentValues();
            values.put("mnemonic_id", id);
            values.put("image_id", imageId);
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Mnemonics.buildImagesDirUri(String.valueOf(id))))
                    .withValues(values).build());
        }
        return operations;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the mnemonic's own columns go here; the categories and images are stored through
        // the link rows built in createInsertDatabaseOperations.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("text", text);
        values.put("raw_content", raw_content);
        values.put("number", number);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Mnemonics.CONTENT_URI;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public ArrayList<MnemonicSubtopicAsset> getMnemonicSubtopics() {
        return mnemonicSubtopics;
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    public void setMnemonicSubtopics(ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics) {
        this.mnemonicSubtopics = mnemonicSubtopics;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the Parcel constructor reads: title, text, raw_content,
        // number, categoryId, then the images.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(raw_content);
        dest.writeInt(number);
        dest.writeInt(categoryId);
        dest.writeTypedList(images);
    }
}
