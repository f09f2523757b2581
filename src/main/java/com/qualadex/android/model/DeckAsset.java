/*
 * Maps a deck between JSON, database rows and content provider operations, and carries the deck's
 * cards once they are loaded. Only title, type and icon id are stored. The icon's large content
 * URL is read only when the cursor comes from the PROJECTION join with attachments, and the cards
 * list is filled only through setCards.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A deck of cards (a series of episodes, articles or items), with an icon attachment.
 */
@Api(path = "decks")
@AssetType(type = "Deck")
public class DeckAsset extends BaseAsset {

    /** Decks with their icon attachment (decks joined with attachments). */
    public static final String[] PROJECTION = new String[]{
            "decks.id",
            "decks.title",
            "decks.deck_type",
            "decks.icon_id",
            "attachments.large_content_url"};

    @Expose
    private String title;
    @Expose
    private String deck_type;
    @Expose
    private int icon_id;

    /** The url of the icon attachment's large content (when loaded with it). */
    private String largeContentUrl;
    /**
     * Starts empty, so getCards does not return null unless setCards is given null.
     */
    private ArrayList<CardAsset> cards = new ArrayList<>();

    public DeckAsset() {
        // Default constructor
    }

    public DeckAsset(Cursor cursor) {
        // Every column is optional, so a plain decks query and the PROJECTION join can both build
        // a deck; without the attachments column largeContentUrl stays null.
        super(cursor);

        int index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("deck_type");
        if (index != -1) {
            deck_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("icon_id");
        if (index != -1) {
            icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("large_content_url");
        if (index != -1) {
            largeContentUrl = cursor.getString(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The list holds this single delete of the deck row, matched on id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    public ArrayList<CardAsset> getCards() {
        return cards;
    }

    @Override
    public ContentValues getContentValues() {
        // largeContentUrl and cards are left out: the URL is read from the attachments table, and
        // the cards are not columns of the decks row.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("deck_type", deck_type);
        values.put("icon_id", icon_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    public String getDeckType() {
        return deck_type;
    }

    public String getLargeContentUrl() {
        return largeContentUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCards(ArrayList<CardAsset> cards) {
        this.cards = cards;
    }
}
