/*
 * Extends the category list adapter with a fixed header row at position 0 that shows
 * purchased-question counts per answer state, lets the user pick one state as the active filter,
 * and offers a quick-start button. The header holder reads counts from mCategoryInfoHolder and the
 * selection from the shared mFilterState. A filter click rewrites mFilterState and calls
 * notifyDataSetChanged, so the next bind reselects buttons, rewrites the description and
 * recomputes the quick-start count. Quick start sums the counters of purchased categories into one
 * CategoryInfo and passes it to startContent. View type lookups for later rows are shifted by one
 * to make room for the header.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

public class CategoriesHeaderAdapter extends CategoriesItemAdapter {

    /**
     * Set in the constructor, before any holder can be built, and read only by the HeaderHolder
     * constructor, so later changes would not reach a holder that already exists.
     */
    private boolean mHideQuickStart;

    /**
     * The single header row; bind() takes no position because everything it shows comes from
     * adapter-wide state, not from a list item.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder, View.OnClickListener {

        public View tagsView;
        View incorrectSection;
        View correctSection;
        View dontKnowSection;
        View somewhatKnowSection;
        View knowSection;
        /**
         * Clickable filter buttons; their selected flag mirrors mFilterState.state and is reset on
         * every bind.
         */
        View incorrectHolder;
        View correctHolder;
        View unansweredHolder;
        View dontKnowHolder;
        View somewhatKnowHolder;
        View knowHolder;
        View bookmarkHolder;
        TextView incorrectText;
        TextView correctText;
        TextView unansweredText;
        TextView dontKnowText;
        TextView somewhatKnowText;
        TextView knowText;
        TextView bookmarkText;
        TextView tagsDescriptionView;
        Button quickStartView;

        HeaderHolder(View itemView) {
            super(itemView);

            tagsView = itemView.findViewById(R.id.tags);
            tagsDescriptionView = (TextView) itemView.findViewById(R.id.tags_description);
            
            incorrectSection = tagsView.findViewById(R.id.tags_incorrect_section);
            correctSection = tagsView.findViewById(R.id.tags_correct_section);
            dontKnowSection = tagsView.findViewById(R.id.tags_dontknow_section);
            dontKnowSection.setTag("tag_category_filters_dont_know");
            somewhatKnowSection = tagsView.findViewById(R.id.tags_somewhatknow_section);
            knowSection = tagsView.findViewById(R.id.tags_know_section);

            incorrectHolder = tagsView.findViewById(R.id.btn_filter_incorrect);
            incorrectHolder.setOnClickListener(this);
            correctHolder = tagsView.findViewById(R.id.btn_filter_correct);
            correctHolder.setOnClickListener(this);
            unansweredHolder = tagsView.findViewById(R.id.btn_filter_unanswered);
            unansweredHolder.setOnClickListener(this);
            dontKnowHolder = tagsView.findViewById(R.id.btn_filter_dontknow);
            dontKnowHolder.setOnClickListener(this);
            somewhatKnowHolder = tagsView.findViewById(R.id.btn_filter_somewhatknow);
            somewhatKnowHolder.setOnClickListener(this);
            knowHolder = tagsView.findViewById(R.id.btn_filter_know);
            knowHolder.setOnClickListener(this);
            bookmarkHolder = tagsView.findViewById(R.id.btn_filter_bookmark);
            bookmarkHolder.setOnClickListener(this);

            incorrectText = (TextView) tagsView.findViewById(R.id.tag_text_incorrect);
            correctText = (TextView) tagsView.findViewById(R.id.tag_text_correct);
            unansweredText = (TextView) tagsView.findViewById(R.id.tag_text_unanswered);
            dontKnowText = (TextView) tagsView.findViewById(R.id.tag_text_dont_know);
            somewhatKnowText = (TextView) tagsView.findViewById(R.id.tag_text_somewhat_know);
            knowText = (TextView) tagsView.findViewById(R.id.tag_text_know);
            bookmarkText = (TextView) tagsView.findViewById(R.id.tag_text_bookmark);

            quickStartView = (Button) itemView.findViewById(R.id.btn_quick_start);
            // Visibility is fixed when the holder is created; the quiz check below can still hide
            // the button afterwards.
            quickStartView.setVisibility(mHideQuickStart ? View.GONE : View.VISIBLE);
            quickStartView.setOnClickListener(this);

            // Simple mode keeps the incorrect and correct sections and hides the three
            // knowledge-level sections; otherwise the reverse. The unanswered button is present in
            // both modes.
            if (mShowSimpleFilters) {
                ImageView unansweredImage = (ImageView) itemView.findViewById(R.id.graphic_unanswered);
                unansweredImage.setImageResource(R.drawable.icon_radio_unselected);
                dontKnowSection.setVisibility(View.GONE);
                somewhatKnowSection.setVisibility(View.GONE);
                knowSection.setVisibility(View.GONE);
            } else {
                incorrectSection.setVisibility(View.GONE);
                correctSection.setVisibility(View.GONE);
            }

            // Quiz destinations hide the whole filter area and the quick-start button, whatever
            // the checks above chose; only the description stays, showing quiz progress.
            if(NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                tagsView.setVisibility(View.GONE);
                quickStartView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind() {
            // All counts are totals over purchased content only.
            unansweredText.setText(String.valueOf(mCategoryInfoHolder.allUnansweredPurchased));
            incorrectText.setText(String.valueOf(mCategoryInfoHolder.allIncorrectPurchased));
            correctText.setText(String.valueOf(mCategoryInfoHolder.allCorrectPurchased));
            dontKnowText.setText(String.valueOf(mCategoryInfoHolder.allRedPurchased));
            somewhatKnowText.setText(String.valueOf(mCategoryInfoHolder.allYellowPurchased));
            knowText.setText(String.valueOf(mCategoryInfoHolder.allGreenPurchased));
            bookmarkText.setText(String.valueOf(mCategoryInfoHolder.allSavedPurchased));

            // Each button compares against a different state, so at most one button ends up
            // selected.
            unansweredHolder.setSelected(mFilterState.state == FilterState.State.ALL);
            incorrectHolder.setSelected(mFilterState.state == FilterState.State.INCORRECT);
            correctHolder.setSelected(mFilterState.state == FilterState.State.CORRECT);
            dontKnowHolder.setSelected(mFilterState.state == FilterState.State.RED);
            somewhatKnowHolder.setSelected(mFilterState.state == FilterState.State.YELLOW);
            knowHolder.setSelected(mFilterState.state == FilterState.State.GREEN);
            bookmarkHolder.setSelected(mFilterState.state == FilterState.State.SAVED);

            // Quizzes show completed and total quiz counts; other destinations embed the text of
            // the chosen filter. The string is parsed as HTML, so it may carry markup.
            String description = NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()) ?
                    mContext.getString(R.string.filter_description_quizzes,
                            mCategoryInfoHolder.quizCompleted, mCategoryInfoHolder.quizTotal):
                    mContext.getString(R.string.filter_description, mFilterState.selectedText);
            tagsDescriptionView.setText(Html.fromHtml(description));

            // Set quick start selected count.
            int quickStartCount = 0;
            // Picks the count of the selected state, matching the number shown on that button. For
            // example, with state YELLOW and allYellowPurchased 12 the button is enabled and shows
            // 12 with the plural name; a count of 1 uses the singular name; a count of 0 disables
            // it.
            switch (mFilterState.state) {
                case ALL:
                    quickStartCount = mCategoryInfoHolder.allUnansweredPurchased;
                    break;
                case INCORRECT:
                    quickStartCount = mCategoryInfoHolder.allIncorrectPurchased;
                    break;
                case CORRECT:
                    quickStartCount = mCategoryInfoHolder.allCorrectPurchased;
                    break;
                case RED:
                    quickStartCount = mCategoryInfoHolder.allRedPurchased;
                    break;
                case YELLOW:
                    quickStartCount = mCategoryInfoHolder.allYellowPurchased;
                    break;
                case GREEN:
                    quickStartCount = mCategoryInfoHolder.allGreenPurchased;
                    break;
                case SAVED:
                    quickStartCount = mCategoryInfoHolder.allSavedPurchased;
                    break;
            }
            quickStartView.setEnabled(quickStartCount > 0);
            // Re-arms the button, which onClick makes unclickable when quick start is pressed, so
            // a later bind lets it be used again.
            quickStartView.setClickable(true);
            quickStartView.setText(mContext.getString(R.string.quick_start_count_questions, quickStartCount, quickStartCount == 1 ? mNameSingular : mNamePlural));
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_quick_start) {
                // Stops repeated presses from launching content more than once; bind() restores
                // clickability.
                view.setClickable(false);
                CategoryInfo categoryInfo = new CategoryInfo();
                // Adds up each counter over purchased categories only; for example, two purchased
                // categories with incorrect 3 and 4 give incorrect 7, while an unpurchased one
                // with incorrect 5 is skipped.
                for(CategoryInfo category: mCategoryInfoHolder.categoryInfoList) {
                    if(category.isPurchased()) {
                        categoryInfo.incorrect += category.incorrect;
                        categoryInfo.savedIncorrect += category.savedIncorrect;
                        categoryInfo.correct += category.correct;
                        categoryInfo.savedCorrect += category.savedCorrect;
                        categoryInfo.green += category.green;
                        categoryInfo.savedGreen += category.savedGreen;
                        categoryInfo.yellow += category.yellow;
                        categoryInfo.savedYellow += category.savedYellow;
                        categoryInfo.red += category.red;
                        categoryInfo.savedRed += category.savedRed;
                    }
                }
                Debug.v("categoryInfo: %s", categoryInfo);
                // The aggregate travels with the categories selected by getCategoriesToStart from
                // the same list.
                startContent(getCategoriesToStart(mCategoryInfoHolder.categoryInfoList), categoryInfo);
                Analytics.getInstance().trackEvent(R.string.event_quick_start_button_pressed);
                // Returns early so quick start neither logs a filter event nor refreshes the list.
                return;
            } else if (id == R.id.btn_filter_unanswered) {
                // Each filter button sets both the label used in the description and the state
                // used for selection and counting; an unrecognised id leaves both unchanged but
                // still logs and refreshes.
                mFilterState.selectedText = mContext.getString(R.string.filter_unanswered);
                mFilterState.state = FilterState.State.ALL;
            } else if (id == R.id.btn_filter_incorrect) {
                mFilterState.selectedText = mContext.getString(R.string.filter_incorrect);
                mFilterState.state = FilterState.State.INCORRECT;
            } else if (id == R.id.btn_filter_correct) {
                mFilterState.selectedText = mContext.getString(R.string.filter_correct);
                mFilterState.state = FilterState.State.CORRECT;
            } else if (id == R.id.btn_filter_dontknow) {
                mFilterState.selectedText = mContext.getString(R.string.filter_does_not_know);
                mFilterState.state = FilterState.State.RED;
            } else if (id == R.id.btn_filter_somewhatknow) {
                mFilterState.selectedText = mContext.getString(R.string.filter_somewhat_known);
                mFilterState.state = FilterState.State.YELLOW;
            } else if (id == R.id.btn_filter_know) {
                mFilterState.selectedText = mContext.getString(R.string.filter_known);
                mFilterState.state = FilterState.State.GREEN;
            } else if (id == R.id.btn_filter_bookmark) {
                mFilterState.selectedText = mContext.getString(R.string.filter_favorites);
                mFilterState.state = FilterState.State.SAVED;
            }
            Analytics.getInstance().trackEvent(R.string.event_selected_category_tag_filter);
            // A full refresh re-binds the header, so button selection, description and quick-start
            // count follow the new state.
            notifyDataSetChanged();
        }
    }

    /**
     * The preference key that can hide quick start depends on whether the destination is
     * terminology; the product variable defaults to false, and disableQuickStart forces hiding
     * either way.
     */
    public CategoriesHeaderAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FilterState filterState, boolean disableQuickStart) {
        super(context, fragmentManager, navigationItemAsset, filterState);

        int quickStartButtonPreference = NavigationDestination.isTerminology(navigationItemAsset.getNavigationDestination()) ? R.string.terminology_quick_start_button_hide : R.string.practice_questions_quick_start_button_hide;
        mHideQuickStart = AssetHelper.loadProductVar(mContext, mContext.getString(quickStartButtonPreference), false) || disableQuickStart;
    }

    @Override
    boolean hasHeader() {
        return true;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            // Later rows map to base index position - 1; for example, position 1 asks the base
            // adapter about its row 0.
            return super.getItemViewType(position - 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the header type is inflated here; every other view type is built by the base
        // adapter.
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(mLayoutInflater.inflate(R.layout.category_list_header, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }
}
