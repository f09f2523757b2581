/*
 * Builds the home-screen section for one navigation item whose destination names a kind of
 * category listing, turning each category loaded for the item's category type into a navigation
 * item. loadSectionData loads the category type and the user's purchased and available category ID
 * sets once. For each category it gathers the category and, for listing destinations, its
 * subcategories, then splits them into purchased and available groups. It counts each group either
 * by querying the content provider through getCategoryFlashcardCounts and getFlashcardCount, or by
 * counting categories. The per-category counts decide whether an item is shown and where tapping
 * it goes; summed, they set the section subtext, and finally purchased items are moved ahead of
 * the rest.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Loader for the flashcard category sections on the home page.
 */
public class HomeSectionFlashcardCategoriesLoader extends HomeSectionBaseLoader {

    public HomeSectionFlashcardCategoriesLoader(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItem) {
        super(context, navigationItem);
        Debug.v();
    }

    /**
     * Returns the total number of content rows linked to the given categories, summing one count
     * query per batch returned by Utils.split with 50 as the size argument. The filter column
     * depends on the destination: the four association-based destinations filter on category_id,
     * the others on categories.id. For example, a batch of categories with IDs 4, 9 and 12 under
     * attachment_categories produces the selection "category_id IN(?,?,?)" with args
     * {"4","9","12"}.
     */
    private int getCategoryFlashcardCounts(@NonNull final ArrayList<CategoryAsset> categories) {
        final String column;

        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "attachment_categories":
            case "web_page_categories":
            case "mnemonic_categories":
            case "topic_categories":
                column = "category_id";
                break;

            default:
                column = "categories.id";
                break;
        }

        int count = 0;

        for (Iterator iterator = Utils.split(categories, 50).iterator(); iterator.hasNext();) {
            List categoriesBatch = (List) iterator.next();
            int size = categoriesBatch.size();

            final StringBuilder selection = new StringBuilder();
            selection.append(column);
            selection.append(" IN(");

            final String[] selectionArgs = new String[size];

            // One placeholder is appended per category, so the placeholder count always equals
            // selectionArgs.length; only the first placeholder has no leading comma.
            for (int i = 0; i < size; i++) {
                selectionArgs[i] = String.valueOf(((CategoryAsset) categoriesBatch.get(i)).getId());
                selection.append(i == 0 ? "?" : ",?");
            }

            selection.append(")");
            count += getFlashcardCount(selection.toString(), selectionArgs);
        }

        Debug.v("count: %d", count);

        return count;
    }

    /**
     * Runs a single count(*) query against a URI chosen by destination. Destinations not listed in
     * the switch, such as flashcard_categories, flashcards and term_categories, keep the flashcard
     * product-association URI. Returns 0 when the resolver gives no cursor or the cursor has no
     * row.
     */
    private int getFlashcardCount(@NonNull String selection, @Nullable String[] selectionArgs) {
        int count = 0;

        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;

        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "web_page_categories":
                uri = DatabaseContract.CategoriesWebPages.CONTENT_URI;
                break;

            case "mnemonic_categories":
                uri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
                break;

            case "attachment_categories":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                // Attachments are further restricted by MediaHelper's supported-attachments
                // clause, which is ANDed onto the caller's IN clause.
                selection += " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();
                break;

            case "topic_categories":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
                break;
        }

        Cursor cursor = getContext().getContentResolver().query(
                uri,
                new String[] {"count(*) AS count"},
                selection,
                selectionArgs,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Fills sectionLoaderData with items and sets its subtext. When no category type is found for
     * the navigation item's resource ID, nothing is added here, and only the purchased-first
     * reordering at the end runs over whatever items the data already holds.
     */
    @Override
    SectionLoaderData loadSectionData(@NonNull SectionLoaderData sectionLoaderData) {
        Debug.v();

        long startTime = System.currentTimeMillis();

        final Context context = getContext();
        final CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryType);

        if (categoryType != null) {
            Debug.v("Setup time: %s", System.currentTimeMillis() - startTime);

            // Purchase data is read once and reused for every category's purchased/available split
            // and for loading topics below.
            final PurchaseOrderHelper.Data data = PurchaseOrderHelper.getPurchaseCategoryData(context);

            Debug.v("Purchase orders time: %s", System.currentTimeMillis() - startTime);

            final ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
            // Both flags become true only for the category-listing destinations. For quizzes they
            // stay false, so each quiz is counted on its own and setupItemData receives false for
            // the categories flag.
            boolean includeSubcategories = false;
            boolean addCategories = false;

            // Listing destinations load the categories of this type with the fixed arguments
            // shown, and quizzes load quiz categories instead. Any other destination leaves the
            // list empty, so no items and no subtext are produced.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "quiz_categories":
                case "attachment_categories":
                case "web_page_categories":
                case "mnemonic_categories":
                case "topic_categories":
                    categoryAssets.addAll(AssetHelper.loadCategories(
                            context.getContentResolver(),
                            new HashSet<Integer>() {{ add(categoryType.getId()); }},
                            "0",
                            null,
                            null,
                            false,
                            false,
                            false
                    ));
                    includeSubcategories = true;
                    addCategories = true;
                    break;

                case "quizzes":
                    categoryAssets.addAll(AssetHelper.loadQuizzes(context.getContentResolver(), categoryType));
                    break;
            }

            int purchasedCount;
            int availableCount;
            int totalPurchasedCount = 0;
            int totalAvailableCount = 0;

            for (CategoryAsset categoryAsset : categoryAssets) {
                Debug.v("Category: %s", categoryAsset.getName());

                // The list of category IDs (plus subcategory IDs if applicable) that match the category
                final ArrayList<CategoryAsset> categories = new ArrayList<>();
                categories.add(categoryAsset);

                if (includeSubcategories) {
                    // Include subcategories (and their subcategories) when retrieving all the flashcards for a category
                    if ("quiz_categories".equals(mNavigationItemAsset.getNavigationDestination())) {
                        categories.addAll(AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), new CategoryInfo(categoryAsset), true));
                    } else {
                        categories.addAll(AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), categoryAsset.getId()));
                    }
                }

                purchasedCount = 0;
                availableCount = 0;

                // The purchased category IDs (plus subcategory IDs if applicable) that match the category
                int[] categoryIds = new int[categories.size()];
                ArrayList<CategoryAsset> purchasedCategories = new ArrayList<>();
                ArrayList<CategoryAsset> availableCategories = new ArrayList<>();

                // Each category lands in at most one group, with purchased checked first, and
                // categories in neither set are left out of counting. categoryIds keeps the same
                // positions as categories, so the slots of non-purchased categories stay 0; e.g.
                // [A(5) purchased, B(7) available] gives {5, 0}.
                for (int i = 0; i < categories.size(); i++) {
                    final CategoryAsset category = categories.get(i);

                    if (data.purchasedCategoryIds.contains(category.getId())) {
                        purchasedCategories.add(category);
                        categoryIds[i] = category.getId();
                    } else if (data.availableCategoryIds.contains(category.getId())) {
                        availableCategories.add(category);
                    }
                }

                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "flashcard_categories":
                    case "flashcards":
                    case "term_categories":
                    case "attachment_categories":
                    case "web_page_categories":
                    case "mnemonic_categories":
                    case "topic_categories":
                        // Content rows are counted separately for purchased and available
                        // categories; e.g. an available-only category holding 10 rows yields
                        // purchasedCount 0 and availableCount 10.
                        purchasedCount = getCategoryFlashcardCounts(purchasedCategories);
                        availableCount = getCategoryFlashcardCounts(availableCategories);
                        totalPurchasedCount += purchasedCount;
                        totalAvailableCount += availableCount;
                        break;

                    case "quizzes":
                        // A quiz counts as exactly one unit, purchased or available, depending on
                        // which group its own category fell into.
                        if (purchasedCategories.contains(categoryAsset)) {
                            purchasedCount = 1;
                            totalPurchasedCount += purchasedCount;
                        } else if (availableCategories.contains(categoryAsset)) {
                            availableCount = 1;
                            totalAvailableCount += availableCount;
                        }
                        break;

                    case "quiz_categories":
                        int count;

                        // Only subcategories are counted here, because the parent is subtracted
                        // from whichever group holds it. Example: a purchased parent with two
                        // purchased and one available subcategory gives purchasedCount 2 and
                        // availableCount 1.
                        boolean purchased = purchasedCategories.contains(categoryAsset);
                        count = purchasedCategories.size() - (purchased ? 1 : 0);
                        purchasedCount = count;
                        totalPurchasedCount += count;

                        boolean available = availableCategories.contains(categoryAsset);
                        count = availableCategories.size() - (available ? 1 : 0);
                        availableCount = count;
                        totalAvailableCount += count;

                        // A quiz category without counted subcategories has both counts at 0, so
                        // it adds one purchased or one available entry to the section totals
                        // instead. The item's own totalCount stays 0.
                        if (purchased && purchasedCount == 0 && availableCount == 0) {
                            ++totalPurchasedCount;
                        }

                        if (available && availableCount == 0 && purchasedCount == 0) {
                            ++totalAvailableCount;
                        }
                        break;
                }

                // A totalCount of 0 hides the item for every destination except quiz_categories,
                // which always adds its item.
                int totalCount = purchasedCount + availableCount;

                // Each item keeps the parent navigation item's ID and carries the category asset
                // as its parcelable extra, so the destination screen receives the category.
                NavigationItemAsset item = new NavigationItemAsset();
                item.setId(mNavigationItemAsset.getId());
                item.setName(categoryAsset.getName());
                item.setExtraParcelable(categoryAsset);

                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "flashcards":
                        if (totalCount > 0) {
                            // The boolean returned by setupItemData decides between opening the
                            // content and the upgrade screen. The upgrade bundle records a source
                            // string formatted with the category ID.
                            boolean hasAccess = setupItemData(item, categoryType, totalCount, purchasedCount, availableCount, addCategories, true, true);

                            if (hasAccess) {
                                item.setNavigationDestination("flashcards");
                                item.setResourceId(mNavigationItemAsset.getResourceId());
                                item.setExtraInts(categoryIds);
                            } else {
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }

                            sectionLoaderData.items.add(item);
                        }
                        break;

                    case "flashcard_categories":
                    case "term_categories":
                    case "topic_categories":
                    case "attachment_categories":
                    case "web_page_categories":
                    case "mnemonic_categories":
                        if (totalCount > 0) {
                            boolean hasAccess = setupItemData(item, categoryType, totalCount, purchasedCount, availableCount, addCategories, true, true);

                            // More than one entry in categories means subcategories were loaded,
                            // so the item reopens the same destination scoped to this category ID
                            // instead of opening content.
                            if (categories.size() - 1 > 0) {
                                // Open to list of subcategories
                                item.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
                                item.setResourceId(mNavigationItemAsset.getResourceId());
                                item.setExtraInt(categoryAsset.getId());
                            } else {

                                // Topic categories decide about the upgrade screen further below
                                final boolean isTopicBundlesDestination = "topic_categories".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination());

                                // Categories without subcategories and without access go to the
                                // upgrade screen. Topic categories are the exception: they enter
                                // the topic branch, which picks upgrade itself from the counts.
                                if (!hasAccess && !isTopicBundlesDestination) {
                                    item.setNavigationDestination("upgrade");
                                    item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                                } else {
                                    // categoryIds is set for every leaf destination; attachments
                                    // then replace it with only this category's ID.
                                    item.setExtraInts(categoryIds);

                                    switch (mNavigationItemAsset.getNavigationDestination()) {
                                        case "flashcard_categories":
                                            item.setNavigationDestination("flashcards");
                                            break;

                                        case "term_categories":
                                            item.setNavigationDestination("terminology");
                                            break;

                                        case "attachment_categories":
                                            item.setNavigationDestination("attachments");
                                            item.setExtraInts(new int[] {categoryAsset.getId()});
                                            break;

                                        case "web_page_categories":
                                            item.setNavigationDestination("web_pages");
                                            break;

                                        case "mnemonic_categories":
                                            // With more than one mnemonic the list screen opens.
                                            // With exactly one, it is reloaded and the viewer
                                            // opens directly on it; if the reload does not return
                                            // exactly one mnemonic, this branch sets no
                                            // destination.
                                            if (totalCount > 1) {
                                                item.setNavigationDestination("mnemonics");
                                                item.setResourceId(mNavigationItemAsset.getResourceId());
                                                item.setExtraInt(categoryAsset.getId());
                                            } else {
                                                final ArrayList<MnemonicAsset> mnemonics = AssetHelper.loadMnemonics(context.getContentResolver(), String.valueOf(categoryAsset.getId()));

                                                if (mnemonics.size() == 1) {
                                                    final MnemonicAsset mnemonic = mnemonics.get(0);
                                                    item.setNavigationDestination("internal_mnemonic_viewpager");
                                                    item.setResourceId(mnemonic.getId());
                                                    item.setExtraInts(new int[] {mnemonic.getId()});
                                                }
                                            }
                                            break;

                                        case "topic_categories":
                                            item.setNavigationDestination("topics");
                                            item.setExtraInt(categoryAsset.getId());

                                            // When exactly one entry is counted and it is
                                            // purchased, the item opens that topic directly, but
                                            // only if the reload returns exactly one topic and
                                            // that topic is purchased. When the single entry is
                                            // only available, the item goes to upgrade. Two or
                                            // more entries keep the topics list.
                                            if (totalCount == 1) {
                                                if (purchasedCount == 1) {
                                                    final ArrayList<TopicAsset> topics = AssetHelper.loadTopicsForCategoryId(context, categoryAsset.getId(), data);

                                                    if (topics.size() == 1) {
                                                        TopicAsset topic = topics.get(0);
                                                        if (topic.isPurchased()) {
                                                            item.setNavigationDestination("topic");
                                                            item.setResourceId(topic.getId());
                                                        }
                                                    }
                                                } else {
                                                    item.setNavigationDestination("upgrade");
                                                    item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                                                }
                                            }
                                            break;
                                    }
                                }
                            }

                            sectionLoaderData.items.add(item);
                        }
                        break;

                    case "quizzes":
                        if (totalCount > 0) {
                            boolean hasAccess = setupItemData(item, categoryType, totalCount, purchasedCount, availableCount, addCategories, true, true);

                            if (hasAccess) {
                                item.setNavigationDestination("quiz");
                                item.setResourceId(categoryAsset.getId());
                            } else {
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }

                            sectionLoaderData.items.add(item);
                        }
                        break;

                    case "quiz_categories":
                        if (categories.size() - 1 > 0) {
                            // Open to list of quiz categories
                            item.setNavigationDestination("quiz_categories");
                            item.setResourceId(mNavigationItemAsset.getResourceId());
                            item.setExtraInt(categoryAsset.getId());
                            // The categories flag is passed only when something was counted for
                            // this category.
                            setupItemData(item, categoryType, totalCount, purchasedCount, availableCount, addCategories && totalCount > 0, true, true);
                        } else {
                            // A quiz category without subcategories is passed as a count of one.
                            // It counts as purchased only if the category itself is in the
                            // purchased group, so access follows the category rather than its zero
                            // subcategory counts.
                            boolean hasAccess = setupItemData(item, categoryType, 1, purchasedCategories.contains(categoryAsset) ? 1 : 0, 0, addCategories && totalCount > 0, true, true);

                            if (hasAccess) {
                                item.setNavigationDestination("quiz");
                            } else {
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }

                            item.setResourceId(categoryAsset.getId());
                        }

                        sectionLoaderData.items.add(item);
                        break;
                }
            }

            int totalCount;

            // The subtext is produced by running setupItemData on the parent navigation item with
            // the summed totals and reading back its extra string. When nothing was counted, the
            // subtext is left as it was.
            if ((totalCount = totalPurchasedCount + totalAvailableCount) > 0) {
                setupItemData(mNavigationItemAsset, categoryType, totalCount, totalPurchasedCount, totalAvailableCount, addCategories, false, false);
                sectionLoaderData.subtext = mNavigationItemAsset.getExtraString();
                Debug.v("subtext: %s", sectionLoaderData.subtext);
            }
        }

        // Segregate items so that purchased items appear first
        ArrayList<Asset> purchasedList = new ArrayList<>();
        ArrayList<Asset> nonPurchasedList = new ArrayList<>();

        // Partitioning keeps the original relative order inside each group, so items stay in load
        // order after purchased ones move up. The cast requires every item to be a
        // NavigationItemAsset.
        for (Asset item : sectionLoaderData.items) {
            if (((NavigationItemAsset) item).isPurchased()) {
                purchasedList.add(item);
            } else {
                nonPurchasedList.add(item);
            }
        }

        // Add purchased items at the top and non-purchased items at the bottom
        sectionLoaderData.items.clear();
        sectionLoaderData.items.addAll(purchasedList);
        sectionLoaderData.items.addAll(nonPurchasedList);
        Debug.v("Loading time: %dms", System.currentTimeMillis() - startTime);

        return sectionLoaderData;
    }
}
