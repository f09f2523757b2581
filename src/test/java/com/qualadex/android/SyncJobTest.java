/*
 * Signs the sample user in without syncing content, then runs the content sync adapter directly,
 * as the sync framework would, and checks what it wrote. A local broadcast receiver registered at
 * sign-in records the sync-completed broadcast in a one-element flag array. The first test checks
 * that a manual sync fills the categories, the flashcards and the sync history and then
 * broadcasts. The second runs a sync without the manual extra right after one, and checks that it
 * neither broadcasts nor changes the stored sync time.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Background sync (job 17): the content sync that the sync framework runs (SyncContentService's adapter;
 * here the test calls onPerformSync as the framework would). The user-state upload of SyncUserService, which the
 * study screens start when the user leaves them, is in StudyJobTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest extends StandInTestBase {

    /**
     * A one-element array so the anonymous receiver can set it. JUnit makes a new instance for
     * each test, so the flag starts false each time.
     */
    private final boolean[] mSyncCompleted = new boolean[1];

    /** Signs the sample user in from the splash screen; no content synced yet. */
    private Context signIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the sign-in screen for a signed-out user; the account screen
        // finishes once the login succeeds.
        UserAccountActivity account = openSignIn(waitForNextActivity(splash));
        ((EditText) account.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) account.findViewById(R.id.password)).setText(PASSWORD);
        account.findViewById(R.id.log_in).performClick();
        waitFor(account::isFinishing);
        Context context = account.getApplicationContext();
        // Registered after sign-in, so only broadcasts sent later, by the syncs the tests run, set
        // the flag.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                mSyncCompleted[0] = true;
            }
        }, new IntentFilter(SyncUtils.SYNC_CONTENT_COMPLETED));
        return context;
    }

    /** What the sync framework does for a sync of the provider's authority: run the adapter. */
    private static SyncResult runContentSync(Context context, Bundle extras) {
        SyncResult result = new SyncResult();
        // Called on the test thread with no provider client, so the whole sync has finished when
        // this returns.
        new SyncContentAdapter(context, true).onPerformSync(SyncUtils.getContentAccount(), extras,
                DatabaseContract.CONTENT_AUTHORITY, null, result);
        // Idling the main looper delivers anything the sync posted there, such as the completion
        // broadcast, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static Bundle manualSync() {
        Bundle extras = new Bundle();
        // The manual flag marks the sync as requested by the user rather than periodic.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        return extras;
    }

    @Test
    public void contentSyncStoresTheStandInsContentAndTellsTheScreens() {
        Context context = signIn();
        ContentResolver cr = context.getContentResolver();
        // Nothing is synced at sign-in, so the categories table is empty before the sync.
        assertTrue(AssetHelper.loadCategories(cr).isEmpty());

        SyncResult result = runContentSync(context, manualSync());

        // tooManyRetries stays false when the adapter did not give up.
        assertFalse(result.tooManyRetries);
        ArrayList<String> names = new ArrayList<>();
        for (CategoryAsset category : AssetHelper.loadCategories(cr)) {
            names.add(category.getName());
        }
        assertTrue(names.contains("Cranial Nerves"));
        ArrayList<Integer> flashcards = new ArrayList<>();
        for (FlashcardAsset flashcard : AssetHelper.loadFlashcards(context, 11, false)) {
            flashcards.add(flashcard.getId());
        }
        // The list must equal [100, 101] in this order, with no other cards.
        assertEquals(java.util.Arrays.asList(100, 101), flashcards);
        // A positive updated_at shows that the sync recorded when categories were last synced.
        assertTrue(AssetHelper.loadSyncHistoryItem(cr, CategoryAsset.class).updated_at > 0);
        assertTrue(mSyncCompleted[0]);
    }

    @Test
    public void periodicSyncRightAfterASyncIsSkipped() {
        Context context = signIn();
        runContentSync(context, manualSync());
        // The flag is cleared and the app sync time recorded, so the second run is judged on its
        // own.
        mSyncCompleted[0] = false;
        long appSyncedAt = AssetHelper.loadSyncHistoryItem(context.getContentResolver(), com.qualadex.android.model.AppAsset.class).updated_at;

        // An empty Bundle has no manual flag, so this runs as a periodic sync.
        runContentSync(context, new Bundle());

        assertFalse(mSyncCompleted[0]);
        // An unchanged time shows the skipped sync recorded nothing.
        assertEquals(appSyncedAt, AssetHelper.loadSyncHistoryItem(context.getContentResolver(), com.qualadex.android.model.AppAsset.class).updated_at);
    }
}
