/*
 * Lists a deck's cards by loading the deck in the background and handing it to an adapter made
 * once per fragment. onCreate creates the adapter and onCreateView attaches it to a vertical
 * divided list. The loader, started in onActivityCreated with the fragment's own arguments,
 * delivers a DeckAsset to onLoadFinished, which fills the adapter and sets the toolbar title to
 * the deck's title. Results for other loader ids go to the base class.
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
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.loader.CardsLoader;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * The cards of a deck (attachments, topics, decks), each opened when selected.
 */
public class CardsListFragment extends BaseFragment {

    private static final int LOADER_CARDS = 100;

    private CardsAdapter mAdapter;

    public static CardsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        CardsListFragment fragment = new CardsListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader after recreation, so the deck is loaded once and
        // its result delivered again. The loader receives the arguments bundle, which carries the
        // navigation item.
        mLoaderManager.initLoader(LOADER_CARDS, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Made before any view exists, so the same adapter is attached each time the view is
        // recreated.
        mAdapter = new CardsAdapter(mContext, mNavigationItemAsset, null, null);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        if (id == LOADER_CARDS) {
            return new CardsLoader(mContext, args);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();

        if (loader.getId() == LOADER_CARDS) {
            // Any other result, including null, leaves the list and the title as they are.
            if (data instanceof DeckAsset) {
                DeckAsset deckAsset = (DeckAsset) data;
                mAdapter.updateData(deckAsset);
                setToolbarTitle(deckAsset.getTitle());
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Shown until the deck arrives, when onLoadFinished puts the deck's own title in its
        // place.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int loaderId) {
    }

    @Override
    public void onClick(View view) {
    }
}
