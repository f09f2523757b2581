/*
 * Holds a hotspot question's target rectangle, read from the hotspots table or from JSON, and
 * turns it back into rows for the content provider. A row is read through the Cursor constructor
 * and written through getContentValues, and both create*DatabaseOperations methods aim at the
 * table of getDatabaseUri, so all three must use the same column names.
 * HotspotEntry.isAnsweredCorrectly reads the four corner getters to test a selected point.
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
 * The target of a hotspot question: a rectangle (x1, y1)-(x2, y2) on an image of the given width,
 * in the image's pixels.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {

    /**
     * Stored in the flashcard_id column; in this class only getContentValues reads it.
     */
    @Expose
    private int flashcard_id;
    @Expose
    private int image_id;
    @Expose
    private int width;
    /**
     * Corners may come in either order, because HotspotEntry takes the min and max of each pair:
     * with x1 = 40 and x2 = 10, any x from 10 to 40 is accepted.
     */
    @Expose
    private int x1;
    @Expose
    private int y1;
    @Expose
    private int x2;
    @Expose
    private int y2;

    public HotspotAsset() {
        // Default constructor
    }

    /**
     * Each column is optional. A projection that lacks one leaves that field at 0, so a partial
     * query gives zeros rather than an error.
     */
    public HotspotAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("flashcard_id");
        if (index != -1) {
            flashcard_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("image_id");
        if (index != -1) {
            image_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("width");
        if (index != -1) {
            width = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("x1");
        if (index != -1) {
            x1 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("y1");
        if (index != -1) {
            y1 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("x2");
        if (index != -1) {
            x2 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("y2");
        if (index != -1) {
            y2 = cursor.getInt(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single delete that matches the row by its id, passed as a string argument; no other
        // table is touched.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert built from getContentValues, so any column added there is written here
        // as well.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("image_id", image_id);
        values.put("width", width);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    public int getImageId() {
        return image_id;
    }

    public int getWidth() {
        return width;
    }

    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }

    public int getY1() {
        return y1;
    }

    public int getY2() {
        return y2;
    }
}
