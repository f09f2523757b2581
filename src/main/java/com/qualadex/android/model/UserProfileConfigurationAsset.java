/*
 * Maps one user profile configuration record between the API, the local content provider and
 * Android parcels. Gson fills the exposed fields from the user_profile_configurations endpoint.
 * getContentValues turns them into a row in which the order field is stored as sort_order. The two
 * create*DatabaseOperations methods wrap that row in a batch insert or delete operation aimed at
 * the sync-adapter form of the table URI. The Cursor constructor reads rows back by column name,
 * and the Parcel constructor reads fields in exactly the order writeToParcel writes them, after
 * the base class has handled its own part.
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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Objects;

@Api(
        path = "user_profile_configurations",
        deltas = false
)
public class UserProfileConfigurationAsset extends BaseAsset {
    
    /**
     * Allowed data_type strings. They are retained only in source, so they act as plain string
     * constants, and UserProfileStateEntry compares its own data_type against them ignoring case.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {
        String NUMBER = "number";
        String STATUS = "status";
        String DATE = "date";
    }
    
    public UserProfileConfigurationAsset() {
        super();
    }
    
    @Expose
    private int classification_id;
    
    @Expose
    private String user_profile_column_name;
    
    @Expose
    private String display_name;
    
    @Expose
    private int order;
    
    /**
     * Expected to hold one of the DataType strings, but nothing in this class checks that.
     */
    @Expose
    private String data_type;
    
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
    }
    
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the inherited id alone. DatabaseContractHelper marks the URI as coming from
        // the sync adapter.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }
    
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The inserted row is whatever getContentValues returns at the moment this runs, so every
        // field must be set before the operation is built.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }
    
    public int getClassificationId() {
        return classification_id;
    }
    
    public void setClassificationId(int classification_id) {
        this.classification_id = classification_id;
    }
    
    public String getUserProfileColumnName() {
        return user_profile_column_name;
    }
    
    public void setUserProfileColumnName(String user_profile_column_name) {
        this.user_profile_column_name = user_profile_column_name;
    }
    
    public String getDisplayName() {
        return display_name;
    }
    
    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }
    
    public int getOrder() {
        return order;
    }
    
    public void setOrder(int order) {
        this.order = order;
    }
    
    public String getDataType() {
        return data_type;
    }
    
    public void setDataType(String data_type) {
        this.data_type = data_type;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        // Because the classes must match exactly, a subclass instance never equals a plain
        // instance, even when all fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        // Base-class fields are part of equality, which is why hashCode mixes in super.hashCode().
        if (!super.equals(o)) {
            return false;
        }
        
        UserProfileConfigurationAsset asset = (UserProfileConfigurationAsset) o;
        
        return classification_id == asset.classification_id &&
               order == asset.order &&
               Objects.equals(user_profile_column_name, asset.user_profile_column_name) &&
               Objects.equals(display_name, asset.display_name) &&
               Objects.equals(data_type, asset.data_type);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, plus the base hash, so equal objects
        // always get equal hashes.
        return Objects.hash(super.hashCode(), classification_id, user_profile_column_name, display_name, order, data_type);
    }
    
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("classification_id", classification_id);
        contentValues.put("user_profile_column_name", user_profile_column_name);
        contentValues.put("display_name", display_name);
        // The order field goes to the sort_order column. PROJECTION and the Cursor constructor use
        // the same name, so all three must change together.
        contentValues.put("sort_order", order);
        contentValues.put("data_type", data_type);
        return contentValues;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first, then these five. The Parcel constructor reads the same
        // sequence, so any change must be made in both places.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.classification_id);
        dest.writeString(this.user_profile_column_name);
        dest.writeString(this.display_name);
        dest.writeInt(this.order);
        dest.writeString(this.data_type);
    }

    /**
     * Columns are qualified with the user_profile_configuration table name, while the Cursor
     * constructor looks them up by their bare names.
     */
    public static final String[] PROJECTION = new String[] {
            "user_profile_configuration.id",
            "user_profile_configuration.classification_id",
            "user_profile_configuration.user_profile_column_name",
            "user_profile_configuration.display_name",
            "user_profile_configuration.sort_order",
            "user_profile_configuration.data_type",
    };

    public UserProfileConfigurationAsset(Cursor cursor) {
        super(cursor);
        
        // getColumnIndex returns -1 when the cursor lacks a column, and the field then keeps its
        // default of 0 or null. This lets a cursor from a narrower projection still build an
        // object.
        int index = cursor.getColumnIndex("classification_id");
        if (index != -1) {
            classification_id = cursor.getInt(index);
        }
        
        index = cursor.getColumnIndex("user_profile_column_name");
        if (index != -1) {
            user_profile_column_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
        
        index = cursor.getColumnIndex("data_type");
        if (index != -1) {
            data_type = cursor.getString(index);
        }
    }
    
    public UserProfileConfigurationAsset(Parcel in) {
        // Reads int, string, string, int, string: the exact order writeToParcel wrote them after
        // the base fields.
        super(in);
        this.classification_id = in.readInt();
        this.user_profile_column_name = in.readString();
        this.display_name = in.readString();
        this.order = in.readInt();
        this.data_type = in.readString();
    }

    public static final Parcelable.Creator<UserProfileConfigurationAsset> CREATOR = new Parcelable.Creator<UserProfileConfigurationAsset>() {
        @Override
        public UserProfileConfigurationAsset createFromParcel(Parcel source) {
            return new UserProfileConfigurationAsset(source);
        }

        @Override
        public UserProfileConfigurationAsset[] newArray(int size) {
            return new UserProfileConfigurationAsset[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }
}
