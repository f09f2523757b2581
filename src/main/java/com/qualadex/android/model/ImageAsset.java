/*
 * Represents a stored image as an attachment with its own table and parcel creator, and adds no
 * fields of its own. The Cursor and Parcel constructors hand everything to AttachmentAsset; only
 * the database mapping is specific to images.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * An image of a flashcard, case, mnemonic or hotspot, stored in the images table. An attachment
 * made of an image alone, so that the attachment image dialogs show it.
 */
@Api(path = "images")
public class ImageAsset extends AttachmentAsset {

    /**
     * Required by Parcelable so that image lists can be rebuilt from a parcel, for example by
     * createTypedArrayList(ImageAsset.CREATOR) in MnemonicAsset.
     */
    public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {
        @Override
        public ImageAsset createFromParcel(Parcel in) {
            return new ImageAsset(in);
        }

        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };

    public ImageAsset() {
        super();
    }

    public ImageAsset(Cursor cursor) {
        super(cursor);
    }

    public ImageAsset(Parcel in) {
        super(in);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Builds the values from scratch instead of from super.getContentValues, so the images row
        // holds only the id, the url and the two timestamps; other attachment fields are not
        // stored here.
        ContentValues values = new ContentValues();
        // An id of 0 or less leaves the id column out; for example, an image with id 0 is inserted
        // without an id value.
        if (id > 0) {
            values.put(ID, id);
        }
        values.put("url", getUrl());
        values.put("created_at", getCreatedAt());
        values.put("updated_at", getUpdatedAt());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Images.CONTENT_URI;
    }
}
