/*
 * Drives a new user's onboarding end to end under Robolectric, against the web-API server the base
 * class starts. The user signs up from the splash, answers the onboarding questionnaire that home
 * opens, fills in the important-dates screen, sees a progress sync in the profile and finally
 * opens a free quiz. signUpAndOpenAtSelectAll is shared by both tests and leaves the questionnaire
 * on its select-all question. It stores home and the questionnaire intent in fields that the first
 * test later needs to hand the questionnaire's result back to home. Each screen only records the
 * next activity's intent, so the tests build every activity themselves and wait on the main looper
 * for its fragments and views.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.questionnaire.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The extra shadow is registered so that the app's sync-running check can ask whether a sync is
 * pending, a question the stock shadow does not answer.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSyncContentResolver.class)
public class QuestionnaireJobTest extends StandInTestBase {

    /**
     * Home opened after sign-up; the first test reuses it for the questionnaire result, the dates
     * screen, the profile and the quiz tiles.
     */
    private HomeActivity mHome;
    /**
     * Intent home started for the questionnaire, kept so that receiveResult can match it when the
     * result is fed back to home.
     */
    private Intent mQuestionnaire;

    /**
     * A new user, from the splash's welcome, signs up; home opens the onboarding questionnaire by itself; the
     * user begins it and answers the multiple-choice question: the select-all question is shown next.
     */
    private QuestionnaireActivity signUpAndOpenAtSelectAll() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash only records the account screen's intent; building the activity from it is
        // left to the test.
        Intent welcome = waitForNextActivity(splash);
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, welcome).setup().get();
        waitFor(() -> findFragment(account, WelcomeFragment.class) != null);
        account.findViewById(R.id.sign_up).performClick();
        // The fragment can be attached before its layout is inflated, so the wait also needs the
        // name field to exist before setText.
        waitFor(() -> findFragment(account, SignUpFragment.class) != null && account.findViewById(R.id.first_name) != null);
        ((EditText) account.findViewById(R.id.first_name)).setText("Robin");
        ((EditText) account.findViewById(R.id.email)).setText("robin@qualadex.example");
        ((EditText) account.findViewById(R.id.password)).setText("new-student-1");
        account.findViewById(R.id.create_account).performClick();
        // The account screen finishing signals that sign-up went through; only then are the sync
        // run and the result handed back to the splash.
        waitFor(account::isFinishing);
        mHome = openHomeSignedIn(splash, welcome);

        // Home starts the questionnaire by itself for a new user, with no click.
        mQuestionnaire = waitForNextActivity(mHome);
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, mQuestionnaire).setup().get();
        waitFor(() -> findFragment(activity, QuestionnaireWelcomeFragment.class) != null);
        // The greeting proves that the questionnaire knows the first name typed at sign-up.
        assertTrue(shown(activity, activity.getString(R.string.welcome_x, "Robin")));

        activity.findViewById(R.id.begin_button).performClick();
        waitFor(() -> findFragment(activity, QuestionnaireQuestionMCFragment.class) != null);
        // A multiple-choice answer advances straight to the next question, with no Next press.
        findShown(activity.findViewById(R.id.answers), "Practicing nurse").performClick();
        waitFor(() -> findFragment(activity, QuestionnaireQuestionSATAFragment.class) != null);
        return activity;
    }

    @Test
    public void newUserIsOnboardedAndStudiesTheFreeTier() {
        QuestionnaireActivity activity = signUpAndOpenAtSelectAll();
        // Two select-all answers are picked, and their click order becomes the order of the stored
        // response checked below.
        findShown(activity.findViewById(R.id.answers), "Pharmacology").performClick();
        findShown(activity.findViewById(R.id.answers), "Stroke care").performClick();
        activity.findViewById(R.id.btn_next).performClick();

        waitFor(() -> findFragment(activity, QuestionnaireDatePickerFragment.class) != null);
        // No date yet: the field asks for one and Submit waits for it
        assertEquals(activity.getString(R.string.select_a_date), String.valueOf(((android.widget.TextView) activity.findViewById(R.id.date_input)).getHint()));
        assertFalse(activity.findViewById(R.id.button_submit).isEnabled());
        activity.findViewById(R.id.date_input).performClick();
        // The date input opens an AlertDialog holding a DatePicker; updateDate takes a zero-based
        // month, so the 5 passed next is the sixth month, the one named in the text checked below.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2027, 5, 15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button posts its update to the main looper; idling runs it before the field
        // and Submit are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, "June 15, 2027"));
        assertTrue(activity.findViewById(R.id.button_submit).isEnabled());
        activity.findViewById(R.id.button_submit).performClick();

        // The summary is made from the answers the stand-in stored
        waitFor(() -> findFragment(activity, QuestionnaireSummaryFragment.class) != null);
        // The summary is checked through the web view's content description, which carries its
        // sentences as plain text.
        String summary = String.valueOf(activity.findViewById(R.id.content_web_view).getContentDescription());
        assertTrue(summary, summary.contains("You are a Practicing nurse."));
        // The two select-all answers appear joined by a comma with no space.
        assertTrue(summary, summary.contains("You will focus on Pharmacology,Stroke care."));
        assertTrue(summary, summary.contains("Your exam is on June 15, 2027."));
        // States are read back from local storage for the signed-in user, one per answered
        // question, three here; index 1 is the select-all question, whose response is a JSON
        // array.
        int userId = UserHelper.getActiveUser(activity);
        ArrayList<State> states = QuestionnaireHelper.getQuestionnaireStatesLocal(activity, userId, "1");
        assertEquals(3, states.size());
        assertEquals("[\"Pharmacology\",\"Stroke care\"]", states.get(1).getResponse());
        // and the user got the free purchase order of the classification the answers gave
        assertEquals(1103, AssetHelper.loadPurchaseOrderHighestOwned(activity.getContentResolver(), null, null).getId());

        // On the summary, the same begin_button id ends the questionnaire and finishes it with
        // RESULT_OK.
        activity.findViewById(R.id.begin_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Home asks the new user's important dates: graduated, then the exam date
        shadowOf(mHome).receiveResult(mQuestionnaire, Activity.RESULT_OK, null);
        // Results between activities the test built are not routed, so the questionnaire's
        // RESULT_OK is fed to home by hand just above, and home then starts the important-dates
        // screen.
        UserAccountActivity dates = Robolectric.buildActivity(UserAccountActivity.class, waitForNextActivity(mHome)).setup().get();
        waitFor(() -> findFragment(dates, ImportantDatesFragment.class) != null && dates.findViewById(R.id.btn_negative) != null);
        assertTrue(shown(dates, dates.getString(R.string.welcome_x, "Robin")));
        // The positive answer to the first question moves on to the exam-date step, whose date
        // field is waited for next.
        dates.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> dates.findViewById(R.id.date_input) != null);
        dates.findViewById(R.id.date_input).performClick();
        // This step uses the app's own DatePickerDialog, and its date is set on the dialog itself.
        com.qualadex.android.dialog.DatePickerDialog picker = (com.qualadex.android.dialog.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, java.util.Calendar.MAY, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // action_button saves the dates and finishes the screen; a positive stored estimated test
        // date shows that the pick reached the user record.
        dates.findViewById(R.id.action_button).performClick();
        assertTrue(dates.isFinishing());
        assertTrue(AssetHelper.loadUser(dates, userId).getEstimatedTestDate() > 0);
        // uploaded with the user, it is the journey's date in the profile after "Sync Progress"
        UserAccountActivity profile = AccountJobTest.open(mHome, "user_account", 106);
        waitFor(() -> findFragment(profile, UserProfileFragment.class) != null);
        ProfileJobTest.syncProgress(profile);
        waitFor(() -> shown(profile, "05/01/27"));

        // The same home now shows the new user's tiles and bottom navigation; the free quiz opens its questions
        waitFor(() -> shown(mHome, "Quizzes") && mHome.findViewById(R.id.navigation_view).isShown());
        // The matching text is a TextView inside the tile; the loop climbs to the first ancestor
        // with a click listener, so the tile must have one above its label.
        View tile = findShown(mHome.getWindow().getDecorView(), "Quizzes");
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        // Home starts a ViewActivity listing quiz categories; opening a category and then one of
        // its subcategories must start the question pager.
        ViewActivity quizzes = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(mHome)).setup().get();
        waitFor(() -> CategoriesJobTest.row(quizzes, "Neurology") != null);
        CategoriesJobTest.row(quizzes, "Neurology").performClick();
        waitFor(() -> CategoriesJobTest.row(quizzes, "Cranial Nerves") != null);
        CategoriesJobTest.row(quizzes, "Cranial Nerves").performClick();
        assertEquals(ViewPagerActivity.class.getName(), waitForNextActivity(quizzes).getComponent().getClassName());
    }

    @Test
    public void selectAllNeedsAnAnswerBeforeNext() {
        QuestionnaireActivity activity = signUpAndOpenAtSelectAll();
        // Next starts disabled; clicking the same answer twice toggles it on and then off, and
        // Next follows whether any answer is selected.
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
        findShown(activity.findViewById(R.id.answers), "Neuroanatomy").performClick();
        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());
        findShown(activity.findViewById(R.id.answers), "Neuroanatomy").performClick();
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
    }
}
