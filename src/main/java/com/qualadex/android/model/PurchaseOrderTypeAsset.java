/*
 * Holds a purchase order type, which has only a name beyond the base fields, and moves it between
 * the API, the database and parcels. Its delete and insert operations target the purchase order
 * types URI, marked as sync adapter calls. PurchaseOrderAsset's projection reads this table's name
 * column as purchase_order_type_name.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "purchase_order_types")
public class PurchaseOrderTypeAsset extends BaseAsset {

    public static final Parcelable.Creator<PurchaseOrderTypeAsset> CREATOR = new Parcelable.Creator<PurchaseOrderTypeAsset>() {
        @Override
        public PurchaseOrderTypeAsset createFromParcel(Parcel in) {
            return new PurchaseOrderTypeAsset(in);
        }

        @Override
        public PurchaseOrderTypeAsset[] newArray(int size) {
            return new PurchaseOrderTypeAsset[size];
        }
    };

    @Expose
    private String name;

    public PurchaseOrderTypeAsset() {
        // Default constructor
    }

    /**
     * Reads the base fields through super first, then name, in the order writeToParcel writes
     * them.
     */
    public PurchaseOrderTypeAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Selects on the server id, so it removes any local row that holds that id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert with no delete ahead of it, unlike PurchaseOrderAsset, whose insert list
        // starts with its delete operations.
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
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        // A null name is stored as a null column.
        contentValues.put("name", name);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrderTypes.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }
}
