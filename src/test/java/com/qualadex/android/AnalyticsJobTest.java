/*
 * Checks that a tracked event reaches the analytics libraries' logs while the screen the user
 * chose still opens, and that the first signed-in session starts analytics with the key that sync
 * delivered; logged searches Robolectric's captured log by tag for that proof.
 */
package com.qualadex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.fragment.ResetPasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest extends StandInTestBase {

    @Test
    public void eventTrackedOnTheWayReachesTheStandInsAndTheJobGoesOn() {
        // The account screen is built from the splash's own routing, as in the account tests.
        UserAccountActivity account = openSignIn(waitForNextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        account.findViewById(R.id.forgot_password).performClick();

        // Analytics' background task hands the event to Firebase's and Airship's stand-ins ...
        waitFor(() -> logged("FirebaseAnalytics", "logEvent: clicked_on_forgot_password")
                && logged("Airship", "event Clicked on Forgot Password"));
        // ... while the screen the user chose opens
        waitFor(() -> findFragment(account, ResetPasswordFragment.class) != null);
        assertNotNull(account.findViewById(R.id.email));
    }

    @Test
    public void localyticsStartsInTheFirstSessionWithTheSyncedKey() {
        // Opening home signed in runs the first session and the sync, which the log line below
        // depends on.
        openHomeSignedIn();
        assertTrue(logged("Localytics", "option ll_app_key = qualadex-localytics-key"));
    }

    /**
     * This returns true if any line logged under the tag starts with the given text, so extra
     * detail after it is allowed; it returns false if the tag logged nothing.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
