/*
 * Represents one grouping row, filled from sync JSON by Gson or from a database Cursor. Sync
 * replaces the row by server id, using a delete or insert operation on the sync-adapter form of
 * the groupings URI, with values from getContentValues. When read from a cursor that joins product
 * associations, it also carries the category the grouping belongs to. Only name, grouping_type and
 * the base columns are stored; categoryId exists only in memory.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A grouping of assets (through asset associations), e.g. an interactive case study (its topics)
 * or a set of flashcards studied together.
 */
@Api(path = "groupings")
@AssetType(type = "Grouping")
public class GroupingAsset extends BaseAsset {

    /**
     * Sent by the server; stored in the groupings table and read back by the Cursor constructor.
     */
    @Expose
    private String name;
    @Expose
    private String grouping_type;

    /** The category the grouping is sold in (from its product association). */
    private int categoryId;

    public GroupingAsset() {
        // Default constructor
    }

    /**
     * Each column is applied only when the cursor has it, so cursors with or without category_id
     * both work; missing columns keep null or 0.
     */
    public GroupingAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("grouping_type");
        if (index != -1) {
            grouping_type = cursor.getString(index);
        }

        // category_id is present only when the query joins product associations; otherwise
        // getCategoryId returns 0.
        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            categoryId = cursor.getInt(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the server id column "id" from BaseAsset, so an update during sync can be
        // done as a delete followed by an insert.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public ContentValues getContentValues() {
        // categoryId is left out because it comes from the product association, not from the
        // groupings table.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("grouping_type", grouping_type);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    public String getName() {
        return name;
    }
}
