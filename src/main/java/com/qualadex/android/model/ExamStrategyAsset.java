/*
 * Stores one exam strategy, meaning its content and raw_content, on top of the fields inherited
 * from BaseAsset. It moves between the API, a local content provider, Cursors and Parcels.
 * getContentValues extends the base values with two columns, and the insert operation writes
 * exactly those values. Both database operations target the ExamStrategies URI marked as a sync
 * adapter call. The Parcel and Cursor constructors call super first, so the base-class data always
 * comes before this class's two strings.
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

@Api(path = "exam_strategies")
@AssetType(type = "ExamStrategy")
@SuppressWarnings("unused")
public class ExamStrategyAsset extends BaseAsset {

    public static final Parcelable.Creator<ExamStrategyAsset> CREATOR = new Parcelable.Creator<ExamStrategyAsset>() {
        @Override
        public ExamStrategyAsset createFromParcel(Parcel in) {
            return new ExamStrategyAsset(in);
        }

        @Override
        public ExamStrategyAsset[] newArray(int size) {
            return new ExamStrategyAsset[size];
        }
    };

    @Expose
    private String content;

    @Expose
    private String raw_content;

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values so the inherited columns are written too, then adds
        // this class's two columns.
        ContentValues values = super.getContentValues();
        values.put("content", content);
        values.put("raw_content", raw_content);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ExamStrategies.CONTENT_URI;
    }

    public String getRawContent() {
        return raw_content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRawContent(String rawContent) {
        raw_content = rawContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base-class fields come first, then content and raw_content, matching the order of
        // the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(raw_content);
    }

    public ExamStrategyAsset() {
    }

    /**
     * A column missing from the Cursor (index -1) leaves its field null, so partial projections
     * load without failing.
     */
    public ExamStrategyAsset(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("content");
        if (columnIndex != -1) {
            content = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("raw_content");
        if (columnIndex != -1) {
            raw_content = cursor.getString(columnIndex);
        }
    }

    /**
     * Must read super first and then the two strings in the same order writeToParcel wrote them.
     */
    public ExamStrategyAsset(Parcel in) {
        super(in);
        content = in.readString();
        raw_content = in.readString();
    }
}
