package com.qualadex.android;

import static com.qualadex.android.StudyJobTest.currentQuestion;
import static com.qualadex.android.StudyJobTest.open;
import static com.qualadex.android.StudyJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.FlashcardBackFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.UserCertificationFragment;
import com.qualadex.android.fragment.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * ShadowSyncContentResolver is installed for this class only; StudyJobTest runs with the default
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSyncContentResolver.class)
public class ProgressJobTest extends StandInTestBase {

    /**
     * Matched with contentEquals by findShown, so it must equal the shown text exactly, both for
     * the review mark and for the row click.
     */
    private static final String ALTEPLASE_QUESTION = "Within how many hours of onset may IV alteplase be given for ischemic stroke?";

    @Test
    public void answeredQuestionShowsInTheProgress() {
        // Signs in and runs the content sync first, because the flashcard category opened below
        // comes from that sync.
        HomeActivity home = openHomeSignedIn();
        // Answer the eye question right (its page is one of the two shuffled ones)
        ViewPagerActivity study = open(home, "flashcard_category", 11, ViewPagerActivity.class);
        // The "Trochlear (IV)" choice is a sign that a page's answer list is bound; the two pages
        // are shuffled, so the eye question may be on either one.
        waitFor(() -> currentQuestion(study) != null && currentQuestion(study).getView() != null
                && findShown(currentQuestion(study).getView(), "Trochlear (IV)") != null);
        // If the other question came first, Next moves one page on, and the test waits for the eye
        // question there.
        if (!shown(currentQuestion(study).getView(), "Which cranial nerve moves the eye laterally?")) {
            currentQuestion(study).getView().findViewById(R.id.btn_next).performClick();
            waitFor(() -> currentQuestion(study).getView() != null
                    && shown(currentQuestion(study).getView(), "Which cranial nerve moves the eye laterally?"));
        }
        // Kept in a local because the lambdas below use it after the flip swaps the child fragment
        // in its container.
        QuestionContainerFragment question = currentQuestion(study);
        row(question.getView(), "Abducens (VI)").performClick();
        question.getView().findViewById(R.id.lbl_flip).performClick();
        // The tag buttons exist only once the back fragment fills the container, so the click on
        // "known" waits for it.
        waitFor(() -> question.getChildFragmentManager().findFragmentById(R.id.container) instanceof FlashcardBackFragment);
        findShown(question.getView(), study.getString(R.string.filter_known)).performClick();

        ViewActivity progress = CategoriesJobTest.open(home, "progress");
        // "1/1 correct" appears only after ProgressFragment has loaded the one answer given above;
        // "100%" and the weekly count are read from that same load.
        waitFor(() -> findFragment(progress, ProgressFragment.class) != null && shown(progress, "1/1 correct"));
        assertTrue(shown(progress, "100%"));
        assertTrue(shown(progress, "1 answered this week"));
        // with the certification question the student answered on the website
        View total = findShown(progress.getWindow().getDecorView(), "Total Questions Answered");
        // The search starts at the label's parent, so the "2" matched sits next to "Total
        // Questions Answered" and not somewhere else on the screen.
        assertTrue(shown((View) total.getParent(), "2"));
    }

    /** A dialog whose buttons act on its screen closes when the screen is made anew (the phone turned); its card opens it again. */
    @Test
    public void certificationDialogClosesWhenItsScreenIsRecreatedAndOpensAgain() {
        HomeActivity home = HomeJobTest.openPlainHome();
        // The certification row appears once home has loaded; clickListItem climbs from its title
        // to the RecyclerView row.
        waitFor(() -> findShown(home.getWindow().getDecorView(), "CE-600 Neurology CE") != null);
        clickListItem(home, "CE-600 Neurology CE");
        ViewActivity certification = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(home)).setup().get();
        // "2 unanswered questions" proves the certification data has loaded, not just that the
        // fragment is attached.
        waitFor(() -> findFragment(certification, UserCertificationFragment.class) != null
                && shown(certification, "2 unanswered questions"));
        certification.findViewById(R.id.core_content_card).performClick();
        waitFor(() -> findFragment(certification, CustomDialogFragment.class) != null);

        // recreate saves the instance state and builds a new activity from it; from here on only
        // the new instance is used.
        ViewActivity turned = recreate(certification);
        waitFor(() -> findFragment(turned, UserCertificationFragment.class) != null && shown(turned, "2 unanswered questions"));
        // Checked straight after the screen has loaded, so the dialog fragment must not come back
        // from the saved state.
        assertNull(findFragment(turned, CustomDialogFragment.class));
        turned.findViewById(R.id.core_content_card).performClick();
        waitFor(() -> findFragment(turned, CustomDialogFragment.class) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The card's dialog works again on the new screen: its positive button starts the question
        // pager.
        assertEquals(ViewPagerActivity.class.getName(), waitForNextActivity(turned).getComponent().getClassName());
    }

    /** Answers the question the pager shows with the answer, and submits it. */
    private static void answer(ViewPagerActivity questions, String question, String answer) {
        // Waits for both the question text and the answer row, since a page can show its question
        // before its answers are bound.
        waitFor(() -> currentQuestion(questions) != null && currentQuestion(questions).getView() != null
                && shown(currentQuestion(questions).getView(), question) && row(currentQuestion(questions).getView(), answer) != null);
        row(currentQuestion(questions).getView(), answer).performClick();
        // The flip submits the answer; nothing here waits for the back or moves the pager.
        currentQuestion(questions).getView().findViewById(R.id.lbl_flip).performClick();
    }

    @Test
    public void certificationAnswersAreCountedAndReviewed() {
        // The plain home lists the certification the student registered for on the website
        HomeActivity home = HomeJobTest.openPlainHome();
        waitFor(() -> shown(home, "My certifications") && findShown(home.getWindow().getDecorView(), "CE-600 Neurology CE") != null);
        clickListItem(home, "CE-600 Neurology CE");
        ViewActivity certification = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(home)).setup().get();
        waitFor(() -> findFragment(certification, UserCertificationFragment.class) != null
                && shown(certification, "2 unanswered questions"));
        // The subscription_x line must not be shown with the text "null" in it.
        assertFalse(shown(certification, certification.getString(R.string.subscription_x, "null")));
        certification.findViewById(R.id.core_content_card).performClick();
        // Waits for the AlertDialog itself, because its buttons are clicked right after.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ViewPagerActivity questions = Robolectric.buildActivity(ViewPagerActivity.class, waitForNextActivity(certification)).setup().get();
        assertTrue(shown(questions, "CE-600 Neurology CE"));
        // Trochlear (IV) is the answer that StudyJobTest's back marks incorrect for this question.
        answer(questions, "Which cranial nerve moves the eye laterally?", "Trochlear (IV)");
        ((ViewPager) questions.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager was moved to page 1 directly, because answer never advances it.
        answer(questions, "What is the most common type of stroke?", "Ischemic");

        // "Sync Progress" in the profile uploads the answers and downloads what the server counted
        goOnline();
        // goOnline above is needed; without a network the profile's sync call does not go out.
        UserAccountActivity profile = AccountJobTest.open(home, "user_account", 106);
        waitFor(() -> findFragment(profile, UserProfileFragment.class) != null);
        AccountJobTest.clickText(profile, profile.getString(R.string.user_profile_sync_progress));
        // Polls the locally stored certification until the download lands: 3 answered is the two
        // answers given here plus the one given on the website.
        waitFor(() -> AssetHelper.loadUserCertifications(home, false, false).get(0).getNumberOfAnsweredQuestions() == 3);
        // The earned credits come from the server's count, downloaded with the answers.
        assertEquals(2, AssetHelper.loadUserCertifications(home, false, false).get(0).getNumberOfEarnedCredits());

        // Home is still the same activity, so its list is clicked again to open the updated
        // certification.
        clickListItem(home, "CE-600 Neurology CE");
        ViewActivity again = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(home)).setup().get();
        waitFor(() -> findFragment(again, UserCertificationFragment.class) != null && shown(again, "Review 3 completed questions"));
        again.findViewById(R.id.certification_progress_card).performClick();
        // The progress card swaps in ReviewFragment within the same activity; "2 of 3 credits"
        // matches the synced counts above.
        waitFor(() -> findFragment(again, ReviewFragment.class) != null && shown(again, "2 of 3 credits earned"));
        assertEquals("correct", StudyJobTest.marked(again, ALTEPLASE_QUESTION));

        // The question answered on the website opens on its back, answered right, with its exhibit
        clickListItem(again, ALTEPLASE_QUESTION);
        ViewPagerActivity reviewed = Robolectric.buildActivity(ViewPagerActivity.class, waitForNextActivity(again)).setup().get();
        waitFor(() -> currentQuestion(reviewed) != null && currentQuestion(reviewed).getView() != null
                && currentQuestion(reviewed).getView().findViewById(R.id.toggle_button) != null);
        View back = currentQuestion(reviewed).getView();
        assertEquals("Correct", ((TextView) back.findViewById(R.id.question_status)).getText().toString());
        // The exhibits entry is shown only after the toggle is clicked, so the test waits for it
        // before clicking.
        back.findViewById(R.id.toggle_button).performClick();
        waitFor(() -> findShown(back, reviewed.getString(R.string.exhibits)) != null);
        findShown(back, reviewed.getString(R.string.exhibits)).performClick();
        ExhibitTabActivity exhibit = Robolectric.buildActivity(ExhibitTabActivity.class, waitForNextActivity(reviewed)).setup().get();
        // The exhibit's content is checked in the WebView's loaded data, since a WebView holds no
        // TextViews for findShown to match.
        waitFor(() -> shown(exhibit, "Lab values") && ContentJobTest.webViewData(exhibit).contains("Glucose 110 mg/dL, INR 1.0"));
    }
}
