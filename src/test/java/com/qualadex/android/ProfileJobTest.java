/*
 * Checks the profile's daily study goal, its graduation date and the Sync Progress action against
 * the local server at mServer. setGraduationDate and syncProgress are static so other tests can
 * reuse them. Pressing Sync Progress only requests a sync, so syncProgress waits until the sync is
 * pending and then calls SyncContentAdapter.onPerformSync itself with the extras the shadow
 * resolver recorded. fromStandIn reads back what the server holds, using the stored user's email
 * and token, so tests can wait until an upload has landed.
 */
package com.qualadex.android;

import static com.qualadex.android.AccountJobTest.clickText;
import static com.qualadex.android.AccountJobTest.signInAndOpenProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncContentResolver.class)
public class ProfileJobTest extends StandInTestBase {

    /** What the stand-in answers GET /api/v3/<path> for the user's stored email and token. */
    private JsonObject fromStandIn(String path, UserAsset user) {
        try {
            // No request method is set, so HttpURLConnection sends a GET. The two headers carry
            // the stored user's credentials.
            HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/api/v3/" + path).openConnection();
            connection.setRequestProperty("X-User-Email", user.getEmail());
            connection.setRequestProperty("X-User-Token", user.getAuthenticationToken());
            // The body is read whole as UTF-8 and parsed. A body that is not a JSON object throws
            // from getAsJsonObject.
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any network or parse failure is rethrown as an unchecked AssertionError, which lets
            // callers use this inside waitFor lambdas without a throws clause.
            throw new AssertionError(e);
        }
    }

    /** Sets the graduation date in the profile's journey (the column configured for the user's classification). */
    static void setGraduationDate(UserAccountActivity profile, int year, int month, int day) {
        waitFor(() -> shown(profile, "Graduation date"));
        clickText(profile, "Graduation date");
        // The app's DatePickerDialog is found as the latest alert dialog. Its month is zero-based
        // as in Calendar, so Calendar.MAY is 4.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handling finish before the caller checks any results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses "Sync Progress" online and runs the content sync it requests, as the sync framework would. */
    static void syncProgress(UserAccountActivity profile) {
        // The press is made while online.
        goOnline();
        clickText(profile, profile.getString(R.string.user_profile_sync_progress));
        Account account = SyncUtils.getContentAccount();
        waitFor(() -> ContentResolver.isSyncPending(account, DatabaseContract.CONTENT_AUTHORITY));
        // The adapter runs with the same extras the press requested, as the framework would pass
        // them, together with a fresh SyncResult.
        new SyncContentAdapter(profile.getApplicationContext(), true).onPerformSync(account,
                ShadowContentResolver.getStatus(account, DatabaseContract.CONTENT_AUTHORITY).syncExtras,
                DatabaseContract.CONTENT_AUTHORITY, null, new SyncResult());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncProgressKeepsTheStudyGoalAndTheJourney() {
        UserAccountActivity profile = signInAndOpenProfile();
        // The sample user starts with a goal of 0.
        waitFor(() -> shown(profile, "Daily study goal: 0") && shown(profile, "Graduation date"));
        syncProgress(profile);
        // After the sync, the goal, the Student classification and the graduation date are all
        // still shown.
        assertTrue(shown(profile, "Daily study goal: 0") && shown(profile, "Student") && shown(profile, "Graduation date"));
    }

    @Test
    public void graduationDateIsSetInTheJourneyAndUploaded() {
        UserAccountActivity profile = signInAndOpenProfile();
        // The date chosen is May 1 of next year. The server's expected_graduation_date is expected
        // to contain that year followed by -05-01. toString keeps the JSON quotes, hence contains
        // rather than equals.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        setGraduationDate(profile, year, Calendar.MAY, 1);

        UserAsset user = AssetHelper.loadUser(profile, UserHelper.getActiveUser(profile));
        waitFor(() -> fromStandIn("user_profile", user).getAsJsonObject("user_profile").get("expected_graduation_date").toString()
                .contains(year + "-05-01"));
    }

    @Test
    public void studyGoalIsSetFromTheProfile() {
        UserAccountActivity profile = signInAndOpenProfile();
        waitFor(() -> shown(profile, "Daily study goal: 0"));
        clickText(profile, "Daily study goal: 0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.number)).setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The goal is stored locally at once, then shown in the label, and finally uploaded, where
        // study_goal reads back as the string 20.
        assertEquals(20, StudyGoalHelper.getUserStudyGoal(profile));
        waitFor(() -> shown(profile, "Daily study goal: 20"));
        UserAsset user = AssetHelper.loadUser(profile, UserHelper.getActiveUser(profile));
        waitFor(() -> "20".equals(fromStandIn("user_profile", user).getAsJsonObject("user_profile").get("study_goal").getAsString()));
    }
}
