/*
 * Base for flashcard screens that turns previous, next and flip clicks into calls on the parent
 * QuestionContainerFragment. It reads its navigation flags from the fragment arguments when it is
 * created. When a loader finishes, it forwards the loaded flashcard or category asset to the
 * adapter. When the view is destroyed, it detaches the adapter from the list.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.ui.RecyclerViewListDivider;

public abstract class BaseFlashcardFragment extends SuperFlashcardFragment {
    /**
     * Both flags are set only in onCreate, from the arguments; they stay false when there are no
     * arguments or a key is absent.
     */
    protected boolean bHasNext;
    protected boolean bHasPrevious;

    protected FlashcardAdapter mFlashcardAdapter;
    protected RecyclerView mRecyclerView;

    @Override
    public void onClick(final View view) {
        Debug.v();

        // Find this fragment's parent fragment
        final Fragment parentFragment = getParentFragment();

        // Only these three view ids are handled; a click on any other view does nothing.
        final int id = view.getId();
        if (id == R.id.btn_previous) {
            Debug.v("Click Previous");
            ((QuestionContainerFragment) parentFragment).previousModel();
        } else if (id == R.id.btn_next) {
            Debug.v("Click Next");
            ((QuestionContainerFragment) parentFragment).nextModel();
        } else if (id == R.id.lbl_flip) {
            Debug.v("Flip");
            if (parentFragment instanceof QuestionContainerFragment) {
                // Flip flashcard
                ((QuestionContainerFragment) parentFragment).flip();
            }
            // This runs even when the parent is not a QuestionContainerFragment, so every flip
            // click hides the keyboard.
            Utils.hideKeyboard(mContext, view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Fetch incoming arguments
        final Bundle arguments = getArguments();
        if (arguments != null) {
            bHasPrevious = arguments.getBoolean("key_nav_previous");
            bHasNext = arguments.getBoolean("key_nav_next");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mRecyclerView != null) {
            // The fragment can outlive its view, so the adapter is detached here to drop its link
            // to the old list.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void updateView(final int id) {
        Debug.v(id);

        // The loader id picks which asset goes to the adapter; a null asset leaves the adapter
        // unchanged, and any other id is ignored.
        switch (id) {
            case FlashcardContainerFragment.LOADER_FLASHCARD:
                Debug.v("Updating flashcard: %s", mFlashcardAsset);
                if (mFlashcardAsset != null) {
                    mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
                }
                break;
            case FlashcardContainerFragment.LOADER_CATEGORY:
                Debug.v("Updating category: %s", mCategoryAsset);
                if (mCategoryAsset != null) {
                    mFlashcardAdapter.updateCategory(mCategoryAsset);
                }
                break;
        }
    }

    /**
     * Reports the footer, explanation holder and ordered-response answer row ids as ignored to the
     * divider base class.
     */
    class RecyclerViewListDividerFlashcard extends RecyclerViewListDivider {
        RecyclerViewListDividerFlashcard(@NonNull final Context context) {
            super(context);
        }

        @Override
        protected boolean isIgnoreViewId(final int viewId) {
            return viewId == R.id.footer
                || viewId == R.id.explanation_holder
                || viewId == R.id.ordered_response_answer_row;
        }
    }
}
