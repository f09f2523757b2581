/*
 * Models a classification with a name, a display name and a preferred purchase order id on top of
 * the BaseAsset fields. The Api annotation gives its path and sets deltas to false. Like the other
 * assets, it is filled from the API, from a Cursor or from a Parcel, and it returns one-item lists
 * of sync-adapter insert or delete operations. Unlike the other assets here, it defines value
 * equality: two objects are equal only if they have the same exact class, the base class treats
 * them as equal, and all three of its own fields match.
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
import java.util.Objects;

@Api(path = "classifications", deltas = false)
public class ClassificationAsset extends BaseAsset {

    /**
     * Rebuilds instances through the Parcel constructor, which reads the three fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        @Override
        public ClassificationAsset createFromParcel(Parcel in) {
            return new ClassificationAsset(in);
        }

        @Override
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    // API data fields.
    @Expose
    private String name;
    @Expose
    private String display_name;
    @Expose
    private int preferred_purchase_order_id;

    public ClassificationAsset() {
        // Empty constructor.
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Deletes the row whose id column matches this object's id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{
                        String.valueOf(id)
                })
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // The getClass check rejects subclasses, so equality stays symmetric. The base class
        // comparison runs before the field checks.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ClassificationAsset that = (ClassificationAsset) o;
        // Objects.equals treats two null names or display names as equal. The int field is
        // compared directly.
        return Objects.equals(name, that.name) &&
            Objects.equals(display_name, that.display_name) &&
            preferred_purchase_order_id == that.preferred_purchase_order_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the three classification columns to the base class values; the column names match
        // the keys the Cursor constructor reads.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("display_name", display_name);
        contentValues.put("preferred_purchase_order_id", preferred_purchase_order_id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getName() {
        return name;
    }

    public int getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }

    @Override
    public int hashCode() {
        // Hashes the base hash together with the same three fields that equals compares, so
        // objects that are equal also get equal hash codes.
        return Objects.hash(super.hashCode(), name, display_name, preferred_purchase_order_id);
    }

    public void setDisplayName(String displayName) {
        display_name = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreferredPurchaseOrderId(int preferredPurchaseOrderId) {
        preferred_purchase_order_id = preferredPurchaseOrderId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, the order is name, display_name, then the int; the Parcel
        // constructor depends on that sequence.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name);
        dest.writeInt(preferred_purchase_order_id);
    }

    // Constructors.

    public ClassificationAsset(Cursor cursor) {
        super(cursor);

        // Similar to getColumnIndexOrThrow, but don't throw exception. We could be passed a cursor that doesn't contain all fields.
        int nameIndex = cursor.getColumnIndex("name");
        // Any column that is absent leaves its field at the default: null for the strings and 0
        // for the purchase order id.
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }

        int displayNameIndex = cursor.getColumnIndex("display_name");
        if (displayNameIndex != -1) {
            display_name = cursor.getString(displayNameIndex);
        }

        int preferredPurchaseOrderIdIndex = cursor.getColumnIndex("preferred_purchase_order_id");
        if (preferredPurchaseOrderIdIndex != -1) {
            preferred_purchase_order_id = cursor.getInt(preferredPurchaseOrderIdIndex);
        }
    }

    /**
     * Base fields are read first, because the base class wrote them first in writeToParcel.
     */
    public ClassificationAsset(Parcel in) {
        super(in);
        name = in.readString();
        display_name = in.readString();
        preferred_purchase_order_id = in.readInt();
    }
}
