/*
 * Shows a list of grouping assets in a RecyclerView, one row per asset, with the name rendered
 * from HTML and a lock icon on rows that are not purchased. The list is empty until updateData
 * supplies one, and each call redraws every row. Tapping a purchased row opens the interactive
 * case study for that asset's id. Tapping any other row opens the upgrade screen.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class InteractiveCaseStudyListAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Starts empty, so getItemCount returns 0 until updateData is called.
     */
    private ArrayList<GroupingAsset> mGroupingAssets = new ArrayList<>();

    /**
     * Used to inflate rows and, on a purchased-row tap, cast to Activity, so it must be an
     * Activity.
     */
    public InteractiveCaseStudyListAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mGroupingAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.interactive_case_study_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void updateData(@NonNull ArrayList<GroupingAsset> groupingAssets) {
        Debug.v();
        // The given list reference is kept as is and read by every bind.
        mGroupingAssets = groupingAssets;
        // Redraws all rows, since there is no per-item diff.
        notifyDataSetChanged();
    }

    /**
     * Reads its asset from the adapter's list by its own adapter position, not from the position
     * passed to onBindViewHolder.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView content;
        ImageView lockIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            final GroupingAsset groupingAsset = mGroupingAssets.get(getAdapterPosition());

            content.setText(Html.fromHtml(groupingAsset.getName()));
            // GONE also removes the icon's space from the row layout.
            lockIcon.setVisibility(groupingAsset.isPurchased() ? View.GONE : View.VISIBLE);

            // Captures this bind's asset; each rebind sets a new listener, so a recycled row never
            // acts on the asset it showed before.
            itemView.setOnClickListener(v -> {
                if (groupingAsset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("interactive_case_study");
                    navigationItemAsset.setResourceId(groupingAsset.getId());
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    // Passes a source string formatted with the asset id, and null as the third
                    // argument.
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_search_result_cell_x, groupingAsset.getId()), null);
                }
            });
        }
    }
}
