/*
 * Robolectric tests of the database rules, reached through the ContentResolver and AssetHelper.
 * setUp inserts user 1 with classification "student", makes it the active user and adds two
 * categories: 11, published, and 12, not published. Every test builds on those rows. Rows go in
 * through insert, which turns each value into a string with values, and come back through rows,
 * which reads each projected column as a string, so expected values are compared as lists of text.
 * Per-user results are checked by writing a second user's rows through a URI built with
 * DatabaseContractHelper.addOverrideUserId.
 */
package com.qualadex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.provider.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data rules: the provider's joined state queries, updates and resets through the ContentResolver,
 * and AssetHelper's loads of rows inserted through the provider. The active user is 1.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private Context mContext;
    private ContentResolver mResolver;

    /**
     * The arguments come in column, value pairs; values turns them into the ContentValues.
     */
    private void insert(Uri uri, Object... columnsAndValues) {
        mResolver.insert(uri, values(columnsAndValues));
    }

    private static ContentValues values(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
            // at the last column. Each value is stored as a string, 11 as "11", while a null stays
            // null and writes SQL NULL.
            values.put((String) columnsAndValues[i], columnsAndValues[i + 1] == null ? null : String.valueOf(columnsAndValues[i + 1]));
        }
        return values;
    }

    /** The rows of the query, each as the strings of the projection's columns. */
    private List<List<String>> rows(Uri uri, String... projection) {
        List<List<String>> rows = new ArrayList<>();
        // Columns are read by index in projection order, so a qualified name such as
        // "categories.name" still lands in its place; numbers come back as text, 3 as "3".
        try (Cursor cursor = mResolver.query(uri, projection, null, null, null)) {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < projection.length; i++) {
                    row.add(cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // The user is inserted before it is made active.
        insert(DatabaseContract.User.CONTENT_URI, "id", 1, "email", "student@qualadex.example", "classification", "student");
        UserHelper.setActiveUser(mContext, 1);
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 11, "name", "Cranial Nerves", "parent_category_id", 0, "published", 1);
        // Category 12 is not published, so states that point to it are left out of the joined
        // queries below.
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 12, "name", "Stroke (draft)", "parent_category_id", 0, "published", 0);
    }

    /** An update that raises the database version drops the data (synced again) and makes the schema anew, on a phone set to Turkish too. */
    @Test
    @Config(qualifiers = "tr-rTR")
    public void databaseUpgradeMakesTheSchemaAnew() {
        DatabaseHelper helper = new DatabaseHelper(mContext);
        // Runs the upgrade on the open database. Tables and views are dropped by the names read
        // from sqlite_master, with the type upper-cased using Locale.ROOT. Under Turkish case
        // rules "view" would become "VİEW", with a dotted capital I.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        // Categories 11 and 12 from setUp are gone once the schema is made anew.
        assertTrue(rows(DatabaseContract.Categories.CONTENT_URI, "id").isEmpty());
    }

    @Test
    public void categoryStatesAreReadWithTheirPublishedCategoriesAndResetPerUser() {
        insert(DatabaseContract.CategoryStates.CONTENT_URI, "category_id", 11, "number", 3, "mobile_created_at", 1000);
        insert(DatabaseContract.CategoryStates.CONTENT_URI, "category_id", 12, "number", 1, "mobile_created_at", 1000);
        // Same table as the active user's, but the URI carries user 2, whose rows must not show up
        // for user 1.
        Uri otherUser = DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI, "2");
        insert(otherUser, "category_id", 11, "number", 9, "mobile_created_at", 1000);

        // The user's states of published categories, with the category joined
        assertEquals(Arrays.asList(Arrays.asList("11", "Cranial Nerves", "3")),
                rows(DatabaseContract.CategoryStates.CONTENT_URI, "category_states.category_id", "categories.name", "number"));

        // The assertion above found a single row, category 11 for user 1 with number 3: category
        // 12 is not published, and the row with number 9 belongs to user 2. This update, addressed
        // by category id, moves that number to 4.
        mResolver.update(DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri("11"), values("number", 4), null, null);
        assertEquals(Arrays.asList(Arrays.asList("4")), rows(DatabaseContract.CategoryStates.CONTENT_URI, "number"));

        // The reset deletes only the active user's states, so user 2's row survives.
        mResolver.delete(DatabaseContract.CategoryStates.CONTENT_URI_RESET, null, null);
        assertTrue(rows(DatabaseContract.CategoryStates.CONTENT_URI, "number").isEmpty());
        assertEquals(1, rows(otherUser, "number").size());
    }

    @Test
    public void flashcardStatesAreReadWithTheirImagesAndHiddenAfterAReset() {
        insert(DatabaseContract.Images.CONTENT_URI, "id", 7, "url", "https://cdn.example/scratchpad/7.png");
        // Flashcard 100 is answered wrong, with correct 0, and points to image 7; flashcard 101
        // has correct null, meaning it is not yet answered.
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 100, "category_id", 11, "correct", 0, "image_id", 7,
                "mobile_created_at", 1000);
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 101, "category_id", 11, "correct", null,
                "mobile_created_at", 1000);
        Uri answered = DatabaseContract.FlashcardStates.buildFlashcardIdCategoryIdUri("100", "11");
        Uri unanswered = DatabaseContract.FlashcardStates.buildFlashcardIdCategoryIdUri("101", "11");

        try (Cursor cursor = mResolver.query(answered, FlashcardState.PROJECTION, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            FlashcardState state = new FlashcardState(cursor);
            assertEquals("https://cdn.example/scratchpad/7.png", state.getImageUrl());
            // Correct 0 reads as Boolean.FALSE and, below, a NULL reads as null, so the state
            // keeps three values.
            assertEquals(Boolean.FALSE, state.getCorrect());
        }
        try (Cursor cursor = mResolver.query(unanswered, FlashcardState.PROJECTION, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertNull(new FlashcardState(cursor).getCorrect());
        }

        // A state from before the flashcard's last reset no longer counts
        mResolver.update(DatabaseContract.FlashcardStates.CONTENT_URI, values("last_reset_at", 2000), "flashcard_id=?", new String[] {"100"});
        // The update sets last_reset_at to 2000 on flashcard 100 only. Its state was made at 1000,
        // before that reset, so the answered query now finds nothing, while flashcard 101 keeps
        // its row.
        assertTrue(rows(answered, "flashcard_states._id").isEmpty());
        assertEquals(1, rows(unanswered, "flashcard_states._id").size());

        // The reset URI removes every remaining state, including flashcard 101's.
        mResolver.delete(DatabaseContract.FlashcardStates.CONTENT_URI_RESET, null, null);
        assertTrue(rows(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_states._id").isEmpty());
    }

    @Test
    public void assetHelperLoadsACategorysFlashcardsInOrderWithAnswersAndState() {
        insert(DatabaseContract.Flashcards.CONTENT_URI, "id", 100, "question", "Which nerve?", "question_type", "Multiple Choice");
        insert(DatabaseContract.Flashcards.CONTENT_URI, "id", 101, "question", "Which reflex?", "question_type", "Multiple Choice");
        // Flashcard 100 has sort_order 2 and flashcard 101 has sort_order 1, so the load returns
        // 101 first.
        insert(DatabaseContract.ProductAssociations.CONTENT_URI, "id", 1, "asset_id", 100, "asset_type", "V3Flashcard", "category_id", 11,
                "sort_order", 2, "visibility", 1);
        insert(DatabaseContract.ProductAssociations.CONTENT_URI, "id", 2, "asset_id", 101, "asset_type", "V3Flashcard", "category_id", 11,
                "sort_order", 1, "visibility", 1);
        // Answer 3 has sort_order 2 and answer 4 has sort_order 1, so the answers come back as 4,
        // then 3.
        insert(DatabaseContract.Answers.CONTENT_URI, "id", 3, "flashcard_id", 100, "text", "Vagus", "sort_order", 2);
        insert(DatabaseContract.Answers.CONTENT_URI, "id", 4, "flashcard_id", 100, "text", "Facial", "sort_order", 1);
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(100);
        state.setCategoryId(11);
        state.setCorrect(true);
        state.setAnswerIds(new int[] {4});
        state.setMobileCreatedAt(System.currentTimeMillis());
        // Only flashcard 100 gets a saved state: correct, with answer 4 chosen.
        AssetHelper.saveState(mContext, state);

        ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(mContext, 11, true);
        assertEquals(Arrays.asList(101, 100), Arrays.asList(flashcards.get(0).getId(), flashcards.get(1).getId()));
        assertEquals(Boolean.TRUE, flashcards.get(1).getFlashcardState().getCorrect());
        // Flashcard 101 has no saved state, yet it still gets a state object, with mobileCreatedAt
        // 0.
        assertEquals(0, flashcards.get(0).getFlashcardState().getMobileCreatedAt());

        FlashcardAsset flashcard = AssetHelper.loadFlashcard(mContext, 100, 11, true, false, false);
        List<Integer> answers = new ArrayList<>();
        for (AnswerAsset answer : flashcard.getAnswers()) {
            answers.add(answer.getId());
        }
        assertEquals(Arrays.asList(4, 3), answers);
        // The chosen answer ids come back exactly as they were saved.
        assertArrayEquals(new int[] {4}, flashcard.getFlashcardState().getAnswerIds());
    }

    @Test
    public void assetHelperLoadsTheTiersOwnedAndOfferedAndTypedProductVars() {
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 1, "name", "Tiered Pricing");
        // Orders 20 to 22 are for students and order 23 is for professionals; user 1 is a student,
        // so 23 never appears.
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 20, "name", "Free", "purchase_order_type_id", 1,
                "user_classification", "student", "is_free", 1, "sort_order", 1);
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 21, "name", "Gold", "purchase_order_type_id", 1,
                "user_classification", "student", "is_free", 0, "sort_order", 2);
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 22, "name", "Platinum", "purchase_order_type_id", 1,
                "user_classification", "student", "is_free", 0, "sort_order", 3);
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 23, "name", "Nurses' Gold", "purchase_order_type_id", 1,
                "user_classification", "professional", "is_free", 0, "sort_order", 2);
        // This receipt makes tier 20, the free one, owned.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", 20, "platform_receipt", "free", "starts_at", 0, "expires_at", 0);

        // The upgrade screen: the tier owned first, then the ones above it, of the user's classification
        assertEquals(Arrays.asList(20, 21, 22), ids(AssetHelper.loadPurchaseOrdersUpgradeScreen(mResolver, "Tiered Pricing")));
        // Before this line the upgrade screen listed owned tier 20, then 21 and 22 above it. Once
        // 21 is owned as well, the owned list is 20 and 21, and the upgrade screen starts at 21,
        // the highest tier owned.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", 21, "platform_receipt", "gold", "starts_at", 0, "expires_at", 0);
        assertEquals(Arrays.asList(20, 21), ids(AssetHelper.loadPurchaseOrdersOwned(mResolver, "Tiered Pricing", false, false, false, false, false)));
        assertEquals(Arrays.asList(21, 22), ids(AssetHelper.loadPurchaseOrdersUpgradeScreen(mResolver, "Tiered Pricing")));

        insert(DatabaseContract.ProductVarTypes.CONTENT_URI, "id", 1, "key", "disable_preferred_subs_screen");
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 1, "product_var_type_id", 1, "value", "true");
        insert(DatabaseContract.ProductVarTypes.CONTENT_URI, "id", 2, "key", "preferred_subs_purchase_order_id");
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 2, "product_var_type_id", 2, "value", "22");
        // Each var is typed by the default passed in: "true" gives true for a boolean default,
        // "22" gives 22 for an int default, and a key with no row returns the default, false.
        assertTrue(AssetHelper.loadProductVar(mContext, "disable_preferred_subs_screen", false));
        assertEquals(Integer.valueOf(22), AssetHelper.loadProductVar(mContext, "preferred_subs_purchase_order_id", 0));
        assertFalse(AssetHelper.loadProductVar(mContext, "not_a_product_var", false));
    }

    /**
     * Keeps only the ids, in list order, so the tests check the order as well as the content.
     */
    private static List<Integer> ids(List<PurchaseOrderAsset> purchaseOrders) {
        List<Integer> ids = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            ids.add(purchaseOrder.getId());
        }
        return ids;
    }
}
