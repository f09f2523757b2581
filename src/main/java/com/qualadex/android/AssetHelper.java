/*
 * Reads and writes the app's stored content and user states through the ContentResolver, turning
 * each cursor row into a model with a reader function, usually the model's Cursor constructor.
 * Every read goes through the private query helper. Public loaders pick a DatabaseContract uri,
 * let forUser add an override user id when a user is given, and build selections with and, in and
 * inArgs. Many loaders then run more queries to fill in a model: answers, images, exhibits and
 * states for flashcards, id lists for purchase orders, questions for user certifications. State
 * writes go through saveState, which inserts the state's ContentValues first, because the relation
 * rows it then rewrites need the state's row id. Update methods stamp mobile_created_at and clear
 * the synced flag, so the unsynced loaders pick up the change, oldest first.
 */
package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Reads and writes the stored assets and user states through the {@link ContentResolver} and the
 * uris of {@link DatabaseContract}.
 */
public final class AssetHelper {

    /**
     * No instances: every member is static, and the class keeps no state between calls apart from
     * what the provider stores.
     */
    private AssetHelper() {
    }

    // region Query helpers

    /** Reads every row of a query into a list. */
    @NonNull
    private static <T> ArrayList<T> query(@NonNull ContentResolver cr, @NonNull Uri uri, @Nullable String[] projection,
                                          @Nullable String selection, @Nullable String[] args, @Nullable String order,
                                          @NonNull Function<Cursor, T> reader) {
        // The list is built even when the query fails, so every caller gets a list and never null.
        ArrayList<T> list = new ArrayList<>();
        // ContentResolver.query may return null, for example when no provider serves the uri; the
        // list then stays empty and no reader runs.
        Cursor cursor = cr.query(uri, projection, selection, args, order);
        if (cursor != null) {
            try {
                // A fresh cursor sits before its first row, so moveToNext reaches every row, the
                // first included. The reader must only read the current row and must not move the
                // cursor itself.
                while (cursor.moveToNext()) {
                    list.add(reader.apply(cursor));
                }
            } finally {
                // Closing in finally releases the cursor even when a reader throws; the exception
                // still reaches the caller.
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Shorthand for a query with all columns and no bound arguments; values must already be
     * inlined in the selection as literals.
     */
    @NonNull
    private static <T> ArrayList<T> query(@NonNull ContentResolver cr, @NonNull Uri uri, @Nullable String selection,
                                          @Nullable String order, @NonNull Function<Cursor, T> reader) {
        return query(cr, uri, null, selection, null, order, reader);
    }

    /** Reads the first row of a query, or null. */
    @Nullable
    private static <T> T first(@NonNull ArrayList<T> list) {
        // Callers use this with an order clause, so "first" means the top row of that order; an
        // empty result gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Reads all columns of the uri with no selection. The item uri, built with an id, decides
     * which row comes back, and only the first row is kept.
     */
    @Nullable
    private static <T> T queryFirst(@NonNull ContentResolver cr, @NonNull Uri uri, @NonNull Function<Cursor, T> reader) {
        return first(query(cr, uri, null, null, reader));
    }

    /** Reads one integer column of every row. */
    @NonNull
    private static HashSet<Integer> queryIds(@NonNull ContentResolver cr, @NonNull Uri uri, @NonNull String column) {
        // The projection holds only the one column, so the reader reads index 0. Going through a
        // HashSet drops duplicates, for example an id reached through several joins, and loses the
        // row order.
        return new HashSet<>(query(cr, uri, new String[] {column}, null, null, null, cursor -> cursor.getInt(0)));
    }

    /** The uri for the states of the given user (the active user without one). */
    @NonNull
    private static Uri forUser(@NonNull Uri uri, @Nullable UserAsset user) {
        // With no user the uri is left alone and the provider reads the active user's rows.
        // Otherwise the user's id is added as an override, so the same uri reads or writes that
        // user's rows.
        return user == null ? uri : DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
    }

    /** {@code column IN(ids)} */
    @NonNull
    private static String in(@NonNull String column, @NonNull Collection<Integer> ids) {
        // The ids are written straight into the SQL with no placeholders; as Integers, each prints
        // as digits. Example: category_type_id with {2, 5} gives "category_type_id IN(2,5)". An
        // empty collection gives "IN()", which SQLite accepts and which matches no row.
        return column + " IN(" + TextUtils.join(",", ids) + ")";
    }

    /** {@code column IN(?,...)} with {@code count} arguments. */
    @NonNull
    private static String inArgs(@NonNull String column, int count) {
        // Example: count 3 gives "column IN(?,?,?)", and the caller must pass exactly three
        // arguments in the same order. A count of 0 gives "IN()", which matches nothing.
        return column + " IN(" + TextUtils.join(",", Collections.nCopies(count, "?")) + ")";
    }

    /** Joins selections with AND, leaving out the null ones. */
    @Nullable
    private static String and(String... selections) {
        // Example: and("a=1", null, "b=2 OR c=3") gives "(a=1) AND (b=2 OR c=3)".
        ArrayList<String> parts = new ArrayList<>();
        for (String selection : selections) {
            if (selection != null) {
                // The parentheses keep an OR inside one part from binding across the AND; without
                // them "x OR y" joined to another part would change meaning.
                parts.add("(" + selection + ")");
            }
        }
        // When every part is null the result is null, not an empty string, so the query runs with
        // no WHERE clause at all.
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    /**
     * Shorthand for turning int ids into uri path segments and selection arguments.
     */
    @NonNull
    private static String s(int value) {
        return String.valueOf(value);
    }

    /**
     * Unboxes in the collection's iteration order. For the HashSets that queryIds returns, that
     * order is the set's own, not the order of the rows.
     */
    @NonNull
    private static int[] toArray(@NonNull Collection<Integer> values) {
        int[] array = new int[values.size()];
        int i = 0;
        for (int value : values) {
            array[i++] = value;
        }
        return array;
    }

    /** Marks each asset purchased when its id (given by {@code id}) is in {@code purchasedIds}. */
    @NonNull
    private static <T extends BaseAsset> ArrayList<T> markPurchased(@NonNull ArrayList<T> assets, @Nullable Collection<Integer> purchasedIds,
                                                                    @NonNull Function<T, Integer> id) {
        // A null collection leaves each asset's purchased flag as its reader set it. An empty
        // collection marks every asset not purchased, because contains is then false for all of
        // them.
        if (purchasedIds != null) {
            for (T asset : assets) {
                // The id function lets one collection mark assets through a related id: for
                // example a topic by its category or root topic, or a drug name by its monograph.
                asset.setPurchased(purchasedIds.contains(id.apply(asset)));
            }
        }
        return assets;
    }

    /** Keeps the assets whose ids are keys of {@code orders}, sorted by their order values. */
    @NonNull
    private static <T extends BaseAsset> ArrayList<T> withOrder(@NonNull ArrayList<T> assets, @NonNull SparseIntArray orders) {
        // The input list is left as it was; a new list holds the kept assets.
        ArrayList<T> result = new ArrayList<>();
        for (T asset : assets) {
            // Keeps only assets whose id is a key of the orders and drops rows repeated by joins.
            // contains relies on the asset's equals and is linear, so a large list costs quadratic
            // time.
            if (orders.indexOfKey(asset.getId()) >= 0 && !result.contains(asset)) {
                result.add(asset);
            }
        }
        // Sorts by the value stored for each id. Example: orders {12→2, 7→0, 30→1} with assets 12,
        // 7, 30 gives 7, 30, 12. Every kept id is a key, so orders.get never falls back to its
        // default of 0.
        result.sort(Comparator.comparingInt(asset -> orders.get(asset.getId())));
        return result;
    }

    @NonNull
    private static String keys(@NonNull SparseIntArray orders) {
        // SparseIntArray keeps its keys sorted, so the ids come out ascending, for example
        // "7,12,30".
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            ids.add(orders.keyAt(i));
        }
        // With no keys the result is an empty string, so the caller's "IN()" selection matches no
        // row and the result is empty.
        return TextUtils.join(",", ids);
    }

    // endregion

    // region User

    @Nullable
    public static UserAsset loadUser(@NonNull Context context, long userId) {
        // The user's id goes into the uri path; null when no such row is stored.
        return queryFirst(context.getContentResolver(), DatabaseContract.User.buildUserUri(String.valueOf(userId)), UserAsset::new);
    }

    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        // Logged at verbose level before the write.
        Debug.v(userAsset);
        context.getContentResolver().insert(DatabaseContract.User.CONTENT_URI, userAsset.getContentValues());
    }

    /**
     * @return the longest streak stored in the user states of the user (the active user when null).
     */
    public static int getLongestStreak(@NonNull Context context, @Nullable UserAsset userAsset) {
        // The MAX aggregate replaces the projection, so the single row holds one integer column
        // read at index 0. forUser points the query at the given user's states, or at the active
        // user's when the user is null.
        Integer streak = first(query(context.getContentResolver(), forUser(DatabaseContract.UserStates.CONTENT_URI, userAsset),
                new String[] {"MAX(longest_streak)"}, null, null, null, cursor -> cursor.getInt(0)));
        // No row or no cursor yields 0, which callers read as "no streak".
        return streak == null ? 0 : streak;
    }

    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, @NonNull UserAsset userAsset) {
        // With no classification name there is nothing to match, so no query runs.
        if (TextUtils.isEmpty(userAsset.getClassification())) {
            return null;
        }
        // The name is a bound argument, so any quotes in it stay part of the value. If several
        // classifications share the name, the first row returned wins.
        return first(query(context.getContentResolver(), DatabaseContract.Classifications.CONTENT_URI, null,
                "name=?", new String[] {userAsset.getClassification()}, null, ClassificationAsset::new));
    }

    // endregion

    // region States

    /** Stores a state (insert or replace of its row) for the active user. */
    public static void saveState(@NonNull Context context, @NonNull BaseState state) {
        // A null user makes forUser keep the state's own uri, so the provider writes the row for
        // its active user.
        saveState(context, null, state);
    }

    /** Stores a state (insert or replace of its row) for the given user. */
    public static void saveState(@NonNull Context context, @Nullable UserAsset userAsset, @NonNull BaseState state) {
        Debug.v(state);
        // The state decides both its table, through getDatabaseUri, and its columns, through
        // getContentValues; this method knows no table.
        ContentResolver cr = context.getContentResolver();
        // The row is inserted first, because the relation rows below need the state's row id.
        Uri uri = cr.insert(forUser(state.getDatabaseUri(), userAsset), state.getContentValues());
        // A state with id 0 has never been stored, and takes the row id from the last segment of
        // the returned uri; for example ".../57" sets id 57. isDigitsOnly keeps a non-numeric
        // segment from reaching parseInt. A state that already has an id keeps it.
        if (state.getId() == 0 && uri != null && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            state.setId(Integer.parseInt(uri.getLastPathSegment()));
        }
        // The type check picks which relation table to rewrite; other state types have no relation
        // rows.
        if (state instanceof UserQuizAsset) {
            // The flashcards of a user quiz and the selected answers of a flashcard state are rows of their own.
            replaceRelation(cr, DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, "user_quiz_id", state.getId(), "flashcard_id",
                    ((UserQuizAsset) state).getFlashcardIds(), true);
        } else if (state instanceof FlashcardState) {
            // Answer ids are written without sort_order (ordered false), so they come back through
            // queryIds as a set in no set order.
            replaceRelation(cr, DatabaseContract.FlashcardStatesAnswers.CONTENT_URI, "flashcard_state_id", state.getId(), "answer_id",
                    ((FlashcardState) state).getAnswerIds(), false);
        }
    }

    /** Replaces the rows of a relation: (key column = key, value column = each value, in order when asked). */
    private static void replaceRelation(@NonNull ContentResolver cr, @NonNull Uri uri, @NonNull String keyColumn, int key,
                                        @NonNull String valueColumn, @NonNull int[] values, boolean ordered) {
        // Every row of this key is deleted first, so afterwards the stored relation equals the
        // given values exactly. An empty array leaves the key with no rows at all.
        cr.delete(uri, keyColumn + "=" + key, null);
        // One ContentValues per value, all bulk inserted below in a single call.
        ContentValues[] rows = new ContentValues[values.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(keyColumn, key);
            rows[i].put(valueColumn, values[i]);
            // Example: flashcard ids {9, 4, 7} give (user_quiz_id, 9, 0), (user_quiz_id, 4, 1) and
            // (user_quiz_id, 7, 2), which withFlashcardIds reads back as 9, 4, 7 by sort_order.
            if (ordered) {
                rows[i].put("sort_order", i);
            }
        }
        // With no values the array is empty and no row is added.
        cr.bulkInsert(uri, rows);
    }

    /** The states of the user (the active user when null), only the unsynced ones if asked, oldest first. */
    @NonNull
    private static <T> ArrayList<T> loadStates(@NonNull ContentResolver cr, @NonNull Uri uri, @Nullable String[] projection,
                                               @NonNull String table, @Nullable UserAsset userAsset, boolean unsyncedOnly,
                                               @Nullable String selection, @NonNull Function<Cursor, T> reader) {
        // Columns carry the table name because these uris may join other tables; the flashcard
        // state uri, for one, exposes images.url. The unsynced filter and the caller's selection
        // are ANDed, and either may be left out. Ordering by mobile_created_at and then by _id
        // gives oldest first, with rows of equal time in insert order.
        return query(cr, forUser(uri, userAsset), projection, and(unsyncedOnly ? table + ".synced=0" : null, selection), null,
                table + ".mobile_created_at, " + table + "._id", reader);
    }

    @NonNull
    public static ArrayList<AssetAssociationState> loadAssetAssociationStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        // Calls query directly rather than loadStates, because these rows sort by timestamp and
        // their columns are not qualified with a table name.
        return query(cr, forUser(DatabaseContract.AssetAssociationStates.CONTENT_URI, userAsset), null,
                unsyncedOnly ? "synced=0" : null, null, "timestamp, _id", AssetAssociationState::new);
    }

    @NonNull
    public static ArrayList<AttachmentState> loadAttachmentStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        // Attachment states run through loadStates with the table prefix "attachment_states".
        return loadStates(cr, DatabaseContract.AttachmentStates.CONTENT_URI, null, "attachment_states", userAsset, unsyncedOnly, null, AttachmentState::new);
    }

    @NonNull
    public static ArrayList<BookmarkState> loadBookmarkStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        return loadStates(cr, DatabaseContract.Bookmarks.CONTENT_URI, null, "bookmarks", userAsset, unsyncedOnly, null, BookmarkState::new);
    }

    @NonNull
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        // CategoryState.PROJECTION lists the columns this uri's reader expects, instead of all
        // columns.
        return loadStates(cr, DatabaseContract.CategoryStates.CONTENT_URI, CategoryState.PROJECTION, "category_states", userAsset, unsyncedOnly, null, CategoryState::new);
    }

    @NonNull
    public static ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        return loadStates(cr, DatabaseContract.Highlights.CONTENT_URI, null, "highlights", userAsset, unsyncedOnly, null, HighlightState::new);
    }

    @NonNull
    public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        // Notes use their own projection, like category states.
        return loadStates(cr, DatabaseContract.Notes.CONTENT_URI, NoteState.PROJECTION, "notes", userAsset, unsyncedOnly, null, NoteState::new);
    }

    @NonNull
    public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        return loadStates(cr, DatabaseContract.TopicStates.CONTENT_URI, null, "topic_states", userAsset, unsyncedOnly, null, TopicState::new);
    }

    @NonNull
    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        return loadStates(cr, DatabaseContract.UserStates.CONTENT_URI, null, "user_states", userAsset, unsyncedOnly, null, UserState::new);
    }

    @NonNull
    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        // Purchase receipts follow the same per-user, unsynced and oldest-first rules as the
        // states above.
        return loadStates(cr, DatabaseContract.PurchaseReceipts.CONTENT_URI, null, "purchase_receipts", userAsset, unsyncedOnly, null, PurchaseReceiptAsset::new);
    }

    /**
     * @param unsyncedOnly only the states not yet uploaded
     * @param imagesOnly   only the states that hold a drawing
     * @return the flashcard states of the user, each with its selected answers.
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, boolean unsyncedOnly, boolean imagesOnly) {
        // With imagesOnly, only states joined to a stored image url are kept. Each state then gets
        // its answer ids through one more query, so n states cost n + 1 queries.
        return withAnswerIds(cr, loadStates(cr, DatabaseContract.FlashcardStates.CONTENT_URI, FlashcardState.PROJECTION, "flashcard_states",
                userAsset, unsyncedOnly, imagesOnly ? "images.url IS NOT NULL" : null, FlashcardState::new));
    }

    /**
     * @return the flashcard states of the user holding a drawing (stored on the device), created up to the
     * reset time (all with 0).
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStatesWithLocalImagesToReset(@NonNull ContentResolver cr, @Nullable String overrideUserId, long resetAt) {
        // Unlike loadStates, this takes a raw override user id, ignores the synced flag and sets
        // no order. A state counts when it has an image url or has image_to_upload set. Example:
        // resetAt 1000 adds "flashcard_states.mobile_created_at<=1000", while resetAt 0 adds
        // nothing, so every such state is read. The answer ids are not loaded here.
        return query(cr, DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, overrideUserId),
                FlashcardState.PROJECTION, and("images.url IS NOT NULL OR flashcard_states.image_to_upload=1", resetAt > 0 ? "flashcard_states.mobile_created_at<=" + resetAt : null),
                null, null, FlashcardState::new);
    }

    /**
     * @return the latest state of the flashcard in the category for the user, or an empty state.
     */
    @NonNull
    public static BaseState loadFlashcardState(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId) {
        // Reads the given user's latest state for this flashcard in this category.
        FlashcardState state = loadLatestFlashcardState(context.getContentResolver(), userAsset, flashcardId, categoryId);
        // Never null: an empty FlashcardState, with no flashcard, category or time, is returned
        // when the user has no state.
        return state != null ? state : new FlashcardState();
    }

    @Nullable
    private static FlashcardState loadLatestFlashcardState(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, int flashcardId, int categoryId) {
        // Sorted newest first by mobile_created_at, then by _id descending, so of several states
        // of one flashcard in one category the latest comes first, and an equal time goes to the
        // higher row id.
        FlashcardState state = first(query(cr, forUser(DatabaseContract.FlashcardStates.buildFlashcardIdCategoryIdUri(s(flashcardId), s(categoryId)), userAsset),
                FlashcardState.PROJECTION, null, null, "flashcard_states.mobile_created_at DESC, flashcard_states._id DESC", FlashcardState::new));
        // Answer ids are loaded only for the state that is returned, not for the older ones.
        return state == null ? null : withAnswerIds(cr, state);
    }

    /** @return the user's latest state of the flashcard in its category, or a new, not started one. */
    @NonNull
    private static FlashcardState loadStateOrNew(@NonNull ContentResolver cr, @NonNull FlashcardAsset flashcardAsset) {
        // Reads the active user's state; no user override is passed.
        FlashcardState state = loadLatestFlashcardState(cr, null, flashcardAsset.getId(), flashcardAsset.getCategoryId());
        if (state == null) {
            state = newFlashcardState(flashcardAsset);
            // A mobileCreatedAt of 0 marks a placeholder that has never been stored.
            // updateFlashcardState gives it the current time on its first save, so the created
            // time becomes the moment of the first answer, not the moment the flashcard was
            // loaded.
            state.setMobileCreatedAt(0);
        }
        return state;
    }

    @NonNull
    private static ArrayList<FlashcardState> withAnswerIds(@NonNull ContentResolver cr, @NonNull ArrayList<FlashcardState> states) {
        // One answer query per state; each state is filled in place, and the same list is
        // returned.
        for (FlashcardState state : states) {
            withAnswerIds(cr, state);
        }
        return states;
    }

    @NonNull
    private static FlashcardState withAnswerIds(@NonNull ContentResolver cr, @NonNull FlashcardState state) {
        // Answer ids come from a set, so they have no duplicates and follow no set order. A state
        // with no answer rows gets an empty array.
        state.setAnswerIds(toArray(queryIds(cr, DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(s(state.getId())), "answer_id")));
        return state;
    }

    /**
     * Stores the new state of the flashcard in its category: the given values, the former ones where
     * a value is null.
     */
    public static void updateFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, @Nullable Integer status,
                                            @Nullable Boolean correct, @Nullable int[] selectedAnswers, @Nullable String rawAnswer,
                                            @Nullable String imageUrl, @Nullable Integer timeInSeconds) {
        Debug.v("flashcard: %d, status: %s, correct: %s", flashcardAsset.getId(), status, correct);
        // A state already on the flashcard is updated in place, so values set by earlier calls are
        // kept, for example the answers chosen before the correct flag is known. Only when there
        // is none is the stored or a new state read.
        FlashcardState state = flashcardAsset.getFlashcardState();
        if (state == null) {
            state = loadStateOrNew(context.getContentResolver(), flashcardAsset);
        }
        // Each null argument keeps the former value. Example: status 2 with all other arguments
        // null changes only the status and leaves the answers and correct flag as they were.
        if (status != null) {
            state.setFlashcardStatusId(status);
        }
        if (correct != null) {
            state.setCorrect(correct);
        }
        // The given array replaces the former answer ids as a whole; it is not merged with them.
        if (selectedAnswers != null) {
            state.setAnswerIds(selectedAnswers);
        }
        if (rawAnswer != null) {
            state.setRawAnswerData(rawAnswer);
        }
        if (imageUrl != null) {
            state.setImageUrl(imageUrl);
        }
        if (timeInSeconds != null) {
            state.setTimeInSeconds(timeInSeconds);
        }
        // A state keeps the time it was first stored; only a placeholder, at 0, gets the current
        // time.
        if (state.getMobileCreatedAt() == 0) {
            state.setMobileCreatedAt(System.currentTimeMillis());
        }
        // Marked unsynced even when no value changed, so the unsynced loaders pick it up for
        // upload.
        state.setSynced(false);
        // saveState gives a new state its row id, and the same object is attached below, so later
        // calls on this flashcard start from this state and its id.
        saveState(context, state);
        // The flashcard now holds the updated state, which the next update call starts from.
        flashcardAsset.setFlashcardState(state);
    }

    /**
     * Gives the flashcard a new, unanswered state started now.
     *
     * @param keepImage keep the drawing of the former state
     * @param save      store the new state
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean keepImage, boolean save) {
        // Logged before the reset.
        Debug.v("flashcard: %d, save: %b", flashcardAsset.getId(), save);
        FlashcardState former = flashcardAsset.getFlashcardState();
        // The new state has id 0 and the current time. Saved, it is inserted as a new row while
        // the former row stays stored; being newest, it is the one loadLatestFlashcardState then
        // returns.
        FlashcardState state = newFlashcardState(flashcardAsset);
        // Only the drawing's url carries over; status, correctness, answers and time spent start
        // empty.
        if (keepImage && former != null) {
            state.setImageUrl(former.getImageUrl());
        }
        // Without save the new state lives only on the flashcard object; once an update call saves
        // it, it becomes stored with the time set here.
        if (save) {
            saveState(context, state);
        }
        // Attached in both cases, so the screen sees the reset state at once.
        flashcardAsset.setFlashcardState(state);
    }

    @NonNull
    private static FlashcardState newFlashcardState(@NonNull FlashcardAsset flashcardAsset) {
        // A new state has id 0, so saveState inserts it and gives it a row id.
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcardAsset.getId());
        state.setCategoryId(flashcardAsset.getCategoryId());
        // The current time by default; loadStateOrNew replaces it with 0 when the state is only a
        // placeholder.
        state.setMobileCreatedAt(System.currentTimeMillis());
        return state;
    }

    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver cr, int categoryId) {
        // Takes no user override: the category state is read for the active user, newest by
        // mobile_created_at first.
        return first(query(cr, DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(s(categoryId)), CategoryState.PROJECTION,
                null, null, "mobile_created_at DESC", CategoryState::new));
    }

    /** Adds one to the count of questions answered on the day of the calendar. */
    public static void incrementQuestionsAnsweredCountState(@NonNull ContentResolver cr, @NonNull Calendar calendar) {
        // The formatted date goes into the uri path and the values are empty, so the provider's
        // increment uri works out the new count.
        cr.insert(DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateUri(QuestionsAnsweredCountState.getFormattedDate(calendar)), new ContentValues());
    }

    /**
     * @return the count of questions answered per day (formatted date) of the user.
     */
    @NonNull
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        // One entry per row. If two rows shared a date, the later row read would overwrite the
        // earlier.
        HashMap<String, Integer> counts = new HashMap<>();
        for (QuestionsAnsweredCountState state : query(cr, forUser(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI, userAsset),
                null, null, QuestionsAnsweredCountState::new)) {
            counts.put(state.getDate(), state.getCount());
        }
        return counts;
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        // The active user's entries, synced or not.
        return loadUserProfileStateEntries(context, null, false);
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        // Read in loadStates' order, oldest first, with the user_profile_states table prefix.
        return loadStates(context.getContentResolver(), DatabaseContract.UserProfileStateEntries.CONTENT_URI, UserProfileStateEntry.PROJECTION,
                "user_profile_states", userAsset, unsyncedOnly, null, UserProfileStateEntry::new);
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        // sqlEscapeString quotes the key before it goes into the SQL, so quotes inside it stay
        // part of the value. When several entries share the key, the oldest is returned, because
        // loadStates sorts oldest first.
        return first(loadStates(context.getContentResolver(), DatabaseContract.UserProfileStateEntries.CONTENT_URI, UserProfileStateEntry.PROJECTION,
                "user_profile_states", null, false, "user_profile_states.key=" + DatabaseUtils.sqlEscapeString(key), UserProfileStateEntry::new));
    }

    /**
     * @return the entry of the active user for the user profile configuration.
     */
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int userProfileConfigurationId) {
        // The configuration id is an int and is inlined; as above, the oldest matching entry comes
        // first.
        return first(loadStates(context.getContentResolver(), DatabaseContract.UserProfileStateEntries.CONTENT_URI, UserProfileStateEntry.PROJECTION,
                "user_profile_states", null, false, "user_profile_configuration.id=" + userProfileConfigurationId, UserProfileStateEntry::new));
    }

    // endregion

    // region Bookmarks, notes, highlights

    @NonNull
    private static String[] syncableArgs(@NonNull Syncable asset, @Nullable Syncable contextAsset) {
        // The order matches the placeholders of the selections: asset id, asset type, context id,
        // context type. With no context the id is "0" and the type is "", and a context whose type
        // is null also gives "". The asset's own type goes through String.valueOf, so a null type
        // becomes the text "null".
        return new String[] {s(asset.getId()), String.valueOf(asset.getType()),
                s(contextAsset == null ? 0 : contextAsset.getId()), contextAsset == null || contextAsset.getType() == null ? "" : contextAsset.getType()};
    }

    /**
     * @return the bookmark of the asset (in its context), or a new, not yet stored one marked deleted
     * (not bookmarked).
     */
    @NonNull
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkable, @Nullable Syncable contextAsset) {
        // Newest first, by mobile_created_at and then by _id, so the latest stored change decides
        // whether the asset is bookmarked.
        BookmarkState state = first(query(context.getContentResolver(), DatabaseContract.Bookmarks.CONTENT_URI, null,
                "bookmarkable_id=? AND bookmarkable_type=? AND context_id=? AND context_type=?",
                syncableArgs(bookmarkable, contextAsset), "mobile_created_at DESC, _id DESC", BookmarkState::new));
        // No stored row means not bookmarked. The deleted flag says so, and nothing is stored
        // here.
        if (state == null) {
            // The context is recorded as id 0 with a null type when absent, the same values
            // syncableArgs matches on.
            state = new BookmarkState(bookmarkable.getId(), bookmarkable.getType(), contextAsset == null ? 0 : contextAsset.getId(),
                    contextAsset == null ? null : contextAsset.getType());
            state.setDeleted(true);
        }
        return state;
    }

    /** Bookmarks the asset, or removes its bookmark ({@code deleted}), and stores the change. */
    @NonNull
    public static BookmarkState updateBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkable, @Nullable Syncable contextAsset, boolean deleted) {
        // Starts from the latest row or a new deleted one, so only the deleted flag, the time and
        // the synced flag change below.
        BookmarkState state = loadBookmarkState(context, bookmarkable, contextAsset);
        state.setDeleted(deleted);
        // The current time makes this change the newest row for loadBookmarkState, even when the
        // provider inserts a new row.
        state.setMobileCreatedAt(System.currentTimeMillis());
        // Unsynced, so the next upload includes it.
        state.setSynced(false);
        saveState(context, state);
        return state;
    }

    /** @return the note of the asset (in its context), or null. */
    @Nullable
    public static NoteState loadNoteState(@NonNull Context context, @NonNull Syncable notable, @Nullable Syncable contextAsset) {
        // Leaves out notes marked deleted. Newest updated_at first, with ties going to the higher
        // _id.
        return first(query(context.getContentResolver(), DatabaseContract.Notes.CONTENT_URI, NoteState.PROJECTION,
                "notable_id=? AND notable_type=? AND context_id=? AND context_type=? AND deleted=0",
                syncableArgs(notable, contextAsset), "updated_at DESC, _id DESC", NoteState::new));
    }

    /** @return a new note on the asset (in its context), not yet stored. */
    @NonNull
    public static NoteState createNoteState(@NonNull Syncable notable, @Nullable Syncable contextAsset, @Nullable String content) {
        // One timestamp is used for the created, updated and mobile created times, so they start
        // out equal.
        long now = System.currentTimeMillis();
        NoteState note = new NoteState();
        note.setNotableId(notable.getId());
        note.setNotableType(notable.getType());
        // Without a context the note keeps its default context fields.
        if (contextAsset != null) {
            note.setContextId(contextAsset.getId());
            note.setContextType(contextAsset.getType());
        }
        // The content may be null; no check is made.
        note.setContent(content);
        note.setCreatedAt(now);
        note.setUpdatedAt(now);
        note.setMobileCreatedAt(now);
        // Not stored here; the caller passes the note to saveState.
        return note;
    }

    /**
     * @return the highlights of the asset, by the highlightable element they are in.
     */
    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver cr, @Nullable UserAsset userAsset,
                                                                                                      @NonNull Syncable highlightable) {
        // Highlights are grouped by the id of the element they sit in.
        HashMap<String, ArrayList<HighlightState>> map = new HashMap<>();
        // The type is a string going straight into the SQL, so it is escaped; the id is numeric.
        // Only highlights not marked deleted are read.
        for (HighlightState state : loadStates(cr, DatabaseContract.Highlights.CONTENT_URI, null, "highlights", userAsset, false,
                "highlightable_id=" + highlightable.getId() + " AND highlightable_type=" + DatabaseUtils.sqlEscapeString(String.valueOf(highlightable.getType()))
                        + " AND deleted=0", HighlightState::new)) {
            // Each list keeps the oldest-first order of loadStates. A null element id is a valid
            // HashMap key, so such highlights share one list.
            map.computeIfAbsent(state.getElementId(), key -> new ArrayList<>()).add(state);
        }
        return map;
    }

    /** Stores a new highlight of the asset, or marks the stored one deleted. */
    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState, @NonNull Syncable highlightable, boolean delete) {
        // The asset's id and type are set on the passed state in both branches, but only a new
        // highlight is saved with them.
        highlightState.setHighlightable(highlightable.getId(), highlightable.getType());
        if (delete) {
            // Deleting matches the active user's stored highlights of this asset by highlight id,
            // not by row id, so every stored row with that id is marked deleted and unsynced. The
            // passed state itself is not saved.
            for (ArrayList<HighlightState> states : loadHighlightStatesForHighlightableAsset(context.getContentResolver(), null, highlightable).values()) {
                for (HighlightState stored : states) {
                    // TextUtils.equals treats two nulls as equal, so a null highlight id matches
                    // stored rows with a null id.
                    if (TextUtils.equals(stored.getHighlightId(), highlightState.getHighlightId())) {
                        stored.setDeleted(true);
                        stored.setSynced(false);
                        saveState(context, stored);
                    }
                }
            }
        } else {
            // A new highlight gets the current time and is left unsynced before it is stored.
            highlightState.setMobileCreatedAt(System.currentTimeMillis());
            highlightState.setSynced(false);
            saveState(context, highlightState);
        }
    }

    // endregion

    // region Purchase orders

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver cr, int purchaseOrderId) {
        // The id goes into the item uri; null when no row is stored.
        return queryFirst(cr, DatabaseContract.PurchaseOrders.buildPurchaseOrderUri(s(purchaseOrderId)), PurchaseOrderAsset::new);
    }

    /** @return the purchase order of the Google Play product, or null. */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver cr, @Nullable String googleProductId) {
        // The product id is bound as an argument, so its text is never parsed as SQL.
        // String.valueOf turns a null id into the text "null".
        return first(query(cr, DatabaseContract.PurchaseOrders.CONTENT_URI, null, "purchase_orders.google_product_id=?",
                new String[] {String.valueOf(googleProductId)}, null, PurchaseOrderAsset::new));
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver cr) {
        // Sorted by PurchaseOrderAsset.ORDER_BY. The loaders below rely on this order: "lowest
        // first", and the highest owned order taken as the last one.
        return query(cr, DatabaseContract.PurchaseOrders.CONTENT_URI, null, PurchaseOrderAsset.ORDER_BY, PurchaseOrderAsset::new);
    }

    /** @return the purchase orders of the type (for the user's classification), lowest first. */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver cr, @NonNull String purchaseOrderTypeName) {
        // Without category or attachment ids.
        return loadAllPurchaseOrders(cr, purchaseOrderTypeName, false, false);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver cr, @NonNull String purchaseOrderTypeName,
                                                                      boolean includeCategoryIds, boolean includeAttachmentIds) {
        // Filters on the joined purchase_order_types name, bound as an argument, then reads each
        // requested id list per order.
        return withIds(cr, query(cr, DatabaseContract.PurchaseOrders.CONTENT_URI, null, "purchase_order_types.name=?",
                new String[] {purchaseOrderTypeName}, PurchaseOrderAsset.ORDER_BY, PurchaseOrderAsset::new), includeCategoryIds, includeAttachmentIds);
    }

    /** @return the purchase orders of the type ranked above the given one, lowest first. */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver cr, @NonNull String purchaseOrderTypeName,
                                                                            @NonNull PurchaseOrderAsset highestOwned, boolean includeCategoryIds,
                                                                            boolean includeAttachmentIds) {
        // Keeps ORDER_BY order, so the result also runs lowest first.
        ArrayList<PurchaseOrderAsset> available = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrder : loadAllPurchaseOrders(cr, purchaseOrderTypeName, includeCategoryIds, includeAttachmentIds)) {
            // Strictly greater: an order that shares the owned one's sort order is left out.
            // Example: owned sort order 2 among orders 1, 2, 3 and 5 keeps 3 and 5.
            if (purchaseOrder.getSortOrder() > highestOwned.getSortOrder()) {
                available.add(purchaseOrder);
            }
        }
        return available;
    }

    /**
     * @return the purchase orders of the type that the upgrade screen shows: the highest one the user
     * owns (its first page, UpgradeOptionFragment.PURCHASE_ORDER_POSITION_OWNED), then those ranked
     * above it (all of the type when none is owned), lowest first.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver cr, @NonNull String purchaseOrderTypeName) {
        // The flags select owned, not expired and not trial orders, with no receipts and no id
        // lists: that is, includeExpired false, includeReceipt false, excludeTrial true.
        ArrayList<PurchaseOrderAsset> owned = loadPurchaseOrdersOwned(cr, purchaseOrderTypeName, false, false, true, false, false);
        // When nothing is owned, every order of the type is offered.
        if (owned.isEmpty()) {
            return loadAllPurchaseOrders(cr, purchaseOrderTypeName);
        }
        // Owned orders come back in ORDER_BY order, so the last one is the highest.
        PurchaseOrderAsset highestOwned = owned.get(owned.size() - 1);
        ArrayList<PurchaseOrderAsset> purchaseOrders = loadPurchaseOrdersAvailable(cr, purchaseOrderTypeName, highestOwned, false, false);
        // The owned order goes in front of those above it. Example: orders ranked 1 to 5 with 1
        // and 3 owned give 3, 4, 5.
        purchaseOrders.add(0, highestOwned);
        return purchaseOrders;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver cr, @Nullable String purchaseOrderTypeName,
                                                                        boolean includeExpired, boolean includeReceipt, boolean excludeTrial,
                                                                        boolean includeCategoryIds, boolean includeAttachmentIds) {
        // For the active user: a null user is passed on, so forUser leaves the uri alone.
        return loadPurchaseOrdersOwned(cr, null, purchaseOrderTypeName, includeExpired, includeReceipt, excludeTrial, includeCategoryIds, includeAttachmentIds);
    }

    /**
     * @return the purchase orders the user (the active user when null) holds a receipt of, of the
     * type (all when null), lowest first.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset,
                                                                        @Nullable String purchaseOrderTypeName, boolean includeExpired,
                                                                        boolean includeReceipt, boolean excludeTrial,
                                                                        boolean includeCategoryIds, boolean includeAttachmentIds) {
        // includeExpired wins over excludeTrial in choosing the uri. When both are set, trial
        // orders are removed further down instead.
        Uri uri = includeExpired ? DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_INCLUDE_EXPIRED
                : excludeTrial ? DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_EXCLUDE_TRIAL
                : DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED;
        // With no type there is neither a selection nor an argument, so orders of all types are
        // read.
        ArrayList<PurchaseOrderAsset> purchaseOrders = query(cr, forUser(uri, userAsset), null,
                purchaseOrderTypeName == null ? null : "purchase_order_types.name=?",
                purchaseOrderTypeName == null ? null : new String[] {purchaseOrderTypeName}, PurchaseOrderAsset.ORDER_BY, cursor -> {
                    PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                    // The receipt is built from the same joined row, so it costs no query of its
                    // own.
                    if (includeReceipt) {
                        purchaseOrder.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
                    }
                    return purchaseOrder;
                });
        // Only when both flags are set does the trial check run here, on each order's receipt. An
        // order without a receipt object is kept.
        if (excludeTrial && includeExpired) {
            purchaseOrders.removeIf(purchaseOrder -> purchaseOrder.getPurchaseReceipt() != null && purchaseOrder.getPurchaseReceipt().isTrialMode());
        }
        // Id lists are read last, after the trial orders are gone, so no queries are spent on
        // removed orders.
        return withIds(cr, purchaseOrders, includeCategoryIds, includeAttachmentIds);
    }

    @NonNull
    private static ArrayList<PurchaseOrderAsset> withIds(@NonNull ContentResolver cr, @NonNull ArrayList<PurchaseOrderAsset> purchaseOrders,
                                                         boolean includeCategoryIds, boolean includeAttachmentIds) {
        // Up to two queries per order, one for each requested list. The ids come from sets, so
        // they follow no set order.
        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            String id = s(purchaseOrder.getId());
            if (includeCategoryIds) {
                purchaseOrder.setCategoryIds(toArray(queryIds(cr, DatabaseContract.PurchaseOrders.buildCategoriesDirUri(id), "category_id")));
            }
            if (includeAttachmentIds) {
                purchaseOrder.setAttachmentIds(toArray(queryIds(cr, DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(id), "attachment_id")));
            }
        }
        return purchaseOrders;
    }

    /** @return the highest owned purchase order of the type, with its receipt, or null. */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset, @Nullable String purchaseOrderTypeName) {
        // Reads with receipts and without expired orders; the last in ORDER_BY order is the
        // highest. When nothing is owned the result is null.
        ArrayList<PurchaseOrderAsset> owned = loadPurchaseOrdersOwned(cr, userAsset, purchaseOrderTypeName, false, true, false, false, false);
        return owned.isEmpty() ? null : owned.get(owned.size() - 1);
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver cr) {
        // For the active user.
        return loadPurchaseOrderFree(cr, null);
    }

    /** @return the free purchase order of the user's classification (the active user when null), or null. */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        // Of the free orders that the user's uri returns, the first in ORDER_BY order.
        return first(query(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI, userAsset), null, "purchase_orders.is_free=1", null,
                PurchaseOrderAsset.ORDER_BY, PurchaseOrderAsset::new));
    }

    @NonNull
    public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        // Each owned-content loader reads one qualified id column from its owned uri into a set,
        // so an item held by several owned orders appears once. A null user reads the active
        // user's ownership.
        return queryIds(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_ATTACHMENT_IDS, userAsset), "purchase_orders_attachments.attachment_id");
    }

    @NonNull
    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        return queryIds(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_CATEGORY_IDS, userAsset), "purchase_orders_categories.category_id");
    }

    @NonNull
    public static HashSet<String> loadPurchaseOrderFeaturesOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        // Features are text, so this reads them with getString instead of going through queryIds.
        return new HashSet<>(query(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_FEATURES, userAsset),
                new String[] {"purchase_orders_features.feature"}, null, null, null, cursor -> cursor.getString(0)));
    }

    @NonNull
    public static HashSet<Integer> loadPurchaseOrderFlashcardsOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        // Flashcards and topics both read product_associations.asset_id; only their uris tell them
        // apart.
        return queryIds(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_FLASHCARD_IDS, userAsset), "product_associations.asset_id");
    }

    @NonNull
    public static HashSet<Integer> loadPurchaseOrderLearningModulesOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        return queryIds(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_LEARNING_MODULE_IDS, userAsset), "purchase_orders_learning_modules.learning_module_id");
    }

    @NonNull
    public static HashSet<Integer> loadPurchaseOrderMnemonicsOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        return queryIds(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_MNEMONIC_IDS, userAsset), "categories_mnemonics.mnemonic_id");
    }

    @NonNull
    public static HashSet<Integer> loadPurchaseOrderMonographsOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        return queryIds(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_MONOGRAPH_IDS, userAsset), "monographs_categories.monograph_id");
    }

    @NonNull
    public static HashSet<Integer> loadPurchaseOrderNavigationItemsOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        return queryIds(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_NAVIGATION_ITEM_IDS, userAsset), "purchase_orders_navigation_items.navigation_item_id");
    }

    @NonNull
    public static HashSet<Integer> loadPurchaseOrderTopicsOwned(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        // Same column as the flashcard loader, read through the topic uri.
        return queryIds(cr, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_TOPIC_IDS, userAsset), "product_associations.asset_id");
    }

    // endregion

    // region App, product vars, sync history

    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver cr, int appId) {
        // app.* keeps only the app table's columns even if the uri joins others; the id is a bound
        // argument.
        return first(query(cr, DatabaseContract.App.CONTENT_URI, new String[] {"app.*"}, "app.id=?", new String[] {s(appId)}, null, AppAsset::new));
    }

    /**
     * @return the value of the product var of the key, as the type of the default value (a string
     * without one), or the default value when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadProductVar(@NonNull Context context, @NonNull String key, @Nullable T defaultValue) {
        // The key goes into the uri path. Only the value column of the first row is read, so if
        // the key had several vars, the first row's value would win.
        String value = first(query(context.getContentResolver(), DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                new String[] {"product_vars.value"}, null, null, null, cursor -> cursor.getString(0)));
        // No row, or a null value, returns the default unparsed.
        if (value == null) {
            return defaultValue;
        }
        try {
            // The default's runtime type picks the parse. For a Boolean default, "1", or "true" in
            // any case, gives true, and anything else gives false. For an Integer default, " 42 "
            // is trimmed and gives 42. Any other default, null included, gets the raw string back.
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf("1".equals(value) || Boolean.parseBoolean(value));
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(value.trim());
            }
            return (T) value;
        } catch (RuntimeException e) {
            Debug.e(e);
            return defaultValue;
        }
    }

    /** @return the sync history of the asset class (updated at 0 when never synced). */
    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver cr, @NonNull Class<?> assetClass) {
        // Histories are keyed by the class's simple name, so two classes that share a simple name
        // share one history.
        String assetName = assetClass.getSimpleName();
        SyncHistoryItem item = queryFirst(cr, DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetName), SyncHistoryItem::new);
        // Never null: a new item holding only the name stands for a class that has never synced.
        return item != null ? item : new SyncHistoryItem(assetName);
    }

    /** @return the sync history of each asset class, in the order of the classes. */
    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver cr, @NonNull List<? extends Class<?>> assetClasses) {
        // One query per class, in the list's order.
        ArrayList<SyncHistoryItem> items = new ArrayList<>();
        for (Class<?> assetClass : assetClasses) {
            items.add(loadSyncHistoryItem(cr, assetClass));
        }
        return items;
    }

    // endregion

    // region Navigation

    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull ContentResolver cr, int navigationGroupId) {
        return queryFirst(cr, DatabaseContract.NavigationGroups.buildNavigationGroupUri(s(navigationGroupId)), NavigationGroupAsset::new);
    }

    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull ContentResolver cr, @NonNull String name) {
        // The name is a bound argument; the first matching group is returned.
        return first(query(cr, DatabaseContract.NavigationGroups.CONTENT_URI, null, "name=?", new String[] {name}, null, NavigationGroupAsset::new));
    }

    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull ContentResolver cr, @NonNull String navigationItemId) {
        return queryFirst(cr, DatabaseContract.NavigationItems.buildNavigationItemUri(navigationItemId), NavigationItemAsset::new);
    }

    /** @return the navigation items of the destinations, in their order. */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver cr, @NonNull String... navigationDestinations) {
        // One placeholder per destination, with the destinations themselves as the arguments.
        // Passing no destination gives "IN()", which matches no item.
        return query(cr, DatabaseContract.NavigationItems.CONTENT_URI, null, inArgs("navigation_destination", navigationDestinations.length),
                navigationDestinations, "sort_order", NavigationItemAsset::new);
    }

    /** @return the navigation items of the destination with the resource. */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver cr, @NonNull String navigationDestination, int resourceId) {
        // The resource id goes in as a string argument, and items come back in sort_order.
        return query(cr, DatabaseContract.NavigationItems.CONTENT_URI, null, "navigation_destination=? AND resource_id=?",
                new String[] {navigationDestination, s(resourceId)}, "sort_order", NavigationItemAsset::new);
    }

    /** @return the navigation items of the group, in their order, without the hidden ones. */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull ContentResolver cr, int navigationGroupId,
                                                                              @Nullable Collection<Integer> hiddenIds, @NonNull String... excludedDestinations) {
        // The group id is an int inlined in the selection. Items come back in sort_order before
        // the Java filter below.
        ArrayList<NavigationItemAsset> items = query(cr, DatabaseContract.NavigationItems.CONTENT_URI, "navigation_group_id=" + navigationGroupId,
                "sort_order", NavigationItemAsset::new);
        // The varargs array is wrapped as a list so contains can test each destination.
        List<String> excluded = Arrays.asList(excludedDestinations);
        // An item is removed when its id is among the hidden ids or its destination is excluded. A
        // null hiddenIds hides nothing.
        items.removeIf(item -> (hiddenIds != null && hiddenIds.contains(item.getId())) || excluded.contains(item.getNavigationDestination()));
        return items;
    }

    /** @return the navigation items of the group, marked purchased when an owned purchase order holds them. */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId,
                                                                                           @Nullable Collection<Integer> hiddenIds,
                                                                                           @NonNull String... excludedDestinations) {
        ContentResolver cr = context.getContentResolver();
        // Ownership is the active user's. The owned set is never null, so each item not held by an
        // owned order is marked not purchased.
        return markPurchased(loadNavigationItemsByGroupId(cr, navigationGroupId, hiddenIds, excludedDestinations),
                loadPurchaseOrderNavigationItemsOwned(cr, null), BaseAsset::getId);
    }

    /**
     * Sets the counts of purchased and of all assets that the navigation item (of categories of a
     * category type) leads to.
     */
    public static void setNavItemCounts(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Uri uri;
        // The defaults fit the flashcard destinations; the other cases replace the uri and the
        // counted column.
        String count = "COUNT(DISTINCT flashcards.id)";
        // The item's resource id is used as a category type id, so every count covers only
        // categories of that type.
        String selection = "categories.category_type_id=" + navigationItemAsset.getResourceId();
        switch (navigationItemAsset.getNavigationDestination()) {
            case "flashcard_categories":
            case "flashcards":
            case "term_categories":
            case "quiz_categories":
            case "quizzes":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                break;
            case "attachment_categories":
            case "attachments":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                count = "COUNT(DISTINCT attachments.id)";
                // Attachments are further limited to the media types the categories screens
                // support, the same selection loadSupportedAttachmentsForCategories uses.
                selection += " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();
                break;
            case "topic_categories":
            case "topics":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
                count = "COUNT(DISTINCT topics.id)";
                break;
            case "mnemonic_categories":
            case "mnemonics":
                uri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
                count = "COUNT(DISTINCT mnemonics.id)";
                break;
            // Any other destination returns at once and leaves the item's counts untouched.
            default:
                return;
        }
        ContentResolver cr = context.getContentResolver();
        // Read before the counts, since the purchased count needs these ids.
        HashSet<Integer> purchasedCategoryIds = loadPurchaseOrderCategoriesOwned(cr, null);
        // COUNT(DISTINCT ...) counts each asset once, even when several categories of the type
        // hold it.
        Integer total = first(query(cr, uri, new String[] {count}, selection, null, null, cursor -> cursor.getInt(0)));
        // The same count limited to owned categories. Example: 40 flashcards in the type, 25 of
        // them in owned categories, give purchased 25 and total 40. With no owned category the
        // "IN()" matches nothing and purchased is 0.
        Integer purchased = first(query(cr, uri, new String[] {count}, and(selection, in("categories.id", purchasedCategoryIds)), null, null,
                cursor -> cursor.getInt(0)));
        // A missing row counts as 0 for either number.
        navigationItemAsset.setAssetCounts(purchased == null ? 0 : purchased, total == null ? 0 : total);
    }

    // endregion

    // region Categories

    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver cr, int categoryTypeId) {
        return queryFirst(cr, DatabaseContract.CategoryTypes.buildCategoryTypeUri(s(categoryTypeId)), CategoryTypeAsset::new);
    }

    /** @return the category types that navigation items of the destinations lead to. */
    @NonNull
    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver cr, @NonNull String... navigationDestinations) {
        // The destinations are bound, one placeholder each. The projection comes from
        // CategoryTypeAsset, and no order is given.
        return query(cr, DatabaseContract.CategoryTypes.CONTENT_URI_NAVIGATION_DESTINATION, CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
                inArgs("navigation_items.navigation_destination", navigationDestinations.length), navigationDestinations, null, CategoryTypeAsset::new);
    }

    /**
     * @param joinType  attach the category type
     * @param joinState attach the user's category state
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver cr, int categoryId, boolean joinType, boolean joinState) {
        // The type and the state each take an extra query, run only when asked for.
        CategoryAsset category = queryFirst(cr, DatabaseContract.Categories.buildCategoryUri(s(categoryId)), CategoryAsset::new);
        if (category != null) {
            if (joinType) {
                category.setCategoryType(loadCategoryType(cr, category.getCategoryTypeId()));
            }
            if (joinState) {
                // The category state read here is the newest, with no user override.
                category.setCategoryState(loadCategoryState(cr, categoryId));
            }
        }
        return category;
    }

    /** @return every published category. */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver cr) {
        // Sorted by categories.number.
        return query(cr, DatabaseContract.Categories.CONTENT_URI, null, "categories.number", CategoryAsset::new);
    }

    /**
     * @param categoryTypeIds      the category types of the categories
     * @param parentCategoryId     the parent of the categories ("0" the top ones), any when null
     * @param searchText           text the category names contain, any when empty
     * @param purchasedCategoryIds marks the purchased categories
     * @param joinState            attach the user's category states
     * @param monographsOnly       only the categories holding monographs
     * @param quizzesOnly          only the categories without subcategories
     * @return the categories, in their order.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull ContentResolver cr, @NonNull Collection<Integer> categoryTypeIds, @Nullable String parentCategoryId,
                                                         @Nullable String searchText, @Nullable Collection<Integer> purchasedCategoryIds,
                                                         boolean joinState, boolean monographsOnly, boolean quizzesOnly) {
        // Text to search switches to the full-text search uri; both uris take the same projection
        // and selection.
        Uri uri = TextUtils.isEmpty(searchText) ? DatabaseContract.Categories.CONTENT_URI_SUBCATEGORIES : DatabaseContract.CategoriesFts.buildSearchUri(searchText);
        // Parts not asked for are null and drop out of the AND. Example: parent "0" with
        // quizzesOnly gives the type filter, "categories.parent_category_id=0" and
        // "categories_child.id IS NULL". parseInt keeps the parent id numeric before it goes into
        // the SQL; a non-numeric string throws NumberFormatException.
        String selection = and(in("categories.category_type_id", categoryTypeIds),
                parentCategoryId == null ? null : "categories.parent_category_id=" + Integer.parseInt(parentCategoryId),
                monographsOnly ? "categories.id IN(SELECT category_id FROM monographs_categories)" : null,
                quizzesOnly ? "categories_child.id IS NULL" : null);
        // COUNT over the joined child categories gives each category's number of subcategories,
        // and quizzesOnly keeps the rows with no child joined. Categories are marked purchased by
        // their own id.
        ArrayList<CategoryInfo> categories = markPurchased(query(cr, uri, new String[] {"categories.*", "COUNT(categories_child.id) AS subcategory_count"},
                selection, null, "categories.number", CategoryInfo::new), purchasedCategoryIds, BaseAsset::getId);
        // One state query per category, and only when asked for.
        if (joinState) {
            for (CategoryInfo category : categories) {
                category.setCategoryState(loadCategoryState(cr, category.getId()));
            }
        }
        return categories;
    }

    /**
     * @return the categories with the ids (keys of the orders) of the category types, in the order
     * of the values.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(@NonNull Context context, @NonNull SparseIntArray categoryOrders,
                                                                  @NonNull Collection<Integer> categoryTypeIds, @Nullable Collection<Integer> purchasedCategoryIds) {
        // The categories to load are the keys of categoryOrders, further limited to the given
        // types. The rows come back unsorted; withOrder drops repeats and sorts them by the
        // orders' values, and then the purchased ones are marked. An empty orders array gives
        // "IN()", so the result is empty.
        return markPurchased(withOrder(query(context.getContentResolver(), DatabaseContract.Categories.CONTENT_URI_SUBCATEGORIES,
                new String[] {"categories.*", "COUNT(categories_child.id) AS subcategory_count"},
                and("categories.id IN(" + keys(categoryOrders) + ")", in("categories.category_type_id", categoryTypeIds)), null, null,
                CategoryInfo::new), categoryOrders), purchasedCategoryIds, BaseAsset::getId);
    }

    /** @return the quizzes (categories without subcategories below a parent) of the category type. */
    @NonNull
    public static ArrayList<CategoryAsset> loadQuizzes(@NonNull ContentResolver cr, @NonNull CategoryTypeAsset categoryType) {
        // Sorted in Java by category number after the query, since no order clause is passed.
        ArrayList<CategoryAsset> quizzes = query(cr, DatabaseContract.Categories.buildQuizzesUri(s(categoryType.getId())), null, null, CategoryAsset::new);
        quizzes.sort(Comparator.comparingInt(CategoryAsset::getNumber));
        return quizzes;
    }

    /** @return all categories below the category, each with the user's category stats, in their order. */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver cr, int categoryId) {
        // Reads all columns of the stats uri into CategoryAsset, with no selection and no order
        // clause of its own.
        return query(cr, DatabaseContract.Categories.buildCategoryStatsUri(s(categoryId)), null, null, CategoryAsset::new);
    }

    /**
     * @param joinState attach the user's category states
     * @return all categories below the category, with the user's category stats, in their order.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull ContentResolver cr, @NonNull CategoryInfo categoryInfo, boolean joinState) {
        // The same rows as the int overload, read as CategoryInfo; states then cost one query per
        // category when joinState is set.
        ArrayList<CategoryInfo> categories = query(cr, DatabaseContract.Categories.buildCategoryStatsUri(s(categoryInfo.getId())), null, null, CategoryInfo::new);
        if (joinState) {
            for (CategoryInfo category : categories) {
                category.setCategoryState(loadCategoryState(cr, category.getId()));
            }
        }
        return categories;
    }

    /** @return the category of the flashcard studied last (by its latest state), or null. */
    @Nullable
    public static CategoryAsset loadCategoryResume(@NonNull Context context) {
        // Newest flashcard state first, so the first row's category is where the user studied
        // last.
        return first(query(context.getContentResolver(), DatabaseContract.Categories.CONTENT_URI_RESUME, new String[] {"categories.*"}, null, null,
                "flashcard_states.mobile_created_at DESC", CategoryAsset::new));
    }

    /** @return the ids of the categories that hold the flashcard. */
    @NonNull
    public static ArrayList<Integer> loadCategoryIdsForFlashcard(@NonNull ContentResolver cr, int flashcardId) {
        // Goes through a set, so each category appears once and in no set order.
        return new ArrayList<>(queryIds(cr, DatabaseContract.ProductAssociations.buildFlashcardCategoriesUri(s(flashcardId)), "categories.id"));
    }

    // endregion

    // region Flashcards

    private static final String[] FLASHCARD_IN_CATEGORY = {"DISTINCT flashcards.*", "categories.id AS category_id"};
    /**
     * Flashcards in a category run in their association's sort order, with ties broken by
     * flashcard id.
     */
    private static final String FLASHCARD_ORDER = "product_associations.sort_order, flashcards.id";

    /**
     * @param joinState        attach the user's latest state of the flashcard in the category
     * @param isUserQuiz       the flashcard is read as a question of a user quiz
     * @param isLearningModule the flashcard is read as an asset of a learning module
     * @return the flashcard in the category with its answers, images, mnemonics, attachments, case,
     * exhibits and associated assets, or null.
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId, boolean joinState,
                                               boolean isUserQuiz, boolean isLearningModule) {
        ContentResolver cr = context.getContentResolver();
        // Picks the uri. A user quiz question reads through the user quiz flashcard uri. A
        // learning module asset, or category id 0, reads the flashcard without a category.
        // Otherwise the flashcard is read within that category.
        Uri uri = isUserQuiz ? DatabaseContract.Flashcards.buildUserQuizzesFlashcardUri(s(flashcardId))
                : isLearningModule || categoryId == 0 ? DatabaseContract.ProductAssociations.buildFlashcardUri(s(flashcardId))
                : DatabaseContract.ProductAssociations.buildFlashcardCategoryUri(s(categoryId), s(flashcardId));
        // DISTINCT folds the rows that joins repeat; only the first row is used. No row gives
        // null, and none of the queries below run.
        FlashcardAsset flashcard = first(query(cr, uri, new String[] {"DISTINCT flashcards.*"}, null, null, null, FlashcardAsset::new));
        if (flashcard == null) {
            return null;
        }
        String id = s(flashcardId);
        // The category asked for is kept, 0 included, so the state in withState is looked up for
        // that category.
        flashcard.setCategoryId(categoryId);
        // Answers are sorted by sort_order and then by id, so equal sort orders come out in a
        // fixed order.
        flashcard.setAnswers(query(cr, DatabaseContract.Flashcards.buildAnswersDirUri(id), null, "answers.sort_order, answers.id", AnswerAsset::new));
        flashcard.setImages(query(cr, DatabaseContract.Flashcards.buildImagesDirUri(id), null, null, ImageAsset::new));
        flashcard.setMnemonics(query(cr, DatabaseContract.Flashcards.buildMnemonicsDirUri(id), null, null, MnemonicAsset::new));
        flashcard.setAttachments(query(cr, DatabaseContract.Flashcards.buildAttachmentsDirUri(id), null, null, AttachmentAsset::new));
        // A case id of 0 means the flashcard has no case.
        if (flashcard.getCaseId() != 0) {
            flashcard.setCase(loadCase(cr, s(flashcard.getCaseId())));
        }
        // The same uri is passed, so the exhibit id comes from the same flashcard row the
        // flashcard was read from.
        withExhibits(context, uri, flashcard);
        ArrayList<AssetAssociable> associables = new ArrayList<>();
        // Associations of both contexts, question and rationale, and of three asset kinds end up
        // in one list: six queries in all.
        for (String assetContext : new String[] {"context_question", "context_rationale"}) {
            associables.addAll(query(cr, DatabaseContract.AssetAssociations.buildFlashcardContextUri(id, assetContext, "attachments"),
                    AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null, AttachmentAsset::new));
            associables.addAll(query(cr, DatabaseContract.AssetAssociations.buildFlashcardContextUri(id, assetContext, "topics"),
                    TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null, TopicAsset::new));
            associables.addAll(query(cr, DatabaseContract.AssetAssociations.buildFlashcardContextUri(id, assetContext, "flashcards"),
                    FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null, FlashcardAsset::new));
        }
        // One sort over all six results by association order. List.sort is stable, so equal orders
        // keep the read order: per context, attachments, then topics, then flashcards.
        associables.sort(Comparator.comparingInt(AssetAssociable::getAssetAssociationOrder));
        flashcard.setAssetAssociables(associables);
        if (joinState) {
            // The state is attached last, because withState marks answers selected and so needs
            // them loaded.
            withState(cr, flashcard);
        }
        return flashcard;
    }

    /** Sets the flashcard's exhibits (its exhibit_id, read through the uri) and the topics of its exhibit groupings. */
    private static void withExhibits(@NonNull Context context, @NonNull Uri uri, @NonNull FlashcardAsset flashcard) {
        ContentResolver cr = context.getContentResolver();
        // A second query on the same uri reads only the exhibit id. No row, or 0, means no
        // exhibit.
        Integer exhibitId = first(query(cr, uri, new String[] {"flashcards.exhibit_id"}, null, null, null, cursor -> cursor.getInt(0)));
        if (exhibitId != null && exhibitId != 0) {
            // The exhibits of that id, sorted by number.
            flashcard.setExhibits(query(cr, DatabaseContract.Exhibits.buildExhibitUri(s(exhibitId)), null, "number", ExhibitAsset::new));
        }
        // The exhibits shown as topics: the topics of the flashcard's exhibit groupings.
        ArrayList<TopicAsset> exhibitTopics = new ArrayList<>();
        String exhibitButtonText = null;
        // Each grouping row gives its id and button text as two strings, in association order; the
        // id is parsed back to an int for the topic query.
        for (String[] grouping : query(cr, DatabaseContract.AssetAssociations.buildExhibitGroupingUri(s(flashcard.getId())), new String[] {"groupings.id", "asset_associations.button_text"},
                null, null, "asset_associations.sort_order", cursor -> new String[] {cursor.getString(0), cursor.getString(1)})) {
            // The topics of all the groupings are appended one grouping after another.
            exhibitTopics.addAll(loadTopicsForGroupingId(context, Integer.parseInt(grouping[0])));
            // The first button text that is not null is kept. Example: texts null, "View", "Open"
            // give "View". With no grouping the text stays null.
            exhibitButtonText = exhibitButtonText != null ? exhibitButtonText : grouping[1];
        }
        // Set even when empty, so a reloaded flashcard holds no stale exhibit topics.
        flashcard.setExhibitTopics(exhibitTopics, exhibitButtonText);
    }

    /** Attaches the user's latest state of the flashcard, its answers chosen there selected. */
    private static void withState(@NonNull ContentResolver cr, @NonNull FlashcardAsset flashcard) {
        // Reads the active user's latest state for the flashcard's category, or a placeholder
        // whose time is 0.
        FlashcardState state = loadStateOrNew(cr, flashcard);
        flashcard.setFlashcardState(state);
        // Without answer ids every answer ends up unselected.
        int[] answerIds = state.getAnswerIds();
        for (AnswerAsset answer : flashcard.getAnswers()) {
            // A linear scan of the ids for each answer; each answer's flag is set, so a former
            // selection is cleared too.
            answer.setSelected(answerIds != null && Arrays.stream(answerIds).anyMatch(answerId -> answerId == answer.getId()));
        }
    }

    /**
     * @param joinState attach the user's latest state of each flashcard
     * @return the flashcards of the category, in their order.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId, boolean joinState) {
        ContentResolver cr = context.getContentResolver();
        // FLASHCARD_IN_CATEGORY adds the category id to each row.
        ArrayList<FlashcardAsset> flashcards = query(cr, DatabaseContract.ProductAssociations.buildFlashcardsCategoryUri(s(categoryId)),
                FLASHCARD_IN_CATEGORY, null, null, FLASHCARD_ORDER, FlashcardAsset::new);
        for (FlashcardAsset flashcard : flashcards) {
            // For each flashcard, a query for its answers, then the exhibit and grouping queries.
            // Images, mnemonics, attachments and associations are not loaded here, unlike in
            // loadFlashcard.
            flashcard.setAnswers(query(cr, DatabaseContract.Flashcards.buildAnswersDirUri(s(flashcard.getId())), null, "answers.sort_order, answers.id", AnswerAsset::new));
            // The per-category flashcard uri is passed so the exhibit id is read from that
            // flashcard's own row.
            withExhibits(context, DatabaseContract.ProductAssociations.buildFlashcardCategoryUri(s(categoryId), s(flashcard.getId())), flashcard);
        }
        // States come in a second pass, after every flashcard has its answers, since withState
        // marks answers selected.
        if (joinState) {
            for (FlashcardAsset flashcard : flashcards) {
                withState(cr, flashcard);
            }
        }
        return flashcards;
    }

    /** @return the flashcards of the category and of all categories below it. */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryRecursive(@NonNull ContentResolver cr, int categoryId) {
        // Reads all columns of the recursive uri, with no selection or order of its own.
        return query(cr, DatabaseContract.Categories.buildCategoryRecursiveFlashcardsUri(s(categoryId)), null, null, FlashcardAsset::new);
    }

    /**
     * @param categorySelection a selection of the categories, or null
     * @param categoryId        the category (0 any)
     * @param statusId          the status of the user's states of the flashcards
     * @param includeUnanswered also the flashcards without a state
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context, @Nullable String categorySelection,
                                                                                           int categoryId, int statusId, boolean includeUnanswered) {
        // includeUnanswered swaps to a uri that also returns flashcards without a state. The
        // category and status go into the uri path, and the caller's selection narrows the
        // categories further.
        Uri uri = includeUnanswered ? DatabaseContract.Categories.buildFlashcardsUnansweredUri(s(categoryId), s(statusId))
                : DatabaseContract.Categories.buildFlashcardsWithStatusUri(s(categoryId), s(statusId));
        return query(context.getContentResolver(), uri, FLASHCARD_IN_CATEGORY, categorySelection, null, FLASHCARD_ORDER, FlashcardAsset::new);
    }

    /** @return the flashcards of the categories that the user answered correctly (or not). */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStateCorrect(@NonNull Context context, @Nullable String categorySelection,
                                                                                               int categoryId, boolean correct) {
        // The correct flag goes into the uri as "1" or "0".
        return query(context.getContentResolver(), DatabaseContract.Categories.buildFlashcardsWithStateCorrectUri(s(categoryId), correct ? "1" : "0"),
                FLASHCARD_IN_CATEGORY, categorySelection, null, FLASHCARD_ORDER, FlashcardAsset::new);
    }

    /** @return the flashcards of the categories that the user bookmarked. */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(@NonNull ContentResolver cr, @Nullable String categorySelection, int categoryId) {
        // The same projection and order as the other category flashcard lists.
        return query(cr, DatabaseContract.Categories.buildFlashcardsSavedUri(s(categoryId)), FLASHCARD_IN_CATEGORY, categorySelection, null,
                FLASHCARD_ORDER, FlashcardAsset::new);
    }

    /** @return the flashcards of the mnemonic. */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForMnemonicId(@NonNull ContentResolver cr, @NonNull MnemonicAsset mnemonicAsset) {
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        // One query per flashcard id of the mnemonic. The ids come from a set, so the flashcards
        // come out in no set order, and an id with no row adds nothing.
        for (int flashcardId : queryIds(cr, DatabaseContract.Flashcards.buildFlashcardsMnemonicUri(s(mnemonicAsset.getId())), "flashcard_id")) {
            flashcards.addAll(query(cr, DatabaseContract.ProductAssociations.buildFlashcardUri(s(flashcardId)), new String[] {"DISTINCT flashcards.*"},
                    null, null, null, FlashcardAsset::new));
        }
        return flashcards;
    }

    /** @return the flashcards of the category types whose question or rationale contain the query, marked purchased. */
    @NonNull
    public static ArrayList<FlashcardAsset> searchFlashcards(@NonNull ContentResolver cr, @NonNull Collection<Integer> categoryTypeIds, @NonNull String query,
                                                             @Nullable Collection<Integer> purchasedFlashcardIds) {
        // Full-text matches limited to the given category types, marked purchased by flashcard id.
        return markPurchased(query(cr, DatabaseContract.FlashcardsFts.buildSearchUri(query), FLASHCARD_IN_CATEGORY,
                in("categories.category_type_id", categoryTypeIds), null, FLASHCARD_ORDER, FlashcardAsset::new), purchasedFlashcardIds, BaseAsset::getId);
    }

    // endregion

    // region Content

    @Nullable
    public static AnnotationAsset loadAnnotation(@NonNull ContentResolver cr, int annotationId) {
        return queryFirst(cr, DatabaseContract.Annotations.buildAnnotationUri(s(annotationId)), AnnotationAsset::new);
    }

    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull ContentResolver cr, int attachmentId) {
        return queryFirst(cr, DatabaseContract.Attachments.buildAttachmentUri(s(attachmentId)), AttachmentAsset::new);
    }

    /** @return the image attachments. */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachments(@NonNull ContentResolver cr) {
        // LIKE 'image%' keeps content types that start with "image", such as image/png.
        return query(cr, DatabaseContract.Attachments.CONTENT_URI, "content_content_type LIKE 'image%'", null, AttachmentAsset::new);
    }

    /** @return the attachments of the categories of the category type, with the user's states, in their order. */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {
        // PROJECTION_WITH_STATE brings the user's attachment state columns along with each
        // attachment.
        return query(context.getContentResolver(), DatabaseContract.ProductAssociations.buildAttachmentsCategoryTypeUri(s(categoryTypeId)),
                AttachmentAsset.PROJECTION_WITH_STATE, null, null, "product_associations.sort_order", AttachmentAsset::new);
    }

    /** @return the attachments of the categories whose media types the categories screens support. */
    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context, @NonNull int[] categoryIds) {
        // One query per category, merged in the order of the category ids.
        ArrayList<AttachmentAsset> attachments = new ArrayList<>();
        for (int categoryId : categoryIds) {
            for (AttachmentAsset attachment : query(context.getContentResolver(), DatabaseContract.ProductAssociations.buildAttachmentsCategoryUri(s(categoryId)),
                    AttachmentAsset.PROJECTION_WITH_STATE, MediaHelper.getCategoriesSupportedAttachmentsQuerySelection(), null,
                    "product_associations.sort_order", AttachmentAsset::new)) {
                // An attachment already added from an earlier category is skipped, with equals
                // deciding, so it keeps the place it took first. The contains check is linear.
                if (!attachments.contains(attachment)) {
                    attachments.add(attachment);
                }
            }
        }
        return attachments;
    }

    /** @return the attachments of the category types whose names contain the query, marked purchased. */
    @NonNull
    public static ArrayList<AttachmentAsset> searchAttachments(@NonNull Context context, @NonNull Collection<Integer> categoryTypeIds, @NonNull String query,
                                                               @Nullable Collection<Integer> purchasedAttachmentIds) {
        // Sorted by name and marked purchased by attachment id.
        return markPurchased(query(context.getContentResolver(), DatabaseContract.AttachmentsFts.buildSearchUri(query), AttachmentAsset.PROJECTION_WITH_STATE,
                in("categories.category_type_id", categoryTypeIds), null, "attachments.name", AttachmentAsset::new), purchasedAttachmentIds, BaseAsset::getId);
    }

    /** @return the case with its images, or null. */
    @Nullable
    public static CaseAsset loadCase(@NonNull ContentResolver cr, @NonNull String caseId) {
        // The case id goes into the uri path as a string.
        CaseAsset caseAsset = queryFirst(cr, DatabaseContract.Cases.buildCaseUri(caseId), CaseAsset::new);
        if (caseAsset != null) {
            // Images are read only when the case exists.
            caseAsset.setImages(query(cr, DatabaseContract.Cases.buildImagesDirUri(caseId), null, null, ImageAsset::new));
        }
        return caseAsset;
    }

    /** @return the hotspot of the flashcard, or null. */
    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver cr, int flashcardId) {
        // The flashcard id is an int inlined in the selection; the first hotspot row is returned.
        return first(query(cr, DatabaseContract.Hotspots.CONTENT_URI, "flashcard_id=" + flashcardId, null, HotspotAsset::new));
    }

    @Nullable
    public static ImageAsset loadImage(@NonNull ContentResolver cr, int imageId) {
        return queryFirst(cr, DatabaseContract.Images.buildImageUri(s(imageId)), ImageAsset::new);
    }

    @NonNull
    public static ArrayList<ImageAsset> loadImages(@NonNull ContentResolver cr) {
        return query(cr, DatabaseContract.Images.CONTENT_URI, null, null, ImageAsset::new);
    }

    /** @return the images of the flashcard. */
    @NonNull
    public static ArrayList<ImageAsset> loadImages(@NonNull ContentResolver cr, int flashcardId) {
        // The images of the flashcard only.
        return query(cr, DatabaseContract.Flashcards.buildImagesDirUri(s(flashcardId)), null, null, ImageAsset::new);
    }

    /** @return the mnemonic with its images, or null. */
    @Nullable
    public static MnemonicAsset loadMnemonic(@NonNull ContentResolver cr, @NonNull String mnemonicId) {
        MnemonicAsset mnemonic = queryFirst(cr, DatabaseContract.Mnemonics.buildMnemonicUri(mnemonicId), MnemonicAsset::new);
        // Images and subtopics, in sort_order, are read only when the mnemonic exists.
        if (mnemonic != null) {
            mnemonic.setImages(query(cr, DatabaseContract.Mnemonics.buildImagesDirUri(mnemonicId), null, null, ImageAsset::new));
            mnemonic.setMnemonicSubtopics(query(cr, DatabaseContract.MnemonicSubtopics.buildMnemonicUri(mnemonicId), null, "sort_order", MnemonicSubtopicAsset::new));
        }
        return mnemonic;
    }

    /** @return the mnemonics of the category, in their order. */
    @NonNull
    public static ArrayList<MnemonicAsset> loadMnemonics(@NonNull ContentResolver cr, @NonNull String categoryId) {
        // Sorted by number, then by title, ignoring case.
        return query(cr, DatabaseContract.Categories.buildMnemonicsDirUri(categoryId), null, "mnemonics.number, mnemonics.title COLLATE NOCASE", MnemonicAsset::new);
    }

    /** @return the mnemonics of the category types (with the text, when given), marked purchased. */
    @NonNull
    public static ArrayList<MnemonicAsset> searchMnemonics(@NonNull ContentResolver cr, @NonNull Collection<Integer> categoryTypeIds, @Nullable CharSequence query,
                                                           @Nullable Collection<Integer> purchasedMnemonicIds) {
        // An empty or null query lists every mnemonic through the plain categories-mnemonics uri;
        // otherwise the full-text search uri is used. Both are filtered by category type.
        Uri uri = TextUtils.isEmpty(query) ? DatabaseContract.CategoriesMnemonics.CONTENT_URI : DatabaseContract.MnemonicsFts.buildSearchUri(query.toString());
        return markPurchased(query(cr, uri, MnemonicAsset.PROJECTION_FTS, in("categories.category_type_id", categoryTypeIds), null,
                "mnemonics.number, mnemonics.title COLLATE NOCASE", MnemonicAsset::new), purchasedMnemonicIds, BaseAsset::getId);
    }

    @Nullable
    public static MonographAsset loadMonograph(@NonNull ContentResolver cr, int monographId) {
        return queryFirst(cr, DatabaseContract.Monographs.buildMonographUri(s(monographId)), MonographAsset::new);
    }

    @NonNull
    public static ArrayList<MonographAsset> loadMonographsWithOrder(@NonNull ContentResolver cr, @NonNull SparseIntArray monographOrders,
                                                                    @Nullable Collection<Integer> purchasedMonographIds) {
        // Rows are loaded for the keys of the orders; withOrder sorts them and drops repeats, and
        // then they are marked purchased by id.
        return markPurchased(withOrder(query(cr, DatabaseContract.Monographs.CONTENT_URI, "id IN(" + keys(monographOrders) + ")", null,
                MonographAsset::new), monographOrders), purchasedMonographIds, BaseAsset::getId);
    }

    /** @return the monographs whose names contain the query, marked purchased. */
    @NonNull
    public static ArrayList<MonographAsset> searchMonographs(@NonNull ContentResolver cr, @NonNull String query, @Nullable Collection<Integer> purchasedMonographIds) {
        // DISTINCT folds the monograph rows that the search joins repeat; results are sorted by
        // generic name, ignoring case.
        return markPurchased(query(cr, DatabaseContract.MonographsFts.buildSearchUri(query), new String[] {"DISTINCT monographs.*"}, null, null,
                "monographs.generic_name COLLATE NOCASE", MonographAsset::new), purchasedMonographIds, BaseAsset::getId);
    }

    /** @return the drug names (of the monograph category, 0 any) containing the query, marked purchased by their monographs. */
    @NonNull
    public static ArrayList<MonographDrugName> searchMonographsDrugNames(@NonNull ContentResolver cr, @Nullable String query, int categoryId,
                                                                         @Nullable Collection<Integer> purchasedMonographIds) {
        // A category id of 0 leaves the category filter out. Each drug name is marked purchased
        // through its monograph id, not its own id.
        return markPurchased(query(cr, DatabaseContract.MonographDrugNamesFts.buildSearchUri(String.valueOf(query)), new String[] {"monograph_drug_names.*"},
                categoryId == 0 ? null : "categories.id=" + categoryId, null, "monograph_drug_names.name COLLATE NOCASE", MonographDrugName::new),
                purchasedMonographIds, MonographDrugName::getMonographId);
    }

    @Nullable
    public static WebPageAsset loadWebPage(@NonNull ContentResolver cr, @NonNull String webPageId) {
        return queryFirst(cr, DatabaseContract.WebPages.buildWebPageUri(webPageId), WebPageAsset::new);
    }

    /** @return the web pages of the category, in their order. */
    @NonNull
    public static ArrayList<WebPageAsset> loadWebPages(@NonNull ContentResolver cr, @NonNull String categoryId) {
        // Sorted by web page id.
        return query(cr, DatabaseContract.Categories.buildWebPagesDirUri(categoryId), null, "web_pages.id", WebPageAsset::new);
    }

    @Nullable
    public static ExamStrategyAsset loadExamStrategy(@NonNull ContentResolver cr, @NonNull String examStrategyId) {
        return queryFirst(cr, DatabaseContract.ExamStrategies.buildExamStrategyUri(examStrategyId), ExamStrategyAsset::new);
    }

    @NonNull
    public static ArrayList<ExamStrategyAsset> loadExamStrategies(@NonNull ContentResolver cr) {
        // Sorted by id.
        return query(cr, DatabaseContract.ExamStrategies.CONTENT_URI, null, "id", ExamStrategyAsset::new);
    }

    @Nullable
    public static StudyStrategyAsset loadStudyStrategy(@NonNull ContentResolver cr, @NonNull String studyStrategyId) {
        return queryFirst(cr, DatabaseContract.StudyStrategies.buildStudyStrategyUri(studyStrategyId), StudyStrategyAsset::new);
    }

    @NonNull
    public static ArrayList<StudyStrategyAsset> loadStudyStrategies(@NonNull ContentResolver cr) {
        // Sorted by id.
        return query(cr, DatabaseContract.StudyStrategies.CONTENT_URI, null, "id", StudyStrategyAsset::new);
    }

    @NonNull
    public static ArrayList<CrossSellAsset> loadCrossSellAssets(@NonNull ContentResolver cr) {
        return query(cr, DatabaseContract.CrossSells.CONTENT_URI, null, null, CrossSellAsset::new);
    }

    // endregion

    // region Topics

    /** @return the topic with the user's viewed state (and its time), or null. */
    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        // PROJECTION_STATE with topic_states.mobile_created_at added, so the topic also holds the
        // time of the user's viewed state.
        return first(query(context.getContentResolver(), DatabaseContract.Topics.buildTopicUri(s(topicId)),
                ArrayUtils.add(TopicAsset.PROJECTION_STATE, "topic_states.mobile_created_at"), null, null, null,
                TopicAsset::new));
    }

    /** @return the topics directly below the topic, in their order. */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int topicId) {
        // Direct children only: parent_id equals the topic id, sorted by sort_order.
        return query(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION, "topics.parent_id=" + topicId, null,
                "topics.sort_order", TopicAsset::new);
    }

    /** @return the topic viewed last in the tree below the topic, with its state's time, or null. */
    @Nullable
    public static TopicAsset loadLastViewedTopicInTree(@NonNull Context context, int rootTopicId) {
        TopicAsset topic = queryFirst(context.getContentResolver(), DatabaseContract.Topics.buildLastViewedTopicUri(s(rootTopicId)), TopicAsset::new);
        // A topic whose state time is 0 counts as never viewed and gives null, just as no row
        // does.
        return topic == null || topic.getTopicStateMobileCreatedAt() == 0 ? null : topic;
    }

    /** @return the top topics of the category, with the user's states, marked purchased by the category. */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context, int categoryId, @NonNull PurchaseOrderHelper.Data purchaseCategoryData) {
        // A topic is marked purchased when its category id is among the purchased categories in
        // the data.
        return markPurchased(query(context.getContentResolver(), DatabaseContract.ProductAssociations.buildTopicsCategoryUri(s(categoryId)),
                TopicAsset.PROJECTION_CATEGORY_LIST, null, null, "product_associations.sort_order", TopicAsset::new),
                purchaseCategoryData.purchasedCategoryIds, TopicAsset::getCategoryId);
    }

    /** @return the top topics of the categories of the category type, with the user's states, marked purchased by their categories. */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context, int categoryTypeId, @NonNull PurchaseOrderHelper.Data purchaseCategoryData) {
        // Sorted by category number first, then by association order within each category.
        return markPurchased(query(context.getContentResolver(), DatabaseContract.ProductAssociations.buildTopicsCategoryTypeUri(s(categoryTypeId)),
                TopicAsset.PROJECTION_CATEGORY_LIST, null, null, "categories.number, product_associations.sort_order", TopicAsset::new),
                purchaseCategoryData.purchasedCategoryIds, TopicAsset::getCategoryId);
    }

    /** @return the topics of the grouping, in their order. */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForGroupingId(@NonNull Context context, int groupingId) {
        // The grouping's topics in association order.
        return query(context.getContentResolver(), DatabaseContract.AssetAssociations.buildGroupingTopicsUri(s(groupingId)), TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                null, null, "asset_associations.sort_order", TopicAsset::new);
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver cr, @NonNull SparseIntArray topicOrders, @Nullable Collection<Integer> purchasedTopicIds) {
        // Topics are marked purchased by their root: the first id of their path, or their own id
        // when the path is empty, as for a root topic. Example: path [3, 8] marks the topic
        // purchased when 3 is a purchased topic id. The path is parsed twice per topic that has a
        // path.
        return markPurchased(withOrder(query(cr, DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION, "topics.id IN(" + keys(topicOrders) + ")",
                null, null, TopicAsset::new), topicOrders), purchasedTopicIds, topic -> TopicAsset.getPathAsList(topic.getPath()).isEmpty()
                ? topic.getId() : TopicAsset.getPathAsList(topic.getPath()).get(0));
    }

    /**
     * @return the topics of the category types (any when null) and category (0 any) containing the
     * query, marked purchased by their root topics.
     */
    @NonNull
    public static ArrayList<TopicAsset> searchTopics(@NonNull ContentResolver cr, @NonNull String query, @Nullable Collection<Integer> categoryTypeIds,
                                                     int categoryId, @Nullable Collection<Integer> purchasedTopicIds) {
        // Both filters are optional. Null category types and category 0 leave them out, and with
        // both out the selection is null.
        return markPurchased(query(cr, DatabaseContract.TopicsFts.buildSearchUri(query), TopicAsset.PROJECTION_FTS,
                and(categoryTypeIds == null ? null : in("categories.category_type_id", categoryTypeIds), categoryId == 0 ? null : "categories.id=" + categoryId),
                null, "topics.title COLLATE NOCASE", TopicAsset::new), purchasedTopicIds, TopicAsset::getRootId);
    }

    /** @return the bookmarked monographs containing the query, marked purchased. */
    @NonNull
    public static ArrayList<MonographAsset> loadBookmarkedTypesMonograph(@NonNull Context context, @Nullable String query, @Nullable Collection<Integer> purchasedMonographIds) {
        // An empty or null query is replaced by "%" before it goes into the uri.
        return markPurchased(query(context.getContentResolver(), DatabaseContract.Bookmarks.buildMonographsSearchUri(TextUtils.isEmpty(query) ? "%" : query),
                new String[] {"DISTINCT monographs.*"}, null, null, "monographs.generic_name COLLATE NOCASE", MonographAsset::new), purchasedMonographIds, BaseAsset::getId);
    }

    /** @return the bookmarked topics containing the query, marked purchased by their root topics. */
    @NonNull
    public static ArrayList<TopicAsset> loadBookmarkedTypesTopic(@NonNull Context context, @Nullable String query, @Nullable Collection<Integer> purchasedTopicIds) {
        // Two columns are taken out of PROJECTION_FTS for this uri; the results are marked
        // purchased by root topic, like the search.
        return markPurchased(query(context.getContentResolver(), DatabaseContract.Bookmarks.buildTopicsSearchUri(TextUtils.isEmpty(query) ? "%" : query),
                ArrayUtils.removeElements(TopicAsset.PROJECTION_FTS, "topics_root.title AS root_title", "categories.category_type_id"), null, null,
                "topics.title COLLATE NOCASE", TopicAsset::new), purchasedTopicIds, TopicAsset::getRootId);
    }

    /** @return the asset of the topic's primary action, with the association's button text, or null. */
    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        // The first association of the primary action uri by sort order, or null when there is
        // none or its asset does not load.
        return first(loadAssociatedAssets(context, DatabaseContract.AssetAssociations.buildTopicPrimaryActionUri(s(topicId))));
    }

    /** @return the assets of the topic's asset tray, in their order. */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, @NonNull Syncable syncable) {
        // Only the syncable's id is used, to build the tray uri.
        return loadAssociatedAssets(context, DatabaseContract.AssetAssociations.buildTopicAssetTrayUri(s(syncable.getId())));
    }

    /** @return the attachments, topics and flashcards of the topic's content, in their order. */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsContent(@NonNull Context context, int topicId) {
        ContentResolver cr = context.getContentResolver();
        String id = s(topicId);
        ArrayList<AssetAssociable> associables = new ArrayList<>();
        // Three kinds are read separately, then merged by association order.
        associables.addAll(query(cr, DatabaseContract.AssetAssociations.buildTopicContentUri(id, "attachments"), AttachmentAsset.PROJECTION_ASSET_ASSOCIATION,
                null, null, null, AttachmentAsset::new));
        associables.addAll(query(cr, DatabaseContract.AssetAssociations.buildTopicContentUri(id, "topics"), TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                null, null, null, TopicAsset::new));
        associables.addAll(query(cr, DatabaseContract.AssetAssociations.buildTopicContentUri(id, "flashcards"), FlashcardAsset.PROJECTION_ASSET_ASSOCIATION,
                null, null, null, FlashcardAsset::new));
        // List.sort is stable, so equal orders keep attachments before topics before flashcards.
        associables.sort(Comparator.comparingInt(AssetAssociable::getAssetAssociationOrder));
        return associables;
    }

    /** Reads the asset (b) of each association of the uri, with the association's button text, order and context. */
    @NonNull
    private static ArrayList<AssetAssociable> loadAssociatedAssets(@NonNull Context context, @NonNull Uri uri) {
        ArrayList<AssetAssociable> associables = new ArrayList<>();
        // Only the association columns are read; each asset then loads on its own, by its b type
        // and id.
        for (AssetAssociation association : query(context.getContentResolver(), uri, new String[] {"asset_associations.*"},
                null, null, "asset_associations.sort_order", AssetAssociation::new)) {
            AssetAssociable associable = loadAssociable(context, association.getAssetBType(), association.getAssetBId());
            // Associations whose asset did not load, or whose type is unknown, are left out.
            if (associable != null) {
                associable.setAssetAssociationButtonText(association.getButtonText());
                associables.add(associable);
            }
        }
        return associables;
    }

    @Nullable
    private static AssetAssociable loadAssociable(@NonNull Context context, @Nullable String assetType, int assetId) {
        if (assetType == null) {
            return null;
        }
        // Only these three b types resolve; any other type gives null.
        switch (assetType) {
            case "Topic":
                return loadTopicAsset(context, assetId);
            case "Attachment":
                return loadAttachment(context.getContentResolver(), assetId);
            case "V3Flashcard":
                // The flashcard is read with no category (0) and no state, in neither quiz nor
                // module mode.
                return loadFlashcard(context, assetId, 0, false, false, false);
            default:
                return null;
        }
    }

    // endregion

    // region Groupings, learning modules, dashboards, decks

    @Nullable
    public static GroupingAsset loadGrouping(@NonNull Context context, int groupingId) {
        return queryFirst(context.getContentResolver(), DatabaseContract.Groupings.buildGroupingUri(s(groupingId)), GroupingAsset::new);
    }

    /** @return the interactive case studies (groupings) of the categories of the category type, in their order. */
    @NonNull
    public static ArrayList<GroupingAsset> loadInteractiveCaseStudies(@NonNull Context context, int categoryTypeId) {
        // Each row also holds the category it came from, so a grouping found in two categories
        // gives two rows.
        return query(context.getContentResolver(), DatabaseContract.ProductAssociations.buildInteractiveCaseStudiesCategoryTypeUri(s(categoryTypeId)),
                new String[] {"DISTINCT groupings.*", "categories.id AS category_id"}, null, null, "categories.number, product_associations.sort_order",
                GroupingAsset::new);
    }

    @Nullable
    public static LearningModuleAsset loadLearningModuleAsset(@NonNull ContentResolver cr, int learningModuleId) {
        // The item uri picks the module; sections load only when it exists.
        LearningModuleAsset learningModule = queryFirst(cr, DatabaseContract.LearningModules.buildLearningModuleUri(s(learningModuleId)), LearningModuleAsset::new);
        if (learningModule != null) {
            // Its sections in order, each with its assets (a grouping's with its own) and the user's states of them
            ArrayList<ModuleSectionAsset> sections = query(cr, DatabaseContract.ModuleSections.CONTENT_URI, "learning_module_id=" + learningModuleId,
                    "sort_order", ModuleSectionAsset::new);
            for (ModuleSectionAsset section : sections) {
                // For each section, its associations with the user's statuses, in sort order.
                ArrayList<AssetAssociation> sectionAssets = loadStatedAssetAssociations(cr,
                        DatabaseContract.AssetAssociations.buildModuleSectionAssetAssociationsUri(s(section.getId())));
                for (AssetAssociation sectionAsset : sectionAssets) {
                    // A grouping association gets the grouping's own associations, one level deep;
                    // the groupings found inside those are not expanded further.
                    if (sectionAsset instanceof GroupingAssetAssociation) {
                        ((GroupingAssetAssociation) sectionAsset).setGroupingAssetAssociations(loadStatedAssetAssociations(cr,
                                DatabaseContract.AssetAssociations.buildGroupingAssetAssociationsUri(s(sectionAsset.getAssetBId()))));
                    }
                }
                // Set even when empty, so each section ends up with a list.
                section.setSectionAssets(sectionAssets);
            }
            learningModule.setModuleSectionAssets(sections);
        }
        return learningModule;
    }

    /** @return the asset associations with the user's status of each, in their order; groupings as GroupingAssetAssociation. */
    @NonNull
    private static ArrayList<AssetAssociation> loadStatedAssetAssociations(@NonNull ContentResolver cr, @NonNull Uri uri) {
        // The reader picks the model per row by asset_b_type: "Grouping" gives
        // GroupingAssetAssociation, and anything else AssetAssociation.
        return query(cr, uri, new String[] {"asset_associations.*", "asset_association_states.status"}, null, null, "asset_associations.sort_order",
                cursor -> "Grouping".equals(cursor.getString(cursor.getColumnIndex("asset_b_type"))) ? new GroupingAssetAssociation(cursor) : new AssetAssociation(cursor));
    }

    /**
     * @return the learning modules of the category type (0 any) or of the categories (when given),
     * in their order.
     */
    @NonNull
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull ContentResolver cr, int categoryTypeId, @Nullable int[] categoryIds) {
        // Category type 0 switches to the uri that covers all types.
        Uri uri = categoryTypeId == 0 ? DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULE_STATES
                : DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeUri(s(categoryTypeId));
        // The ids are boxed into a list for in(). With no ids, null or empty, the category filter
        // is left out.
        ArrayList<Integer> ids = new ArrayList<>();
        if (categoryIds != null) {
            for (int categoryId : categoryIds) {
                ids.add(categoryId);
            }
        }
        // The progress: the module's section assets (a grouping's assets in its place) and those the user viewed
        return query(cr, uri, new String[] {"learning_modules.*",
                        "COUNT(DISTINCT COALESCE(grouping_asset_associations.id, asset_associations.id)) AS total_items",
                        "COUNT(DISTINCT CASE WHEN asset_association_states.status='viewed' THEN asset_association_states.asset_association_id END) AS viewed_items"},
                ids.isEmpty() ? null : in("categories.id", ids), null, "product_associations.sort_order", LearningModuleAsset::new);
    }

    /** @return the widgets of the mobile dashboard of the user's classification, in their order. */
    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context) {
        // Rows with no widget from the join fail the IS NOT NULL check; widgets come back in their
        // dashboard sort order.
        return query(context.getContentResolver(), DatabaseContract.AppDashboards.CONTENT_URI_ALL_DASHBOARD_WIDGETS,
                new String[] {"dashboard_widgets.*"}, "dashboard_widgets.id IS NOT NULL", null, "app_dashboards_dashboard_widgets.sort_order",
                DashboardWidgetAsset::new);
    }

    /** @return the widgets of the dashboard, in their order. */
    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context, int appDashboardId) {
        // The same as above, for one dashboard given by id in the uri.
        return query(context.getContentResolver(), DatabaseContract.AppDashboards.buildDashboardWidgetsDirUri(s(appDashboardId)),
                new String[] {"dashboard_widgets.*"}, "dashboard_widgets.id IS NOT NULL", null, "app_dashboards_dashboard_widgets.sort_order",
                DashboardWidgetAsset::new);
    }

    /** @return the decks of the dashboard widget, in their order. */
    @NonNull
    public static ArrayList<DeckAsset> loadDashboardWidgetsDecks(@NonNull Context context, int dashboardWidgetId) {
        // Decks come with DeckAsset.PROJECTION, in the widget's deck order.
        return query(context.getContentResolver(), DatabaseContract.DashboardWidgetsDecks.buildDecksUri(s(dashboardWidgetId)),
                DeckAsset.PROJECTION, null, null, "dashboard_widgets_decks.sort_order", DeckAsset::new);
    }

    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int deckId) {
        // The first row of the deck's item uri, or null.
        return first(query(context.getContentResolver(), DatabaseContract.Decks.buildDeckUri(s(deckId)), DeckAsset.PROJECTION, null, null, null,
                DeckAsset::new));
    }

    /** @return the cards of the deck, each with its asset (and a deck's progress), in their order. */
    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, int deckId) {
        // Top-level deck cards get their progress; the recursive call below asks for none.
        return loadCards(context, deckId, true);
    }

    @NonNull
    private static ArrayList<CardAsset> loadCards(@NonNull Context context, int deckId, boolean withDeckProgress) {
        // The deck id is an int inlined in the selection; cards come back in sort_order.
        ArrayList<CardAsset> cards = query(context.getContentResolver(), DatabaseContract.Cards.CONTENT_URI, CardAsset.PROJECTION,
                "cards.deck_id=" + deckId, null, "cards.sort_order", CardAsset::new);
        for (CardAsset card : cards) {
            // String.valueOf lets a null asset type reach the switch as "null", which matches no
            // case, so the card keeps a null asset and is removed below.
            switch (String.valueOf(card.getAssetType())) {
                case "Attachment":
                    card.setAsset(loadAttachment(context.getContentResolver(), card.getAssetId()));
                    break;
                case "Topic":
                    card.setAsset(loadTopicAsset(context, card.getAssetId()));
                    break;
                case "Deck":
                    card.setAsset(loadDeckAsset(context, card.getAssetId()));
                    // Progress is read one level down only. The nested call passes false, so a
                    // deck inside that deck gets no progress of its own.
                    if (withDeckProgress) {
                        // Episodes (attachments) of the deck the user started, and those played to their end.
                        ArrayList<CardAsset> deckCards = loadCards(context, card.getAssetId(), false);
                        int started = 0;
                        int completed = 0;
                        for (CardAsset deckCard : deckCards) {
                            if (deckCard.getAsset() instanceof AttachmentAsset) {
                                AttachmentAsset attachment = (AttachmentAsset) deckCard.getAsset();
                                // The timestamp is in seconds and is compared in milliseconds with
                                // the duration. Example: with duration 300000, a timestamp of 300
                                // (300000 ms) counts as completed and 299 does not.
                                Integer timestamp = attachment.getAttachmentState().getCurrentTimestamp();
                                // A null timestamp means not started; any stored timestamp, 0
                                // included, counts as started.
                                if (timestamp != null) {
                                    started++;
                                    // A duration of 0 or less never counts as completed, even when
                                    // started.
                                    if (attachment.getDuration() > 0 && TimeUnit.SECONDS.toMillis(timestamp) >= attachment.getDuration()) {
                                        completed++;
                                    }
                                }
                            }
                        }
                        // The total is every card of the nested deck that kept its asset, not only
                        // the attachments; the nested call has already removed the cards that
                        // failed to load.
                        card.setDeckProgress(deckCards.size(), started, completed);
                    }
                    break;
            }
        }
        // Cards whose asset did not load, because the row is missing or the type unknown, are
        // dropped after the loop.
        cards.removeIf(card -> card.getAsset() == null);
        return cards;
    }

    // endregion

    // region Certifications

    @Nullable
    public static CertificationAsset loadCertification(@NonNull ContentResolver cr, int certificationId) {
        return queryFirst(cr, DatabaseContract.Certifications.buildCertificationUri(s(certificationId)), CertificationAsset::new);
    }

    /** @return the certifications the user has not started. */
    @NonNull
    public static ArrayList<CertificationAsset> loadAvailableCertifications(@NonNull ContentResolver cr) {
        // All columns of the available uri, with no selection or order.
        return query(cr, DatabaseContract.Certifications.CONTENT_URI_AVAILABLE, null, null, CertificationAsset::new);
    }

    /** @return the stored question of the user certification, or null. */
    @Nullable
    public static CertificationFlashcardAsset loadCertificationFlashcard(@NonNull Context context, @Nullable UserAsset userAsset,
                                                                         int userCertificationId, int certificationFlashcardId) {
        // Inlines both int ids in the selection; forUser picks the user's rows.
        return first(query(context.getContentResolver(), forUser(DatabaseContract.CertificationFlashcards.CONTENT_URI, userAsset),
                "user_certification_id=" + userCertificationId + " AND id=" + certificationFlashcardId, null, CertificationFlashcardAsset::new));
    }

    /**
     * @param includeQuestions attach the questions delivered
     * @param joinStates       with the user's states of the questions
     * @return the user certification with its certification, or null.
     */
    @Nullable
    public static UserCertificationAsset loadUserCertification(@NonNull Context context, int userCertificationId, boolean includeQuestions, boolean joinStates) {
        // Only the user_certifications columns are read, then withCertification fills in the rest.
        // A missing row passes null through, and null is returned.
        return withCertification(context.getContentResolver(), first(query(context.getContentResolver(),
                DatabaseContract.UserCertifications.buildUserCertificationUri(s(userCertificationId)), new String[] {"user_certifications.*"}, null, null, null,
                UserCertificationAsset::new)), includeQuestions, joinStates);
    }

    /** @return the user's certifications, each with its certification. */
    @NonNull
    public static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, boolean includeQuestions, boolean joinStates) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<UserCertificationAsset> userCertifications = query(cr, DatabaseContract.UserCertifications.CONTENT_URI,
                new String[] {"user_certifications.*"}, null, null, "user_certifications.id", UserCertificationAsset::new);
        // Kept in id order; a user certification is dropped when its certification is not stored.
        ArrayList<UserCertificationAsset> stored = new ArrayList<>();
        for (UserCertificationAsset userCertification : userCertifications) {
            // A user certification counts once its certification's content is stored
            if (withCertification(cr, userCertification, includeQuestions, joinStates).getCertificationAsset() != null) {
                stored.add(userCertification);
            }
        }
        return stored;
    }

    @Nullable
    private static UserCertificationAsset withCertification(@NonNull ContentResolver cr, @Nullable UserCertificationAsset userCertification,
                                                            boolean includeQuestions, boolean joinStates) {
        if (userCertification != null) {
            // Attached even when null, which is how loadUserCertifications tells a missing
            // certification.
            CertificationAsset certification = loadCertification(cr, userCertification.getCertificationId());
            userCertification.setCertificationAsset(certification);
            if (includeQuestions) {
                // With states and a known certification, the questions are read through the user
                // certification's category uri. Otherwise they come from the plain uri, filtered
                // by this user certification's id.
                Uri uri = joinStates && certification != null
                        ? DatabaseContract.CertificationFlashcards.buildCategoryUri(s(userCertification.getId()), s(certification.getCategoryId()))
                        : DatabaseContract.CertificationFlashcards.CONTENT_URI;
                // Both ways sort by delivery date, oldest first.
                userCertification.setQuestionsDelivered(query(cr, uri, joinStates ? CertificationFlashcardAsset.PROJECTION_JOIN_FLASHCARD_STATE : null,
                        joinStates ? null : "user_certification_id=" + userCertification.getId(), null, "ase_flashcards.delivery_date",
                        CertificationFlashcardAsset::new));
            }
        }
        return userCertification;
    }

    // endregion

    // region User quizzes

    @Nullable
    public static UserQuizAsset loadUserQuiz(@NonNull ContentResolver cr, int userQuizId) {
        // The item uri picks the quiz; the flashcard ids are read only when it exists.
        UserQuizAsset userQuiz = queryFirst(cr, DatabaseContract.UserQuiz.buildUserQuizUri(s(userQuizId)), UserQuizAsset::new);
        return userQuiz == null ? null : withFlashcardIds(cr, userQuiz);
    }

    /** @return the user quiz with its flashcards (with the user's states when asked), or null. */
    @Nullable
    public static UserQuizAsset loadUserQuizWithFlashcards(@NonNull Context context, int userQuizId, boolean joinState) {
        UserQuizAsset userQuiz = loadUserQuiz(context.getContentResolver(), userQuizId);
        if (userQuiz != null) {
            ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
            // Flashcards are read as user quiz questions, in the quiz's stored order and in the
            // quiz's category; an id with no flashcard row is skipped.
            for (int flashcardId : userQuiz.getFlashcardIds()) {
                FlashcardAsset flashcard = loadFlashcard(context, flashcardId, userQuiz.getCategoryId(), joinState, true, false);
                if (flashcard != null) {
                    flashcards.add(flashcard);
                }
            }
            // Only the flashcards that loaded are set, so the list can be shorter than the id
            // array.
            userQuiz.setFlashcardAssets(flashcards);
        }
        return userQuiz;
    }

    /** @return the user's quizzes not deleted, with their category states (and flashcard ids when asked), newest first. */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean includeFlashcardIds) {
        ContentResolver cr = context.getContentResolver();
        // Ordered by local _id; the flashcard ids cost one more query per quiz, and only when
        // asked for.
        ArrayList<UserQuizAsset> userQuizzes = query(cr, DatabaseContract.UserQuiz.CONTENT_URI_CATEGORY_STATES, UserQuizAsset.PROJECTION_JOIN_CATEGORY_STATE,
                null, null, "user_quizzes._id", UserQuizAsset::new);
        if (includeFlashcardIds) {
            for (UserQuizAsset userQuiz : userQuizzes) {
                withFlashcardIds(cr, userQuiz);
            }
        }
        return userQuizzes;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        // Sorted by local _id, highest first; each quiz then gets its flashcard ids, one query per
        // quiz.
        ArrayList<UserQuizAsset> userQuizzes = query(cr, forUser(DatabaseContract.UserQuiz.CONTENT_URI_UNSYNCED, userAsset), UserQuizAsset.PROJECTION,
                null, null, "user_quizzes._id DESC", UserQuizAsset::new);
        for (UserQuizAsset userQuiz : userQuizzes) {
            withFlashcardIds(cr, userQuiz);
        }
        return userQuizzes;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver cr, @Nullable UserAsset userAsset) {
        // Deleted quizzes are read without their flashcard ids.
        return query(cr, forUser(DatabaseContract.UserQuiz.CONTENT_URI_DELETED, userAsset), UserQuizAsset.PROJECTION, null, null, null, UserQuizAsset::new);
    }

    @NonNull
    private static UserQuizAsset withFlashcardIds(@NonNull ContentResolver cr, @NonNull UserQuizAsset userQuiz) {
        // Ids come back in sort_order, the order replaceRelation wrote them in. Unlike queryIds
        // this keeps duplicates and order, since it reads a list.
        userQuiz.setFlashcardIds(toArray(query(cr, DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, new String[] {"flashcard_id"},
                "user_quiz_id=" + userQuiz.getId(), null, "sort_order", cursor -> cursor.getInt(0))));
        return userQuiz;
    }

    // endregion
}
