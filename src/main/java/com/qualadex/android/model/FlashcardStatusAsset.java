/*
 * Represents one flashcard status row received during sync, with Gson filling name and the base
 * asset fields. Its two operation builders delete the row with the same server id, or insert the
 * row from getContentValues. Both go through the sync-adapter form of the flashcard_statuses URI,
 * and FlashcardStatus later reads that table to map names to ids.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A flashcard status (its name: unanswered, red, yellow, green), whose id flashcard states refer to.
 */
@Api(path = "flashcard_statuses")
public class FlashcardStatusAsset extends BaseAsset {

    @Expose
    private String name;

    public FlashcardStatusAsset() {
        // Default constructor
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches on the server id column "id" from BaseAsset, not on the local _id, so the row is
        // found regardless of its local key.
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

    @Override
    public ContentValues getContentValues() {
        // Stores the base asset columns plus name; the name is what FlashcardStatus matches
        // against, case-insensitively.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStatuses.CONTENT_URI;
    }

    public String getName() {
        return name;
    }
}
