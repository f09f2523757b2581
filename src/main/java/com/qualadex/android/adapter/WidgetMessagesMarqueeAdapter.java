package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.squareup.picasso.Picasso;
import com.urbanairship.messagecenter.Message;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adapter used for the Marquee Widget on the Dashboard screen.
 */
public class WidgetMessagesMarqueeAdapter extends RecyclerView.Adapter {

    /***********************************************************************************************
     * Member Variables
     **********************************************************************************************/

    private final Context mContext;
    private ArrayList<Message> mMessages = new ArrayList<>();

    /***********************************************************************************************
     * Constructors
     **********************************************************************************************/

    /**
     * Constructs this {@link WidgetMessagesMarqueeAdapter}.
     * @param context The {@link Context} from where this {@link WidgetMessagesMarqueeAdapter} was called.
     */
    public WidgetMessagesMarqueeAdapter(@NonNull Context context) {
        mContext = context;
    }

    /***********************************************************************************************
     * Overridden Methods
     **********************************************************************************************/

    /**
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override public int getItemCount() {
        return mMessages.size();
    }

    /**
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MessageHolder)holder).bind();
    }

    /**
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    @NonNull
    @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_widget_message, parent, false));
    }

    /***********************************************************************************************
     * Public Methods
     **********************************************************************************************/

    /**
     * Replaces the old {@link Message}s with the new items, then refreshes the data.
     * @param messages The new list of {@link Message}s.
     */
    public void refreshMessages(@NonNull ArrayList<Message> messages) {
        mMessages = messages;
        notifyDataSetChanged();
    }

    /***********************************************************************************************
     * View Holders
     **********************************************************************************************/

    /**
     * ViewHolder for a Marquee Message widget that shows an optional Image.
     */
    private class MessageHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView mMessageGraphic;

        private MessageHolder(View itemView) {
            super(itemView);

            mMessageGraphic = itemView.findViewById(R.id.message_graphic);
        }

        @Override public void bind() {
            Debug.v();

            final Message message = mMessages.get(getBindingAdapterPosition());

            // Clear out the image we're working with.
            Picasso.get().cancelRequest(mMessageGraphic);
            mMessageGraphic.setImageDrawable(null);

            String imageUrl = null;
            Map<String, String> extras = message.getExtras();

            if (extras != null) {
                imageUrl = extras.get("image_url");
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.get().load(imageUrl).into(mMessageGraphic);
            }

            itemView.setOnClickListener(v -> {
                MessageHelper.openMessage(mContext, message, R.string.event_viewed_message);
            });
        }
    }
}
