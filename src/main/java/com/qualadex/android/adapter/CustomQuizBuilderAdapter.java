/*
 * Builds a custom quiz from a list that has a header with the name and question count, a footer
 * with the review timing, and selectable, expandable categories between them. Adapter positions
 * form a flat view: 0 is the header, the last is the footer, and each position p in between maps
 * to index p-1 of a list of every top-level categoryData entry, each followed by its subcategories
 * when expanded. getItemCount, getCategoryInfoItem and getCategoryInfoPosition must all walk that
 * same order. Header, footer and category interactions write into the shared DataHolder and
 * refresh a cancelled Activity result, and createCustomQuiz turns that state into a saved quiz and
 * an OK result.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.ui.HeaderSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CustomQuizBuilderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Bundle key under which both the cancelled and the OK result carry the analytics properties
     * map.
     */
    public static final String KEY_ANALYTICS_PROPERTIES = "key_analytics_properties";

    private static final int TYPE_HEADER_LAYOUT = 0;
    private static final int TYPE_FOOTER_LAYOUT = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_SECTION = 3;

    /**
     * Mutable builder state shared by the view holders' listeners, the click handlers and
     * createCustomQuiz.
     */
    private DataHolder mData = new DataHolder();
    /**
     * Range for the question-count slider; the constructor may raise the upper bound.
     */
    private int mQuestionsLimitLower = 1;
    private int mQuestionsLimitUpper = 50;
    private Context mContext;
    private SubmitButtonStateCallback mSubmitButtonStateCallback;
    private LayoutInflater mLayoutInflater;

    public CustomQuizBuilderAdapter(@NonNull Context context) {
        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        // The product variable replaces the default upper limit only when it exceeds the lower
        // limit: the fallback 0, or a value of 1, keeps 50, while 80 gives 80.
        int questionsLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_questions_limit), 0);
        if (questionsLimit > mQuestionsLimitLower) {
            mQuestionsLimitUpper = questionsLimit;
        }

        Debug.v("questionsLimit: %d", mQuestionsLimitUpper);
    }

    /**
     * Selection shows only for purchased categories; unpurchased ones are drawn unchecked and
     * disabled whatever their selected flag holds. Top-level categories get their own background.
     * The arrow points by expanded state (270 degrees open, 90 closed) and is hidden when there
     * are no subcategories, and both tags feed onClick.
     */
    private void bindCategoryViewHolder(@NonNull CategoryViewHolder categoryViewHolder, @NonNull CategoryInfo categoryInfo) {

        categoryViewHolder.title.setText(categoryInfo.getName());

        if (categoryInfo.isPurchased()) {
            categoryViewHolder.checkbox.setChecked(categoryInfo.selected);
            categoryViewHolder.checkbox.setEnabled(true);
        } else {
            categoryViewHolder.checkbox.setChecked(false);
            categoryViewHolder.checkbox.setEnabled(false);
        }

        if (isParent(categoryInfo)) {
            categoryViewHolder.itemView.setBackgroundResource(R.color.secondary);
        } else {
            categoryViewHolder.itemView.setBackgroundResource(R.color.primary_10_transparent);
        }

        categoryViewHolder.arrow.setRotation(categoryInfo.expanded ? 270f : 90f);
        categoryViewHolder.arrow.setVisibility(categoryInfo.subcategoryInfos.isEmpty() ? View.GONE : View.VISIBLE);
        categoryViewHolder.arrow.setTag(categoryInfo);

        categoryViewHolder.itemView.setTag(categoryInfo);
    }

    private void bindHeaderViewHolder(@NonNull SectionViewHolder sectionViewHolder, @NonNull CategoriesSection categoriesSection) {
        sectionViewHolder.section.setText(categoriesSection.title);
    }

    /**
     * Flips expanded and tells the RecyclerView which subcategory rows were added or removed.
     * position is the category's index in the flat list, so its own adapter row is position+1 and
     * its children start at position+2; e.g. the first category (index 0) sits at row 1, and its
     * three children are inserted at rows 2 to 4. The flag is flipped before notifying because
     * getItemCount and getCategoryInfoItem read it when the RecyclerView queries again.
     */
    private void expandCollapseCategoryInfoCell(@NonNull CategoryInfo categoryInfo) {

        Debug.v();

        int position = getCategoryInfoPosition(categoryInfo);
        int subPosition = position + 1;

        int toggleCount = categoryInfo.subcategoryInfos.size();
        boolean isExpanded = categoryInfo.expanded;

        categoryInfo.expanded = !isExpanded;

        if (!isExpanded) {
            notifyItemRangeInserted(position + 2, toggleCount);
        } else {
            notifyItemRangeRemoved(position + 2, toggleCount);
        }

        // Rebinds the category's own row so the arrow rotation matches the new state.
        notifyItemChanged(subPosition);
    }

    /**
     * Snapshot of the builder state for analytics: the selected IDs use the HashSet's toString
     * form, such as "[3, 7]", and the review setting maps to the after-test or after-question
     * value.
     */
    private HashMap<String, String> getAnalyticsProperties() {
        HashMap<String, String> analyticsPropertiesObject = new HashMap<>();
        analyticsPropertiesObject.put(mContext.getString(R.string.property_name_of_quiz), mData.quizName);
        analyticsPropertiesObject.put(mContext.getString(R.string.property_category_ids_selected), getSelectedCategoryIds().toString());
        analyticsPropertiesObject.put(mContext.getString(R.string.property_number_of_questions), String.valueOf(mData.numberOfFlashcards));
        analyticsPropertiesObject.put(mContext.getString(R.string.property_rationale_viewed_after_test_after_question), mContext.getString(mData.reviewAfterFinish ? R.string.value_after_test : R.string.value_after_question));
        return analyticsPropertiesObject;
    }

    /**
     * Maps an index in the flat list (adapter position minus one) to its CategoryInfo, or returns
     * null past the end. start is the index of the next top-level entry, and end is the index just
     * after its visible children. With A expanded with two children, then B: index 2 gives start 1
     * and end 3, so it returns A's child at 2-1=1; index 3 passes A's block and matches B at start
     * 3.
     */
    private CategoryInfo getCategoryInfoItem(int position) {

        int start = 0;
        int end = 0;

        for (CategoryInfo categoryInfo : mData.categoryData) {

            if(start == position) {
                return categoryInfo;
            }
            end++;
            start = end;

            if (categoryInfo.expanded) {
                end = end + (categoryInfo.subcategoryInfos.size());

                if (end > position) {
                    return categoryInfo.subcategoryInfos.get(position - start);
                } else {
                    start = end;
                }
            }
        }
        return null;
    }

    /**
     * Inverse of getCategoryInfoItem: it matches by identity across top-level entries and the
     * children of expanded ones. It returns 0 when nothing matches, which is also the index of the
     * first entry.
     */
    private int getCategoryInfoPosition(@NonNull CategoryInfo categoryInfo) {

        int position = 0;

        for (CategoryInfo parentCategoryInfo : mData.categoryData) {
            if (categoryInfo == parentCategoryInfo) {
                return position;
            }
            position++;

            if (parentCategoryInfo.expanded) {
                for (CategoryInfo child : parentCategoryInfo.subcategoryInfos) {
                    if(categoryInfo == child) {
                        return position;
                    }
                    position++;
                }
            }
        }
        return 0;
    }

    /**
     * Reduces the selection per top-level category. A selected category whose subcategories are
     * all selected, or which has none, adds its own ID; otherwise only its selected subcategories'
     * IDs are added. E.g. parent 10 selected with child 11 selected and child 12 not gives {11};
     * with both children selected it gives {10}; an unselected parent with both children selected
     * gives {11, 12}.
     */
    private HashSet<Integer> getSelectedCategoryIds() {
        HashSet<Integer> categoryIds = new HashSet<>();

        for(CategoryInfo categoryInfo : mData.categoryData) {

            boolean selected = categoryInfo.selected;
            HashSet<Integer> subCategoryList = new HashSet<>();

            for (CategoryInfo subCategory : categoryInfo.subcategoryInfos) {
                if (subCategory.selected) {
                    subCategoryList.add(subCategory.getId());
                }
                else {
                    //found unselected parent's subcategory
                    selected = false;
                }
            }

            if (selected) {
                //all parent's subcategories are selected
                categoryIds.add(categoryInfo.getId());
            } else {
                categoryIds.addAll(subCategoryList);
            }
        }
        return categoryIds;
    }

    /**
     * A parent category ID of 0 marks a top-level category.
     */
    private boolean isParent(@NonNull CategoryInfo categoryInfo) {
        return categoryInfo.getParentCategoryId() == 0;
    }

    /**
     * Stores a RESULT_CANCELED result holding the current analytics properties, so the Activity
     * returns the latest state if it closes without creating a quiz. It is called after each edit,
     * and mContext must be an Activity.
     */
    private void setCancelledIntent() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ANALYTICS_PROPERTIES, getAnalyticsProperties());
        intent.putExtra("key_intent_extra", bundle);
        ((Activity) mContext).setResult(Activity.RESULT_CANCELED, intent);
    }

    /**
     * Toggles a purchased category; taps on unpurchased ones do nothing. Toggling a top-level
     * category copies its new state to its purchased subcategories only, so unpurchased children
     * keep their flag. As in expandCollapseCategoryInfoCell, position is the flat-list index, so
     * the row itself is position+1 and its children start at position+2.
     */
    private void updateCategoryInfoCell(@NonNull CategoryInfo categoryInfo) {
        Debug.v();

        if (categoryInfo.isPurchased()) {
            int position = getCategoryInfoPosition(categoryInfo);
            int parentPosition = position + 1;
            categoryInfo.selected = !categoryInfo.selected;

            if(isParent(categoryInfo)) {
                //Performing checking all subcategories
                int changedCount = categoryInfo.subcategoryInfos.size();
                for (CategoryInfo subCategoryInfo : categoryInfo.subcategoryInfos) {
                    if (subCategoryInfo.isPurchased()) {
                        subCategoryInfo.selected = categoryInfo.selected;
                    }
                }
                //Update whole changed range instead one by one
                notifyItemRangeChanged(position + 2, changedCount);
            }
            notifyItemChanged(parentPosition);

            // Lets the host refresh its submit button after each selection change.
            if (mSubmitButtonStateCallback != null) {
                mSubmitButtonStateCallback.updateSubmitButtonState();
            }

            setCancelledIntent();
        }
    }

    /**
     * Checks the name, gathers flashcards from the selected categories, and on success saves the
     * quiz and finishes the Activity with RESULT_OK. The view is disabled first and re-enabled on
     * each failure path so the user can retry; on success it stays disabled while the Activity
     * finishes. mContext must be a BaseActivity.
     */
    public void createCustomQuiz(View view) {
        Debug.v();

        view.setEnabled(false);

        // TextUtils.isEmpty covers both the null name before any typing and a cleared field.
        if (TextUtils.isEmpty(mData.quizName)) {
            view.setEnabled(true);
            CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.enter_a_name_for_your_quiz, Snackbar.LENGTH_LONG).show();
            }
        } else {
            HashSet<Integer> categoryIdsSet = getSelectedCategoryIds();
            ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
            // Loads flashcards through the content resolver for each ID that
            // getSelectedCategoryIds returns.
            for (Integer categoryId : categoryIdsSet) {
                flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryRecursive(mContext.getContentResolver(), categoryId));
            }

            Debug.v("flashcards: %d", flashcardAssets.size());

            // No flashcards means the selected categories supplied none, which is reported with
            // the no-categories message.
            if (flashcardAssets.size() == 0) {
                view.setEnabled(true);
                CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
                if (coordinatorLayout != null) {
                    Snackbar.make(coordinatorLayout, R.string.no_categories_selected, Snackbar.LENGTH_LONG).show();
                }
            } else {

                //Randomize
                flashcardAssets = Utils.randomizeFlashcards(mContext, flashcardAssets, mData.numberOfFlashcards);

                // flashcardAssets now holds the result of Utils.randomizeFlashcards given the
                // slider's count, and only their IDs are stored with the quiz.
                int[] flashcardIds = Utils.getAssetIdsArray(flashcardAssets);

                UserQuizAsset userQuizAsset = UserHelper.createUserQuiz(mContext, mData.quizName, flashcardIds, mData.reviewAfterFinish);

                NavigationItemAsset customQuizNavigationItemAsset = new NavigationItemAsset();
                customQuizNavigationItemAsset.setId(userQuizAsset.getId());
                customQuizNavigationItemAsset.setName(userQuizAsset.getQuizName());
                // The review setting picks the destination: the quiz style when review waits for
                // the end, the questions style otherwise.
                customQuizNavigationItemAsset.setNavigationDestination(userQuizAsset.isReviewAfterFinish() ? "internal_user_quiz_item_quiz_style" : "internal_user_quiz_item_questions_style");
                customQuizNavigationItemAsset.setResourceId(userQuizAsset.getCategoryId());
                customQuizNavigationItemAsset.setExtraInts(userQuizAsset.getFlashcardIds());

                //Start quiz
                Intent intent = new Intent();

                //Attach data
                Bundle bundle = new Bundle();
                // The caller receives the new quiz as a parcelable NavigationItemAsset plus the
                // analytics map, under the same outer key the cancelled result uses.
                bundle.putParcelable("key_navigation_item_asset", customQuizNavigationItemAsset);
                bundle.putSerializable(KEY_ANALYTICS_PROPERTIES, getAnalyticsProperties());
                intent.putExtra("key_intent_extra", bundle);

                Activity activity = (Activity) mContext;
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    /**
     * Counts the header and footer, one row per top-level entry and one per subcategory of an
     * expanded entry; e.g. A expanded with two children and B collapsed give 2 + 3 + 1 = 6.
     */
    @Override
    public int getItemCount() {
        //Size of dataset plus header and footer views
        int itemCount = 2;
        for(CategoryInfo categoryInfo : mData.categoryData) {
            itemCount += ( 1 + ((categoryInfo.expanded) ? categoryInfo.subcategoryInfos.size() : 0));
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        //Header
        if (position == 0) {
            return TYPE_HEADER_LAYOUT;
        }
        //Footer
        else if(position == getItemCount() - 1) {
            return TYPE_FOOTER_LAYOUT;
        }
        else {
            // Sections sit in categoryData alongside categories and are told apart only by their
            // type.
            if (getCategoryInfoItem(position - 1) instanceof CategoriesSection) {
                return TYPE_SECTION;
            } else {
                return TYPE_CATEGORY;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header and footer need no binding, because their inputs report into mData through
        // listeners set in their view holders.
        switch (getItemViewType(position)) {
            case TYPE_HEADER_LAYOUT:
            case TYPE_FOOTER_LAYOUT:
                break;
            case TYPE_CATEGORY:
                // The null check covers positions beyond the flat list.
                CategoryInfo categoryInfo = getCategoryInfoItem(position - 1);
                if (categoryInfo != null) {
                    bindCategoryViewHolder(((CategoryViewHolder) holder), categoryInfo);
                }
                break;
            case TYPE_SECTION:
                CategoriesSection categorySection = ((CategoriesSection) getCategoryInfoItem(position - 1));
                if (categorySection != null) {
                    bindHeaderViewHolder(((SectionViewHolder) holder), categorySection);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // A row tap toggles selection and an arrow tap expands or collapses; both read the
        // CategoryInfo from the tag that bindCategoryViewHolder sets.
        switch (view.getId()) {
            case R.id.category_cell:
                updateCategoryInfoCell((CategoryInfo) view.getTag());
                break;
            case R.id.arrow:
                expandCollapseCategoryInfoCell((CategoryInfo) view.getTag());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER_LAYOUT:
                return new HeaderLayoutViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_header, parent, false));
            case TYPE_FOOTER_LAYOUT:
                return new FooterLayoutViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_footer, parent, false));
            case TYPE_CATEGORY:
                return new CategoryViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_category, parent, false));
            case TYPE_SECTION:
                return new SectionViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_category_section, parent, false));
        }
        return null;
    }

    /**
     * Replaces the category list; expanded and selected flags live on the CategoryInfo objects, so
     * the rows follow whatever the new objects hold.
     */
    public void setData(ArrayList<CategoryInfo> categoryData) {
        Debug.v();
        mData.categoryData = categoryData;
        notifyDataSetChanged();
    }

    public void setSubmitButtonStateCallback(SubmitButtonStateCallback submitButtonStateCallback) {
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    /**
     * quizName is null and numberOfFlashcards is 0 until the header reports values;
     * reviewAfterFinish starts true.
     */
    private class DataHolder {
        String quizName;
        boolean reviewAfterFinish = true;
        int numberOfFlashcards;
        ArrayList<CategoryInfo> categoryData = new ArrayList<>();
    }

    private class HeaderLayoutViewHolder extends RecyclerView.ViewHolder {
        EditText quizNameInput;
        HeaderSeekBar numberQuestionsSlider;

        HeaderLayoutViewHolder(View itemView) {
            super(itemView);

            quizNameInput = itemView.findViewById(R.id.quiz_name);
            quizNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each keystroke stores the name and refreshes the cancelled result.
                    mData.quizName = s.toString();
                    setCancelledIntent();
                }
            });

            // Hides the keyboard once the name field loses focus.
            quizNameInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    Utils.hideKeyboard(mContext, v);
                }
            });

            //Number questions
            numberQuestionsSlider = itemView.findViewById(R.id.header_seek_bar);
            // The limits come from the adapter fields, so a product limit raised in the
            // constructor widens the slider.
            numberQuestionsSlider.setLimits(mQuestionsLimitLower, mQuestionsLimitUpper);
            numberQuestionsSlider.setSeekBarOnChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each progress change rewrites the header label with the current count and
                    // stores that count as numberOfFlashcards.
                    numberQuestionsSlider.setHeaderText(Html.fromHtml(mContext.getString(R.string.number_of_questions, numberQuestionsSlider.getSeekBarProgress())));
                    mData.numberOfFlashcards = numberQuestionsSlider.getSeekBarProgress();
                    setCancelledIntent();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            //Default progress is half of the upper limit
            numberQuestionsSlider.setSeekBarProgress(numberQuestionsSlider.getSeekBarUpperLimit() / 2);
        }
    }

    private class FooterLayoutViewHolder extends RecyclerView.ViewHolder {
        RadioGroup mRadioGroup;

        FooterLayoutViewHolder(View itemView) {
            super(itemView);
            mRadioGroup = itemView.findViewById(R.id.radio_group);
            mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // Checking after_quiz means review after the quiz ends; any other button means
                // review after each question.
                mData.reviewAfterFinish = checkedId == R.id.after_quiz;
                setCancelledIntent();
            });
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView section;

        SectionViewHolder(View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.section);
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView arrow;
        CheckBox checkbox;

        CategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.category_name);

            checkbox = itemView.findViewById(R.id.checkbox);
            // Not clickable, so a tap reaches the row listener, which toggles selection through
            // updateCategoryInfoCell.
            checkbox.setClickable(false);

            arrow = itemView.findViewById(R.id.arrow);
            // The arrow has its own listener and id, so expanding or collapsing does not also
            // toggle selection.
            arrow.setOnClickListener(CustomQuizBuilderAdapter.this);

            itemView.setOnClickListener(CustomQuizBuilderAdapter.this);
        }
    }
}
