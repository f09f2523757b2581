package com.qualadex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.loader.BottomNavigationLoader;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.LinkedHashMap;

/**
 * The home screen: home (FragmentFactory's "home") and the items of the bottom navigation, each as a
 * tab. Opened from the splash screen with its results, or for a deep link (an app shortcut).
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<LinkedHashMap<Integer, NavigationItemAsset>> {

    private static final int LOADER_BOTTOM_NAVIGATION = 1;

    private LinkedHashMap<Integer, NavigationItemAsset> mBottomNavigationItems = new LinkedHashMap<>();

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            showHome();

            SplashLoaderResults results = mIntentExtras.getParcelable("args_splash_loader_results");
            if (results != null) {
                if (results.questionnaireNavigationItem != null) {
                    // The onboarding questionnaire still to be answered
                    FragmentFactory.setFragment(this, results.questionnaireNavigationItem);
                } else if (!askForImportantDates() && results.showUpgrade) {
                    UserHelper.setViewedUpgradeScreenPopup(this);
                    FragmentFactory.showUpgradeScreen(this);
                }
            }
            if (mNavigationItemAsset != null && !"internal_landing".equals(mNavigationItemAsset.getNavigationDestination())) {
                // Opened for a deep link
                FragmentFactory.startDeeplinkNavigationItem(this, mNavigationItemAsset);
            }
        }
        // BottomNavigationLoader loads when asked to
        LoaderManager.getInstance(this).initLoader(LOADER_BOTTOM_NAVIGATION, null, this).forceLoad();
    }

    private void showHome() {
        NavigationItemAsset homeNavigationItem = new NavigationItemAsset();
        homeNavigationItem.setNavigationDestination("home");
        homeNavigationItem.setName(getString(R.string.app_name));
        showTab(homeNavigationItem);
    }

    /** Starts the new user's onboarding of the important dates, when the user hasn't given them; whether it did. */
    private boolean askForImportantDates() {
        UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        if (user != null && UserHelper.shouldAskForImportantDates(this, user)) {
            FragmentFactory.startNewUserOnboardingForResults(this, "grad_status", "grad_status");
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The onboarding questionnaire (FragmentFactory's request code) is answered
        if (requestCode == 79 && resultCode == RESULT_OK) {
            // The new user's home: the classification and its free tier are there now
            showHome();
            LoaderManager.getInstance(this).restartLoader(LOADER_BOTTOM_NAVIGATION, null, this).forceLoad();
            askForImportantDates();
        }
    }

    private boolean onBottomNavigationItemSelected(@Nullable NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);
        if (navigationItem == null) {
            return false;
        }
        if (!NavigationDestination.isHome(navigationItem.getNavigationDestination())
                && FragmentFactory.getFragment(this, navigationItem) == null) {
            // Not a screen of its own here (e.g. search, a quiz): FragmentFactory opens it
            FragmentFactory.setFragment(this, navigationItem);
            return false;
        }
        showTab(navigationItem);
        return true;
    }

    private void showTab(@NonNull NavigationItemAsset navigationItem) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(TabbedFragment.newInstance(navigationItem));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The content is there now: TransitionHelper, set up on the splash screen, reads its configuration again
        TransitionHelper.destroy();
        super.onCreate(savedInstanceState);
        // and so do the outside SDKs whose settings were missing then
        if (!Analytics.getInstance().isLocalyticsInitialized()) {
            Analytics.getInstance().setupThirdPartySDKs(getApplication());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A transition message that is due; the last one comes with new content
        if (TransitionHelper.getInstance().checkForMessage(this)) {
            SyncUtils.syncContent();
        }
    }

    @NonNull
    @Override
    public Loader<LinkedHashMap<Integer, NavigationItemAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        return new BottomNavigationLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader,
                               LinkedHashMap<Integer, NavigationItemAsset> navigationItems) {
        Debug.v("navigationItems: %s", navigationItems);
        mBottomNavigationItems = navigationItems;
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation_view);
        Menu menu = bottomNavigationView.getMenu();
        menu.clear();
        for (NavigationItemAsset navigationItem : navigationItems.values()) {
            if (menu.size() == bottomNavigationView.getMaxItemCount()) {
                break;
            }
            String name = navigationItem.getName();
            menu.add(Menu.NONE, navigationItem.getId(), Menu.NONE, name != null ? Html.fromHtml(name) : "");
        }
        bottomNavigationView.setVisibility(menu.size() > 0 ? View.VISIBLE : View.GONE);
        bottomNavigationView.setOnItemSelectedListener(item -> onBottomNavigationItemSelected(mBottomNavigationItems.get(item.getItemId())));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader) {
    }
}
