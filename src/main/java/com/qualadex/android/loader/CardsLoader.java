/*
 * Loads one deck with its cards for the navigation item passed in the args bundle under
 * "key_navigation_item_asset". The item's resource id selects the deck, and the deck's own id then
 * selects its cards; each start forces a fresh load.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class CardsLoader extends AsyncTaskLoader<DeckAsset> {
    private NavigationItemAsset mNavigationItemAsset;

    public CardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
            Debug.v("args: %s", args);
        // With null args the item stays unset, and every load returns null.
        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    protected void onStartLoading() {
            Debug.v();
        forceLoad();
    }

    @Override
    public DeckAsset loadInBackground() {
            Debug.v();
        if (mNavigationItemAsset != null) {
            DeckAsset deckAsset = AssetHelper.loadDeckAsset(getContext(), mNavigationItemAsset.getResourceId());
                Debug.v("deckAsset: %s", deckAsset);
            if (deckAsset != null) {
                // Cards are fetched only when a deck was found, keyed by the deck id, not the
                // item's resource id.
                deckAsset.setCards(AssetHelper.loadCardAssets(getContext(), deckAsset.getId()));
            }
            return deckAsset;
        } else {
            return null;
        }
    }
}
