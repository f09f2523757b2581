/*
 * Checks that each kind of synced content opens in the right screen and shows its text, and that
 * viewing it is recorded. Every test starts from a signed-in home built in signInAndSync; one open
 * overload starts a menu destination through openItem, the other follows a link to one resource id
 * through FragmentFactory.setFragment, and next builds whichever activity the previous one started
 * after checking its class. Recorded progress is read back through AssetHelper, and web content is
 * read from Robolectric's WebView shadow through webViewData.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContentJobTest extends StandInTestBase {

    /**
     * A new signed-in home is made before each test, so no test depends on the screens an earlier
     * one opened.
     */
    private HomeActivity mHome;

    @Before
    public void signInAndSync() {
        mHome = openHomeSignedIn();
    }

    /** Opens the synced navigation item of the destination from home and starts the screen it asks for. */
    private <T extends FragmentActivity> T open(String destination, Class<T> screen) {
        Intent intent = openItem(mHome, destination);
        // The started class is checked before it is built, so a destination that opens the wrong
        // screen fails here rather than in a cast.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Follows a link to the destination's resource (as a list, a card or a message does) and starts its screen. */
    private <T extends FragmentActivity> T open(String destination, int resourceId, Class<T> screen) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        // The resource id picks one item of the destination, the way a link inside the content
        // points at it.
        item.setResourceId(resourceId);
        FragmentFactory.setFragment(mHome, item);
        return next(mHome, screen);
    }

    /** Starts the screen the activity asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Both open overloads and the tests use this helper, so each link step also asserts which
        // activity was started.
        Intent intent = waitForNextActivity(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void topicShowsItsTitleAndBodyAndIsMarkedViewed() {
        ViewActivity view = open("topic", 400, ViewActivity.class);
        waitFor(() -> findFragment(view, TopicFragment.class) != null && shown(view, "Twelve pairs of nerves leave the brain directly."));
        assertTrue(shown(view, "Cranial nerves"));
        // Opening the topic must leave exactly one topic state: its own id, 400, with the viewed
        // status.
        ArrayList<TopicState> states = AssetHelper.loadTopicStates(view.getContentResolver(), null, true);
        assertEquals(1, states.size());
        assertEquals(400, states.get(0).getTopicId());
        assertEquals(TopicState.STATUS_VIEWED, states.get(0).getStatus());
    }

    @Test
    public void linkToAMissingTopicIsRefusedAndShown() {
        NavigationItemAsset link = new NavigationItemAsset();
        link.setNavigationDestination("topic");
        link.setResourceId(4049);
        // The deep link path checks the id before starting anything: an unknown id shows a toast
        // formatted with it, and no activity is started.
        FragmentFactory.startDeeplinkNavigationItem(mHome, link);
        assertEquals(mHome.getString(R.string.topic_id_doesnt_exist, 4049), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mHome).getNextStartedActivity());
    }

    @Test
    public void caseStudyListedOpensItsStartTopicAndPagesToItsOutcome() {
        ViewActivity list = open("interactive_case_studies", ViewActivity.class);
        waitFor(() -> shown(list, "Sudden arm weakness"));
        clickListItem(list, "Sudden arm weakness");
        InteractiveCaseStudyActivity caseStudy = next(list, InteractiveCaseStudyActivity.class);
        waitFor(() -> shown(caseStudy, "Mr. B, 67, cannot lift his right arm since breakfast."));
        // The case study records its start topic, id 410, as soon as it opens.
        assertEquals(410, AssetHelper.loadTopicStates(caseStudy.getContentResolver(), null, true).get(0).getTopicId());

        // Each page's primary action (its button) opens the next page in its place, to the last
        pressPrimaryAction(caseStudy, "Next");
        waitFor(() -> shown(caseStudy, "Check the time he was last known well."));
        pressPrimaryAction(caseStudy, "See the outcome");
        waitFor(() -> shown(caseStudy, "Outcome") && shown(caseStudy, "He received alteplase within 4.5 hours."));
    }

    /**
     * The button is found by its label once it shows, so the helper works on any page whose
     * primary action has that text.
     */
    private static void pressPrimaryAction(InteractiveCaseStudyActivity caseStudy, String button) {
        waitFor(() -> shown(caseStudy, button));
        findShown(caseStudy.getWindow().getDecorView(), button).performClick();
    }

    @Test
    public void learningModuleOpensItsSectionAndRecordsProgress() {
        ViewActivity list = open("learning_modules", ViewActivity.class);
        // The list must show the not started label before the module is opened, so the completed
        // label checked at the end is a change caused by this test.
        waitFor(() -> shown(list, "Stroke essentials") && shown(list, list.getString(R.string.not_started)));
        clickListItem(list, "Stroke essentials");
        LearningModuleActivity module = next(list, LearningModuleActivity.class);
        waitFor(() -> shown(module, "Recognize and treat stroke."));

        ((ViewPager) module.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> shown(module, "Recognizing stroke") && shown(module, "Face, arms, speech, time."));
        ((ViewPager) module.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> shown(module, "Cranial nerve VI moves the eye laterally."));

        ArrayList<AssetAssociationState> states = AssetHelper.loadAssetAssociationStates(module.getContentResolver(), null, true);
        // Paging through the module leaves exactly one association state, and opening the list
        // again must then show it as completed.
        assertEquals(1, states.size());
        ViewActivity again = open("learning_modules", ViewActivity.class);
        waitFor(() -> shown(again, again.getString(R.string.completed)));
    }

    @Test
    public void deckListsItsCards() {
        ViewActivity deck = open("internal_deck", ViewActivity.class);
        waitFor(() -> shown(deck, "Cranial nerves") && shown(deck, "Abducens nerve"));
    }

    @Test
    public void mnemonicShowsItsText() {
        ViewPagerActivity mnemonic = open("mnemonic", 1600, ViewPagerActivity.class);
        waitFor(() -> shown(mnemonic, "FAST") && shown(mnemonic, "Face drooping, Arm weakness, Speech difficulty: Time to call."));
    }

    @Test
    public void attachmentsListAndAttachmentPlayTheVideo() {
        ViewActivity list = open("attachments", ViewActivity.class);
        waitFor(() -> shown(list, "NIH stroke scale"));
        clickListItem(list, "NIH stroke scale");
        assertPlaying(next(list, PlayerActivity.class));

        NavigationItemAsset attachment = new NavigationItemAsset();
        attachment.setNavigationDestination("attachment");
        attachment.setResourceId(1500);
        FragmentFactory.setFragment(mHome, attachment);
        assertPlaying(next(mHome, PlayerActivity.class));
    }

    private static void assertPlaying(PlayerActivity player) {
        // The player puts the VideoView as the first child of its container.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.container)).getChildAt(0);
        // The video's URI and the action bar title must both come from the same synced attachment,
        // whether it was opened from the list or by id 1500.
        assertEquals("https://media.qualadex.example/nihss.mp4", shadowOf(video).getVideoURIString());
        assertEquals("NIH stroke scale", String.valueOf(player.getSupportActionBar().getTitle()));
    }

    @Test
    public void webPageShowsItsContentInTheWebView() {
        ViewActivity view = open("web_page", ViewActivity.class);
        waitFor(() -> webViewData(view).contains("150 questions in 3 hours."));
    }

    @Test
    public void webPageOverlayShowsTitleAndContent() {
        // The first synced navigation item with the "web_page_overlay" destination is opened, and
        // it shows a dialog over home instead of a new screen.
        FragmentFactory.setFragment(mHome, AssetHelper.loadNavigationItems(mHome.getContentResolver(), "web_page_overlay").get(0));
        String tag = WebPageDialogFragment.class.getSimpleName();
        // The dialog fragment is found by its class's simple name, the tag the test expects it to
        // be added under.
        waitFor(() -> mHome.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View dialog = ((DialogFragment) mHome.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
        assertTrue(shown(dialog, "About the exam"));
        assertTrue(webViewData(dialog).contains("150 questions in 3 hours."));
    }

    @Test
    public void studyAndExamStrategiesPageThroughTheirContent() {
        ViewPagerActivity study = open("study_strategies", ViewPagerActivity.class);
        waitFor(() -> shown(study, "Study a little every day."));
        ViewPagerActivity exam = open("exam_strategies", ViewPagerActivity.class);
        waitFor(() -> shown(exam, "Read every answer before choosing."));
    }

    @Test
    public void aboutListsItsGroupAndLearnMoreExplainsCredits() {
        ViewActivity about = open("about", ViewActivity.class);
        waitFor(() -> shown(about, "About the exam") && shown(about, "Contact us"));
        assertTrue(shown(about, about.getString(R.string.rate_this_app)));
        ViewActivity learnMore = open("internal_learn_more", ViewActivity.class);
        waitFor(() -> shown(learnMore, learnMore.getString(R.string.correct_answers_credits)));
    }

    /**
     * The whole window is searched, so any web view on the screen counts.
     */
    static String webViewData(Activity activity) {
        return webViewData(activity.getWindow().getDecorView());
    }

    /** The HTML the web views under the view were given. */
    private static String webViewData(View view) {
        // The HTML of every web view under the view is joined in child order, so a test can look
        // for text without knowing which web view shows it.
        StringBuilder data = new StringBuilder();
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // A web view that never got loadDataWithBaseURL adds nothing; content loaded any other
            // way is not seen here.
            data.append(loaded != null ? loaded.data : "");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                data.append(webViewData(((ViewGroup) view).getChildAt(i)));
            }
        }
        return data.toString();
    }
}
