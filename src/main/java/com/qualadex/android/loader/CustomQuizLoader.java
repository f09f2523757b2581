/*
 * Turns each saved user quiz into a navigation item, on a background thread. Each item carries its
 * target destination and a status line built from that quiz's flashcard results. The parent item's
 * purchase flag decides, for every quiz alike, whether the item opens the quiz or points to the
 * upgrade screen. The two private query helpers read aggregate counts from the flashcard states
 * table for one category, and loadInBackground calls them once per quiz.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

public class CustomQuizLoader extends AsyncTaskLoader<ArrayList<NavigationItemAsset>> {

    private NavigationItemAsset mNavigationItemAsset;

    public CustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
    }

    /**
     * Counts flashcard state rows for the category whose correct column equals "1". Returns 0 when
     * the query yields no cursor or no first row.
     */
    private int getCorrectAnswerCount(int categoryId) {
        int correctAnswerCount = 0;

        ContentResolver contentResolver = getContext().getContentResolver();
        // The single-column "count(*)" projection returns one aggregate row, read as column 0.
        Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI,
                new String[] { "count(*)" },
                "category_id=? AND correct=?",
                new String[] { String.valueOf(categoryId), "1" },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                correctAnswerCount = cursor.getInt(0);
            }
            cursor.close();
        }

        return correctAnswerCount;
    }

    /**
     * Sums time_in_seconds over all flashcard state rows of the category. Returns 0 when the query
     * yields no cursor or no first row.
     */
    private int getTotalTime(int categoryId) {
        int totalTime = 0;

        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI,
                new String[] { "sum(time_in_seconds)" },
                "category_id=?",
                new String[] { String.valueOf(categoryId) },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                totalTime = cursor.getInt(0);
            }
            cursor.close();
        }

        return totalTime;
    }

    @Override
    protected void onStartLoading() {
        // There is no cached result here, so every start runs a fresh load and the status text
        // reflects the latest answers.
        forceLoad();
    }

    @Override
    public ArrayList<NavigationItemAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // The purchase state comes from the parent navigation item, not from each quiz.
        final boolean isPurchased = mNavigationItemAsset.isPurchased();

        // Build a navigation item for each user quiz.
        ArrayList<UserQuizAsset> userQuizAssets = AssetHelper.loadUserQuizzesWithStates(context, true);
        for (UserQuizAsset userQuizAsset : userQuizAssets) {
            NavigationItemAsset customQuizAsset = new NavigationItemAsset();
            customQuizAsset.setId(userQuizAsset.getId());
            customQuizAsset.setName(userQuizAsset.getQuizName());

            if (isPurchased) {
                customQuizAsset.setPurchased(true);
                // The questions style is the default destination, replaced only when the quiz is
                // reviewed after finishing.
                String navDestination = "internal_user_quiz_item_questions_style";
                if (userQuizAsset.isReviewAfterFinish()) {
                    // Quizzes reviewed after finishing use the quiz style.
                    navDestination = "internal_user_quiz_item_quiz_style";
                }
                customQuizAsset.setNavigationDestination(navDestination);
                // Purchased items carry the quiz's category id and flashcard ids so the
                // destination screen can open the quiz.
                customQuizAsset.setResourceId(userQuizAsset.getCategoryId());
                customQuizAsset.setExtraInts(userQuizAsset.getFlashcardIds());
            } else {
                customQuizAsset.setPurchased(false);
                // Unpurchased items get only an id, a name and the upgrade destination; resource
                // id and extra ints stay unset.
                customQuizAsset.setNavigationDestination("upgrade");
            }

            // Setup the status text.
            int correctAnswers = getCorrectAnswerCount(userQuizAsset.getCategoryId());
            // Status data is gathered whether or not the quiz is purchased. Each quiz costs two
            // content queries.
            int totalTime = getTotalTime(userQuizAsset.getCategoryId());
            // The question count passed on is the length of the quiz's flashcard id array.
            String statusText = QuizUtils.getQuizStatusText(context, userQuizAsset.getCategoryStateStatusId(),
                    userQuizAsset.getCategoryStateNumber(), userQuizAsset.getFlashcardIds().length, correctAnswers, totalTime);
            customQuizAsset.setExtraString(statusText);

            navigationItemAssets.add(customQuizAsset);
        }

        return navigationItemAssets;
    }
}
