/*
 * Shows attachment rows in a RecyclerView, mixing section headers that carry only a purchase order
 * name with audio or video items. A holder whose attachment is null becomes a header. Otherwise
 * the item row gets a title, a thumbnail loaded from a preview URL over a placeholder drawable, a
 * resume progress bar, and the remaining or full duration. Tapping an owned item plays it along
 * with every owned audio or video attachment in list order, while tapping an unowned one opens the
 * upgrade screen for its purchase order. updateData swaps in a new holder list and redraws all
 * rows.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;

    public AttachmentsAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public int getItemCount() {
        return mAttachmentHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);
        // A holder without an attachment is a section header, so header holders need a purchase
        // order and item holders need an attachment.
        return attachmentHolder.attachmentAsset != null ? TYPE_ITEM : TYPE_SECTION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);

        // Switches on the holder's own view type, which onCreateViewHolder fixed from
        // getItemViewType for this position.
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_ITEM:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                String contentType = attachmentHolder.attachmentAsset.getContentContentType();
                String aspectRatio = null;
                String title = null;
                String imageUrl = null;
                int placeholderResourceId = 0;

                // The saved playback position in seconds, or null when none has been saved.
                Integer attachmentCurrentTimestamp = attachmentHolder.attachmentAsset.getAttachmentState().getCurrentTimestamp();
                long attachmentDuration = attachmentHolder.attachmentAsset.getDuration();

                Integer currentProgress = null;
                long currentDuration = 0;
                // Progress is computed only when a position is saved and the duration is positive,
                // which also avoids dividing by zero; the duration is treated as milliseconds.
                // Example: 30 seconds saved with a duration of 120000 gives currentDuration 30000
                // and progress round(3000000.0 / 120000) = 25.
                if (attachmentCurrentTimestamp != null && attachmentDuration > 0) {
                    currentDuration = TimeUnit.SECONDS.toMillis(attachmentCurrentTimestamp);
                    currentProgress = (int) Math.round((currentDuration * 100.0) / attachmentDuration);
                }

                // Audio and video rows differ only in the placeholder drawable and the play button
                // description. For any other content type, the title, image URL and ratio stay
                // null and the placeholder id stays 0.
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    aspectRatio = mContext.getString(R.string.aspect_ration_16_9);
                    title = attachmentHolder.attachmentAsset.getName();
                    placeholderResourceId = R.drawable.media_audio_thumb;
                    imageUrl = Utils.getImagePreviewUrl(mContext, attachmentHolder.attachmentAsset, 1);
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setContentDescription("icon_play_audio");
                    itemViewHolder.mediaLength.setVisibility(View.VISIBLE);
                    itemViewHolder.progressBar.setProgress(currentProgress != null ? currentProgress : 0);
                    // The bar appears only when a progress value exists, so attachments with no
                    // saved position show no bar.
                    itemViewHolder.progressBar.setVisibility(currentProgress != null ? View.VISIBLE : View.GONE);
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    aspectRatio = mContext.getString(R.string.aspect_ration_16_9);
                    title = attachmentHolder.attachmentAsset.getName();
                    placeholderResourceId = R.drawable.media_video_thumb;
                    imageUrl = Utils.getImagePreviewUrl(mContext, attachmentHolder.attachmentAsset, 1);
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setContentDescription("icon_play_video");
                    itemViewHolder.mediaLength.setVisibility(View.VISIBLE);
                    itemViewHolder.progressBar.setProgress(currentProgress != null ? currentProgress : 0);
                    itemViewHolder.progressBar.setVisibility(currentProgress != null ? View.VISIBLE : View.GONE);
                }

                // Applies the ratio string to the thumbnail through its ConstraintLayout
                // parameters.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) itemViewHolder.mediaThumbnail.getLayoutParams();
                layoutParams.dimensionRatio = aspectRatio;

                itemViewHolder.mediaTitle.setText(title);
                // Sets the placeholder first, so a recycled row does not keep the previous row's
                // thumbnail while Picasso loads or when there is no preview URL.
                itemViewHolder.mediaThumbnail.setImageResource(placeholderResourceId);
                if (!TextUtils.isEmpty(imageUrl)) {
                    Picasso.get()
                            .load(imageUrl)
                            .placeholder(placeholderResourceId)
                            .into(itemViewHolder.mediaThumbnail);
                }

                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debug.v();

                        // An attachment without a URL ignores taps, whether owned or not.
                        if (attachmentHolder.attachmentAsset.getUrl() == null) {
                            return;
                        }

                        if (attachmentHolder.owned) {
                            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
                            // Builds the playlist from the owned audio or video attachments in
                            // adapter order, and passes the tapped item separately as the one to
                            // start with.
                            for (AttachmentHolder holder : mAttachmentHolders) {
                                if (holder.owned && MediaHelper.isAttachmentMediaTypeAudioVideo(holder.attachmentAsset)) {
                                    attachmentAssets.add(holder.attachmentAsset);
                                }
                            }

                            MediaHelper.startMediaAttachments(mContext, attachmentHolder.attachmentAsset, attachmentAssets);
                        } else {
                            // Unowned attachments open the upgrade screen with the holder's
                            // purchase order, the locked-attachment source string and the
                            // attachment id as text.
                            FragmentFactory.showUpgradeScreen(mContext, attachmentHolder.purchaseOrderAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_attachment), String.valueOf(attachmentHolder.attachmentAsset.getId()));
                        }
                    }
                });

                // Rows with no progress or progress of at least 100 show the plain play icon and
                // the full duration dimmed to 40% alpha. A partly played row shows the filled icon
                // and the remaining time at full alpha, for example 120000 − 30000 = 90000.
                if (currentProgress == null || currentProgress >= 100) {
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_play);
                    itemViewHolder.mediaLength.setText(Utils.getAttachmentDurationString(attachmentDuration));
                    itemViewHolder.mediaLength.setAlpha(0.4f);
                } else {
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_play_filled);
                    itemViewHolder.mediaLength.setText(Utils.getAttachmentDurationString(attachmentDuration - currentDuration));
                    itemViewHolder.mediaLength.setAlpha(1f);
                }

                // Runs last, so for unowned attachments the lock icon and its description replace
                // whatever play icon was chosen above.
                if (!attachmentHolder.owned) {
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);
                    itemViewHolder.mediaPlay.setContentDescription("icon_lock");
                }
                break;
            case TYPE_SECTION:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.textView.setText(attachmentHolder.purchaseOrderAsset.getName());
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than the two handled below.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ITEM:
                View itemView = mLayoutInflater.inflate(R.layout.media_library_cell, viewGroup, false);
                viewHolder = new ItemViewHolder(itemView);
                break;
            case TYPE_SECTION:
                View headerView = mLayoutInflater.inflate(R.layout.category_row_section, viewGroup, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
        Debug.v("size: %d", attachmentHolders.size());
        // Keeps the passed list itself, not a copy, and redraws every row rather than computing a
        // diff.
        mAttachmentHolders = attachmentHolders;
        notifyDataSetChanged();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mediaTitle;
        ImageView mediaThumbnail;
        ImageView mediaPlay;
        TextView mediaLength;
        ProgressBar progressBar;

        ItemViewHolder(View view) {
            super(view);
            mediaTitle = view.findViewById(R.id.media_title);
            mediaThumbnail = view.findViewById(R.id.media_thumbnail);
            progressBar = view.findViewById(R.id.media_progress);
            mediaPlay = view.findViewById(R.id.media_play);
            // The play button and length label start hidden, and onBindViewHolder reveals them for
            // audio and video rows.
            mediaPlay.setVisibility(View.GONE);
            mediaLength = view.findViewById(R.id.media_length);
            mediaLength.setVisibility(View.GONE);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.section);
        }
    }

    /**
     * Holds one row's data: a header has only purchaseOrderAsset set, an item has attachmentAsset
     * plus its purchase order, and owned decides between play and upgrade on tap.
     */
    public static class AttachmentHolder {
        public AttachmentAsset attachmentAsset;
        public PurchaseOrderAsset purchaseOrderAsset;
        public boolean owned;
    }
}
