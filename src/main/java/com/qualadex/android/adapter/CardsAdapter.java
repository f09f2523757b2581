/*
 * Binds the cards of one deck to RecyclerView rows and picks each row's layout from the card's
 * asset type and from whether a dashboard widget is given. onCreateViewHolder inflates the layout,
 * and CardHolder looks up the views it may contain. onBindViewHolder first returns every optional
 * view to a hidden, empty state, then sets the title, description and image, and finally calls
 * renderMetaData, which switches on only the views that fit the row's view type. A row click goes
 * to selectedCard, which either starts media playback with a playlist of the deck's audio and
 * video attachments or opens the card through Utils.openCardAsset, and then sends a viewed-card
 * analytics event. The deck can be replaced through updateData, while the widget and navigation
 * item stay fixed for the adapter's life.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {

    /**
     * Row kinds returned by getItemViewType: a "Deck" asset maps to series articles, a "Topic"
     * asset maps to topic, and every other asset type maps to standard. Without a widget,
     * onCreateViewHolder uses a separate layout for each kind; with a widget, all three share one
     * layout.
     */
    private static final int VIEW_TYPE_STANDARD = 0;
    private static final int VIEW_TYPE_SERIES_ARTICLES = 1;
    private static final int VIEW_TYPE_TOPIC = 2;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Source of all rows. It may be null, in which case getItemCount reports zero and no position
     * lookup happens. updateData replaces it.
     */
    private DeckAsset mDeckAsset;
    /**
     * When non-null, rows use the dashboard card layout, the deck listen and watch drawables
     * instead of the play drawables, a text_tertiary default icon tint, and the regular count
     * resource in series rows.
     */
    @Nullable
    private DashboardWidgetAsset mDashboardWidgetAsset;
    /**
     * Read only in selectedCard, where it adds the dashboard id and name to the analytics event.
     */
    @Nullable
    private NavigationItemAsset mNavigationItemAsset;

    public CardsAdapter(@NonNull Context context, @Nullable NavigationItemAsset item, @Nullable DeckAsset deck, @Nullable DashboardWidgetAsset widget) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = item;
        mDeckAsset = deck;
        mDashboardWidgetAsset = widget;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Indexes straight into the deck's card list. Callers pass positions below getItemCount, which
     * is non-zero only when mDeckAsset is set.
     */
    private CardAsset getCardAssetAtPosition(int position) {
        return mDeckAsset.getCards().get(position);
    }

    /**
     * Fills the type-specific parts of a row after onBindViewHolder has reset them, so each branch
     * only needs to switch views on. The card's asset is cast to the type that matches the view
     * type: an attachment for standard rows and a deck for series rows.
     */
    private void renderMetaData(@NonNull final CardHolder holder, @NonNull final CardAsset cardAsset) {
        Debug.v();

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_STANDARD: {
                /**
                 * AudioVideo Item
                 * ----------------
                 * Set the icon and length label.
                 * Show the progress bar if length and current timestamp exist.
                 */
                Debug.v("attachment - audio video item");

                // ----------------------------------------------------------------------------------------------------
                // Progress
                // ----------------------------------------------------------------------------------------------------

                AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();

                // The saved position is in seconds and the duration is in milliseconds, so the
                // position is converted before the percentage is taken. Example: a saved position
                // of 90 with a duration of 360000 gives 90000 ms, and round(90000 * 100 / 360000)
                // = 25.
                Integer currentTimestamp = attachmentAsset.getAttachmentState().getCurrentTimestamp();
                long duration = attachmentAsset.getDuration(); // milliseconds

                Integer progress = null;

                long currentDuration = 0; // milliseconds

                // Progress stays null when nothing has been played or when the duration is zero or
                // negative, which also keeps the division from running on a zero duration.
                if ((currentTimestamp != null) && (duration > 0)) {
                    currentDuration = TimeUnit.SECONDS.toMillis(currentTimestamp);
                    progress = (int) Math.round((currentDuration * 100.0 / (double) duration));
                }

                // Only a partly played item counts as in progress. At 100 or above, the progress
                // bar still shows, but the icon and the time fall back to the not-started look.
                boolean inProgress = ((progress != null) && (progress < 100));

                // The bar is visible whenever any progress was computed, including 0 and 100, and
                // hidden when progress is null.
                if (holder.progressBar != null) {
                    holder.progressBar.setProgress((progress != null) ? progress : 0);
                    holder.progressBar.setVisibility((progress != null) ? View.VISIBLE : View.GONE);
                }

                // ----------------------------------------------------------------------------------------------------
                // Icon & Length
                // ----------------------------------------------------------------------------------------------------

                String contentType = attachmentAsset.getContentContentType();
                Debug.v("contentType: %s", contentType);

                // Audio and video differ only in the widget drawables and the content description.
                // Any other content type leaves the icon and the length hidden from the reset in
                // onBindViewHolder, while the progress bar may still show.
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    Debug.v("audio");

                    int drawable;

                    if (holder.icon != null) {
                        // The filled drawable marks a started item and gets the primary tint. The
                        // outline drawable keeps the tint set during the reset, which is
                        // text_tertiary in widget rows and primary otherwise.
                        if (inProgress) {
                            drawable = (mDashboardWidgetAsset != null) ? R.drawable.ic_deck_listen_filled : R.drawable.icon_play_filled;
                            holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                        } else {
                            drawable = (mDashboardWidgetAsset != null) ? R.drawable.ic_deck_listen : R.drawable.icon_play;
                        }

                        holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, drawable));
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setContentDescription("listen");
                    }

                    if (holder.metaData != null) {
                        // An in-progress item shows the time left; otherwise it shows the full
                        // length. Continuing the example above, 360000 - 90000 = 270000 ms is
                        // passed to Utils.getAttachmentDurationString.
                        long time = (inProgress) ? (duration - currentDuration) : duration; // milliseconds
                        String timeString = Utils.getAttachmentDurationString(time);

                        // Widget rows wrap the time in the x_remaining string only while the item
                        // is in progress. List rows show the bare time and instead dim it to 0.4
                        // alpha when the item is not in progress.
                        holder.metaData.setText((mDashboardWidgetAsset != null && inProgress) ?
                                mContext.getString(R.string.x_remaining, timeString) :
                                timeString);
                        if (mDashboardWidgetAsset == null) {
                            holder.metaData.setAlpha(inProgress ? 1.0f : 0.4f);
                        }
                        holder.metaData.setVisibility(View.VISIBLE);
                    }
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    Debug.v("video");

                    int drawable;

                    if (holder.icon != null) {
                        // Same rules as the audio branch, but widget rows use the watch drawables.
                        if (inProgress) {
                            drawable = (mDashboardWidgetAsset != null) ? R.drawable.ic_deck_watch_filled : R.drawable.icon_play_filled;
                            holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                        } else {
                            drawable = (mDashboardWidgetAsset != null) ? R.drawable.ic_deck_watch : R.drawable.icon_play;
                        }

                        holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, drawable));
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setContentDescription("play");
                    }

                    if (holder.metaData != null) {
                        long time = (inProgress) ? (duration - currentDuration) : duration; // milliseconds
                        String timeString = Utils.getAttachmentDurationString(time);

                        holder.metaData.setText((mDashboardWidgetAsset != null && inProgress) ?
                                mContext.getString(R.string.x_remaining, timeString) :
                                timeString);
                        if (mDashboardWidgetAsset == null) {
                            holder.metaData.setAlpha(inProgress ? 1.0f : 0.4f);
                        }
                        holder.metaData.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }

            case VIEW_TYPE_SERIES_ARTICLES: {
                /**
                 * Series Item - Articles
                 * ----------------------
                 * Show the continue label if episodes exist and all episodes are not complete.
                 * Show the series lines.
                 * Set the icon and stats label.
                 */
                Debug.v("topics and decks - groups");

                // getItemViewType produces series rows only for cards whose asset type is "Deck",
                // which is what this cast relies on.
                DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
                Debug.v("deckAsset: %s", deckAsset);

                // ----------------------------------------------------------------------------------------------------
                // Stats
                // ----------------------------------------------------------------------------------------------------

                int deckCardCount = cardAsset.getDeckCardCount();
                // In progress means at least one episode was started and fewer episodes were
                // completed than the deck has cards. Example: 2 started and 3 completed of 5 gives
                // true, while 5 completed of 5 gives false.
                boolean coursesInProgress = (cardAsset.getStartedEpisodes() > 0) && (cardAsset.getCompletedEpisodes() < deckCardCount);

                // ----------------------------------------------------------------------------------------------------
                // UI
                // ----------------------------------------------------------------------------------------------------

                // continue label
                if ((holder.continueLabel != null) && coursesInProgress) {
                    // The label is only ever made visible here. Rows that are not in progress keep
                    // the GONE state set in onBindViewHolder.
                    holder.continueLabel.setVisibility(View.VISIBLE);
                }

                // series lines
                if (holder.seriesLines != null) {
                    holder.seriesLines.setVisibility(View.VISIBLE);
                }

                // icon
                if (holder.icon != null) {
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_deck_series));
                    // Without progress, the icon keeps the reset tint, so in widget rows only
                    // in-progress series turn primary.
                    if (coursesInProgress) {
                        holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setContentDescription("deck");
                }

                // stats label
                if (holder.metaData != null) {
                    String deckType = deckAsset.getDeckType();
                    int labelId ;
                    // The deck type picks the noun, and the card count picks the singular form
                    // only when it is exactly one. Any type other than "Episodes" or "Articles"
                    // falls back to the item strings. Example: 1 card of type "Articles" uses
                    // deck_type_article, while 0 or 2 cards use deck_type_articles.
                    switch (deckType) {
                        case "Episodes":
                            if (deckCardCount == 1) {
                                labelId = R.string.deck_type_episode;
                            } else {
                                labelId = R.string.deck_type_episodes;
                            }
                            break;

                        case "Articles":
                            if (deckCardCount == 1) {
                                labelId = R.string.deck_type_article;
                            } else {
                                labelId = R.string.deck_type_articles;
                            }
                            break;

                        default:
                            if (deckCardCount == 1) {
                                labelId = R.string.deck_type_item;
                            } else {
                                labelId = R.string.deck_type_items;
                            }
                            break;
                    }

                    // The formatted count and the noun are joined with a space and parsed as HTML,
                    // so any markup in the resources is applied. Widget rows and list rows use
                    // different count resources.
                    holder.metaData.setText(Html.fromHtml(mContext.getString(mDashboardWidgetAsset != null ? R.string.deck_number_x_regular : R.string.deck_number_x_bold, deckCardCount) + " " + mContext.getString(labelId, deckCardCount)));
                    holder.metaData.setVisibility(View.VISIBLE);
                }

                break;
            }

            case VIEW_TYPE_TOPIC: {
                /**
                 * Topic Item
                 * ----------
                 * Nothing extra to render; only the image set up in onBindViewHolder is shown.
                 */
                Debug.v("topic item - topic asset");

                break;
            }
        }
    }

    /**
     * Preview the card asset.
     * @param cardAsset The card asset to display.
     */
    private void selectedCard(@NonNull final CardAsset cardAsset) {
        Debug.v();

        // Audio and video attachments open through MediaHelper with a playlist. Every other card,
        // including attachments of other content types, goes to Utils.openCardAsset.
        if ((cardAsset.getAsset() instanceof AttachmentAsset) && MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) cardAsset.getAsset()).getContentContentType())) {
            // Start the cards mAssets playlist starting based off selected card.

            AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();

            // Add additional AV properties
            HashMap<String, String> avProperties = attachmentAsset.getSourceProperties();
            // Adds the card id and the card resource type to the map returned by the attachment's
            // getSourceProperties before playback starts.
            avProperties.put(
                    mContext.getString(R.string.property_av_resource_id),
                    String.valueOf(cardAsset.getId())
            );
            avProperties.put(
                    mContext.getString(R.string.property_av_resource_type),
                    mContext.getString(R.string.value_card)
            );

            // Build the playlist
            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
            // The playlist holds every audio or video attachment in the deck, in deck order, so it
            // includes the selected attachment, which is also passed separately as the one to
            // start with.
            for (CardAsset cardAssetItem : mDeckAsset.getCards()) {
                if ((cardAssetItem.getAsset() instanceof AttachmentAsset) && MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) cardAssetItem.getAsset()).getContentContentType())) {
                    // Add all attachments from deck to playlist
                    attachmentAssets.add((AttachmentAsset) cardAssetItem.getAsset());
                }
            }
            Debug.v("Playlist Size: %d", attachmentAssets.size());

            MediaHelper.startMediaAttachments(mContext, attachmentAsset, attachmentAssets);
        } else {
            // Start default asset opening option
            Utils.openCardAsset(mContext, cardAsset);
        }

        // Track event
        HashMap<String, String> properties = new HashMap<>();

        // The event is sent after either kind of opening. Dashboard, widget and deck fields are
        // added only when those objects exist, while the card fields are always added.
        if (mNavigationItemAsset != null) {
            properties.put(
                    mContext.getString(R.string.property_dashboard_id),
                    String.valueOf(mNavigationItemAsset.getId())
            );
            properties.put(
                    mContext.getString(R.string.property_dashboard_title),
                    mNavigationItemAsset.getName()
            );
        }

        if (mDashboardWidgetAsset != null) {
            properties.put(
                    mContext.getString(R.string.property_widget_id),
                    String.valueOf(mDashboardWidgetAsset.getId())
            );
            properties.put(
                    mContext.getString(R.string.property_widget_type),
                    mDashboardWidgetAsset.getWidgetType()
            );
            properties.put(
                    mContext.getString(R.string.property_widget_title),
                    mDashboardWidgetAsset.getName()
            );
        }

        if (mDeckAsset != null) {
            properties.put(
                    mContext.getString(R.string.property_deck_id),
                    String.valueOf(mDeckAsset.getId())
            );
            properties.put(
                    mContext.getString(R.string.property_deck_title),
                    mDeckAsset.getTitle()
            );
            properties.put(
                    mContext.getString(R.string.property_deck_type),
                    mDeckAsset.getDeckType()
            );
        }

        properties.put(
                mContext.getString(R.string.property_card_id),
                String.valueOf(cardAsset.getId())
        );
        properties.put(
                mContext.getString(R.string.property_card_title),
                cardAsset.getTitle()
        );
        properties.put(
                mContext.getString(R.string.property_card_asset_id),
                String.valueOf(cardAsset.getAssetId())
        );
        properties.put(
                mContext.getString(R.string.property_card_asset_type),
                cardAsset.getAssetType()
        );

        Analytics.getInstance().trackEvent(
                R.string.event_viewed_card,
                properties
        );
    }

    @Override
    public int getItemCount() {
        // A null deck counts as an empty list.
        return (mDeckAsset == null) ? 0 : mDeckAsset.getCards().size();
    }

    @Override
    public int getItemViewType(int position) {
        CardAsset cardAsset = getCardAssetAtPosition(position);

        // Matching is exact and case-sensitive. Any type other than these two, including
        // attachments, gets the standard row.
        switch (cardAsset.getAssetType()) {
            case "Deck":
                return VIEW_TYPE_SERIES_ARTICLES;

            case "Topic":
                return VIEW_TYPE_TOPIC;

            default:
                return VIEW_TYPE_STANDARD;
        }
    }

    /**
     * Replaces the whole deck and has the RecyclerView rebind every row from the new card list.
     */
    public void updateData(@NonNull DeckAsset deckAsset) {
        Debug.v();

        mDeckAsset = deckAsset;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final CardHolder holder, int position) {
        Debug.v();

        // Find card asset by position
        final CardAsset cardAsset = getCardAssetAtPosition(position);
        Debug.v("cardAsset: %s", cardAsset);

        // Set tag to view
        holder.itemView.setTag(cardAsset.getId());

        // ----------------------------------------------------------------------------------------------------
        // Callbacks
        // ----------------------------------------------------------------------------------------------------

        holder.itemView.setOnClickListener(v -> {
            Debug.v();
            // The listener captures the card bound at this point. Rebinding the holder replaces
            // the listener, so a recycled row opens its current card.
            selectedCard(cardAsset);
        });

        // ----------------------------------------------------------------------------------------------------
        // Text
        // ----------------------------------------------------------------------------------------------------

        // set the title text
        holder.title.setText(cardAsset.getTitle());

        // set the description text
        if (holder.description != null) {
            // Descriptions appear only on showcase widgets, matched ignoring case, and only when
            // the card has one. In every other case, null text hides the view.
            Spanned description = null;
            if ((mDashboardWidgetAsset != null) &&
                    "showcase".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())) {
                // Only support description on showcase
                if (cardAsset.getDescription() != null) {
                    description = Html.fromHtml(cardAsset.getDescription());
                }
            }

            holder.description.setText(description);
            holder.description.setVisibility((description != null) ? View.VISIBLE : View.GONE);
        }

        // ----------------------------------------------------------------------------------------------------
        // UI
        // ----------------------------------------------------------------------------------------------------

        // reset the image
        holder.imageView.setImageDrawable(null);

        // reset continue label
        if (holder.continueLabel != null) {
            // Holders are reused for other cards, and renderMetaData only switches views on, so
            // each optional view is first returned to hidden and empty here. Without this reset,
            // labels, icons, tints or alpha from an earlier card would carry over.
            holder.continueLabel.setVisibility(View.GONE);
        }

        // reset progress bar
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.GONE);
        }

        // reset icon
        if (holder.icon != null) {
            holder.icon.setImageDrawable(null);
            // The default tint is text_tertiary in widget rows and primary otherwise.
            // renderMetaData may then set primary for started items.
            holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, (mDashboardWidgetAsset != null) ? R.color.text_tertiary : R.color.primary)));
            holder.icon.setVisibility(View.GONE);
            holder.icon.setContentDescription(null);
         }

        // reset series lines
        if (holder.seriesLines != null) {
            holder.seriesLines.setVisibility(View.GONE);
        }

        // reset meta data
        if (holder.metaData != null) {
            holder.metaData.setText(null);
            // Alpha is reset because list rows dim the length text to 0.4 for items that are not
            // in progress.
            holder.metaData.setAlpha(1.0f);
            holder.metaData.setVisibility(View.GONE);
        }

        // ----------------------------------------------------------------------------------------------------
        // Image
        // ----------------------------------------------------------------------------------------------------

        if (!TextUtils.isEmpty(cardAsset.getFeaturedImageUrl())) {
            // server image
            String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, cardAsset.getFeaturedImageUrl());
            Debug.v("imageUrl: %s", imageUrl);

            // An image is loaded only when the card has a non-empty featured image URL, first
            // passed through Utils.getImagePathWithUrlAsDefault. Without one, the image stays
            // cleared from the reset above.
            Picasso.get()
                    .load(imageUrl)
                    .into(holder.imageView);
        }

        // ----------------------------------------------------------------------------------------------------
        // Render metadata
        // ----------------------------------------------------------------------------------------------------

        renderMetaData(holder, cardAsset);
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();

        final View v;

        // The starting layout is replaced in every branch below for the three known view types.
        int layout = R.layout.item_card_series_articles;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // With a widget, every view type uses the dashboard card layout. Only block widgets,
        // matched ignoring case, get a fixed card width instead of the parent's full width.
        if (mDashboardWidgetAsset != null) {
            layout = R.layout.dashboard_widget_card;

            if ("block".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())) {
                width = mContext.getResources().getDimensionPixelSize(R.dimen.widget_card_width);
            }
        }
        else {
            switch (viewType) {
                case VIEW_TYPE_STANDARD:
                    layout = R.layout.item_card_attachment;
                    break;

                case VIEW_TYPE_SERIES_ARTICLES:
                    layout = R.layout.item_card_series_articles;
                    break;

                case VIEW_TYPE_TOPIC:
                    layout = R.layout.item_card_topic;
                    break;
            }
        }

        v = mLayoutInflater.inflate(layout, parent, false);

        // Inflating with the parent but without attaching gives the view layout params from the
        // parent, so the width can be overridden here.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        v.setLayoutParams(params);

        return new CardHolder(v);
    }

    /**
     * Looks up all row views once per holder. Views missing from the inflated layout come back
     * null, which is why each nullable field is checked before use. Title and image are used
     * without checks, so every layout must contain them.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        @NonNull
        private TextView title;
        @Nullable
        private TextView description;
        @Nullable
        private View seriesLines;
        @NonNull
        private ImageView imageView;
        @Nullable
        private TextView continueLabel;
        @Nullable
        private ProgressBar progressBar;
        @Nullable
        private ImageView icon;
        @Nullable
        private TextView metaData;

        CardHolder(@NonNull View v) {
            super(v);
            Debug.v();

            title = v.findViewById(R.id.title);
            description = v.findViewById(R.id.description);
            seriesLines = v.findViewById(R.id.series_lines);
            imageView = v.findViewById(R.id.image);
            continueLabel = v.findViewById(R.id.continue_label);
            progressBar = v.findViewById(R.id.progress_bar);
            icon = v.findViewById(R.id.icon);
            metaData = v.findViewById(R.id.meta_data);
        }
    }
}
