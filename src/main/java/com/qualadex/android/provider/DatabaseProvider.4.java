package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

/**
 * {@link ContentProvider} that stores {@link DatabaseContract} data.
 */
public class DatabaseProvider extends ContentProvider {

    private DatabaseHelper mOpenHelper;
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * {@code query(...)} implementation.
     *
     * @see android.content.ContentProvider#query(Uri, String[], String, String[], String)
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        final String userId;

        switch (uriEnum) {

            case CATEGORIES_ID_SELF_WITH_STATS: {
                String categoryParentId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                userId = getCurrentUserId(uri);
                String sql = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.parent_category_id IS ?"
                        + " UNION ALL"
                        + " SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id"
                        + " ) SELECT"
                        + " categories.id,"
                        + " categories.parent_category_id,"
                        + " categories.name,"
                        + " categories.number,"
                        + " categories.category_type_id,"
                        + " category_states.category_status_id AS category_state_status_id,"
                        + " category_states.number AS category_state_number,"
                        + " category_states.longest_streak AS category_state_longest_streak"
                        + " FROM categoriesCTE"
                        + " LEFT OUTER JOIN categories ON categoriesCTE.id=categories.id"
                        + " LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=?"
                        + " WHERE (categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)"
                        + (!TextUtils.isEmpty(selection) ? (" AND " + selection) : "")
                        + " ORDER BY " + "categories.number"
                        + " ASC";
                return db.rawQuery(sql, ArrayUtils.addAll(new String[] { categoryParentId, userId, userId }, selectionArgs));
            }

            case CATEGORIES_ID_RECURSIVE_ASSETS: {
                String categoryId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                userId = getCurrentUserId(uri);
                String sql = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.id IS ?"
                        + " UNION ALL"
                        + " SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id"
                        + " ) SELECT"
                        + " flashcards.id AS id,"
                        + " categories.id AS category_id,"
                        + " flashcards.case_id AS case_id"
                        + " FROM categoriesCTE"
                        + " LEFT OUTER JOIN categories ON categoriesCTE.id=categories.id"
                        + " LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id"
                        + " LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard'"
                        + " WHERE (categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)"
                        + " AND (product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)"
                        + " AND flashcards.id IS NOT NULL";
                return db.rawQuery(sql, new String[] { categoryId, userId, userId });
            }

            case CATEGORIES_TYPE_ID_RECURSIVE_ASSETS: {
                String categoryTypeId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                userId = getCurrentUserId(uri);
                String sql = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.category_type_id IS ? AND categories.parent_category_id IS 0"
                        + " UNION ALL"
                        + " SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id"
                        + " ) SELECT"
                        + " categories.id AS category_id"
                        + " FROM categoriesCTE"
                        + " LEFT OUTER JOIN categories ON categoriesCTE.id=categories.id"
                        + " LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id"
                        + " WHERE (categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)"
                        + " AND (product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";
                return db.rawQuery(sql, new String[] { categoryTypeId, userId, userId});
            }

            case QUIZZES_CATEGORY_BY_CATEGORY_TYPE: {
                String sql = "SELECT * FROM " + "categories" +
                        " WHERE " + "id" + " NOT IN (SELECT " + "parent_category_id" +
                        " FROM " + "categories" +
                        " WHERE " + "parent_category_id" + " IS NOT NULL)"
                        + " AND " + "id" + " NOT IN (SELECT " + "id" +
                        " FROM " + "categories" +
                        " WHERE " + "parent_category_id" + " IS NULL)"
                        + " AND " + "category_type_id" + " = ?"
                        + " AND (categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";
                String categoryTypeId = DatabaseContract.Categories.getQuizzesCategoryTypeId(uri);
                Cursor c = db.rawQuery(sql, new String[]{categoryTypeId, getCurrentUserId(uri)});
                return c;
            }

            case TOPICS_PATH: {
                String sql = "WITH RECURSIVE topicsCTE(id, parent_id, path, topic_type) AS ("
                + " SELECT topics.id, topics.parent_id, topics.path, topics.topic_type FROM topics WHERE topics.id IS ?"
                + " UNION ALL"
                + " SELECT topics.id, topics.parent_id, topics.path, topics.topic_type FROM topics, topicsCTE WHERE topics.parent_id=topicsCTE.id"
                + " ) SELECT topics.id, topics.path, topics.topic_type, topic_states.mobile_created_at"
                + " FROM topicsCTE AS topics"
                + " LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id"
                        + " AND topic_states.user_id=?"
                        + " AND topic_states.status='viewed'"
                        + " AND topic_states.deleted=0"
                + " ORDER BY topic_states.mobile_created_at DESC LIMIT 1";

                String topicParentId = DatabaseContract.Topics.getRootTopicId(uri);
                userId = getCurrentUserId(uri);
                Cursor c = db.rawQuery(sql, new String[] { topicParentId, userId });
                return c;
            }

            default: {
                final SelectionBuilder builder = buildExpandedSelection(uri, uriEnum.code);

                final boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);

                // Manually override query projections if null
                switch (uriEnum) {

                    case CATEGORIES_STATESS:
                        projection = (projection != null) ? projection : CategoryState.PROJECTION;
                        break;

                    case FLASHCARDS_STATESS:
                    case FLASHCARDS_ID_STATES:
                        projection = (projection != null) ? projection : FlashcardState.PROJECTION;
                        break;

                    case PURCHASE_ORDERS:
                    case PURCHASE_ORDERS_ID:
                    case PURCHASE_ORDERS_ID_EDITABLE:
                        projection = (projection != null) ? projection : PurchaseOrderAsset.PROJECTION;
                        break;

                    case PURCHASE_ORDERS_ID_RECEIPT:
                    case PURCHASE_RECEIPTS:
                    case PURCHASE_RECEIPTS_ID:
                    case PURCHASE_RECEIPTS_LATEST:
                        projection = (projection != null) ? projection : PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                        break;

                    default:
                        // Do nothing
                        break;
                }

                Cursor c = builder.where(selection, selectionArgs)
                        .query(db, distinct, projection, sortOrder, null);
                Context context = getContext();
                if (null != context) {
                    c.setNotificationUri(context.getContentResolver(), uri);
                }
                return c;
            }
        }
    }

    /**
     * {@code update(...)} implementation.
     *
     * @see android.content.ContentProvider#update(Uri, ContentValues, String, String[])
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int count = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return count;
    }

    private interface SelectExtendedModelQuery {

        // Purchase Orders Restrictions/Extensions
        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))";

        // Product Association Restrictions/Extensions
        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID = "(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";

        // Category Restrictions/Extensions
        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID = "(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";

        // Flashcard State Restrictions/Extensions
        String SELECT_FLASHCARD_STATE_NOT_RESET = "(last_reset_at IS NULL OR last_reset_at < mobile_created_at)";

        // App Dashboard
        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(app_dashboards.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))";

        // Classification
        String SELECT_CLASSIFICATION_NAME_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))";

        // App Dashboards Dashboard Widget
        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID = "(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";
    }

    private interface Qualified {

        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";

        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";

        // Cases
        String CASES_IMAGES_CASE_ID = "cases_images.case_id";

        // Categories
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String CATEGORIES_ID = "categories.id";
        String CATEGORIES_PUBLISHED = "categories.published";
        String CATEGORIES_MNEMONICS_CATEGORY_ID = "categories_mnemonics.category_id";
        String CATEGORIES_MNEMONICS_MNEMONIC_ID = "categories_mnemonics.mnemonic_id";
        String CATEGORIES_WEB_PAGES_CATEGORY_ID = "categories_web_pages.category_id";
        String CATEGORIES_WEB_PAGES_WEB_PAGE_ID = "categories_web_pages.web_page_id";
        String CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id";
        String CATEGORIES_NUMBER = "categories.number";
        String CATEGORIES_NAME = "categories.name";

        // Category States
        String CATEGORY_STATES_CATEGORY_STATUS_ID = "category_states.category_status_id";
        String CATEGORY_STATES_USER_ID = "category_states.user_id";
        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        String CATEGORY_STATES_LONGEST_STREAK = "category_states.longest_streak";
        String CATEGORY_STATES_NUMBER = "category_states.number";

        // Flashcards
        String FLASHCARDS_ID = "flashcards.id";
        String FLASHCARDS_CASE_ID = "flashcards.case_id";

        // Flashcards Attachments
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";

        // Flashcards Mnemonics
        String FLASHCARDS_MNEMONICS_FLASHCARD_ID = "flashcards_mnemonics.flashcard_id";
        String FLASHCARDS_MNEMONICS_MNEMONIC_ID = "flashcards_mnemonics.mnemonic_id";

        // Flashcards Images
        String FLASHCARDS_IMAGES_FLASHCARD_ID = "flashcards_images.flashcard_id";

        // Flashcard States
        String FLASHCARDS_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        String FLASHCARDS_STATES_FLASHCARD_STATUS_ID = "flashcard_states.flashcard_status_id";
        String FLASHCARDS_STATES_CORRECT = "flashcard_states.correct";

        // Learning Modules
        String LEARNING_MODULES_ID = "learning_modules.id";

        // Mnemonics
        String MNEMONIC_ID = "mnemonics.id";
        String MNEMONICS_IMAGES_MNEMONIC_ID = "mnemonics_images.mnemonic_id";

        // Monographs
        String MONOGRAPHS_ID = "monographs.id";
        String MONOGRAPHS_CATEGORIES_MONOGRAPH_ID = "monographs_categories.monograph_id";

        // Monograph Drug Names
        String MONOGRAPH_DRUG_NAMES_ID = "monograph_drug_names.id";
        String MONOGRAPH_DRUG_NAMES_NAME = "monograph_drug_names.name";

        // Product Vars
        String PRODUCT_VARS_ID = "product_vars.id";

        // Purchase Orders (Learning Modules)
        String PURCHASE_ORDERS_LEARNING_MODULES_LEARNING_MODULE_ID = "purchase_orders_learning_modules.learning_module_id";
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules.purchase_order_id";

        // Purchase Orders (Categories)
        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories.category_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";

        // Purchase Orders (Attachment)
        String PURCHASE_ORDERS_ATTACHMENTS_ATTACHMENT_ID = "purchase_orders_attachments.attachment_id";
        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = "purchase_orders_attachments.purchase_order_id";

        // Purchase Orders (Features)
        String PURCHASE_ORDERS_FEATURES_FEATURE = "purchase_orders_features.feature";
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features.purchase_order_id";

        // Purchase Orders (Navigation Items)
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";

        // Purchase Orders
        String PURCHASE_ORDERS_ID = "purchase_orders.id";
        String PURCHASE_ORDERS_USER_CLASSIFICATION = "purchase_orders.user_classification";

        // Purchase Receipts
        String PURCHASE_RECEIPT_TRIAL_MODE = "purchase_receipts.trial_mode";
        String PURCHASE_RECEIPT_EXPIRES_AT = "purchase_receipts.expires_at";
        String PURCHASE_RECEIPT_STARTS_AT = "purchase_receipts.starts_at";
        String PURCHASE_RECEIPT_USER_ID = "purchase_receipts.user_id";

        // Topics
        String TOPICS_ID = "topics.id";
        String TOPICS_PARENT_ID = "topics.parent_id";
        String TOPICS_TOPIC_TYPE = "topics.topic_type";
        String TOPICS_PATH = "topics.path";
        String TOPICS_TITLE = "topics.title";

        // Topic States
        String TOPIC_STATES_STATUS = "topic_states.status";
        String TOPIC_STATES_USER_ID = "topic_states.user_id";
        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";
        String TOPIC_STATES_MOBILE_CREATED_AT = "topic_states.mobile_created_at";
        String TOPIC_STATES_DELETED = "topic_states.deleted";

        // User
        String USER_ID = "user.id";
        String USER_CLASSIFICATION = "user.classification";

        // User Certifications
        String USER_CERTIFICATIONS_ID = "user_certifications.id";

        // User Quizzes
        String USER_QUIZZES_ID = "user_quizzes._id";
        String USER_QUIZZES_USER_ID = "user_quizzes.user_id";
        String USER_QUIZZES_DELETED = "user_quizzes.deleted";

        // User Quizzes Flashcards
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";

        // Asset Association
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";

        // Groupings
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";
        String GROUPINGS_ID = "groupings.id";

        // Classifications
        String CLASSIFICATION_NAME = "classifications.name";

        // Attachments
        String ATTACHMENTS_ID = "attachments.id";

        // Bookmarks
        String BOOKMARKS_ID = "bookmarks._id";

        // App Dashboards
        String APP_DASHBOARD_ID = "app_dashboards.id";
        String APP_DASHBOARD_PLATFORM = "app_dashboards.platform";
        String APP_DASHBOARDS_USER_CLASSIFICATION = "app_dashboards.user_classification";

        // Navigation Item
        String NAVIGATION_ITEMS_NAVIGATION_DESTINATION = "navigation_items.navigation_destination";

        // Product Variant Type
        String PRODUCT_VAR_TYPES_KEY = "product_var_types.key";

        // Product Associations
        String PRODUCT_ASSOCIATIONS_ORDER = "product_associations.sort_order";
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";
    }
}
