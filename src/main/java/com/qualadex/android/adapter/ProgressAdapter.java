package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Displays a list of performance (progress) information per category
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.CategoryHolder> {

    /**
     * The context
     */
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * The list of categories to display
     */
    private ArrayList<CategoryInfo> mCategories = new ArrayList<>();

    /**
     * The asset associated with the current progress view
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * The fragment manager
     */
    private FragmentManager mFragmentManager;

    /**
     * Whether to show the simple (correct/incorrect) filters.
     */
    private boolean mShowSimpleFilters;

    /**
     * Creates a new instance of ProgressAdapter
     *
     * @param context               the context to use
     * @param navigationItemAsset   the asset associated with the current progress view
     * @param fragmentManager       the current fragment manager
     */
    public ProgressAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FragmentManager fragmentManager) {
        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mFragmentManager = fragmentManager;
        mNavigationItemAsset = navigationItemAsset;
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);

        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       return new CategoryHolder(mLayoutInflater.inflate(R.layout.progress_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Updates the data set for this adapter
     *
     * @param data the data to set
     */
    public void updateData(@NonNull ArrayList<CategoryInfo> data) {
        Debug.v();

        final ArrayList<CategoryInfo> categoriesToSort = new ArrayList<>();
        final ArrayList<CategoryInfo> categoriesToNotSort = new ArrayList<>();

        // Separate categories with answered questions from those without.
        for (CategoryInfo categoryInfo : data) {
            // Exclude sections.
            if (categoryInfo instanceof CategoriesSection) {
                continue;
            }

            if (categoryInfo.correct > 0 || categoryInfo.incorrect > 0) {
                categoriesToSort.add(categoryInfo);
            } else {
                categoriesToNotSort.add(categoryInfo);
            }
        }

        // Sort answered categories by percentage correct, highest first.
        final Comparator<CategoryInfo> comparator = (categoryInfo1, categoryInfo2) -> {
            final int categoryCorrect1 = categoryInfo1.correct;
            final int categoryTotal1 = categoryCorrect1 + categoryInfo1.incorrect;
            final double categoryPercentage1 = (100.0 / categoryTotal1) * categoryCorrect1;

            final int categoryCorrect2 = categoryInfo2.correct;
            final int categoryTotal2 = categoryCorrect2 + categoryInfo2.incorrect;
            final double categoryPercentage2 = (100.0 / categoryTotal2) * categoryCorrect2;

            return Double.compare(categoryPercentage2, categoryPercentage1);
        };
        Collections.sort(categoriesToSort, comparator);

        // Apply labels.
        if (categoriesToSort.size() > 0) {
            categoriesToSort.get(categoriesToSort.size() - 1).label =
                    mContext.getResources().getString(R.string.weakest);

            categoriesToSort.get(0).label =
                    mContext.getResources().getString(R.string.strongest);
        }

        mCategories.clear();
        mCategories.addAll(categoriesToSort);
        mCategories.addAll(categoriesToNotSort);

        // Notify changes.
        notifyDataSetChanged();
    }

    /**
     * Populates a category progress row
     */
    class CategoryHolder extends RecyclerView.ViewHolder {

        /**
         * The category name
         */
        TextView mCategoryName;

        /**
         * The strength analysis of the category
         */
        TextView mStrength;

        /**
         * The indicator used to specify whether the row is clickable
         */
        ImageView mMore;

        /**
         * The smart bar used to display performance information
         */
        ProgressMeter mBar;

        /**
         * The TextView used to display the overall percent complete
         */
        TextView mPercentComplete;

        /**
         * Creates a new instance of CategoryHolder
         *
         * @param itemView the item view to use
         */
        private CategoryHolder(View itemView) {
            super(itemView);

            mCategoryName = itemView.findViewById(R.id.category);
            mStrength = itemView.findViewById(R.id.strength);
            mMore = itemView.findViewById(R.id.more);
            mBar = itemView.findViewById(R.id.bar);
            mPercentComplete = itemView.findViewById(R.id.lbl_percent_complete);
        }

        /**
         * Binds data to the view
         */
        private void bind(int position) {
            Debug.v();

            final CategoryInfo category = mCategories.get(position);

            // Set up drill down.
            itemView.setEnabled(category.subcategoryInfos.size() > 0);
            itemView.setOnClickListener(v -> {
                if (category.subcategoryInfos.size() > 0) {
                    final NavigationItemAsset navigationItem = new NavigationItemAsset(mNavigationItemAsset);
                    navigationItem.setExtraInt(category.getId());

                    FragmentFactory.commitFragment(mFragmentManager, ProgressFragment.newInstance(navigationItem, category));
                }
            });

            mCategoryName.setText(category.getName());
            mMore.setVisibility(category.subcategoryInfos.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            mStrength.setText(category.label);

            final int percentageCorrect = Math.round((100.0f / (category.correct + category.incorrect)) * category.correct);

            Debug.v("percentageCorrect: %d", percentageCorrect);

            mPercentComplete.setText(String.format(Locale.getDefault(), "%d%%", percentageCorrect));

            if (mShowSimpleFilters) {
                mBar.updateProgressBar(true, category.unansweredTotal + category.correct + category.incorrect, new int[]{category.incorrect, 0, category.correct});
            } else {
                mBar.updateProgressBar(true, category.unansweredTotal + category.red + category.yellow + category.green, new int[]{category.red, category.yellow, category.green});
            }
        }
    }
}
