package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The category statuses with their ids as synced into the category_statuses table
 * ({@link CategoryStatusAsset}). A {@link CategoryState} refers to one by its category_status_id.
 */
public class CategoryStatus {

    private static CategoryStatus sInstance;

    // Id of the completed status; -1 when it is not (yet) synced.
    public int completed = -1;
    // Id of the in progress status; -1 when it is not (yet) synced.
    public int inProgress = -1;

    private boolean mLoaded;

    private CategoryStatus(@NonNull Context context) {
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI,
                new String[]{"id", "name"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mLoaded = true;
                if ("completed".equalsIgnoreCase(cursor.getString(1))) {
                    completed = cursor.getInt(0);
                } else if ("in progress".equalsIgnoreCase(cursor.getString(1))) {
                    inProgress = cursor.getInt(0);
                }
            }
            cursor.close();
        }
        Debug.v("completed: %d, inProgress: %d", completed, inProgress);
    }

    /**
     * Loads the statuses once they are synced; until then every call looks again.
     */
    @NonNull
    public static synchronized CategoryStatus getInstance(@NonNull Context context) {
        if (sInstance == null || !sInstance.mLoaded) {
            sInstance = new CategoryStatus(context);
        }
        return sInstance;
    }
}
