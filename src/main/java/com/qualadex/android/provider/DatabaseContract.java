/*
 * Builds and reads the content uris through which the app reaches its ContentProvider. Every uri
 * starts at BASE_CONTENT_URI and buildUri assembles it from fixed words and ids; each nested class
 * keeps one table's fixed uris, builders that place ids at known positions, and getters that read
 * them back through segment by position. A builder and its getters form a pair: the index a getter
 * reads is the position its builder wrote, counting the table word as position 0, so reordering a
 * builder's segments means changing the matching getter too. makeContentType and
 * makeContentItemType give the MIME types for a set of rows and for one row.
 */
package com.qualadex.android.provider;

import android.net.Uri;

/**
 * The contract between the {@link DatabaseProvider} and the app: the authority and, per table or
 * view of the data, its content uris, the builders of its uris and the readers of their path
 * segments. The paths are those listed in {@link DatabaseUriEnum}.
 */
public final class DatabaseContract {

    /**
     * A ContentResolver sends each content uri to the provider registered under this exact
     * authority, so this string has to match that registration or none of the uris below will
     * resolve.
     */
    public static final String CONTENT_AUTHORITY = "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider";

    /**
     * All uris in this class grow from this one, so they share scheme and authority and differ
     * only in their paths.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Vendor prefix of the MIME subtype, shared by both type helpers below.
     */
    private static final String VENDOR_TYPE = "vnd.qualadex.";

    /**
     * Private so this holder of constants and static helpers is never instantiated.
     */
    private DatabaseContract() {
    }

    /**
     * Gives the Android MIME type for a set of rows: for typeName "flashcard" the result is
     * "vnd.android.cursor.dir/" followed by VENDOR_TYPE and "flashcard".
     */
    public static String makeContentType(String typeName) {
        return "vnd.android.cursor.dir/" + VENDOR_TYPE + typeName;
    }

    /**
     * Single-row counterpart of makeContentType: same vendor part and name, but after the
     * vnd.android.cursor.item prefix Android uses for one row.
     */
    public static String makeContentItemType(String typeName) {
        return "vnd.android.cursor.item/" + VENDOR_TYPE + typeName;
    }

    /**
     * Builds a uri below {@link #BASE_CONTENT_URI} from path segments.
     */
    static Uri buildUri(String... segments) {
        // Uri objects are immutable; buildUpon starts a new builder holding the base's scheme and
        // authority, so the base uri itself stays unchanged for every later call.
        Uri.Builder builder = BASE_CONTENT_URI.buildUpon();
        for (String segment : segments) {
            // appendPath encodes each segment, so an id or search text containing a slash, space
            // or question mark stays a single segment instead of reshaping the path. With no
            // segments at all the result equals the base uri.
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /**
     * Reads the path segment at the given index.
     */
    static String segment(Uri uri, int index) {
        // getPathSegments returns the decoded segments with the table word at index 0: for a path
        // flashcards/42, index 0 is flashcards and index 1 is 42. An index at or past the count
        // throws IndexOutOfBoundsException rather than returning null, so each getter suits only
        // uris of its builder's shape.
        return uri.getPathSegments().get(index);
    }

    // region Content

    public static class Flashcards {
        /**
         * Whole flashcards table; the builders below put a flashcard id at index 1 or a fixed word
         * there.
         */
        public static final Uri CONTENT_URI = buildUri("flashcards");

        /**
         * The id lands at index 1, exactly where getFlashcardId reads it.
         */
        public static Uri buildFlashcardUri(String flashcardId) {
            return buildUri("flashcards", flashcardId);
        }

        /**
         * Three segments, flashcards, the id, answers; the three dir builders below keep the id at
         * index 1 and only change the last word, so getFlashcardId works on all of them.
         */
        public static Uri buildAnswersDirUri(String flashcardId) {
            return buildUri("flashcards", flashcardId, "answers");
        }

        public static Uri buildImagesDirUri(String flashcardId) {
            return buildUri("flashcards", flashcardId, "images");
        }

        public static Uri buildMnemonicsDirUri(String flashcardId) {
            return buildUri("flashcards", flashcardId, "mnemonics");
        }

        public static Uri buildAttachmentsDirUri(String flashcardId) {
            return buildUri("flashcards", flashcardId, "attachments");
        }

        /**
         * The fixed word user_quizzes takes index 1 and the id moves to index 2, read by
         * getUserQuizzesFlashcardId; getFlashcardId on this uri returns user_quizzes instead.
         */
        public static Uri buildUserQuizzesFlashcardUri(String flashcardId) {
            return buildUri("flashcards", "user_quizzes", flashcardId);
        }

        /**
         * Same layout as the user quizzes uri: mnemonic_id at index 1, the mnemonic id at index 2,
         * read back by getFlashcardsMnemonicId.
         */
        public static Uri buildFlashcardsMnemonicUri(String mnemonicId) {
            return buildUri("flashcards", "mnemonic_id", mnemonicId);
        }

        /**
         * For flashcards/42/images this returns 42; on the two fixed-word uris above it returns
         * the word, not an id.
         */
        public static String getFlashcardId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getUserQuizzesFlashcardId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getFlashcardsMnemonicId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Join-table uri with no id and no builder or getter, like FlashcardsMnemonics and
     * FlashcardsAttachments below.
     */
    public static class FlashcardsImages {
        public static final Uri CONTENT_URI = buildUri("flashcards_images");
    }

    public static class FlashcardsMnemonics {
        public static final Uri CONTENT_URI = buildUri("flashcards_mnemonics");
    }

    public static class FlashcardsAttachments {
        public static final Uri CONTENT_URI = buildUri("flashcards_attachments");
    }

    public static class Categories {
        public static final Uri CONTENT_URI = buildUri("categories");
        /**
         * These two fixed uris have the same two-segment shape buildCategoryUri gives for the ids
         * subcategories and resume.
         */
        public static final Uri CONTENT_URI_SUBCATEGORIES = buildUri("categories", "subcategories");
        public static final Uri CONTENT_URI_RESUME = buildUri("categories", "resume");

        public static Uri buildCategoryUri(String categoryId) {
            return buildUri("categories", categoryId);
        }

        /**
         * categories, the category id, mnemonics: the id stays at index 1 for getCategoryId, as it
         * does in buildWebPagesDirUri.
         */
        public static Uri buildMnemonicsDirUri(String categoryId) {
            return buildUri("categories", categoryId, "mnemonics");
        }

        public static Uri buildWebPagesDirUri(String categoryId) {
            return buildUri("categories", categoryId, "web_pages");
        }

        /**
         * The parent category id goes to index 2 after the fixed word category_stats, where
         * getCategoryStatsIdUri reads it.
         */
        public static Uri buildCategoryStatsUri(String parentCategoryId) {
            return buildUri("categories", "category_stats", parentCategoryId);
        }

        /**
         * Four segments with the id last at index 3, read back by
         * getCategoryRecursiveFlashcardsIdUri.
         */
        public static Uri buildCategoryRecursiveFlashcardsUri(String categoryId) {
            return buildUri("categories", "category_recursive_flashcards", "category_id", categoryId);
        }

        /**
         * Takes a category type id, not a category id; it lands at index 2 for
         * getQuizzesCategoryTypeId.
         */
        public static Uri buildQuizzesUri(String categoryTypeId) {
            return buildUri("categories", "quizzes", categoryTypeId);
        }

        /**
         * Five segments with the category id at 1 and the status id at 4: category 7 and status 2
         * give categories/7/flashcards/flashcard_status_id/2, so getCategoryId returns 7 and
         * getFlashcardStatusId returns 2.
         */
        public static Uri buildFlashcardsWithStatusUri(String categoryId, String flashcardStatusId) {
            return buildUri("categories", categoryId, "flashcards", "flashcard_status_id", flashcardStatusId);
        }

        /**
         * Same positions as the status builder, only the word at index 3 differs, so getCategoryId
         * and getFlashcardStatusId read this uri as well.
         */
        public static Uri buildFlashcardsUnansweredUri(String categoryId, String flashcardStatusId) {
            return buildUri("categories", categoryId, "flashcards", "flashcard_state_unanswered", flashcardStatusId);
        }

        /**
         * Only four segments, so getCategoryId works on it but getFlashcardStatusId and
         * getFlashcardStateCorrect would throw.
         */
        public static Uri buildFlashcardsSavedUri(String categoryId) {
            return buildUri("categories", categoryId, "flashcards", "flashcard_saved_status");
        }

        /**
         * The correct value is passed as a string and sits at index 4, read by
         * getFlashcardStateCorrect.
         */
        public static Uri buildFlashcardsWithStateCorrectUri(String categoryId, String correct) {
            return buildUri("categories", categoryId, "flashcards", "flashcard_state_correct", correct);
        }

        /**
         * Index 1 holds the category id for buildCategoryUri, both dir builders and the four
         * flashcard builders; on the stats, quizzes, recursive or fixed uris it returns the fixed
         * word instead.
         */
        public static String getCategoryId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getCategoryStatsIdUri(Uri uri) {
            return segment(uri, 2);
        }

        /**
         * Reads index 3, the id position in four-segment uris such as the recursive flashcards
         * one.
         */
        public static String getCategoryTypeRecursiveAssetsIdUri(Uri uri) {
            return segment(uri, 3);
        }

        public static String getCategoryRecursiveFlashcardsIdUri(Uri uri) {
            return segment(uri, 3);
        }

        public static String getQuizzesCategoryTypeId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getFlashcardStatusId(Uri uri) {
            return segment(uri, 4);
        }

        /**
         * Same index as getFlashcardStatusId; both read position 4, and the builder that made the
         * uri decides which meaning the value has.
         */
        public static String getFlashcardStateCorrect(Uri uri) {
            return segment(uri, 4);
        }
    }

    /**
     * Join-table uri with no id, like CategoriesWebPages.
     */
    public static class CategoriesMnemonics {
        public static final Uri CONTENT_URI = buildUri("categories_mnemonics");
    }

    public static class CategoriesWebPages {
        public static final Uri CONTENT_URI = buildUri("categories_web_pages");
    }

    public static class Answers {
        public static final Uri CONTENT_URI = buildUri("answers");

        /**
         * The answer id sits at index 1, where getAnswerId reads it.
         */
        public static Uri buildAnswerUri(String answerId) {
            return buildUri("answers", answerId);
        }

        public static String getAnswerId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Images {
        public static final Uri CONTENT_URI = buildUri("images");

        /**
         * The image id sits at index 1 for getImageId.
         */
        public static Uri buildImageUri(String imageId) {
            return buildUri("images", imageId);
        }

        public static String getImageId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class SyncHistory {
        /**
         * sync_history then the row id, a two-segment uri readable at index 1 with segment.
         */
        public static Uri buildSyncHistoryUri(String syncHistoryId) {
            return buildUri("sync_history", syncHistoryId);
        }

        /**
         * A whole asset uri string becomes one segment: appendPath encodes its slashes and colon,
         * so getAssetUri returns the string unchanged from index 2.
         */
        public static Uri buildSyncHistoryAssetUri(String assetUri) {
            return buildUri("sync_history", "asset_uri", assetUri);
        }

        /**
         * Only for uris from buildSyncHistoryAssetUri; buildSyncHistoryUri's two segments would
         * make it throw.
         */
        public static String getAssetUri(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class SyncUserHistory {
        public static Uri buildSyncUserHistoryUri(String syncUserHistoryId) {
            return buildUri("sync_user_history", syncUserHistoryId);
        }

        /**
         * Same layout as SyncHistory.buildSyncHistoryAssetUri under the sync_user_history word, so
         * the asset uri string is again at index 2.
         */
        public static Uri buildSyncUserHistoryAssetUri(String assetUri) {
            return buildUri("sync_user_history", "asset_uri", assetUri);
        }

        public static String getAssetUri(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Cases {
        public static final Uri CONTENT_URI = buildUri("cases");

        public static Uri buildCaseUri(String caseId) {
            return buildUri("cases", caseId);
        }

        /**
         * cases, the case id, images: the id stays at index 1 for getCaseId.
         */
        public static Uri buildImagesDirUri(String caseId) {
            return buildUri("cases", caseId, "images");
        }

        public static String getCaseId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * Join-table uri between cases and images, with no id.
     */
    public static class CasesImages {
        public static final Uri CONTENT_URI = buildUri("cases_images");
    }

    public static class Mnemonics {
        public static final Uri CONTENT_URI = buildUri("mnemonics");

        public static Uri buildMnemonicUri(String mnemonicId) {
            return buildUri("mnemonics", mnemonicId);
        }

        /**
         * mnemonics, the mnemonic id, images: getMnemonicId still reads index 1.
         */
        public static Uri buildImagesDirUri(String mnemonicId) {
            return buildUri("mnemonics", mnemonicId, "images");
        }

        public static String getMnemonicId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class MnemonicsImages {
        public static final Uri CONTENT_URI = buildUri("mnemonics_images");
    }

    public static class MnemonicSubtopics {
        public static final Uri CONTENT_URI = buildUri("mnemonic_subtopics");

        public static Uri buildMnemonicSubtopicUri(String mnemonicSubtopicId) {
            return buildUri("mnemonic_subtopics", mnemonicSubtopicId);
        }

        /**
         * The fixed word mnemonics sits at index 1, so the mnemonic id is at index 2 and
         * getMnemonicSubtopicId on this uri would return mnemonics.
         */
        public static Uri buildMnemonicUri(String mnemonicId) {
            return buildUri("mnemonic_subtopics", "mnemonics", mnemonicId);
        }

        public static String getMnemonicSubtopicId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getMnemonicId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class ProductVarTypes {
        public static final Uri CONTENT_URI = buildUri("product_var_types");

        /**
         * Takes a key rather than a numeric id and places it at index 1.
         */
        public static Uri buildProductVarTypeUri(String key) {
            return buildUri("product_var_types", key);
        }

        /**
         * product_var_types, the key, product_vars: the type key stays at index 1.
         */
        public static Uri buildProductVarDirUri(String key) {
            return buildUri("product_var_types", key, "product_vars");
        }

        /**
         * Reads the same position as getProductVarTypeKey; both return whatever the two builders
         * put at index 1.
         */
        public static String getProductVarTypeId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getProductVarTypeKey(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class ProductVars {
        public static final Uri CONTENT_URI = buildUri("product_vars");

        /**
         * The product var id sits at index 1 for getProductVarId.
         */
        public static Uri buildProductVarUri(String productVarId) {
            return buildUri("product_vars", productVarId);
        }

        public static String getProductVarId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class App {
        /**
         * Only a table uri, with no builder or getter.
         */
        public static final Uri CONTENT_URI = buildUri("app");
    }

    public static class CategoryTypes {
        public static final Uri CONTENT_URI = buildUri("category_types");
        /**
         * Same shape as buildCategoryTypeUri gives for the id navigation_destination.
         */
        public static final Uri CONTENT_URI_NAVIGATION_DESTINATION = buildUri("category_types", "navigation_destination");

        public static Uri buildCategoryTypeUri(String categoryTypeId) {
            return buildUri("category_types", categoryTypeId);
        }

        public static String getCategoryTypeId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class WebPages {
        public static final Uri CONTENT_URI = buildUri("web_pages");

        public static Uri buildWebPageUri(String webPageId) {
            return buildUri("web_pages", webPageId);
        }

        public static String getWebPageId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class ExamStrategies {
        public static final Uri CONTENT_URI = buildUri("exam_strategies");

        public static Uri buildExamStrategyUri(String examStrategyId) {
            return buildUri("exam_strategies", examStrategyId);
        }

        public static String getExamStrategyId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class StudyStrategies {
        public static final Uri CONTENT_URI = buildUri("study_strategies");

        public static Uri buildStudyStrategyUri(String studyStrategyId) {
            return buildUri("study_strategies", studyStrategyId);
        }

        public static String getStudyStrategyId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class PurchaseOrders {
        public static final Uri CONTENT_URI = buildUri("purchase_orders");
        /**
         * Each OWNED constant is two segments, purchase_orders and one fixed word, the shape
         * buildPurchaseOrderUri gives for an id.
         */
        public static final Uri CONTENT_URI_OWNED = buildUri("purchase_orders", "owned");
        public static final Uri CONTENT_URI_OWNED_INCLUDE_EXPIRED = buildUri("purchase_orders", "owned_expired");
        public static final Uri CONTENT_URI_OWNED_EXCLUDE_TRIAL = buildUri("purchase_orders", "owned_trial");
        public static final Uri CONTENT_URI_OWNED_CATEGORY_IDS = buildUri("purchase_orders", "owned_category_ids");
        public static final Uri CONTENT_URI_OWNED_NAVIGATION_ITEM_IDS = buildUri("purchase_orders", "owned_navigation_item_ids");
        public static final Uri CONTENT_URI_OWNED_ATTACHMENT_IDS = buildUri("purchase_orders", "owned_attachment_ids");
        public static final Uri CONTENT_URI_OWNED_MONOGRAPH_IDS = buildUri("purchase_orders", "owned_monograph_ids");
        public static final Uri CONTENT_URI_OWNED_TOPIC_IDS = buildUri("purchase_orders", "owned_topic_ids");
        public static final Uri CONTENT_URI_OWNED_FEATURES = buildUri("purchase_orders", "owned_features");
        public static final Uri CONTENT_URI_OWNED_FLASHCARD_IDS = buildUri("purchase_orders", "owned_flashcard_ids");
        public static final Uri CONTENT_URI_OWNED_MNEMONIC_IDS = buildUri("purchase_orders", "owned_mnemonic_ids");
        public static final Uri CONTENT_URI_OWNED_LEARNING_MODULE_IDS = buildUri("purchase_orders", "owned_learning_module_ids");

        /**
         * The id at index 1 is kept by the five dir builders below, which add a third word naming
         * the linked table.
         */
        public static Uri buildPurchaseOrderUri(String purchaseOrderId) {
            return buildUri("purchase_orders", purchaseOrderId);
        }

        public static Uri buildCategoriesDirUri(String purchaseOrderId) {
            return buildUri("purchase_orders", purchaseOrderId, "categories");
        }

        public static Uri buildNavigationItemsDirUri(String purchaseOrderId) {
            return buildUri("purchase_orders", purchaseOrderId, "navigation_items");
        }

        public static Uri buildAttachmentsDirUri(String purchaseOrderId) {
            return buildUri("purchase_orders", purchaseOrderId, "attachments");
        }

        public static Uri buildFeaturesDirUri(String purchaseOrderId) {
            return buildUri("purchase_orders", purchaseOrderId, "features");
        }

        public static Uri buildLearningModulesDirUri(String purchaseOrderId) {
            return buildUri("purchase_orders", purchaseOrderId, "learning_modules");
        }

        /**
         * Returns index 1: the order id for the plain and dir uris, the fixed word on an OWNED
         * constant.
         */
        public static String getPurchaseOrderId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * The five join-table uris here match, word for word, the third segments of the five
     * PurchaseOrders dir builders.
     */
    public static class PurchaseOrdersCategories {
        public static final Uri CONTENT_URI = buildUri("purchase_orders_categories");
    }

    public static class PurchaseOrdersNavigationItems {
        public static final Uri CONTENT_URI = buildUri("purchase_orders_navigation_items");
    }

    public static class PurchaseOrdersAttachments {
        public static final Uri CONTENT_URI = buildUri("purchase_orders_attachments");
    }

    public static class PurchaseOrdersFeatures {
        public static final Uri CONTENT_URI = buildUri("purchase_orders_features");
    }

    public static class PurchaseOrdersLearningModules {
        public static final Uri CONTENT_URI = buildUri("purchase_orders_learning_modules");
    }

    public static class PurchaseOrderTypes {
        public static final Uri CONTENT_URI = buildUri("purchase_order_types");

        /**
         * The type id sits at index 1 for getPurchaseOrderTypeId.
         */
        public static Uri buildPurchaseOrderTypeUri(String purchaseOrderTypeId) {
            return buildUri("purchase_order_types", purchaseOrderTypeId);
        }

        public static String getPurchaseOrderTypeId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * Reached only through its table uri, like FlashcardStatuses.
     */
    public static class CategoryStatuses {
        public static final Uri CONTENT_URI = buildUri("category_statuses");
    }

    public static class FlashcardStatuses {
        public static final Uri CONTENT_URI = buildUri("flashcard_statuses");
    }

    public static class MathmlImages {
        public static final Uri CONTENT_URI = buildUri("mathml_images");

        /**
         * Keyed by a name instead of an id; appendPath encodes it, so a name with spaces or
         * slashes stays one segment and getMathmlImageName returns it decoded.
         */
        public static Uri buildMathmlImageUri(String name) {
            return buildUri("mathml_images", name);
        }

        public static String getMathmlImageName(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class User {
        public static final Uri CONTENT_URI = buildUri("user");

        /**
         * The user id sits at index 1 for getUserId.
         */
        public static Uri buildUserUri(String userId) {
            return buildUri("user", userId);
        }

        public static String getUserId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class NavigationIcons {
        public static final Uri CONTENT_URI = buildUri("navigation_icons");

        /**
         * The icon id sits at index 1 for getNavigationIconId.
         */
        public static Uri buildNavigationIconUri(String navigationIconId) {
            return buildUri("navigation_icons", navigationIconId);
        }

        public static String getNavigationIconId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class NavigationItems {
        public static final Uri CONTENT_URI = buildUri("navigation_items");

        public static Uri buildNavigationItemUri(String navigationItemId) {
            return buildUri("navigation_items", navigationItemId);
        }

        /**
         * navigation_items, the item id, purchase_orders: the reverse direction of
         * PurchaseOrders.buildNavigationItemsDirUri, with the item id still at index 1.
         */
        public static Uri buildPurchaseOrderDirUri(String navigationItemId) {
            return buildUri("navigation_items", navigationItemId, "purchase_orders");
        }

        public static String getNavigationItemId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class NavigationGroups {
        public static final Uri CONTENT_URI = buildUri("navigation_groups");

        /**
         * The group id sits at index 1 for getNavigationGroupId.
         */
        public static Uri buildNavigationGroupUri(String navigationGroupId) {
            return buildUri("navigation_groups", navigationGroupId);
        }

        public static String getNavigationGroupId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Attachments {
        public static final Uri CONTENT_URI = buildUri("attachments");

        /**
         * The attachment id sits at index 1 for getAttachmentId.
         */
        public static Uri buildAttachmentUri(String attachmentId) {
            return buildUri("attachments", attachmentId);
        }

        public static String getAttachmentId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class CrossSells {
        public static final Uri CONTENT_URI = buildUri("cross_sells");

        /**
         * Puts the cross sell id at index 1.
         */
        public static Uri buildCrossSellUri(String crossSellId) {
            return buildUri("cross_sells", crossSellId);
        }
    }

    public static class Hotspots {
        public static final Uri CONTENT_URI = buildUri("hotspots");

        /**
         * The hotspot id sits at index 1 for getHotspotId.
         */
        public static Uri buildHotspotUri(String hotspotId) {
            return buildUri("hotspots", hotspotId);
        }

        public static String getHotspotId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Exhibits {
        public static final Uri CONTENT_URI = buildUri("exhibits");

        public static Uri buildExhibitUri(String exhibitId) {
            // Puts the fixed word exhibit_id at index 1 and the exhibit id at index 2, while
            // buildExhibitItemUri puts an item id directly at index 1; getExhibitItemId on this
            // uri would return exhibit_id.
            return buildUri("exhibits", "exhibit_id", exhibitId);
        }

        public static Uri buildExhibitItemUri(String exhibitItemId) {
            return buildUri("exhibits", exhibitItemId);
        }

        public static String getExhibitId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getExhibitItemId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class UserQuiz {
        public static final Uri CONTENT_URI = buildUri("user_quizzes");
        /**
         * Three two-segment fixed uris shaped like buildUserQuizUri, with a word in place of the
         * id.
         */
        public static final Uri CONTENT_URI_CATEGORY_STATES = buildUri("user_quizzes", "category_states");
        public static final Uri CONTENT_URI_UNSYNCED = buildUri("user_quizzes", "unsynced");
        public static final Uri CONTENT_URI_DELETED = buildUri("user_quizzes", "deleted");

        /**
         * Built on each call rather than kept as a constant; the result is user_quizzes/all, again
         * the shape of a single-quiz uri.
         */
        public static Uri buildUserQuizzesAllUri() {
            return buildUri("user_quizzes", "all");
        }

        public static Uri buildUserQuizUri(String userQuizId) {
            return buildUri("user_quizzes", userQuizId);
        }

        /**
         * UserQuizzesFlashcards.buildUserQuizUri also calls this, so both classes give the same
         * per-quiz uri.
         */
        public static Uri buildFlashcardsDirUri(String userQuizId) {
            return buildUri("user_quizzes", userQuizId, "flashcards");
        }

        /**
         * Index 1 holds the quiz id for buildUserQuizUri and buildFlashcardsDirUri, and the fixed
         * word for the constants and the all uri.
         */
        public static String getUserQuizId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class UserQuizzesFlashcards {
        public static final Uri CONTENT_URI = buildUri("user_quizzes_flashcards");

        /**
         * The per-quiz uri starts with user_quizzes; only CONTENT_URI starts with this class's
         * table word.
         */
        public static Uri buildUserQuizUri(String userQuizId) {
            return UserQuiz.buildFlashcardsDirUri(userQuizId);
        }
    }

    public static class Themes {
        public static final Uri CONTENT_URI = buildUri("themes");

        /**
         * The theme id sits at index 1 for getThemeId.
         */
        public static Uri buildThemeUri(String themeId) {
            return buildUri("themes", themeId);
        }

        public static String getThemeId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Certifications {
        public static final Uri CONTENT_URI = buildUri("certifications");
        /**
         * Same shape as buildCertificationUri gives for the id available.
         */
        public static final Uri CONTENT_URI_AVAILABLE = buildUri("certifications", "available");

        public static Uri buildCertificationUri(String certificationId) {
            return buildUri("certifications", certificationId);
        }

        public static String getCertificationId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class UserCertifications {
        public static final Uri CONTENT_URI = buildUri("user_certifications");

        public static Uri buildUserCertificationUri(String userCertificationId) {
            return buildUri("user_certifications", userCertificationId);
        }

        public static String getUserCertificationId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class CertificationFlashcards {
        public static final Uri CONTENT_URI = buildUri("certification_flashcards");

        /**
         * Five segments: the user certification id at index 2 after user_certification_id, the
         * certification flashcard id at index 4 after certification_flashcard_id.
         */
        public static Uri buildCertificationFlashcardUri(String userCertificationId, String certificationFlashcardId) {
            return buildUri("certification_flashcards", "user_certification_id", userCertificationId,
                    "certification_flashcard_id", certificationFlashcardId);
        }

        /**
         * Same positions as the builder above with category_id at index 3, so getCategoryId and
         * getCertificationFlashcardId both read index 4 and the caller has to know which builder
         * made the uri.
         */
        public static Uri buildCategoryUri(String userCertificationId, String categoryId) {
            return buildUri("certification_flashcards", "user_certification_id", userCertificationId,
                    "category_id", categoryId);
        }

        /**
         * Works on uris from either builder, since both put this id at index 2.
         */
        public static String getUserCertificationId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCertificationFlashcardId(Uri uri) {
            return segment(uri, 4);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 4);
        }
    }

    public static class Monographs {
        public static final Uri CONTENT_URI = buildUri("monographs");

        /**
         * The monograph id sits at index 1 for getMonographId.
         */
        public static Uri buildMonographUri(String monographId) {
            return buildUri("monographs", monographId);
        }

        public static String getMonographId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class MonographsCategories {
        public static final Uri CONTENT_URI = buildUri("monographs_categories");

        /**
         * Puts the monograph id at index 1 of the join-table uri, the same place
         * Monographs.getMonographId reads.
         */
        public static Uri buildMonographUri(String monographId) {
            return buildUri("monographs_categories", monographId);
        }
    }

    public static class MonographDrugNames {
        public static final Uri CONTENT_URI = buildUri("monograph_drug_names");

        /**
         * Keyed by the drug name itself, which appendPath encodes into one segment;
         * getMonographDrugName returns it decoded.
         */
        public static Uri buildMonographDrugNameUri(String name) {
            return buildUri("monograph_drug_names", name);
        }

        public static String getMonographDrugName(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Annotations {
        public static final Uri CONTENT_URI = buildUri("annotations");

        /**
         * The annotation id sits at index 1 for getAnnotationId.
         */
        public static Uri buildAnnotationUri(String annotationId) {
            return buildUri("annotations", annotationId);
        }

        public static String getAnnotationId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Topics {
        public static final Uri CONTENT_URI = buildUri("topics");

        public static Uri buildTopicUri(String topicId) {
            return buildUri("topics", topicId);
        }

        /**
         * The root topic id sits at index 2 after last_viewed_topic, read back with
         * getRootTopicId; getTopicId on this uri would return last_viewed_topic.
         */
        public static Uri buildLastViewedTopicUri(String rootTopicId) {
            return buildUri("topics", "last_viewed_topic", rootTopicId);
        }

        public static String getTopicId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getRootTopicId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class AppDashboards {
        public static final Uri CONTENT_URI = buildUri("app_dashboards");
        /**
         * Same three-segment shape as buildDashboardWidgetsDirUri gives for the id all.
         */
        public static final Uri CONTENT_URI_ALL_DASHBOARD_WIDGETS = buildUri("app_dashboards", "all", "dashboard_widgets");

        public static Uri buildAppDashboardUri(String appDashboardId) {
            return buildUri("app_dashboards", appDashboardId);
        }

        /**
         * app_dashboards, the dashboard id, dashboard_widgets; the id stays at index 1 for
         * getAppDashboardId.
         */
        public static Uri buildDashboardWidgetsDirUri(String appDashboardId) {
            return buildUri("app_dashboards", appDashboardId, "dashboard_widgets");
        }

        public static String getAppDashboardId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class DashboardWidgets {
        public static final Uri CONTENT_URI = buildUri("dashboard_widgets");

        /**
         * The widget id sits at index 1 for getDashboardWidgetId.
         */
        public static Uri buildDashboardWidgetUri(String dashboardWidgetId) {
            return buildUri("dashboard_widgets", dashboardWidgetId);
        }

        public static String getDashboardWidgetId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class AppDashboardsDashboardWidgets {
        public static final Uri CONTENT_URI = buildUri("app_dashboards_dashboard_widgets");

        public static Uri buildAppDashboardUri(String appDashboardId) {
            // Delegates, so this uri starts with app_dashboards and its dashboard id is readable
            // at index 1 with AppDashboards.getAppDashboardId.
            return AppDashboards.buildDashboardWidgetsDirUri(appDashboardId);
        }
    }

    public static class Groupings {
        public static final Uri CONTENT_URI = buildUri("groupings");

        /**
         * The grouping id sits at index 1 for getGroupingId.
         */
        public static Uri buildGroupingUri(String groupingId) {
            return buildUri("groupings", groupingId);
        }

        public static String getGroupingId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Classifications {
        public static final Uri CONTENT_URI = buildUri("classifications");

        /**
         * The classification id sits at index 1 for getClassificationId.
         */
        public static Uri buildClassificationUri(String classificationId) {
            return buildUri("classifications", classificationId);
        }

        public static String getClassificationId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class UserProfileConfigurations {
        /**
         * The table word is the singular user_profile_configuration for every uri of this class.
         */
        public static final Uri CONTENT_URI = buildUri("user_profile_configuration");

        public static Uri buildUserProfileConfigurationUri(String userProfileConfigurationId) {
            return buildUri("user_profile_configuration", userProfileConfigurationId);
        }

        /**
         * The column name goes to index 2 after user_profile_column_name; being a name, it may
         * hold characters appendPath has to encode.
         */
        public static Uri buildUserProfileColumnNameUri(String userProfileColumnName) {
            return buildUri("user_profile_configuration", "user_profile_column_name", userProfileColumnName);
        }

        public static String getUserProfileConfigurationId(Uri uri) {
            return segment(uri, 1);
        }

        /**
         * Only for column-name uris; on buildUserProfileConfigurationUri's two segments it would
         * throw.
         */
        public static String getUserProfileConfigurationUserProfileColumnName(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class LearningModules {
        public static final Uri CONTENT_URI = buildUri("learning_modules");

        /**
         * The module id sits at index 1 for getLearningModuleId.
         */
        public static Uri buildLearningModuleUri(String learningModuleId) {
            return buildUri("learning_modules", learningModuleId);
        }

        public static String getLearningModuleId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class ModuleSections {
        public static final Uri CONTENT_URI = buildUri("module_sections");

        /**
         * The section id sits at index 1 for getModuleSectionId.
         */
        public static Uri buildModuleSectionUri(String moduleSectionId) {
            return buildUri("module_sections", moduleSectionId);
        }

        public static String getModuleSectionId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Decks {
        public static final Uri CONTENT_URI = buildUri("decks");

        /**
         * The deck id sits at index 1 for getDeckId, as the card id does in Cards.
         */
        public static Uri buildDeckUri(String deckId) {
            return buildUri("decks", deckId);
        }

        public static String getDeckId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Cards {
        public static final Uri CONTENT_URI = buildUri("cards");

        public static Uri buildCardUri(String cardId) {
            return buildUri("cards", cardId);
        }

        public static String getCardId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class DashboardWidgetsDecks {
        public static final Uri CONTENT_URI = buildUri("dashboard_widgets_decks");

        public static Uri buildDashboardWidgetsDeckUri(String dashboardWidgetsDeckId) {
            return buildUri("dashboard_widgets_decks", dashboardWidgetsDeckId);
        }

        /**
         * Takes a dashboard widget id and puts it at index 2 after decks, for
         * getDashboardWidgetId; getDashboardWidgetsDeckId on this uri would return decks.
         */
        public static Uri buildDecksUri(String dashboardWidgetId) {
            return buildUri("dashboard_widgets_decks", "decks", dashboardWidgetId);
        }

        public static String getDashboardWidgetsDeckId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getDashboardWidgetId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class QuestionnaireState {
        public static final Uri CONTENT_URI = buildUri("questionnaire_state");

        /**
         * Five segments alternating word and id: the user id at index 2, the questionnaire id at
         * index 4.
         */
        public static Uri buildStateUri(String hltUserId, String questionnaireId) {
            return buildUri("questionnaire_state", "user", hltUserId, "questionnaire", questionnaireId);
        }

        /**
         * Adds question and its id, so the question id is at index 6 while the user and
         * questionnaire ids keep their positions, letting getHltUserId and getQuestionnaireId read
         * both overloads.
         */
        public static Uri buildStateUri(String hltUserId, String questionnaireId, String questionId) {
            return buildUri("questionnaire_state", "user", hltUserId, "questionnaire", questionnaireId,
                    "question", questionId);
        }

        public static String getHltUserId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getQuestionnaireId(Uri uri) {
            return segment(uri, 4);
        }

        /**
         * Only for the three-argument uri: the two-argument one has five segments, so index 6
         * throws.
         */
        public static String getQuestionId(Uri uri) {
            return segment(uri, 6);
        }
    }

    /**
     * Product associations place assets (topics, attachments, flashcards, learning modules,
     * groupings) in categories.
     */
    public static class ProductAssociations {
        public static final Uri CONTENT_URI = buildUri("product_associations");
        /**
         * Type-only uris of two segments; the learning module states constant adds states as a
         * third.
         */
        public static final Uri CONTENT_URI_TYPE_TOPICS = buildUri("product_associations", "topics");
        public static final Uri CONTENT_URI_TYPE_ATTACHMENTS = buildUri("product_associations", "attachments");
        public static final Uri CONTENT_URI_TYPE_FLASHCARDS = buildUri("product_associations", "flashcards");
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES = buildUri("product_associations", "learning_modules");
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULE_STATES = buildUri("product_associations", "learning_modules", "states");

        public static Uri buildProductAssociationUri(String productAssociationId) {
            return buildUri("product_associations", productAssociationId);
        }

        /**
         * Type word at index 1, category_types at 2, the id at 3 for getCategoryTypeId; the
         * attachments, learning modules and interactive case studies builders share this layout.
         */
        public static Uri buildTopicsCategoryTypeUri(String categoryTypeId) {
            return buildUri("product_associations", "topics", "category_types", categoryTypeId);
        }

        /**
         * Same four-segment layout with categories at index 2, so getCategoryId also reads the id
         * at index 3.
         */
        public static Uri buildTopicsCategoryUri(String categoryId) {
            return buildUri("product_associations", "topics", "categories", categoryId);
        }

        public static Uri buildAttachmentsCategoryTypeUri(String categoryTypeId) {
            return buildUri("product_associations", "attachments", "category_types", categoryTypeId);
        }

        public static Uri buildAttachmentsCategoryUri(String categoryId) {
            return buildUri("product_associations", "attachments", "categories", categoryId);
        }

        /**
         * Category id at index 3, then a fifth segment flashcards: category 9 gives
         * product_associations/flashcards/categories/9/flashcards, and getCategoryId returns 9.
         */
        public static Uri buildFlashcardsCategoryUri(String categoryId) {
            return buildUri("product_associations", "flashcards", "categories", categoryId, "flashcards");
        }

        /**
         * The word flashcards appears at both index 1 and 2, leaving the flashcard id at index 3
         * for getFlashcardId, with categories after it.
         */
        public static Uri buildFlashcardCategoriesUri(String flashcardId) {
            return buildUri("product_associations", "flashcards", "flashcards", flashcardId, "categories");
        }

        /**
         * Ids at 3 and 5: category 9 and flashcard 42 give
         * product_associations/flashcards/category_id/9/flashcard_id/42, read by
         * getFlashcardCategoryCategoryId and getFlashcardCategoryFlashcardId.
         */
        public static Uri buildFlashcardCategoryUri(String categoryId, String flashcardId) {
            return buildUri("product_associations", "flashcards", "category_id", categoryId, "flashcard_id", flashcardId);
        }

        /**
         * Only three segments with the flashcard id at index 2, read by getFlashcardIdUri;
         * getFlashcardId would throw on it.
         */
        public static Uri buildFlashcardUri(String flashcardId) {
            return buildUri("product_associations", "flashcards", flashcardId);
        }

        public static Uri buildLearningModulesCategoryTypeUri(String categoryTypeId) {
            return buildUri("product_associations", "learning_modules", "category_types", categoryTypeId);
        }

        public static Uri buildInteractiveCaseStudiesCategoryTypeUri(String categoryTypeId) {
            return buildUri("product_associations", "interactive_case_studies", "category_types", categoryTypeId);
        }

        /**
         * The four getters at index 3 return the same segment; the name only tells which builder
         * the caller used.
         */
        public static String getCategoryTypeId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getFlashcardId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getFlashcardCategoryCategoryId(Uri uri) {
            return segment(uri, 3);
        }

        /**
         * Valid only for buildFlashcardCategoryUri, the one builder here with six segments.
         */
        public static String getFlashcardCategoryFlashcardId(Uri uri) {
            return segment(uri, 5);
        }

        /**
         * Index 2, the id directly after the type word, the position buildFlashcardUri uses.
         */
        public static String getTopicIdUri(Uri uri) {
            return segment(uri, 2);
        }

        public static String getAttachmentIdUri(Uri uri) {
            return segment(uri, 2);
        }

        public static String getFlashcardIdUri(Uri uri) {
            return segment(uri, 2);
        }
    }

    /**
     * Asset associations link an asset (a) in a context to another asset (b).
     */
    public static class AssetAssociations {
        public static final Uri CONTENT_URI = buildUri("asset_associations");

        public static Uri buildAssetAssociationUri(String assetAssociationId) {
            return buildUri("asset_associations", assetAssociationId);
        }

        /**
         * @param context "context_question" or "context_rationale"
         * @param type    "attachments", "topics" or "flashcards"
         */
        public static Uri buildFlashcardContextUri(String flashcardId, String context, String type) {
            // context comes before the id, so the flashcard id stays at index 3 whatever the
            // context, and type is the fifth segment: context_question, 42 and topics give
            // asset_associations/flashcards/context_question/42/topics.
            return buildUri("asset_associations", "flashcards", context, flashcardId, type);
        }

        /**
         * @param type "attachments", "topics" or "flashcards"
         */
        public static Uri buildTopicContentUri(String topicId, String type) {
            // The fixed context_content at index 2 keeps the topic id at index 3, the same place
            // as in the flashcard layout, so getTopicId reads it.
            return buildUri("asset_associations", "topics", "context_content", topicId, type);
        }

        /**
         * Four segments with the topic id last at index 3, like buildTopicAssetTrayUri.
         */
        public static Uri buildTopicPrimaryActionUri(String topicId) {
            return buildUri("asset_associations", "topics", "context_primary_action", topicId);
        }

        public static Uri buildTopicAssetTrayUri(String topicId) {
            return buildUri("asset_associations", "topics", "context_asset_tray", topicId);
        }

        /**
         * Takes a flashcard id and places it at index 3 after exhibits and groupings, read back by
         * getExhibitFlashcardId.
         */
        public static Uri buildExhibitGroupingUri(String flashcardId) {
            return buildUri("asset_associations", "exhibits", "groupings", flashcardId);
        }

        /**
         * The grouping id sits at index 2, with a fourth word naming what is wanted;
         * buildGroupingAssetAssociationsUri keeps the same position.
         */
        public static Uri buildGroupingTopicsUri(String groupingId) {
            return buildUri("asset_associations", "groupings", groupingId, "topics");
        }

        public static Uri buildGroupingAssetAssociationsUri(String groupingId) {
            return buildUri("asset_associations", "groupings", groupingId, "asset_associations");
        }

        /**
         * The module section id sits at index 2 for getModuleSectionId.
         */
        public static Uri buildModuleSectionAssetAssociationsUri(String moduleSectionId) {
            return buildUri("asset_associations", "module_sections", moduleSectionId, "asset_associations");
        }

        /**
         * getFlashcardId, getTopicId and getExhibitFlashcardId all read index 3, so each works
         * only on the builder its name matches.
         */
        public static String getFlashcardId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getTopicId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getExhibitFlashcardId(Uri uri) {
            return segment(uri, 3);
        }

        /**
         * Both this and getModuleSectionId read index 2, the id position in the grouping and
         * module section uris.
         */
        public static String getGroupingId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getModuleSectionId(Uri uri) {
            return segment(uri, 2);
        }
    }

    // endregion

    // region Full text search (the last path segment is the search text)

    public static class MnemonicsFts {
        /**
         * The search text goes in as one encoded segment, so spaces, slashes or quotes in it
         * cannot change the shape of the path.
         */
        public static Uri buildSearchUri(String searchText) {
            return buildUri("mnemonics_fts", searchText);
        }

        /**
         * Returns the decoded text: a search for a/b is sent as a%2Fb and comes back as a/b.
         */
        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class FlashcardsFts {
        /**
         * Same pattern as MnemonicsFts under its own table word.
         */
        public static Uri buildSearchUri(String searchText) {
            return buildUri("flashcards_fts", searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class CategoriesFts {
        /**
         * Same pattern, with the text at index 1.
         */
        public static Uri buildSearchUri(String searchText) {
            return buildUri("categories_fts", searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class MonographsFts {
        /**
         * Same pattern for monographs.
         */
        public static Uri buildSearchUri(String searchText) {
            return buildUri("monographs_fts", searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class MonographDrugNamesFts {
        /**
         * Same pattern for drug names.
         */
        public static Uri buildSearchUri(String searchText) {
            return buildUri("monograph_drug_names_fts", searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class TopicsFts {
        /**
         * Same pattern for topics.
         */
        public static Uri buildSearchUri(String searchText) {
            return buildUri("topics_fts", searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class AttachmentsFts {
        /**
         * Same pattern for attachments.
         */
        public static Uri buildSearchUri(String searchText) {
            return buildUri("attachments_fts", searchText);
        }

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    // endregion

    // region User states (rows of the current user, or of the user given by
    // DatabaseContractHelper.addOverrideUserId)

    public static class FlashcardStates {
        public static final Uri CONTENT_URI = buildUri("flashcard_states");
        /**
         * Same shape as buildFlashcardStateUri gives for the id reset.
         */
        public static final Uri CONTENT_URI_RESET = buildUri("flashcard_states", "reset");

        public static Uri buildFlashcardStateUri(String flashcardStateId) {
            return buildUri("flashcard_states", flashcardStateId);
        }

        /**
         * Two word-and-id pairs: flashcard 42 in category 9 gives
         * flashcard_states/flashcard_id/42/category_id/9, so getFlashcardId reads 42 at index 2
         * and getCategoryId reads 9 at index 4.
         */
        public static Uri buildFlashcardIdCategoryIdUri(String flashcardId, String categoryId) {
            return buildUri("flashcard_states", "flashcard_id", flashcardId, "category_id", categoryId);
        }

        /**
         * Index 1 is the state id only for buildFlashcardStateUri; on the pair uri it returns
         * flashcard_id.
         */
        public static String getFlashcardStateId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getFlashcardId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 4);
        }
    }

    public static class FlashcardStatesAnswers {
        public static final Uri CONTENT_URI = buildUri("flashcard_states_answers");

        /**
         * The state id follows the word flashcard_state at index 2.
         */
        public static Uri buildFlashcardStateDirUri(String flashcardStateId) {
            return buildUri("flashcard_states_answers", "flashcard_state", flashcardStateId);
        }

        public static String getFlashcardStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class CategoryStates {
        public static final Uri CONTENT_URI = buildUri("category_states");
        /**
         * Same shape as buildCategoryStateUri gives for the id reset.
         */
        public static final Uri CONTENT_URI_RESET = buildUri("category_states", "reset");

        public static Uri buildCategoryStateUri(String categoryStateId) {
            return buildUri("category_states", categoryStateId);
        }

        /**
         * Category id at index 2 after category_id; getCategoryStateId on this uri would return
         * category_id.
         */
        public static Uri buildCategoryStateCategoryIdUri(String categoryId) {
            return buildUri("category_states", "category_id", categoryId);
        }

        public static String getCategoryStateId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getCategoryStateCategoryId(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class UserStates {
        public static final Uri CONTENT_URI = buildUri("user_states");
        /**
         * Same shape as buildUserStateUri gives for the id reset.
         */
        public static final Uri CONTENT_URI_RESET = buildUri("user_states", "reset");

        public static Uri buildUserStateUri(String userStateId) {
            return buildUri("user_states", userStateId);
        }

        public static String getUserStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class PurchaseReceipts {
        public static final Uri CONTENT_URI = buildUri("purchase_receipts");

        /**
         * The receipt id sits at index 1 for getPurchaseReceiptId.
         */
        public static Uri buildPurchaseReceiptUri(String purchaseReceiptId) {
            return buildUri("purchase_receipts", purchaseReceiptId);
        }

        public static String getPurchaseReceiptId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Bookmarks {
        public static final Uri CONTENT_URI = buildUri("bookmarks");
        /**
         * Same shape as buildBookmarksUri gives for the id reset.
         */
        public static final Uri CONTENT_URI_RESET = buildUri("bookmarks", "reset");

        public static Uri buildBookmarksUri(String bookmarkId) {
            return buildUri("bookmarks", bookmarkId);
        }

        /**
         * The search query, not an id, goes to index 2 after the bookmarkable type word, and
         * appendPath encodes it into that one segment.
         */
        public static Uri buildMonographsSearchUri(String searchQuery) {
            return buildUri("bookmarks", "monographs", searchQuery);
        }

        public static Uri buildTopicsSearchUri(String searchQuery) {
            return buildUri("bookmarks", "topics", searchQuery);
        }

        public static String getBookmarkId(Uri uri) {
            return segment(uri, 1);
        }

        /**
         * Reads index 2 for both search builders; index 1 tells monographs from topics.
         */
        public static String getBookmarkableTypeSearchQuery(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class Highlights {
        public static final Uri CONTENT_URI = buildUri("highlights");

        /**
         * The highlight id sits at index 1 for getHighlightId.
         */
        public static Uri buildHighlightsUri(String highlightId) {
            return buildUri("highlights", highlightId);
        }

        public static String getHighlightId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class Notes {
        public static final Uri CONTENT_URI = buildUri("notes");
        /**
         * Same shape as buildNoteUri gives for the id reset.
         */
        public static final Uri CONTENT_URI_RESET = buildUri("notes", "reset");

        public static Uri buildNoteUri(String noteId) {
            return buildUri("notes", noteId);
        }

        public static String getNoteId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class TopicStates {
        public static final Uri CONTENT_URI = buildUri("topic_states");
        /**
         * Same shape as buildTopicStateUri gives for the id reset.
         */
        public static final Uri CONTENT_URI_RESET = buildUri("topic_states", "reset");

        public static Uri buildTopicStateUri(String topicStateId) {
            return buildUri("topic_states", topicStateId);
        }

        public static String getTopicStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class AssetAssociationStates {
        public static final Uri CONTENT_URI = buildUri("asset_association_states");
        /**
         * Same shape as buildAssetAssociationStateUri gives for the id reset.
         */
        public static final Uri CONTENT_URI_RESET = buildUri("asset_association_states", "reset");

        public static Uri buildAssetAssociationStateUri(String assetAssociationStateId) {
            return buildUri("asset_association_states", assetAssociationStateId);
        }

        public static String getAssetAssociationStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class QuestionsAnsweredCountStates {
        public static final Uri CONTENT_URI = buildUri("questions_answered_count_states");

        public static Uri buildQuestionsAnsweredCountStateUri(String questionsAnsweredCountStateId) {
            return buildUri("questions_answered_count_states", questionsAnsweredCountStateId);
        }

        /**
         * Inserting into this uri adds one to the count of the date.
         */
        public static Uri buildIncrementDateUri(String date) {
            // The date string sits at index 2 after date, read back by
            // getQuestionsAnsweredCountStateDate.
            return buildUri("questions_answered_count_states", "date", date);
        }

        /**
         * Only for increment uris; on buildQuestionsAnsweredCountStateUri's two segments it would
         * throw.
         */
        public static String getQuestionsAnsweredCountStateDate(Uri uri) {
            return segment(uri, 2);
        }
    }

    public static class UserProfileStateEntries {
        /**
         * The table word is the singular user_profile_state_entry.
         */
        public static final Uri CONTENT_URI = buildUri("user_profile_state_entry");

        public static Uri buildUserProfileStateEntryUri(String userProfileStateEntryId) {
            return buildUri("user_profile_state_entry", userProfileStateEntryId);
        }

        public static String getUserProfileStateEntryId(Uri uri) {
            return segment(uri, 1);
        }
    }

    public static class AttachmentStates {
        public static final Uri CONTENT_URI = buildUri("attachment_states");
        /**
         * Same shape as buildAttachmentStateUri gives for the id reset.
         */
        public static final Uri CONTENT_URI_RESET = buildUri("attachment_states", "reset");

        public static Uri buildAttachmentStateUri(String attachmentStateId) {
            return buildUri("attachment_states", attachmentStateId);
        }

        /**
         * Index 1 holds the state id, or the word reset on CONTENT_URI_RESET.
         */
        public static String getAttachmentStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    // endregion
}
