package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobTest extends StandInTestBase {

    /**
     * Signs in, syncs, opens the stand-in's questionnaire (id 1) from home, begins it and answers the
     * multiple-choice question: the select-all question is shown next.
     */
    private QuestionnaireActivity openAtSelectAll() {
        HomeActivity home = openHomeSignedIn();
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("questionnaire");
        item.setResourceId(1);
        FragmentFactory.setFragment(home, item);
        Intent questionnaire = waitForNextActivity(home);
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, questionnaire).setup().get();
        waitFor(() -> findFragment(activity, QuestionnaireWelcomeFragment.class) != null);
        assertTrue(shown(activity, activity.getString(R.string.welcome_x, "Sam")));

        activity.findViewById(R.id.begin_button).performClick();
        waitFor(() -> findFragment(activity, QuestionnaireQuestionMCFragment.class) != null);
        findShown(activity.findViewById(R.id.answers), "Student").performClick();
        waitFor(() -> findFragment(activity, QuestionnaireQuestionSATAFragment.class) != null);
        return activity;
    }

    @Test
    public void answersArePostedAndSummarized() {
        QuestionnaireActivity activity = openAtSelectAll();
        findShown(activity.findViewById(R.id.answers), "Pharmacology").performClick();
        findShown(activity.findViewById(R.id.answers), "Stroke care").performClick();
        activity.findViewById(R.id.btn_next).performClick();

        waitFor(() -> findFragment(activity, QuestionnaireDatePickerFragment.class) != null);
        // No date yet: the field asks for one and Submit waits for it
        assertEquals(activity.getString(R.string.select_a_date), String.valueOf(((android.widget.TextView) activity.findViewById(R.id.date_input)).getHint()));
        assertFalse(activity.findViewById(R.id.button_submit).isEnabled());
        activity.findViewById(R.id.date_input).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2027, 5, 15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, "June 15, 2027"));
        assertTrue(activity.findViewById(R.id.button_submit).isEnabled());
        activity.findViewById(R.id.button_submit).performClick();

        // The summary is made from the answers the stand-in stored
        waitFor(() -> findFragment(activity, QuestionnaireSummaryFragment.class) != null);
        String summary = String.valueOf(activity.findViewById(R.id.content_web_view).getContentDescription());
        assertTrue(summary, summary.contains("You are a Student."));
        assertTrue(summary, summary.contains("You will focus on Pharmacology,Stroke care."));
        assertTrue(summary, summary.contains("Your exam is on June 15, 2027."));
        ArrayList<State> states = QuestionnaireHelper.getQuestionnaireStatesLocal(activity, 1, "1");
        assertEquals(3, states.size());
        assertEquals("[\"Pharmacology\",\"Stroke care\"]", states.get(1).getResponse());
        // and the user got the free purchase order of the classification the answers gave
        assertEquals(1100, AssetHelper.loadPurchaseOrderHighestOwned(activity.getContentResolver(), null, null).getId());

        activity.findViewById(R.id.begin_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void selectAllNeedsAnAnswerBeforeNext() {
        QuestionnaireActivity activity = openAtSelectAll();
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
        findShown(activity.findViewById(R.id.answers), "Neuroanatomy").performClick();
        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());
        findShown(activity.findViewById(R.id.answers), "Neuroanatomy").performClick();
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
    }
}
