package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncHistoryItemTest {

    @Test
    public void readsTheSyncHistoryRowFromACursor() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "asset_uri", "updated_at", "priority"});
        cursor.addRow(new Object[]{7, "content://com.qualadex.android/flashcards", 1700000000L, 1});
        cursor.moveToFirst();

        SyncHistoryItem item = new SyncHistoryItem(cursor);

        assertEquals(7, item.id);
        assertEquals("content://com.qualadex.android/flashcards", item.asset_uri);
        assertEquals(1700000000L, item.updated_at);
        assertTrue(item.priority);
    }
}
