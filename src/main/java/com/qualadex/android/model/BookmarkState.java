package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A bookmark of the user on an asset (a flashcard, topic or monograph), in a context (a flashcard's
 * category). Removing a bookmark marks it deleted until the deletion is synced.
 */
@Api(path = "bookmarks")
public class BookmarkState extends BaseState {

    @Expose
    private int bookmarkable_id;

    @Expose
    private String bookmarkable_type;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int context_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String context_type;

    public BookmarkState() {
    }

    /**
     * @param bookmarkableId   The id of the bookmarked asset.
     * @param bookmarkableType The type of the bookmarked asset.
     * @param contextId        The id of the context the asset is bookmarked in, or 0.
     * @param contextType      The type of the context, or null.
     */
    public BookmarkState(int bookmarkableId, String bookmarkableType, int contextId, String contextType) {
        bookmarkable_id = bookmarkableId;
        bookmarkable_type = bookmarkableType;
        context_id = contextId;
        context_type = contextType;
    }

    public BookmarkState(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("bookmarkable_id");
        if (index != -1) {
            bookmarkable_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("bookmarkable_type");
        if (index != -1) {
            bookmarkable_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("context_id");
        if (index != -1) {
            context_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("context_type");
        if (index != -1) {
            context_type = cursor.getString(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("bookmarkable_id", bookmarkable_id);
        values.put("bookmarkable_type", bookmarkable_type);
        values.put("context_id", context_id);
        values.put("context_type", context_type != null ? context_type : "");
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Bookmarks.CONTENT_URI;
    }
}
