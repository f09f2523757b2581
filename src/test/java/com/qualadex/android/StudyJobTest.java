package com.qualadex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.FlashcardBackFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StudyJobTest extends StandInTestBase {

    /**
     * Both texts are matched exactly by findShown; the quiz on category 11 shows these two
     * questions.
     */
    private static final String EYE_QUESTION = "Which cranial nerve moves the eye laterally?";
    private static final String OBLIQUE_QUESTION = "Which cranial nerve supplies the superior oblique muscle?";

    /**
     * Set afresh before each test, because each test is a new app start with its own home
     * activity.
     */
    private HomeActivity mHome;

    @Before
    public void signInAndSync() {
        mHome = openHomeSignedIn();
    }

    /** Opens the destination through FragmentFactory from home and starts the screen it asks for. */
    static <T extends FragmentActivity> T open(HomeActivity home, String destination, int resourceId, Class<T> screen) {
        // A new item carries only the destination and resource id, and FragmentFactory.setFragment
        // picks the screen to start from these two alone.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        FragmentFactory.setFragment(home, item);
        Intent intent = waitForNextActivity(home);
        // Checks the screen class before building it, so a wrong destination fails here with both
        // class names and not later as a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The question on the page the pager shows. */
    static QuestionContainerFragment currentQuestion(ViewPagerActivity study) {
        ViewPager pager = study.findViewById(R.id.view_pager);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so page 1
        // is found under the pager id followed by ":1". The result is null until that page's
        // fragment is added, which is why callers wait for non-null.
        return (QuestionContainerFragment) study.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
    }

    /** The list row that shows the text. */
    static View row(View page, String text) {
        // findShown returns null when the text is not visible, so callers wait until it is shown
        // first.
        View view = findShown(page, text);
        // Climbs to the child of the RecyclerView, the row that holds the status views that tests
        // look up by id.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** How the review marks the question's row: "correct" or "incorrect". */
    static CharSequence marked(Activity review, String question) {
        // Reads the content description of the correct/incorrect icon, the text that tests compare
        // with "correct" or "incorrect".
        return row(review.getWindow().getDecorView(), question).findViewById(R.id.ic_correct_incorrect).getContentDescription();
    }

    /** Answers each question of the quiz with the answer: the quiz ends in its review. */
    static ViewActivity answerEach(ViewPagerActivity quiz, String answer) {
        ViewPager pager = quiz.findViewById(R.id.view_pager);
        // The page count is read from the adapter on each loop, and index is copied to a final
        // variable for the lambda.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            final int index = page;
            // The loop never moves the pager itself: each flip must advance it to the next page,
            // or the wait times out after sixty seconds.
            waitFor(() -> pager.getCurrentItem() == index && currentQuestion(quiz) != null && currentQuestion(quiz).getView() != null
                    && findShown(currentQuestion(quiz).getView(), answer) != null);
            View front = currentQuestion(quiz).getView();
            row(front, answer).performClick();
            front.findViewById(R.id.lbl_flip).performClick();
        }
        // After the last question the quiz starts its review, which is built here from the started
        // intent.
        return Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(quiz)).setup().get();
    }

    /** The user leaves the screen; the system then runs the job the app gave the job scheduler (SyncUserService's). */
    static void leave(Activity screen) throws Exception {
        // Pausing the screen is what schedules SyncUserService's job, so the test checks that the
        // job is pending before running it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        assertTrue(screen.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> SyncUserService.class.getName().equals(job.getService().getClassName())));
        // onHandleWork is called by reflection on a created service with an empty intent, so the
        // upload runs now, on the test thread, and not when the scheduler chooses.
        Method onHandleWork = SyncUserService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(SyncUserService.class).create().get(), new Intent());
    }

    /** The user's states of the kind that the stand-in holds (its GET with the user's token). */
    static String uploaded(Context context, String baseUrl, String states) throws Exception {
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // For example, states "bookmarks" gives the base URL followed by "/api/v3/bookmarks"; the
        // active user's email and token go in the headers.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/api/v3/" + states).openConnection();
        connection.setRequestProperty("X-User-Email", user.getEmail());
        connection.setRequestProperty("X-User-Token", String.valueOf(user.getAuthenticationToken()));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Studies the Cranial Nerves flashcards (shuffled) up to the question on the eye's lateral movement. */
    private ViewPagerActivity openEyeQuestion() {
        ViewPagerActivity study = open(mHome, "flashcard_category", 11, ViewPagerActivity.class);
        // Waits for an answer list and not only a page, since the shuffle decides which question
        // comes first.
        waitFor(() -> currentQuestion(study) != null && currentQuestion(study).getView() != null
                && findShown(currentQuestion(study).getView(), "Trochlear (IV)") != null);
        if (!shown(currentQuestion(study).getView(), EYE_QUESTION)) {
            currentQuestion(study).getView().findViewById(R.id.btn_next).performClick();
            // Also waits for the answers on the new page, because its question text can show
            // before its choices are bound.
            waitFor(() -> currentQuestion(study).getView() != null && shown(currentQuestion(study).getView(), EYE_QUESTION)
                    && findShown(currentQuestion(study).getView(), "Trochlear (IV)") != null);
        }
        return study;
    }

    @Test
    public void wrongAnswerShowsTheRightOneIsStoredBookmarkedAndCounted() throws Exception {
        ViewPagerActivity study = openEyeQuestion();
        QuestionContainerFragment question = currentQuestion(study);
        View front = question.getView();
        row(front, "Trochlear (IV)").performClick();
        // Choosing an answer enables the flip, so the test waits for that before clicking.
        waitFor(front.findViewById(R.id.lbl_flip)::isEnabled);
        front.findViewById(R.id.lbl_flip).performClick();

        // The back: answered incorrectly, the right answer marked
        waitFor(() -> question.getChildFragmentManager().findFragmentById(R.id.container) instanceof FlashcardBackFragment
                && question.getView() != null && findShown(question.getView(), "Abducens (VI)") != null);
        // Read again after the wait, because the back replaced the front's views.
        View back = question.getView();
        assertEquals("Incorrect", ((TextView) back.findViewById(R.id.question_status)).getText().toString());
        assertEquals("Correct", row(back, "Abducens (VI)").findViewById(R.id.answer_status_holder).getContentDescription());
        assertEquals("Incorrect", row(back, "Trochlear (IV)").findViewById(R.id.answer_status_holder).getContentDescription());

        // Tagged "Don't Know": the state keeps the chosen answer, the result and the tag
        findShown(back, study.getString(R.string.filter_does_not_know)).performClick();
        // Card 100 in category 11, the same ids that the bookmark check below uses.
        FlashcardState state = (FlashcardState) AssetHelper.loadFlashcardState(study, null, 100, 11);
        assertEquals(Boolean.FALSE, state.getCorrect());
        // The state keeps the one answer chosen, Trochlear (IV), whose stored id is 1001.
        assertArrayEquals(new int[] {1001}, state.getAnswerIds());
        // The "Don't Know" tag is stored as FlashcardStatus's red status.
        assertEquals(FlashcardStatus.getInstance(study).red, state.getFlashcardStatusId());

        // Bookmarked from the menu
        ((Toolbar) study.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_mark_importance, 0);
        // Only the ids matter for the bookmark lookup, so bare assets are built with them.
        FlashcardAsset card = new FlashcardAsset();
        card.setId(100);
        CategoryAsset category = new CategoryAsset();
        category.setId(11);
        // The bookmark is written off the main thread, so the test polls until the stored state is
        // not deleted.
        waitFor(() -> !AssetHelper.loadBookmarkState(study, card, category).isDeleted());

        // Leaving the questions sends the answer, its tag and the bookmark to the web API
        leave(study);
        // Each GET returns the user's records as JSON text, and the test only checks that card 100
        // is in it.
        assertTrue(uploaded(study, mServer.getBaseUrl(), "flashcard_states").contains("\"flashcard_id\":100"));
        assertTrue(uploaded(study, mServer.getBaseUrl(), "bookmarks").contains("\"bookmarkable_id\":100"));

        // The practice questions' progress counts it
        NavigationItemAsset practice = AssetHelper.loadNavigationItems(mHome.getContentResolver(), "flashcard_categories").get(0);
        // The first synced "flashcard_categories" item is opened as a deep link, which starts the
        // categories screen.
        FragmentFactory.startDeeplinkNavigationItem(mHome, practice);
        ViewActivity categories = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(mHome)).setup().get();
        // Waits for the "Don't Know" count to read 1. The incorrect count is also 1, and so is the
        // unanswered count, since the other question of the two was never answered.
        waitFor(() -> categories.findViewById(R.id.tag_text_dont_know) != null
                && "1".contentEquals(((TextView) categories.findViewById(R.id.tag_text_dont_know)).getText()));
        assertEquals("1", ((TextView) categories.findViewById(R.id.tag_text_incorrect)).getText().toString());
        assertEquals("1", ((TextView) categories.findViewById(R.id.tag_text_unanswered)).getText().toString());
    }

    @Test
    public void quizEndsInItsReviewWhoseQuestionOpensOnItsBack() {
        // Trochlear (IV) is given for every question: wrong for the eye question, right for the
        // oblique one, as the marks below check.
        ViewActivity review = answerEach(open(mHome, "quiz", 11, ViewPagerActivity.class), "Trochlear (IV)");
        waitFor(() -> shown(review, EYE_QUESTION) && shown(review, OBLIQUE_QUESTION));
        assertEquals("incorrect", marked(review, EYE_QUESTION));
        assertEquals("correct", marked(review, OBLIQUE_QUESTION));

        clickListItem(review, EYE_QUESTION);
        // Clicking a review row opens the question pager on that question's back.
        ViewPagerActivity question = Robolectric.buildActivity(ViewPagerActivity.class, waitForNextActivity(review)).setup().get();
        // The question's back (its answers marked), the first of the two
        waitFor(() -> currentQuestion(question) != null && currentQuestion(question).getView() != null
                && findShown(currentQuestion(question).getView(), "Abducens (VI)") != null);
        // "1 of 2" shows the pager opened on the first question of the quiz's two.
        assertTrue(shown(question, "1 of 2"));
        View back = currentQuestion(question).getView();
        assertEquals("Correct", row(back, "Abducens (VI)").findViewById(R.id.answer_status_holder).getContentDescription());
        // with the answer the user chose
        assertEquals("Incorrect", row(back, "Trochlear (IV)").findViewById(R.id.answer_status_holder).getContentDescription());
    }

    @Test
    public void submitIsDisabledUntilAnAnswerIsChosenWhoseMarkShowsTheChoice() {
        ViewPagerActivity study = openEyeQuestion();
        View front = currentQuestion(study).getView();
        // The submit button starts disabled, before any answer is chosen.
        assertFalse(front.findViewById(R.id.lbl_flip).isEnabled());
        // The colour is recorded before the click, and the test then waits, because the mark
        // changes only when the row is bound again.
        int unchosen = markColor(row(front, "Oculomotor (III)"));
        row(front, "Oculomotor (III)").performClick();
        assertTrue(front.findViewById(R.id.lbl_flip).isEnabled());
        waitFor(() -> markColor(row(front, "Oculomotor (III)")) != unchosen);
    }

    /** The colour of the mark that an answer choice shows for its state (FlashcardAdapter's drawables by name). */
    private static int markColor(View row) {
        ImageView mark = row.findViewById(R.id.answer_status_view);
        // getCurrent() picks the drawable for the view's current state; that drawable must be a
        // GradientDrawable, and its colour list's default colour is the one compared.
        return ((GradientDrawable) mark.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void customQuizQuestionsBackOffersTheDiscussionWhereEnabled() {
        // The sample enables discussion: a custom quiz reviewed after each question shows the discussion on the back
        ViewPagerActivity quiz = CustomQuizJobTest.buildAndStartQuiz(CustomQuizJobTest.openMyQuizzes(mHome), "Nerves", true);
        waitFor(() -> currentQuestion(quiz) != null && currentQuestion(quiz).getView() != null
                && findShown(currentQuestion(quiz).getView(), "Trochlear (IV)") != null);
        QuestionContainerFragment question = currentQuestion(quiz);
        row(question.getView(), "Trochlear (IV)").performClick();
        question.getView().findViewById(R.id.lbl_flip).performClick();
        waitFor(() -> question.getChildFragmentManager().findFragmentById(R.id.container) instanceof FlashcardBackFragment
                && question.getView() != null && findShown(question.getView(), "Abducens (VI)") != null);
        // The discussion button shows on the back because the sample content enables discussion.
        assertEquals(View.VISIBLE, question.getView().findViewById(R.id.btn_discussion).getVisibility());

        // Offline, it says so; the message stays when the screen is made anew (the phone turned)
        question.getView().findViewById(R.id.btn_discussion).performClick();
        // Recreated right after the click with goOnline never called, so the offline message must
        // survive the saved state, unlike the certification dialog in ProgressJobTest.
        ViewPagerActivity turned = recreate(quiz);
        waitFor(() -> findFragment(turned, CustomDialogFragment.class) != null
                && findFragment(turned, CustomDialogFragment.class).getDialog() != null);
        View dialog = findFragment(turned, CustomDialogFragment.class).requireDialog().getWindow().getDecorView();
        // Both the offline title and the "Got it" button are searched inside the dialog's own
        // window.
        assertTrue(shown(dialog, quiz.getString(R.string.discussion_offline_dialog_title)) && shown(dialog, quiz.getString(R.string.got_it)));
    }
}
