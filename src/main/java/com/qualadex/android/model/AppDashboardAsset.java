/*
 * Maps an app dashboard from the API onto two tables: its own row and one row per dashboard widget
 * it lists. createInsertDatabaseOperations builds on createDeleteDatabaseOperations, so an insert
 * batch first clears the dashboard row and every widget row keyed to its id, then writes them
 * again. The batch has to be applied in list order for this to replace rows rather than duplicate
 * them.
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
 * A dashboard of the app (for a platform and a user classification) and the dashboard widgets it
 * shows, stored in app_dashboards and app_dashboards_dashboard_widgets.
 */
@Api(path = "app_dashboards")
public class AppDashboardAsset extends BaseAsset {

    @Expose
    private String platform;
    @Expose
    private String user_classification;
    /**
     * Starts as an empty list, so the insert loop adds no widget rows when Gson leaves the field
     * untouched because the JSON has no such key.
     */
    @Expose
    private ArrayList<DashboardWidgetEntry> app_dashboards_dashboard_widgets = new ArrayList<>();

    /**
     * A dashboard widget on this dashboard: its order, and whether only previewers see it.
     */
    public static class DashboardWidgetEntry {
        @Expose
        private int dashboard_widget_id;
        @Expose
        private boolean hidden;
        @Expose
        private int order;
    }

    public AppDashboardAsset() {
        // Default constructor
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Both deletes match on this dashboard's id: the dashboard by its own id, and the widget
        // rows by app_dashboard_id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI))
                .withSelection("app_dashboard_id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Replace the dashboard and its widget list.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        // The dashboard row goes in after both deletes, so writing the same id again leaves a
        // single row.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        // Adds one widget row per entry, linked by app_dashboard_id, with the entry's order stored
        // in the sort_order column. With two entries the batch is 2 deletes, 1 dashboard insert
        // and 2 widget inserts, in that order.
        for (DashboardWidgetEntry entry : app_dashboards_dashboard_widgets) {
            ContentValues values = new ContentValues();
            values.put("app_dashboard_id", id);
            values.put("dashboard_widget_id", entry.dashboard_widget_id);
            values.put("hidden", entry.hidden);
            values.put("sort_order", entry.order);
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI))
                    .withValues(values).build());
        }
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the two dashboard columns to the base asset's values; the widget list is not part
        // of this row.
        ContentValues values = super.getContentValues();
        values.put("platform", platform);
        values.put("user_classification", user_classification);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI;
    }
}
