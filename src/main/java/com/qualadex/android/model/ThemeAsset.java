/*
 * Carries a theme's name and content_css on top of the BaseAsset fields, and converts them between
 * a Cursor row, a Parcel and ContentValues bound to the Themes content URI. Callers can obtain
 * single-element insert or delete ContentProviderOperation lists from it. The insert takes its
 * values from getContentValues, and the delete selects the row by id.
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

@Api(path = "themes")
public class ThemeAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private String content_css;

    /**
     * Delegates to the Parcel constructor, whose read order must mirror writeToParcel.
     */
    public static final Parcelable.Creator<ThemeAsset> CREATOR = new Parcelable.Creator<ThemeAsset>() {
        @Override
        public ThemeAsset createFromParcel(Parcel in) {
            return new ThemeAsset(in);
        }

        @Override
        public ThemeAsset[] newArray(int size) {
            return new ThemeAsset[size];
        }
    };

    public ThemeAsset() {
        // Default constructor
    }

    /**
     * name and content_css are filled only if the cursor has a column with that exact name, since
     * getColumnIndex gives -1 otherwise. A projection that lacks them leaves them null.
     */
    public ThemeAsset(Cursor cursor) {
        super(cursor);

        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }

        int contentCssIndex = cursor.getColumnIndex("content_css");
        if (contentCssIndex != -1) {
            content_css = cursor.getString(contentCssIndex);
        }
    }

    /**
     * Base fields come first, then name, then content_css, matching writeToParcel. Both are
     * strings, so a mismatched order would not fail but would swap them.
     */
    public ThemeAsset(Parcel in) {
        super(in);
        name = in.readString();
        content_css = in.readString();
    }

    /**
     * Builds one delete matching id=? with this theme's id, on the URI that
     * setUriAsCalledFromSyncAdapter returns for the Themes URI.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> databaseOperations = new ArrayList<>();
        databaseOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return databaseOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> databaseOperations = new ArrayList<>();
        databaseOperations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).
                withValues(getContentValues()).build());
        return databaseOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return content_css
     */
    public String getContentCss() {
        return content_css;
    }

    /**
     * Adds name and content_css to the inherited values. These column names must stay equal to the
     * ones the Cursor constructor reads.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("content_css", content_css);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Themes.CONTENT_URI;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @param content_css New content_css
     */
    public void setContentCss(String content_css) {
        this.content_css = content_css;
    }

    /**
     * @param name New name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The order here defines the Parcel layout: inherited data, then name, then content_css.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(name);
        parcel.writeString(content_css);
    }
}
