/*
 * Models one navigation entry as a BaseAsset and moves it between several forms. It is written as
 * a ContentValues row through ContentProviderOperation batches, read back from a Cursor row by the
 * Cursor constructor, and written to a Parcel by writeToParcel and rebuilt through CREATOR. The
 * sort_order column carries the order field in both database directions. Nothing this class adds
 * to getContentValues covers the extra fields, the two asset counts or the assets list. Of those,
 * the assets list is also left out of parcels. Equality compares resource_id, the destination and
 * both asset counts, then defers to the base class check.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    @Expose
    private String active_name;
    @Expose
    private int active_navigation_icon_id;
    /**
     * Child assets held only in memory. Neither getContentValues nor writeToParcel writes this
     * list, so an instance built from a Cursor or a Parcel starts with this empty list.
     */
    private ArrayList<? extends BaseAsset> assets = new ArrayList<>();
    @Expose
    private long created_at;
    @Expose
    private String name;
    /**
     * Default kept when a Cursor has no navigation_destination column. A column that exists
     * replaces it, even with null.
     */
    @Expose
    private String navigation_destination = "internal_undefined";
    @Expose
    private int navigation_group_id;
    @Expose
    private int navigation_icon_id;
    @Expose
    private int order;
    @Expose
    private int resource_id;
    @Expose
    private long updated_at;
    @Expose
    private String theme_color_key;

    /**
     * These deprecated extras still go through writeToParcel, the Parcel constructor and the copy
     * constructor, so removing one means changing all three together.
     */
    @Deprecated private int extraInt;
    @Deprecated private int[] extraInts = new int[0];
    @Deprecated private String extraString;
    @Deprecated private boolean extraBoolean;
    /**
     * Written with writeBundle and read back with readBundle using this class's class loader.
     */
    private Bundle extraBundle = new Bundle();
    /**
     * Stored with writeParcelable, so whatever type is set here must itself be Parcelable and
     * loadable by this class's class loader when read back.
     */
    private Parcelable extraParcelable;
    private String extraSource;
    /**
     * These two counts take part in equals but not in hashCode, and they are set together by
     * setAssetCounts.
     */
    private int purchasedAssetsCount;
    private int totalAssetsCount;

    public NavigationItemAsset() {
        super();
    }

    /**
     * Builds two deletes meant to run in one batch. The first removes the navigation_items row
     * with this id. The second removes every PurchaseOrdersNavigationItems link row whose
     * navigation_item_id matches. Both use URIs passed through setUriAsCalledFromSyncAdapter. With
     * id 7, both selections bind the string "7".
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        operations.add(operation);

        operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI))
                .withSelection("navigation_item_id=?", new String[]{String.valueOf(id)})
                .build();
        operations.add(operation);

        return operations;
    }

    /**
     * Returns one insert of getContentValues on the sync adapter form of getDatabaseUri. Unlike
     * the delete path, it adds no PurchaseOrdersNavigationItems link rows.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation operation = ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build();
        operations.add(operation);

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // NavigationItemAsset even when every field matches.
        if (that == null || getClass() != that.getClass()) {
            return false;
        }

        NavigationItemAsset thatModel = (NavigationItemAsset) that;
        // The field checks run before super.equals, so a mismatch in resource_id, destination or
        // either count returns false without reaching the base comparison.
        return resource_id == thatModel.resource_id
                && Objects.equals(navigation_destination, thatModel.navigation_destination)
                && purchasedAssetsCount == thatModel.purchasedAssetsCount
                && totalAssetsCount == thatModel.totalAssetsCount
                && super.equals(that);
    }

    public String getActiveName() {
        return active_name;
    }

    public int getActiveNavigationIconId() {
        return active_navigation_icon_id;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this object and in any copy
     * that shares it.
     */
    public ArrayList<? extends BaseAsset> getAssets() {
        return assets;
    }

    /**
     * Adds this class's columns on top of the base values. The order field goes to sort_order, the
     * name the Cursor constructor reads back, so any rename must change in both places.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("active_name", active_name);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        values.put("resource_id", resource_id);
        values.put("navigation_destination", navigation_destination);
        values.put("navigation_group_id", navigation_group_id);
        values.put("sort_order", order);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);
        values.put("theme_color_key", theme_color_key);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    @Deprecated
    public boolean getExtraBoolean() {
        return extraBoolean;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    @Deprecated
    public int getExtraInt() {
        return extraInt;
    }

    @Deprecated
    public int[] getExtraInts() {
        return extraInts;
    }

    public Parcelable getExtraParcelable() {
        return extraParcelable;
    }

    public String getExtraSource() {
        return extraSource;
    }

    @Deprecated
    public String getExtraString() {
        return extraString;
    }

    public String getName() {
        return name;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    public int getOrder() {
        return order;
    }

    public int getPurchasedAssetsCount() {
        return purchasedAssetsCount;
    }

    public int getResourceId() {
        return resource_id;
    }

    public String getThemeColorKey() {
        return theme_color_key;
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    /**
     * Hashes only resource_id and navigation_destination, a subset of what equals compares, so
     * equal objects still share a hash. Example: resource_id 2 with a null destination gives 31*2
     * = 62, then 31*62 + 0 = 1922.
     */
    @Override
    public int hashCode() {
        int result = 31 * resource_id;
        result = 31 * result + (navigation_destination != null ? navigation_destination.hashCode() : 0);
        return result;
    }

    public void setActiveName(String activeName) {
        active_name = activeName;
    }

    public void setActiveNavigationIconId(int activeNavigationIconId) {
        active_navigation_icon_id = activeNavigationIconId;
    }

    /**
     * Same effect as calling setPurchasedAssetsCount and then setTotalAssetsCount.
     */
    public void setAssetCounts(int purchasedAssetCount, int totalAssetCount) {
        purchasedAssetsCount = purchasedAssetCount;
        totalAssetsCount = totalAssetCount;
    }

    /**
     * Keeps the passed reference rather than a copy, so later edits to that list are seen through
     * getAssets.
     */
    public void setAssets(ArrayList<? extends BaseAsset> assets) {
        this.assets = assets;
    }

    public void setCreatedAt(long createdAt) {
        created_at = createdAt;
    }

    @Deprecated
    public void setExtraBoolean(boolean extraBoolean) {
        this.extraBoolean = extraBoolean;
    }

    @Deprecated
    public void setExtraInt(int extraInt) {
        this.extraInt = extraInt;
    }

    @Deprecated
    public void setExtraInts(int[] extraInts) {
        this.extraInts = extraInts;
    }

    public void setExtraParcelable(Parcelable extraParcelable) {
        this.extraParcelable = extraParcelable;
    }

    public void setExtraSource(String extraSource) {
        this.extraSource = extraSource;
    }

    @Deprecated
    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationDestination(String navigationDestination) {
        navigation_destination = navigationDestination;
    }

    public void setNavigationGroupId(int navigationGroupId) {
        navigation_group_id = navigationGroupId;
    }

    public void setNavigationIconId(int navigationIconId) {
        navigation_icon_id = navigationIconId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPurchasedAssetsCount(int purchasedAssetsCount) {
        this.purchasedAssetsCount = purchasedAssetsCount;
    }

    public void setResourceId(int resourceId) {
        resource_id = resourceId;
    }

    public void setThemeColorKey(String themeColorKey) {
        theme_color_key = themeColorKey;
    }

    public void setTotalAssetsCount(int totalAssetsCount) {
        this.totalAssetsCount = totalAssetsCount;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    /**
     * Writes the base fields first, then this class's fields in a fixed order that the Parcel
     * constructor reads in exactly the same order. Any added, removed or reordered write must be
     * matched there, or every later field is misread. extraBoolean goes out as an int, 1 for true
     * and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(resource_id);
        dest.writeString(navigation_destination);
        dest.writeInt(extraInt);
        dest.writeString(extraString);
        dest.writeInt(extraBoolean ? 1 : 0);
        dest.writeIntArray(extraInts);
        dest.writeString(theme_color_key);
        dest.writeParcelable(extraParcelable, flags);
        dest.writeString(extraSource);
        dest.writeInt(purchasedAssetsCount);
        dest.writeInt(totalAssetsCount);
        dest.writeBundle(extraBundle);
        dest.writeString(active_name);
        dest.writeInt(navigation_icon_id);
        dest.writeInt(active_navigation_icon_id);
        dest.writeInt(navigation_group_id);
        dest.writeInt(order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray serves Parcelable array
     * creation.
     */
    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel source) {
            return new NavigationItemAsset(source);
        }

        @Override
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    /**
     * Instantiates a new {@link NavigationItemAsset} as a copy
     * of the specified {@link NavigationItemAsset}.
     *
     * @param navigationItemAsset The {@link NavigationItemAsset} to copy
     */
    public NavigationItemAsset(@NonNull NavigationItemAsset navigationItemAsset) {
        // Makes a shallow copy. extraInts, extraBundle, extraParcelable and assets are shared with
        // the source, so mutating one through either instance affects both. Of the base state,
        // only the purchased flag and id are copied here, after the implicit base no-arg
        // constructor has run.
        setPurchased(navigationItemAsset.isPurchased());
        id = navigationItemAsset.id;
        name = navigationItemAsset.name;
        resource_id = navigationItemAsset.resource_id;
        navigation_destination = navigationItemAsset.navigation_destination;
        extraInt = navigationItemAsset.extraInt;
        extraInts = navigationItemAsset.extraInts;
        extraString = navigationItemAsset.extraString;
        extraBoolean = navigationItemAsset.extraBoolean;
        extraParcelable = navigationItemAsset.extraParcelable;
        extraSource = navigationItemAsset.extraSource;
        purchasedAssetsCount = navigationItemAsset.purchasedAssetsCount;
        totalAssetsCount = navigationItemAsset.totalAssetsCount;
        extraBundle = navigationItemAsset.extraBundle;
        active_name = navigationItemAsset.active_name;
        navigation_icon_id = navigationItemAsset.navigation_icon_id;
        active_navigation_icon_id = navigationItemAsset.active_navigation_icon_id;
        navigation_group_id = navigationItemAsset.navigation_group_id;
        order = navigationItemAsset.order;
        created_at = navigationItemAsset.created_at;
        updated_at = navigationItemAsset.updated_at;
        theme_color_key = navigationItemAsset.theme_color_key;
        assets = navigationItemAsset.assets;
    }

    /**
     * Instantiates a new {@link NavigationItemAsset} from the data
     * at the current {@link Cursor} position.
     *
     * @param cursor A {@link Cursor}.
     */
    public NavigationItemAsset(Cursor cursor) {
        // Every column is optional. getColumnIndex returns -1 when the projection leaves a column
        // out, and the field then keeps its initial value: zero, null, or internal_undefined for
        // the destination.
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("active_name");
        if (index != -1) {
            active_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("navigation_icon_id");
        if (index != -1) {
            navigation_icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("active_navigation_icon_id");
        if (index != -1) {
            active_navigation_icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("resource_id");
        if (index != -1) {
            resource_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("navigation_destination");
        if (index != -1) {
            navigation_destination = cursor.getString(index);
        }

        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) {
            navigation_group_id = cursor.getInt(index);
        }

        // The database column is sort_order, not order, matching what getContentValues writes.
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("theme_color_key");
        if (index != -1) {
            theme_color_key = cursor.getString(index);
        }
    }

    /**
     * Instantiates a new {@link NavigationItemAsset} from the provided
     * {@link Parcel}.
     *
     * @param in A {@link Parcel}
     */
    public NavigationItemAsset(Parcel in) {
        // Reads in exactly the order writeToParcel writes, starting with the base class data.
        super(in);
        name = in.readString();
        resource_id = in.readInt();
        navigation_destination = in.readString();
        extraInt = in.readInt();
        extraString = in.readString();
        // True only when the stored int is exactly 1, mirroring the 1/0 written by writeToParcel.
        extraBoolean = in.readInt() == 1;
        extraInts = in.createIntArray();
        theme_color_key = in.readString();
        // readParcelable and readBundle use this class's class loader to resolve the stored
        // Parcelable types.
        extraParcelable = in.readParcelable(getClass().getClassLoader());
        extraSource = in.readString();
        purchasedAssetsCount = in.readInt();
        totalAssetsCount = in.readInt();
        extraBundle = in.readBundle(getClass().getClassLoader());
        active_name = in.readString();
        navigation_icon_id = in.readInt();
        active_navigation_icon_id = in.readInt();
        navigation_group_id = in.readInt();
        order = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
    }
}
