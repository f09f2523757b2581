/*
 * Tests of two home-screen features, with ShadowSyncContentResolver installed for every test here.
 * The first answers a question of category 11 twice. The onboarding tooltip shows after the first
 * answer, and its progress is stored in the default shared preferences under a per-user key. After
 * the second answer no tooltip appears. The second test sets today as the graduation date in the
 * profile, then pauses and resumes home, and expects home to start the transitions message once
 * and not again. TransitionHelper.destroy runs after each test, whatever its outcome.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.FlashcardBackFragment;
import com.qualadex.android.fragment.FlashcardFrontFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncContentResolver.class)
public class TourJobTest extends StandInTestBase {

    /** Opens the category's questions from home, answers the first one and waits for its back. */
    private ViewPagerActivity answerFirstQuestion(HomeActivity home, int categoryId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("flashcard_category");
        item.setResourceId(categoryId);
        FragmentFactory.setFragment(home, item);
        // Each call builds a new study screen from the intent home started, so the second call
        // starts from a fresh screen.
        ViewPagerActivity study = Robolectric.buildActivity(ViewPagerActivity.class, waitForNextActivity(home)).setup().get();
        waitFor(() -> findFragment(study, QuestionContainerFragment.class) != null);
        QuestionContainerFragment container = findFragment(study, QuestionContainerFragment.class);
        // The front is a child fragment of the question container, added after the container
        // itself.
        waitFor(() -> container.getChildFragmentManager().findFragmentById(R.id.container) instanceof FlashcardFrontFragment);
        View front = container.getChildFragmentManager().findFragmentById(R.id.container).requireView();
        RecyclerView answers = front.findViewById(R.id.recycler_view);
        // Child 0 of the list is the question row, so at least two children are needed before an
        // answer can be tapped.
        waitFor(() -> answers.getChildCount() > 1);
        answers.getChildAt(1).performClick(); // the first answer, under the question
        // Submit becomes enabled only after the choice registers.
        waitFor(front.findViewById(R.id.lbl_flip)::isEnabled);
        front.findViewById(R.id.lbl_flip).performClick();
        // The back replacing the front in the same container shows that the answer was submitted.
        waitFor(() -> container.getChildFragmentManager().findFragmentById(R.id.container) instanceof FlashcardBackFragment);
        return study;
    }

    @Test
    public void tourTooltipShowsOnceAndItsProgressIsStored() {
        HomeActivity home = openHomeSignedIn();
        int userId = UserHelper.getActiveUser(home);
        // The key depends on the signed-in user; for example, user id 7 gives
        // "user_onboarding_tour_question_bank_user_7".
        String progressKey = "user_onboarding_tour_question_bank_user_" + userId;

        ViewPagerActivity first = answerFirstQuestion(home, 11);
        // The tooltip is added to the screen's base layout asynchronously, hence the wait.
        waitFor(() -> first.getCustomBaseLayout().findViewById(R.id.tooltip) != null);
        assertTrue(shown(first.getCustomBaseLayout(), "Rate what you knew"));
        // The default -1 is returned only when the key is absent, so this also proves the progress
        // was written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(home).getInt(progressKey, -1));

        ViewPagerActivity again = answerFirstQuestion(home, 11);
        // Waiting for the know-tags view makes sure the back is laid out, so a missing tooltip is
        // not just a tooltip not yet added.
        waitFor(() -> again.getCustomBaseLayout().findViewWithTag("tag_know_tags") != null);
        // With the progress stored, the second answer shows no tooltip.
        assertNull(again.getCustomBaseLayout().findViewById(R.id.tooltip));
    }

    /** The user leaves the screen and comes back to it. */
    private static void returnTo(HomeActivity home) {
        // Pausing and then resuming runs home's resume logic again, as a return to home would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
    }

    @After
    public void forgetTransitionHelper() {
        TransitionHelper.destroy();
    }

    @Test
    public void dueTransitionMessageRoutesHomeToItsScreenOnce() {
        // The first session: home reads the transitions configuration that the first content sync brought
        HomeActivity first = openHomeSignedIn();
        // Nothing is due yet, so the first home starts no other screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        // The user enters today as graduation date in the profile
        UserAccountActivity profile = AccountJobTest.open(first, "user_account", 106);
        Calendar today = Calendar.getInstance();
        // Calendar's own day fields are passed, so the stored date is today on the test machine.
        ProfileJobTest.setGraduationDate(profile, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        // Back on home: the message of the graduation day (the second) opens, once
        returnTo(first);
        // The message is started from home on resume, not from the profile screen.
        Intent message = waitForNextActivity(first);
        assertEquals(TransitionActivity.class.getName(), message.getComponent().getClassName());
        Bundle extras = message.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        // The bundle holds the app's Parcelable, so it needs the app's class loader before
        // getParcelable can rebuild the item.
        extras.setClassLoader(first.getClassLoader());
        NavigationItemAsset item = extras.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        assertEquals("internal_transitions_message", item.getNavigationDestination());
        // Resource id 2 selects the second message, which is the graduation day's message.
        assertEquals(2, item.getResourceId());
        returnTo(first);
        // A second resume starts nothing, so the message opens only once.
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
