/*
 * Tests of the terminology flashcards, reached through the term categories screen with
 * CategoriesJobTest's helpers. The first test opens a term card, flips it by tapping the front,
 * tags it known, and then checks the stored state and the category's "know" count on a freshly
 * opened categories screen. The second applies the "know" filter while nothing is tagged, and
 * checks that opening the category only shows a hint. The side helper finds the card's front or
 * back as a child fragment by its tag.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsJobTest extends StandInTestBase {

    @Test
    public void flippedTermShowsItsDefinitionAndTheTagIsStored() {
        HomeActivity home = openHomeSignedIn();
        // Each call opens a new categories screen from home.
        ViewActivity terms = CategoriesJobTest.open(home, "term_categories");
        waitFor(() -> CategoriesJobTest.row(terms, "Neurology Terms") != null);
        CategoriesJobTest.row(terms, "Neurology Terms").performClick();
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, waitForNextActivity(terms)).setup().get();
        waitFor(() -> findFragment(pager, TerminologyContainerFragment.class) != null);
        TerminologyContainerFragment card = findFragment(pager, TerminologyContainerFragment.class);
        // The cards come shuffled: the stand-in's terms 200 (Aphasia) and 201 (Ataxia)
        FlashcardAsset term = card.requireArguments().getParcelable("key_id");
        boolean aphasia = term.getId() == 200;
        // The front is added asynchronously, so the wait covers both its creation and its text.
        waitFor(() -> side(card, "front") != null && shown(side(card, "front").requireView(), aphasia ? "Aphasia" : "Ataxia"));

        // Tap the card: it turns to the back with the term's definition
        side(card, "front").requireView().findViewById(R.id.question_container).performClick();
        // The flip adds the back later, so its fragment and its view are awaited before its text
        // is checked.
        waitFor(() -> side(card, "back") != null && side(card, "back").getView() != null);
        waitFor(() -> shown(side(card, "back").requireView(), aphasia ? "Loss of the ability to understand or express speech"
                : "Loss of coordination of voluntary movement"));

        // Tag it as known: the state is stored and the category's "know" count goes up
        side(card, "back").requireView().findViewById(R.id.btn_green).performClick();
        // The state is read with the term's id and the id 20, and must carry the green status id.
        FlashcardState state = (FlashcardState) AssetHelper.loadFlashcardState(pager, null, term.getId(), 20);
        assertEquals(FlashcardStatus.getInstance(pager).green, state.getFlashcardStatusId());
        // A new categories screen is opened so the count is read freshly from storage.
        ViewActivity again = CategoriesJobTest.open(home, "term_categories");
        waitFor(() -> CategoriesJobTest.row(again, "Neurology Terms") != null);
        assertEquals("1", ((TextView) again.findViewById(R.id.tag_text_know)).getText().toString());
    }

    @Test
    public void emptyFilterKeepsTheCategoryClosed() {
        HomeActivity home = openHomeSignedIn();
        ViewActivity terms = CategoriesJobTest.open(home, "term_categories");
        waitFor(() -> CategoriesJobTest.row(terms, "Neurology Terms") != null);

        // No term is tagged "know" yet: the filtered category has none to study
        terms.findViewById(R.id.btn_filter_know).performClick();
        // With the filter on, the row reports "0 Terms", because no term is tagged "know".
        waitFor(() -> shown(CategoriesJobTest.row(terms, "Neurology Terms"), "0 Terms"));
        CategoriesJobTest.row(terms, "Neurology Terms").performClick();
        String hint = terms.getString(R.string.must_select_category_know_somewhatknow_dontknow);
        waitFor(() -> shown(terms, hint));
        // Tapping the empty category shows the hint and starts no activity.
        assertNull(shadowOf(terms).getNextStartedActivity());
    }

    private static Fragment side(TerminologyContainerFragment card, String tag) {
        // Null until the child fragment with that tag has been added.
        return card.getChildFragmentManager().findFragmentByTag(tag);
    }
}
