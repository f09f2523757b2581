package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A drug name (generic or trade) of a monograph, listed in the drug index; it stands for its
 * monograph, whose id it gives as its own. Comes with the monograph (stored by
 * {@link MonographAsset}).
 */
public class MonographDrugName extends BaseAsset {

    private String name;
    private int monographId;

    public MonographDrugName(int monographId, String name) {
        this.monographId = monographId;
        this.name = name;
    }

    public MonographDrugName(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("monograph_id");
        if (index != -1) {
            monographId = cursor.getInt(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("monograph_id=? AND name=?", new String[]{String.valueOf(monographId), name}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    /**
     * @return the row's values; the row id is the database's own
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("monograph_id", monographId);
        values.put("name", name);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.MonographDrugNames.CONTENT_URI;
    }

    public String getDrugName() {
        return name;
    }

    /**
     * @return the id of the monograph: a drug name opens its monograph
     */
    @Override
    public int getId() {
        return monographId;
    }

    public int getMonographId() {
        return monographId;
    }
}
