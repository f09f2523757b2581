/*
 * Holds a study strategy's content and raw_content strings on top of the BaseAsset fields, and
 * converts them between a database Cursor row, an Android Parcel and ContentValues for the
 * StudyStrategies content URI. The insert and delete builders wrap those values, or the id, into
 * single-element ContentProviderOperation lists, so a caller can batch them with the operations of
 * other assets.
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

@Api(path = "study_strategies")
@AssetType(type = "StudyStrategy")
public class StudyStrategyAsset extends BaseAsset {
    @Expose
    private String content;

    @Expose
    private String raw_content;

    /**
     * Rebuilds instances through the Parcel constructor, so the reads there must follow the write
     * order in writeToParcel.
     */
    public static final Parcelable.Creator<StudyStrategyAsset> CREATOR = new Parcelable.Creator<StudyStrategyAsset>() {
        @Override
        public StudyStrategyAsset createFromParcel(Parcel in) {
            return new StudyStrategyAsset(in);
        }

        @Override
        public StudyStrategyAsset[] newArray(int size) {
            return new StudyStrategyAsset[size];
        }
    };

    public StudyStrategyAsset() {
        // Default constructor
    }

    /**
     * Each column is looked up by name and read only when present, because getColumnIndex returns
     * -1 for a missing column. A field whose column is absent keeps its default of null.
     */
    public StudyStrategyAsset(Cursor cursor) {
        super(cursor);

        int contentIndex = cursor.getColumnIndex("content");
        if (contentIndex != -1) {
            content = cursor.getString(contentIndex);
        }

        int rawContentIndex = cursor.getColumnIndex("raw_content");
        if (rawContentIndex != -1) {
            raw_content = cursor.getString(rawContentIndex);
        }
    }

    /**
     * Reads the base fields first, then content, then raw_content, the same order writeToParcel
     * writes them. Swapping the two string reads would not fail; it would silently exchange the
     * values.
     */
    public StudyStrategyAsset(Parcel in) {
        super(in);
        content = in.readString();
        raw_content = in.readString();
    }

    /**
     * Returns one delete operation that matches rows whose id equals this asset's id. It targets
     * the URI that setUriAsCalledFromSyncAdapter derives from getDatabaseUri().
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> databaseOperations = new ArrayList<>();
        databaseOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?",
                        new String[]{String.valueOf(id)}).build());
        return databaseOperations;
    }

    /**
     * The single insert operation carries the columns from getContentValues, so a column added
     * there is inserted here as well.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> databaseOperations = new ArrayList<>();
        databaseOperations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).
                withValues(getContentValues()).build());
        return databaseOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * Extends the base values with the two text columns, using the same names the Cursor
     * constructor reads back.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("content", content);
        contentValues.put("raw_content", raw_content);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.StudyStrategies.CONTENT_URI;
    }

    /**
     * @return raw_content
     */
    public String getRawContent() {
        return raw_content;
    }

    /**
     * @param content New content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param raw_content New raw_content
     */
    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(content);
        parcel.writeString(raw_content);
    }
}
