/*
 * Common storage for user state rows. It reads the shared columns from a cursor, writes them to
 * ContentValues for the provider, and writes and reads them through a Parcel in a fixed order.
 * Subclasses extend getContentValues and the cursor constructor with their own columns and supply
 * the table URI through getDatabaseUri.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import java.util.Objects;

/**
 * A state of the user (an answer, a bookmark, a note...), stored in a row of the user's states and
 * synced with the API. The row id ({@code _id}) is local; the API sends and receives the exposed
 * fields.
 */
public abstract class BaseState extends Asset {
    /**
     * Column name of the local row id, used both when reading it from a cursor and when writing it
     * back.
     */
    public static final String ID = "_id";

    private int _id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long mobile_created_at;

    @Expose
    private boolean deleted;

    /**
     * Local flag of the row, stored as 1 or 0 and read back through the cursor constructor.
     */
    private boolean synced;

    public BaseState() {
    }

    public BaseState(Cursor cursor) {
        int index = cursor.getColumnIndex(ID);
        if (index != -1) {
            _id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("mobile_created_at");
        if (index != -1) {
            mobile_created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("deleted");
        if (index != -1) {
            // Booleans are stored as integers. Only 1 reads as true, so 0 reads as false.
            deleted = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("synced");
        if (index != -1) {
            synced = cursor.getInt(index) == 1;
        }
    }

    /**
     * Reads in the same order writeToParcel writes: _id, mobile_created_at, then deleted and
     * synced as one byte each. Changing one side without the other misreads every later field,
     * including the subclass's.
     */
    protected BaseState(Parcel in) {
        _id = in.readInt();
        mobile_created_at = in.readLong();
        deleted = in.readByte() != 0;
        synced = in.readByte() != 0;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // An id of 0 or less, as on a state not yet stored, is left out, so the insert of a new
        // state carries no _id column.
        if (_id > 0) {
            values.put(ID, _id);
        }
        values.put("mobile_created_at", mobile_created_at);
        values.put("deleted", deleted);
        values.put("synced", synced);
        return values;
    }

    public abstract Uri getDatabaseUri();

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        mobile_created_at = mobileCreatedAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public int hashCode() {
        // Built from the base fields only, so subclass fields do not change the hash.
        return Objects.hash(_id, mobile_created_at, deleted, synced);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeLong(mobile_created_at);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (synced ? 1 : 0));
    }

    @Override
    public String toString() {
        // Goes through getContentValues, so a subclass's override puts its own columns into the
        // text after the class name.
        return getClass().getSimpleName() + getContentValues();
    }
}
