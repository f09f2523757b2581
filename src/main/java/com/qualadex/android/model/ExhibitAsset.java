/*
 * Represents one exhibit item, with its parent exhibit's id, name and deleted flag stored
 * alongside it. Its identity is exhibit_item_id, which drives equals, hashCode and the row
 * selection for deletes. Unlike the other asset types, getContentValues builds its values from
 * scratch, so inserts write only the nine exhibit columns. Booleans are stored as 1/0 bytes in a
 * Parcel and read back as integers from a Cursor. Parcel data is the base class's fields followed
 * by the nine fields in declaration order.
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
import java.util.Objects;

@Api(path = "exhibits")
@AssetType(type = "Exhibit")
@SuppressWarnings("unused")
public class ExhibitAsset extends BaseAsset {

    public static final Parcelable.Creator<ExhibitAsset> CREATOR = new Parcelable.Creator<ExhibitAsset>() {
        @Override
        public ExhibitAsset createFromParcel(Parcel in) {
            return new ExhibitAsset(in);
        }

        @Override
        public ExhibitAsset[] newArray(int size) {
            return new ExhibitAsset[size];
        }
    };

    /**
     * The key field, used by equals, hashCode and createDeleteDatabaseOperations; two instances
     * with the same value are treated as the same item.
     */
    @Expose
    private int exhibit_item_id;

    @Expose
    private String name;

    @Expose
    private boolean exhibit_deleted;

    @Expose
    private int exhibit_id;

    @Expose
    private String title;

    @Expose
    private String content;

    @Expose
    private String raw_content;

    @Expose
    private int number;

    @Expose
    private boolean exhibit_item_deleted;

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("exhibit_item_id=?", new String[]{String.valueOf(exhibit_item_id)})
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

    /**
     * Equality ignores every field except exhibit_item_id, so two objects with different titles
     * but the same item id are equal; hashCode uses the same single field to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExhibitAsset)) return false;
        ExhibitAsset that = (ExhibitAsset) o;
        return exhibit_item_id == that.exhibit_item_id;
    }

    public String getContent() {
        return content;
    }

    @Override
    public ContentValues getContentValues() {
        // A fresh ContentValues, not super.getContentValues(), so none of the base-class columns
        // are included in an insert.
        ContentValues values = new ContentValues();

        values.put("exhibit_item_id", exhibit_item_id);
        values.put("name", name);
        // Stored as a Boolean value; the Cursor constructor reads it back as an int and treats
        // only 1 as true.
        values.put("exhibit_deleted", exhibit_deleted);
        values.put("exhibit_id", exhibit_id);
        values.put("title", title);
        values.put("content", content);
        values.put("raw_content", raw_content);
        values.put("number", number);
        values.put("exhibit_item_deleted", exhibit_item_deleted);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Exhibits.CONTENT_URI;
    }

    public int getExhibitId() {
        return exhibit_id;
    }

    public int getExhibitItemId() {
        return exhibit_item_id;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Hashes only exhibit_item_id; Objects.hash of a single int 5 gives 31 * 1 + 5 = 36.
        return Objects.hash(exhibit_item_id);
    }

    public boolean isExhibitDeleted() {
        return exhibit_deleted;
    }

    public boolean isExhibitItemDeleted() {
        return exhibit_item_deleted;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExhibitDeleted(boolean exhibitDeleted) {
        exhibit_deleted = exhibitDeleted;
    }

    public void setExhibitId(int exhibitId) {
        exhibit_id = exhibitId;
    }

    public void setExhibitItemDeleted(boolean exhibitItemDeleted) {
        exhibit_item_deleted = exhibitItemDeleted;
    }

    public void setExhibitItemId(int exhibitItemId) {
        exhibit_item_id = exhibitItemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setRawContent(String rawContent) {
        raw_content = rawContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class data first, then the nine fields; the protected Parcel constructor must read
        // them back in this same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(exhibit_item_id);
        dest.writeString(name);
        // Booleans are written as a byte of 1 or 0, because this writer has no boolean call; they
        // are read back as != 0.
        dest.writeByte((byte) (exhibit_deleted ? 1 : 0));
        dest.writeInt(exhibit_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(raw_content);
        dest.writeInt(number);
        dest.writeByte((byte) (exhibit_item_deleted ? 1 : 0));
    }

    public ExhibitAsset() {
    }

    /**
     * Each column is optional. An absent column leaves its field at the default value, which is 0,
     * null or false.
     */
    public ExhibitAsset(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("exhibit_item_id");
        if (columnIndex != -1) {
            exhibit_item_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("exhibit_deleted");
        if (columnIndex != -1) {
            // Only 1 maps to true; 0 or any other stored integer maps to false.
            exhibit_deleted = cursor.getInt(columnIndex) == 1;
        }

        columnIndex = cursor.getColumnIndex("exhibit_id");
        if (columnIndex != -1) {
            exhibit_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("title");
        if (columnIndex != -1) {
            title = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("content");
        if (columnIndex != -1) {
            content = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("raw_content");
        if (columnIndex != -1) {
            raw_content = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("number");
        if (columnIndex != -1) {
            number = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("exhibit_item_deleted");
        if (columnIndex != -1) {
            exhibit_item_deleted = cursor.getInt(columnIndex) == 1;
        }
    }

    /**
     * Reads super first, then mirrors writeToParcel field by field; a change in either order
     * corrupts every field after it.
     */
    protected ExhibitAsset(Parcel in) {
        super(in);
        exhibit_item_id = in.readInt();
        name = in.readString();
        exhibit_deleted = in.readByte() != 0;
        exhibit_id = in.readInt();
        title = in.readString();
        content = in.readString();
        raw_content = in.readString();
        number = in.readInt();
        exhibit_item_deleted = in.readByte() != 0;
    }
}
