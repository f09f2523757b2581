/*
 * Links one deck to one dashboard widget at a sort position. It arrives from JSON and leaves as
 * content provider operations on the sync-adapter form of its URI. A delete matches the row by its
 * own id, and an insert writes the three fields after the superclass values.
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
 * A deck shown in a dashboard widget, in the given order.
 */
@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {

    @Expose
    private int dashboard_widget_id;
    @Expose
    private int deck_id;
    @Expose
    private int order;

    public DashboardWidgetsDeckAsset() {
        // Default constructor
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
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
        ContentValues values = super.getContentValues();
        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        // The field is named order, but its column is sort_order; code reading the table has to
        // use the column name.
        values.put("sort_order", order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }
}
