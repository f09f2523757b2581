/*
 * Abstract base for assets stored through a content provider. It holds an id plus deleted and
 * purchased flags, can be built from a Parcel or a Cursor, and can be written back to a Parcel.
 * Subclasses supply the database URI and the insert and delete provider operations, while
 * getContentValues starts their row values with the id. Only the id and the purchased flag pass
 * through the Parcel.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;

import java.util.ArrayList;
import java.util.Objects;

public abstract class BaseAsset extends Asset implements Syncable {
    public static final String ID = "id";

    @Expose
    protected int id;
    @Expose
    protected boolean deleted;

    private boolean purchased;

    public BaseAsset() {
        super();
    }

    /**
     * Reads the id and then the purchased byte, in the same order writeToParcel writes them, so
     * the two must change together.
     */
    public BaseAsset(Parcel in) {
        id = in.readInt();
        purchased = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseAsset baseAsset = (BaseAsset) o;
        // hashCode uses only the id, so objects that are equal here still share a hash code.
        return id == baseAsset.id && purchased == baseAsset.purchased;
    }

    public abstract ArrayList<ContentProviderOperation> createDeleteDatabaseOperations();

    public abstract ArrayList<ContentProviderOperation> createInsertDatabaseOperations();

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // An id of 0 or less is left out, so an asset with id 0 yields values with no id column.
        if (id > 0) {
            values.put(ID, id);
        }
        return values;
    }

    public abstract Uri getDatabaseUri();

    @Override
    public int getId() {
        return id;
    }

    @Override
    @Nullable
    public String getType() {
        // Reads the annotation on the runtime subclass, so a subclass without AssetType reports a
        // null type.
        AssetType assetType = getClass().getAnnotation(AssetType.class);
        if (assetType != null) {
            return assetType.type();
        }
        return null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    public boolean isPurchased() {
        return purchased;
    }

    @Override
    public boolean isHighlightable() {
        return false;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (purchased ? 1 : 0));
    }

    public BaseAsset(Cursor cursor) {
        // getColumnIndex gives -1 when the cursor has no id column, and the id then stays 0.
        int columnIndex = cursor.getColumnIndex(ID);
        if (columnIndex != -1) {
            id = cursor.getInt(columnIndex);
        }
    }
}
