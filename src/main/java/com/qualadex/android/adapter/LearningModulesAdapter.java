/*
 * Shows learning modules in a RecyclerView, one row per module, with an HTML-rendered title, a
 * progress status line and a lock icon on modules that are not owned. The status text and its
 * weight come from the module's viewed and total item counts. updateData swaps in a new list and
 * redraws every row, and each holder reads its module from that shared list by adapter position at
 * bind time. Tapping an owned module opens it as a learning_module destination by id. Tapping any
 * other module opens the plain upgrade screen, so the context must be an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModulesAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<LearningModuleAsset> mLearningModuleAssets = new ArrayList<>();

    public LearningModulesAdapter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mLearningModuleAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void updateData(@NonNull ArrayList<LearningModuleAsset> learningModuleAssets) {
        mLearningModuleAssets = learningModuleAssets;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView title;
        TextView status;
        ImageView lock;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.content);
            // getDimensionPixelSize already returns pixels, so the unit is PX to avoid scaling the
            // size a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));
            status = itemView.findViewById(R.id.status);
            // Forced visible here so this adapter does not rely on the shared layout's default for
            // the status view.
            status.setVisibility(View.VISIBLE);
            lock = itemView.findViewById(R.id.lock_icon);
        }

        /**
         * Picks one of three strings. Zero viewed gives not started, viewed equal to total gives
         * completed, and anything else gives a percentage. For example, 3 of 8 gives 3 × 100 / 8 =
         * 37.5, which rounds to 38.
         */
        private String getStatusText(Context context, int viewedItems, int totalItems) {
            String status;

            if (viewedItems == 0) {
                status = context.getString(R.string.not_started);
            } else if (viewedItems == totalItems) {
                status = context.getString(R.string.completed);
            } else {
                // Multiplying by 100.0f first keeps the fraction, so Math.round rounds to the
                // nearest percent instead of truncating. For example, 2 of 3 gives 66.67, shown as
                // 67.
                status = context.getString(R.string.in_progress_x_completed, Math.round((viewedItems * 100.0f) / (totalItems)));
            }

            return status;
        }

        @Override
        public void bind() {
            final LearningModuleAsset learningModuleAsset = mLearningModuleAssets.get(getAdapterPosition());

            title.setText(Html.fromHtml(learningModuleAsset.getTitle()));
            status.setText(getStatusText(itemView.getContext(), learningModuleAsset.getViewedItems(), learningModuleAsset.getTotalItems()));
            // Keeps the current typeface family and only changes the style. It is bold once any
            // item has been viewed.
            status.setTypeface(status.getTypeface(), learningModuleAsset.getViewedItems() == 0 ? Typeface.NORMAL : Typeface.BOLD);
            lock.setVisibility(learningModuleAsset.isOwned() ? View.GONE : View.VISIBLE);

            // The listener closes over this bind's module and is replaced on every rebind.
            itemView.setOnClickListener(v -> {
                if (learningModuleAsset.isOwned()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setResourceId(learningModuleAsset.getId());
                    navigationItemAsset.setNavigationDestination("learning_module");
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    // Unlike the case-study list, no source string is passed to the upgrade
                    // screen.
                    FragmentFactory.showUpgradeScreen(mContext);
                }
            });
        }
    }
}
