/*
 * Holds one product variable, a value tagged with the id of its product variable type, and moves
 * it between the API, the database and parcels. Database writes go out as content provider
 * operations on the product vars URI, marked as sync adapter calls. A parcel holds the base fields
 * first, then the type id and the value.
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

@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    /**
     * Lets Android rebuild the object, and arrays of it, from a parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
        @Override
        public ProductVarAsset createFromParcel(Parcel in) {
            return new ProductVarAsset(in);
        }

        @Override
        public ProductVarAsset[] newArray(int size) {
            return new ProductVarAsset[size];
        }
    };

    @Expose
    private int product_var_type_id;
    @Expose
    private String value;

    public ProductVarAsset() {
        // Default constructor
    }

    /**
     * Must read in the exact order writeToParcel writes: base fields, then the type id, then the
     * value. Changing only one side shifts every later read.
     */
    public ProductVarAsset(Parcel in) {
        super(in);
        product_var_type_id = in.readInt();
        value = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Removes by server id; nothing runs until the caller applies the returned list.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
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
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        // product_var_type_id is a primitive, so an object that was never given one stores 0.
        contentValues.put("product_var_type_id", product_var_type_id);
        contentValues.put("value", value);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching the super(in) call at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }
}
