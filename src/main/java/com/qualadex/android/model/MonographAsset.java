/*
 * Maps a drug monograph between the web API's JSON (the fields marked @Expose), database cursors,
 * Parcels and content provider batches. Reading from a cursor fills only the columns the cursor
 * has, and getContentValues gives the monograph's own row. createInsertDatabaseOperations builds
 * one batch that first deletes the monograph and its category and drug-name rows, then inserts
 * them again from category_ids and drug_names. The drug names are handed to MonographDrugName,
 * which builds their rows.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A drug monograph: generic and trade names, rating, publisher details and data attributes that the
 * monograph template shows; with its drug names and the categories it is listed in.
 */
@Api(path = "monographs")
@AssetType(type = "Monograph")
public class MonographAsset extends BaseAsset {

    public static final Parcelable.Creator<MonographAsset> CREATOR = new Parcelable.Creator<MonographAsset>() {
        @Override
        public MonographAsset createFromParcel(Parcel in) {
            return new MonographAsset(in);
        }

        @Override
        public MonographAsset[] newArray(int size) {
            return new MonographAsset[size];
        }
    };

    @Expose
    private String generic_name;
    @Expose
    private String trade_names;
    @Expose
    private String lrc_rating;
    @Expose
    private String publisher_id;
    @Expose
    private String description;
    @Expose
    private long publisher_last_updated_at;
    @Expose
    private long updated_at;
    /**
     * Kept as a parsed JSON tree in memory, stored in the database as its JSON text, and parsed
     * again when read from a cursor.
     */
    @Expose
    private JsonElement data_attributes;
    /**
     * When the JSON has no such key, Gson leaves these empty arrays in place, so the insert loops
     * run zero times instead of meeting a null.
     */
    @Expose
    private int[] category_ids = new int[0];
    @Expose
    private String[] drug_names = new String[0];

    public MonographAsset() {
        // Default constructor
    }

    /**
     * Each column is read only if the cursor has it, so a projection of a few columns leaves the
     * rest at null or 0.
     */
    public MonographAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("generic_name");
        if (index != -1) {
            generic_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("trade_names");
        if (index != -1) {
            trade_names = cursor.getString(index);
        }

        index = cursor.getColumnIndex("lrc_rating");
        if (index != -1) {
            lrc_rating = cursor.getString(index);
        }

        index = cursor.getColumnIndex("publisher_id");
        if (index != -1) {
            publisher_id = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("publisher_last_updated_at");
        if (index != -1) {
            publisher_last_updated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("data_attributes");
        // A NULL column gives no tree. A non-null one must be valid JSON, because
        // JsonParser.parseString throws JsonSyntaxException otherwise.
        if (index != -1 && cursor.getString(index) != null) {
            data_attributes = JsonParser.parseString(cursor.getString(index));
        }
    }

    /**
     * Reads in the order writeToParcel writes: the base fields first, then generic_name.
     */
    public MonographAsset(Parcel in) {
        super(in);
        generic_name = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        // The join tables are matched on monograph_id, not on their own id, so every category and
        // drug-name row of this monograph goes.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MonographsCategories.CONTENT_URI))
                .withSelection("monograph_id=?", new String[]{String.valueOf(id)}).build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MonographDrugNames.CONTENT_URI))
                .withSelection("monograph_id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Replace the monograph, its categories and its drug names.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        // Comes after the deletes in the same batch, so a re-synced monograph replaces its old
        // rows instead of adding to them. For example, category_ids {3, 7} and one drug name give
        // three deletes, this insert, two category rows and one drug-name insert: seven operations
        // in all.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        for (int categoryId : category_ids) {
            ContentValues values = new ContentValues();
            values.put("monograph_id", id);
            values.put("category_id", categoryId);
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MonographsCategories.CONTENT_URI))
                    .withValues(values).build());
        }
        for (String drugName : drug_names) {
            // MonographDrugName builds one insert per name, keyed on this monograph's id.
            operations.addAll(new MonographDrugName(id, drugName).createInsertDatabaseOperations());
        }
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("generic_name", generic_name);
        values.put("trade_names", trade_names);
        values.put("lrc_rating", lrc_rating);
        values.put("publisher_id", publisher_id);
        values.put("description", description);
        values.put("publisher_last_updated_at", publisher_last_updated_at);
        values.put("updated_at", updated_at);
        // Serialized back to a JSON string with a new Gson; a null tree becomes a NULL column.
        values.put("data_attributes", data_attributes == null ? null : new Gson().toJson(data_attributes));
        return values;
    }

    public JsonElement getDataAttributes() {
        return data_attributes;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Monographs.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public String getGenericName() {
        return generic_name;
    }

    public String getLrcRating() {
        return lrc_rating;
    }

    public String getPublisherId() {
        return publisher_id;
    }

    public long getPublisherLastUpdatedAt() {
        return publisher_last_updated_at;
    }

    public String getTradeNames() {
        return trade_names;
    }

    /**
     * The value is stored and kept in seconds, and only this getter converts it, so 1500 comes out
     * as 1500000 milliseconds. The product is a long, so it does not wrap at the int limit.
     */
    public long getUpdatedAt() {
        // The web API sends seconds
        return updated_at * 1000;
    }

    /**
     * Must write in the same order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(generic_name);
    }
}
