/*
 * Checks a flashcard's discussion screen. It opens from a signed-in home by handing
 * FragmentFactory a navigation item for "internal_discussion" that carries the flashcard, builds
 * the activity that starts, and waits until the post POST shows. From there a reply is typed and
 * sent through the reply fragment, an empty reply keeps send disabled, and a custom quiz's
 * question, loaded in the quiz's own category, opens the same discussion. Each step waits on shown
 * text or fragments before going on.
 */
package com.qualadex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.fragment.DiscussionReplyFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscussionJobTest extends StandInTestBase {

    /**
     * The text of the post already listed for flashcard 100; rows and screens are found by it.
     */
    private static final String POST = "Remember: LR6 SO4, the rest 3.";
    /**
     * A reply already under POST; it shows only once the post's replies are opened.
     */
    private static final String REPLY = "That mnemonic saved me on the exam.";

    /** Opens the discussion of flashcard 100 (Cranial Nerves) as its back side does, once the stand-in's posts are listed. */
    private ViewActivity openDiscussion() {
        HomeActivity home = openHomeSignedIn();
        // Flashcard 100 of category 11 is the question the discussion is about.
        return openDiscussion(home, AssetHelper.loadFlashcard(home, 100, 11, true, false, false));
    }

    /**
     * The name and the question, as a parcelable extra, go into the navigation item; setFragment
     * starts a new activity, built here by hand, so the caller gets the screen only once POST
     * shows.
     */
    private static ViewActivity openDiscussion(HomeActivity home, FlashcardAsset question) {
        NavigationItemAsset discussion = new NavigationItemAsset();
        discussion.setName("Cranial Nerves");
        discussion.setNavigationDestination("internal_discussion");
        discussion.setExtraParcelable(question);
        FragmentFactory.setFragment(home, discussion);
        Intent intent = waitForNextActivity(home);
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        waitFor(() -> shown(activity, POST));
        return activity;
    }

    /** The reply screen, opened with the reply button of the stand-in's post. */
    private View openReply(ViewActivity activity) {
        View row = findShown(activity.getWindow().getDecorView(), POST);
        // Climbs from the text view to its RecyclerView item view, the row that holds the reply
        // button.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.reply).performClick();
        waitFor(() -> findFragment(activity, DiscussionReplyFragment.class) != null && shown(activity, POST));
        // requireView gives the reply fragment's root, where the reply field and send button are
        // looked up.
        return findFragment(activity, DiscussionReplyFragment.class).requireView();
    }

    @Test
    public void replyIsPostedAndListedUnderThePost() {
        ViewActivity activity = openDiscussion();
        // Replies stay hidden until the post is clicked, so REPLY is absent at first.
        assertFalse(shown(activity, REPLY));

        View reply = openReply(activity);
        ((EditText) reply.findViewById(R.id.reply)).setText("Thanks, that helps.");
        // R.id.reply is looked up under the fragment's root here and resolves to its text field,
        // not the row's reply button of the same id found in openReply.
        reply.findViewById(R.id.button_send).performClick();
        // Sending closes the reply fragment and returns to the list with POST still shown.
        waitFor(() -> findFragment(activity, DiscussionReplyFragment.class) == null && shown(activity, POST));

        // The post's replies open with a click on it: the stand-in's and the new one.
        clickListItem(activity, POST);
        waitFor(() -> shown(activity, REPLY) && shown(activity, "Thanks, that helps."));
    }

    /** The discussion of a custom quiz's question lists the question's posts. */
    @Test
    public void customQuizQuestionOpensTheQuestionsDiscussion() {
        HomeActivity home = openHomeSignedIn();
        // Builds and starts the "Nerves" quiz so that a user quiz with its own category exists.
        CustomQuizJobTest.buildAndStartQuiz(CustomQuizJobTest.openMyQuizzes(home), "Nerves", false);
        // The question as the custom quiz holds it: in the quiz's own category
        int quizCategoryId = AssetHelper.loadUserQuizzesWithStates(home, false).get(0).getCategoryId();
        // Passing the quiz's category and true for the fourth flag loads the question as the quiz
        // holds it; the test passes once POST shows for it.
        openDiscussion(home, AssetHelper.loadFlashcard(home, 100, quizCategoryId, true, true, false));
    }

    @Test
    public void emptyReplyIsRefused() {
        ViewActivity activity = openDiscussion();
        View replyScreen = openReply(activity);
        EditText reply = replyScreen.findViewById(R.id.reply);
        View send = replyScreen.findViewById(R.id.button_send);
        // One character enables send, and clearing the text disables it again.
        reply.setText("x");
        assertTrue(send.isEnabled());
        reply.setText("");
        assertFalse(send.isEnabled());
    }
}
