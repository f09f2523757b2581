/*
 * Holds an asset association as a row of the association table, built either from the API through
 * Gson or from a cursor. The cursor constructor copies each column it finds, including a status
 * column from the user's state when a query joins one in. getContentValues writes back every
 * stored field but not that state. The delete and insert operation lists each carry a single
 * operation on the association row.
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
 * An association of asset A (of a type, in a context) with asset B: e.g. a topic or attachment
 * shown on a flashcard's question, a module section's assets, a grouping's flashcards. Loaded with
 * the user's state of it ("viewed").
 */
@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {

    @Expose
    private int asset_a_id;
    @Expose
    private String asset_a_type;
    @Expose
    private String asset_a_context;
    @Expose
    private int asset_b_id;
    @Expose
    private String asset_b_type;
    @Expose
    private String asset_b_context;
    @Expose
    private String button_text;
    @Expose
    private int order;

    /** The user's state of the association (its status), when loaded with it. */
    private String state;

    public AssetAssociation() {
        // Default constructor
    }

    public AssetAssociation(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 for a column the query did not select. That field then keeps
        // its default of 0 or null, so a narrow projection still builds an association.
        int index = cursor.getColumnIndex("asset_a_id");
        if (index != -1) {
            asset_a_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_a_type");
        if (index != -1) {
            asset_a_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_a_context");
        if (index != -1) {
            asset_a_context = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_b_id");
        if (index != -1) {
            asset_b_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_b_type");
        if (index != -1) {
            asset_b_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_b_context");
        if (index != -1) {
            asset_b_context = cursor.getString(index);
        }

        index = cursor.getColumnIndex("button_text");
        if (index != -1) {
            button_text = cursor.getString(index);
        }

        // The Java field order is read from, and written to, the column named sort_order.
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }

        // status belongs to the user's state, not to this table. It fills state only when the
        // query joins the states in, and nothing else sets it.
        index = cursor.getColumnIndex("status");
        if (index != -1) {
            state = cursor.getString(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only this association's row, matched on id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert with every stored column; no delete is put ahead of it.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    public int getAssetBId() {
        return asset_b_id;
    }

    public String getAssetBType() {
        return asset_b_type;
    }

    public String getButtonText() {
        return button_text;
    }

    @Override
    public ContentValues getContentValues() {
        // Puts the eight association columns on top of the base values and leaves the loaded state
        // out.
        ContentValues values = super.getContentValues();
        values.put("asset_a_id", asset_a_id);
        values.put("asset_a_type", asset_a_type);
        values.put("asset_a_context", asset_a_context);
        values.put("asset_b_id", asset_b_id);
        values.put("asset_b_type", asset_b_type);
        values.put("asset_b_context", asset_b_context);
        values.put("button_text", button_text);
        values.put("sort_order", order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }

    /**
     * @return the user's state of the association ("viewed"), or null
     */
    public String getState() {
        return state;
    }
}
