/*
 * Models a category type, which holds a name and singular and plural display names on top of the
 * fields BaseAsset keeps. One object can be filled from the API through its Expose fields, read
 * from a database Cursor, or rebuilt from a Parcel. It leaves as ContentValues or as a Parcel. The
 * insert and delete methods each return a one-item list of ContentProviderOperation aimed at the
 * category types content URI and flagged as coming from the sync adapter, so a caller can batch
 * them with other assets' operations.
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

@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    // Distinct category types with their names.
    public static final String[] PROJECTION_CATEGORY_TYPE_ID_DISTINCT = {
        DatabaseContractHelper.formatQueryDistinctParameter("category_types.id"),
        "category_types.name",
        "category_types.display_name_singular",
        "category_types.display_name_plural",
    };

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor must read values in
     * exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {
        @Override
        public CategoryTypeAsset createFromParcel(Parcel in) {
            return new CategoryTypeAsset(in);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };

    // API data fields.
    @Expose
    private String name;
    @Expose
    private String display_name_singular;
    @Expose
    private String display_name_plural;
    
    public CategoryTypeAsset() {
        // Empty constructor.
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Matches the id column against this object's id, which is passed as a selection argument
        // rather than joined into the SQL text.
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
    public ContentValues getContentValues() {
        // Starts from the base class values so the shared columns are included, then adds the
        // three name columns; a null field becomes a null column value.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("display_name_singular", display_name_singular);
        contentValues.put("display_name_plural", display_name_plural);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }

    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    public String getName() {
        return name;
    }

    public void setDisplayNamePlural(String displayNamePlural) {
        display_name_plural = displayNamePlural;
    }

    public void setDisplayNameSingular(String displayNameSingular) {
        display_name_singular = displayNameSingular;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, and the Parcel constructor calls super(in) first to match;
        // the three strings then follow in the same order on both sides.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
    }

    // Constructors.

    public CategoryTypeAsset(Cursor cursor) {
        super(cursor);

        // Similar to getColumnIndexOrThrow, but don't throw exception. We could be passed a cursor that doesn't contain all fields.
        int nameIndex = cursor.getColumnIndex("name");
        // A field whose column is absent from the projection keeps its default of null.
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }

        int displayNameSingularIndex = cursor.getColumnIndex("display_name_singular");
        if (displayNameSingularIndex != -1) {
            display_name_singular = cursor.getString(displayNameSingularIndex);
        }

        int displayNamePluralIndex = cursor.getColumnIndex("display_name_plural");
        if (displayNamePluralIndex != -1) {
            display_name_plural = cursor.getString(displayNamePluralIndex);
        }
    }

    public CategoryTypeAsset(Parcel in) {
        super(in);
        name = in.readString();
        display_name_singular = in.readString();
        display_name_plural = in.readString();
    }
}
