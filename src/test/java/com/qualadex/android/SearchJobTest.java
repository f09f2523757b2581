/*
 * Tests search under Robolectric with the device marked online. One query opens a term and records
 * it as a recent search, a misspelt query gets a suggestion, a topic is bookmarked from its
 * screen, and online topic results keep their order. search and signIn set mHome, which open and
 * the bookmark test then use to start SearchActivity through FragmentFactory with a navigation
 * item. Each started activity is built from its intent.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends StandInTestBase {

    /**
     * Home from the last signIn; open and openItem need it, so signIn must run first.
     */
    private HomeActivity mHome;

    /** Signs in on a device that is online. */
    private void signIn() {
        // Going online first makes the app take its online search path.
        goOnline();
        mHome = openHomeSignedIn();
    }

    /** Signs in and enters the query in the toolbar's search. */
    private SearchActivity search(String query) {
        signIn();
        // Submitting the query makes home start a screen, and the next line checks that it is
        // SearchActivity.
        mHome.setSearchViewQuery(query, true);
        Intent intent = waitForNextActivity(mHome);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Opens the destination (without a query) from home, in the search screen FragmentFactory starts for it. */
    private SearchActivity open(String destination) {
        // An item with only its destination set is enough for FragmentFactory to start
        // SearchActivity.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        FragmentFactory.setFragment(mHome, item);
        return Robolectric.buildActivity(SearchActivity.class, waitForNextActivity(mHome)).setup().get();
    }

    @Test
    public void termIsFoundAndOpenedAndSavedAsRecentSearch() {
        SearchActivity search = search("aphasia");
        waitFor(() -> shown(search, "Aphasia"));

        // Opening a result starts the pager and stores it as the single recent search, with its
        // name, destination type, id and owned flag.
        clickListItem(search, "Aphasia");
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        ArrayList<SavedSearch> recent = UserHelper.getRecentSearches(search, true);
        assertEquals(1, recent.size());
        assertEquals("Aphasia", recent.get(0).name);
        assertEquals("term", recent.get(0).assetDestination);
        assertEquals(200, recent.get(0).id);
        assertTrue(recent.get(0).owned);

        // The search without a query lists it, and opens it again
        SearchActivity again = open("search");
        waitFor(() -> shown(again, "Aphasia"));
        clickListItem(again, "Aphasia");
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchWithoutResultsShowsTheSuggestedSpelling() {
        // The query finds nothing, and the screen offers a corrected spelling in place of results.
        SearchActivity search = search("phenitoin");
        waitFor(() -> shown(search, "Did you mean phenytoin?"));
    }

    @Test
    public void topicBookmarkedFromItsMenuIsListedInBookmarks() {
        signIn();
        // openItem uses the navigation item synced at sign-in for topics; clicking a row opens
        // that topic in a ViewActivity.
        SearchActivity topics = Robolectric.buildActivity(SearchActivity.class, openItem(mHome, "topics")).setup().get();
        waitFor(() -> shown(topics, "Cranial nerves"));
        clickListItem(topics, "Cranial nerves");
        ViewActivity topic = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(topics)).setup().get();
        // The bookmark action is a view tagged create_bookmark that exists only once the topic
        // menu is built; the floating button opens that menu before the tagged view is clicked.
        waitFor(() -> findFragment(topic, TopicFragment.class) != null && topic.getWindow().getDecorView().findViewWithTag("create_bookmark") != null);
        topic.findViewById(R.id.button_fab).performClick();
        topic.getWindow().getDecorView().findViewWithTag("create_bookmark").performClick();

        // A new bookmarks list opened from home shows the topic bookmarked above.
        SearchActivity bookmarks = Robolectric.buildActivity(SearchActivity.class, openItem(mHome, "bookmarks")).setup().get();
        waitFor(() -> shown(bookmarks, "Cranial nerves"));
    }

    @Test
    public void onlineSearchFindsTopicAndItsSubtopicInItsRanking() {
        SearchActivity search = search("nerve");
        waitFor(() -> shown(search, "Abducens nerve"));

        // The topics tab lists the stand-in's answer in its rank order (the local search sorts by title).
        View row = findShown(search.getWindow().getDecorView(), "Abducens nerve");
        // Climbing from the matching text reaches the topics tab's RecyclerView, whose attached
        // children are read in display order, which covers this short result list.
        while (!(row instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView topics = (RecyclerView) row;
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < topics.getChildCount(); i++) {
            titles.add(((TextView) topics.getChildAt(i).findViewById(R.id.content)).getText().toString());
        }
        assertEquals(Arrays.asList("Cranial nerves", "Abducens nerve"), titles);
    }
}
