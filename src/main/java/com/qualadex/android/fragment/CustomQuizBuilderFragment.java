/*
 * Shows a selectable list of quiz categories and their subcategories and enables a start button
 * once anything is selected. onCreate builds the adapter and registers this fragment as its
 * SubmitButtonStateCallback, and onCreateView attaches that adapter to the list and binds the
 * button. onActivityCreated starts the loader, and onLoadFinished stores the category list and
 * hands it to the adapter through updateView. updateSubmitButtonState scans the same mCategoryData
 * list to decide whether the button is enabled. Clicking the button passes control to the
 * adapter's createCustomQuiz.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.adapter.CustomQuizBuilderAdapter;
import com.qualadex.android.loader.CustomQuizBuilderLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class CustomQuizBuilderFragment extends BaseFragment implements SubmitButtonStateCallback {

    /* constants */

    private static final int LOADER_CUSTOM_QUIZZES_BUILDER = 100;

    /* views */

    private Button mStartQuizButton;

    /* data */

    private CustomQuizBuilderAdapter mAdapter;
    /**
     * Starts as an empty list rather than null, so the updateSubmitButtonState call in
     * onCreateView, which runs before any data has loaded, loops over nothing and disables the
     * button.
     */
    private ArrayList<CategoryInfo> mCategoryData = new ArrayList<>();

    public static CustomQuizBuilderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CustomQuizBuilderFragment fragment = new CustomQuizBuilderFragment();

        // arguments
        Bundle args = new Bundle();
        // Putting the asset into the arguments bundle lets the framework restore it when it
        // recreates the fragment.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader's result arrives later in onLoadFinished under this same id.
        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES_BUILDER, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        int id = view.getId();

        // R.id.lbl_flip is the button that onCreateView relabels as the start-quiz button.
        if (id == R.id.lbl_flip) { // start your quiz
            mAdapter.createCustomQuiz(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // set title
        setToolbarTitle(mContext.getString(R.string.custom_quiz_builder));

        // data
        mAdapter = new CustomQuizBuilderAdapter(mContext);
        // The adapter receives this fragment as its SubmitButtonStateCallback, so it can reach
        // updateSubmitButtonState.
        mAdapter.setSubmitButtonStateCallback(this);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        Loader result;

        switch (id) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                result = new CustomQuizBuilderLoader(mContext, mNavigationItemAsset);
                break;

            default:
                // Ids this fragment does not own are handed to the base class.
                result = super.onCreateLoader(id, args);
                break;
        }

        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();

        // inflate the xml layout for the fragment
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // setup list
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);

        // setup button
        mStartQuizButton = mView.findViewById(R.id.lbl_flip);
        mStartQuizButton.setText(R.string.start_your_quiz);
        mStartQuizButton.setAllCaps(false);
        mStartQuizButton.setOnClickListener(this);
        // On first creation mCategoryData is still empty, so the button starts out disabled.
        updateSubmitButtonState();

        // show the button bar, hide the previous and next buttons
        mView.findViewById(R.id.navigation_buttons).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.btn_previous).setVisibility(View.GONE);
        mView.findViewById(R.id.btn_next).setVisibility(View.GONE);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                // The unchecked cast depends on CustomQuizBuilderLoader delivering an ArrayList of
                // CategoryInfo.
                mCategoryData = (ArrayList<CategoryInfo>)data;
                updateView(LOADER_CUSTOM_QUIZZES_BUILDER);
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void submitAnswers() {
        Debug.v();

    }

    @Override
    public void updateSubmitButtonState() {
        // The result is true if any category, or any subcategory of any category, is selected.
        // Each check of enabled runs before the next item is read, so a true value is never
        // overwritten. For example, with category A unselected and subcategories x unselected and
        // y selected, the flag becomes true at y, and the next inner or outer step breaks out. If
        // a category itself is selected, the loops exit at its first subcategory, or at the top of
        // the next category when it has no subcategories.
        boolean enabled = false;

        // check if category or subcategory is selected to enabled submit button
        mLoop:
        for (CategoryInfo category : mCategoryData) {
            if (enabled) {
                break;
            }

            enabled = category.selected;

            for (CategoryInfo subcategory : category.subcategoryInfos) {
                if (enabled) {
                    break mLoop;
                }

                enabled = subcategory.selected;
            }
        }

        mStartQuizButton.setEnabled(enabled);
    }

    @Override
    public void updateView(int option) {
        Debug.v();

        // Skips the push when no adapter exists yet; once onCreate has run, the adapter is always
        // set.
        if (mAdapter != null) {
            mAdapter.setData(mCategoryData);
        }
    }
}
