/*
 * Loads the categories for one navigation item on a background thread and fills each one with
 * flashcard, quiz, time and unanswered-item statistics. loadInBackground first fetches purchase
 * data. setup then picks content URIs and statistic flags from the navigation destination,
 * loadCategoryData builds the category list, and loadData adds subcategories, sorts the list into
 * sections and totals the statistics. Each batch of statistics is added to three places at once:
 * the shared CategoryInfoHolder, the category itself, and the most recent ParentCategoryInfo
 * before it in the list. The finished holder is kept in a field, so a later start does not load
 * again.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The result is a CategoryInfoHolder whose categoryInfoList and running totals are filled in place
 * by the private helpers below.
 */
public class CategoriesLoader extends AsyncTaskLoader<CategoryInfoHolder> {

    /**
     * Content URI whose matching rows are counted per category. It stays null when setup matches
     * no destination, and queryCount then returns 0.
     */
    private Uri mModelUri;
    /**
     * Content URI for per-flashcard state rows. Every destination that turns on mGetFilterStats,
     * mMyProgress or mGetQuizStats also sets it, so loadStates only runs when it is set.
     */
    private Uri mStateUri;
    private NavigationItemAsset mNavigationItemAsset;
    private String mSearchText;
    private String[] mSupportedDestinations;
    /**
     * Cached result, set at the end of loadInBackground; once it is non-null, onStartLoading no
     * longer calls forceLoad.
     */
    private CategoryInfoHolder mCategoryInfoHolder;
    /**
     * Purchase data fetched at the start of each background load; loadCategoryData and the sort in
     * loadData both read it, so it must be assigned first.
     */
    private PurchaseOrderHelper.Data mCategoryData;
    private FlashcardStatus mFlashcardStatus;
    private CategoryStatus mCategoryStatus;

    /**
     * Flags set by setup from the navigation destination; they decide which categories are loaded
     * and which statistics are gathered.
     */
    private boolean mMyProgress;
    private boolean mSingleCategory;
    private boolean mGetFilterStats;
    private boolean mGetQuizStats;
    private boolean mIncludeParentCategory;

    /**
     * Counters for one batch of flashcard states. Red, yellow and green are exclusive per state,
     * and their sum is used as the answered count; each saved counter counts the bookmarked part
     * of the matching bucket.
     */
    private class StatsHolder {

        int incorrect = 0;
        int correct = 0;
        int red = 0;
        int yellow = 0;
        int green = 0;
        int saved = 0;
        int savedIncorrect = 0;
        int savedCorrect = 0;
        int savedRed = 0;
        int savedYellow = 0;
        int savedGreen = 0;
    }

    /**
     * Constructor without search text or supported destinations.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, boolean includeParentCategory) {
        // No varargs are passed here, so mSupportedDestinations becomes an empty array rather than
        // null.
        this(context, navigationItemAsset, null, includeParentCategory);
    }

    /**
     * supportedDestinations are consulted only when the asset's resource id is 0, to gather
     * category type ids from several destinations.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable String searchText, boolean includeParentCategory, @Nullable String... supportedDestinations) {
        super(context);

        Debug.v("navigation: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
        mSearchText = searchText;
        mIncludeParentCategory = includeParentCategory;
        mSupportedDestinations = supportedDestinations;
    }

    /**
     * Category type ids come from the asset's resource id, or, when that is 0, from the navigation
     * items of the supported destinations. The category whose id is the asset's extra int is added
     * first when a single category is shown or the parent is included; in the second case it is
     * wrapped as ParentCategoryInfo. Categories of the collected types under that id, filtered by
     * search text and purchased ids, follow it.
     */
    private void loadCategoryData(@NonNull ArrayList<CategoryInfo> categoryInfoList) {
        Debug.v();

        Context context = getContext();

        HashSet<Integer> categoryTypeIds = new HashSet<>();

        if (mNavigationItemAsset.getResourceId() != 0) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
        } else if (mSupportedDestinations != null) {
            ArrayList<NavigationItemAsset> assets = AssetHelper.loadNavigationItems(context.getContentResolver(), mSupportedDestinations);

            for (NavigationItemAsset asset : assets) {
                categoryTypeIds.add(asset.getResourceId());
            }
        }

        int parentCategoryId = mNavigationItemAsset.getExtraInt();
        String resultCategoryId = String.valueOf(parentCategoryId);

        // Category state is requested only for quiz or progress views, the same cases in which
        // loadData copies state values over the category fields.
        if (mSingleCategory || mIncludeParentCategory) {
            CategoryInfo categoryInfo = new CategoryInfo(AssetHelper.loadCategory(context.getContentResolver(), parentCategoryId, false, mGetQuizStats || mMyProgress));

            if (mIncludeParentCategory) {
                categoryInfo = new ParentCategoryInfo(categoryInfo);
            }

            categoryInfoList.add(categoryInfo);
        }

        // With no type ids, no child categories are loaded, and the list holds only the parent
        // entry if one was added.
        if (categoryTypeIds.size() != 0) {
            categoryInfoList.addAll(AssetHelper.loadCategories(context.getContentResolver(), categoryTypeIds, resultCategoryId, mSearchText, mCategoryData.purchasedCategoryIds, mGetQuizStats || mMyProgress, false, false));
        }
    }

    /**
     * Returns count(*) of the rows at uri that match selection. It returns 0 when uri is null,
     * when the query gives no cursor, or when the cursor has no row, and it closes the cursor
     * before returning.
     */
    public static int queryCount(@NonNull Context context, @NonNull Uri uri, @Nullable String selection) {
        int count = 0;
        if (uri != null) {
            Cursor selectionCursor;
            ContentResolver resolver = context.getContentResolver();
            selectionCursor = resolver.query(uri, new String[] {
                "count(*) AS count"
            }, selection, null, null);
            if (selectionCursor != null) {
                if (selectionCursor.moveToFirst()) {
                    count = selectionCursor.getInt(0);
                }
                selectionCursor.close();
            }
        }
        return count;
    }

    /**
     * Builds two IN clauses: index 0 lists only purchased ids and index 1 lists every id. Example:
     * a purchased parent 5 with list [7 purchased, 9 not] and includesParent true gives
     * "categories.id IN(5,7)" and "categories.id IN(5,7,9)".
     */
    public static String[] buildCategoryInfoSelections(@NonNull CategoryInfo parentCategoryInfo, @NonNull ArrayList<CategoryInfo> categoryInfoList, boolean includesParent) {
        StringBuilder selectionPurchased = new StringBuilder();
        StringBuilder selectionTotal = new StringBuilder();

        // With no parent and an empty list, both clauses stay empty strings, and loadStates then
        // skips its query.
        if (includesParent || categoryInfoList.size() != 0) {
            selectionPurchased.append("categories.id").append(" IN(");
            selectionTotal.append("categories.id").append(" IN(");
        }

        boolean hasPurchased = false;

        if (includesParent) {
            int parentCategoryId = parentCategoryInfo.getId();

            if (parentCategoryInfo.isPurchased()) {
                selectionPurchased.append(parentCategoryId);
                hasPurchased = true;
            }

            selectionTotal.append(parentCategoryId);
        }

        for (int i = 0; i < categoryInfoList.size(); i++) {
            CategoryInfo categoryInfo = categoryInfoList.get(i);

            // The purchased clause gets a comma only after some id is already in it, so skipped
            // ids leave no stray separator. The total clause gets one before every id except the
            // first.
            if (i != 0 || includesParent) {
                if (hasPurchased && categoryInfo.isPurchased()) {
                    selectionPurchased.append(",");
                }
                selectionTotal.append(",");
            }

            int categoryId = categoryInfo.getId();

            if (categoryInfo.isPurchased()) {
                selectionPurchased.append(categoryId);
                hasPurchased = true;
            }

            selectionTotal.append(categoryId);
        }

        if (includesParent || categoryInfoList.size() != 0) {
            selectionPurchased.append(")");
            selectionTotal.append(")");
        }

        return new String[] {
            selectionPurchased.toString(),
            selectionTotal.toString()
        };
    }

    /**
     * Totals statistics for categoryInfo over the ids in categoryInfoList, plus categoryInfo's own
     * id when isParent is true. Results are added to the holder, to categoryInfo and, when given,
     * to parentCategoryInfo. States are read once for all ids and, for filter stats, once for
     * purchased ids only. Unanswered counts are row counts minus answered states.
     */
    private void loadCategoryInfoData(CategoryInfoHolder categoryInfoHolder, CategoryInfo parentCategoryInfo, CategoryInfo categoryInfo, ArrayList<CategoryInfo> categoryInfoList, boolean isParent) {
        Debug.v("topLevel: %b", isParent);

        if (isParent) {
            int categoryInfoListSize = categoryInfo.subcategoryInfos.size();
            Debug.v("subcategory (title: %s, size: %d)", categoryInfo.getName(), categoryInfoListSize);

            // A top-level category without subcategories counts as one quiz itself.
            if (mGetQuizStats) {
                if (categoryInfoListSize == 0) {
                    categoryInfoHolder.quizTotal++;
                    categoryInfo.quizTotal++;

                    if (categoryInfo.isPurchased()) {
                        categoryInfo.quizFreeTotal++;
                    }

                    if (categoryInfo.category_state_status_id == mCategoryStatus.completed) {
                        categoryInfoHolder.quizCompleted++;
                    }
                }
            }
        }

        // Long lists are processed in chunks of at most this many categories
        int maxIndex = Utils.sqliteArgsLimit;

        int categoryInfoListSize = categoryInfoList.size();
        // Long lists are split. The tail goes to a recursive call with isParent false, which may
        // split it again, and this call keeps the first maxIndex entries. Example with a limit of
        // 100 and 250 subcategories: the calls handle 50, 100 and 100 ids. Because isParent is
        // false, tail calls neither repeat the category's own id nor count it as a quiz.
        if (categoryInfoListSize > maxIndex) {
            // Process the overflow
            ArrayList<CategoryInfo> overflowList = new ArrayList<>(categoryInfoList.subList(maxIndex, categoryInfoListSize));
            loadCategoryInfoData(categoryInfoHolder, parentCategoryInfo, categoryInfo, overflowList, false);

            // Process with a shortened original list
            categoryInfoList = new ArrayList<>(categoryInfoList.subList(0, maxIndex));
            categoryInfoListSize = categoryInfoList.size();
        }

        // Each listed subcategory counts as one quiz; quizFreeTotal counts only the purchased
        // ones.
        for (int i = 0; i < categoryInfoListSize; i++) {
            if (mGetQuizStats) {
                CategoryInfo subCategoryInfo = categoryInfoList.get(i);

                categoryInfoHolder.quizTotal++;
                categoryInfo.quizTotal++;

                if (subCategoryInfo.isPurchased()) {
                    categoryInfo.quizFreeTotal++;
                }

                if (subCategoryInfo.category_state_status_id == mCategoryStatus.completed) {
                    categoryInfoHolder.quizCompleted++;
                }
            }
        }

        // When isParent is true, the category's own id comes first in both IN lists.
        String[] selections = buildCategoryInfoSelections(categoryInfo, categoryInfoList, isParent);

        // For attachment destinations, both clauses are narrowed to supported attachment types.
        // This is skipped when both clauses are empty, so no clause starts with AND.
        if ((isParent || categoryInfoListSize > 0) && NavigationDestination.isAttachment(mNavigationItemAsset.getNavigationDestination())) {
            String categoriesSupportedAttachmentsQuerySelection = MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();

            selections[0] = selections[0] + " AND " + categoriesSupportedAttachmentsQuerySelection;
            selections[1] = selections[1] + " AND " + categoriesSupportedAttachmentsQuerySelection;
        }

        StatsHolder unfilteredStatsHolder;
        StatsHolder filteredStatsHolder;

        int statTotal = 0;
        int statFilteredTotal = 0;

        // States are loaded only when some statistic is wanted. Otherwise statTotal and
        // statFilteredTotal stay 0, and the unanswered counts below equal the raw row counts.
        if (mGetFilterStats || mMyProgress || mGetQuizStats) {
            unfilteredStatsHolder = new StatsHolder();
            // The all-ids clause drives the total counters and the time sums for the holder and
            // the category.
            ArrayList<FlashcardState> stateListUnfiltered = loadStates(selections[1]);

            for (FlashcardState state : stateListUnfiltered) {
                updateFilterStats(unfilteredStatsHolder, state);
                categoryInfoHolder.allTime += state.getTimeInSeconds();
                categoryInfo.time += state.getTimeInSeconds();
            }

            statTotal = unfilteredStatsHolder.red + unfilteredStatsHolder.yellow + unfilteredStatsHolder.green;
            categoryInfoHolder.allIncorrectTotal += unfilteredStatsHolder.incorrect;
            categoryInfoHolder.allCorrectTotal += unfilteredStatsHolder.correct;
            categoryInfoHolder.allRedTotal += unfilteredStatsHolder.red;
            categoryInfoHolder.allYellowTotal += unfilteredStatsHolder.yellow;
            categoryInfoHolder.allGreenTotal += unfilteredStatsHolder.green;
            categoryInfoHolder.allSavedTotal += unfilteredStatsHolder.saved;
            categoryInfoHolder.allSavedIncorrectTotal += unfilteredStatsHolder.savedIncorrect;
            categoryInfoHolder.allSavedCorrectTotal += unfilteredStatsHolder.savedCorrect;
            categoryInfoHolder.allSavedRedTotal += unfilteredStatsHolder.savedRed;
            categoryInfoHolder.allSavedYellowTotal += unfilteredStatsHolder.savedYellow;
            categoryInfoHolder.allSavedGreenTotal += unfilteredStatsHolder.savedGreen;

            categoryInfo.incorrect += unfilteredStatsHolder.incorrect;
            categoryInfo.correct += unfilteredStatsHolder.correct;
            categoryInfo.red += unfilteredStatsHolder.red;
            categoryInfo.yellow += unfilteredStatsHolder.yellow;
            categoryInfo.green += unfilteredStatsHolder.green;
            categoryInfo.saved += unfilteredStatsHolder.saved;
            categoryInfo.savedIncorrect += unfilteredStatsHolder.savedIncorrect;
            categoryInfo.savedCorrect += unfilteredStatsHolder.savedCorrect;
            categoryInfo.savedRed += unfilteredStatsHolder.savedRed;
            categoryInfo.savedYellow += unfilteredStatsHolder.savedYellow;
            categoryInfo.savedGreen += unfilteredStatsHolder.savedGreen;

            if (parentCategoryInfo != null) {
                parentCategoryInfo.incorrect += unfilteredStatsHolder.incorrect;
                parentCategoryInfo.correct += unfilteredStatsHolder.correct;
                parentCategoryInfo.red += unfilteredStatsHolder.red;
                parentCategoryInfo.yellow += unfilteredStatsHolder.yellow;
                parentCategoryInfo.green += unfilteredStatsHolder.green;
                parentCategoryInfo.saved += unfilteredStatsHolder.saved;
                parentCategoryInfo.savedIncorrect += unfilteredStatsHolder.savedIncorrect;
                parentCategoryInfo.savedCorrect += unfilteredStatsHolder.savedCorrect;
                parentCategoryInfo.savedRed += unfilteredStatsHolder.savedRed;
                parentCategoryInfo.savedYellow += unfilteredStatsHolder.savedYellow;
                parentCategoryInfo.savedGreen += unfilteredStatsHolder.savedGreen;
            }

            // The purchased-only pass runs for flashcard and progress destinations. Only six
            // counters are copied to the category and the parent; the saved-by-status purchased
            // counts go to the holder alone.
            if (mGetFilterStats) {
                filteredStatsHolder = new StatsHolder();
                ArrayList<FlashcardState> stateListFiltered = loadStates(selections[0]);

                for (FlashcardState state : stateListFiltered) {
                    updateFilterStats(filteredStatsHolder, state);
                }

                statFilteredTotal = filteredStatsHolder.red + filteredStatsHolder.yellow + filteredStatsHolder.green;
                categoryInfoHolder.allIncorrectPurchased += filteredStatsHolder.incorrect;
                categoryInfoHolder.allCorrectPurchased += filteredStatsHolder.correct;
                categoryInfoHolder.allRedPurchased += filteredStatsHolder.red;
                categoryInfoHolder.allYellowPurchased += filteredStatsHolder.yellow;
                categoryInfoHolder.allGreenPurchased += filteredStatsHolder.green;
                categoryInfoHolder.allSavedPurchased += filteredStatsHolder.saved;
                categoryInfoHolder.allSavedIncorrectPurchased += filteredStatsHolder.savedIncorrect;
                categoryInfoHolder.allSavedCorrectPurchased += filteredStatsHolder.savedCorrect;
                categoryInfoHolder.allSavedRedPurchased += filteredStatsHolder.savedRed;
                categoryInfoHolder.allSavedYellowPurchased += filteredStatsHolder.savedYellow;
                categoryInfoHolder.allSavedGreenPurchased += filteredStatsHolder.savedGreen;

                categoryInfo.incorrectPurchased += filteredStatsHolder.incorrect;
                categoryInfo.correctPurchased += filteredStatsHolder.correct;
                categoryInfo.redPurchased += filteredStatsHolder.red;
                categoryInfo.yellowPurchased += filteredStatsHolder.yellow;
                categoryInfo.greenPurchased += filteredStatsHolder.green;
                categoryInfo.savedPurchased += filteredStatsHolder.saved;

                if (parentCategoryInfo != null) {
                    parentCategoryInfo.incorrectPurchased += filteredStatsHolder.incorrect;
                    parentCategoryInfo.correctPurchased += filteredStatsHolder.correct;
                    parentCategoryInfo.redPurchased += filteredStatsHolder.red;
                    parentCategoryInfo.yellowPurchased += filteredStatsHolder.yellow;
                    parentCategoryInfo.greenPurchased += filteredStatsHolder.green;
                    parentCategoryInfo.savedPurchased += filteredStatsHolder.saved;
                }
            }
        }

        // Example: 40 matching rows with 10 red, 5 yellow and 3 green states give 40 - 18 = 22
        // unanswered.
        int unansweredCountPurchased = queryCount(getContext(), mModelUri, selections[0]) - statFilteredTotal;
        int unansweredCount = queryCount(getContext(), mModelUri, selections[1]) - statTotal;

        categoryInfoHolder.allUnansweredPurchased += unansweredCountPurchased;
        categoryInfoHolder.allUnansweredTotal += unansweredCount;
        categoryInfo.unansweredPurchased += unansweredCountPurchased;
        categoryInfo.unansweredTotal += unansweredCount;
        if (parentCategoryInfo != null) {
            parentCategoryInfo.unansweredPurchased += unansweredCountPurchased;
            parentCategoryInfo.unansweredTotal += unansweredCount;
        }
    }

    /**
     * The first pass attaches subcategories, the largest longest streak and, for quiz or progress
     * views, the stored category state. After sorting, the second pass totals statistics for each
     * plain category.
     */
    private void loadData(CategoryInfoHolder categoryInfoHolder) {
        Debug.v();

        for (CategoryInfo categoryInfo : categoryInfoHolder.categoryInfoList) {
            Debug.v("Loading category info: %s", categoryInfo);

            categoryInfo.longestStreak = categoryInfo.category_state_longest_streak;

            categoryInfo.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(getContext().getContentResolver(), categoryInfo, mGetQuizStats);

            for (CategoryInfo subCategoryInfo : categoryInfo.subcategoryInfos) {
                Debug.v("Adding subcategory (id: %d, name: %s)", subCategoryInfo.getId(), subCategoryInfo.getName());

                // The category's longestStreak becomes the largest of its own and its
                // subcategories' values.
                if (categoryInfo.longestStreak < subCategoryInfo.category_state_longest_streak) {
                    categoryInfo.longestStreak = subCategoryInfo.category_state_longest_streak;
                }
            }

            if (mGetQuizStats || mMyProgress) {
                // Override the category properties with the category state values
                CategoryState categoryState = categoryInfo.getCategoryState();
                // When a state exists, its longest streak replaces the maximum computed above.
                if (categoryState != null) {
                    categoryInfo.category_state_status_id = categoryState.getCategoryStatusId();
                    categoryInfo.category_state_longest_streak = categoryState.getLongestStreak();
                    categoryInfo.category_state_number = categoryState.getNumber();
                    categoryInfo.longestStreak = categoryState.getLongestStreak();
                }
            }
        }

        // Sorting must come before the statistics pass because that pass depends on list order.
        // Each plain category adds to the most recent ParentCategoryInfo before it, and categories
        // ahead of any parent add to none.
        PurchaseOrderHelper.sortCategoryInfosAddSections(categoryInfoHolder.categoryInfoList, mCategoryData, null, mIncludeParentCategory, false);

        ParentCategoryInfo parentCategoryInfo = null;

        for (CategoryInfo categoryInfo : categoryInfoHolder.categoryInfoList) {
            // The parent entry gets no call of its own; its totals come only from the categories
            // after it.
            if (categoryInfo instanceof ParentCategoryInfo) {
                parentCategoryInfo = (ParentCategoryInfo)categoryInfo;
            } else if (categoryInfo instanceof CategoriesSection){
                // Do nothing
            } else {
                loadCategoryInfoData(categoryInfoHolder, parentCategoryInfo, categoryInfo, categoryInfo.subcategoryInfos, true);
            }
        }
    }

    /**
     * Reads every state row that matches selection from mStateUri. It returns an empty list when
     * selection is empty or no cursor comes back.
     */
    private ArrayList<FlashcardState> loadStates(String selection) {
        ArrayList<FlashcardState> stateList = new ArrayList<>();

        if (!TextUtils.isEmpty(selection)) {
            ContentResolver resolver = getContext().getContentResolver();

            Cursor stateCursor = resolver.query(mStateUri, FlashcardState.PROJECTION_BOOKMARKS, selection, null, null);

            if (stateCursor != null) {
                while (stateCursor.moveToNext()) {
                    FlashcardState state = new FlashcardState(stateCursor);
                    stateList.add(state);
                }

                stateCursor.close();
            }
        }

        return stateList;
    }

    /**
     * Creates the empty holder, loads the status id constants used in comparisons, and maps the
     * destination string to URIs and flags. A destination with no matching case sets none of them.
     */
    private CategoryInfoHolder setup() {
        Debug.v();

        Context context = getContext();

        // Create the object
        CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();

        // Grab some resources
        mFlashcardStatus = FlashcardStatus.getInstance(context);
        mCategoryStatus = CategoryStatus.getInstance(context);

        if (mNavigationItemAsset != null) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "flashcard_categories":
                case "terminology":
                case "flashcards":
                case "term_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mStateUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mGetFilterStats = true;
                    break;
                case "mnemonic_categories":
                case "mnemonics":
                    mModelUri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
                    mStateUri = null;
                    break;
                case "attachment_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                    mStateUri = null;
                    break;
                // These review destinations mark single-category mode and then fall through to the
                // quiz settings, so they also get quiz stats.
                case "internal_quiz_review":
                case "internal_user_certification_review":
                    mSingleCategory = true;
                case "quiz_categories":
                case "quizzes":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mStateUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mGetQuizStats = true;
                    break;
                case "web_page_categories":
                case "web_pages":
                    mModelUri = DatabaseContract.CategoriesWebPages.CONTENT_URI;
                    mStateUri = null;
                    break;
                case "learning_module_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES;
                    mStateUri = null;
                    break;
                // Progress uses the flashcard URIs, gathers filter stats, and also loads category
                // state through mMyProgress.
                case "progress":
                    mMyProgress = true;
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mStateUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mGetFilterStats = true;
                    break;
            }
        }

        return categoryInfoHolder;
    }

    /**
     * Tallies one state into statsHolder. Example: a bookmarked yellow state with correct false
     * adds one each to saved, yellow, savedYellow, incorrect and savedIncorrect. A null correct
     * value adds to neither the correct nor the incorrect counters.
     */
    private void updateFilterStats(StatsHolder statsHolder, FlashcardState state) {
        if (state.getBookmarked()) {
            statsHolder.saved++;
        }

        if (state.getFlashcardStatusId() == mFlashcardStatus.red) {
            statsHolder.red++;
            if (state.getBookmarked()) {
                statsHolder.savedRed++;
            }
        } else if (state.getFlashcardStatusId() == mFlashcardStatus.yellow) {
            statsHolder.yellow++;
            if (state.getBookmarked()) {
                statsHolder.savedYellow++;
            }
        } else if (state.getFlashcardStatusId() == mFlashcardStatus.green) {
            statsHolder.green++;
            if (state.getBookmarked()) {
                statsHolder.savedGreen++;
            }
        }

        Boolean correct = state.getCorrect();
        if (correct != null) {
            if (correct) {
                statsHolder.correct++;
                if (state.getBookmarked()) {
                    statsHolder.savedCorrect++;
                }
            } else {
                statsHolder.incorrect++;
                if (state.getBookmarked()) {
                    statsHolder.savedIncorrect++;
                }
            }
        }
    }

    @Override
    protected void onStartLoading() {
        // A load is forced only while no result has been cached.
        if (mCategoryInfoHolder == null) {
            forceLoad();
        }
    }

    /**
     * The order matters: purchase data must exist before loadCategoryData and loadData read it,
     * and setup must set the flags and URIs before either runs.
     */
    @Override
    public CategoryInfoHolder loadInBackground() {
        Debug.v();

        // Start the clock
        long startTime = System.currentTimeMillis();

        // Load Category Purchases
        mCategoryData = PurchaseOrderHelper.getPurchaseCategoryData(getContext());
        Debug.v("typeName: %s, available: %s", mCategoryData.purchaseOrderTypeName, mCategoryData.availableOrderAssets.size());
        Debug.v("Loading purchase receipts time: %dms", (System.currentTimeMillis() - startTime));

        // Load Category Definitions
        CategoryInfoHolder categoryInfoHolder = setup();
        loadCategoryData(categoryInfoHolder.categoryInfoList);
        Debug.v("Loading category time: %dms", (System.currentTimeMillis() - startTime));

        // Load Categories Data
        loadData(categoryInfoHolder);
        Debug.v("Total loading time: %dms", (System.currentTimeMillis() - startTime));

        // Cached so that onStartLoading skips reloading after this.
        mCategoryInfoHolder = categoryInfoHolder;
        return categoryInfoHolder;
    }
}
