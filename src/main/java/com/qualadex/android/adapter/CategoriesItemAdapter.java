/*
 * Drives a RecyclerView list of categories in which each entry is drawn either as a section title
 * or as a category row. A row's status text and progress bar depend on the navigation destination
 * and on the current filter state. New data arrives through setCategoryInfo, getItemViewType picks
 * the holder type, and each holder's bind reads its entry back by adapter position. Tapping a row
 * does one of three things: opens a nested categories fragment, shows the upgrade screen for an
 * unpurchased category, or collects the purchased categories and passes them to startContent.
 * startContent then dispatches by destination to the flashcard, quiz, mnemonic, web page,
 * attachment or learning module launchers. Display names are resolved once in the constructor, and
 * bar counts are remembered per position in mProgressCounts.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // FINALS
    private static final int TYPE_CATEGORY_ITEM = 0;
    /**
     * getItemViewType returns only TYPE_CATEGORY_SECTION or TYPE_CATEGORY_ITEM, and
     * onCreateViewHolder builds a holder for each of those two values.
     */
    private static final int TYPE_CATEGORY_SECTION = 1;
    static final int TYPE_HEADER = 2;
    static final int TYPE_MNEMONIC_ITEM = 3;
    // FINALS

    // VARIABLES
    Context mContext;
    private FragmentManager mFragmentManager;
    LayoutInflater mLayoutInflater;
    /**
     * Starts as a fresh holder and is replaced as a whole by setCategoryInfo. getItemCount and
     * both binders read its categoryInfoList, so every row position is an index into that list.
     */
    CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder();
    /**
     * Singular and plural display names used in every status text. setupNames fills them once in
     * the constructor, from the category type or from destination-based fallback strings.
     */
    String mNameSingular;
    String mNamePlural;
    NavigationItemAsset mNavigationItemAsset;
    FilterState mFilterState;
    /**
     * Keyed by row position. Each value holds the three counts last passed to fillBar for that row
     * (red, yellow, green, or incorrect, 0, correct with simple filters), so the next bind can
     * draw the previous state before the new one.
     */
    private SparseArray<int[]> mProgressCounts = new SparseArray<>();
    /**
     * Left false unless the destination is flashcards and ApptimizeHelper enables it. When true,
     * bars show incorrect and correct instead of three colours, and the empty-selection snackbar
     * uses the correct/incorrect message.
     */
    boolean mShowSimpleFilters;
    // VARIABLES

    // USER CONSTRUCTOR
    public CategoriesItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                                 @NonNull NavigationItemAsset navigationItemAsset, FilterState filterState) {
        Debug.v();
        mContext = context;
        mFragmentManager = fragmentManager;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        mFilterState = filterState;
        // Determine whether to use simple filter
        String destination = navigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(destination)) {
            mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        }
        // The name lookup below must come after mContext and mNavigationItemAsset are assigned,
        // because its fallback branch reads both.
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
        // Get display names
        setupNames(context, navigationItemAsset.getResourceId());
    }
    // USER CONSTRUCTOR

    // OVERRIDES
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Builds the holder that matches getItemViewType. Rows are inflated with attachToRoot
        // false because the RecyclerView adds them to the parent itself.
        switch (viewType) {
            case TYPE_CATEGORY_ITEM:
                viewHolder = new CategoryItemHolder(
                        mLayoutInflater.inflate(R.layout.category_row, parent, false));
                break;
            case TYPE_CATEGORY_SECTION:
                viewHolder = new CategorySectionHolder(
                        mLayoutInflater.inflate(R.layout.category_row_section, parent, false));
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    /**
     * Both holder classes implement ViewHolderBinder and look up their own entry through
     * getAdapterPosition, so the position argument is not passed on.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    @Override
    public int getItemCount() {
        // Section titles are entries of the same list, so they count toward the item total
        // alongside category rows.
        return mCategoryInfoHolder.categoryInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position);
        // Only CategoriesSection entries become section rows; every other CategoryInfo, including
        // ParentCategoryInfo, is drawn as a category row.
        if (categoryInfo instanceof CategoriesSection) {
            type = TYPE_CATEGORY_SECTION;
        } else {
            type = TYPE_CATEGORY_ITEM;
        }
        return type;
    }

    // OVERRIDES

    // APPLICATION
    void startMnemonicPager(@NonNull ArrayList<MnemonicAsset> mnemonicList,
                            MnemonicAsset mnemonicAsset) {
        // Builds meter data whose total is the list size, with every answer counter zero and the
        // unanswered status. The index is then set to the chosen mnemonic's place in the list; for
        // example, choosing the third of five mnemonics gives index 2. The cast below requires
        // mContext to be an Activity.
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                mnemonicList.size(), 0, 0, 0,
                0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
        progressMeterData.setIndex(mnemonicList.indexOf(mnemonicAsset));
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, mnemonicList,
                progressMeterData);
    }

    // APPLICATION
    private void loadFlashcards(@NonNull ArrayList<CategoryAsset> categoriesAssets,
                                @NonNull ArrayList<FlashcardAsset> flashcards) {
        // Appends to flashcards every card from the given categories that matches the current
        // filter, using one query per chunk of category ids so no query exceeds
        // Utils.sqliteArgsLimit arguments.
        Debug.v();
        int size = categoriesAssets.size();
        // Query a chunk of categories at a time, the rest recursively
        int chunk = Utils.sqliteArgsLimit;
        // Worked example with a limit of 100 and 250 categories: this call recurses on items
        // 100..249, which recurses on 200..249. Cards are therefore appended last chunk first
        // (200..249, then 100..199, then 0..99). The sublists are copied because subList returns a
        // view of the original list.
        if (size > chunk) {
            loadFlashcards(new ArrayList<>(categoriesAssets.subList(chunk, size)), flashcards);
            size = chunk;
            categoriesAssets = new ArrayList<>(categoriesAssets.subList(0, size));
        }
        StringBuilder sb = new StringBuilder();
        // Produces a selection such as categories.id IN(3,7,12) from the integer ids. Callers
        // never pass an empty list: startFlashcards returns early on empty input, and the
        // recursive call only receives a non-empty tail.
        sb.append("categories.id").append(" IN(");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(categoriesAssets.get(i).getId());
        }
        String categorySelection = sb.append(")").toString();
        Debug.v("categorySelection: %s", categorySelection);
        // Each filter picks its own query and appends the results. ALL and the three colour
        // filters query by a FlashcardStatus id, with the last flag true only for ALL. CORRECT and
        // INCORRECT query the correct state with true and false respectively, and SAVED queries
        // the saved status.
        switch (mFilterState.state) {
            case ALL:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                        categorySelection, 0, FlashcardStatus.getInstance(mContext).unanswered, true));
                break;
            case CORRECT:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(mContext,
                        categorySelection, 0, true));
                break;
            case INCORRECT:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(mContext,
                        categorySelection, 0, false));
                break;
            case RED:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                        categorySelection, 0, FlashcardStatus.getInstance(mContext).red, false));
                break;
            case YELLOW:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                        categorySelection, 0, FlashcardStatus.getInstance(mContext).yellow, false));
                break;
            case GREEN:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext,
                        categorySelection, 0, FlashcardStatus.getInstance(mContext).green, false));
                break;
            case SAVED:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithSavedStatusId(
                        mContext.getContentResolver(), categorySelection, 0));
                break;
        }
    }

    // APPLICATION
    private void setupAsDefault(@NonNull CategoryItemHolder categoryItemHolder,
                                @NonNull CategoryInfo categoryInfo, int position) {
        // Used for destinations other than questions and quizzes: the bar is hidden and the text
        // compares unanswered purchased items with the unanswered total.
        Debug.v(position);
        categoryItemHolder.progressBar.setVisibility(View.GONE);
        CharSequence status = Utils.getStatusText(mContext, mNameSingular, mNamePlural,
                categoryInfo.unansweredPurchased, categoryInfo.unansweredTotal);
        categoryItemHolder.categoryStatus.setText(status);
    }

    // APPLICATION
    private void setupAsQuestions(@NonNull CategoryItemHolder categoryItemHolder,
                                  @NonNull CategoryInfo categoryInfo, int position) {
        // With ALL, the status text shows the unanswered counts and the bar gets every colour. A
        // single filter replaces the unanswered pair with that filter's counts and leaves only its
        // own bar segment non-zero. SAVED uses the saved counts for both. Worked example with
        // unanswered 10, red 2, yellow 3, green 5 under RED: the text uses redPurchased and 2, and
        // the bar gets total 20 with red 2, yellow 0, green 0.
        Debug.v("state: %s, position: %d, categoryInfo: %s", mFilterState.state, position,
                categoryInfo);
        int unanswered = categoryInfo.unansweredTotal;
        int unansweredPurchased = categoryInfo.unansweredPurchased;
        int green = 0;
        int yellow = 0;
        int red = 0;
        int correct = 0;
        int incorrect = 0;
        int total = 0;
        switch (mFilterState.state) {
            case ALL:
                correct = categoryInfo.correct;
                incorrect = categoryInfo.incorrect;
                red = categoryInfo.red;
                yellow = categoryInfo.yellow;
                green = categoryInfo.green;
                break;
            case CORRECT:
                unanswered = categoryInfo.correct;
                unansweredPurchased = categoryInfo.correctPurchased;
                correct = unanswered;
                break;
            case INCORRECT:
                unanswered = categoryInfo.incorrect;
                unansweredPurchased = categoryInfo.incorrectPurchased;
                incorrect = unanswered;
                break;
            case RED:
                unanswered = categoryInfo.red;
                unansweredPurchased = categoryInfo.redPurchased;
                red = unanswered;
                break;
            case YELLOW:
                unanswered = categoryInfo.yellow;
                unansweredPurchased = categoryInfo.yellowPurchased;
                yellow = unanswered;
                break;
            case GREEN:
                unanswered = categoryInfo.green;
                unansweredPurchased = categoryInfo.greenPurchased;
                green = unanswered;
                break;
            case SAVED:
                unanswered = categoryInfo.saved;
                unansweredPurchased = categoryInfo.savedPurchased;
                correct = categoryInfo.savedCorrect;
                incorrect = categoryInfo.savedIncorrect;
                red = categoryInfo.savedRed;
                yellow = categoryInfo.savedYellow;
                green = categoryInfo.savedGreen;
                break;
        }
        CharSequence status = Utils.getStatusText(mContext, mNameSingular, mNamePlural,
                unansweredPurchased, unanswered);
        categoryItemHolder.categoryStatus.setText(status);
        // The bar total always comes from the whole category, not the filter, so a filtered row
        // shows its share of everything. Simple mode sums unanswered, incorrect and correct and
        // draws incorrect and correct in the red and green slots, with yellow fixed at 0.
        if (mShowSimpleFilters) {
            total = categoryInfo.unansweredTotal + categoryInfo.incorrect +
                    categoryInfo.correct;
            fillBar(categoryItemHolder.progressBar, position, total,
                    incorrect, 0, correct);
        } else {
            total = categoryInfo.unansweredTotal + categoryInfo.red +
                    categoryInfo.yellow + categoryInfo.green;
            fillBar(categoryItemHolder.progressBar, position, total,
                    red, yellow, green);
        }
    }

    // APPLICATION
    private void setupAsQuiz(@NonNull CategoryItemHolder categoryItemHolder,
                             @NonNull CategoryInfo categoryInfo, int position) {
        // Quiz rows never show a bar; the text depends on whether the row is a single quiz or a
        // group of quizzes.
        Debug.v("position: %d, info: %s", position, categoryInfo);
        categoryItemHolder.progressBar.setVisibility(View.GONE);

        int total = categoryInfo.quizTotal;
        int available = categoryInfo.quizFreeTotal;

        Debug.v("total: %d, available: %d", total, available);
        // If one item and no subcategories
        if (total == 1 && categoryInfo.subcategoryInfos.size() == 0) {
            int categoryStatusId = categoryInfo.category_state_status_id;
            int questionIndex = categoryInfo.category_state_number;
            int totalCount = categoryInfo.unansweredTotal + categoryInfo.red +
                    categoryInfo.yellow + categoryInfo.green;
            int correct = categoryInfo.correct;
            String statusText = QuizUtils.getQuizStatusText(mContext, categoryStatusId, questionIndex, totalCount,
                    correct, categoryInfo.time);
            categoryItemHolder.categoryStatus.setText(statusText);
        } else {
            CharSequence status = Utils.getStatusText(mContext, mNameSingular, mNamePlural,
                    available, total);
            categoryItemHolder.categoryStatus.setText(status);
        }
    }

    // APPLICATION
    private void setupCategoryLock(@NonNull CategoryItemHolder categoryItemHolder,
                                   @NonNull CategoryInfo categoryInfo) {
        // The click listener is set only on the unpurchased branch. A recycled row that becomes
        // purchased keeps its old listener, but its lock is GONE and cannot be tapped.
        if (categoryInfo.isPurchased()) {
            categoryItemHolder.lock.setVisibility(View.GONE);
        } else {
            categoryItemHolder.lock.setVisibility(View.VISIBLE);
            categoryItemHolder.lock.setOnClickListener(v -> {
                FragmentFactory.showUpgradeScreen(mContext,
                        categoryInfo.getPurchaseOrder(),
                        mContext.getString(R.string.property_upgrade_screen_source_locked_category),
                        String.valueOf(categoryInfo.getId()));
            });
        }
    }

    // APPLICATION
    private void setupNames(@NonNull Context context, int categoryTypeId) {
        // The category type id comes from the navigation item's resource id. The fallback runs
        // when either name is null or empty, for example when no type is found, and then replaces
        // both names together. Quiz destinations are checked before flashcards, and any unmatched
        // destination gets the generic item names.
        Debug.v();
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(),
                categoryTypeId);
        if (categoryTypeAsset != null) {
            mNameSingular = categoryTypeAsset.getDisplayNameSingular();
            mNamePlural = categoryTypeAsset.getDisplayNamePlural();
        }
        // Fallback
        if (TextUtils.isEmpty(mNameSingular) || TextUtils.isEmpty(mNamePlural)) {
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isQuiz(navigationDestination) ||
                    NavigationDestination.isUserQuiz(navigationDestination)) {
                mNameSingular = mContext.getString(R.string.quiz);
                mNamePlural = mContext.getString(R.string.quizzes);
            } else if (NavigationDestination.isFlashcard(navigationDestination) ||
                    NavigationDestination.isTerminology(navigationDestination)) {
                mNameSingular = mContext.getString(R.string.question);
                mNamePlural = mContext.getString(R.string.questions);
            } else if (NavigationDestination.isMnemonic(navigationDestination)) {
                mNameSingular = mContext.getString(R.string.mnemonic);
                mNamePlural = mContext.getString(R.string.mnemonics);
            } else if (NavigationDestination.isLearningModule(navigationDestination)) {
                mNameSingular = mContext.getString(R.string.learning_module);
                mNamePlural = mContext.getString(R.string.learning_modules);
            } else {
                mNameSingular = mContext.getString(R.string.item);
                mNamePlural = mContext.getString(R.string.items);
            }
        }
        Debug.v("CategoryType NameSingular: %s, NamePlural: %s", mNameSingular, mNamePlural);
    }

    // APPLICATION
    private void setupView(@NonNull CategoryItemHolder categoryItemHolder,
                           @NonNull CategoryInfo categoryInfo, int position) {
        // Chooses the status renderer by destination: flashcard and terminology rows get bars,
        // quiz rows get quiz text, and all others get the default text. The lock is set up last
        // for every row.
        Debug.v();
        // Set progress data
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(navigationDestination) ||
                NavigationDestination.isTerminology(navigationDestination)) {
            setupAsQuestions(categoryItemHolder, categoryInfo, position);
        } else if (NavigationDestination.isQuiz(navigationDestination) ||
                NavigationDestination.isUserQuiz(navigationDestination)) {
            setupAsQuiz(categoryItemHolder, categoryInfo, position);
        } else {
            setupAsDefault(categoryItemHolder, categoryInfo, position);
        }
        // Show lock if necessary
        setupCategoryLock(categoryItemHolder, categoryInfo);
    }

    // APPLICATION
    private void startAttachments(@NonNull ArrayList<CategoryAsset> categories) {
        // Uses a fresh navigation item, so mNavigationItemAsset is left unchanged. Every category
        // id is passed as an extra int, for example categories 4 and 9 give extra ints {4, 9}.
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("attachments");
        int size = categories.size();
        int[] categoryIds = new int[size];
        for (int i = 0; i < size; i++) {
            categoryIds[i] = categories.get(i).getId();
        }
        navigationItemAsset.setExtraInts(categoryIds);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    // APPLICATION
    private void startFlashcards(@NonNull ArrayList<CategoryAsset> categories,
                                 @NonNull CategoryInfo categoryInfo) {
        Debug.v("filter: %s, categories: %s, categoryInfo: %s", mFilterState.state, categories.size(),
                categoryInfo);
        // Nothing opens when no purchased category was collected. This also keeps loadFlashcards
        // from building an empty IN() selection.
        if (categories.size() == 0) {
            Debug.v("No categories selected");
            return;
        }

        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        Boolean correct = null;
        // ProgressMeter
        boolean showAll = false;
        // state stays at the unanswered id unless a colour filter sets its own. correct stays null
        // except for CORRECT (true) and INCORRECT (false), and showAll is true only for ALL. The
        // counts come from the tapped row's CategoryInfo, not from the loaded cards.
        int state = FlashcardStatus.getInstance(mContext).unanswered;
        // Custom
        int numCorrect = 0;
        int numIncorrect = 0;
        int numRed = 0;
        int numYellow = 0;
        int numGreen = 0;
        switch (mFilterState.state) {
            case ALL:
                numCorrect = categoryInfo.correct;
                numIncorrect = categoryInfo.incorrect;
                numRed = categoryInfo.red;
                numYellow = categoryInfo.yellow;
                numGreen = categoryInfo.green;
                showAll = true;
                break;
            case CORRECT:
                numCorrect = categoryInfo.correct;
                correct = true;
                break;
            case INCORRECT:
                numIncorrect = categoryInfo.incorrect;
                correct = false;
                break;
            case RED:
                numRed = categoryInfo.red;
                state = FlashcardStatus.getInstance(mContext).red;
                break;
            case YELLOW:
                numYellow = categoryInfo.yellow;
                state = FlashcardStatus.getInstance(mContext).yellow;
                break;
            case GREEN:
                numGreen = categoryInfo.green;
                state = FlashcardStatus.getInstance(mContext).green;
                break;
            case SAVED:
                numCorrect = categoryInfo.savedCorrect;
                numIncorrect = categoryInfo.savedIncorrect;
                numRed = categoryInfo.savedRed;
                numYellow = categoryInfo.savedYellow;
                numGreen = categoryInfo.savedGreen;
                break;
        }
        // The card list is replaced by the list randomizeFlashcards returns. The meter's total is
        // the size of that final list, not the sum of the counts above.
        loadFlashcards(categories, flashcardAssets);
        Debug.v("incorrect: %d, correct: %d", numIncorrect, numCorrect);
        flashcardAssets = Utils.randomizeFlashcards(mContext, flashcardAssets);
        int size = flashcardAssets.size();
        ProgressMeterData data = new ProgressMeterData(mContext, size, numIncorrect, numCorrect,
                numGreen, numYellow, numRed, showAll, state, correct);
        Debug.v("cards: %d, progressMeterData: %s", size, data);
        // Show fragment
        Debug.v("Starting viewpager");
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, flashcardAssets,
                data);
    }

    // APPLICATION
    private void startLearningModules(@NonNull ArrayList<CategoryAsset> categories) {
        // A single category holding exactly one learning module opens that module directly under
        // learning_module with the module's id. Every other case, for example one category with
        // three modules, opens the learning_modules list for all the category ids.
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // If only selecting one and only one learning module
        if (categories.size() == 1) {
            int categoryId = categories.get(0).getId();
            ArrayList<LearningModuleAsset> learningModuleAssets =
                    AssetHelper.loadLearningModuleAssets(mContext.getContentResolver(), 0,
                            new int[]{categoryId});
            if (learningModuleAssets.size() == 1) {
                navigationItemAsset.setNavigationDestination("learning_module");
                navigationItemAsset.setResourceId(learningModuleAssets.get(0).getId());
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                return;
            }
        }
        int size = categories.size();
        int[] categoryIds = new int[size];
        for (int i = 0; i < size; i++) {
            categoryIds[i] = categories.get(i).getId();
        }
        navigationItemAsset.setNavigationDestination("learning_modules");
        navigationItemAsset.setExtraInts(categoryIds);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    // APPLICATION
    private void startMnemonics(@NonNull ArrayList<CategoryAsset> categories) {
        // Mnemonics from all categories are gathered in order, and the first category's name is
        // used as the title.
        Debug.v();
        ArrayList<MnemonicAsset> mnemonicAssets = new ArrayList<>();
        // Get subcategories
        String categoryName = null;
        for (CategoryAsset categoryAsset : categories) {
            if (categoryName == null) {
                categoryName = categoryAsset.getName();
            }
            mnemonicAssets.addAll(AssetHelper.loadMnemonics(mContext.getContentResolver(),
                    String.valueOf(categoryAsset.getId())));
        }
        Debug.v("Total mnemonics: %d", mnemonicAssets.size());
        // Exactly one mnemonic opens the pager at index 0 and writes the name into the adapter's
        // own mNavigationItemAsset, so that name stays on it for later use. Zero or several
        // mnemonics open the list fragment instead, with the gathered list placed in its arguments
        // under args_mnemonic_list.
        if (mnemonicAssets.size() == 1) {
            mNavigationItemAsset.setExtraString(categoryName);
            startMnemonicPager(mnemonicAssets, mnemonicAssets.get(0));
        } else {
            Fragment categoriesMnemonicsFragment = CategoriesMnemonicsFragment
                    .newInstance(mNavigationItemAsset, categoryName, true, false);
            categoriesMnemonicsFragment.getArguments().putParcelableArrayList("args_mnemonic_list",
                    mnemonicAssets);
            FragmentFactory
                    .commitFragment(mFragmentManager, categoriesMnemonicsFragment);
        }
    }

    // APPLICATION
    private void startQuiz(@NonNull ArrayList<CategoryAsset> categories) {
        Debug.v();
        // Acts only when exactly one category was collected; with zero or several categories
        // nothing starts. The new navigation item keeps the current destination and uses the
        // category id as its resource id.
        if (categories.size() == 1) {
            CategoryAsset categoryAsset = categories.get(0);
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
            navigationItemAsset.setName(categoryAsset.getName());
            navigationItemAsset.setResourceId(categoryAsset.getId());
            QuizUtils.checkForQuizStart(mContext, navigationItemAsset, categoryAsset.getId());
        }
    }

    // APPLICATION
    private void startSubcategoryInstance(@NonNull CategoryInfo categoryInfo) {
        // Opens a nested category list for a row that has subcategories. A copy of the navigation
        // item carries the tapped category's id as its extra int and its name, and the fragment
        // type depends on the destination. Learning modules use CategoriesFragment with true,
        // while web pages and attachments use it with false.
        Debug.v();
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        Debug.v(navigationDestination);
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setExtraInt(categoryInfo.getId());
        navigationItemAsset.setName(categoryInfo.getName());
        CategoriesFragment fragment = null;
        // MULTIPLE CATEGORIES LIST CHOICE SCREEN
        if (NavigationDestination.isFlashcard(navigationDestination) ||
                NavigationDestination.isTerminology(navigationDestination) ||
                NavigationDestination.isQuiz(navigationDestination) ||
                NavigationDestination.isUserQuiz(navigationDestination)) {
            fragment = CategoriesHeaderFragment.newInstance(navigationItemAsset, mFilterState,
                    categoryInfo.getName(), false);
        } else if (NavigationDestination.isMnemonic(navigationDestination)) {
            fragment = CategoriesMnemonicsFragment.newInstance(navigationItemAsset, categoryInfo.getName(), false, false);
        } else if (NavigationDestination.isWebPage(navigationDestination) || NavigationDestination.isAttachment(navigationDestination)) {
            fragment = CategoriesFragment.newInstance(navigationItemAsset, categoryInfo.getName(), false);
        } else if (NavigationDestination.isLearningModule(navigationDestination)) {
            fragment = CategoriesFragment.newInstance(navigationItemAsset, categoryInfo.getName(), true);
        }
        FragmentFactory.commitFragment(mFragmentManager, fragment);
    }

    // APPLICATION
    private void startWebPages(@NonNull ArrayList<CategoryAsset> categories) {
        // Web pages from every category are gathered in order. The first category's name is
        // written into the adapter's own mNavigationItemAsset before it is handed on.
        Debug.v();
        ArrayList webPageAssets = new ArrayList<>();
        // Get subcategories
        for (CategoryAsset categoryAsset : categories) {
            webPageAssets.addAll(AssetHelper.loadWebPages(mContext.getContentResolver(),
                    String.valueOf(categoryAsset.getId())));
        }
        Debug.v("Total web pages: %s", webPageAssets.size());
        // Use the first category's name as the name of the fragment
        if (categories.size() > 0) {
            mNavigationItemAsset.setExtraString(categories.get(0).getName());
        }
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, webPageAssets);
    }

    // APPLICATION
    private void trackViewedCategoryEvent(@NonNull CategoryInfo categoryInfo) {
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // event stays 0 for destinations other than flashcard, terminology and mnemonic, and the
        // check below then skips tracking entirely.
        int event = 0;
        if (NavigationDestination.isFlashcard(navigationDestination)) {
            event = R.string.event_viewed_question_category;
        } else if (NavigationDestination.isTerminology(navigationDestination)) {
            event = R.string.event_viewed_terminology_category;
        } else if (NavigationDestination.isMnemonic(navigationDestination)) {
            event = R.string.event_viewed_mnemonic_category;
        }
        // Track viewed category
        if (event > 0) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_category_id), String.valueOf(categoryInfo.getId()));
            properties.put(mContext.getString(R.string.property_category_name), String.valueOf(categoryInfo.getName()));
            Analytics.getInstance().trackEvent(event, properties);
        }
    }

    /**
     * Entry point after a tap. Dispatches the collected categories by destination, checking
     * flashcard and terminology before quizzes; a destination that matches no branch does nothing.
     */
    void startContent(@NonNull ArrayList<CategoryAsset> categories, @NonNull CategoryInfo selectedCategoryInfo) {
        Debug.v();
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(navigationDestination) ||
                NavigationDestination.isTerminology(navigationDestination)) {
            startFlashcards(categories, selectedCategoryInfo);
        } else if (NavigationDestination.isQuiz(navigationDestination) ||
                NavigationDestination.isUserQuiz(navigationDestination)) {
            startQuiz(categories);
        } else if (NavigationDestination.isMnemonic(navigationDestination)) {
            startMnemonics(categories);
        } else if (NavigationDestination.isWebPage(navigationDestination)) {
            startWebPages(categories);
        } else if (NavigationDestination.isAttachment(navigationDestination)) {
            startAttachments(categories);
        } else if (NavigationDestination.isLearningModule(navigationDestination)) {
            startLearningModules(categories);
        }
    }
    // APPLICATION

    // HELPERS
    ArrayList<CategoryAsset> getCategoriesToStart(@NonNull ArrayList<CategoryInfo> categoryInfoList) {
        // Works together with the single-entry overload below as a depth-first walk. An
        // unpurchased entry is skipped together with its whole subtree, even if some of its
        // descendants are purchased.
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        for (CategoryInfo categoryInfo : categoryInfoList) {
            if (categoryInfo.isPurchased()) {
                categoryAssets.addAll(getCategoriesToStart(categoryInfo));
            }
        }
        return categoryAssets;
    }

    private ArrayList<CategoryAsset> getCategoriesToStart(@NonNull CategoryInfo categoryInfo) {
        // Adds the entry itself when purchased, then its purchased descendants in order. Worked
        // example with purchased A holding purchased B (which holds D) and unpurchased C (which
        // holds purchased E): the result is [A, B, D], and E is dropped because C is not
        // purchased.
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        if (categoryInfo.isPurchased()) {
            categoryAssets.add(categoryInfo);
        }
        categoryAssets.addAll(getCategoriesToStart(categoryInfo.subcategoryInfos));
        return categoryAssets;
    }

    private void fillBar(@NonNull ProgressMeter progressMeter, int position, int total,
                         int numRed, int numYellow, int numGreen) {
        // Draws two layers. If this position has recorded counts, they are drawn first with the
        // false flag; otherwise the bar is cleared. The new counts are then drawn with the true
        // flag and recorded, replacing the old ones for the next bind.
        int[] progressCounts = mProgressCounts.get(position);
        if (progressCounts == null) {
            progressMeter.clearProgressBar();
        } else {
            progressMeter.updateProgressBar(false, total, progressCounts[0],
                    progressCounts[1], progressCounts[2]);
        }
        progressMeter.updateProgressBar(true, total, numRed, numYellow, numGreen);
        // Record counts
        int[] progressCountsNew = new int[]{numRed, numYellow, numGreen};
        // Counts follow the row position, not the category, and setCategoryInfo does not clear
        // them. After new data arrives, the stored counts at a position belong to whatever row was
        // there before.
        mProgressCounts.put(position, progressCountsNew);
    }

    /**
     * The holder is stored as given, not copied, so later changes to its list show up on the next
     * bind. notifyDataSetChanged redraws every row.
     */
    public void setCategoryInfo(CategoryInfoHolder categoryInfoHolder) {
        mCategoryInfoHolder = categoryInfoHolder;
        notifyDataSetChanged();
    }

    /**
     * Both binders subtract one from the adapter position when this returns true; with false, the
     * adapter position indexes categoryInfoList directly.
     */
    boolean hasHeader() {
        return false;
    }
    // HELPERS

    // HOLDERS
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        // VARIABLES
        TextView categoryTitle;
        TextView categoryStatus;
        ImageView lock;
        ProgressMeter progressBar;

        // VARIABLES

        CategoryItemHolder(@NonNull View itemView) {
            super(itemView);
            categoryTitle = (TextView) itemView.findViewById(R.id.category);
            categoryStatus = (TextView) itemView.findViewById(R.id.status);
            lock = itemView.findViewById(R.id.btn_lock);
            progressBar = (ProgressMeter) itemView.findViewById(R.id.bar);
        }

        @Override
        public void bind() {
            // Reads the position at bind time rather than taking it as an argument, so the same
            // value indexes both the data list and mProgressCounts in setupView.
            int position = getAdapterPosition();
            if (hasHeader()) {
                position -= 1;
            }
            // Get categories to potentially start
            final CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position);
            // Parent entries get the localised all string and a space in front of their name;
            // other entries show their name as it is.
            String name = "";
            if (categoryInfo instanceof ParentCategoryInfo) {
                name = mContext.getString(R.string.all) + " ";
            }
            name += categoryInfo.getName();
            Debug.v("title: %s", name);
            // Set up row
            setupView(this, categoryInfo, position);
            itemView.setContentDescription(name);
            // Name
            categoryTitle.setText(name);
            categoryTitle.setContentDescription(name);
            if (categoryInfo.getPurchaseOrder() != null) {
                lock.setContentDescription(categoryInfo.getPurchaseOrder().getName());
            }
            // Order of checks: a non-parent entry with subcategories opens the nested list;
            // otherwise a purchased entry either shows a snackbar or starts content, and an
            // unpurchased one opens the upgrade screen. Tracking runs after every branch.
            itemView.setOnClickListener(v -> {
                Debug.v();
                if (!(categoryInfo instanceof ParentCategoryInfo) && categoryInfo.subcategoryInfos.size() != 0) {
                    startSubcategoryInstance(categoryInfo);
                } else {
                    if (categoryInfo.isPurchased()) {
                        // If no items are selected, show a snackbar
                        if (categoryStatus.getText().toString().startsWith("0")) {
                            CoordinatorLayout coordinatorLayout = (
                                    (BaseActivity) mContext).getCoordinatorLayout();
                            if (coordinatorLayout != null) {
                                String select = mContext.getString(mShowSimpleFilters ?
                                        R.string.must_select_category_correct_incorrect :
                                        R.string.must_select_category_know_somewhatknow_dontknow);
                                Snackbar.make(coordinatorLayout, select, Snackbar.LENGTH_LONG).show();
                            }
                            // Otherwise, just start the content
                        } else {
                            // Collects the tapped entry, if purchased, plus its purchased
                            // descendants. For a parent or leaf entry this is the set the
                            // flashcard, quiz or other launcher works on.
                            ArrayList<CategoryAsset> categoriesToStart = getCategoriesToStart(categoryInfo);
                            startContent(categoriesToStart, categoryInfo);
                        }
                        // If not purchased, present the upgrade option
                    } else {
                        FragmentFactory.showUpgradeScreen(mContext,
                                categoryInfo.getPurchaseOrder(),
                                mContext.getString(R.string.property_upgrade_screen_source_locked_category),
                                String.valueOf(categoryInfo.getId()));
                    }
                }
                // Track viewed category
                trackViewedCategoryEvent(categoryInfo);
            });
        }

    }

    private class CategorySectionHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView sectionName;

        CategorySectionHolder(@NonNull View itemView) {
            super(itemView);
            // Section rows are disabled and receive no click listener, so only category rows react
            // to taps.
            itemView.setEnabled(false);
            sectionName = (TextView) itemView.findViewById(R.id.section);
        }

        @Override
        public void bind() {
            int position = getAdapterPosition();
            if (hasHeader()) {
                position -= 1;
            }
            CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position);
            // The cast holds because getItemViewType assigns this holder only to CategoriesSection
            // entries.
            String name = ((CategoriesSection) categoryInfo).title;
            itemView.setContentDescription(name);
            sectionName.setText(name);
            sectionName.setContentDescription(name);
        }

    }
    // HOLDERS

}
