/*
 * Exercises the message stream opened from home: listing, reading, swipe to delete, and undo.
 * openStreamWith empties the MessageCenter inbox, adds one message, and asks FragmentFactory to
 * open the messages destination, then builds the ViewActivity that this started. Rows are found by
 * their title text, and a row's unread indicator is looked up next to its title. swipeFirstRow
 * feeds raw touch events to the RecyclerView and then advances the main looper's clock so the
 * swipe can finish.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.fragment.MessageFragment;
import com.qualadex.android.fragment.MessageStreamFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest extends StandInTestBase {

    /** Puts a message in the (stand-in's) inbox, as Airship's server would, and opens the message stream from home. */
    private ViewActivity openStreamWith(Message message) {
        HomeActivity home = openHomeSignedIn();
        // The inbox outlives a test (one per process): empty it, as on a fresh install
        MessageCenter.shared().getInbox().getMessagesPendingResult().addResultCallback(old -> old.forEach(Message::delete));
        MessageCenter.shared().getInbox().addMessage(message);
        // A NavigationItemAsset with only its destination set is enough for FragmentFactory to
        // start the messages screen.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("messages");
        FragmentFactory.setFragment(home, item);
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(home)).setup().get();
        waitFor(() -> findFragment(activity, MessageStreamFragment.class) != null && shown(activity, message.getTitle()));
        return activity;
    }

    private static View unreadIndicator(ViewActivity activity, Message message) {
        // The indicator is searched from the title's parent, the row that holds both views, and
        // not from the whole list.
        return ((View) findShown(activity.findViewById(R.id.recycler_view), message.getTitle()).getParent())
                .findViewById(R.id.unread_indicator_view);
    }

    /** Drags the list's first row across the list, as a finger swiping it away. */
    private static void swipeFirstRow(ViewActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // y is the vertical middle of the first visible row. For example, a row at top 0 with
        // height 80 gives y = 40.
        float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // All event times derive from one down time, so the gesture reads as a single drag.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a tenth of the width each. On a 1000-pixel list, x goes 110, 210, up to
            // 1010, and event time steps by 10 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        // The gesture ends at the right edge, 110 ms after the down event.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Advancing a second of looper time lets the swipe's animation and removal callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void messageIsListedReadAndDeleted() {
        Message message = new Message("msg-plan", "Your study plan is ready", "https://messages.example/plan.html",
                new Date(), null, null);
        ViewActivity activity = openStreamWith(message);
        // A new message shows its unread indicator.
        assertEquals(View.VISIBLE, unreadIndicator(activity, message).getVisibility());

        clickListItem(activity, message.getTitle());
        waitFor(() -> findFragment(activity, MessageFragment.class) != null && message.isRead());
        // Opening the message marks it read and loads its body URL into the message web view.
        assertEquals(message.getMessageBodyUrl(), shadowOf((WebView) activity.findViewById(R.id.airship_message_webview)).getLastLoadedUrl());

        activity.onBackPressed();
        waitFor(() -> findFragment(activity, MessageStreamFragment.class) != null && shown(activity, message.getTitle()));
        // Back on the list, the same row now has its indicator GONE.
        assertEquals(View.GONE, unreadIndicator(activity, message).getVisibility());

        swipeFirstRow(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the "deleted" snackbar times out
        assertTrue(message.isDeleted());
        assertFalse(shown(activity, message.getTitle()));
        // With the only message gone, the blank-state holder shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_state_holder).getVisibility());
    }

    @Test
    public void undoKeepsASwipedMessage() {
        Message message = new Message("msg-undo", "Weekly goal reached", "https://messages.example/goal.html",
                new Date(), null, null);
        ViewActivity activity = openStreamWith(message);
        swipeFirstRow(activity);
        // Right after the swipe, the row is gone from the list, yet the message is still kept
        // while the snackbar offers undo.
        assertFalse(shown(activity, message.getTitle()));

        // The undo button is the action view of the Material snackbar.
        View undo = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(undo);
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(message.isDeleted());
        assertTrue(shown(activity, message.getTitle()));
    }
}
