package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualadex.webapi.WebApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

/**
 * Starts the web-API stand-in on this machine and points the app at it, as the README's start does.
 */
public abstract class StandInTestBase {
    protected static final String EMAIL = "student@qualadex.example";
    protected static final String PASSWORD = "correct-horse";

    protected WebApiStandIn mServer;

    @Before
    public void startStandIn() throws Exception {
        mServer = WebApiStandIn.start();
        System.setProperty("qualadex.api.base", mServer.getBaseUrl());
    }

    /**
     * Each test is a new app start, on a device in a new process; Robolectric runs the tests in one. So what a
     * process keeps is forgotten: JobIntentService's job scheduler of the first app that enqueued, Analytics
     * (which sets the outside SDKs up once per process) and Zendesk's setup.
     */
    @Before
    public void startNewProcess() throws Exception {
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        forget(com.qualadex.android.analytics.Analytics.class, null, "sInstance");
        forget(zendesk.core.Zendesk.class, zendesk.core.Zendesk.INSTANCE, "mZendeskUrl");
    }

    private static void forget(Class<?> type, Object instance, String field) throws Exception {
        java.lang.reflect.Field value = type.getDeclaredField(field);
        value.setAccessible(true);
        value.set(instance, null);
    }

    /** Android creates the manifest's providers at start, Robolectric only on first use: Picasso.get() needs its. */
    @Before
    public void createPicassoProvider() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.qualadex.android.com.squareup.picasso");
    }

    /**
     * Lets the test's last seconds pass, so that a message it showed times out and leaves as on a device (Material
     * keeps a queued Snackbar only weakly, behind the one showing). The setting stays on this machine: calls the
     * test leaves running end refused, not at the named hosts.
     */
    @After
    public void stopStandIn() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        mServer.stop();
    }

    /** Runs the main looper until the condition holds: loaders and network calls run on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent waitForNextActivity(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The activity as Android makes it anew from its saved state, when the phone is turned or the app comes back. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T activity) {
        android.os.Bundle state = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        return org.robolectric.Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
    }

    protected static boolean shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shown(android.view.View view, String text) {
        return findShown(view, text) != null;
    }

    protected static <T extends Fragment> T findFragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Signs the sample user in from the splash screen, runs the content sync the app requests (the sync
     * framework would run SyncContentService's adapter) and opens home.
     */
    protected static com.qualadex.android.activity.HomeActivity openHomeSignedIn() {
        Activity splash = org.robolectric.Robolectric.buildActivity(com.qualadex.android.activity.SplashActivity.class).setup().get();
        Intent signIn = waitForNextActivity(splash);
        com.qualadex.android.activity.UserAccountActivity account = openSignIn(signIn);
        ((TextView) account.findViewById(R.id.email)).setText(EMAIL);
        ((TextView) account.findViewById(R.id.password)).setText(PASSWORD);
        account.findViewById(R.id.log_in).performClick();
        waitFor(account::isFinishing);
        return openHomeSignedIn(splash, signIn);
    }

    /** The account screen the splash opens on a new device: the welcome, then its "Log In". */
    protected static com.qualadex.android.activity.UserAccountActivity openSignIn(Intent account) {
        com.qualadex.android.activity.UserAccountActivity activity = org.robolectric.Robolectric.buildActivity(
                com.qualadex.android.activity.UserAccountActivity.class, account).setup().get();
        waitFor(() -> findFragment(activity, com.qualadex.android.fragment.WelcomeFragment.class) != null);
        activity.findViewById(R.id.log_in).performClick();
        waitFor(() -> findFragment(activity, com.qualadex.android.fragment.SignInFragment.class) != null);
        return activity;
    }

    /**
     * Once the user is signed in on the account screen the splash started: runs the content sync the app
     * requests (the sync framework would run SyncContentService's adapter) and opens home from the splash.
     */
    protected static com.qualadex.android.activity.HomeActivity openHomeSignedIn(Activity splash, Intent account) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL, true);
        new com.qualadex.android.sync.SyncContentAdapter(splash.getApplicationContext(), true).onPerformSync(
                com.qualadex.android.sync.SyncUtils.getContentAccount(), extras,
                "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", null, new android.content.SyncResult());
        shadowOf(splash).receiveResult(account, Activity.RESULT_OK, null);
        return openHome(waitForNextActivity(splash));
    }

    /** The device has a network: the app's online calls (search, Sync Progress) go out. */
    protected static void goOnline() {
        android.net.ConnectivityManager connectivity = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities internet = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    /** Builds the home screen the intent names (HomeWidgetActivity in a Mastery app). */
    protected static com.qualadex.android.activity.HomeActivity openHome(Intent home) {
        try {
            return org.robolectric.Robolectric.buildActivity(Class.forName(home.getComponent().getClassName())
                    .asSubclass(com.qualadex.android.activity.HomeActivity.class), home).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the synced navigation item of the destination from home, as its tile or section does; the screen it starts. */
    protected static Intent openItem(Activity home, String destination) {
        FragmentFactory.setFragment(home, AssetHelper.loadNavigationItems(home.getContentResolver(), destination).get(0));
        return waitForNextActivity(home);
    }

    /** Clicks the list row (a RecyclerView's child) that shows the text. */
    protected static void clickListItem(Activity activity, String text) {
        android.view.View view = findShown(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
    }

    /** The TextView showing the text, or null: the views from this one down are visible. */
    protected static TextView findShown(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findShown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
