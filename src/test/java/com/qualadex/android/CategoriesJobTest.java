/*
 * Checks the category and list screens that home's menu opens: each test opens home signed in,
 * starts a synced destination through open, then finds list rows by the text they show, clicks
 * them and checks either the rows that follow in the same screen or the intent of the screen that
 * starts next. row is the shared lookup, and a null from it is used both as "not yet loaded" and
 * as "filtered out".
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.BaseAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CategoriesJobTest extends StandInTestBase {

    /** Opens the synced navigation item of the destination through FragmentFactory, as home's menu does. */
    static ViewActivity open(HomeActivity home, String destination) {
        // openItem returns the intent that FragmentFactory started for the destination, and every
        // destination used here is expected to open a ViewActivity.
        return Robolectric.buildActivity(ViewActivity.class, openItem(home, destination)).setup().get();
    }

    /** The row of the screen's list that shows the text. */
    static View row(Activity activity, String text) {
        // Only the children the list has laid out are searched, so a row that is not on screen
        // gives null; the filter test relies on this to see a row disappear.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void quizCategoriesShowProgressAndOpenTheirQuestions() {
        HomeActivity home = openHomeSignedIn();
        ViewActivity quizzes = open(home, "quiz_categories");
        waitFor(() -> row(quizzes, "Neurology") != null);
        // The count text is checked inside the row itself, while the completion summary is checked
        // anywhere on the screen.
        assertTrue(shown(row(quizzes, "Neurology"), "1 free of 2 Quizzes"));
        assertTrue(shown(quizzes, "0 of 2 quizzes completed"));

        // A category with subcategories lists them; a quiz opens its questions
        row(quizzes, "Neurology").performClick();
        waitFor(() -> row(quizzes, "Cranial Nerves") != null);
        assertTrue(shown(row(quizzes, "Cranial Nerves"), "Not Started"));
        row(quizzes, "Cranial Nerves").performClick();
        // Clicking a quiz starts a new activity instead of listing more rows, so its intent is
        // read from the quizzes screen.
        Intent questions = waitForNextActivity(quizzes);
        assertEquals(ViewPagerActivity.class.getName(), questions.getComponent().getClassName());
        // The questions are passed as parcelable assets in the bundle under KEY_INTENT_EXTRA, in
        // order: the two cards are expected with ids 100 and 101 in that order.
        ArrayList<BaseAsset> cards = questions.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        assertEquals(2, cards.size());
        assertEquals(100, cards.get(0).getId());
        assertEquals(101, cards.get(1).getId());
    }

    @Test
    public void mnemonicListFiltersBySearchBox() {
        HomeActivity home = openHomeSignedIn();
        ViewActivity mnemonics = open(home, "mnemonics");
        waitFor(() -> row(mnemonics, "Cranial nerve names") != null && row(mnemonics, "Stroke signs") != null);

        ((SearchView) mnemonics.findViewById(R.id.search)).setQuery("velvet", false);
        waitFor(() -> row(mnemonics, "Stroke signs") == null);
        assertTrue(row(mnemonics, "Cranial nerve names") != null);

        // A word with an apostrophe is looked for as typed
        ((SearchView) mnemonics.findViewById(R.id.search)).setQuery("don't", false);
        waitFor(() -> row(mnemonics, "Stroke signs") != null);
        assertNull(row(mnemonics, "Cranial nerve names"));
    }

    @Test
    public void videoModuleAndPageCategoriesOpenTheirContent() {
        HomeActivity home = openHomeSignedIn();
        ViewActivity videos = open(home, "attachment_categories");
        waitFor(() -> row(videos, "Stroke videos") != null);
        row(videos, "Stroke videos").performClick();
        // A video category lists its videos in the same screen, while the modules and pages below
        // open a separate activity.
        waitFor(() -> shown(videos, "NIH stroke scale"));

        ViewActivity modules = open(home, "learning_module_categories");
        waitFor(() -> row(modules, "Stroke care") != null);
        row(modules, "Stroke care").performClick();
        assertEquals(LearningModuleActivity.class.getName(), waitForNextActivity(modules).getComponent().getClassName());

        ViewActivity pages = open(home, "web_page_categories");
        waitFor(() -> row(pages, "Exam guides") != null);
        row(pages, "Exam guides").performClick();
        Intent guides = waitForNextActivity(pages);
        assertEquals(ViewPagerActivity.class.getName(), guides.getComponent().getClassName());
        ArrayList<BaseAsset> pageAssets = guides.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        // The first page asset, id 700, is the one the page viewer opens with.
        assertEquals(700, pageAssets.get(0).getId());
    }
}
