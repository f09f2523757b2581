package com.qualadex.android.adapter;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface to notify an adapter about the item movement by drag/swipe.
 */

interface ItemTouchHelperAdapter {
    /**
     * Called when an item has been moved.
     * @param fromPosition Start position.
     * @param toPosition Target position.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when an item has been selected for moved.
     * @param itemViewHolder View holder for item.
     */
    void onItemSelected(RecyclerView.ViewHolder itemViewHolder);

    /**
     * Called when an item has been cleared from a move.
     * @param itemViewHolder View holder for item.
     */
    void onClearView(RecyclerView.ViewHolder itemViewHolder);

    /**
     * Called when an item has been dismissed.
     * @param position Position of item.
     * @param recyclerView Recycler that holds dismissed view.
     * @param coordinatorLayout Coordinator layout parent.
     */
    void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout);
}
