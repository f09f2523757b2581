/*
 * Runs a search on a background thread and returns it as tabs, each a NavigationItemAsset holding
 * one destination's matching assets. When the caller's map has destinations, each one is searched
 * and the tabs are sorted by result count. For some destinations these searches use online results
 * when an online search applies and returns data. With an empty map, the search is scoped to the
 * source navigation item's own destination instead. Tab names come from a JSON product var,
 * falling back to string resources; loadInBackground parses that var before building any tab, so
 * getTabName sees it.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class SearchLoader extends AsyncTaskLoader<SearchLoader.SearchResults> {

    /**
     * Result holder: the tab list, which may be empty, and a suggestion that is set only when an
     * online search returned a response, otherwise null.
     */
    public static class SearchResults {
        public ArrayList<NavigationItemAsset> navigationItemAssets;
        public String suggestion;
    }

    /**
     * The latest {@link NavigationItemAsset} with search criteria.
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Navigation destinations with related type ids.
     */
    private HashMap<String, HashSet<Integer>> mDestinationResourceIds;

    /**
     * Search query.
     */
    private String mSearchQuery;

    /**
     * Map of navigation destination to a preferred tab name. Tab names are loaded from product
     * vars; default names are used when no valid name is present.
     */
    private JsonObject mTabNames = new JsonObject();

    /**
     * The query may be null; it is stored on every tab as its extra string, and the map's key set
     * decides which search mode loadInBackground runs.
     */
    public SearchLoader(@NonNull Context context,
                        @NonNull NavigationItemAsset navigationItemAsset,
                        @NonNull HashMap<String, HashSet<Integer>> destinationResourceIds,
                        @Nullable String searchQuery) {
        super(context);

        Debug.v("query: %s", searchQuery);

        mNavigationItemAsset = navigationItemAsset;
        mDestinationResourceIds = destinationResourceIds;
        mSearchQuery = searchQuery;
    }

    /**
     * Creates tab {@link NavigationItemAsset} for provided {@param assets} and adds to list if assets are present.
     */
    private void createTabNavItem(@NonNull Context context,
                                  @NonNull ArrayList<NavigationItemAsset> items,
                                  @NonNull ArrayList<BaseAsset> assets,
                                  @NonNull String destination) {
        // An empty result list adds no tab, so a destination without matches is absent from the
        // results rather than shown as an empty tab.
        if (assets.size() != 0) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            // The label is the search_x_x string resource formatted with the tab name and the
            // asset count as its two arguments.
            navigationItemAsset.setName(context.getString(R.string.search_x_x, getTabName(context, destination), assets.size()));
            navigationItemAsset.setAssets(assets);
            navigationItemAsset.setNavigationDestination(destination);

            // Keep the source destination of the search.
            navigationItemAsset.setExtraSource(mNavigationItemAsset.getNavigationDestination());

            // Pass the search query in the extra.
            navigationItemAsset.setExtraString(mSearchQuery);
            items.add(navigationItemAsset);
        } else {
            Debug.v("No results for %s", destination);
        }
    }

    /**
     * Returns a set of category type ids for provided {@param destination}.
     */
    private HashSet<Integer> getCategoryTypeIdsForDestination(@NonNull String destination) {
        // A destination missing from the map yields a new empty set, never null. When present, the
        // map's own set is returned, so the category loaders that add a source id to it also
        // change the map's set for later calls.
        HashSet<Integer> resourceIds = mDestinationResourceIds.get(destination);
        if (resourceIds == null) {
            resourceIds = new HashSet<>();
        }
        return resourceIds;
    }

    /**
     * Returns the tab name for provided {@param destination}.
     */
    private String getTabName(@NonNull Context context, @NonNull String destination) {
        String tabName = null;

        // Try to use preferred tab name from product vars, otherwise use defaults.
        JsonElement tabNameJson = mTabNames.get(destination);
        // Only a JSON primitive is used; a missing key, JSON null, an object or an array falls
        // through to the default names below.
        if (tabNameJson != null && tabNameJson.isJsonPrimitive()) {
            tabName = tabNameJson.getAsString();
        }
        if (tabName == null) {
            // Defaults are not always the same word as the destination: terminology shows the
            // flipcards string, flashcards shows the questions string, attachments shows
            // multimedia, and any other destination, such as bookmarks, gets the generic items
            // string.
            switch (destination) {
                case "terminology":
                    tabName = context.getString(R.string.flipcards);
                    break;

                case "flashcards":
                    tabName = context.getString(R.string.questions);
                    break;

                case "monographs":
                    tabName = context.getString(R.string.monographs);
                    break;

                case "quizzes":
                    tabName = context.getString(R.string.quizzes);
                    break;

                case "topics":
                    tabName = context.getString(R.string.topics);
                    break;

                case "mnemonics":
                    tabName = context.getString(R.string.mnemonics);
                    break;

                case "attachments":
                    tabName = context.getString(R.string.multimedia);
                    break;

                case "internal_all_categories":
                    tabName = context.getString(R.string.categories);
                    break;

                default:
                    tabName = context.getString(R.string.items);
                    break;
            }
        }
        return tabName;
    }

    /**
     * Loads {@link CategoryInfo} for monograph categories, uses {@param purchasedCategoryIds}.
     */
    private ArrayList<CategoryInfo> loadMonographCategories(@NonNull ContentResolver cr,
                                                            @NonNull HashSet<Integer> purchasedCategoryIds) {
        HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination("monographs");
        String groupByNavItemExtraString = null;

        // Add source monograph id to search, and set expected group by id to the nav item extra int.
        if (NavigationDestination.isMonograph(mNavigationItemAsset.getNavigationDestination())) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
            groupByNavItemExtraString = String.valueOf(mNavigationItemAsset.getExtraInt());
        }

        ArrayList<CategoryInfo> categories = AssetHelper.loadCategories(cr,
                categoryTypeIds,
                groupByNavItemExtraString,
                mSearchQuery,
                purchasedCategoryIds,
                false,
                true,
                false);

        // Each loaded category is tagged with the monograph_categories destination before being
        // returned.
        for (CategoryInfo category : categories) {
            category.setNavigationDestination("monograph_categories");
        }

        return categories;
    }

    /**
     * Loads {@link CategoryInfo} for topic categories, uses {@param purchasedCategoryIds}.
     */
    private ArrayList<CategoryInfo> loadTopicCategories(@NonNull Context context,
                                                        @NonNull HashSet<Integer> purchasedCategoryIds) {
        HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination("topics");
        String groupByNavItemExtraString = null;

        // Add source topic id to search, and set expected group by id to the nav item extra int.
        if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
            groupByNavItemExtraString = String.valueOf(mNavigationItemAsset.getExtraInt());
        }

        // Load category type assets to share between categories.
        ArrayList<CategoryTypeAsset> categoryTypes = AssetHelper.loadCategoryTypes(context.getContentResolver(),
                "topic_categories",
                "topics",
                "topic");
        // The same type ids, group-by value, query and purchased set feed this call, with all
        // three trailing flags false.
        ArrayList<CategoryInfo> categories = AssetHelper.loadCategories(context.getContentResolver(),
                categoryTypeIds,
                groupByNavItemExtraString,
                mSearchQuery,
                purchasedCategoryIds,
                false,
                false,
                false);

        for (CategoryInfo category : categories) {

            // Set up each topic category with the shared category types.
            SearchOnlineHelper.setupTopicCategory(context, categoryTypes, category, purchasedCategoryIds);
        }

        return categories;
    }

    /**
     * Every start calls forceLoad, so each start runs a fresh search; no earlier result is
     * delivered from here.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public SearchResults loadInBackground() {
        Debug.v();

        // Start time for the duration logged just before returning.
        long start = System.currentTimeMillis();
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        SearchResults results = new SearchResults();
        // A null user skips the online search below, so every destination then uses local queries.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // Load preferred tab names from product vars.
        String jsonTabNames = AssetHelper.loadProductVar(context, context.getString(R.string.search_tab_names), null);
        // An empty or missing var, or JSON whose root is not an object, leaves mTabNames as the
        // empty object it was initialized with, so getTabName falls back to its defaults.
        if (!TextUtils.isEmpty(jsonTabNames)) {
            JsonElement root = JsonParser.parseString(jsonTabNames);
            if (root.isJsonObject()) {
                mTabNames = root.getAsJsonObject();
            }
        }

        results.navigationItemAssets = new ArrayList<>();

        // A non-empty map means a multi-tab search across its destinations; an empty map means
        // searching only within the source item's destination.
        if (mDestinationResourceIds.size() != 0) {
            // Stays null unless an online search ran and returned data; the monographs, topics and
            // internal_all_categories cases check it to choose between online results and local
            // queries.
            JsonElement jsonRoot = null;

            // Search online when it applies to the requested destinations.
            if (userAsset != null && SearchOnlineHelper.shouldSearchOnline(context, mDestinationResourceIds.keySet())) {
                jsonRoot = SearchOnlineHelper.getSearchResults(context, userAsset, mSearchQuery);

                if (jsonRoot != null) {
                    results.suggestion = SearchOnlineHelper.deserializeSuggestion(jsonRoot);
                }
            }

            // Loop each destination the user is interested in. Each destination will be a set of categoryTypeIds
            for (String destination : mDestinationResourceIds.keySet()) {
                HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination(destination);
                ArrayList<BaseAsset> assets = new ArrayList<>();

                // Flashcards, terminology, mnemonics, attachments and quizzes are always searched
                // locally, each filtered by the purchased ids for its asset type. Any destination
                // without a case here leaves its list empty, so no tab is added for it.
                switch (destination) {
                    case "flashcards":
                    case "terminology": {
                        assets.addAll(AssetHelper.searchFlashcards(cr,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseFlashcardData(context).purchasedFlashcardIds));
                        break;
                    }

                    case "monographs": {

                        if (jsonRoot != null) {
                            assets.addAll(SearchOnlineHelper.deserializeMonographs(context, jsonRoot));
                        } else {
                            assets.addAll(AssetHelper.searchMonographs(cr,
                                    mSearchQuery,
                                    PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                        }
                        break;
                    }

                    case "topics": {

                        if (jsonRoot != null) {
                            assets.addAll(SearchOnlineHelper.deserializeTopics(context, jsonRoot));
                        } else {
                            assets.addAll(AssetHelper.searchTopics(cr,
                                    mSearchQuery,
                                    categoryTypeIds,
                                    0,
                                    PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                        }
                        break;
                    }

                    case "mnemonics": {
                        assets.addAll(AssetHelper.searchMnemonics(cr,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseMnemonicData(context).purchasedMnemonicIds));
                        break;
                    }

                    case "attachments": {
                        assets.addAll(AssetHelper.searchAttachments(context,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseAttachmentData(context).purchasedAttachmentsIds));
                        break;
                    }

                    case "quizzes": {
                        // Quizzes are searched as categories within the destination's type ids,
                        // with no group-by value and only the last flag set.
                        assets.addAll(AssetHelper.loadCategories(cr,
                                categoryTypeIds,
                                null,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds,
                                false,
                                false,
                                true));
                        break;
                    }

                    case "internal_all_categories": {

                        if (jsonRoot != null) {
                            // Online category results come from two groups of the response,
                            // monograph categories then topic categories, appended into one tab.
                            assets.addAll(SearchOnlineHelper.deserializeCategories(context,
                                    jsonRoot,
                                    "monograph_categories",
                                    "monograph_category",
                                    "monographs"));

                            assets.addAll(SearchOnlineHelper.deserializeCategories(context,
                                    jsonRoot,
                                    "topic_categories",
                                    "topics"));
                        } else {
                            // Both local category loaders get the same purchased-category set,
                            // fetched once here.
                            HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                            assets.addAll(loadMonographCategories(cr, purchasedCategoryIds));
                            assets.addAll(loadTopicCategories(context, purchasedCategoryIds));
                        }
                        break;
                    }
                }

                createTabNavItem(context, results.navigationItemAssets, assets, destination);
            }

            // Sort tabs by asset count, largest first.
            Collections.sort(results.navigationItemAssets, (o1, o2) -> {
                int s1 = o1.getAssets().size();
                int s2 = o2.getAssets().size();
                return Integer.compare(s2, s1);
            });
        } else {

            // Ignore search entry, the user is wanting to search from given category.
            if (!"search".equals(mNavigationItemAsset.getNavigationDestination())) {
                ArrayList<BaseAsset> assets = new ArrayList<>();

                // A destination without a case here leaves the list empty, and createTabNavItem
                // then adds no tab.
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "monograph_categories": {
                        assets.addAll(loadMonographCategories(cr, PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds));
                        break;
                    }

                    case "monograph_category":
                    case "monographs": {
                        // Monograph searches go through the drug-name search, scoped by the source
                        // item's extra int.
                        assets.addAll(AssetHelper.searchMonographsDrugNames(cr,
                                mSearchQuery,
                                mNavigationItemAsset.getExtraInt(),
                                PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                        break;
                    }

                    case "topic_categories": {
                        assets.addAll(loadTopicCategories(context, PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds));
                        break;
                    }

                    case "topics": {
                        int categoryTypeIdFilter = mNavigationItemAsset.getResourceId();
                        int categoryIdFilter = mNavigationItemAsset.getExtraInt();

                        // With an empty query this browses rather than searches. A non-zero
                        // category id wins over the category type id; for example, an extra int of
                        // 0 with a resource id of 5 loads the topics for category type 5.
                        if (TextUtils.isEmpty(mSearchQuery)) {
                            PurchaseOrderHelper.Data purchaseCategoryData = PurchaseOrderHelper.getPurchaseCategoryData(context);

                            // With empty search query, query assets per provided filters.
                            if (categoryIdFilter != 0) {
                                assets.addAll(AssetHelper.loadTopicsForCategoryId(context, categoryIdFilter, purchaseCategoryData));
                            } else {
                                assets.addAll(AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeIdFilter, purchaseCategoryData));
                            }
                        } else {
                            // Stays null when the type filter is 0, and searchTopics receives it
                            // that way; the category id filter is always passed, including 0.
                            HashSet<Integer> categoryTypeIds = null;

                            // Non empty query, search topics per available filters and per latest nav item.
                            if (categoryTypeIdFilter != 0) {
                                // A one-element set holding the single category type id to filter
                                // by.
                                categoryTypeIds = new HashSet<Integer>() {
                                    {
                                        add(categoryTypeIdFilter);
                                    }
                                };
                            }
                            assets.addAll(AssetHelper.searchTopics(cr,
                                    mSearchQuery,
                                    categoryTypeIds,
                                    categoryIdFilter,
                                    PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                        }
                        break;
                    }

                    case "bookmarks": {
                        // Bookmarked monographs and then bookmarked topics share one tab, each
                        // filtered by the query and its own purchased ids.
                        assets.addAll(AssetHelper.loadBookmarkedTypesMonograph(context, mSearchQuery, PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                        assets.addAll(AssetHelper.loadBookmarkedTypesTopic(context, mSearchQuery, PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                        break;
                    }
                }

                // The single tab is named after the source destination, so destinations such as
                // bookmarks or monograph_categories use the generic items name unless the product
                // var supplies one.
                createTabNavItem(context, results.navigationItemAssets, assets, mNavigationItemAsset.getNavigationDestination());
            }
        }

        // Logs the elapsed time for the whole load, covering the online request and all local
        // queries.
        Debug.v("time: %sms", System.currentTimeMillis() - start);
        return results;
    }
}
