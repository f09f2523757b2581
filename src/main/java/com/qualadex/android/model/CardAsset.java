package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A card of a deck: it shows an asset (an "Attachment", a "Topic" or another "Deck") with its own
 * title, description and featured image. A card of a deck also carries that deck's progress: its
 * number of cards and how many of its episodes the user started and completed.
 */
@Api(path = "cards")
public class CardAsset extends BaseAsset {

    /** The card columns (of cards joined with the assets they show). */
    public static final String[] PROJECTION = new String[]{
            "cards.id",
            "cards.deck_id",
            "cards.asset_id",
            "cards.asset_type",
            "cards.title",
            "cards.description",
            "cards.featured_image_url",
            "cards.sort_order"};

    @Expose
    private int deck_id;
    @Expose
    private int asset_id;
    @Expose
    private String asset_type;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String featured_image_url;
    @Expose
    private int order;

    private BaseAsset asset;
    private int deckCardCount;
    private int startedEpisodes;
    private int completedEpisodes;

    public CardAsset() {
        // Default constructor
    }

    public CardAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("deck_id");
        if (index != -1) {
            deck_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_id");
        if (index != -1) {
            asset_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_type");
        if (index != -1) {
            asset_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("featured_image_url");
        if (index != -1) {
            featured_image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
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

    /**
     * @return the asset the card shows (an attachment, a topic or a deck), when loaded
     */
    public BaseAsset getAsset() {
        return asset;
    }

    public int getAssetId() {
        return asset_id;
    }

    public String getAssetType() {
        return asset_type;
    }

    public int getCompletedEpisodes() {
        return completedEpisodes;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("deck_id", deck_id);
        values.put("asset_id", asset_id);
        values.put("asset_type", asset_type);
        values.put("title", title);
        values.put("description", description);
        values.put("featured_image_url", featured_image_url);
        values.put("sort_order", order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cards.CONTENT_URI;
    }

    public int getDeckCardCount() {
        return deckCardCount;
    }

    public String getDescription() {
        return description;
    }

    public String getFeaturedImageUrl() {
        return featured_image_url;
    }

    public int getStartedEpisodes() {
        return startedEpisodes;
    }

    public String getTitle() {
        return title;
    }

    public void setAsset(BaseAsset asset) {
        this.asset = asset;
    }

    /**
     * Sets the progress of the deck this card shows.
     *
     * @param deckCardCount     number of cards in the deck
     * @param startedEpisodes   number of its episodes the user started
     * @param completedEpisodes number of its episodes the user completed
     */
    public void setDeckProgress(int deckCardCount, int startedEpisodes, int completedEpisodes) {
        this.deckCardCount = deckCardCount;
        this.startedEpisodes = startedEpisodes;
        this.completedEpisodes = completedEpisodes;
    }
}
