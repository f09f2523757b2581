/*
 * Moves a navigation group's id and name between API JSON, database cursors and content provider
 * operations on the navigation groups table. The base class supplies the shared columns.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A named group of navigation items (a menu, a dashboard widget's items).
 */
@Api(path = "navigation_groups")
public class NavigationGroupAsset extends BaseAsset {

    @Expose
    private String name;

    public NavigationGroupAsset() {
        // Default constructor
    }

    /**
     * A cursor without a name column leaves name null.
     */
    public NavigationGroupAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches the single row by id; no other table is touched.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Only inserts. Unlike MonographAsset, it does not first clear an existing row with the
        // same id, so a caller that wants a replacement must put the delete operations before
        // these.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // The base columns come first, then name.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }

    public String getName() {
        return name;
    }
}
