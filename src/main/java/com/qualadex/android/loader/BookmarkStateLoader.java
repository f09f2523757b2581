/*
 * Reads or changes the bookmark state of one flashcard, optionally within a category, off the main
 * thread. The constructor takes ids and an optional flag from the bundle, and loadInBackground
 * passes id-only assets to AssetHelper, loading when no flag was given and updating otherwise.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

public class BookmarkStateLoader extends AsyncTaskLoader<BookmarkState> {
    public static final String ARGS_FLASHCARD_ID = "args_flashcard_id";
    public static final String ARGS_CATEGORY_ID = "args_category_id";
    public static final String ARGS_BOOKMARKED = "args_bookmarked";

    private int mFlashcardId;
    private int mCategoryId;
    /**
     * Boxed so that null can mean the bundle had no bookmarked key, which selects a load instead
     * of an update.
     */
    private Boolean bBookmarked;
    private BookmarkState mBookmarkState;

    public BookmarkStateLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
            Debug.v("args: %s", args);
        if (args != null) {
            mFlashcardId = args.getInt(ARGS_FLASHCARD_ID);
            mCategoryId = args.getInt(ARGS_CATEGORY_ID);
            // A plain getBoolean would give false for a missing key and turn every load into an
            // update.
            if (args.containsKey(ARGS_BOOKMARKED)) {
                bBookmarked = args.getBoolean(ARGS_BOOKMARKED);
            }
        }
            Debug.v("flashcardId: %d, categoryId: %d, bookmarked: %s", mFlashcardId, mCategoryId, bBookmarked);
    }

    @Override
    protected void onStartLoading() {
        // Only the first start loads, because once a state is stored later starts skip forceLoad.
        if (mBookmarkState == null) {
            forceLoad();
        }
    }

    @Override
    public BookmarkState loadInBackground() {
            Debug.v();
        final Context context = getContext();
        final FlashcardAsset flashcardAsset = new FlashcardAsset();
        flashcardAsset.setId(mFlashcardId);
        CategoryAsset categoryAsset = null;
        // A missing category key reads as 0 from getInt, so 0 or below passes a null category.
        if (mCategoryId > 0) {
            categoryAsset = new CategoryAsset();
            categoryAsset.setId(mCategoryId);
        }
        if (bBookmarked == null) { // load BookmarkState
            mBookmarkState = AssetHelper.loadBookmarkState(context, flashcardAsset, categoryAsset);
        } else { // update BookmarkState
            // Passes the negation, so a bundle with bookmarked true asks for false, and the
            // reverse.
            mBookmarkState = AssetHelper.updateBookmarkState(context, flashcardAsset, categoryAsset, !bBookmarked);
        }
            Debug.v("bookmarkState: %s", mBookmarkState);
        return mBookmarkState;
    }
}
