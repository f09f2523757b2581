/*
 * Shows one row per deck that has cards, each with an optional header and a horizontal,
 * start-snapping list of cards. onActivityCreated starts the decks-and-cards loader with the
 * fragment arguments, and onCreateLoader builds a DecksAndCardsLoader for that id. onLoadFinished
 * passes the resulting list to createDecksAndCards, which rebuilds mDecksContainer from scratch.
 * mDecksContainer is assigned in onCreateView, so the view must exist before a load result
 * arrives. HorizontalSpaceItemDecoration puts a gap after every card except the last.
 */
package com.qualadex.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DecksAndCardsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class WidgetDeckFragment extends WidgetBaseFragment {

    /**
     * Loader id. onCreateLoader and onLoadFinished route on it, and any other id falls through to
     * the base class.
     */
    private static final int LOADER_DECKS_AND_CARDS = 100;

    /**
     * Assigned in onCreateView. It holds one inflated deck view per deck with cards and is emptied
     * and refilled on each load result.
     */
    private ViewGroup mDecksContainer;

    /**
     * Decks with zero cards are skipped, so an empty list, or a list of decks that are all empty,
     * leaves the container empty. Each deck view gets its own recycler, decoration, snap helper
     * and adapter.
     */
    private void createDecksAndCards(@NonNull ArrayList<DeckAsset> deckAssetArrayList) {
        Debug.v();
        // Clearing first keeps a repeated load result from appending a second copy of every deck
        // row.
        mDecksContainer.removeAllViews();

        for (final DeckAsset deckAsset : deckAssetArrayList) {
            Debug.v("deckAsset: %s", deckAsset);
            if (deckAsset.getCards().size() > 0) {
                // Inflated without a parent and not attached; addView at the end attaches it once
                // it is fully set up.
                View deckView = LayoutInflater.from(mContext).inflate(R.layout.widget_deck_view, null, false);
                ViewGroup header = deckView.findViewById(R.id.header);

                // other widget types leave the header as inflated
                switch (mDashboardWidgetAsset.getWidgetType()) {
                    case "showcase":
                        header.setVisibility(View.GONE);
                        break;

                    case "block":
                        header.setVisibility(View.VISIBLE);
                        break;
                }

                ImageView icon = deckView.findViewById(R.id.icon);
                // Drops the previous drawable before the icon is either hidden or reloaded.
                icon.setImageDrawable(null);
                // An empty or null large content URL hides the icon instead of loading anything.
                if (!TextUtils.isEmpty(deckAsset.getLargeContentUrl())) {
                    icon.setVisibility(View.VISIBLE);
                    // The URL is resolved through Utils.getImagePathWithUrlAsDefault, and Picasso
                    // then fills the icon asynchronously.
                    String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, deckAsset.getLargeContentUrl());
                    Debug.v("imageUrl: %s", imageUrl);
                    Picasso.get().load(imageUrl).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }

                TextView title = deckView.findViewById(R.id.title);
                title.setText(deckAsset.getTitle());

                // deckAsset is the final loop variable, so each header opens and reports its own
                // deck. A click both opens the deck and records the analytics event.
                header.setOnClickListener(view -> {
                    Debug.v();

                    // open deck
                    Utils.openDeckAsset(mContext, deckAsset);

                    // Numeric ids are turned into strings with String.valueOf; for example, a deck
                    // id of 42 is stored as "42".
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
                    properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
                    properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                    properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                    properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                    properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
                    properties.put(mContext.getString(R.string.property_deck_title), deckAsset.getTitle());
                    properties.put(mContext.getString(R.string.property_deck_type), deckAsset.getDeckType());
                    Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
                });

                RecyclerView cardsRecyclerView = deckView.findViewById(R.id.recycler_view);
                // The deck title becomes the accessibility description of the card list.
                cardsRecyclerView.setContentDescription(deckAsset.getTitle());
                // The spacing is the global_padding dimension in pixels, applied to the right of
                // every card but the last.
                cardsRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding)));
                cardsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

                // After a fling, the snap helper settles the list so that a card lines up with the
                // start edge.
                SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
                snapHelper.attachToRecyclerView(cardsRecyclerView);

                // The adapter gets the navigation item, the deck and the widget.
                CardsAdapter cardsAdapter = new CardsAdapter(mContext, mNavigationItemAsset, deckAsset, mDashboardWidgetAsset);
                cardsRecyclerView.setAdapter(cardsAdapter);

                mDecksContainer.addView(deckView);
            }
        }
    }

    /**
     * Stores both assets as fragment arguments through the base class's setArguments.
     * onActivityCreated later hands those arguments to the loader.
     */
    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetDeckFragment fragment = new WidgetDeckFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id if there is one and redelivers its
        // last result, so a recreated fragment does not reload from scratch.
        mLoaderManager.initLoader(LOADER_DECKS_AND_CARDS, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_DECKS_AND_CARDS:
                return new DecksAndCardsLoader(mContext, args);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setup receives the widget type. mDecksContainer is looked up only after it and is read
        // by createDecksAndCards.
        mView = inflater.inflate(R.layout.fragment_widget_deck, container, false);
        setup(mDashboardWidgetAsset.getWidgetType());
        mDecksContainer = mView.findViewById(R.id.decks_container);
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_DECKS_AND_CARDS:
                // The cast assumes the loader for this id delivers an ArrayList of DeckAsset.
                ArrayList<DeckAsset> deckAssetArrayList = (ArrayList<DeckAsset>) data;
                createDecksAndCards(deckAssetArrayList);
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds trailing horizontal space between cards without leaving a gap after the final one.
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mHorizontalSpace;

        HorizontalSpaceItemDecoration(int horizontalSpace) {
            this.mHorizontalSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, @NotNull RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            // With 4 cards, positions 0 to 2 get the right offset and position 3 (itemCount - 1)
            // gets none. When the list has no adapter, no offset is set.
            if (adapter != null && parent.getChildAdapterPosition(view) != (adapter.getItemCount()-1)) {
                outRect.right = mHorizontalSpace;
            }
        }
    }
}
