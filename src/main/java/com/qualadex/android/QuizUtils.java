package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;

/**
 * Starting a quiz (a category whose questions are answered in order, or a user's custom quiz) and
 * describing how far the user got in it. The user's progress in a quiz is its category state: the
 * number of questions answered and, once all are, the completed status.
 */
public class QuizUtils {

    private QuizUtils() {
    }

    /**
     * Opens the quiz of the category: its review when the user completed it, otherwise its questions
     * from the first one not yet answered. A quiz of a category the user doesn't own opens the
     * upgrade screen instead.
     *
     * @param context        the activity the quiz is started from
     * @param navigationItem the navigation item of the quiz (a user quiz holds its question ids as extra ints)
     * @param categoryId     the category of the quiz
     */
    public static void checkForQuizStart(@NonNull Context context, @NonNull NavigationItemAsset navigationItem, int categoryId) {
        Debug.v("categoryId: %d, navigationItem: %s", categoryId, navigationItem);
        final boolean isUserQuiz = NavigationDestination.isUserQuiz(navigationItem.getNavigationDestination());

        // Load the questions of the quiz with the user's states.
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        if (isUserQuiz) {
            if (navigationItem.getExtraInts() != null) {
                for (int flashcardId : navigationItem.getExtraInts()) {
                    FlashcardAsset flashcard = AssetHelper.loadFlashcard(context, flashcardId, categoryId, true, true, false);
                    if (flashcard != null) {
                        flashcards.add(flashcard);
                    }
                }
            }
        } else if (PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds.contains(categoryId)) {
            flashcards = AssetHelper.loadFlashcards(context, categoryId, true);
        } else {
            FragmentFactory.showUpgradeScreen(context,
                    context.getString(R.string.property_upgrade_screen_source_locked_category), String.valueOf(categoryId));
            return;
        }
        Debug.v("questions: %d", flashcards.size());
        if (flashcards.isEmpty()) {
            return;
        }

        final CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), categoryId);
        Debug.v("categoryState: %s", categoryState);
        if (categoryState != null && categoryState.getCategoryStatusId() == CategoryStatus.getInstance(context).completed) {
            // Completed: review the answers.
            NavigationItemAsset reviewNavigationItem = new NavigationItemAsset(navigationItem);
            reviewNavigationItem.setNavigationDestination(isUserQuiz ? "internal_custom_quiz_review" : "internal_quiz_review");
            reviewNavigationItem.setResourceId(categoryId);
            FragmentFactory.setFragment((Activity) context, reviewNavigationItem);
            return;
        }

        // Start, or resume at the first question not answered yet.
        ProgressMeterData progressMeterData = new ProgressMeterData(context, flashcards.size(), 0, 0, 0, 0, 0,
                false, FlashcardStatus.getInstance(context).unanswered, null);
        if (categoryState != null) {
            progressMeterData.setIndex(Math.max(0, Math.min(categoryState.getNumber(), flashcards.size() - 1)));
        }
        NavigationItemAsset quizNavigationItem = new NavigationItemAsset(navigationItem);
        quizNavigationItem.setResourceId(categoryId);
        FragmentFactory.setFragment((Activity) context, quizNavigationItem, flashcards, progressMeterData);
    }

    /**
     * @param categoryStatusId the status of the quiz's category state (0 when not started)
     * @param number           the number of questions answered
     * @param total            the number of questions of the quiz
     * @param correct          the number of questions answered correctly
     * @param timeInSeconds    the time spent on the quiz
     * @return e.g. "Not Started", "In Progress (40% completed)" or "Completed • 8 of 10 correct • 4:05".
     */
    @NonNull
    public static String getQuizStatusText(@NonNull Context context, int categoryStatusId, int number, int total,
                                           int correct, long timeInSeconds) {
        String statusText;
        if (categoryStatusId == CategoryStatus.getInstance(context).completed) {
            String time = context.getString(R.string.time_format, timeInSeconds / 60, timeInSeconds % 60);
            statusText = context.getString(R.string.completed)
                    + " " + context.getString(R.string.bullet_time, context.getString(R.string.x_of_x_correct, correct, total))
                    + " " + context.getString(R.string.bullet_time, time);
        } else if (number > 0 && total > 0) {
            statusText = context.getString(R.string.in_progress_x_completed, Math.min(100, number * 100 / total));
        } else {
            statusText = context.getString(R.string.not_started);
        }
        Debug.v("statusText: %s", statusText);
        return statusText;
    }
}
