/*
 * Lists the user's custom quizzes for one navigation item, with buttons to create quizzes, to
 * delete them in an edit mode, and an empty-state panel. onCreate reads the quiz limit and builds
 * the adapter. onCreateView hides the create button, the delete button, the empty state and the
 * list until onActivityCreated's loader delivers data. onLoadFinished then stores the list and
 * calls updateView, which reveals the create button and shows either the list or the empty state.
 * The title of the edit menu item is the only record of edit mode: toggleEditMode compares it with
 * the edit string, and onCreateOptionsMenu uses it to force the mode off whenever the menu is
 * rebuilt.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CustomQuizAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.CustomQuizLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class CustomQuizListFragment extends BaseFragment {

    /* constants */

    public static final int MAX_NUMBER_OF_QUIZZES_DEFAULT = 25;

    private static final int LOADER_CUSTOM_QUIZZES = 100;

    /* views */

    private Button mCreateQuizButton;
    private Button mDeleteQuizzesButton;
    private RecyclerView mRecyclerView;
    private View mEmptyStateView;

    /* data */

    private CustomQuizAdapter mAdapter;
    private int mQuizLimit = MAX_NUMBER_OF_QUIZZES_DEFAULT;
    /**
     * Stays null until the loader delivers data; the same list object is then given to the
     * adapter.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssets;

    /**
     * The create button only becomes visible in updateView once this list is non-null, so the size
     * check below can only run after loading has finished.
     */
    private void createQuiz() {
        Debug.v();

        // check if item is purchased
        if (!mNavigationItemAsset.isPurchased()) {
            // Unpurchased items send the user to the upgrade screen instead of starting a quiz,
            // matching the lock icon shown on the button in onCreateView.
            FragmentFactory.showUpgradeScreen(mContext);
            return;
        }

        // The limit is reached when the count equals or passes it: with a limit of 25, having 25
        // quizzes opens the dialog, while 24 still allows another quiz.
        if (mQuizLimit <= mNavigationUserQuizAssets.size()) {
            // build dialog
            CustomDialogFragment customDialogFragment = new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.custom_quiz_limit_reached_title)
                    .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle)))
                    .setPositiveButton(R.string.got_it, null)
                    .create();

            customDialogFragment.show();
        }
        else {
            // A fresh navigation item addressed to the internal builder destination, carrying this
            // item's resource id so the builder works on the same resource.
            NavigationItemAsset userQuizBuilderNavigationItem = new NavigationItemAsset();
            userQuizBuilderNavigationItem.setNavigationDestination("internal_user_quiz_builder");
            userQuizBuilderNavigationItem.setResourceId(mNavigationItemAsset.getResourceId());

            // The cast requires the fragment's context to be an Activity.
            FragmentFactory.setFragment((Activity)mContext, userQuizBuilderNavigationItem);

            // analytics
            Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_list_screen);
        }
    }

    private void deleteQuizzes() {
        Debug.v();

        // has adapter
        if (mAdapter != null) {
            // delete quizzes
            mAdapter.deleteQuizzes();

            // show empty state
            if (mNavigationUserQuizAssets != null && mNavigationUserQuizAssets.size() == 0) {
                showEmptyState();
            }
        }

        // refresh options menu
        ((Activity) mContext).invalidateOptionsMenu();
    }

    public static CustomQuizListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CustomQuizListFragment fragment = new CustomQuizListFragment();

        // arguments
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    private void showEmptyState() {
        // hide recyclerview
        mRecyclerView.setVisibility(View.GONE);
        mEmptyStateView.setVisibility(View.VISIBLE);

        // title
        TextView title = mEmptyStateView.findViewById(R.id.title);
        // Texts come from product variables with null as the fallback; when one is null, the text
        // already set on that view is kept.
        String titleString = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_header_text), null);

        if (titleString != null) {
            title.setText(titleString);
        }

        // subtitle
        TextView subtitle = mEmptyStateView.findViewById(R.id.subtitle);
        String subtitleString = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_detail_text), null);

        if (subtitleString != null) {
            subtitle.setText(subtitleString);
        }
    }

    private void toggleEditMode(@NonNull MenuItem item) {
        Debug.v();

        String close = mContext.getString(R.string.close);
        String edit = mContext.getString(R.string.edit);

        // toggle edit title
        if (item.getTitle().equals(edit)) {
            // update label
            item.setTitle(close);

            // toggle edit mode
            mAdapter.setEditMode(true);

            // show delete button
            mDeleteQuizzesButton.setVisibility(View.VISIBLE);

            // padding for navigation button bar
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
            mRecyclerView.setPaddingRelative(0, 0, 0, padding);
        }
        else {
            // update label
            item.setTitle(edit);

            // toggle edit mode
            mAdapter.setEditMode(false);

            // hide delete button
            mDeleteQuizzesButton.setVisibility(View.GONE);

            // padding for navigation button bar
            int padding = 0;
            mRecyclerView.setPaddingRelative(0, 0, 0, padding);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES, null, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_create_quiz) {
            createQuiz();
        }
        else if (id == R.id.btn_delete_quizzes) {
            deleteQuizzes();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // configuration
        mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), mQuizLimit);

        // initialize adapter
        mAdapter = new CustomQuizAdapter(mContext, mNavigationItemAsset);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        Loader result;

        switch (id) {
            case LOADER_CUSTOM_QUIZZES:
                result = new CustomQuizLoader(mContext, mNavigationItemAsset);
                break;

            default:
                result = super.onCreateLoader(id, args);
                break;
        }

        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.v();

        // inflate menu
        inflater.inflate(R.menu.menu_custom_quiz, menu);

        // hide user account menu item
        MenuItem userAccountMenuItem = menu.findItem(R.id.user_account);

        if (userAccountMenuItem != null) {
            // Moves the user account action into the overflow menu on this screen.
            userAccountMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // start outside of edit mode
        MenuItem editMenuItem = menu.findItem(R.id.action_edit);

        if (editMenuItem != null) {
            // update label
            editMenuItem.setTitle(mContext.getString(R.string.close));

            // toggle back to non-edit mode
            toggleEditMode(editMenuItem);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();

        // inflate the xml layout for the fragment
        mView = inflater.inflate(R.layout.fragment_custom_quiz_list, container, false);

        // setup button to create quiz
        mCreateQuizButton = mView.findViewById(R.id.btn_create_quiz);
        // The lock icon goes at the end position only when the item is not purchased; 0 means no
        // drawable.
        mCreateQuizButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, mNavigationItemAsset.isPurchased() ? 0 : R.drawable.icon_lock_card, 0);
        mCreateQuizButton.setOnClickListener(this);
        // All four views start hidden so nothing shows until updateView has loaded data.
        mCreateQuizButton.setVisibility(View.GONE);

        // setup empty state
        mEmptyStateView = mView.findViewById(R.id.empty_state);
        mEmptyStateView.setVisibility(View.GONE);

        // setup delete quiz button
        mDeleteQuizzesButton = mView.findViewById(R.id.btn_delete_quizzes);
        mDeleteQuizzesButton.setOnClickListener(this);
        mDeleteQuizzesButton.setVisibility(View.GONE);

        // setup recyclerview
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_CUSTOM_QUIZZES:
                // The unchecked cast depends on CustomQuizLoader delivering an ArrayList of
                // NavigationItemAsset.
                mNavigationUserQuizAssets = (ArrayList<NavigationItemAsset>)data;
                updateView(LOADER_CUSTOM_QUIZZES);
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();

        // get id
        int id = item.getItemId();

        if (id == R.id.action_edit) {
            toggleEditMode(item);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // set title
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int option) {
        Debug.v();

        // Nothing is shown until data has arrived.
        if (mNavigationUserQuizAssets != null) {
            // show create quiz button
            mCreateQuizButton.setVisibility(View.VISIBLE);

            // show empty status
            if (mNavigationUserQuizAssets.size() == 0) {
                showEmptyState();
            }
            else {
                // setup recyclerview
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyStateView.setVisibility(View.GONE);
            }

            // apply data to adapter
            mAdapter.setData(mNavigationUserQuizAssets);
        }
    }
}
