/*
 * Drives the custom-quiz flow end to end under Robolectric. From a signed-in home screen it opens
 * the quiz list, opens the builder, names the quiz, picks the Neurology category and confirms,
 * then hands the builder's result back to the list, which starts the quiz. Each screen is built by
 * hand from the intent the previous one fired, and waitFor polls until the expected fragment or
 * text appears, so the helpers must run in this order. openMyQuizzes and buildAndStartQuiz are
 * package-visible so other job tests can reuse them.
 */
package com.qualadex.android;

import static com.qualadex.android.StudyJobTest.answerEach;
import static com.qualadex.android.StudyJobTest.leave;
import static com.qualadex.android.StudyJobTest.row;
import static com.qualadex.android.StudyJobTest.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomQuizJobTest extends StandInTestBase {

    /**
     * The signed-in home screen opened before each test; every later screen is reached from it.
     */
    private HomeActivity mHome;

    @Before
    public void signInAndSync() {
        mHome = openHomeSignedIn();
    }

    /** The user's custom quizzes, opened from the "custom_quiz" navigation item. */
    static ViewActivity openMyQuizzes(HomeActivity home) {
        // get(0) needs at least one navigation item with destination "custom_quiz"; with none, get
        // throws IndexOutOfBoundsException.
        NavigationItemAsset myQuizzes = AssetHelper.loadNavigationItems(home.getContentResolver(), "custom_quiz").get(0);
        FragmentFactory.startDeeplinkNavigationItem(home, myQuizzes);
        // Robolectric doesn't start activities by itself, so the intent the deeplink fired is
        // taken with waitForNextActivity and built through setup to run the list's lifecycle.
        ViewActivity list = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(home)).setup().get();
        // Waiting for the create button to be visible, not just for the fragment, lets
        // openBuilder's click land on a laid-out button.
        waitFor(() -> findFragment(list, CustomQuizListFragment.class) != null
                && list.findViewById(R.id.btn_create_quiz).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Creates a quiz from the list: the builder opens for a result, with the categories to choose from. */
    private static ViewActivity openBuilder(ViewActivity list) {
        list.findViewById(R.id.btn_create_quiz).performClick();
        ViewActivity builder = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(list)).setup().get();
        // "Neurology" being shown means the categories have loaded, which the caller's row lookup
        // depends on.
        waitFor(() -> findFragment(builder, CustomQuizBuilderFragment.class) != null && shown(builder, "Neurology"));
        return builder;
    }

    /**
     * Builds the named quiz of the Neurology category in the builder (reviewing the answers after each question, when
     * asked to); the list starts it with the builder's result.
     */
    static ViewPagerActivity buildAndStartQuiz(ViewActivity list, String name, boolean reviewAfterEachQuestion) {
        ViewActivity builder = openBuilder(list);
        ((EditText) builder.findViewById(R.id.quiz_name)).setText(name);
        // Choosing the category comes before the review option, which the next lines wait for
        // before clicking it by its resource string.
        row(builder.getWindow().getDecorView(), "Neurology").performClick();
        if (reviewAfterEachQuestion) {
            waitFor(() -> shown(builder, builder.getString(R.string.label_after_each_question)));
            findShown(builder.getWindow().getDecorView(), builder.getString(R.string.label_after_each_question)).performClick();
        }
        // lbl_flip confirms the builder, which finishes with a result instead of starting the quiz
        // itself.
        builder.findViewById(R.id.lbl_flip).performClick();
        waitFor(builder::isFinishing);
        // Robolectric doesn't deliver activity results, so the builder's result code and intent
        // are passed to the list as onActivityResult would get them; the list then starts the
        // quiz, whose intent the next line takes.
        shadowOf(list).receiveResult(builder.getIntent(), shadowOf(builder).getResultCode(), shadowOf(builder).getResultIntent());
        return Robolectric.buildActivity(ViewPagerActivity.class, waitForNextActivity(list)).setup().get();
    }

    @Test
    public void quizBuiltFromACategoryIsTakenReviewedListedAndUploaded() throws Exception {
        // With false there is no review after each question, so the review comes only after the
        // last one.
        ViewPagerActivity quiz = buildAndStartQuiz(openMyQuizzes(mHome), "Nerves", false);

        // The quiz holds the questions of the owned subcategory (Cranial Nerves; Stroke is locked)
        ArrayList<UserQuizAsset> quizzes = AssetHelper.loadUserQuizzesWithStates(quiz, true);
        assertEquals(1, quizzes.size());
        assertEquals("Nerves", quizzes.get(0).getQuizName());
        // The clone keeps the asset's own array in its order; sorting makes the check independent
        // of the quiz's question order.
        int[] ids = quizzes.get(0).getFlashcardIds().clone();
        Arrays.sort(ids);
        assertEquals("[100, 101]", Arrays.toString(ids));

        // Trochlear is right for one question and wrong for the other: the review after the last one
        ViewActivity review = answerEach(quiz, "Trochlear (IV)");
        waitFor(() -> findFragment(review, ReviewFragment.class) != null && shown(review, "Which cranial nerve moves the eye laterally?"));
        assertTrue(shown(review, "Nerves"));
        assertEquals("incorrect", StudyJobTest.marked(review, "Which cranial nerve moves the eye laterally?"));
        assertEquals("correct", StudyJobTest.marked(review, "Which cranial nerve supplies the superior oblique muscle?"));

        // Leaving the quiz sends it to the web API
        leave(quiz);
        // The upload is checked in the body sent to the test server's user_quizzes path.
        assertTrue(uploaded(quiz, mServer.getBaseUrl(), "user_quizzes").contains("\"quiz_name\":\"Nerves\""));

        // Listed as completed
        ViewActivity listAgain = openMyQuizzes(mHome);
        waitFor(() -> shown(listAgain, "Nerves"));
        // Trochlear was answered for both questions and is right for one, so the status line reads
        // one of two correct after "Completed".
        assertTrue(String.valueOf(((android.widget.TextView) row(listAgain.getWindow().getDecorView(), "Nerves")
                .findViewById(R.id.status)).getText()).startsWith("Completed • 1 of 2 correct"));
    }

    @Test
    public void quizWithoutANameIsNotStarted() {
        ViewActivity builder = openBuilder(openMyQuizzes(mHome));
        row(builder.getWindow().getDecorView(), "Neurology").performClick();
        // Confirming with no name typed in.
        builder.findViewById(R.id.lbl_flip).performClick();
        waitFor(() -> shown(builder, builder.getString(R.string.enter_a_name_for_your_quiz)));
        // The builder stays open, so no result goes back to the list, and the next line checks
        // that no quiz row was saved.
        assertFalse(builder.isFinishing());
        assertTrue(AssetHelper.loadUserQuizzesWithStates(builder, false).isEmpty());
    }
}
