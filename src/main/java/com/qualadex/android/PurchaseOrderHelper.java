/*
 * Loads what the user owns and what they could buy for each kind of content into a Data holder,
 * and reorders category lists into purchased and available groups. Each getPurchase...Data method
 * first calls setupData to record the app's purchase order type name, then fills one owned set
 * from AssetHelper; the category and attachment variants also call includeAvailablePurchaseOrders,
 * whose orders supply the available ID sets. sortCategoryInfosAddSections takes category Data,
 * marks categories as purchased, links them to orders and inserts a section header per tier.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.primitives.Ints;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.lang3.ArrayUtils;

public class PurchaseOrderHelper {

    // Public Helpers

    public static class Data {

        /**
         * Set by setupData and read by later switches, so it must be set before
         * includeAvailablePurchaseOrders runs.
         */
        public String purchaseOrderTypeName;

        /**
         * Filled only by includeAvailablePurchaseOrders; in tiered mode its order also sets the
         * order of sections in sortCategoryInfosAddSections.
         */
        public ArrayList<PurchaseOrderAsset> availableOrderAssets = new ArrayList();
        /**
         * Each getter replaces just one of the purchased sets below, and the rest stay empty.
         */
        public HashSet<Integer> purchasedCategoryIds = new HashSet<>();
        /**
         * The available sets are unions of IDs across availableOrderAssets and are filled only by
         * the category and attachment getters.
         */
        public HashSet<Integer> availableCategoryIds = new HashSet<>();
        public HashSet<Integer> purchasedNavigationItemIds = new HashSet<>();
        public HashSet<Integer> purchasedMonographIds = new HashSet<>();
        public HashSet<Integer> purchasedTopicIds = new HashSet<>();
        public HashSet<Integer> purchasedFlashcardIds = new HashSet<>();
        public HashSet<Integer> purchasedMnemonicIds = new HashSet<>();
        public HashSet<Integer> purchasedLearningModuleIds = new HashSet<>();
        public HashSet<Integer> purchasedAttachmentsIds = new HashSet<>();
        public HashSet<Integer> availableAttachmentsIds = new HashSet<>();
        public HashSet<String> purchasedFeatures = new HashSet<>();
    }

    public static Data getPurchaseAttachmentData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        // setupData must run first, since includeAvailablePurchaseOrders switches on the type name
        // it stores.
        setupData(context, data);

        // Owned attachments
        data.purchasedAttachmentsIds = AssetHelper.loadPurchaseOrderAttachmentsOwned(
                context.getContentResolver(), null);

        // Available attachments
        includeAvailablePurchaseOrders(context, data, false, true);

        // Example: orders with attachment IDs {1,2} and {2,3} give {1,2,3}, because the set merges
        // duplicates.
        for (PurchaseOrderAsset purchaseOrderAsset : data.availableOrderAssets) {
            data.availableAttachmentsIds.addAll(Ints.asList(
                    purchaseOrderAsset.getAttachmentIds()));
        }

        return data;
    }

    public static Data getPurchaseCategoryData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        setupData(context, data);

        // Owned categories
        data.purchasedCategoryIds = AssetHelper.loadPurchaseOrderCategoriesOwned(
                context.getContentResolver(), null);

        // Available categories
        includeAvailablePurchaseOrders(context, data, true, false);

        for (PurchaseOrderAsset purchaseOrderAsset : data.availableOrderAssets) {
            data.availableCategoryIds.addAll(Ints.asList(
                    purchaseOrderAsset.getCategoryIds()));
        }

        return data;
    }

    public static Data getPurchaseFeatureData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        setupData(context, data);

        // Owned features
        data.purchasedFeatures = AssetHelper.loadPurchaseOrderFeaturesOwned(
                context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseFlashcardData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        setupData(context, data);

        // Owned cards
        data.purchasedFlashcardIds = AssetHelper.loadPurchaseOrderFlashcardsOwned(
                context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseLearningModuleData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        setupData(context, data);

        // Owned learning modules
        data.purchasedLearningModuleIds = AssetHelper.loadPurchaseOrderLearningModulesOwned(
                context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseMnemonicData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        setupData(context, data);

        // Owned mnemonics
        data.purchasedMnemonicIds = AssetHelper.loadPurchaseOrderMnemonicsOwned(
                context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseMonographData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        setupData(context, data);

        // Owned items
        data.purchasedMonographIds = AssetHelper.loadPurchaseOrderMonographsOwned(
                context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseNavigationItemData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        setupData(context, data);

        // Owned items
        data.purchasedNavigationItemIds = AssetHelper.loadPurchaseOrderNavigationItemsOwned(
                context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseTopicData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data data = new Data();
        setupData(context, data);

        // Owned items
        data.purchasedTopicIds = AssetHelper.loadPurchaseOrderTopicsOwned(context.getContentResolver(),
                null);

        return data;
    }

    /**
     * Rewrites the list in place: purchased categories first, then available ones grouped by
     * order. Categories that are in neither group are dropped.
     */
    public static void sortCategoryInfosAddSections(@NonNull ArrayList<CategoryInfo> categoryInfos,
                                                    @NonNull Data data,
                                                    @Nullable CategoryInfo parent,
                                                    boolean sectionsAllowed,
                                                    boolean recursive) {
        Debug.v();

        ArrayList<CategoryInfo> purchasedInfos = new ArrayList<>();

        // Tiered mode keeps one bucket per available order, at the same index; otherwise all
        // available categories share bucket 0.
        boolean tiered = "Tiered Pricing".equals(data.purchaseOrderTypeName);
        int listSize = tiered ? data.availableOrderAssets.size() : 1;
        ArrayList<ArrayList<CategoryInfo>> availableInfos = new ArrayList<>();
        for (int index = 0; index < listSize; index++) {
            availableInfos.add(new ArrayList<>());
        }

        for (CategoryInfo categoryInfo : categoryInfos) {
            // Sections skipped here are also not recursed into and are left out of the result.
            if (!sectionsAllowed && categoryInfo instanceof ParentCategoryInfo) {
                continue;
            }

            // A category counts as purchased when its ID is owned; purchased ones are not checked
            // against orders, so they get no purchase order set.
            if (data.purchasedCategoryIds.contains(categoryInfo.getId())) {
                categoryInfo.setPurchased(true);

                purchasedInfos.add(categoryInfo);
            } else {
                // The first order containing the category wins, through the break; a category in
                // no available order goes into no list and so disappears from the output.
                for (int index = 0; index < data.availableOrderAssets.size(); index++) {

                    PurchaseOrderAsset purchaseOrderAsset = data.availableOrderAssets.get(index);

                    if (ArrayUtils.contains(purchaseOrderAsset.getCategoryIds(),
                            categoryInfo.getId())) {

                        if (tiered) {
                            availableInfos.get(index).add(categoryInfo);
                        } else {
                            availableInfos.get(0).add(categoryInfo);
                        }

                        categoryInfo.setPurchaseOrder(purchaseOrderAsset);
                        break;
                    }
                }
            }

            // Recursion goes one level deep: subcategories are sorted with this category as
            // parent, sections disallowed and no further recursion. Otherwise subcategories are
            // only marked as purchased and keep their order.
            if (recursive) {
                sortCategoryInfosAddSections(categoryInfo.subcategoryInfos, data, categoryInfo,
                        false, false);
            } else {
                for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {
                    if (data.purchasedCategoryIds.contains(subcategoryInfo.getId())) {
                        subcategoryInfo.setPurchased(true);
                    }
                }
            }
        }

        // Clearing only after the loop keeps the iteration over categoryInfos valid; the collected
        // lists hold every kept entry.
        categoryInfos.clear();
        categoryInfos.addAll(purchasedInfos);

        if (tiered) {
            for (int index = 0; index < listSize; index++) {

                if (availableInfos.get(index).size() > 0) {

                    PurchaseOrderAsset purchaseOrderAsset = data.availableOrderAssets.get(index);

                    // A header named after the order is left out when the parent category belongs
                    // to that same order. Example: orders T1 and T2 with no parent give purchased
                    // entries, [T1], T1 categories, [T2], T2 categories; empty buckets get no
                    // header.
                    if (parent == null || parent.getPurchaseOrder() != purchaseOrderAsset) {
                        CategoriesSection categoriesSection = new CategoriesSection(
                                purchaseOrderAsset.getName());

                        categoryInfos.add(categoriesSection);
                    }

                    categoryInfos.addAll(availableInfos.get(index));
                }
            }
        } else {
            categoryInfos.addAll(availableInfos.get(0));
        }
    }

    // Private Helpers

    private static void includeAvailablePurchaseOrders(@NonNull Context context,
                                                       @NonNull Data data,
                                                       boolean includeCategoryIds,
                                                       boolean includeAttachmentIds) {
        Debug.v();

        // A null type name throws NullPointerException in this String switch; any other unmatched
        // name adds nothing.
        switch (data.purchaseOrderTypeName) {
            case "Tiered Pricing": {
                ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper
                    .loadPurchaseOrdersOwned(context.getContentResolver(),
                        data.purchaseOrderTypeName, false, false, false,
                        false, false);

                Debug.v("Owned Tiers orders: %d", purchaseOrders.size());

                // When tiers are owned, the available orders are loaded against the last owned
                // order in the returned list; with none owned nothing is available.
                int size = purchaseOrders.size();
                if (size != 0) {
                    data.availableOrderAssets.addAll(AssetHelper.loadPurchaseOrdersAvailable(
                            context.getContentResolver(), "Tiered Pricing",
                            purchaseOrders.get(size - 1), includeCategoryIds, includeAttachmentIds));
                }
                break;
            }

            case "Subscription": {
                ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper
                    .loadPurchaseOrdersOwned(context.getContentResolver(),
                        data.purchaseOrderTypeName, false, false, false,
                        false, false);

                // Subscriptions are listed as available only when the user owns none; an owned
                // subscription leaves availableOrderAssets empty.
                Debug.v("Owned Subscription orders: %d", purchaseOrders.size());

                // Load all available orders if none owned
                if (purchaseOrders.size() == 0) {
                    ArrayList<PurchaseOrderAsset> purchaseOrdersAll = AssetHelper
                        .loadAllPurchaseOrders(context.getContentResolver(),
                            "Subscription", includeCategoryIds, includeAttachmentIds);

                    Debug.v("Subscription orders all: %d", purchaseOrdersAll.size());

                    // Overwrite the name with the generic subscription label
                    for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrdersAll) {
                        purchaseOrderAsset.setName(context.getString(R.string.subscription));
                    }

                    data.availableOrderAssets.addAll(purchaseOrdersAll);
                }
                break;
            }
        }
    }

    private static void setupData(@NonNull Context context, @NonNull Data data) {
        Debug.v();

        // The type ID is only logged; only the name is stored in data.
        Integer purchaseOrderTypeId = App.getInstance(context).getPurchaseOrderTypeId();

        data.purchaseOrderTypeName = App.getInstance(context).getPurchaseOrderTypeName();

        Debug.v("purchaseOrderTypeId: %d, purchaseOrderTypeName: %s", purchaseOrderTypeId,
                data.purchaseOrderTypeName);
    }
}
