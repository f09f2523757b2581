/*
 * Shows saved searches as rows in a RecyclerView and turns a tap on a row into navigation.
 * setRecentSearches replaces the backing list and redraws it. Each holder reads its entry at bind
 * time, renders the name as HTML and attaches a click listener. The listener builds a
 * NavigationItemAsset from the search and hands it to FragmentFactory. Searches not marked owned
 * are sent to the "upgrade" destination instead of their own asset, and the constructor's context
 * must be an Activity because the click handler casts it.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * Displays a list of recent searches
 */
public class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchHolder> {

    /**
     * The list of searches to display
     */
    private ArrayList<SavedSearch> mRecentSearches = new ArrayList<>();

    /**
     * The context
     */
    private Context mContext;

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Creates a new instance of RecentSearchesAdapter
     */
    public RecentSearchesAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecentSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing attachToRoot as false lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        return new RecentSearchHolder(mLayoutInflater.inflate(R.layout.recent_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchHolder holder, int position) {
        // The holder looks up its own SavedSearch through getAdapterPosition, so position is not
        // passed on.
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return mRecentSearches.size();
    }

    /**
     * Sets the recent searches to display
     *
     * @param recentSearches the list of recent searches
     */
    public void setRecentSearches(@NonNull ArrayList<SavedSearch> recentSearches) {
        // The caller's list is stored by reference rather than copied.
        mRecentSearches = recentSearches;
        // A full refresh, since the new list may differ from the old one in any row.
        notifyDataSetChanged();
    }

    /**
     * Handles recent search row lifecycle
     */
    class RecentSearchHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        /**
         * The text element used to display the recent search item text
         */
        private TextView recentSearchItem;

        /**
         * Creates a new instance of RecentSearchHolder
         *
         * @param itemView the item view to use
         */
        RecentSearchHolder(@NonNull View itemView) {
            super(itemView);
            recentSearchItem = itemView.findViewById(R.id.recent_search_item);
        }

        /**
         * @see ViewHolderBinder#bind()
         */
        @Override
        public void bind() {
            final SavedSearch savedSearch = mRecentSearches.get(getAdapterPosition());
            final String searchName = savedSearch.name;

            // The name is parsed as HTML, so markup stored in a search name is rendered rather
            // than shown as text.
            recentSearchItem.setText(Html.fromHtml(searchName));

            itemView.setOnClickListener(v -> {
                final NavigationItemAsset navigationItem = new NavigationItemAsset();

                // For an unowned search, none of the asset fields are copied and only the
                // "upgrade" destination is set.
                if (savedSearch.owned) {
                    navigationItem.setNavigationDestination(savedSearch.assetDestination);
                    navigationItem.setResourceId(savedSearch.id);

                    // A destination string not listed here gets only the destination and resource
                    // id, with no extras.
                    switch (savedSearch.assetDestination) {
                        case "flashcard":
                        case "topic_categories":
                        case "monograph_categories":
                        case "topics":
                        case "monograph_category":
                        case "term":
                            navigationItem.setExtraInt(savedSearch.categoryId);
                            break;

                        // These destinations get the category id and also the search name as the
                        // extra string.
                        case "monograph":
                        case "mnemonic":
                            navigationItem.setExtraInt(savedSearch.categoryId);
                            navigationItem.setExtraString(savedSearch.name);
                            break;

                        case "topic":
                            // For a topic, the id, category and sub-topic path (taken from
                            // extraString) are packed into a parcelable TopicAsset.
                            final TopicAsset topicAsset = new TopicAsset();
                            topicAsset.setId(savedSearch.id);
                            topicAsset.setCategoryId(savedSearch.categoryId);
                            topicAsset.setSubTopicPath(savedSearch.extraString);

                            navigationItem.setExtraParcelable(topicAsset);
                            navigationItem.setExtraString(savedSearch.name);
                            break;
                    }
                } else {
                    navigationItem.setNavigationDestination("upgrade");
                }

                // This cast throws ClassCastException if the adapter was built with a context that
                // is not an Activity.
                FragmentFactory.setFragment((Activity) mContext, navigationItem);
            });
        }
    }
}
