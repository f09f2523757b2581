/*
 * A user state row that records a status for one asset association, together with the time in
 * milliseconds when it was set. It can be built for now, from a cursor, or from the API.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's status (e.g. "viewed") of an asset association (an asset of a learning module's section
 * or of a grouping), at a time.
 */
@Api(path = "asset_association_states")
public class AssetAssociationState extends BaseState {

    @Expose
    private int asset_association_id;

    @Expose
    private String status;

    @Expose
    private long timestamp;

    public AssetAssociationState() {
    }

    /** The user's status of the asset association, now. */
    public AssetAssociationState(int assetAssociationId, String status) {
        asset_association_id = assetAssociationId;
        this.status = status;
        // The current wall-clock time in milliseconds serves both as the status time and as
        // mobile_created_at, so a newly built state has the two equal.
        timestamp = System.currentTimeMillis();
        setMobileCreatedAt(timestamp);
    }

    public AssetAssociationState(Cursor cursor) {
        super(cursor);

        // Columns absent from the cursor (index -1) leave their field at 0 or null.
        int index = cursor.getColumnIndex("asset_association_id");
        if (index != -1) {
            asset_association_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("status");
        if (index != -1) {
            status = cursor.getString(index);
        }

        index = cursor.getColumnIndex("timestamp");
        if (index != -1) {
            timestamp = cursor.getLong(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("asset_association_id", asset_association_id);
        values.put("status", status);
        // Adds the association id, status and timestamp to the base state's shared columns.
        values.put("timestamp", timestamp);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociationStates.CONTENT_URI;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
