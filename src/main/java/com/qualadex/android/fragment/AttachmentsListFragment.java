/*
 * Lists the attachments of one navigation item in a vertical RecyclerView with dividers.
 * newInstance stores the item under the argument key that BaseFragment.onCreate reads into
 * mNavigationItemAsset. onCreateView builds the adapter and list, and onActivityCreated then
 * starts the loader. onLoadFinished stores the loaded holders and passes them to the adapter
 * through updateView. If the argument key does not match the one BaseFragment reads,
 * mNavigationItemAsset stays null and onCreateLoader, onCreateView and onResume all receive or
 * dereference null.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.AttachmentsListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class AttachmentsListFragment extends BaseFragment {
    /**
     * Loader id routed through onCreateLoader, onLoadFinished and updateView. It only has to be
     * unique within this fragment's LoaderManager.
     */
    private static final int LOADER_ATTACHMENTS = 100;

    private AttachmentsAdapter mAdapter;
    /**
     * Starts empty and is replaced wholesale by each loader result, never appended to.
     */
    private ArrayList<AttachmentsAdapter.AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    public static AttachmentsListFragment newInstance(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        final AttachmentsListFragment fragment = new AttachmentsListFragment();

        final Bundle arguments = new Bundle();
        // This literal must match the key BaseFragment.onCreate reads, or the fragment loses its
        // navigation item.
        arguments.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started after onCreateView, so mAdapter already exists if initLoader hands back a cached
        // result right away, for example after a configuration change.
        mLoaderManager.initLoader(LOADER_ATTACHMENTS, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Logged in onCreate, so it fires once each time the fragment is created rather than on
        // every resume.
        Analytics.getInstance().trackEvent(R.string.event_viewed_attachments);
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_ATTACHMENTS:
                // mNavigationItemAsset was filled by BaseFragment.onCreate before any loader can
                // be created.
                return new AttachmentsListLoader(mContext, mNavigationItemAsset);
            default:
                // Other ids fall back to the base class, which returns a blank loader that never
                // delivers data.
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Instantiate and inflate the main view. This is usually the
        // root view for the fragment's layout file.
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // Create view helpers
        mAdapter = new AttachmentsAdapter(mContext, mNavigationItemAsset);

        // The adapter above is built with mNavigationItemAsset. It starts without data until the
        // loader finishes.
        final RecyclerView listView = mView.findViewById(R.id.recycler_view);

        // Use a linear layout manager
        listView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        // Set item divider
        listView.addItemDecoration(new RecyclerViewListDivider(mContext));

        // Attach instantiated adapter for custom list items
        listView.setAdapter(mAdapter);

        // Return inflated view
        return mView;
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_ATTACHMENTS:
                // The cast relies on AttachmentsListLoader delivering an ArrayList of
                // AttachmentHolder. A null result is stored as is and passed to the adapter.
                mAttachmentHolders = (ArrayList<AttachmentsAdapter.AttachmentHolder>) data;
                updateView(loader.getId());
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // The title is reapplied on every resume, because another fragment may have changed the
        // shared toolbar while this one was paused.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(final int id) {
        Debug.v("id: %d", id);

        // Ids other than the attachments loader are ignored, because this fragment only owns one
        // loader.
        switch (id) {
            case LOADER_ATTACHMENTS:
                mAdapter.updateData(mAttachmentHolders);
                break;
        }
    }

    /**
     * No view here registers this fragment as its click listener. The empty body satisfies the
     * OnClickListener that BaseFragment implements.
     */
    @Override
    public void onClick(final View view) {
    }
}
