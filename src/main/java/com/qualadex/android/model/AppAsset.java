/*
 * Holds the app's single record as synced and builds the operations that store it. An insert first
 * deletes the existing record and every cross-sell row, then writes the record and one row per
 * cross-sell. The Cursor constructor reads only the theme id, the reset time and the joined
 * purchase order type name; App reads the other columns itself. getSubscriptionTrialPeriod returns
 * 0 here, and App overrides it with a value set at runtime.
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
 * This app's record (one row of the app table): product details, its theme and purchase order
 * type, the time of the last forced reset of mobile data, and the cross-sells it promotes.
 */
@Api(path = "apps/965029773")
public class AppAsset extends BaseAsset {

    @Expose
    private String name;
    @Expose
    private String product_name;
    @Expose
    private String product_email;
    @Expose
    private String facebook_link;
    @Expose
    private String twitter_link;
    @Expose
    private int theme_id;
    @Expose
    private int purchase_order_type_id;
    @Expose
    private int default_trial_duration;
    @Expose
    private boolean mastery;
    @Expose
    private long last_forced_mobile_data_reset_at;
    /**
     * Starts empty, so the insert loop runs zero times when no cross-sells were synced.
     */
    @Expose
    private ArrayList<CrossSellAsset> cross_sells = new ArrayList<>();

    /** Name of the purchase order type (when loaded with it, as "purchase_order_type_name"). */
    private String purchaseOrderTypeName;

    public AppAsset() {
        // Default constructor
    }

    public AppAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("theme_id");
        if (index != -1) {
            theme_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
        if (index != -1) {
            last_forced_mobile_data_reset_at = cursor.getLong(index);
        }

        // Present only when the query joins it under this alias, as App's projection does;
        // otherwise it stays null.
        index = cursor.getColumnIndex("purchase_order_type_name");
        if (index != -1) {
            purchaseOrderTypeName = cursor.getString(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        // No selection is given, so every row of the cross-sells table is deleted.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CrossSells.CONTENT_URI))
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Replace the app's record and its cross-sells.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        // One insert per cross-sell in list order, each with that cross-sell's own values.
        for (CrossSellAsset crossSell : cross_sells) {
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CrossSells.CONTENT_URI))
                    .withValues(crossSell.getContentValues()).build());
        }
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // purchaseOrderTypeName is not among the stored values; it comes back only through the
        // joined query.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("product_name", product_name);
        values.put("product_email", product_email);
        values.put("facebook_link", facebook_link);
        values.put("twitter_link", twitter_link);
        values.put("theme_id", theme_id);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("default_trial_duration", default_trial_duration);
        values.put("mastery", mastery);
        // Stored as a long and read back with getLong in the Cursor constructor.
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        return values;
    }

    public ArrayList<CrossSellAsset> getCrossSells() {
        return cross_sells;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public String getPurchaseOrderTypeName() {
        return purchaseOrderTypeName;
    }

    /**
     * @return days of the subscriptions' free trial: the store offers them, the synced record holds
     * none (App is given them at runtime)
     */
    public int getSubscriptionTrialPeriod() {
        // The synced record has no such column, so this base value is always 0. App returns the
        // value given through its setter instead.
        return 0;
    }

    public int getThemeId() {
        return theme_id;
    }
}
