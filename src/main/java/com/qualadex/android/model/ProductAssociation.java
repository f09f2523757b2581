/*
 * Links an asset, given by its id and type string, to a category, with a sort position and a
 * visibility flag. Instances are filled from API JSON or through the setters, passed between
 * components as Parcels, and stored or removed as a single row through content provider
 * operations.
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

/**
 * Instances come only from JSON, the setters or a Parcel; there is no Cursor constructor.
 */
@Api(path = "product_associations")
public class ProductAssociation extends BaseAsset {

    public static final Parcelable.Creator<ProductAssociation> CREATOR = new Parcelable.Creator<ProductAssociation>() {
        @Override
        public ProductAssociation createFromParcel(Parcel in) {
            return new ProductAssociation(in);
        }

        @Override
        public ProductAssociation[] newArray(int size) {
            return new ProductAssociation[size];
        }
    };

    @Expose
    private int asset_id;
    @Expose
    private String asset_type;
    @Expose
    private int category_id;
    /**
     * Written to the sort_order column, not to a column named order.
     */
    @Expose
    private int order;
    @Expose
    private boolean visibility;

    public ProductAssociation() {
        // Default constructor
    }

    /**
     * Reads in exactly the order writeToParcel writes, base fields first. The boolean travels as a
     * byte, and any nonzero value means true.
     */
    public ProductAssociation(Parcel in) {
        super(in);
        asset_id = in.readInt();
        asset_type = in.readString();
        category_id = in.readInt();
        order = in.readInt();
        visibility = in.readByte() != 0;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by this association's own id, not by asset or category.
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
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("asset_id", asset_id);
        contentValues.put("asset_type", asset_type);
        contentValues.put("category_id", category_id);
        contentValues.put("sort_order", order);
        // SQLite binds a Boolean from ContentValues as 1 or 0.
        contentValues.put("visibility", visibility);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }

    /**
     * With these setters an association can be built locally. order has no setter, so it stays 0
     * unless it comes from JSON or a Parcel.
     */
    public void setAssetId(int assetId) {
        asset_id = assetId;
    }

    public void setAssetType(String assetType) {
        asset_type = assetType;
    }

    public void setCategoryId(int categoryId) {
        category_id = categoryId;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_id);
        dest.writeString(asset_type);
        dest.writeInt(category_id);
        dest.writeInt(order);
        // Writes 1 for true and 0 for false, matching the constructor's nonzero test.
        dest.writeByte((byte) (visibility ? 1 : 0));
    }
}
