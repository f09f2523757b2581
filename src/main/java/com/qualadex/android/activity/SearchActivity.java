/*
 * Shows search results, or a reference list opened as a search result, as pager tabs filled by a
 * SearchLoader. hostFragment sets up the pager, takes the first query from the navigation item's
 * extra string and calls startSearch. startSearch either restarts the loader or, for the "search"
 * destination with no query, puts the recent searches under the tabs. For "search" only,
 * onCreateLoader maps each destination name to the ids of its category types. onLoadFinished sets
 * the tabs and, when nothing was found, shows the suggested spelling, while mQuery is shared by
 * onSearch, the loader and the menu's search view.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.adapter.RecentSearchesAdapter;
import com.qualadex.android.adapter.SearchPagerAdapter;
import com.qualadex.android.loader.SearchLoader;
import com.qualadex.android.model.CategoryTypeAsset;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Search ("search": the user's query in every kind of content the app has) and the reference lists
 * that open as search results ("topics", "bookmarks", "monographs", ...): a tab for each kind found.
 */
public class SearchActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<SearchLoader.SearchResults> {

    /**
     * A single loader id, so restarting it replaces any search still running and a newer query's
     * results replace the older ones.
     */
    private static final int LOADER_SEARCH = 1;

    /**
     * Null until the navigation item's extra or a submitted query sets it; it has to be set before
     * startSearch because onCreateLoader reads it.
     */
    @Nullable
    private String mQuery;

    /**
     * Adds the search destination with the category types of the navigation destinations, when the
     * app has content of them.
     */
    private void addDestination(@NonNull HashMap<String, HashSet<Integer>> destinationResourceIds, @NonNull String destination,
                                @NonNull String... navigationDestinations) {
        // The ids of every navigation destination given go into one set, e.g. both
        // "quiz_categories" and "quizzes" feed the "quizzes" entry.
        HashSet<Integer> categoryTypeIds = new HashSet<>();
        for (CategoryTypeAsset categoryType : AssetHelper.loadCategoryTypes(getContentResolver(), navigationDestinations)) {
            categoryTypeIds.add(categoryType.getId());
        }
        // A destination whose category types are all absent gets no key in the map at all, not an
        // empty set.
        if (!categoryTypeIds.isEmpty()) {
            destinationResourceIds.put(destination, categoryTypeIds);
        }
    }

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        // The pager is set up before any search starts, so setAssets in onLoadFinished has a pager
        // to fill.
        setupPager(new SearchPagerAdapter(this, getSupportFragmentManager(), mNavigationItemAsset));
        mQuery = mNavigationItemAsset.getExtraString();
        startSearch();
    }

    @Override
    protected void onSearch(@NonNull String query) {
        mQuery = query;
        startSearch();
    }

    private void startSearch() {
        Debug.v(mQuery);
        // A reference list always loads, even with no query, while "search" loads only with a
        // non-empty query: "topics" with a null query loads, but "search" with "" shows the recent
        // searches.
        if (!"search".equals(mNavigationItemAsset.getNavigationDestination()) || !TextUtils.isEmpty(mQuery)) {
            // restartLoader, not initLoader, so onCreateLoader runs again and picks up the current
            // mQuery.
            LoaderManager.getInstance(this).restartLoader(LOADER_SEARCH, null, this);
        } else {
            // Without a query: the user's recent searches
            RecentSearchesAdapter adapter = new RecentSearchesAdapter(this);
            // The recent searches view replaces whatever is under the tabs.
            adapter.setRecentSearches(UserHelper.getRecentSearches(this, true));
            RecyclerView recentSearches = new RecyclerView(this);
            recentSearches.setLayoutManager(new LinearLayoutManager(this));
            recentSearches.setAdapter(adapter);
            showBelowTabs(recentSearches);
        }
    }

    /**
     * Shows the view (or nothing) under the tabs of the results.
     */
    private void showBelowTabs(@Nullable View view) {
        // Everything is cleared first so the recent searches and a suggestion never stack up;
        // passing null just clears the area.
        ViewGroup container = findViewById(R.id.container);
        container.removeAllViews();
        if (view != null) {
            container.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Keeps the search view's text in step with mQuery, showing "" when there is no query yet.
        setSearchViewQuery(mQuery != null ? mQuery : "", false);
        return true;
    }

    @NonNull
    @Override
    public Loader<SearchLoader.SearchResults> onCreateLoader(int id, @Nullable Bundle args) {
        HashMap<String, HashSet<Integer>> destinationResourceIds = new HashMap<>();
        // Other destinations pass an empty map to the loader.
        if ("search".equals(mNavigationItemAsset.getNavigationDestination())) {
            addDestination(destinationResourceIds, "flashcards", "flashcard_categories");
            addDestination(destinationResourceIds, "terminology", "term_categories");
            addDestination(destinationResourceIds, "quizzes", "quiz_categories", "quizzes");
            addDestination(destinationResourceIds, "topics", "topic_categories", "topics");
            addDestination(destinationResourceIds, "mnemonics", "mnemonic_categories", "mnemonics");
            addDestination(destinationResourceIds, "attachments", "attachment_categories", "attachments");
            addDestination(destinationResourceIds, "monographs", "monograph_categories", "monographs");
        }
        Debug.v("destinations: %s", destinationResourceIds);
        return new SearchLoader(this, mNavigationItemAsset, destinationResourceIds, mQuery);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SearchLoader.SearchResults> loader, SearchLoader.SearchResults results) {
        Debug.v("tabs: %d, suggestion: %s", results.navigationItemAssets.size(), results.suggestion);
        // The tabs are replaced by the results, with the first one selected.
        setAssets(results.navigationItemAssets, 0);
        // Nothing found: the spelling the web API suggests
        TextView suggestion = null;
        // The suggestion shows only with no tabs and a non-null suggestion; otherwise
        // showBelowTabs(null) below clears the area, which also removes the recent searches list.
        if (results.navigationItemAssets.isEmpty() && results.suggestion != null) {
            suggestion = (TextView) getLayoutInflater().inflate(R.layout.recent_search_item, null);
            suggestion.setText(getString(R.string.search_did_you_mean, results.suggestion));
        }
        showBelowTabs(suggestion);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SearchLoader.SearchResults> loader) {
    }
}
