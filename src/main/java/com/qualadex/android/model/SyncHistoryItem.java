/*
 * Holds one sync-history row for an asset URI, built from the URI alone or from whichever of the
 * id, asset_uri, updated_at and priority columns a cursor holds.
 */
package com.qualadex.android.model;

import android.database.Cursor;

public class SyncHistoryItem {

    public int id;
    public String asset_uri;
    public long updated_at;
    public boolean priority;
    public int numOfInserts;

    public SyncHistoryItem(String assetUri) {
        this.asset_uri = assetUri;
    }

    public SyncHistoryItem(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        // A column missing from the cursor leaves its field at the Java default: 0, null or false.
        if (idIndex != -1) {
            id = cursor.getInt(idIndex);
        }

        int assetUriIndex = cursor.getColumnIndex("asset_uri");
        if (assetUriIndex != -1) {
            asset_uri = cursor.getString(assetUriIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }

        int priorityIndex = cursor.getColumnIndex("priority");
        if (priorityIndex != -1) {
            // Only a stored 1 gives true; any other integer, such as 2, gives false.
            priority = cursor.getInt(priorityIndex) == 1 ? true : false;
        }
    }
}
