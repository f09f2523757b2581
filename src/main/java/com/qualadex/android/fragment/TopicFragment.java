/*
 * Shows one topic, loaded in the background, as a list of its content and sub-topics, with a
 * floating menu for its actions. onCreate makes the adapter, and onCreateView attaches it, sets up
 * the menu and, inside a ViewPagerActivity, the previous and next buttons. onActivityCreated then
 * starts the loader. When the loaded topic arrives, it replaces the held asset, feeds the adapter
 * and the menu, records a viewed state and sets the toolbar title. Expanding a sub-topic in place
 * records a viewed state for that sub-topic too.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.loader.TopicLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.ui.CustomCoordinatorLayout;

/**
 * A topic (or a case study's topic): its content and its sub-topics, which expand in place or open
 * as topics of their own. The topic can be bookmarked and noted, and its primary association opened.
 */
public class TopicFragment extends BasePagerLoaderFragment implements TopicAdapter.UiUpdate, CustomCoordinatorLayout.ViewActions {

    /**
     * Id that separates this fragment's topic loader from loader ids handed on to the base class.
     */
    private static final int LOADER_TOPIC = 100;

    /**
     * Created in onCreate, before onCreateView attaches it to the list, and given each loaded
     * topic.
     */
    private TopicAdapter mAdapter;
    /**
     * Set in onCreateView, which runs before onActivityCreated starts the loader whose results use
     * it.
     */
    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // The topic passed along (e.g. with its sub-topic path), or the topic of the resource id
        TopicAsset topicAsset;
        Parcelable extraParcelable = navigationItemAsset.getExtraParcelable();
        if (extraParcelable instanceof TopicAsset) {
            topicAsset = (TopicAsset) extraParcelable;
        } else {
            topicAsset = new TopicAsset();
            topicAsset.setId(navigationItemAsset.getResourceId());
        }
        int[] categoryIds = navigationItemAsset.getExtraInts();
        // A category from the navigation item's extra ints is only a fallback: the first one is
        // taken, and only when the topic has no category (0). For example, extras {7, 9} on a
        // topic with category 0 give category 7, while a topic with category 3 keeps 3.
        if (categoryIds != null && categoryIds.length > 0 && topicAsset.getCategoryId() == 0) {
            topicAsset.setCategoryId(categoryIds[0]);
        }

        // Opened this way, the topic has no previous or next page and index 0.
        return newInstance(navigationItemAsset, topicAsset, false, false, 0);
    }

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull TopicAsset topicAsset,
                                            boolean hasPrevious, boolean hasNext, int index) {
        Debug.v("topic: %s, index: %d", topicAsset, index);

        TopicFragment fragment = new TopicFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // The topic is stored under the generic key_id key.
        arguments.putParcelable("key_id", topicAsset);
        arguments.putBoolean("key_nav_previous", hasPrevious);
        arguments.putBoolean("key_nav_next", hasNext);
        arguments.putInt("key_index", index);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Records that the user viewed the topic.
     */
    private void saveViewedState(@NonNull TopicAsset topicAsset) {
        // Each call makes a new unsynced state stamped with the current time in milliseconds. So
        // every load and every sub-topic expansion saves a separate viewed record.
        TopicState topicState = new TopicState();
        topicState.setTopicId(topicAsset.getId());
        topicState.setStatus(TopicState.STATUS_VIEWED);
        topicState.setMobileCreatedAt(System.currentTimeMillis());
        topicState.setSynced(false);
        AssetHelper.saveState(mContext, topicState);
    }

    private void setupNavigation() {
        View navigationButtons = mView.findViewById(R.id.navigation_buttons);
        // Previous and next buttons are set up only when hosted by a ViewPagerActivity. Elsewhere
        // the navigation bar keeps the visibility the layout gives it.
        if (mContext instanceof ViewPagerActivity) {
            navigationButtons.setVisibility(View.VISIBLE);

            View buttonPrevious = mView.findViewById(R.id.btn_previous);
            buttonPrevious.setOnClickListener(this);
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            buttonPrevious.setVisibility(bHasPrevious ? View.VISIBLE : View.INVISIBLE);

            Button buttonNext = mView.findViewById(R.id.lbl_flip);
            buttonNext.setOnClickListener(this);
            // The last page labels the forward button Done instead of Next. Both buttons route
            // their clicks to this fragment's onClick.
            buttonNext.setText(bHasNext ? R.string.next : R.string.done);
        }
    }

    private void updateToolbarTitle() {
        // Called from both onResume and onLoadFinished because either may come first. The title is
        // set only once the fragment is resumed and a topic is held.
        if (isResumed() && mAsset != null) {
            String title = mNavigationItemAsset.getName();
            // The navigation item's name is used first; when it is empty, the topic's category
            // name is used instead.
            setToolbarTitle(TextUtils.isEmpty(title) ? ((TopicAsset) mAsset).getCategoryName() : title);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here, after onCreateView, so the menu view and adapter exist when onLoadFinished
        // uses them.
        mLoaderManager.initLoader(LOADER_TOPIC, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mAdapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        if (id == LOADER_TOPIC) {
            // The cast requires the held asset to be a topic, which the loader then receives as
            // the topic to load.
            return new TopicLoader(mContext, (TopicAsset) mAsset);
        }
        // Other ids are left to the base class.
        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic, container, false);

        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);
        mCustomCoordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB_MENU, "menu_topic", this);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        setupNavigation();

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v(data);

        if (loader.getId() == LOADER_TOPIC) {
            // Results that are not a topic are ignored, leaving the adapter, menu and title as
            // they were.
            if (data instanceof TopicAsset) {
                TopicAsset topicAsset = (TopicAsset) data;
                // The loaded topic replaces the held asset, so later title updates read its
                // category name.
                mAsset = topicAsset;
                mAdapter.updateData(topicAsset);
                mCustomCoordinatorLayout.setSyncableAsset(topicAsset);
                mCustomCoordinatorLayout.updateButtonSecondary(topicAsset.getAssetAssociablePrimary());
                saveViewedState(topicAsset);
                updateToolbarTitle();
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        updateToolbarTitle();
    }

    @Override
    public void updateView(int loaderId) {
    }

    /*
     * TopicAdapter.UiUpdate
     */
    @Override
    public void onViewReady(@NonNull String type, @Nullable View view) {
        // Forwards each view the adapter reports, with its type, to the floating menu.
        mCustomCoordinatorLayout.syncUi(type, view);
    }

    @Override
    public void onSubtopicExpand(@NonNull TopicAsset topicAsset) {
        Debug.v("subtopic: %d", topicAsset.getId());
        // A sub-topic expanded in place gets its own viewed state, just as a topic loaded on its
        // own does.
        saveViewedState(topicAsset);
    }

    /*
     * CustomCoordinatorLayout.ViewActions
     */
    @Override
    public void onButtonAssetTrayClick() {
        // The tray, primary-button, menu-item and analytics callbacks only log in this fragment.
        Debug.v();
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v(assetAssociable);
        // Opens the association only when one is given.
        if (assetAssociable != null) {
            Utils.openAssetAssociation(mContext, assetAssociable);
        }
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
    }

    @Override
    public void sendMenuAnalytics(@StringRes int event) {
        Debug.v();
    }
}
