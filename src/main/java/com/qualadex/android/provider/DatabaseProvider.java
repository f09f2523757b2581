/*
 * Serves the app's study data through Android's ContentProvider interface. Each uri is resolved by
 * DatabaseProviderUriMatcher to an enum entry that decides which SQL runs. Reads go through query,
 * which either runs one of a few hand-written recursive statements or takes a SelectionBuilder
 * from buildExpandedSelection, where most entries join several tables and add per-user and
 * visibility filters. Writes go through insert, update, delete and applyBatch, with update and
 * delete using the plainer selections of buildSimpleSelection. The current user id comes from the
 * uri or else from the active user; it is bound into most filters and stamped onto user-owned rows
 * on insert. onCreate must run first, because it creates the database helper and matcher that
 * every other method uses.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * Provider for all common data associated with the studying of flashcards.
 * {@link ContentProvider} that stores {@link DatabaseContract} data.
 */
public class DatabaseProvider extends ContentProvider {

    /** Database helper. */
    private DatabaseHelper mOpenHelper;

    /** Database matcher. */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Builds a selection.
     * @param uri Uri
     * @param match Match integer
     * @return Builder
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // Turns a match code into a read-side SelectionBuilder without running any SQL. The table
        // text is usually a LEFT OUTER JOIN chain, and each where call adds one more condition
        // with its own arguments. Extra arguments given to table bind the ? placeholders inside
        // the join text itself. The current user id is resolved separately in each case from the
        // uri, so a builder always belongs to one request and must not be reused across users.
        final SelectionBuilder builder = new SelectionBuilder();
        // matchCode maps the numeric code back to its enum entry and may yield null for a code
        // that no entry owns.
        final DatabaseUriEnum uriEnum = mUriMatcher.matchCode(match);

        // A null entry is turned into the same UnsupportedOperationException as the default
        // branch, so callers see one failure type for any uri this method cannot serve.
        if (uriEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Every case returns the builder and leaves running it to query. That method adds the
        // caller's own selection as a further condition, so what is written here always applies on
        // top of whatever the caller asks for and can never be widened by it.
        switch (uriEnum) {
            // Lists the user's category states with their category and any user_quizzes row on the
            // same category. The second condition keeps a row when the category is published, when
            // the user row has previewer 1, or when the joined user_quizzes row has deleted equal
            // to "0". A category with two joined quiz rows therefore yields two result rows.
            case CATEGORY_STATES: {
                final String userId = getCurrentUserId(uri);

                // mapToTable pins the bare column name number to category_states. The categories
                // table has its own number column, as the stats query in query reads both
                // categories.number and category_states.number, so the plain name would otherwise
                // be ambiguous in this join.
                return builder
                    .table("category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id")
                    .mapToTable("number", "category_states")
                    .where("category_states.user_id=?", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR user_quizzes.deleted=?", userId, "0");
            }
            // Returns every flashcard state of the user together with its image and flashcard
            // rows. The user_id condition is unqualified, so adding another joined table that also
            // has a user_id column would make SQLite reject the name as ambiguous.
            case FLASHCARD_STATES: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id LEFT OUTER JOIN flashcards ON flashcard_states.flashcard_id=flashcards.id")
                    .where("user_id=?", userId)
                    .mapTo("images", "url", "images_url");
            }
            // Picks the user's state rows for one flashcard inside one category, keeping only
            // states created after the last reset. Example: last_reset_at 200 with
            // mobile_created_at 150 is dropped, the same reset with mobile_created_at 250 is kept,
            // and a null last_reset_at always passes.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String userId = getCurrentUserId(uri);
                // Both ids are taken from the same uri path; a uri missing one of them would bind
                // whatever these helpers return for it.
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);

                return builder
                    .table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id")
                    .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                    .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                    .where("user_id=?", userId)
                    .mapTo("images", "url", "images_url");
            }
            // Offers only the purchase orders meant for the user's classification. IFNULL turns a
            // missing value into an empty string on both sides and IS compares them, so an order
            // without a classification matches a user without one. If the user row does not exist,
            // the subquery yields NULL, which never IS-equals the non-null left side, so no order
            // is returned at all.
            case PURCHASE_ORDERS: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                    .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId);
            }
            // One order by id together with its type. The type's name and id are exposed under
            // purchase_order_type_ names so they stay apart from the order's own columns in a
            // projection.
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);

                return builder
                    .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                    .where("purchase_orders.id=?", purchaseOrderId)
                    .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                    .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Orders linked to one navigation item through the purchase_orders_navigation_items
            // link table. Unlike PURCHASE_ORDERS, no classification filter is applied, so every
            // linked order is listed whatever the user's classification is.
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                final String navItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);

                return builder
                    .table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                    .where("purchase_orders_navigation_items.navigation_item_id=?", navItemId)
                    .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                    .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Receipts the user holds right now, joined out to their order and type. A receipt
            // counts when starts_at is at or before now and expires_at is either "0" or after now.
            // Example with now 1000: starts_at 900 with expires_at 0 passes, expires_at 1500
            // passes, expires_at 950 fails, and starts_at 1100 fails.
            case PURCHASE_ORDERS_OWNED: {
                final String userId = getCurrentUserId(uri);
                // Now is read once per call and bound as text, so both comparisons in the window
                // test use the same instant.
                final String currentTime = String.valueOf(System.currentTimeMillis());
                // The window condition treats a receipt with this expires_at value as never
                // expired; it is bound as an argument rather than written into the SQL text.
                final String notExpired = "0";

                // mapToTable pins purchase_order_id to purchase_orders, and the two mapTo calls
                // rename the type's columns, so the receipt, order and type columns can be
                // projected side by side.
                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                    .mapToTable("purchase_order_id", "purchase_orders")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId)
                    .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                    .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Applies the same time window as PURCHASE_ORDERS_OWNED, further limited to receipts
            // with trial_mode "0" and to orders whose classification matches the user's. It makes
            // no mapTo or mapToTable calls, so columns that share a name across the three tables
            // are not renamed here.
            case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";
                // Bound as an argument, so only receipts whose trial_mode equals this value pass;
                // receipts with any other trial_mode are left out.
                final String trialMode = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                    .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.trial_mode=?", trialMode)
                    .where("purchase_receipts.user_id=?", userId);
            }
            // Every receipt of the user regardless of start or expiry, with the same column
            // mapping as PURCHASE_ORDERS_OWNED, so callers can show past as well as current
            // purchases.
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                    .mapToTable("purchase_order_id", "purchase_orders")
                    .where("purchase_receipts.user_id=?", userId)
                    .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                    .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Orders under one navigation item that the user holds right now. The receipts are
            // LEFT joined, but the starts_at and user_id conditions in the where clause reject
            // rows without a receipt, so orders never bought drop out. An order with several
            // active receipts appears once per receipt.
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED: {
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";
                final String userId = getCurrentUserId(uri);
                final String navItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);

                return builder
                    .table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                    .where("purchase_orders_navigation_items.navigation_item_id=?", navItemId)
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId)
                    .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                    .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Every entry down to CATEGORY_TYPES_NAVIGATION_DESTINATION reads one table with no
            // built-in condition, so the caller's selection and arguments are the only restriction
            // on the rows returned.
            case FLASHCARDS:
            case CATEGORY_TYPES:
            case ANSWERS:
            case IMAGES:
            case MATHML_IMAGES:
            case SYNC_HISTORY:
            case SYNC_USER_HISTORY:
            case CASES:
            case MNEMONICS:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case WEB_PAGES:
            case EXAM_STRATEGIES:
            case STUDY_STRATEGIES:
            case PURCHASE_ORDER_TYPES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case ATTACHMENTS:
            case CROSS_SELLS:
            case HOTSPOTS:
            case MNEMONIC_SUBTOPICS:
            case EXHIBITS:
            case THEMES:
            case CERTIFICATIONS:
            case CERTIFICATION_FLASHCARDS:
            case MONOGRAPHS:
            case MONOGRAPH_DRUG_NAMES:
            case ANNOTATIONS:
            case TOPICS:
            case ASSET_ASSOCIATIONS:
            case PRODUCT_ASSOCIATIONS:
            case APP_DASHBOARDS:
            case DASHBOARD_WIDGETS:
            case GROUPINGS:
            case CLASSIFICATIONS:
            case USER_PROFILE_CONFIGURATIONS:
            case LEARNING_MODULES:
            case MODULE_SECTIONS:
            case DASHBOARD_WIDGETS_DECKS:
            case CATEGORY_TYPES_NAVIGATION_DESTINATION:
                // Plain table lookups use the table registered with the uri.
                return builder.table(uriEnum.table);
            // Images linked to one flashcard through flashcards_images. Only the link row is
            // filtered by flashcard id, so a link whose image row is missing still yields a row,
            // with null image columns, because of the LEFT join.
            case FLASHCARDS_ID_IMAGES: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                    .table("flashcards_images LEFT OUTER JOIN images ON flashcards_images.image_id=images.id")
                    .mapToTable("image_id", "images")
                    .where("flashcards_images.flashcard_id=?", flashcardId);
            }
            // Mnemonics linked to one flashcard through flashcards_mnemonics; mnemonic_id is
            // pinned to the mnemonics table for projections, and a dangling link gives null
            // mnemonic columns.
            case FLASHCARDS_ID_MNEMONICS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                    .table("flashcards_mnemonics LEFT OUTER JOIN mnemonics ON flashcards_mnemonics.mnemonic_id=mnemonics.id")
                    .mapToTable("mnemonic_id", "mnemonics")
                    .where("flashcards_mnemonics.flashcard_id=?", flashcardId);
            }
            // Attachments linked to one flashcard through flashcards_attachments, built in the
            // same way as the image and mnemonic link reads above.
            case FLASHCARDS_ID_ATTACHMENTS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                    .table("flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id")
                    .mapToTable("attachment_id", "attachments")
                    .where("flashcards_attachments.flashcard_id=?", flashcardId);
            }
            // All categories the user may see: published ones for everyone, and every category
            // when the user row has previewer 1. Using IS 1 means a NULL published value or a
            // missing user row counts as not visible instead of making the whole condition NULL.
            case CATEGORIES: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("categories")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Mnemonics linked to one category through categories_mnemonics; there is no
            // visibility check on the mnemonic or the category here.
            case CATEGORIES_ID_MNEMONICS: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);

                return builder
                    .table("categories_mnemonics LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                    .mapToTable("mnemonic_id", "mnemonics")
                    .where("categories_mnemonics.category_id=?", categoryId);
            }
            // Web pages linked to one category through categories_web_pages, pinned and filtered
            // in the same way as the mnemonic link read.
            case CATEGORIES_ID_WEB_PAGES: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);

                return builder
                    .table("categories_web_pages LEFT OUTER JOIN web_pages ON categories_web_pages.web_page_id=web_pages.id")
                    .mapToTable("web_page_id", "web_pages")
                    .where("categories_web_pages.category_id=?", categoryId);
            }
            // Sync bookkeeping for one asset uri, shared by all users; SYNC_USER_HISTORY_ASSET_URI
            // below also matches user_id and so keeps per-user history apart.
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);

                return builder.table("sync_history").where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                final String userId = getCurrentUserId(uri);
                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);

                return builder
                    .table("sync_user_history")
                    .where("asset_uri=?", assetUri)
                    .where("user_id=?", userId);
            }
            // Images linked to one case through cases_images; a link whose image row is missing
            // still returns a row with null image columns.
            case CASES_ID_IMAGES: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);

                return builder
                    .table("cases_images LEFT OUTER JOIN images ON cases_images.image_id=images.id")
                    .mapToTable("image_id", "images")
                    .where("cases_images.case_id=?", caseId);
            }
            // Images linked to one mnemonic through mnemonics_images, with the same LEFT join
            // behaviour as the case images.
            case MNEMONICS_ID_IMAGES: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);

                return builder
                    .table("mnemonics_images LEFT OUTER JOIN images ON mnemonics_images.image_id=images.id")
                    .mapToTable("image_id", "images")
                    .where("mnemonics_images.mnemonic_id=?", mnemonicId);
            }
            // Variables of one variable type, found by the type's key. product_vars is LEFT
            // joined, and the IS NOT NULL condition drops a type that has no variables, so an
            // unknown key and a type with no variables both give an empty cursor.
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
                final String key = DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri);

                return builder
                    .table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
                    .where("product_vars.id IS NOT NULL")
                    .where("product_var_types.key=?", key);
            }
            // The app row with its theme and purchase order type. There is no where clause, so
            // every row in the app table comes back and the caller chooses among them.
            case APP:
                return builder.table("app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id");
            // The purchase order link reads below each query one link table alone, with no join,
            // filtered by the order id taken from the uri.
            case PURCHASE_ORDER_ID_CATEGORIES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);

                return builder
                    .table("purchase_orders_categories")
                    .where("purchase_orders_categories.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);

                return builder
                    .table("purchase_orders_navigation_items LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                    .where("purchase_orders_navigation_items.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_ATTACHMENTS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);

                return builder
                    .table("purchase_orders_attachments")
                    .where("purchase_orders_attachments.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_FEATURES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);

                return builder
                    .table("purchase_orders_features")
                    .where("purchase_orders_features.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_LEARNING_MODULES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);

                return builder
                    .table("purchase_orders_learning_modules")
                    .where("purchase_orders_learning_modules.purchase_order_id=?", purchaseOrderId);
            }
            // The user row whose id is written in the uri path itself, not the one
            // getCurrentUserId would pick, so any user's row can be read this way.
            case USER_ID:
                return builder
                    .table("user")
                    .where("id=?", DatabaseContract.User.getUserId(uri));
            // From here through ATTACHMENT_STATES, each user-owned table is limited to the current
            // user. An override user id carried in the uri changes whose rows come back.
            case PURCHASE_RECEIPTS:
                return builder.table("purchase_receipts").where("user_id=?", getCurrentUserId(uri));
            case USER_STATES:
                return builder.table("user_states").where("user_id=?", getCurrentUserId(uri));
            case BOOKMARKS:
                return builder.table("bookmarks").where("user_id=?", getCurrentUserId(uri));
            case HIGHLIGHTS:
                return builder.table("highlights").where("user_id=?", getCurrentUserId(uri));
            case NOTES:
                return builder.table("notes").where("user_id=?", getCurrentUserId(uri));
            case TOPIC_STATES:
                return builder.table("topic_states").where("user_id=?", getCurrentUserId(uri));
            case ASSET_ASSOCIATION_STATES:
                return builder.table("asset_association_states").where("user_id=?", getCurrentUserId(uri));
            case QUESTIONS_ANSWERED_COUNT_STATES:
                return builder.table("questions_answered_count_states").where("user_id=?", getCurrentUserId(uri));
            case ATTACHMENT_STATES:
                return builder.table("attachment_states").where("user_id=?", getCurrentUserId(uri));
            // Answer rows of flashcard states have no user filter here; any narrowing has to come
            // from the caller's selection.
            case FLASHCARD_STATES_ANSWERS:
                return builder.table("flashcard_states_answers");
            case NAVIGATION_ICONS_ID:
                return builder
                    .table("navigation_icons")
                    .where("id=?", DatabaseContract.NavigationIcons.getNavigationIconId(uri));
            case NAVIGATION_GROUPS_ID:
                return builder
                    .table("navigation_groups")
                    .where("id=?", DatabaseContract.NavigationGroups.getNavigationGroupId(uri));
            case NAVIGATION_ITEMS_ID:
                return builder
                    .table("navigation_items")
                    .where("id=?", DatabaseContract.NavigationItems.getNavigationItemId(uri));
            // The user id is bound inside the join condition rather than the where clause, so the
            // attachment is returned even when this user has no state row for it; the state
            // columns are then null.
            case ATTACHMENTS_ID: {
                final String userId = getCurrentUserId(uri);
                final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);

                return builder
                    .table("attachments LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                    .where("id=?", attachmentId);
            }
            // Only the user's quizzes, deleted ones included; USER_QUIZZES_CATEGORY_STATES further
            // down also drops deleted quizzes.
            case USER_QUIZZES:
                return builder.table("user_quizzes").where("user_quizzes.user_id=?", getCurrentUserId(uri));
            // Quiz-to-flashcard link rows are read without any user or quiz filter.
            case USER_QUIZZES_FLASHCARDS:
                return builder.table("user_quizzes_flashcards");
            case THEMES_ID:
                return builder
                    .table("themes")
                    .where("id=?", DatabaseContract.Themes.getThemeId(uri));
            // The user's certifications, each joined to its certification row so name and other
            // certification columns can be projected.
            case USER_CERTIFICATIONS: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("user_certifications LEFT OUTER JOIN certifications ON user_certifications.certification_id=certifications.id")
                    .where("user_id=?", userId);
            }
            // Keyed by the hlt user id carried in the uri, not by getCurrentUserId, so the active
            // user has no effect on which questionnaire rows match.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);

                return builder
                    .table("questionnaire_state")
                    .where("hlt_user_id=?", hltUserId)
                    .where("questionnaire_id=?", questionnaireId);
            }
            // The user's profile entries, each joined to the configuration whose
            // user_profile_column_name equals the entry key, and through that to the
            // configuration's classification.
            case USER_PROFILE_STATE: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                    .where("user_id=?", userId);
            }
            // One profile entry by its local _id, with the same joins as USER_PROFILE_STATE but
            // without a user check.
            case USER_PROFILE_STATE_ID: {
                final String entryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);

                return builder
                    .table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                    .where("_id=?", entryId);
            }
            // A card points at one asset through asset_id and asset_type. The attachment, topic
            // and deck joins each also test asset_type, so at most one of them matches a card and
            // the others yield null columns. The only placeholder in the join is the user id for
            // attachment_states.
            case CARDS:
                return builder.table("cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck'",
                    getCurrentUserId(uri));
            // Decks with their icon attachment; a deck without an icon keeps its row with null
            // attachment columns.
            case DECKS:
                return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id");
            // Mnemonics reached from category types through categories and the
            // categories_mnemonics link. The mnemonics.id condition drops categories that have no
            // mnemonic, and the visibility check applies to the category, not the mnemonic.
            case CATEGORIES_MNEMONICS: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("category_types LEFT OUTER JOIN categories ON category_types.id=categories.category_type_id LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                    .where("mnemonics.id IS NOT NULL")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Category-to-web-page links joined to their category; there is no visibility check.
            case CATEGORIES_WEB_PAGES:
                return builder.table("categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id");
            // One flashcard reached through its product association. The flashcards join only
            // matches associations with category_id 0, and flashcards.id=? drops every other
            // association row. The card therefore comes back only through such an association, and
            // only when that association is visible or the user is a previewer.
            case FLASHCARDS_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                    .where("flashcards.id=?", flashcardId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Quiz flashcards are read straight from the flashcards table by the id in the uri,
            // with no visibility or user check.
            case USER_QUIZZES_FLASHCARDS_ID:
                return builder
                    .table("flashcards")
                    .where("flashcards.id=?", DatabaseContract.Flashcards.getUserQuizzesFlashcardId(uri));
            // The single-row lookups by id that follow return an empty cursor, not an error, when
            // the id is unknown.
            case CATEGORIES_ID:
                return builder
                    .table("categories")
                    .where("id=?", DatabaseContract.Categories.getCategoryId(uri));
            case CATEGORY_TYPES_ID:
                return builder
                    .table("category_types")
                    .where("id=?", DatabaseContract.CategoryTypes.getCategoryTypeId(uri));
            case ANSWERS_ID:
                return builder
                    .table("answers")
                    .where("id=?", DatabaseContract.Answers.getAnswerId(uri));
            case CASES_ID:
                return builder
                    .table("cases")
                    .where("id=?", DatabaseContract.Cases.getCaseId(uri));
            case IMAGES_ID:
                return builder
                    .table("images")
                    .where("id=?", DatabaseContract.Images.getImageId(uri));
            case MATHML_IMAGES_NAME:
                return builder
                    .table("mathml_images")
                    .where("name=?", DatabaseContract.MathmlImages.getMathmlImageName(uri));
            case MNEMONICS_ID:
                return builder
                    .table("mnemonics")
                    .where("id=?", DatabaseContract.Mnemonics.getMnemonicId(uri));
            // Categories that list one mnemonic, through categories_mnemonics; category_id is
            // pinned to the categories table for projections.
            case MNEMONICS_ID_CATEGORIES: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);

                return builder
                    .table("categories_mnemonics LEFT OUTER JOIN categories ON categories_mnemonics.category_id=categories.id")
                    .mapToTable("category_id", "categories")
                    .where("categories_mnemonics.mnemonic_id=?", mnemonicId);
            }
            case PRODUCT_VAR_TYPES_ID:
                return builder
                    .table("product_var_types")
                    .where("id=?", DatabaseContract.ProductVarTypes.getProductVarTypeId(uri));
            case PRODUCT_VARS_ID:
                return builder
                    .table("product_vars")
                    .where("id=?", DatabaseContract.ProductVars.getProductVarId(uri));
            case WEB_PAGES_ID:
                return builder
                    .table("web_pages")
                    .where("id=?", DatabaseContract.WebPages.getWebPageId(uri));
            // Categories that list one web page, through categories_web_pages, built the same way
            // as the mnemonic case.
            case WEB_PAGES_ID_CATEGORIES: {
                final String webPageId = DatabaseContract.WebPages.getWebPageId(uri);

                return builder
                    .table("categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id")
                    .mapToTable("category_id", "categories")
                    .where("categories_web_pages.web_page_id=?", webPageId);
            }
            case EXAM_STRATEGIES_ID:
                return builder
                    .table("exam_strategies")
                    .where("id=?", DatabaseContract.ExamStrategies.getExamStrategyId(uri));
            case STUDY_STRATEGIES_ID:
                return builder
                    .table("study_strategies")
                    .where("id=?", DatabaseContract.StudyStrategies.getStudyStrategyId(uri));
            case PURCHASE_ORDER_TYPES_ID:
                return builder
                    .table("purchase_order_types")
                    .where("id=?", DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri));
            // Receipts are matched on the _id column here, while insert builds the receipt uri
            // from the row id it gets back from insertWithOnConflict.
            case PURCHASE_RECEIPT_ID:
                return builder
                    .table("purchase_receipts")
                    .where("_id=?", DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri));
            // Both the state id and the user must match, so a state id that belongs to another
            // user gives an empty cursor.
            case FLASHCARD_STATE_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);

                return builder
                    .table("flashcard_states")
                    .where("_id=?", flashcardStateId)
                    .where("user_id=?", userId);
            }
            // Answers of one flashcard state, filtered only by the state id.
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID:
                return builder
                    .table("flashcard_states_answers")
                    .where("flashcard_state_id=?", DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri));
            // Like FLASHCARD_STATE_ID, a category state is returned only when its _id and its user
            // both match.
            case CATEGORY_STATE_ID: {
                final String userId = getCurrentUserId(uri);
                final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);

                return builder
                    .table("category_states")
                    .where("_id=?", categoryStateId)
                    .where("user_id=?", userId);
            }
            // The user's state for one category, found by category id rather than by state id.
            case CATEGORY_STATE_CATEGORY_ID: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);

                return builder
                    .table("category_states")
                    .where("category_id=?", categoryId)
                    .where("user_id=?", userId);
            }
            // One user state by _id, again returned only when it belongs to the current user.
            case USER_STATE_ID: {
                final String userId = getCurrentUserId(uri);
                final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);

                return builder
                    .table("user_states")
                    .where("_id=?", userStateId)
                    .where("user_id=?", userId);
            }
            case HOTSPOTS_ID:
                return builder
                    .table("hotspots")
                    .where("id=?", DatabaseContract.Hotspots.getHotspotId(uri));
            case MNEMONIC_SUBTOPICS_ID:
                return builder
                    .table("mnemonic_subtopics")
                    .where("id=?", DatabaseContract.MnemonicSubtopics.getMnemonicSubtopicId(uri));
            // Rows of the exhibits table for one item. Both the exhibit and the item must carry
            // deleted flags equal to "0", so rows flagged as deleted never reach the caller.
            case EXHIBITS_EXHIBIT_ITEM_ID: {
                final String exhibitItemId = DatabaseContract.Exhibits.getExhibitItemId(uri);

                return builder
                    .table("exhibits")
                    .where("exhibit_item_id=?", exhibitItemId)
                    .where("exhibit_deleted=?", "0")
                    .where("exhibit_item_deleted=?", "0");
            }
            // The same deleted checks, keyed by the exhibit id instead of the item id.
            case EXHIBITS_EXHIBIT_ID: {
                final String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);

                return builder
                    .table("exhibits")
                    .where("exhibit_id=?", exhibitId)
                    .where("exhibit_deleted=?", "0")
                    .where("exhibit_item_deleted=?", "0");
            }
            // Every user's quizzes, with no user filter, unlike USER_QUIZZES.
            case USER_QUIZZES_ALL:
                return builder.table("user_quizzes");
            // One quiz by its local _id, without checking which user owns it.
            case USER_QUIZZES_ID:
                return builder
                    .table("user_quizzes")
                    .where("user_quizzes._id=?", DatabaseContract.UserQuiz.getUserQuizId(uri));
            case CERTIFICATIONS_ID:
                return builder
                    .table("certifications")
                    .where("id=?", DatabaseContract.Certifications.getCertificationId(uri));
            // One user certification by id, with its certification row joined in; no user check.
            case USER_CERTIFICATIONS_ID: {
                final String userCertificationId = DatabaseContract.UserCertifications.getUserCertificationId(uri);

                return builder
                    .table("user_certifications LEFT OUTER JOIN certifications ON user_certifications.certification_id=certifications.id")
                    .where("user_certifications.id=?", userCertificationId);
            }
            // The by-_id lookups for bookmarks, highlights, notes and the state tables below check
            // only the id, while their RESET entries select every row of the current user.
            case BOOKMARK_ID:
                return builder
                    .table("bookmarks")
                    .where("_id=?", DatabaseContract.Bookmarks.getBookmarkId(uri));
            // Selects exactly the rows that BOOKMARKS does: all bookmarks of the current user.
            case BOOKMARKS_RESET:
                return builder.table("bookmarks").where("user_id=?", getCurrentUserId(uri));
            case HIGHLIGHT_ID:
                return builder
                    .table("highlights")
                    .where("_id=?", DatabaseContract.Highlights.getHighlightId(uri));
            case NOTE_ID:
                return builder
                    .table("notes")
                    .where("_id=?", DatabaseContract.Notes.getNoteId(uri));
            case NOTES_RESET:
                return builder.table("notes").where("user_id=?", getCurrentUserId(uri));
            case TOPIC_STATE_ID:
                return builder
                    .table("topic_states")
                    .where("_id=?", DatabaseContract.TopicStates.getTopicStateId(uri));
            case TOPIC_STATES_RESET:
                return builder.table("topic_states").where("user_id=?", getCurrentUserId(uri));
            case ASSET_ASSOCIATION_STATES_RESET:
                return builder.table("asset_association_states").where("user_id=?", getCurrentUserId(uri));
            case ASSET_ASSOCIATION_STATE_ID:
                return builder
                    .table("asset_association_states")
                    .where("_id=?", DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri));
            case ATTACHMENT_STATES_RESET:
                return builder.table("attachment_states").where("user_id=?", getCurrentUserId(uri));
            case ATTACHMENT_STATES_ID:
                return builder
                    .table("attachment_states")
                    .where("_id=?", DatabaseContract.AttachmentStates.getAttachmentStateId(uri));
            case MONOGRAPHS_ID:
                return builder
                    .table("monographs")
                    .where("id=?", DatabaseContract.Monographs.getMonographId(uri));
            case ANNOTATIONS_ID:
                return builder
                    .table("annotations")
                    .where("id=?", DatabaseContract.Annotations.getAnnotationId(uri));
            // The topic_states join keeps only this user's non-deleted viewed states. The topic
            // therefore comes back once per such state, or once with null state columns if it was
            // never viewed.
            case TOPICS_ID: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.Topics.getTopicId(uri);

                return builder
                    .table("topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                    .where("id=?", topicId);
            }
            // questionnaire_id is matched with LIKE here, so % and _ inside the id act as
            // wildcards and ASCII case is ignored; buildSimpleSelection compares the same entry
            // with =.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                final String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);

                return builder
                    .table("questionnaire_state")
                    .where("hlt_user_id=?", hltUserId)
                    .where("questionnaire_id LIKE ?", questionnaireId)
                    .where("question_id=?", questionId);
            }
            case GROUPINGS_ID:
                return builder
                    .table("groupings")
                    .where("id=?", DatabaseContract.Groupings.getGroupingId(uri));
            case CLASSIFICATIONS_ID:
                return builder
                    .table("classifications")
                    .where("id=?", DatabaseContract.Classifications.getClassificationId(uri));
            case USER_PROFILE_CONFIGURATIONS_ID:
                return builder
                    .table("user_profile_configuration")
                    .where("id=?", DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri));
            case LEARNING_MODULE_ID:
                return builder
                    .table("learning_modules")
                    .where("id=?", DatabaseContract.LearningModules.getLearningModuleId(uri));
            case MODULE_SECTION_ID:
                return builder
                    .table("module_sections")
                    .where("id=?", DatabaseContract.ModuleSections.getModuleSectionId(uri));
            case CARDS_ID:
                return builder
                    .table("cards")
                    .where("cards.id=?", DatabaseContract.Cards.getCardId(uri));
            // One deck with its icon attachment, matched on the qualified decks.id because
            // attachments also has an id column.
            case DECKS_ID: {
                final String deckId = DatabaseContract.Decks.getDeckId(uri);

                return builder
                    .table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                    .where("decks.id=?", deckId);
            }
            case DASHBOARD_WIDGETS_DECKS_ID:
                return builder
                    .table("dashboard_widgets_decks")
                    .where("dashboard_widgets_decks.id=?", DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri));
            // Category ids granted by the user's active receipts. The link table is LEFT joined
            // and then required non-null, so a receipt whose order lists no categories adds
            // nothing. A category reached through two receipts appears twice.
            case PURCHASE_ORDERS_OWNED_CATEGORY_IDS: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id")
                    .where("purchase_orders_categories.category_id IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId);
            }
            // Navigation item ids granted by the user's active receipts, with the same time window
            // and the same duplication across receipts as the category ids.
            case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id")
                    .where("purchase_orders_navigation_items.navigation_item_id IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId);
            }
            // Attachment ids granted by active receipts through purchase_orders_attachments; a
            // receipt whose order lists no attachment adds no row.
            case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id")
                    .where("purchase_orders_attachments.attachment_id IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId);
            }
            // Feature values granted by active receipts; the feature column itself must be
            // non-null, so an order with no feature rows contributes nothing.
            case PURCHASE_ORDERS_OWNED_FEATURES: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id")
                    .where("purchase_orders_features.feature IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId);
            }
            // Monograph ids reached in two hops, from a receipt's order to its categories and from
            // each category to its monographs. A monograph in several purchased categories appears
            // once per category.
            case PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN monographs_categories ON purchase_orders_categories.category_id=monographs_categories.category_id")
                    .where("monographs_categories.monograph_id IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId);
            }
            // Topic ids reached from purchased categories through product associations of type
            // Topic, so a topic counts as owned only when its association is visible or the user
            // is a previewer.
            case PURCHASE_ORDERS_OWNED_TOPIC_IDS: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'")
                    .where("product_associations.asset_id IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Flashcard ids from purchased categories, filtered through V3Flashcard product
            // associations with the same visibility rule as the topic ids.
            case PURCHASE_ORDERS_OWNED_FLASHCARD_IDS: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'")
                    .where("product_associations.asset_id IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Mnemonic ids from purchased categories through categories_mnemonics; no visibility
            // check applies on this path.
            case PURCHASE_ORDERS_OWNED_MNEMONIC_IDS: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories_mnemonics ON purchase_orders_categories.category_id=categories_mnemonics.category_id")
                    .where("categories_mnemonics.mnemonic_id IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId);
            }
            // Learning module ids granted directly by active receipts through
            // purchase_orders_learning_modules.
            case PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS: {
                final String userId = getCurrentUserId(uri);
                final String currentTime = String.valueOf(System.currentTimeMillis());
                final String notExpired = "0";

                return builder
                    .table("purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id")
                    .where("purchase_orders_learning_modules.learning_module_id IS NOT NULL")
                    .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", currentTime, notExpired, currentTime)
                    .where("purchase_receipts.user_id=?", userId);
            }
            // Link rows for one mnemonic in flashcards_mnemonics, filtered by the mnemonic id
            // taken from the uri.
            case FLASHCARDS_MNEMONIC_ID:
                return builder
                    .table("flashcards_mnemonics")
                    .where("flashcards_mnemonics.mnemonic_id=?", DatabaseContract.Flashcards.getFlashcardsMnemonicId(uri));
            // Flashcards in a category whose state for this user has the given status. The three
            // user ids given to table fill, in order, the flashcard_states, category_states and
            // bookmarks joins. The asset_associations join compares with a scalar subquery, which
            // yields the first matching id, so each card gets at most one association: one linking
            // a Standard grouping to it whose grouping has a visible association with category_id
            // 0.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);

                // flashcard_states is LEFT joined, but its status is required in the where clause,
                // so cards with no state row for the user never match this entry;
                // CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED keeps them.
                final SelectionBuilder selection = builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("flashcards.id IS NOT NULL")
                    .where("flashcard_states.flashcard_status_id=?", flashcardStatusId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                // A category id of "0" does not restrict the category.
                if (!categoryId.equals("0")) {
                    // Example: uri category 12 adds categories.id=12; uri category 0 skips this
                    // step and returns the matching flashcards across every visible category.
                    selection.where("categories.id=?", categoryId);
                }
                return selection;
            }
            // Same joins as the status entry. A card qualifies when the user has a non-deleted
            // bookmark for it in that category, which shows as a non-null bookmarks._id.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);

                final SelectionBuilder selection = builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("flashcards.id IS NOT NULL")
                    .where("bookmarks._id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                // As in the status entry, a category id of "0" leaves the category open.
                if (!categoryId.equals("0")) {
                    selection.where("categories.id=?", categoryId);
                }
                return selection;
            }
            // Filters on the correct column of the user's state, compared with the text taken from
            // the uri; cards without a state row never match.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String flashcardStateCorrect = DatabaseContract.Categories.getFlashcardStateCorrect(uri);

                final SelectionBuilder selection = builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("flashcards.id IS NOT NULL")
                    .where("flashcard_states.correct=?", flashcardStateCorrect)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                if (!categoryId.equals("0")) {
                    selection.where("categories.id=?", categoryId);
                }
                return selection;
            }
            // Keeps cards the user has no state row for in that category, as well as cards whose
            // state has the given status id. Example: a card never answered has a null
            // flashcard_states.flashcard_id from the LEFT join and passes on the first half of the
            // condition.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);

                final SelectionBuilder selection = builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("flashcards.id IS NOT NULL")
                    .where("flashcard_states.flashcard_id IS NULL OR flashcard_states.flashcard_status_id=?", flashcardStatusId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                // Again, "0" means every visible category rather than one.
                if (!categoryId.equals("0")) {
                    selection.where("categories.id=?", categoryId);
                }
                return selection;
            }
            // Visible categories joined to their children. Grouping by categories.id folds the
            // one-row-per-child join back into one row per category, so aggregates over
            // categories_child columns in the projection give per-category values. Only the
            // parent's visibility is checked here.
            case CATEGORIES_SUBCATEGORIES: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .groupBy("categories.id");
            }
            // Answers of one flashcard, keyed by answers.flashcard_id.
            case FLASHCARDS_ID_ANSWERS:
                return builder
                    .table("answers")
                    .where("answers.flashcard_id=?", DatabaseContract.Flashcards.getFlashcardId(uri));
            // Rows of mnemonic_subtopics whose mnemonic_id matches the id in the uri.
            case MNEMONIC_ID:
                return builder
                    .table("mnemonic_subtopics")
                    .where("mnemonic_id=?", DatabaseContract.MnemonicSubtopics.getMnemonicId(uri));
            // The user's quizzes that are not deleted, each joined to the category_states rows
            // that share its category_id.
            case USER_QUIZZES_CATEGORY_STATES: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id")
                    .where("user_quizzes.user_id=?", userId)
                    .where("user_quizzes.deleted=?", "0");
            }
            // The user's quizzes whose synced flag is "0".
            case USER_QUIZZES_UNSYNCED: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("user_quizzes")
                    .where("user_id=?", userId)
                    .where("synced=?", "0");
            }
            // The user's quizzes whose deleted flag is "1".
            case USER_QUIZZES_DELETED: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("user_quizzes")
                    .where("user_id=?", userId)
                    .where("deleted=?", "1");
            }
            // Flashcards of one quiz, each with the user's state in the quiz's category. The user
            // id sits in the join, so a card without a state still returns with null state columns
            // instead of dropping out.
            case USER_QUIZZES_ID_FLASHCARDS: {
                final String userId = getCurrentUserId(uri);
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);

                return builder
                    .table("user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?", userId)
                    .mapToTable("flashcard_id", "flashcards")
                    .where("user_quizzes_flashcards.user_quiz_id=?", userQuizId);
            }
            // Search runs in two steps. buildQuery renders a SELECT docid FROM mnemonics_fts
            // carrying the LIKE conditions, and that text is embedded as an IN subquery whose two
            // placeholders are bound by the two pattern arguments of the same where call.
            case MNEMONICS_FTS: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.MnemonicsFts.getSearchText(uri);
                // Wrapping the text in % lets LIKE match it anywhere, ignoring ASCII case.
                // Example: query "card" becomes "%card%" and matches "Flashcards". A % or _ typed
                // by the user acts as a wildcard too.
                final String pattern = "%" + query + "%";

                final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                ftsQuery.setTables("mnemonics_fts");
                // The arguments after the projection are the selection, group by, having, order
                // and limit. Only the selection is set, so the subquery yields every docid whose
                // title or raw_content matches.
                final String ftsSql = ftsQuery.buildQuery(new String[]{"docid"},
                    "title LIKE ? OR raw_content LIKE ?", null, null, null, null);

                // Mnemonics are reached from categories, so a mnemonic linked to several visible
                // categories appears once per category. mapToTable pins id to mnemonics, since
                // categories has its own id column.
                return builder
                    .table("categories LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                    .mapToTable("id", "mnemonics")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("mnemonics.id IN (" + ftsSql + ")", pattern, pattern);
            }
            // Uses the same flashcard join as the status entries, limited to visible cards whose
            // id is among the flashcards_fts docids matching question or rationale.
            case FLASHCARDS_FTS: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.FlashcardsFts.getSearchText(uri);
                final String pattern = "%" + query + "%";

                final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                ftsQuery.setTables("flashcards_fts");
                final String ftsSql = ftsQuery.buildQuery(new String[]{"docid"},
                    "question LIKE ? OR rationale LIKE ?", null, null, null, null);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("flashcards.id IS NOT NULL")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("flashcards.id IN (" + ftsSql + ")", pattern, pattern);
            }
            // Attachments reached through product associations. Only one pattern argument is
            // passed, because the fts subquery has a single placeholder on name.
            case ATTACHMENT_FTS: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.AttachmentsFts.getSearchText(uri);
                final String pattern = "%" + query + "%";

                final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                ftsQuery.setTables("attachments_fts");
                final String ftsSql = ftsQuery.buildQuery(new String[]{"docid"}, "name LIKE ?", null, null, null,
                    null);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                    .where("attachments.id IS NOT NULL")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("attachments.id IN (" + ftsSql + ")", pattern);
            }
            // Visibility is judged on the root topic: product_associations is joined on root_id,
            // so a subtopic is visible when its root's association is. The self join aliased
            // topics_root exposes the root's own row.
            case TOPICS_FTS: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.TopicsFts.getSearchText(uri);
                final String pattern = "%" + query + "%";

                final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                ftsQuery.setTables("topics_fts");
                final String ftsSql = ftsQuery.buildQuery(new String[]{"docid"},
                    "title LIKE ? OR content LIKE ?", null, null, null, null);

                return builder
                    .table("topics LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id LEFT OUTER JOIN product_associations ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                    .where("topics.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("topics.id IN (" + ftsSql + ")", pattern, pattern);
            }
            // The fts subquery has one placeholder on name; groupBy collapses the child join back
            // to one row per matching category.
            case CATEGORIES_FTS: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.CategoriesFts.getSearchText(uri);
                final String pattern = "%" + query + "%";

                final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                ftsQuery.setTables("categories_fts");
                final String ftsSql = ftsQuery.buildQuery(new String[]{"docid"}, "name LIKE ?", null, null, null,
                    null);

                return builder
                    .table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                    .where("categories.id IS NOT NULL")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("categories.id IN (" + ftsSql + ")", pattern)
                    .groupBy("categories.id");
            }
            // Monographs whose generic or trade names match, reached through
            // monographs_categories. A monograph in several visible categories appears once per
            // category.
            case MONOGRAPH_FTS: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.MonographsFts.getSearchText(uri);
                final String pattern = "%" + query + "%";

                final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                ftsQuery.setTables("monographs_fts");
                final String ftsSql = ftsQuery.buildQuery(new String[]{"docid"},
                    "generic_name LIKE ? OR trade_names LIKE ?", null, null, null, null);

                return builder
                    .table("monographs LEFT OUTER JOIN monographs_categories ON monographs.id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id")
                    .where("monographs.id IS NOT NULL")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("monographs.id IN (" + ftsSql + ")", pattern, pattern);
            }
            case MONOGRAPH_DRUG_NAME_FTS: {
                final String userId = getCurrentUserId(uri);
                // The check below compares against the literal four-letter text "null", not a Java
                // null; a null returned here would throw at equals.
                final String query = DatabaseContract.MonographDrugNamesFts.getSearchText(uri);

                // Without search text every drug name is listed.
                if (!query.equals("null")) {
                    final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                    ftsQuery.setTables("monograph_drug_names_fts");
                    // The fts subquery filters by name; its single placeholder is bound by the
                    // pattern given to this where call.
                    builder.where("monograph_drug_names.id IN (" + ftsQuery.buildQuery(new String[]{"docid"},
                        "name LIKE ?", null, null, null, null) + ")", "%" + query + "%");
                }

                // Names that are null or only blanks are dropped, and groupBy folds the extra rows
                // from the category join into one per drug name id. The visibility check still
                // needs at least one joined category that passes.
                return builder
                    .table("monograph_drug_names LEFT OUTER JOIN monographs_categories ON monograph_drug_names.monograph_id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id")
                    .where("monograph_drug_names.id IS NOT NULL")
                    .where("monograph_drug_names.name IS NOT NULL")
                    .where("TRIM(monograph_drug_names.name) != \"\"")
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .groupBy("monograph_drug_names.id");
            }
            // Certifications the user has not yet taken up. If any of the user's rows has a NULL
            // certification_id, NOT IN evaluates to NULL for every certification and the list
            // comes back empty.
            case CERTIFICATIONS_AVAILABLE: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("certifications")
                    .where("id NOT IN (SELECT certification_id FROM user_certifications WHERE user_id=?)", userId);
            }
            // The category id and then the user id fill the two placeholders in the
            // flashcard_states join, in that order; the where clause then picks the user
            // certification.
            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CATEGORY_ID: {
                final String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);

                return builder
                    .table("ase_flashcards LEFT OUTER JOIN flashcards ON ase_flashcards.id=flashcards.id LEFT OUTER JOIN flashcard_states ON ase_flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=? AND flashcard_states.user_id=?",
                        DatabaseContract.CertificationFlashcards.getCategoryId(uri), getCurrentUserId(uri))
                    .where("user_certification_id=?", userCertificationId);
            }
            // The bookmark conditions on type, user and deleted sit in the join, so a bookmark
            // failing them leaves the monographs columns null and is then dropped by monographs.id
            // IS NOT NULL. The result is the user's live monograph bookmarks whose monograph
            // matches the search.
            case BOOKMARKS_BOOKMARKABLE_TYPE_MONOGRAPH: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.Bookmarks.getBookmarkableTypeSearchQuery(uri);
                final String pattern = "%" + query + "%";

                final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                ftsQuery.setTables("monographs_fts");
                final String ftsSql = ftsQuery.buildQuery(new String[]{"docid"},
                    "generic_name LIKE ? OR trade_names LIKE ?", null, null, null, null);

                return builder
                    .table("bookmarks LEFT OUTER JOIN monographs ON bookmarks.bookmarkable_id=monographs.id AND bookmarks.bookmarkable_type='Monograph' AND bookmarks.user_id=? AND bookmarks.deleted=0", userId)
                    .where("monographs.id IS NOT NULL")
                    .where("monographs.id IN (" + ftsSql + ")", pattern, pattern);
            }
            // Built like the monograph case, with two user ids given to table: the first for the
            // bookmarks join and the second for the topic_states join.
            case BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.Bookmarks.getBookmarkableTypeSearchQuery(uri);
                final String pattern = "%" + query + "%";

                final SQLiteQueryBuilder ftsQuery = new SQLiteQueryBuilder();
                ftsQuery.setTables("topics_fts");
                final String ftsSql = ftsQuery.buildQuery(new String[]{"docid"},
                    "title LIKE ? OR content LIKE ?", null, null, null, null);

                return builder
                    .table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                        userId, userId)
                    .where("topics.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("topics.id IN (" + ftsSql + ")", pattern, pattern);
            }
            // Top-level topics (parent_id 0) with a product association the user may see, each
            // joined to the user's viewed state. Unlike the category-scoped variants, the
            // category's published flag is not checked.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                    .where("topics.id IS NOT NULL")
                    .where("topics.parent_id IS 0")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Top-level topics whose associated category has the given category type; both the
            // association and the category must be visible to the user.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                    .where("topics.id IS NOT NULL")
                    .where("topics.parent_id IS 0")
                    .where("categories.category_type_id=?", categoryTypeId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Top-level topics associated with one category, with both visibility checks applied.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                    .where("topics.id IS NOT NULL")
                    .where("topics.parent_id IS 0")
                    .where("categories.id=?", categoryId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Attachments with a visible product association, each with the user's attachment
            // state; the category's published flag is not checked.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                    .where("attachments.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Attachments whose associated category has the given type, with both visibility
            // checks applied.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                    .where("attachments.id IS NOT NULL")
                    .where("categories.category_type_id=?", categoryTypeId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Attachments associated with one category, with both visibility checks applied.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                    .where("attachments.id IS NOT NULL")
                    .where("categories.id=?", categoryId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Every visible flashcard with its category, the user's state, category state and
            // bookmark, and at most one grouping association, as in the status entry.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("flashcards.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // The same flashcard join, narrowed to categories of one category type.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_TYPES_FLASHCARDS: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("flashcards.id IS NOT NULL")
                    .where("categories.category_type_id=?", categoryTypeId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // The same flashcard join, narrowed to one category.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("categories.id=?", categoryId)
                    .where("flashcards.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // The categories one flashcard belongs to; categories.id IS NOT NULL drops
            // associations that point at no category row.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS_CATEGORIES: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("flashcards.id=?", flashcardId)
                    .where("categories.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // One flashcard in one category; both ids come from the uri and both visibility checks
            // apply.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardCategoryFlashcardId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getFlashcardCategoryCategoryId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        userId, userId, userId)
                    .where("categories.id=?", categoryId)
                    .where("flashcards.id=?", flashcardId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Learning modules with a visible association and a visible category.
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'")
                    .where("learning_modules.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Rolls module sections, their associations and the associations of grouped content up
            // to one row per learning module through groupBy. asset_association_states is joined
            // when either the direct association or the grouping's association has a state for
            // this user, so aggregate projections can count those state rows per module.
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?", userId)
                    .where("learning_modules.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .groupBy("learning_modules.id");
            }
            // The same rollup, narrowed to categories of one category type.
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?", userId)
                    .where("learning_modules.id IS NOT NULL")
                    .where("categories.category_type_id=?", categoryTypeId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .groupBy("learning_modules.id");
            }
            // Groupings associated with categories of one category type; category_types is joined
            // so its columns can be projected.
            case PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);

                return builder
                    .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'")
                    .where("groupings.id IS NOT NULL")
                    .where("categories.category_type_id=?", categoryTypeId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // A topic looked up on its own. The association join matches only category_id 0, and
            // when no such association exists its visibility is null, so the topic is returned
            // only to previewers.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.ProductAssociations.getTopicIdUri(uri);

                return builder
                    .table("topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                    .where("topics.id=?", topicId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // An attachment looked up on its own, with the same category_id 0 association rule as
            // the topic lookup.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID: {
                final String userId = getCurrentUserId(uri);
                final String attachmentId = DatabaseContract.ProductAssociations.getAttachmentIdUri(uri);

                return builder
                    .table("attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                    .where("attachments.id=?", attachmentId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // A flashcard looked up on its own, with the same category_id 0 association rule.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);

                return builder
                    .table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                    .where("flashcards.id=?", flashcardId)
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Attachments linked to a flashcard's question. COLLATE NOCASE makes the context match
            // ignore case, so 'Question' and 'question' both qualify.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                    .where("flashcards.id=?", flashcardId)
                    .where("attachments.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Attachments linked to a flashcard's rationale, matched in the same case-insensitive
            // way.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                    .where("flashcards.id=?", flashcardId)
                    .where("attachments.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Topics linked to a flashcard's question; visibility is checked on each topic's
            // category_id 0 association.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                    .where("flashcards.id=?", flashcardId)
                    .where("topics.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Topics linked to a flashcard's rationale, checked the same way.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                    .where("flashcards.id=?", flashcardId)
                    .where("topics.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Here the flashcard in the uri is the asset_a side and the returned flashcards are
            // the asset_b side, so the filter is on asset_associations.asset_a_id rather than
            // flashcards.id.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                    .where("asset_associations.asset_a_id =?", flashcardId)
                    .where("flashcards.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // The rationale form of the flashcard-to-flashcard link, using the same asset_a
            // filter.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                    .where("asset_associations.asset_a_id =?", flashcardId)
                    .where("flashcards.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Associations whose topic side is the given topic with no context or the 'primary
            // action' context; there is no visibility check.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION: {
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)")
                    .where("topics.id=?", topicId);
            }
            // Associations whose topic side is the given topic in the 'asset tray' context.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY: {
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE")
                    .where("topics.id=?", topicId);
            }
            // Attachments in a topic's content context; visibility is checked on each attachment's
            // own association.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                    .where("topics.id=?", topicId)
                    .where("attachments.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Flashcards in a topic's content context, with the same visibility rule.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                    .where("topics.id=?", topicId)
                    .where("flashcards.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Topics in another topic's content context; the uri topic is asset_a and the returned
            // topics are asset_b.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                    .where("asset_associations.asset_a_id =?", topicId)
                    .where("topics.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Exhibit groupings attached to a flashcard's question. grouping_type is bound as the
            // argument "Exhibit" rather than written into the SQL.
            case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                    .where("flashcards.id=?", flashcardId)
                    .where("groupings.id IS NOT NULL")
                    .where("groupings.grouping_type=?", "Exhibit")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Topics inside one grouping. Visibility is checked on the grouping's association, not
            // the topics'.
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS: {
                final String userId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                    .where("groupings.id=?", groupingId)
                    .where("topics.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // All associations of one module section, with this user's state where one exists. The
            // type and context checks sit inside the state join, so they only decide whether the
            // state columns are filled; asset_a_id alone picks the rows.
            case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION: {
                final String userId = getCurrentUserId(uri);
                final String moduleSectionId = DatabaseContract.AssetAssociations.getModuleSectionId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?", userId)
                    .where("asset_associations.asset_a_id=?", moduleSectionId)
                    .where("asset_associations.id IS NOT NULL");
            }
            // The same shape for a grouping: asset_a_id picks the rows, and the join decides only
            // whether this user's state is attached.
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION: {
                final String userId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);

                return builder
                    .table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?", userId)
                    .where("asset_associations.asset_a_id=?", groupingId)
                    .where("asset_associations.id IS NOT NULL");
            }
            // Widgets on mobile dashboards for the user's classification. A widget link marked
            // hidden is shown only to previewers, and a missing user row counts as not a
            // previewer.
            case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                    .where("app_dashboards.platform=?", "mobile")
                    .where("(IFNULL(app_dashboards.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                    .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Unlike the all-dashboards entry, no classification check is applied; the dashboard
            // id alone picks the dashboard, with the same hidden rule.
            case APP_DASHBOARD_ID_DASHBOARD_WIDGETS: {
                final String userId = getCurrentUserId(uri);
                final String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);

                return builder
                    .table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                    .where("app_dashboards.id=?", appDashboardId)
                    .where("app_dashboards.platform=?", "mobile")
                    .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // The configuration for one profile column, kept only when its classification name
            // matches the user's classification, a missing value on both sides counting as a
            // match.
            case USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME: {
                final String columnName = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationUserProfileColumnName(uri);
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("user_profile_configuration LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                    .where("user_profile_column_name=?", columnName)
                    .where("(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId);
            }
            // Decks on one dashboard widget; decks.id IS NOT NULL drops links to decks that are
            // absent.
            case DASHBOARD_WIDGETS_DECKS_DECKS: {
                final String dashboardWidgetId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri);

                return builder
                    .table("dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                    .where("decks.id IS NOT NULL")
                    .where("dashboard_widgets_decks.dashboard_widget_id=?", dashboardWidgetId);
            }
            // Categories that have flashcard states, reached through navigation items whose
            // resource_id equals the category type and whose destination is one of the two bound
            // values. product_associations is matched on both the category and the state's
            // flashcard, so its visibility check applies to the flashcard the state refers to.
            case CATEGORIES_RESUME: {
                final String userId = getCurrentUserId(uri);

                return builder
                    .table("categories LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id")
                    .where("categories.id IS NOT NULL")
                    .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                    .where("navigation_items.navigation_destination=? OR navigation_items.navigation_destination=?",
                        "flashcard_categories", "quiz_categories");
            }
            // Enum entries that reach no case, such as those served only by the raw queries in
            // query, end here.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Only builds the helper and the matcher. SQLiteOpenHelper opens the database file lazily on
     * the first getReadableDatabase or getWritableDatabase call, so nothing touches disk here.
     * Returning true tells Android the provider loaded.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }
    
    /**
     * Closes the current helper before deleting the file, then swaps in a fresh helper so the next
     * call opens and creates a new database on demand. It runs only from the delete path for
     * BASE_CONTENT_URI.
     */
    private void deleteDatabase() {
        Debug.v("Deleting and recreating database.");
        // Close the database before deleting it.
        mOpenHelper.close();

        DatabaseHelper.deleteDatabase(getContext());
        // Replacing the field means every later call goes through the new helper; a database
        // reference taken before this point belongs to the closed one.
        mOpenHelper = new DatabaseHelper(getContext());
    }

    /**
     * An override user id in the uri wins; otherwise the active user is converted with
     * String.valueOf, so the id is always bound as text in selection arguments and on inserted
     * rows.
     */
    private String getCurrentUserId(Uri uri) {
        // Prefer the user id given in the uri, otherwise fall back to the active user.
        String overrideUserId = DatabaseContractHelper.getOverrideUserId(uri);
        return overrideUserId == null ? String.valueOf(UserHelper.getActiveUser(getContext())) : overrideUserId;
    }

    /**
     * Writes that came through the sync adapter send no notification. All other writes notify
     * observers of exactly the given uri, and the null observer means no observer is excluded from
     * the notice.
     */
    private void notifyChange(Uri uri) {
        if(!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }
    
    /**
     * Runs a whole batch in one transaction on the writable database. Each operation calls back
     * into insert, update or delete, which fetch the database from the same helper, so they join
     * this transaction. Notifications are sent as each operation runs, before the transaction
     * ends.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            // Each operation receives the results so far, so a later operation can use a back
            // reference to an earlier result, such as the uri an insert returned.
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if every apply succeeded. If one throws, endTransaction in finally
            // rolls back every operation before it and the exception reaches the caller.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Returns 1 for a whole-database drop whatever that removed, and otherwise the row count from
     * the simple selection combined with the caller's selection.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Only an exact match on the base uri drops the database; any longer uri goes to the
        // row-level path below.
        if(uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            // Drop the entire database.
            deleteDatabase();
            
            notifyChange(uri);
            
            return 1;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // buildSimpleSelection throws for entries it does not list, so a uri that only query
        // understands cannot be deleted through.
        final int rowCount = buildSimpleSelection(uri).where(selection, selectionArgs).delete(db);
        
        notifyChange(uri);
        
        return rowCount;
    }

    /**
     * The MIME type is stored on the matched enum entry, so adding an entry with its contentType
     * is enough for getType to serve it.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        final DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        return matchedUri.contentType;
    }

    /**
     * Exposes the helper's writable database outside the provider; after a whole-database delete
     * the helper is replaced, so a reference kept from before belongs to the closed one.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Writes one row and returns a uri for it. Entries with a registered table are inserted
     * generically first; the switch then either inserts user-owned rows itself or only builds the
     * uri to return. The caller's ContentValues is changed in place where user_id is added.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        
        // For tables that have a direct uri belonging to it, just straight insert.
        if(matchedUri.table != null) {
            // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and inserts
            // the new one, so writing the same row twice keeps one copy. Cases below that insert
            // on their own still run after this step whenever their entry also carries a table.
            db.insertWithOnConflict(matchedUri.table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }
        
        // Handling of overridden tables.
        switch (matchedUri) {
            // User-owned rows get user_id set to the current user, overwriting any user_id the
            // caller supplied. The returned uri carries the new row id; if the insert fails,
            // insertWithOnConflict returns -1 and that value ends up in the uri.
            case CATEGORY_STATES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("category_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
            }
            case FLASHCARD_STATES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("flashcard_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
            }
            // Content tables return a uri built from a value in the ContentValues rather than from
            // a row id; any row for them was written by the generic step above.
            case PURCHASE_ORDERS:
                return DatabaseContract.PurchaseOrders.CONTENT_URI;
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS:
                // getAsString returns null when the key is absent, and that null is passed on to
                // the uri builder.
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(contentValues.getAsString("id"));
            case FLASHCARDS:
                return DatabaseContract.Flashcards.buildFlashcardUri(contentValues.getAsString("id"));
            case FLASHCARDS_ID_IMAGES:
                return DatabaseContract.Images.buildImageUri(contentValues.getAsString("image_id"));
            case FLASHCARDS_ID_MNEMONICS:
                return DatabaseContract.Mnemonics.buildMnemonicUri(contentValues.getAsString("mnemonic_id"));
            case FLASHCARDS_ID_ATTACHMENTS:
                return DatabaseContract.Attachments.buildAttachmentUri(contentValues.getAsString("attachment_id"));
            case CATEGORIES:
                return DatabaseContract.Categories.buildCategoryUri(contentValues.getAsString("id"));
            case CATEGORIES_ID_MNEMONICS:
                return DatabaseContract.Mnemonics.buildMnemonicUri(contentValues.getAsString("mnemonic_id"));
            case CATEGORIES_ID_WEB_PAGES:
                return DatabaseContract.WebPages.buildWebPageUri(contentValues.getAsString("web_page_id"));
            case CATEGORY_TYPES:
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(contentValues.getAsString("id"));
            case ANSWERS:
                return DatabaseContract.Answers.buildAnswerUri(contentValues.getAsString("id"));
            case IMAGES:
                return DatabaseContract.Images.buildImageUri(contentValues.getAsString("id"));
            case MATHML_IMAGES:
                return DatabaseContract.MathmlImages.buildMathmlImageUri(contentValues.getAsString("name"));
            // Both sync history entries build the uri from the id value, whichever of the two uris
            // the insert came through.
            case SYNC_HISTORY_ASSET_URI:
            case SYNC_HISTORY:
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(contentValues.getAsString("id"));
            case SYNC_USER_HISTORY_ASSET_URI:
            case SYNC_USER_HISTORY:
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(contentValues.getAsString("id"));
            case CASES:
                return DatabaseContract.Cases.buildCaseUri(contentValues.getAsString("id"));
            case CASES_ID_IMAGES:
                return DatabaseContract.Images.buildImageUri(contentValues.getAsString("image_id"));
            case MNEMONICS:
                return DatabaseContract.Mnemonics.buildMnemonicUri(contentValues.getAsString("id"));
            case MNEMONICS_ID_IMAGES:
                return DatabaseContract.Images.buildImageUri(contentValues.getAsString("image_id"));
            case PRODUCT_VAR_TYPES:
                // Product var types are addressed by key rather than id, the same key
                // PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS reads back.
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(contentValues.getAsString("key"));
            case PRODUCT_VARS:
                return DatabaseContract.ProductVars.buildProductVarUri(contentValues.getAsString("id"));
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS:
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(contentValues.getAsString("key"));
            case APP:
                return DatabaseContract.App.CONTENT_URI;
            case WEB_PAGES:
                return DatabaseContract.WebPages.buildWebPageUri(contentValues.getAsString("id"));
            case EXAM_STRATEGIES:
                return DatabaseContract.ExamStrategies.buildExamStrategyUri(contentValues.getAsString("id"));
            case STUDY_STRATEGIES:
                return DatabaseContract.StudyStrategies.buildStudyStrategyUri(contentValues.getAsString("id"));
            // Link-table inserts return a directory uri built from the linked id (category,
            // navigation item, attachment, feature or learning module), not from the purchase
            // order id.
            case PURCHASE_ORDER_ID_CATEGORIES:
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(contentValues.getAsString("category_id"));
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS:
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(contentValues.getAsString("navigation_item_id"));
            case PURCHASE_ORDER_ID_ATTACHMENTS:
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(contentValues.getAsString("attachment_id"));
            case PURCHASE_ORDER_ID_FEATURES:
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(contentValues.getAsString("feature"));
            case PURCHASE_ORDER_ID_LEARNING_MODULES:
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(contentValues.getAsString("learning_module_id"));
            case PURCHASE_ORDER_TYPES:
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(contentValues.getAsString("id"));
            case CATEGORY_STATUSES:
                return DatabaseContract.CategoryStatuses.CONTENT_URI;
            case FLASHCARD_STATUSES:
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;
            // Both user entries return the collection uri, whatever id the values carry.
            case USER:
            case USER_ID:
                return DatabaseContract.User.CONTENT_URI;
            // Same user-stamping insert as CATEGORY_STATES; the returned receipt uri holds the new
            // row id, which PURCHASE_RECEIPT_ID later matches against _id.
            case PURCHASE_RECEIPTS: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("purchase_receipts", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
            }
            // The returned uri holds the new row id; USER_STATE_ID reads it back by _id together
            // with the user.
            case USER_STATES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("user_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
            }
            // Bookmarks added here show up in the flashcard joins only while their deleted flag is
            // 0 and their user id matches the reader.
            case BOOKMARKS: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("bookmarks", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(id));
            }
            // Same stamping; HIGHLIGHT_ID later matches the returned id against _id without a user
            // check.
            case HIGHLIGHTS: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("highlights", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(id));
            }
            // Same stamping; NOTE_ID matches the returned id against _id, and NOTES_RESET selects
            // all of the user's notes.
            case NOTES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("notes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.Notes.buildNoteUri(String.valueOf(id));
            }
            // Topic states inserted here are what the topic joins and the last-viewed query read,
            // but only rows with status 'viewed' and deleted 0.
            case TOPIC_STATES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("topic_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(id));
            }
            // These states are read by the module-section and grouping association entries and by
            // the learning module rollup.
            case ASSET_ASSOCIATION_STATES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("asset_association_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(id));
            }
            // Stores a count row as given; the increment entry below instead reads and bumps the
            // stored count in one statement.
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("questions_answered_count_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                notifyChange(uri);

                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(id));
            }
            case QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT_DATE: {
                // Executes daily count increment via SQL.

                // Define parameters
                String userId = getCurrentUserId(uri);
                // The date is matched as text, so the same day must always be written in the same
                // format or its counts end up under separate keys.
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                // Argument order follows the placeholders: date and user for the VALUES, then date
                // and user again for the subquery. Example: a stored count of 4 becomes 5, and
                // with no stored row IFNULL gives 0, so the new count is 1. INSERT OR REPLACE
                // replaces the old row only if a uniqueness constraint covers it.
                String[] selectionArgs = new String[] {
                        date,
                        userId,
                        date,
                        userId,
                };

                // Perform SQL query
                db.execSQL("" +
                        "INSERT OR REPLACE INTO questions_answered_count_states " +
                        "(date, user_id, count) " +
                        "VALUES(" +
                        "?, " +
                        "?, " +
                        "IFNULL((SELECT count FROM questions_answered_count_states WHERE date=? AND user_id=?), 0) + 1" +
                        ")", selectionArgs);

                // Notify change
                notifyChange(uri);

                // Return uri
                return uri;
            }
            // Attachment states are joined into attachment reads by user id, so the stamped
            // user_id decides who sees them.
            case ATTACHMENT_STATES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("attachment_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                notifyChange(uri);
                
                return DatabaseContract.AttachmentStates.buildAttachmentStateUri(String.valueOf(id));
            }
            // String.valueOf turns a missing flashcard_state_id into the text "null" rather than
            // passing a null to the builder.
            case FLASHCARD_STATES_ANSWERS:
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(contentValues.getAsString("flashcard_state_id")));
            case NAVIGATION_ICONS:
                return DatabaseContract.NavigationIcons.CONTENT_URI;
            case NAVIGATION_ICONS_ID:
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(contentValues.getAsString("id"));
            case NAVIGATION_GROUPS:
                return DatabaseContract.NavigationGroups.CONTENT_URI;
            case NAVIGATION_GROUPS_ID:
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(contentValues.getAsString("id"));
            case NAVIGATION_ITEMS:
                return DatabaseContract.NavigationItems.CONTENT_URI;
            case NAVIGATION_ITEMS_ID:
                return DatabaseContract.NavigationItems.buildNavigationItemUri(contentValues.getAsString("id"));
            case ATTACHMENTS:
                return DatabaseContract.Attachments.CONTENT_URI;
            case ATTACHMENTS_ID:
                return DatabaseContract.Attachments.buildAttachmentUri(contentValues.getAsString("id"));
            // Cross sells are addressed by their _id value, while most content tables use id.
            case CROSS_SELLS:
                return DatabaseContract.CrossSells.buildCrossSellUri(contentValues.getAsString("_id"));
            case HOTSPOTS:
                return DatabaseContract.Hotspots.buildHotspotUri(contentValues.getAsString("id"));
            case MNEMONIC_SUBTOPICS:
                return DatabaseContract.MnemonicSubtopics.buildMnemonicSubtopicUri(contentValues.getAsString("id"));
            // Exhibits are addressed by exhibit_item_id, the key EXHIBITS_EXHIBIT_ITEM_ID reads.
            case EXHIBITS:
                return DatabaseContract.Exhibits.buildExhibitItemUri(contentValues.getAsString("exhibit_item_id"));
            // Unlike the other user-owned tables, quizzes use CONFLICT_IGNORE, so an existing row
            // with the same key stays as it is.
            case USER_QUIZZES: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert, ignoring conflicts with existing rows.
                db.insertWithOnConflict("user_quizzes", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                
                notifyChange(uri);
                
                // The uri uses the caller's _id value, not a row id, so it names the quiz whether
                // the insert happened or was ignored; without an _id value the uri is built from
                // null.
                return DatabaseContract.UserQuiz.buildUserQuizUri(contentValues.getAsString("_id"));
            }
            case USER_QUIZZES_FLASHCARDS:
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(contentValues.getAsString("user_quiz_id"));
            case THEMES:
                return DatabaseContract.Themes.CONTENT_URI;
            case THEMES_ID:
                return DatabaseContract.Themes.buildThemeUri(contentValues.getAsString("id"));
            case CERTIFICATIONS:
                return DatabaseContract.Certifications.buildCertificationUri(contentValues.getAsString("id"));
            case USER_CERTIFICATIONS:
                return DatabaseContract.UserCertifications.buildUserCertificationUri(contentValues.getAsString("id"));
            case CERTIFICATION_FLASHCARDS:
                // Certification flashcards are addressed by the pair of user certification id and
                // flashcard id.
                return DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(contentValues.getAsString("user_certification_id"), contentValues.getAsString("id"));
            case MONOGRAPHS:
                return DatabaseContract.Monographs.buildMonographUri(contentValues.getAsString("id"));
            case MONOGRAPH_DRUG_NAMES:
                // Drug names are addressed by name, which buildSimpleSelection later matches for
                // MONOGRAPH_DRUG_NAMES_ID.
                return DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(contentValues.getAsString("name"));
            case MONOGRAPHS_CATEGORIES:
                return DatabaseContract.MonographsCategories.buildMonographUri(contentValues.getAsString("monograph_id"));
            case ANNOTATIONS:
                return DatabaseContract.Annotations.buildAnnotationUri(contentValues.getAsString("id"));
            case TOPICS: {
                return DatabaseContract.Topics.buildTopicUri(contentValues.getAsString("id"));
            }
            case ASSET_ASSOCIATIONS:
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(contentValues.getAsString("id"));
            case PRODUCT_ASSOCIATIONS:
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(contentValues.getAsString("id"));
            case APP_DASHBOARDS:
                return DatabaseContract.AppDashboards.buildAppDashboardUri(contentValues.getAsString("id"));
            case DASHBOARD_WIDGETS:
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(contentValues.getAsString("id"));
            case APP_DASHBOARDS_DASHBOARD_WIDGETS:
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(contentValues.getAsString("app_dashboard_id"));
            // Questionnaire inserts return the collection uri.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID:
                return DatabaseContract.QuestionnaireState.CONTENT_URI;
            case GROUPINGS: {
                return DatabaseContract.Groupings.buildGroupingUri(contentValues.getAsString("id"));
            }
            // Both entries insert into user_profile_states with the current user id and return the
            // entry uri built from the new row id.
            case USER_PROFILE_STATE:
            case USER_PROFILE_STATE_ID: {
                // Grab the user id, overridden from the URI if given.
                String userId = getCurrentUserId(uri);

                // Add the user id to the content values.
                contentValues.put("user_id", userId);

                // Insert using our altered content values.
                long id = db.insertWithOnConflict("user_profile_states", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                // Notify change when inserted or updated, under the entry's user profile configuration id (TransitionHelper reads it so)
                uri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
                // Finds the configuration whose user_profile_column_name equals this entry's key.
                // The first match's id decides the uri notified, and with no match the entry uri
                // is notified instead; try-with-resources closes the cursor either way.
                try (Cursor configuration = db.query("user_profile_configuration", new String[] {"id"}, "user_profile_column_name=?",
                        new String[] {contentValues.getAsString("key")}, null, null, null)) {
                    notifyChange(configuration.moveToFirst() ? DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(configuration.getString(0)) : uri);
                }

                return uri;
            }
            case CLASSIFICATIONS: {
                return DatabaseContract.Classifications.buildClassificationUri(contentValues.getAsString("id"));
            }
            case USER_PROFILE_CONFIGURATIONS: {
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(contentValues.getAsString("id"));
            }
            case LEARNING_MODULES:
                return DatabaseContract.LearningModules.buildLearningModuleUri(contentValues.getAsString("id"));
            case MODULE_SECTIONS:
                return DatabaseContract.ModuleSections.buildModuleSectionUri(contentValues.getAsString("id"));
            case CARDS:
                return DatabaseContract.Cards.buildCardUri(contentValues.getAsString("id"));
            case DECKS:
                return DatabaseContract.Decks.buildDeckUri(contentValues.getAsString("id"));
            case DASHBOARD_WIDGETS_DECKS:
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(contentValues.getAsString("id"));
            // For an entry with a registered table, the generic step above has already written the
            // row and notified observers before this throw.
            default:
                // Throw an exception if no match was found.
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
    }

    /**
     * {@code query(...)} implementation.
     *
     * @see android.content.ContentProvider#query(Uri, String[], String, String[], String)
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder) {
        // Reads use the readable database. Four entries run hand-written SQL through rawQuery and
        // return at once; those cursors get no notification uri, and they use neither projection
        // nor sortOrder. Every other entry goes through buildExpandedSelection.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        final String userId;

        switch (uriEnum) {

            // Lists the descendants of a parent category with the user's state for each. The CTE
            // starts from the direct children of the parent and adds their children level by
            // level. Example: categories 2 (parent 1) and 3 (parent 2) under parent 1 give rows
            // for 2 and 3, but not 1 itself.
            case CATEGORIES_STATS_CATEGORY_ID: {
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
                // The caller's arguments are appended after the three fixed ones, so placeholders
                // in the caller's selection must come last in order. With no selectionArgs,
                // ArrayUtils.addAll returns a copy of the fixed three.
                return db.rawQuery(sql, ArrayUtils.addAll(new String[] { categoryParentId, userId, userId }, selectionArgs));
            }

            // The walk starts at the category itself, so its own flashcards are included along
            // with every descendant's. Example: category 1 with children 2 and 3 returns
            // flashcards associated with 1, 2 and 3; a flashcard in two of them appears twice.
            case CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID: {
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

            // Starts from top-level categories of one type (parent_category_id IS 0) and walks
            // down. A category appears once per product association it has; one with no
            // association has a null visibility and is kept only for previewers.
            case CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID: {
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

            case CATEGORIES_QUIZZES_CATEGORY_TYPE_ID: {
                // Leaf categories of one type that have a parent. Example: A (parent NULL), B
                // (parent A), C (parent B): A fails both tests, B is a parent, and only C is
                // returned.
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
                // The category type fills the first placeholder and the user id the one in the
                // visibility check.
                return db.rawQuery(sql, new String[]{categoryTypeId, getCurrentUserId(uri)});
            }

            case TOPICS_LAST_VIEWED_TOPIC_ROOT_ID: {
                // Walks the subtree from the root topic, root included, joins the user's viewed
                // states and keeps the newest. SQLite orders NULL lowest, so with DESC viewed
                // topics come first; if none was viewed, one row with a null mobile_created_at
                // still comes back.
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
                return db.rawQuery(sql, new String[] { topicParentId, userId });
            }

            default: {
                final SelectionBuilder builder = buildExpandedSelection(uri, uriEnum.code);

                // The uri decides whether the query is DISTINCT, which removes the duplicate rows
                // the LEFT joins can produce.
                final boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);

                // Manually override query projections if null
                switch (uriEnum) {

                    // A projection given by the caller is always kept; only a null one is replaced
                    // with the default list defined on the model class.
                    case CATEGORY_STATES:
                        projection = (projection != null) ? projection : CategoryState.PROJECTION;
                        break;

                    case FLASHCARD_STATES:
                    case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID:
                        projection = (projection != null) ? projection : FlashcardState.PROJECTION;
                        break;

                    case PURCHASE_ORDERS:
                    case PURCHASE_ORDER_ID:
                    case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS:
                        projection = (projection != null) ? projection : PurchaseOrderAsset.PROJECTION;
                        break;

                    // The receipt joins get the receipt-joined projection, since their rows start
                    // from purchase_receipts rather than purchase_orders.
                    case PURCHASE_ORDERS_OWNED:
                    case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED:
                    case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL:
                    case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED:
                        projection = (projection != null) ? projection : PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                        break;

                    default:
                        // Do nothing
                        break;
                }

                // The caller's selection is added as one more condition on top of the built-in
                // ones, and no limit is passed.
                Cursor c = builder.where(selection, selectionArgs)
                        .query(db, distinct, projection, sortOrder, null);
                Context context = getContext();
                if (null != context) {
                    // Registering the uri lets the cursor refresh when notifyChange fires for it;
                    // writes from the sync adapter skip that call, so they do not refresh these
                    // cursors.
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
        // Updates go through buildSimpleSelection, whose entries mostly name one table, since
        // SQLite's UPDATE and DELETE act on a single table. The count is returned even when zero,
        // and observers are notified either way.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int count = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return count;
    }

    /**
     * Holds where-clause fragments whose ? expects the user id. The classification fragments
     * compare IFNULL(..., '') with IS, so a row and a user both lacking a classification match.
     * The visibility fragments pass a row whose flag is 1, whose hidden is 0, or whose user has
     * previewer 1; a missing user row counts as not a previewer.
     */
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

    /**
     * Column names with their table prefix, for joins where several tables share a column name
     * such as id, user_id or number.
     */
    private interface Qualified {

        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";

        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";

        // Cases
        String CASES_IMAGES_CASE_ID = "cases_images.case_id";

        // Categories
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String CATEGORIES_ID = "categories.id";
        /**
         * Compared with IS 1 in the visibility filters, so a NULL published value counts as
         * unpublished.
         */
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
        /**
         * An expires_at of "0" counts as never expiring in the owned-receipt filters.
         */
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
        /**
         * Sorted descending in the last-viewed query to find the newest viewed topic.
         */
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

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Builds selections for update and delete. Apart from FLASHCARDS_ID, each case names one
        // table, and the conditions are fewer than in buildExpandedSelection: no publish or
        // visibility checks, and the by-_id entries do not check the user. Entries not listed
        // throw, so a uri readable through query may still be refused here.
        final SelectionBuilder builder = new SelectionBuilder();
        final DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        switch (matchedUri) {

            // No user condition, so an update or delete on this uri reaches every user's states
            // unless the caller's selection narrows it.
            case FLASHCARD_STATES: {
                return builder.table("flashcard_states");
            }
            // Matches the _id alone; unlike the query form it does not also require the current
            // user.
            case FLASHCARD_STATE_ID: {
                String id = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", id);
            }
            // Same three conditions as the query form, so only the user's states created after the
            // last reset are touched.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);

                String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        // only states created after the last reset
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", userId);
            }
            // Selects every flashcard state of the current user.
            case FLASHCARD_STATES_RESET: {
                String userId = getCurrentUserId(uri);

                return builder.table("flashcard_states")
                        .where("user_id=?", userId);
            }
            // All category states, for every user.
            case CATEGORY_STATES: {
                return builder.table("category_states");
            }
            case CATEGORY_STATE_ID: {
                String id = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", id);
            }
            // Selects every category state of the current user.
            case CATEGORY_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("category_states")
                        .where("user_id=?", userId);

            }
            // Matches the category alone, so states of every user for that category are reached.
            case CATEGORY_STATE_CATEGORY_ID: {
                String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);

                return builder.table("category_states")
                        .where("category_id=?", categoryId);
            }
            case USER_STATES: {
                return builder.table("user_states");
            }
            case USER_STATE_ID: {
                String id = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states")
                        .where("_id=?", id);
            }

            // Selects every user state of the current user.
            case USER_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_states")
                        .where("user_id=?", userId);

            }

            // Entries that return matchedUri.table write to the table registered on the enum
            // entry, with no built-in condition.
            case APP: {
                return builder.table(matchedUri.table);
            }
            case USER: {
                return builder.table(matchedUri.table);
            }
            // Matches the user id written in the uri, not the current user.
            case USER_ID: {
                String id = DatabaseContract.User.getUserId(uri);
                return builder.table("user")
                        .where("id=?", id);
            }
            case NAVIGATION_ICONS: {
                return builder.table(matchedUri.table);
            }
            case NAVIGATION_ICONS_ID: {
                String id = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons")
                        .where("id=?", id);
            }
            case NAVIGATION_GROUPS: {
                return builder.table(matchedUri.table);
            }
            case NAVIGATION_GROUPS_ID: {
                String id = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups")
                        .where("id=?", id);
            }
            case NAVIGATION_ITEMS: {
                return builder.table(matchedUri.table);
            }
            case NAVIGATION_ITEMS_ID: {
                String id = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items")
                        .where("id=?", id);
            }
            case ATTACHMENTS: {
                return builder.table(matchedUri.table);
            }
            case ATTACHMENTS_ID: {
                String id = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments")
                        .where("id=?", id);
            }
            case CATEGORIES: {
                return builder.table(matchedUri.table);
            }
            case CATEGORIES_ID: {
                String id = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories")
                        .where("id=?", id);
            }
            case FLASHCARDS: {
                return builder.table(matchedUri.table);
            }
            // Unlike the other cases here, this one names a join of product_associations,
            // categories and flashcards, the same shape as the query form.
            case FLASHCARDS_ID: {

                String userId = getCurrentUserId(uri);

                String id = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                        .table("product_associations" +
                                " LEFT OUTER JOIN categories ON " +
                                "product_associations.category_id=categories.id" +
                                " LEFT OUTER JOIN flashcards ON " +
                                "product_associations.asset_id=flashcards.id" +
                                " AND " +
                                "product_associations.asset_type='V3Flashcard'" +
                                " AND " +
                                "product_associations.category_id IS 0")
                        .where("flashcards.id=?", id)
                        // visible flashcards, or any flashcard for a previewer
                        .where("(product_associations.visibility IS 1 OR " +
                                "(SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }

            case FLASHCARDS_IMAGES: {
                return builder.table(matchedUri.table);
            }

            // Link rows of one flashcard in flashcards_images, matched on the link table's
            // flashcard_id.
            case FLASHCARDS_ID_IMAGES: {

                String id = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                        .table("flashcards_images")
                        .where("flashcard_id=?", id);
            }

            case FLASHCARDS_MNEMONICS: {
                return builder.table(matchedUri.table);
            }

            case FLASHCARDS_ID_MNEMONICS: {

                String id = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                        .table("flashcards_mnemonics")
                        .where("flashcard_id=?", id);
            }

            case FLASHCARDS_ATTACHMENTS: {
                return builder.table(matchedUri.table);
            }

            case FLASHCARDS_ID_ATTACHMENTS: {

                String id = DatabaseContract.Flashcards.getFlashcardId(uri);

                return builder
                        .table("flashcards_attachments")
                        .where("flashcard_id=?", id);
            }

            // Limited to the current user, so update or delete on this uri leaves other users'
            // quizzes alone; USER_QUIZZES_ALL below has no such condition.
            case USER_QUIZZES: {
                String userId = getCurrentUserId(uri);

                return builder
                        .table("user_quizzes")
                        .where("user_quizzes.user_id=?", userId);
            }

            case USER_QUIZZES_FLASHCARDS: {
                // No constraint on user_id

                return builder
                        .table("user_quizzes_flashcards");
            }

            // Writes to the flashcards table by the id in the uri.
            case USER_QUIZZES_FLASHCARDS_ID: {
                String id = DatabaseContract.Flashcards.getUserQuizzesFlashcardId(uri);
                return builder.table("flashcards")
                        .where("flashcards.id=?", id);
            }

            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                String id = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", id);
            }

            case CERTIFICATIONS: {
                return builder.table(matchedUri.table);
            }

            case CERTIFICATIONS_ID: {
                String id = DatabaseContract.Certifications.getCertificationId(uri);
                return builder.table("certifications")
                        .where("id=?", id);
            }

            case USER_CERTIFICATIONS: {
                return builder.table("user_certifications");
            }

            case USER_CERTIFICATIONS_ID: {
                String id = DatabaseContract.UserCertifications.getUserCertificationId(uri);
                return builder.table("user_certifications")
                        .where("id=?", id);
            }

            case CERTIFICATION_FLASHCARDS: {
                return builder.table(matchedUri.table);
            }

            // Both the user certification id and the flashcard id must match.
            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CERTIFICATION_FLASHCARD_ID: {
                String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);
                String certificationFlashcardId = DatabaseContract.CertificationFlashcards.getCertificationFlashcardId(uri);
                return builder
                        .table("ase_flashcards")
                        .where("user_certification_id=?", userCertificationId)
                        .where("id=?", certificationFlashcardId);
            }

            case CATEGORY_TYPES: {
                return builder.table(matchedUri.table);
            }
            case CATEGORY_TYPES_ID: {
                String id = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types")
                        .where("id=?", id);
            }
            case ANSWERS: {
                return builder.table(matchedUri.table);
            }
            case ANSWERS_ID: {
                String id = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers")
                        .where("id=?", id);
            }
            case CASES: {
                return builder.table(matchedUri.table);
            }
            case CASES_ID: {
                String id = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases")
                        .where("id=?", id);
            }
            case IMAGES: {
                return builder.table(matchedUri.table);
            }
            case IMAGES_ID: {
                String id = DatabaseContract.Images.getImageId(uri);
                return builder.table("images")
                        .where("id=?", id);
            }
            case MATHML_IMAGES: {
                return builder.table(matchedUri.table);
            }
            case MATHML_IMAGES_NAME: {
                String name = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images")
                        .where("name=?", name);
            }
            case MNEMONICS: {
                return builder.table(matchedUri.table);
            }
            case MNEMONICS_ID: {
                String id = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics")
                        .where("id=?", id);
            }
            case MNEMONICS_IMAGES: {
                return builder.table(matchedUri.table);
            }
            case MNEMONICS_ID_IMAGES: {
                String id = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images")
                        .where("mnemonic_id=?", id);
            }
            // Link rows in categories_mnemonics for one mnemonic, matched on mnemonic_id alone.
            case MNEMONICS_ID_CATEGORIES: {
                String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics")
                        .where("mnemonic_id=?", mnemonicId);
            }
            case CATEGORIES_MNEMONICS: {
                return builder.table(matchedUri.table);
            }
            case CATEGORIES_ID_MNEMONICS: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics")
                        .where("category_id=?", categoryId);
            }
            case CATEGORIES_WEB_PAGES: {
                return builder.table(matchedUri.table);
            }
            case CATEGORIES_ID_WEB_PAGES: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages")
                        .where("category_id=?", categoryId);
            }
            case PRODUCT_VAR_TYPES: {
                return builder.table(matchedUri.table);
            }
            case PRODUCT_VAR_TYPES_ID: {
                String id = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types")
                        .where("id=?", id);
            }
            case PRODUCT_VARS: {
                return builder.table(matchedUri.table);
            }
            case PRODUCT_VARS_ID: {
                String id = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars")
                        .where("id=?", id);
            }
            case WEB_PAGES: {
                return builder.table(matchedUri.table);
            }
            case WEB_PAGES_ID: {
                String id = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("web_pages")
                        .where("id=?", id);
            }
            // Link rows in categories_web_pages for one web page.
            case WEB_PAGES_ID_CATEGORIES: {
                String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("categories_web_pages")
                        .where("web_page_id=?", webPageId);
            }
            case EXAM_STRATEGIES: {
                return builder.table(matchedUri.table);
            }
            case EXAM_STRATEGIES_ID: {
                String id = DatabaseContract.ExamStrategies.getExamStrategyId(uri);
                return builder.table("exam_strategies")
                        .where("id=?", id);
            }
            case STUDY_STRATEGIES: {
                return builder.table(matchedUri.table);
            }
            case STUDY_STRATEGIES_ID: {
                String id = DatabaseContract.StudyStrategies.getStudyStrategyId(uri);
                return builder.table("study_strategies")
                        .where("id=?", id);
            }
            case PURCHASE_ORDER_TYPES: {
                return builder.table(matchedUri.table);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                String id = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types")
                        .where("id=?", id);
            }
            case PURCHASE_ORDERS: {
                return builder.table(matchedUri.table);
            }
            case PURCHASE_ORDER_ID: {
                String id = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders")
                        .where("id=?", id);
            }
            // Receipts have no user condition here; PURCHASE_RECEIPT_ID matches the local _id.
            case PURCHASE_RECEIPTS: {
                return builder.table("purchase_receipts");
            }
            case PURCHASE_RECEIPT_ID: {
                String id = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts")
                        .where("_id=?", id);
            }
            case BOOKMARKS: {
                return builder.table("bookmarks");
            }
            // Selects every bookmark of the current user.
            case BOOKMARKS_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", userId);
            }
            case BOOKMARK_ID: {
                String id = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return builder.table("bookmarks")
                        .where("_id=?", id);
            }
            case HIGHLIGHTS: {
                return builder.table("highlights");
            }
            case HIGHLIGHT_ID: {
                String id = DatabaseContract.Highlights.getHighlightId(uri);
                return builder.table("highlights")
                        .where("_id=?", id);
            }
            case NOTES: {
                return builder.table("notes");
            }
            case NOTE_ID: {
                String id = DatabaseContract.Notes.getNoteId(uri);
                return builder.table("notes")
                        .where("_id=?", id);
            }
            // Selects every note of the current user.
            case NOTES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", userId);
            }
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            // Both the asset uri and the current user must match.
            case SYNC_USER_HISTORY_ASSET_URI: {
                String userId = getCurrentUserId(uri);

                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", userId);
            }
            case TOPICS: {
                return builder.table(matchedUri.table);
            }
            case TOPICS_ID: {
                String id = DatabaseContract.Topics.getTopicId(uri);
                return builder.table("topics")
                        .where("id=?", id);
            }
            case TOPIC_STATES: {
                return builder.table("topic_states");
            }
            case TOPIC_STATE_ID: {
                String id = DatabaseContract.TopicStates.getTopicStateId(uri);
                return builder.table("topic_states")
                        .where("_id=?", id);
            }
            // Selects every topic state of the current user.
            case TOPIC_STATES_RESET: {
                String userId = getCurrentUserId(uri);

                return builder.table("topic_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATIONS: {
                return builder.table(matchedUri.table);
            }
            case ASSET_ASSOCIATION_STATES: {
                return builder.table("asset_association_states");
            }
            // Selects every asset association state of the current user.
            case ASSET_ASSOCIATION_STATES_RESET: {
                String userId = getCurrentUserId(uri);

                return builder.table("asset_association_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATE_ID: {
                String id = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return builder.table("asset_association_states")
                        .where("_id=?", id);
            }
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                return builder.table("questions_answered_count_states");
            }
            case PRODUCT_ASSOCIATIONS: {
                return builder.table(matchedUri.table);
            }
            case MNEMONIC_SUBTOPICS: {
                return builder.table(matchedUri.table);
            }
            case MNEMONIC_SUBTOPICS_ID: {
                String id = DatabaseContract.MnemonicSubtopics.getMnemonicSubtopicId(uri);
                return builder.table("mnemonic_subtopics")
                        .where("id=?", id);
            }
            case HOTSPOTS_ID: {
                String id = DatabaseContract.Hotspots.getHotspotId(uri);
                return builder.table("hotspots")
                        .where("id=?", id);
            }
            case MONOGRAPHS: {
                return builder.table(matchedUri.table);
            }
            case MONOGRAPHS_ID: {
                String id = DatabaseContract.Monographs.getMonographId(uri);
                return builder.table("monographs")
                        .where("id=?", id);
            }
            case MONOGRAPH_DRUG_NAMES: {
                return builder.table(matchedUri.table);
            }
            // Matches on name, the same key insert returns in the drug name uri.
            case MONOGRAPH_DRUG_NAMES_ID: {
                String id = DatabaseContract.MonographDrugNames.getMonographDrugName(uri);
                return builder.table("monograph_drug_names")
                        .where("name=?", id);
            }
            case MONOGRAPHS_CATEGORIES: {
                return builder.table(matchedUri.table);
            }
            case ANNOTATIONS: {
                return builder.table(matchedUri.table);
            }
            case ANNOTATIONS_ID: {
                String id = DatabaseContract.Annotations.getAnnotationId(uri);
                return builder.table("annotations")
                        .where("id=?", id);
            }
            case EXHIBITS: {
                return builder.table(matchedUri.table);
            }
            // Keeps the deleted checks of the query form, so writes never reach exhibit rows
            // flagged as deleted.
            case EXHIBITS_EXHIBIT_ID: {
                final String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);
                return builder.table("exhibits")
                        .where("exhibit_id=?", exhibitId)
                                .where("exhibit_deleted=?", "0")
                                .where("exhibit_item_deleted=?", "0");
            }
            case EXHIBITS_EXHIBIT_ITEM_ID: {
                final String exhibitItemId = DatabaseContract.Exhibits.getExhibitItemId(uri);
                return builder.table("exhibits")
                        .where("exhibit_item_id=?", exhibitItemId)
                                .where("exhibit_deleted=?", "0")
                                .where("exhibit_item_deleted=?", "0");
            }
            case THEMES: {
                return builder.table(matchedUri.table);
            }
            case THEMES_ID: {
                String id = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes")
                        .where("id=?", id);
            }
            case APP_DASHBOARDS: {
                return builder.table(matchedUri.table);
            }
            case APP_DASHBOARDS_ID: {
                String id = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return builder.table("app_dashboards")
                        .where("id=?", id);
            }
            case DASHBOARD_WIDGETS: {
                return builder.table(matchedUri.table);
            }
            case DASHBOARD_WIDGETS_ID: {
                String id = DatabaseContract.DashboardWidgets.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets")
                        .where("id=?", id);
            }
            case APP_DASHBOARDS_DASHBOARD_WIDGETS: {
                return builder.table(matchedUri.table);
            }
            // Selects every profile entry of the current user.
            case USER_PROFILE_STATE: {
                String userId = getCurrentUserId(uri);

                return builder.table("user_profile_states")
                        .where("user_id=?", userId);
            }
            case USER_PROFILE_STATE_ID: {
                String id = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return builder.table("user_profile_states")
                        .where("_id=?", id);
            }

            case QUESTIONNAIRE_STATES: {
                return builder.table(matchedUri.table);
            }

            // Here questionnaire_id is compared with =, while the query form of the three-part
            // entry uses LIKE.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);

                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }

            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);

                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId)
                        .where("question_id=?", questionId);
            }

            case LEARNING_MODULES: {
                return builder.table(matchedUri.table);
            }
            case LEARNING_MODULE_ID: {
                String id = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return builder.table("learning_modules")
                        .where("id=?", id);
            }

            case MODULE_SECTIONS: {
                return builder.table(matchedUri.table);
            }
            case MODULE_SECTION_ID: {
                String id = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return builder.table("module_sections")
                        .where("id=?", id);
            }

            case CARDS: {
                return builder.table(matchedUri.table);
            }
            case CARDS_ID: {
                String id = DatabaseContract.Cards.getCardId(uri);
                return builder.table("cards")
                        .where("id=?", id);
            }

            case DECKS: {
                return builder.table(matchedUri.table);
            }
            case DECKS_ID: {
                String id = DatabaseContract.Decks.getDeckId(uri);
                return builder.table("decks")
                        .where("id=?", id);
            }

            case DASHBOARD_WIDGETS_DECKS: {
                return builder.table(matchedUri.table);
            }
            case DASHBOARD_WIDGETS_DECKS_ID: {
                String id = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return builder.table("dashboard_widgets_decks")
                        .where("id=?", id);
            }

            case CLASSIFICATIONS: {
                return builder.table(matchedUri.table);
            }
            case CLASSIFICATIONS_ID: {
                String id = DatabaseContract.Classifications.getClassificationId(uri);
                return builder.table("classifications")
                        .where("id=?", id);
            }

            case GROUPINGS: {
                return builder.table(matchedUri.table);
            }
            case GROUPINGS_ID: {
                String id = DatabaseContract.Groupings.getGroupingId(uri);
                return builder.table("groupings")
                        .where("id=?", id);
            }

            case USER_PROFILE_CONFIGURATIONS: {
                return builder.table(matchedUri.table);
            }
            case USER_PROFILE_CONFIGURATIONS_ID: {
                String id = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return builder.table("user_profile_configuration")
                              .where("id=?", id);
            }

            // Every user's quizzes, with no condition.
            case USER_QUIZZES_ALL: {
                return builder.table("user_quizzes");
            }

            case USER_QUIZZES_ID: {
                String id = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes")
                        .where("_id=?", id);
            }

            case ATTACHMENT_STATES: {
                return builder.table("attachment_states");
            }

            // Selects every attachment state of the current user.
            case ATTACHMENT_STATES_RESET: {
                String userId = getCurrentUserId(uri);

                return builder.table("attachment_states")
                        .where("user_id=?", userId);
            }

            case ATTACHMENT_STATES_ID: {
                String id = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
                return builder.table("attachment_states")
                        .where("_id=?", id);
            }

            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }

            case FLASHCARD_STATUSES: {
                return builder.table(matchedUri.table);
            }

            case CATEGORY_STATUSES: {
                return builder.table(matchedUri.table);
            }
            case CASES_IMAGES: {
                return builder.table(matchedUri.table);
            }
            case CASES_ID_IMAGES: {
                String id = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images")
                        .where("case_id=?", id);
            }
            // These link and content tables use the table registered on the entry with no
            // condition.
            case CROSS_SELLS:
            case HOTSPOTS:
            case PURCHASE_ORDERS_CATEGORIES:
            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
            case PURCHASE_ORDERS_ATTACHMENTS:
            case PURCHASE_ORDERS_FEATURES:
            case PURCHASE_ORDERS_LEARNING_MODULES: {
                return builder.table(matchedUri.table);
            }
            // The message differs from buildExpandedSelection's, which tells a refused write from
            // an unknown read in logs.
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uri);
            }
        }
    }
}
