/*
 * Stores a case in the case table and links it to its images through a join table, whose rows the
 * insert batch rebuilds from the image ids the API sends. The image objects are set separately
 * through setImages and travel with the case when it is parcelled between screens. image_ids is
 * neither read from the cursor nor parcelled, so only a case parsed from the API has it filled.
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
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A case (a clinical scenario) that flashcards refer to, shown in a dialog with its images.
 */
@Api(path = "cases")
public class CaseAsset extends BaseAsset {

    /**
     * Rebuilds a case from a parcel through the Parcel constructor, and makes arrays of cases for
     * the parcel framework.
     */
    public static final Parcelable.Creator<CaseAsset> CREATOR = new Parcelable.Creator<CaseAsset>() {
        @Override
        public CaseAsset createFromParcel(Parcel in) {
            return new CaseAsset(in);
        }

        @Override
        public CaseAsset[] newArray(int size) {
            return new CaseAsset[size];
        }
    };

    @Expose
    private String raw_content;
    @Expose
    private String button_text;
    /**
     * Starts empty, so the insert loop adds no image links when the JSON has no image ids.
     */
    @Expose
    private int[] image_ids = new int[0];

    private ArrayList<ImageAsset> images = new ArrayList<>();

    public CaseAsset() {
        // Default constructor
    }

    /**
     * Reads only the case's own text columns; images and image ids stay empty here.
     */
    public CaseAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("raw_content");
        if (index != -1) {
            raw_content = cursor.getString(index);
        }

        index = cursor.getColumnIndex("button_text");
        if (index != -1) {
            button_text = cursor.getString(index);
        }
    }

    /**
     * After super(in), reads in the same order writeToParcel writes after super: raw_content,
     * button_text, then the typed image list.
     */
    public CaseAsset(Parcel in) {
        super(in);
        raw_content = in.readString();
        button_text = in.readString();
        images = in.createTypedArrayList(ImageAsset.CREATOR);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        // Clears every image link of this case, matched on case_id, in the same batch as the case
        // row.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CasesImages.CONTENT_URI))
                .withSelection("case_id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Replace the case and its images.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        // Deleting first turns the insert into a replacement. With image ids {3, 8} the batch is 2
        // deletes, the case insert, then 2 link inserts.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        for (int imageId : image_ids) {
            ContentValues values = new ContentValues();
            values.put("case_id", id);
            values.put("image_id", imageId);
            // Each link row goes in through the case's images directory URI built from its id,
            // while the delete clears links through the CasesImages table URI.
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Cases.buildImagesDirUri(String.valueOf(id))))
                    .withValues(values).build());
        }
        return operations;
    }

    public String getButtonText() {
        return button_text;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the text columns; the image links live in their own table.
        ContentValues values = super.getContentValues();
        values.put("raw_content", raw_content);
        values.put("button_text", button_text);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cases.CONTENT_URI;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public String getRawContent() {
        return raw_content;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(raw_content);
        dest.writeString(button_text);
        dest.writeTypedList(images);
    }
}
