package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.adapter.CategoriesHeaderAdapter;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The categories of questions (quizzes, flashcards, terms) under a header that filters them by the
 * user's answers and quick-starts the filtered questions.
 */
public class CategoriesHeaderFragment extends CategoriesFragment {

    private static final String ARGS_FILTER_STATE = "args_filter_state";

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return newInstance(navigationItemAsset, null, null, false);
    }

    /**
     * @param filterState the filter selected on the parent category's screen, or null for the default
     */
    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable FilterState filterState,
                                                       @Nullable String categoryName, boolean includeParentCategory) {
        CategoriesHeaderFragment fragment = new CategoriesHeaderFragment();
        Bundle arguments = createArguments(navigationItemAsset, categoryName, includeParentCategory);
        arguments.putParcelable(ARGS_FILTER_STATE, filterState);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    CategoriesItemAdapter createAdapter() {
        FilterState filterState = requireArguments().getParcelable(ARGS_FILTER_STATE);
        if (filterState == null) {
            filterState = new FilterState(mContext);
        }
        return new CategoriesHeaderAdapter(mContext, mFragmentManager, mNavigationItemAsset, filterState, false);
    }
}
