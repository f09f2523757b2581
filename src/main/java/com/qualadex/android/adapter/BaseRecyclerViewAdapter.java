/*
 * Once the adapter is detached from its RecyclerView, destroys every ContentWebView found inside
 * the item views of registered holders, then empties the registry.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds holders weakly so the list does not keep collected ones alive; it is package-visible
     * so code in this package can register holders.
     */
    ArrayList<WeakReference<RecyclerView.ViewHolder>> mWeakReferenceViewHolders = new ArrayList<>();

    private void cleanUpView(@NonNull View view) {
        Debug.v();

        // Searches depth first: a ContentWebView is destroyed and its own children are not
        // visited, while any other ViewGroup has each child checked in turn.
        if (view instanceof ContentWebView) {
            ((ContentWebView) view).destroy();
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                cleanUpView(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        Debug.v();

        Iterator<WeakReference<RecyclerView.ViewHolder>> iterator = mWeakReferenceViewHolders.iterator();
        while (iterator.hasNext()) {
            WeakReference<RecyclerView.ViewHolder> weakReferenceViewHolder = iterator.next();
            RecyclerView.ViewHolder viewHolder = weakReferenceViewHolder.get();
            if (viewHolder != null) {
                cleanUpView(viewHolder.itemView);
            }
            // Removes every entry, including those whose holder was already collected, so the list
            // is empty afterwards.
            iterator.remove();
        }

        super.onDetachedFromRecyclerView(recyclerView);
    }
}
