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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends StandInTestBase {

    private HomeActivity mHome;

    /** Signs in on a device that is online. */
    private void signIn() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);

        mHome = openHomeSignedIn();
    }

    /** Signs in and enters the query in the toolbar's search. */
    private SearchActivity search(String query) {
        signIn();
        mHome.setSearchViewQuery(query, true);
        Intent intent = waitForNextActivity(mHome);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Opens the destination (without a query) from home, in the search screen FragmentFactory starts for it. */
    private SearchActivity open(String destination) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        FragmentFactory.setFragment(mHome, item);
        return Robolectric.buildActivity(SearchActivity.class, waitForNextActivity(mHome)).setup().get();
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

        // The search without a query lists it, and opens it again
        SearchActivity again = open("search");
        waitFor(() -> shown(again, "Aphasia"));
        clickListItem(again, "Aphasia");
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchWithoutResultsShowsTheSuggestedSpelling() {
        SearchActivity search = search("phenitoin");
        waitFor(() -> shown(search, "Did you mean phenytoin?"));
    }

    @Test
    public void bookmarksListTheTopicBookmarkedOnTheWeb() throws Exception {
        // The user bookmarked the topic elsewhere: the web API holds the bookmark when the app signs in
        JsonObject user = JsonParser.parseString(post(null, "sessions",
                "{\"user\": {\"email\": \"" + EMAIL + "\", \"password\": \"" + PASSWORD + "\"}}")).getAsJsonObject();
        post(user, "bookmarks", "{\"bookmark\": {\"bookmarkable_id\": 400, \"bookmarkable_type\": \"Topic\", \"mobile_created_at\": "
                + System.currentTimeMillis() + ", \"deleted\": false}}");

        signIn();
        SearchActivity bookmarks = open("bookmarks");
        waitFor(() -> shown(bookmarks, "Cranial nerves"));
    }

    /** Posts the body to the web-API stand-in (as the user, when given), returning its answer. */
    private String post(JsonObject user, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/api/v3/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (user != null) {
            connection.setRequestProperty("X-User-Email", user.get("email").getAsString());
            connection.setRequestProperty("X-User-Token", user.get("authentication_token").getAsString());
        }
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
