package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qualadex.android.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zendesk.core.Zendesk;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Support (job 19): the help center and the user's tickets, Zendesk's screens (stand-ins here).
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobTest extends StandInTestBase {

    /** Opens the synced navigation item of the destination from home; returns the screen it started. */
    private static Activity open(HomeActivity home, String destination, Class<? extends Activity> screen) {
        // openItem opens the synced item for the destination, not one built in place.
        Intent intent = openItem(home, destination);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void helpCenterAndTicketsOpen() {
        HomeActivity home = openHomeSignedIn();
        // set up, in the first session, with the settings the first sync brought
        assertTrue(Zendesk.INSTANCE.isInitialized());
        // A screen that isn't finishing right after setup accepted its intent.
        assertFalse(open(home, "zendesk", HelpCenterActivity.class).isFinishing());
        assertFalse(open(home, "zendesk_tickets", RequestListActivity.class).isFinishing());
    }
}
