package com.qualadex.android;

import static com.qualadex.android.StudyJobTest.currentQuestion;
import static com.qualadex.android.StudyJobTest.open;
import static com.qualadex.android.StudyJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.FlashcardBackFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.UserCertificationFragment;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ProgressJobTest extends StandInTestBase {

    private HomeActivity mHome;

    @Before
    public void signInAndSync() {
        mHome = openHomeSignedIn();
    }

    @Test
    public void answeredQuestionShowsInTheProgress() {
        // Answer the eye question right (its page is one of the two shuffled ones)
        ViewPagerActivity study = open(mHome, "flashcard_category", 11, ViewPagerActivity.class);
        waitFor(() -> currentQuestion(study) != null && currentQuestion(study).getView() != null
                && findShown(currentQuestion(study).getView(), "Trochlear (IV)") != null);
        if (!shown(currentQuestion(study).getView(), "Which cranial nerve moves the eye laterally?")) {
            currentQuestion(study).getView().findViewById(R.id.btn_next).performClick();
            waitFor(() -> currentQuestion(study).getView() != null
                    && shown(currentQuestion(study).getView(), "Which cranial nerve moves the eye laterally?"));
        }
        QuestionContainerFragment question = currentQuestion(study);
        row(question.getView(), "Abducens (VI)").performClick();
        question.getView().findViewById(R.id.lbl_flip).performClick();
        waitFor(() -> question.getChildFragmentManager().findFragmentById(R.id.container) instanceof FlashcardBackFragment);
        findShown(question.getView(), study.getString(R.string.filter_known)).performClick();

        ViewActivity progress = open(mHome, "progress", 0, ViewActivity.class);
        waitFor(() -> findFragment(progress, ProgressFragment.class) != null && shown(progress, "1/1 correct"));
        assertTrue(shown(progress, "100%"));
        assertTrue(shown(progress, "1 answered this week"));
        View total = findShown(progress.getWindow().getDecorView(), "Total Questions Answered");
        assertTrue(shown((View) total.getParent(), "1"));
    }

    /** The user enrolls in the certification on the website: the server holds a user certification with two questions. */
    private void enrollOnTheWebsite(UserAsset user) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/api/v3/user_certifications").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-User-Email", user.getEmail());
        connection.setRequestProperty("X-User-Token", String.valueOf(user.getAuthenticationToken()));
        connection.getOutputStream().write(("{\"user_certifications\": [{\"id\": 610, \"user_id\": " + user.getId()
                + ", \"certification_id\": 600, \"questions_delivered\": ["
                + "{\"id\": 100, \"question_type\": \"core\", \"delivery_date\": \"01/05/2026\"},"
                + "{\"id\": 102, \"question_type\": \"core\", \"delivery_date\": \"01/05/2026\"}]}]}").getBytes(StandardCharsets.UTF_8));
        assertEquals(201, connection.getResponseCode());
    }

    @Test
    public void userCertificationOpensWithItsQuestions() throws Exception {
        UserAsset user = AssetHelper.loadUser(mHome, UserHelper.getActiveUser(mHome));
        enrollOnTheWebsite(user);
        SyncUtils.downloadStates(mHome, user, UserCertificationAsset.class);

        ViewActivity certification = open(mHome, "internal_user_certification", 610, ViewActivity.class);
        waitFor(() -> findFragment(certification, UserCertificationFragment.class) != null
                && shown(certification, "2 unanswered questions"));
        certification.findViewById(R.id.core_content_card).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = waitForNextActivity(certification);
        assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
        ViewPagerActivity questions = Robolectric.buildActivity(ViewPagerActivity.class, next).setup().get();
        waitFor(() -> currentQuestion(questions) != null && currentQuestion(questions).getView() != null
                && findShown(currentQuestion(questions).getView(), "Which cranial nerve moves the eye laterally?") != null);
        assertTrue(shown(questions, "CE-600 Neurology CE"));
        assertEquals(2, ((ViewPager) questions.findViewById(R.id.view_pager)).getAdapter().getCount());
        waitFor(() -> shown(questions, "What is the most common type of stroke?"));
    }
}
