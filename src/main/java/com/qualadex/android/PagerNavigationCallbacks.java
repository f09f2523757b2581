/*
 * Callbacks for a pager host covering flashcard color, flip and review events, next and previous
 * steps, and turning swiping off and on.
 */
package com.qualadex.android;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

public interface PagerNavigationCallbacks {
    void flashcardColor(int color, int viewPagerIndex);
    void flashcardFlip(int mCurrentPosition, FlashcardAsset mFlashcardAsset, CategoryAsset mCategoryAsset);
    void flashcardReviewed(CategoryAsset mCategoryAsset);
    void modelNext();
    void modelPrevious();
    void disableSwiping();
    void enableSwiping();
}
