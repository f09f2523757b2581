package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends StandInTestBase {

    /**
     * Signs in on a device that is online and gives the user the free purchase order (its categories
     * hold the sample terms and topics), as the onboarding questionnaire does; then enters the query in
     * the toolbar's search.
     */
    private SearchActivity search(String query) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);

        HomeActivity home = openHomeSignedIn();

        home.setSearchViewQuery(query, true);
        Intent intent = waitForNextActivity(home);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void termIsFoundAndOpenedAndSavedAsRecentSearch() {
        SearchActivity search = search("aphasia");
        waitFor(() -> shown(search, "Aphasia"));

        clickListItem(search, "Aphasia");
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        ArrayList<SavedSearch> recent = UserHelper.getRecentSearches(search, true);
        assertEquals(1, recent.size());
        assertEquals("Aphasia", recent.get(0).name);
        assertEquals("term", recent.get(0).assetDestination);
        assertEquals(200, recent.get(0).id);
        assertTrue(recent.get(0).owned);
    }

    @Test
    public void onlineSearchFindsTopicAndItsSubtopicInItsRanking() {
        SearchActivity search = search("nerve");
        waitFor(() -> shown(search, "Abducens nerve"));

        // The topics tab lists the stand-in's answer in its rank order (the local search sorts by title).
        View row = findShown(search.getWindow().getDecorView(), "Abducens nerve");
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
