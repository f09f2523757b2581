/*
 * Loads the decks attached to one dashboard widget, together with each deck's cards, off the main
 * thread. The widget comes from the constructor's bundle. loadInBackground fetches the widget's
 * decks by its id, then fills every deck with its card list, making one card load per deck.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;

import java.util.ArrayList;

public class DecksAndCardsLoader extends AsyncTaskLoader<ArrayList<DeckAsset>> {

    /**
     * Stays null without a bundle or key, which makes loadInBackground return an empty list.
     */
    private DashboardWidgetAsset mDashboardWidgetAsset;

    public DecksAndCardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable("args_dashboard_widget");
        }
    }

    @Override
    protected void onStartLoading() {
        // Starts a fresh load on every start and delivers no earlier result first, so each start
        // repeats the deck and card queries.
        forceLoad();
    }

    @Override
    public ArrayList<DeckAsset> loadInBackground() {
        Debug.v();

        ArrayList<DeckAsset> deckAssets = new ArrayList<>();
        if (mDashboardWidgetAsset != null) {
            Context context = getContext();

            // Load the decks of the dashboard widget.
            deckAssets = AssetHelper.loadDashboardWidgetsDecks(context, mDashboardWidgetAsset.getId());

            // Load this deck's cards.
            for (DeckAsset deckAsset : deckAssets) {
                // Cards are set on the deck objects in place, so the returned list carries both
                // decks and cards; n decks cost n extra card loads.
                deckAsset.setCards(AssetHelper.loadCardAssets(context, deckAsset.getId()));
            }

            Debug.v("deckAssets: %s", deckAssets);
        }

        return deckAssets;
    }
}
