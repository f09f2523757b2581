/*
 * Shows a flashcard's discussion thread in a RecyclerView, below the header, question and answer
 * rows that FlashcardBackAdapter builds. The top-level discussions in mAssets are flattened into
 * rows, and each discussion's replies follow it only while its isExpanded flag is set.
 * getItemViewType, getNonDiscussionItemCount, getItemCount and getDiscussionItem must all agree on
 * that same layout. Binding highlights the active user's posts, wires reply navigation and expand
 * or collapse on tap, and adds a report menu that builds a support email. updateData swaps the
 * whole list, while toggleDiscussion flips isExpanded, which both counting and lookup read.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DiscussionAdapter extends FlashcardBackAdapter {

    /**
     * Only top-level discussions are stored here; replies live in each discussion's replies list
     * and become rows only while that discussion's isExpanded is true.
     */
    private ArrayList<DiscussionAsset> mAssets    = new ArrayList<>();
    private Context                    mContext;
    private LayoutInflater             mLayoutInflater;
    /**
     * Supplies the name shown in the header's left tag.
     */
    private NavigationItemAsset        mNavigationItemAsset;

    public DiscussionAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, null);
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        // The map is built once, here, and reused for the report and view-replies analytics
        // events.
        mAnalyticsProperties = getEventProperties();
    }

    /**
     * nonDiscussionItemCount is subtracted from the adapter position to get the index into the
     * flattened discussion rows. Every view property set in one branch is reset in the other,
     * because a recycled holder may last have shown a different kind of row.
     */
    private void bindDiscussionItem(@NonNull DiscussionViewHolder holder, int position, int nonDiscussionItemCount) {
        Debug.v("position: %d, offset: %d", position, nonDiscussionItemCount);
        // This is null when the position lies past the last flattened row, and then nothing is
        // bound.
        DiscussionAsset item = getDiscussionItem(position, nonDiscussionItemCount);
        if (item != null) {
            if (item.getUserId() == UserHelper.getActiveUser(mContext)) {
                // Apply special styling if the discussion was made by the current user
                holder.itemView.setBackgroundResource(R.color.primary_10_transparent);
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
                holder.name.setAlpha(1);
                holder.dividerLine.setBackgroundResource(R.color.primary);
            } else {
                // Remove special styling from recycled views
                holder.itemView.setBackgroundResource(0);
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
                holder.name.setAlpha(0.6f);
                holder.dividerLine.setBackgroundResource(R.color.text_tertiary);
            }

            // Bind data
            String displayName = item.getDisplayName();
            holder.name.setText(displayName);
            // The name row is hidden entirely rather than left blank when there is no display
            // name.
            holder.name.setVisibility(TextUtils.isEmpty(displayName) ? View.GONE : View.VISIBLE);
            Object[] timeBullet = {Utils.getTimeRelativeToNow(mContext, item.getCreatedAt())};
            holder.time.setText(mContext.getString(R.string.bullet_time, timeBullet));
            holder.message.setText(item.getMessage());
            // The lambda captures this row's item, so each rebind replaces the previous item's
            // listener.
            holder.moreOptions.setOnClickListener(view -> showMoreOptionsMenu(view, item));

            if (item.isTopLevel) {
                // Show and hide appropriate views
                holder.divider.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.GONE);
                holder.reply.setVisibility(View.VISIBLE);
                // Only top-level rows get a reply action; it opens the reply screen with the
                // discussion passed as a parcelable extra.
                holder.reply.setOnClickListener(v -> {
                    Debug.v();

                    // Pass the current flashcard along with the discussion
                    item.flashcardAsset = mFlashcardAsset;

                    // Navigate to the reply fragment
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("internal_discussion_reply");
                    navigationItemAsset.setExtraParcelable(item);
                    // The cast assumes the adapter was built with an Activity context.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                });
                holder.message.setTypeface(null, Typeface.BOLD);
                holder.message.setPadding(0, 0, 0, 0);

                int numReplies = item.replies.size();
                if (numReplies > 0) {
                    // Show the number of replies and attach a click listener to the item view that
                    // will toggle discussions visibility
                    holder.numReplies.setVisibility(View.VISIBLE);
                    // The plural string is picked by count, so 1 uses the singular form and, for
                    // example, 3 uses the plural form with 3 filled in.
                    int resId = numReplies == 1 ? R.string.no_x_reply : R.string.no_x_replies;
                    holder.numReplies.setText(mContext.getString(resId, numReplies));
                    // The position is read when the row is tapped, not when it is bound, because
                    // expanding other discussions shifts rows after binding.
                    holder.itemView.setOnClickListener(v -> {
                        Debug.v();
                        toggleDiscussion(item, holder.getAdapterPosition());
                    });
                } else {
                    holder.numReplies.setVisibility(View.GONE);
                    // A top-level row with no replies has nothing to toggle, so any listener left
                    // by a recycled holder is cleared.
                    holder.itemView.setOnClickListener(null);
                }
            } else {
                // Show and hide appropriate views
                holder.divider.setVisibility(View.VISIBLE);
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.numReplies.setVisibility(View.GONE);
                holder.reply.setVisibility(View.GONE);
                holder.reply.setOnClickListener(null);
                holder.itemView.setOnClickListener(null);
                holder.message.setTypeface(null, Typeface.NORMAL);
                // Reply rows get bottom padding on the message, while top-level rows have their
                // padding set to zero.
                int paddingBottom = mContext.getResources().getDimensionPixelSize(
                        R.dimen.global_padding_large);
                holder.message.setPadding(0, 0, 0, paddingBottom);
            }
        }
    }

    /**
     * The count covers top-level discussions only; replies are not included.
     */
    private void bindHeaderItem(FlashcardAdapter.HeaderHolder holder) {
        holder.tagLeft.setVisibility(View.VISIBLE);
        holder.tagLeft.setText(mNavigationItemAsset.getName());
        int numOfDiscussions = mAssets.size();
        holder.tagRight.setVisibility(View.VISIBLE);
        int resId = numOfDiscussions == 1 ? R.string.no_x_comment : R.string.no_x_comments;
        holder.tagRight.setText(mContext.getString(resId, numOfDiscussions));
    }

    @Override
    int getAnswersItemOffset() {
        // This is 1 while the question is collapsed and 2 while it is expanded, the extra 1
        // accounting for the question row.
        int offset = 1;
        if (!mQuestionCollapsed) {
            offset += 1;
        }
        return offset;
    }

    @Override
    int getCollapsibleItemCount() {
        // The answer rows are added so that collapsing hides them together with whatever the base
        // class counts.
        return super.getCollapsibleItemCount() + getAnswersItemCount();
    }

    @Nullable
    private DiscussionAsset getDiscussionItem(int position, int nonDiscussionItemCount) {
        DiscussionAsset item = null;
        int index = 0;
        int current = position - nonDiscussionItemCount;
        for (DiscussionAsset discussion : mAssets) {
            if (index == current) {
                // Item found
                item = discussion;
                break;
            } else {
                index++;
            }

            if (discussion.isExpanded) {
                int numOfReplies = discussion.replies.size();
                // This branch is the only way a reply is returned; a collapsed discussion's
                // replies are never counted toward the index.
                if (index + numOfReplies > current) {
                    // Item is a reply
                    item = discussion.replies.get(current - index);
                    break;
                } else {
                    // Item is not a reply
                    index += numOfReplies;
                }
            }
        }
        return item;
    }

    private HashMap<String, String> getEventProperties() {
        HashMap<String, String> props = new HashMap<>();
        props.put(mContext.getString(R.string.property_flashcard_id),
                String.valueOf(mFlashcardAsset.getId()));
        props.put(mContext.getString(R.string.property_category_id),
                String.valueOf(mFlashcardAsset.getCategoryId()));
        return props;
    }

    @Override
    public int getItemCount() {
        // This must match the rows that getItemViewType and getDiscussionItem produce, or binding
        // will look up the wrong items.
        return getDiscussionItemCount() + getNonDiscussionItemCount();
    }

    private int getDiscussionItemCount() {
        int count = 0;
        for (DiscussionAsset discussion : mAssets) {
            count++; // Top level discussion
            if (discussion.isExpanded) {
                count += discussion.replies.size(); // Replies
            }
        }
        return count;
    }

    /**
     * The two fixed rows are the header and the question or toggle row. With the question expanded
     * and 3 answers, the count is 3 + 1 + 2 = 6.
     */
    private int getNonDiscussionItemCount() {
        // Two fixed items, plus one item and the answers when the question is expanded
        int count = 0;
        if (!mQuestionCollapsed) {
            count = getAnswersItemCount() + 1;
        }
        count += 2;
        return count;
    }

    /**
     * These overrides return false, so the explanation, footer and question-status rows are not
     * part of this adapter's layout.
     */
    @Override
    boolean hasExplanationView() {
        return false;
    }

    @Override
    boolean hasFooterView() {
        return false;
    }

    @Override
    boolean hasQuestionStatusView() {
        return false;
    }

    /**
     * With the question expanded and 3 answers, position 0 is the header, 1 is the question, 2 to
     * 4 are answers, 5 is the toggle and 6 onward are discussions. With the question collapsed,
     * position 1 is the toggle and discussions start at 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            if (mQuestionCollapsed) {
                return TYPE_TOGGLE_QUESTION;
            } else {
                return TYPE_QUESTION;
            }
        } else if (mQuestionCollapsed) {
            // With the question collapsed, every remaining item is a discussion
            return TYPE_DISCUSSION_ITEM;
        } else {
            int answerItemCount = getAnswersItemCount();
            if (position <= answerItemCount + 1) {
                return TYPE_ANSWER;
            } else if (position == answerItemCount + 2) {
                return TYPE_TOGGLE_QUESTION;
            } else {
                return TYPE_DISCUSSION_ITEM;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and discussion rows are bound here; every other type, such as question, toggle or
        // answer, is left to the base adapter.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                bindHeaderItem((FlashcardAdapter.HeaderHolder) holder);
                break;
            case TYPE_DISCUSSION_ITEM:
                bindDiscussionItem((DiscussionViewHolder) holder, position,
                        getNonDiscussionItemCount());
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base class creates the holder first; the header and discussion types replace it with
        // their own holders.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case TYPE_HEADER:
                holder = new FlashcardAdapter.HeaderHolder(
                        mLayoutInflater.inflate(R.layout.flashcard_header, parent, false));
            case TYPE_TOGGLE_QUESTION:
            case TYPE_QUESTION:
            case TYPE_ANSWER:
                // Apply flashcard card elevation
                holder.itemView.setElevation(
                        mContext.getResources().getDimension(R.dimen.elevation_small));
                break;
            case TYPE_DISCUSSION_ITEM:
                holder = new DiscussionViewHolder(
                        mLayoutInflater.inflate(R.layout.discussion_item, parent, false));
                break;
        }
        return holder;
    }

    /**
     * The popup is built again on each tap, with the tapped discussion captured for the report
     * action.
     */
    private void showMoreOptionsMenu(@NonNull View view, @NonNull final DiscussionAsset item) {
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenuInflater().inflate(R.menu.menu_discussions_more_options, popup.getMenu());
        popup.setOnMenuItemClickListener(item1 -> {
            // Returning true marks the menu click as handled; any item other than report returns
            // false.
            if (item1.getItemId() == R.id.report) {
                // Load the report message template
                String template = AssetHelper.loadProductVar(mContext,
                        mContext.getString(R.string.comment_reported_message),
                        mContext.getString(R.string.report_comment));

                // Build the email body with dynamic arguments
                Object[] body = {
                        template,
                        item.getMessage(),
                        mContext.getString(R.string.include_additional_info),
                        Utils.getAppAndDeviceInfo(mContext),
                };

                // The body is HTML with four placeholders, filled in order by the template, the
                // quoted comment, the extra-info prompt and the app and device details.
                String emailBody = String.format(Locale.getDefault(),
                        "<p>%s</p><p>\"%s\"</p><p>%s</p><br><br>%s", body);

                // Send email
                Object[] subject = {App.getInstance(mContext).getProductName(), item.getId()};
                new Utils.SupportEmailIntentBuilder((Activity) mContext)
                        .setSubject(mContext.getString(R.string.comment_reported, subject))
                        .setBody(emailBody)
                        .startIntent();

                Analytics.getInstance().trackEvent(
                        R.string.event_report_user_comment, mAnalyticsProperties);

                return true;
            }
            return false;
        });
        popup.show();
    }

    /**
     * The list reference is kept as given, and the whole list is redrawn because the number and
     * positions of rows may all change.
     */
    public void updateData(@NonNull ArrayList<DiscussionAsset> assets) {
        Debug.v();
        mAssets = assets;
        notifyDataSetChanged();
    }

    /**
     * The flag is flipped before notifying, so that getItemCount and getDiscussionItem already
     * reflect the new state when RecyclerView asks for them. The replies occupy the rows directly
     * after the parent; for example, a parent at 4 with 2 replies inserts or removes rows 5 and 6.
     */
    private void toggleDiscussion(DiscussionAsset item, int discussionPosition) {
        Debug.v("position: %d, isTopLevel: %b, isExpanded: %b",
                discussionPosition, item.isTopLevel, item.isExpanded);
        item.isExpanded = !item.isExpanded;
        int replyPosition = discussionPosition + 1;
        int numOfReplies = item.replies.size();
        if (item.isExpanded) {
            Debug.v("Inserting items");
            notifyItemRangeInserted(replyPosition, numOfReplies);
            Analytics.getInstance().trackEvent(
                    R.string.event_view_replies_button, mAnalyticsProperties);
        } else {
            Debug.v("Removing items");
            notifyItemRangeRemoved(replyPosition, numOfReplies);
        }
        // The parent row is rebound as well, so its own view reflects the new expanded state.
        notifyItemChanged(discussionPosition);
    }

    /**
     * Holds the row's views, looked up once when the holder is created so that binding does not
     * search for them again.
     */
    private class DiscussionViewHolder extends RecyclerView.ViewHolder {

        TextView  name;
        TextView  time;
        ImageView moreOptions;
        TextView  message;
        TextView  reply;
        TextView  numReplies;
        View      divider;
        View      dividerLine;

        DiscussionViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            moreOptions = itemView.findViewById(R.id.more_options);
            message = itemView.findViewById(R.id.message);
            reply = itemView.findViewById(R.id.reply);
            numReplies = itemView.findViewById(R.id.number_replies);
            divider = itemView.findViewById(R.id.sub_level_divider);
            dividerLine = itemView.findViewById(R.id.sub_level_divider_line);
        }
    }
}
