/*
 * Turns an online search into local asset lists. getSearchResults builds the search URL, runs the
 * request synchronously and parses the body into a JsonElement, returning null if the request
 * failed. Each deserialize method reads that element through a Gson adapter built for one asset
 * kind into a SparseIntArray. It then passes that array, with purchased ids from
 * PurchaseOrderHelper, to an AssetHelper loader that reads rows through the content resolver. For
 * topic categories, setupTopicCategory attaches the type, loads subcategories, marks purchases and
 * fills unanswered counts, while shouldSearchOnline decides whether the online path applies.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.ResponseSearchAssetDeserializer;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds only static methods and no state, so calls share nothing beyond the Context and the lists
 * passed in.
 */
public class SearchOnlineHelper {

    /**
     * Deserialize the categories of the JSON.
     */
    public static ArrayList<CategoryInfo> deserializeCategories(@NonNull Context context,
                                                                @Nullable JsonElement response,
                                                                @NonNull String... navigationDestinations) {
        PurchaseOrderHelper.Data purchaseCategoryData = PurchaseOrderHelper.getPurchaseCategoryData(context);

        // An anonymous TypeToken subclass is needed to get a Type object that the adapter can be
        // registered against and that fromJson can resolve to it.
        Type type = new TypeToken<SparseIntArray>(){}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(type, new ResponseSearchAssetDeserializer("category"));
        Gson gson = gsonBuilder.create();
        // A null or unexpected response is handled only by the custom deserializer; its result
        // goes straight to the loader as the ordering input.
        SparseIntArray searchResultCategoryOrders = gson.fromJson(response, type);

        // The same varargs both select which category types load and, below, which navigation
        // destination each result gets.
        ArrayList<CategoryTypeAsset> categoryTypes = AssetHelper.loadCategoryTypes(context.getContentResolver(), navigationDestinations);
        // Only the type ids are kept, since the loader takes ids rather than the type assets
        // themselves.
        HashSet<Integer> searchResultCategoryTypeIds = new HashSet<>();
        for (CategoryTypeAsset categoryTypeAsset : categoryTypes) {
            searchResultCategoryTypeIds.add(categoryTypeAsset.getId());
        }

        ArrayList<CategoryInfo> searchResultCategoryInfos = AssetHelper.loadCategoriesWithOrder(
            context,
            searchResultCategoryOrders,
            searchResultCategoryTypeIds,
            purchaseCategoryData.purchasedCategoryIds
        );

        for (CategoryInfo categoryInfo : searchResultCategoryInfos) {
            if (ArrayUtils.contains(navigationDestinations, "monograph_categories")) {
                categoryInfo.setNavigationDestination("monograph_categories");
            }
            // When both destinations are present, setupTopicCategory runs after the previous line
            // and overwrites the destination with "topic_categories".
            if (ArrayUtils.contains(navigationDestinations, "topic_categories")) {
                SearchOnlineHelper.setupTopicCategory(context, categoryTypes, categoryInfo, purchaseCategoryData.purchasedCategoryIds);
            }
        }

        return searchResultCategoryInfos;
    }

    /**
     * Deserialize the monographs of the JSON.
     */
    public static ArrayList<MonographAsset> deserializeMonographs(@NonNull Context context,
                                                                  @Nullable JsonElement response) {
        PurchaseOrderHelper.Data purchaseMonographData = PurchaseOrderHelper.getPurchaseMonographData(context);

        Type type = new TypeToken<SparseIntArray>(){}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(type, new ResponseSearchAssetDeserializer("monograph"));
        Gson gson = gsonBuilder.create();
        // Same pattern as for categories, but the adapter is built with "monograph", so a
        // different part of the response is read.
        SparseIntArray searchResultMonographOrders = gson.fromJson(response, type);

        return AssetHelper.loadMonographsWithOrder(
            context.getContentResolver(),
            searchResultMonographOrders,
            purchaseMonographData.purchasedMonographIds
        );
    }

    /**
     * Deserialize the suggested search of the JSON.
     */
    public static String deserializeSuggestion(@NonNull JsonElement response) {
        String searchSuggestion = null;
        // Any non-object response, such as a JSON array, leaves the suggestion null.
        if (response.isJsonObject()) {
            JsonObject responseObject = response.getAsJsonObject();
            JsonElement suggest = responseObject.get("suggest");
            // A JSON null under "suggest" also yields null, so callers must accept a null return.
            if (!(suggest.isJsonNull())) {
                searchSuggestion = suggest.getAsString();
            }
        }
        return searchSuggestion;
    }

    /**
     * Deserialize the topics of the JSON.
     */
    public static ArrayList<TopicAsset> deserializeTopics(@NonNull Context context,
                                                          @Nullable JsonElement response) {
        PurchaseOrderHelper.Data purchaseTopicData = PurchaseOrderHelper.getPurchaseTopicData(context);

        Type type = new TypeToken<SparseIntArray>(){}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(type, new ResponseSearchAssetDeserializer("topic"));
        Gson gson = gsonBuilder.create();
        SparseIntArray searchResultTopicOrders = gson.fromJson(response, type);

        return AssetHelper.loadTopicsWithOrder(
                context.getContentResolver(),
            searchResultTopicOrders,
            purchaseTopicData.purchasedTopicIds
        );
    }

    /**
     * Execute the online search query.
     */
    @Nullable
    @WorkerThread
    public static JsonElement getSearchResults(@NonNull Context context,
                                               @NonNull UserAsset user,
                                               @NonNull String query) {
        Debug.v("query: %s", query);

        // For the query "a b" this yields ...searches?q=a%20b&show_subtopics=true, since
        // Uri.encode escapes the space.
        String url = new StringBuilder()
            .append("https://api.example/api/v3/")
            .append("searches")
            .append("?")
            .append("q")
            .append("=").append(Uri.encode(query))
            .append("&").append("show_subtopics")
            .append("=").append(true)
            .toString();

        // Runs on the calling thread and blocks until the response arrives, hence the WorkerThread
        // annotation.
        NetworkClient.Builder networkClientBuilder = new NetworkClient.Builder(context);
        Response searchResponse = networkClientBuilder
            .setUrl(url)
            .setUserAsset(user)
            .buildAndRunSynchronously();

        JsonElement response = null;
        // Failed requests return null without parsing, so a server error body is never handed to
        // the deserializers.
        if (searchResponse.successful) {
            response = JsonParser.parseString(searchResponse.content);
        }

        return response;
    }

    /**
     * Query for the category totals.
     */
    private static void loadCategoryTotals(@NonNull Context context, @NonNull CategoryInfo parentCategoryInfo,
                                           @NonNull ArrayList<CategoryInfo> categoryInfos, boolean includeAll) {
        // Lists longer than this limit are split so that no single selection exceeds it.
        int maxQuerySize = Utils.sqliteArgsLimit;
        int categoryInfosSize = categoryInfos.size();
        // With a limit of 3 and 8 items, the tail of 5 recurses, which recurses again on its last
        // 2; the calls then count 2, 3 and finally the first 3 items, with only that last
        // outermost call passing includeAll true.
        if (categoryInfosSize > maxQuerySize) {
            List<CategoryInfo> moreCategoryInfos = categoryInfos.subList(maxQuerySize, categoryInfosSize);
            // The tail is copied because subList is only a view of the caller's list.
            ArrayList<CategoryInfo> splitCategoryInfos = new ArrayList<>(moreCategoryInfos);
            SearchOnlineHelper.loadCategoryTotals(context, parentCategoryInfo, splitCategoryInfos, false);
            // Reassigns the local parameter only, so the caller's list, such as subcategoryInfos,
            // keeps every item.
            categoryInfos = new ArrayList<>(categoryInfos.subList(0, maxQuerySize));
        }

        // Element 0 feeds the purchased count and element 1 the total count below.
        String[] categoryInfoWhereClauses = CategoriesLoader.buildCategoryInfoSelections(parentCategoryInfo, categoryInfos, includeAll);

        Uri productAssociationsUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;

        String purchasedCategoryInfoSelection = categoryInfoWhereClauses[0];
        // Each chunk writes these fields directly; because the tail recurses first, the first
        // chunk's counts are written to the parent last.
        parentCategoryInfo.unansweredPurchased = CategoriesLoader.queryCount(context, productAssociationsUri, purchasedCategoryInfoSelection);

        String totalCategoryInfoSelection = categoryInfoWhereClauses[1];
        parentCategoryInfo.unansweredTotal = CategoriesLoader.queryCount(context, productAssociationsUri, totalCategoryInfoSelection);
    }

    /**
     * Setup the topic category information.
     */
    static void setupTopicCategory(@NonNull Context context, @NonNull ArrayList<CategoryTypeAsset> categoryTypes,
                                   @NonNull CategoryInfo categoryInfo, @NonNull HashSet<Integer> purchasedCategoryIds) {
        // Set unconditionally, even when the caller has already set a destination.
        categoryInfo.setNavigationDestination("topic_categories");
        // Linear search by id; if no type matches, the category type is left unchanged.
        for (CategoryTypeAsset categoryTypeAsset : categoryTypes) {
            if (categoryTypeAsset.getId() == categoryInfo.getCategoryTypeId()) {
                categoryInfo.setCategoryType(categoryTypeAsset);
                break;
            }
        }

        // Load the subcategories.
        categoryInfo.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(
            context.getContentResolver(),
            categoryInfo,
            false
        );

        // Mark the subcategories purchased (from purchase orders)
        for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {
            // Assigns true or false to every subcategory, replacing any earlier flag.
            subcategoryInfo.setPurchased(purchasedCategoryIds.contains(subcategoryInfo.getId()));
        }

        // Update the unanswered content counts for the category.
        SearchOnlineHelper.loadCategoryTotals(context, categoryInfo, categoryInfo.subcategoryInfos, true);
    }

    /**
     * Check each navigation item to see if we should perform an online search.
     *
     * @param context An application context.
     * @param navigationDestinations The selected navigation items.
     * @return Whether or not we should search online.
     */
    static boolean shouldSearchOnline(@NonNull Context context, @NonNull Set<String> navigationDestinations) {
        // Checked once before the loop, so the network state is read even when no destination
        // matches.
        boolean networkAvailable = Utils.isNetworkAvailable(context);
        // The first matching destination decides the answer; other destinations, or an empty set,
        // fall through to false.
        for (String navigationDestination : navigationDestinations) {
            switch (navigationDestination) {
                case "monographs":
                case "topics":
                case "internal_all_categories":
                    return networkAvailable;
            }
        }

        return false;
    }
}
