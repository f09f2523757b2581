package com.qualadex.android;

import static com.qualadex.android.StudyJobTest.currentQuestion;
import static com.qualadex.android.StudyJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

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

    private HomeActivity mHome;
    private Intent mBuilderIntent;

    @Before
    public void signInAndSync() {
        mHome = openHomeSignedIn();
    }

    /** The user's custom quizzes, opened from the "custom_quiz" navigation item. */
    private ViewActivity openMyQuizzes() {
        NavigationItemAsset myQuizzes = AssetHelper.loadNavigationItems(mHome.getContentResolver(), "custom_quiz").get(0);
        FragmentFactory.startDeeplinkNavigationItem(mHome, myQuizzes);
        ViewActivity list = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(mHome)).setup().get();
        waitFor(() -> findFragment(list, CustomQuizListFragment.class) != null
                && list.findViewById(R.id.btn_create_quiz).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Creates a quiz from the list: the builder opens for a result, with the categories to choose from. */
    private ViewActivity openBuilder(ViewActivity list) {
        list.findViewById(R.id.btn_create_quiz).performClick();
        mBuilderIntent = waitForNextActivity(list);
        ViewActivity builder = Robolectric.buildActivity(ViewActivity.class, mBuilderIntent).setup().get();
        waitFor(() -> findFragment(builder, CustomQuizBuilderFragment.class) != null && shown(builder, "Neurology"));
        return builder;
    }

    @Test
    public void quizBuiltFromACategoryIsTakenReviewedAndListed() {
        ViewActivity list = openMyQuizzes();
        ViewActivity builder = openBuilder(list);
        ((EditText) builder.findViewById(R.id.quiz_name)).setText("Nerves");
        row(builder.getWindow().getDecorView(), "Neurology").performClick();
        builder.findViewById(R.id.lbl_flip).performClick();
        waitFor(builder::isFinishing);

        // The quiz holds the questions of the owned subcategory (Cranial Nerves; Stroke is locked)
        ArrayList<UserQuizAsset> quizzes = AssetHelper.loadUserQuizzesWithStates(builder, true);
        assertEquals(1, quizzes.size());
        assertEquals("Nerves", quizzes.get(0).getQuizName());
        int[] ids = quizzes.get(0).getFlashcardIds().clone();
        Arrays.sort(ids);
        assertEquals("[100, 101]", Arrays.toString(ids));

        // The list starts it with the builder's result
        shadowOf(list).receiveResult(mBuilderIntent, shadowOf(builder).getResultCode(), shadowOf(builder).getResultIntent());
        ViewPagerActivity quiz = Robolectric.buildActivity(ViewPagerActivity.class, waitForNextActivity(list)).setup().get();
        ViewPager pager = quiz.findViewById(R.id.view_pager);
        for (int page = 0; page < 2; page++) {
            final int index = page;
            waitFor(() -> pager.getCurrentItem() == index && currentQuestion(quiz) != null && currentQuestion(quiz).getView() != null
                    && findShown(currentQuestion(quiz).getView(), "Trochlear (IV)") != null);
            View front = currentQuestion(quiz).getView();
            row(front, "Trochlear (IV)").performClick();
            front.findViewById(R.id.lbl_flip).performClick();
        }

        // Trochlear is right for one question and wrong for the other: the review after the last one
        ViewActivity review = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(quiz)).setup().get();
        waitFor(() -> findFragment(review, ReviewFragment.class) != null && shown(review, "1/2 correct"));
        assertTrue(shown(review, "Nerves"));
        assertTrue(shown(review, "Which cranial nerve moves the eye laterally?"));
        assertTrue(shown(review, "Which cranial nerve supplies the superior oblique muscle?"));

        // Listed as completed
        ViewActivity listAgain = openMyQuizzes();
        waitFor(() -> shown(listAgain, "Nerves"));
        assertTrue(String.valueOf(((android.widget.TextView) row(listAgain.getWindow().getDecorView(), "Nerves")
                .findViewById(R.id.status)).getText()).startsWith("Completed • 1 of 2 correct"));
    }

    @Test
    public void quizWithoutANameIsNotStarted() {
        ViewActivity builder = openBuilder(openMyQuizzes());
        row(builder.getWindow().getDecorView(), "Neurology").performClick();
        builder.findViewById(R.id.lbl_flip).performClick();
        waitFor(() -> shown(builder, builder.getString(R.string.enter_a_name_for_your_quiz)));
        assertFalse(builder.isFinishing());
        assertTrue(AssetHelper.loadUserQuizzesWithStates(builder, false).isEmpty());
    }
}
