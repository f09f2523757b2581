/*
 * Shows message-center messages as RecyclerView rows, with swipe-to-delete and an undo option.
 * updateMessages replaces the whole list and redraws it. Each row's holder looks up its message by
 * its current binding position when it is bound. onItemDismiss removes the row at once but only
 * calls MessageHelper.deleteMessage once the Snackbar closes without its undo action, or right
 * away when there is no CoordinatorLayout to host one. The move, select and clear-view callbacks
 * do nothing.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.Debug;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.squareup.picasso.Picasso;
import com.urbanairship.messagecenter.Message;

import java.util.ArrayList;
import java.util.Map;

public class MessageStreamAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter{
    private final Context mContext;
    /**
     * Starts empty so getItemCount and hasMessages return 0 before updateMessages is first called.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();

    public MessageStreamAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Returns true if the UA inbox cache is not empty
     */
    public boolean hasMessages() {
        // Reflects the adapter's current list, so rows dismissed but still waiting on undo are
        // already left out of the count.
        return mMessages.size() != 0;
    }

    /**
     * Binds the View to position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder instances.
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        holder.bind();
    }

    /**
     * Binds the ViewHolder controller to the view created in inflate()
     * invoked by the layout manager
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.message_stream_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
    }

    @Override
    public void onItemDismiss(final int position, @NonNull RecyclerView recyclerView, @Nullable CoordinatorLayout coordinatorLayout) {
        Debug.v(position);

        // The removed message is kept in a local so the undo action can reinsert it and the
        // dismiss callback can delete it later.
        final Message message = mMessages.remove(position);
        // Taken from the RecyclerView so the deferred delete in the Snackbar callback has a
        // context to use when it runs later.
        final Context context = recyclerView.getContext();

        notifyItemRemoved(position);
        notifyItemChanged(0);

        if (coordinatorLayout != null) {
            Snackbar.make(coordinatorLayout, mContext.getResources().getString(R.string.message_deleted), Snackbar.LENGTH_LONG)
                    .setAction(mContext.getResources().getString(R.string.action_undo), view -> {
                        Debug.v();
                        mMessages.add(position, message);
                        notifyItemInserted(position);
                        notifyItemChanged(0);
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            layoutManager.scrollToPosition(position);
                        }
                    }).addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            Debug.v("event: %s", event);
                            // onDismissed runs for every way the bar closes: timeout, swipe, being
                            // replaced by another Snackbar, or the action. Only an undo tap
                            // (DISMISS_EVENT_ACTION) skips deletion, so letting the bar time out
                            // deletes the message.
                            if (Snackbar.Callback.DISMISS_EVENT_ACTION != event) {
                                MessageHelper.deleteMessage(context, message);
                            }
                        }
            }).show();
        } else {
            // With no CoordinatorLayout there is no undo, so the removal is permanent at once.
            MessageHelper.deleteMessage(context, message);
        }
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Controller class for item view management
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final ImageView messageGraphic;
        private final TextView titleTextView;
        private final TextView timeTextView;
        private final TextView unreadIndicatorView;

        private MessageViewHolder(View view){
            super(view);
            messageGraphic = view.findViewById(R.id.message_graphic);
            titleTextView = view.findViewById(R.id.title_text_view);
            timeTextView = view.findViewById(R.id.time_text_view);
            unreadIndicatorView = view.findViewById(R.id.unread_indicator_view);
        }

        /**
         * binds the information in the viewholder with its corresponding UA message
         */
        @Override
        public void bind() {
            // The position is read from the holder at bind time instead of being passed in, so it
            // must match the list the adapter last reported to the RecyclerView.
            final Message message = mMessages.get(getBindingAdapterPosition());

            // Cancels any image load still pending for this recycled view, so an earlier message's
            // image cannot land after the view is rebound.
            Picasso.get().cancelRequest(messageGraphic);

            String imageUrl = null;
            Map<String, String> extras = message.getExtras();
            if(extras != null){ //Handle any messages from UA with image attachments from the dashboard
                // The image URL comes only from the message's "image_url" extra. It stays null
                // when the message has no extras.
                imageUrl = extras.get("image_url");
            }

            Debug.v("imageUrl: %s", imageUrl);

            // A null or empty URL hides and clears the graphic. Otherwise the image loads
            // asynchronously and the view is shown.
            if(TextUtils.isEmpty(imageUrl)){
                messageGraphic.setImageDrawable(null);
                messageGraphic.setVisibility(View.GONE);
            } else {
                Picasso.get().load(imageUrl).into(messageGraphic);
                messageGraphic.setVisibility(View.VISIBLE);
            }

            titleTextView.setText(message.getTitle());
            // The sent date is converted to epoch milliseconds for the relative-time label.
            timeTextView.setText(Utils.getTimeRelativeToNow(mContext, message.getSentDate().getTime()));
            unreadIndicatorView.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);

            // The listener is replaced on every bind so it captures this row's current message,
            // not one from an earlier binding.
            itemView.setOnClickListener(view -> MessageHelper.openMessage(mContext, message, R.string.event_viewed_message_stream_message));
        }

    }

    /**
     * The caller's list is held by reference, not copied, so later dismissals and undos also
     * change that same list.
     */
    public void updateMessages(@NonNull ArrayList<Message> messages) {
        Debug.v();
        mMessages = messages;
        notifyDataSetChanged();
    }

}
