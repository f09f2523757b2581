/*
 * Maps a mnemonic's subtopic between the mnemonic_subtopics table and this object. The Cursor
 * constructor reads the row, getContentValues writes it back, and the two
 * create*DatabaseOperations methods wrap this in a single delete or insert on that table.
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
 * A subtopic of a mnemonic: a titled section shown expandable below the mnemonic.
 */
@Api(path = "mnemonic_subtopics")
public class MnemonicSubtopicAsset extends BaseAsset {

    @Expose
    private int mnemonic_id;
    @Expose
    private String title;
    @Expose
    private String raw_content;
    /**
     * The subtopic's position, held in the sort_order column rather than in a column named order;
     * the Cursor constructor and getContentValues both use sort_order.
     */
    @Expose
    private int order;

    public MnemonicSubtopicAsset() {
        // Default constructor
    }

    public MnemonicSubtopicAsset(Cursor cursor) {
        super(cursor);

        // Columns are optional: any the cursor lacks leave their field at 0 or null.
        int index = cursor.getColumnIndex("mnemonic_id");
        if (index != -1) {
            mnemonic_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("raw_content");
        if (index != -1) {
            raw_content = cursor.getString(index);
        }

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only this subtopic's row, matched by id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert of getContentValues. This method does not delete an existing row with
        // the same id first.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the subtopic's four columns to the base values, writing order as sort_order so that
        // a row read back through the Cursor constructor gets the same position.
        ContentValues values = super.getContentValues();
        values.put("mnemonic_id", mnemonic_id);
        values.put("title", title);
        values.put("raw_content", raw_content);
        values.put("sort_order", order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.MnemonicSubtopics.CONTENT_URI;
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getTitle() {
        return title;
    }
}
