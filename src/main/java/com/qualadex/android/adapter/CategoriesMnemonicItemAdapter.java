/*
 * Switches between the base category list and a flat list of mnemonic titles. List mode is active
 * when mShowAsList is set or the search query is non-empty; in that mode item count, view type and
 * binding all come from mFilteredMnemonics. Searching goes through an Android Filter:
 * performFiltering queries mnemonics for this navigation item, keeps those in purchased
 * categories, and publishResults swaps in the new list and refreshes.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

public class CategoriesMnemonicItemAdapter extends CategoriesItemAdapter implements Filterable {

    private ArrayList<MnemonicAsset> mFilteredMnemonics;
    /**
     * Ids of purchased categories, loaded once in the constructor and used to limit search
     * results.
     */
    private HashSet<Integer> mOwnedCategories;
    private Filter mFilter;
    private String mQuery;
    private boolean mShowAsList;

    private class MnemonicItemHolder extends RecyclerView.ViewHolder {

        TextView mnemonicTitle;

        MnemonicItemHolder(View itemView) {
            super(itemView);

            mnemonicTitle = (TextView) itemView.findViewById(R.id.title);
        }
    }

    private class MnemonicsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Debug.v(constraint);

            FilterResults filterResults = new FilterResults();

            ArrayList<MnemonicAsset> filteredMnemonicAssets = new ArrayList<>();

            // The search is limited to this navigation item's resource id, held in a one-element
            // set.
            ArrayList<MnemonicAsset> mnemonicAssets = AssetHelper.searchMnemonics(mContext.getContentResolver(), new HashSet<Integer>() {{
                add(mNavigationItemAsset.getResourceId());
            }}, constraint, null);
            for(MnemonicAsset mnemonicAsset : mnemonicAssets) {
                // If any category is owned, only mnemonics from owned categories are kept. If none
                // are, results are kept only in list mode, so a search alone returns an empty
                // list.
                if(mOwnedCategories.size() > 0) {
                    if (mOwnedCategories.contains(mnemonicAsset.getCategoryId())) {
                        filteredMnemonicAssets.add(mnemonicAsset);
                    }
                } else {
                    if (mShowAsList) {
                        filteredMnemonicAssets.add(mnemonicAsset);
                    }
                }
            }

            filterResults.values = filteredMnemonicAssets;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<MnemonicAsset> mnemonicAssets = (ArrayList<MnemonicAsset>)results.values;

            setMnemonicsList(mnemonicAssets);
        }
    }

    public CategoriesMnemonicItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        // No filter state is passed to the base adapter.
        super(context, fragmentManager, navigationItemAsset, null);

        mFilteredMnemonics = new ArrayList<>();
        mFilter = new MnemonicsFilter();
        mOwnedCategories = PurchaseOrderHelper.getPurchaseCategoryData(mContext).purchasedCategoryIds;
    }

    /**
     * For example, mShowAsList false with query "abc" gives list mode; a null or empty query gives
     * the base category list.
     */
    private boolean shouldShowAsMnemonicsList() {
        return mShowAsList || !TextUtils.isEmpty(mQuery);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getItemCount() {
        if (shouldShowAsMnemonicsList()) {
            return mFilteredMnemonics.size();
        }

        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (shouldShowAsMnemonicsList()) {
            return TYPE_MNEMONIC_ITEM;
        }

        return super.getItemViewType(position);
    }

    public String getSearchQuery() {
        return mQuery;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        if (viewType == TYPE_MNEMONIC_ITEM) {
            MnemonicItemHolder holder = (MnemonicItemHolder)viewHolder;
            final MnemonicAsset mnemonicAsset = mFilteredMnemonics.get(position);
            holder.mnemonicTitle.setText(mnemonicAsset.getTitle());

            // Content descriptions.
            final String contentDescription = "Position " + position;
            holder.mnemonicTitle.setContentDescription(contentDescription);
            holder.itemView.setContentDescription(mnemonicAsset.getTitle());

            // The pager gets the whole current list and opens at the tapped mnemonic.
            holder.itemView.setOnClickListener(view -> startMnemonicPager(mFilteredMnemonics, mnemonicAsset));
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MNEMONIC_ITEM) {
            return new MnemonicItemHolder(mLayoutInflater.inflate(R.layout.simple_mnemonic_row, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Stores the given list itself as the data source and redraws.
     */
    public void setMnemonicsList(@NonNull ArrayList<MnemonicAsset> mnemonicAssets) {
        Debug.v();
        mFilteredMnemonics = mnemonicAssets;
        notifyDataSetChanged();
    }

    public void setSearchQuery(@Nullable String query) {
        Debug.v(query);
        mQuery = query;

        // Filtering is asynchronous, so the refresh below first shows the previous list until
        // publishResults replaces it. Clearing the query outside list mode runs no filter and
        // falls back to the category list.
        if (shouldShowAsMnemonicsList()) {
            getFilter().filter(mQuery);
        }

        notifyDataSetChanged();
    }

    /**
     * Neither refilters nor refreshes; the new mode shows only on the next setSearchQuery or data
     * change.
     */
    public void setShowAsList(boolean showAsList) {
        Debug.v();
        mShowAsList = showAsList;
    }
}
