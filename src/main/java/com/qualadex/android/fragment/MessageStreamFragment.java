/*
 * Lists notification messages from a configurable starting index, with swipe-to-dismiss and a
 * placeholder shown while the list is empty. The adapter is built in onCreate and outlives the
 * views. onViewCreated builds the data observer, the RecyclerView and the swipe handler, and
 * onViewCreated must run before onResume so the observer exists when it is registered. onResume
 * registers the observer, reloads messages through MessageHelper and logs an analytics event;
 * onPause unregisters the observer, so the placeholder only follows adapter changes while the
 * fragment is resumed.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.MessageStreamAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * This class represents the notification message stream fragment.
 */
public class MessageStreamFragment extends BaseFragment {

    // Constants - Extras
    public static final String KEY_STARTING_INDEX = "key_starting_index";

    /**
     * Placeholder view whose visibility the adapter data observer toggles.
     */
    private View mBlankStateHolder;
    private RecyclerView mRecyclerView;
    private MessageStreamAdapter mAdapter;

    // Shows the blank state whenever the adapter has no messages.
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;

    /**
     * The framework needs a public no-argument constructor for recreation; data travels through
     * newInstance's arguments.
     */
    public MessageStreamFragment() {
    }

    public static MessageStreamFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final MessageStreamFragment notificationStreamFragment = new MessageStreamFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        notificationStreamFragment.setArguments(arguments);

        return notificationStreamFragment;
    }

    /**
     * Reloads/displays messages.
     */
    private void reloadMessages() {
        Debug.v();
        MessageHelper.loadMessages(mContext, true, (messages, newData, timeElapsed) -> {
            Debug.v();
            // Only show the messages from the starting index onward.
            final ArrayList visibleMessages = new ArrayList<>();
            if (mAdapter != null) {
                // Bundle.getInt returns 0 when the key is absent, so by default the whole list is
                // shown.
                final int startingIndex = mNavigationItemAsset.getExtraBundle().getInt(KEY_STARTING_INDEX);
                // subList throws if its start index is past the size. For example, 5 messages with
                // index 2 show messages 2 to 4, while an index of 5 or more leaves the list empty,
                // which brings up the placeholder.
                if (startingIndex < messages.size()) {
                    visibleMessages.addAll(messages.subList(startingIndex, messages.size()));
                }
                mAdapter.updateMessages(visibleMessages);
            }
            // The status-change broadcast is sent even when the adapter is null and no list was
            // updated.
            MessageHelper.sendBroadcastForMessageStatusChanged(mContext);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mAdapter = new MessageStreamAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_message_stream, container, false);

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering pairs with registration in onResume; registering the same observer again
        // without this would throw IllegalStateException.
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        setToolbarTitle(mContext.getString(R.string.notifications));
        // The observer is registered before reloadMessages, so the adapter update it triggers also
        // refreshes the placeholder.
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        // Load messages.
        reloadMessages();

        // Track analytics event.
        Analytics.getInstance().trackEvent(R.string.event_viewed_message_stream);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mBlankStateHolder = mView.findViewById(R.id.blank_state_holder);

        // Only the callbacks for a full change, an insert or a removal re-check the placeholder;
        // the other callbacks keep their default no-op behavior.
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            private void setBlankStateVisibility() {
                mBlankStateHolder.setVisibility(mAdapter.hasMessages() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onChanged() {
                setBlankStateVisibility();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                setBlankStateVisibility();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                setBlankStateVisibility();
            }
        };

        mRecyclerView = mView.findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        // Enable swipe-to-dismiss from the message list.
        ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int dragFlags = 0;
                // Dragging is off (flags 0) and swiping works both ways, so onMove is never used
                // to reorder items.
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                Debug.v();
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                Debug.v();
                // getBindingAdapterPosition gives the item's current position in this adapter. The
                // cast requires the hosting context to be a BaseActivity, whose coordinator layout
                // is passed to the adapter along with the RecyclerView.
                mAdapter.onItemDismiss(viewHolder.getBindingAdapterPosition(), mRecyclerView, ((BaseActivity) mContext).getCoordinatorLayout());
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        // Attaching the helper is what turns on the swipe callbacks defined above for this list.
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int reason) {

    }
}
