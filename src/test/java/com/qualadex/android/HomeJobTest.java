/*
 * Drives the home screens through Robolectric. Each test builds a home activity, lets its bottom
 * navigation fill, and then checks the sections, the message marquee and the navigation
 * destinations it shows. openPlainHome starts from a signed-in home, clears the app's mastery
 * column and the App state, and relaunches through FragmentFactory so that the plain HomeActivity
 * is chosen rather than the widget home. The widget test instead builds HomeWidgetActivity
 * directly. choose taps a bottom-navigation item and returns the fragment that the tab's container
 * then holds. Tests that depend on the inbox seed or empty MessageCenter's inbox before home
 * opens.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.fragment.WidgetTilesFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends StandInTestBase {

    /** Shows the home screen in its window when it resumes, as a device does in the same step (setup() idles in between). */
    private static HomeActivity show(Class<? extends HomeActivity> type, Intent intent) {
        // The lifecycle steps are called one by one so the activity is visible and resumed as a
        // single step. postCreate(null) passes no saved state.
        HomeActivity home = Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible().resume().get();
        BottomNavigationView navigation = home.findViewById(R.id.navigation_view);
        // Callers look up items in this menu by title, so it must hold items before the activity
        // is handed back.
        waitFor(() -> navigation.getMenu().size() > 0);
        return home;
    }

    /** The plain home, of an app that isn't a Mastery app (the app's flag in its content cleared). */
    static HomeActivity openPlainHome() {
        // The signed-in home is used only for its context, with the user's data already in the
        // provider.
        HomeActivity widgetHome = openHomeSignedIn();
        android.content.ContentValues plain = new android.content.ContentValues();
        // The update has no selection and no arguments, so the mastery value is cleared without
        // picking out a single App row.
        plain.put("mastery", false);
        widgetHome.getContentResolver().update(com.qualadex.android.provider.DatabaseContract.App.CONTENT_URI, plain, null, null);
        // App.destroy() runs after the provider update and before the relaunch, so whatever App
        // held from before the flag was cleared is discarded.
        com.qualadex.android.model.App.destroy();

        // Relaunching through FragmentFactory lets the app pick the home class itself. The
        // assertion then checks that, with mastery off, it chose HomeActivity and not the widget
        // home.
        FragmentFactory.startHomeActivity(widgetHome, new Intent(), null);
        Intent next = waitForNextActivity(widgetHome);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return show(HomeActivity.class, next);
    }

    /** Chooses the bottom-navigation item of that title; returns the screen the home tab then shows. */
    private Fragment choose(HomeActivity home, String title) {
        // The current tab is captured so the wait below can tell a replaced tab from the one
        // already shown.
        TabbedFragment before = findFragment(home, TabbedFragment.class);
        BottomNavigationView navigation = home.findViewById(R.id.navigation_view);
        Menu menu = navigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares against the CharSequence title without converting it. A title
            // with no matching item clicks nothing and leaves the tab unchanged, so the wait's
            // first condition never holds.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // The click goes to the item's view, as a tap would, so the navigation view's own
                // selection handling runs.
                navigation.findViewById(menu.getItem(i).getItemId()).performClick();
            }
        }
        // Both a new TabbedFragment and a screen in its container are required. Checking only for
        // the new tab could return while its container is still empty.
        waitFor(() -> findFragment(home, TabbedFragment.class) != before
                && findFragment(home, TabbedFragment.class).getChildFragmentManager().findFragmentById(R.id.container) != null);
        return findFragment(home, TabbedFragment.class).getChildFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void homeShowsSectionsMessagesAndBottomNavigationOpensItsScreen() {
        // The message goes into the inbox before home opens, so the marquee has it to show.
        Message message = new Message("home-marquee", "New questions this week", "https://messages.example/new.html",
                new Date(), null, null);
        MessageCenter.shared().getInbox().addMessage(message);
        HomeActivity home = openPlainHome();

        // The home group's items as sections, with what the user owns of them, and the message marquee
        waitFor(() -> findFragment(home, TabbedFragment.class).getChildFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        waitFor(() -> shown(home, "Neurology") && shown(home, "Cranial nerves") && shown(home, message.getTitle()));
        assertTrue(shown(home, "Quizzes") && shown(home, home.getString(R.string.view_all)) && shown(home, home.getString(R.string.message)));

        BottomNavigationView navigation = home.findViewById(R.id.navigation_view);
        // The menu has three items, with the study plan in the middle at index 1.
        assertEquals(3, navigation.getMenu().size());
        assertEquals("Study plan", navigation.getMenu().getItem(1).getTitle().toString());

        // "More": the navigation group of the item, listed
        Fragment more = choose(home, "More");
        assertTrue(more instanceof NavigationFragment);
        waitFor(() -> shown(more.requireView(), "Terms") && shown(more.requireView(), "Topics"));
    }

    @Test
    public void widgetHomeShowsTheDashboardAndItsStudyPlan() {
        // The signed-in home is opened only for its application context. The widget home is then
        // built directly from an explicit intent.
        Context context = openHomeSignedIn().getApplicationContext();
        HomeActivity home = show(HomeWidgetActivity.class, new Intent(context, HomeWidgetActivity.class));
        waitFor(() -> findFragment(home, TabbedFragment.class).getChildFragmentManager().findFragmentById(R.id.container) instanceof DashboardWidgetFragment);
        waitFor(() -> shown(home, "Study tools") && shown(home, "Drugs"));

        // Choosing Study plan replaces the tab, but it lands on a screen of the same dashboard
        // type, now holding the widget tiles.
        Fragment dashboard = choose(home, "Study plan");
        assertTrue(dashboard instanceof DashboardWidgetFragment);
        waitFor(() -> shown(dashboard.requireView(), "Study tools") && shown(dashboard.requireView(), "Drugs"));
        assertTrue(dashboard.getChildFragmentManager().findFragmentById(R.id.dashboard_widgets_holder) instanceof WidgetTilesFragment);
    }

    @Test
    public void homeRecreatedInANewProcessFromItsSavedStateShowsItsTiles() throws Exception {
        HomeActivity home = openHomeSignedIn();
        waitFor(() -> shown(home, "Study tools"));
        android.os.Bundle state = new android.os.Bundle();
        // The Bundle is filled through the instrumentation from a running home, as the system does
        // before it ends a process.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);

        // Android ended the process: the system builds the home again from its saved state, without the splash
        startNewProcess();
        // setup(state) passes the Bundle to the create and restore steps, and the same class and
        // intent are reused, so no splash screen runs first.
        HomeActivity restored = Robolectric.buildActivity(home.getClass(), home.getIntent()).setup(state).get();
        waitFor(() -> shown(restored, "Study tools") && shown(restored, "Drugs"));
    }

    @Test
    public void lockedSectionOffersTheUpgradeInsteadOfOpening() {
        HomeActivity home = openPlainHome();
        // On the plain home, the locked Search section carries the unlock label.
        waitFor(() -> shown(home, "Search") && shown(home, home.getString(R.string.unlock)));
        android.view.View search = findShown(home.getWindow().getDecorView(), "Search");
        // The walk goes up from the matched text view to the section's header view, which is the
        // view that gets clicked.
        while (search.getId() != R.id.view_header) {
            search = (android.view.View) search.getParent();
        }
        search.performClick();
        Intent next = waitForNextActivity(home);
        // The opened screen's arguments sit in a nested bundle. Setting the activity's class
        // loader lets that bundle unparcel the app's NavigationItemAsset.
        android.os.Bundle extras = next.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        extras.setClassLoader(home.getClassLoader());
        NavigationItemAsset opened = extras.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        // The locked section leads to the upgrade destination, and the next activity is not a
        // search screen.
        assertEquals("upgrade", opened.getNavigationDestination());
        assertFalse(next.getComponent().getClassName().endsWith("SearchActivity"));
    }

    @Test
    public void emptyInboxShowsNoMessagesHeader() {
        // Deletes every message the inbox holds when its pending result is ready, so home opens
        // with no messages.
        MessageCenter.shared().getInbox().getMessagesPendingResult().addResultCallback(old -> old.forEach(Message::delete));
        HomeActivity home = openPlainHome();
        // The Messages header title is present, yet the messages header view stays hidden while
        // the inbox is empty.
        waitFor(() -> home.findViewById(R.id.header_title) != null
                && home.getString(R.string.messages).contentEquals(((android.widget.TextView) home.findViewById(R.id.header_title)).getText()));
        assertFalse(home.findViewById(R.id.view_messages_header).isShown());
    }
}
