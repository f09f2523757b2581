/*
 * Base for flashcard screens that hold one flashcard and its category. onCreate loads both from
 * the arguments. setCategory and setQuestion each replace one of them and call updateView with the
 * matching loader constant, so a subclass can refresh only that part. renderTagButtons makes this
 * fragment the click listener for the green, yellow and red tag buttons.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

public abstract class SuperFlashcardFragment extends BaseFragment {

    // Fields
    protected FlashcardAsset mFlashcardAsset;
    protected CategoryAsset  mCategoryAsset;

    /**
     * Whoever builds this fragment's arguments must use these same keys, or onCreate finds
     * nothing.
     */
    protected static final String KEY_FLASHCARD = "key_flashcard";
    protected static final String KEY_CATEGORY  = "key_category";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // This fragment has no options menu.
        setHasOptionsMenu(false);

        Bundle args = getArguments();
        // Without arguments both fields stay null until setQuestion or setCategory is called.
        if (args != null) {
            mFlashcardAsset  = args.getParcelable(KEY_FLASHCARD);
            mCategoryAsset   = args.getParcelable(KEY_CATEGORY);
        }

        Debug.v("Flashcard asset: %s", mFlashcardAsset);
        Debug.v("Category asset: %s", mCategoryAsset);
    }

    /**
     * Render the tag buttons.
     */
    protected void renderTagButtons() {
        Debug.v();

        // mView must already be inflated and contain all three buttons, or findViewById returns
        // null here.
        mView.findViewById(R.id.btn_green).setOnClickListener(this);
        mView.findViewById(R.id.btn_yellow).setOnClickListener(this);
        mView.findViewById(R.id.btn_red).setOnClickListener(this);
    }

    /**
     * Set the flashcard category.
     *
     * @param categoryAsset New category.
     */
    public void setCategory(CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);

        mCategoryAsset = categoryAsset;
        // LOADER_CATEGORY tells updateView that only the category changed.
        updateView(FlashcardContainerFragment.LOADER_CATEGORY);
    }

    /**
     * Set the flashcard question.
     *
     * @param flashcardAsset New flashcard question.
     */
    public void setQuestion(FlashcardAsset flashcardAsset) {
        Debug.v();

        mFlashcardAsset = flashcardAsset;
        // LOADER_FLASHCARD tells updateView that only the question changed.
        updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
    }

}
