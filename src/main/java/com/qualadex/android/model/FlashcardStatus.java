package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashMap;
import java.util.Locale;

/**
 * The flashcard statuses (unanswered, red, yellow, green) with their ids as synced into the
 * flashcard_statuses table ({@link FlashcardStatusAsset}). A {@link FlashcardState} refers to one by
 * its flashcard_status_id.
 */
public class FlashcardStatus {

    private static FlashcardStatus sInstance;

    // Ids of the known statuses; -1 when the status is not (yet) synced.
    public int unanswered = 0;
    public int red = -1;
    public int yellow = -1;
    public int green = -1;

    private final HashMap<Integer, String> mNames = new HashMap<>();

    private FlashcardStatus(@NonNull Context context) {
        Cursor cursor = context.getContentResolver().query(DatabaseContract.FlashcardStatuses.CONTENT_URI,
                new String[]{"id", "name"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                mNames.put(id, name);
                switch (name == null ? "" : name.toLowerCase(Locale.US)) {
                    case "unanswered":
                        unanswered = id;
                        break;
                    case "red":
                        red = id;
                        break;
                    case "yellow":
                        yellow = id;
                        break;
                    case "green":
                        green = id;
                        break;
                }
            }
            cursor.close();
        }
        Debug.v("unanswered: %d, red: %d, yellow: %d, green: %d", unanswered, red, yellow, green);
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    /**
     * Loads the statuses once they are synced; until then every call looks again.
     */
    @NonNull
    public static synchronized FlashcardStatus getInstance(@NonNull Context context) {
        if (sInstance == null || sInstance.mNames.isEmpty()) {
            sInstance = new FlashcardStatus(context);
        }
        return sInstance;
    }

    /**
     * @return the name of the status with the given id, e.g. for analytics.
     */
    @Nullable
    public String getStatusString(int statusId) {
        return mNames.get(statusId);
    }
}
