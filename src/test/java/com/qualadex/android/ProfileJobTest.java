package com.qualadex.android;

import static com.qualadex.android.AccountJobTest.clickText;
import static com.qualadex.android.AccountJobTest.open;
import static com.qualadex.android.AccountJobTest.signInAndOpenProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.model.UserAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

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
            HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/api/v3/" + path).openConnection();
            connection.setRequestProperty("X-User-Email", user.getEmail());
            connection.setRequestProperty("X-User-Token", user.getAuthenticationToken());
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void graduationDateIsStoredAndUploaded() {
        HomeActivity home = openHomeSignedIn();
        UserAccountActivity dates = open(home, "grad_status", 0);
        waitFor(() -> findFragment(dates, ImportantDatesFragment.class) != null && dates.findViewById(R.id.btn_negative) != null);
        dates.findViewById(R.id.btn_negative).performClick();
        waitFor(() -> dates.findViewById(R.id.date_input) != null);
        dates.findViewById(R.id.date_input).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        picker.updateDate(year, Calendar.MAY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dates.findViewById(R.id.action_button).performClick();
        assertTrue(dates.isFinishing());

        UserAsset user = AssetHelper.loadUser(home, UserHelper.getActiveUser(home));
        Calendar graduation = Calendar.getInstance();
        graduation.setTimeInMillis(user.getExpectedGraduationDate());
        assertEquals(year, graduation.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, graduation.get(Calendar.MONTH));

        // "Sync Progress" uploads the user's states when the device has a network (it reaches the stand-in)
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        UserAccountActivity profile = open(home, "user_account", 106);
        waitFor(() -> findFragment(profile, UserProfileFragment.class) != null);
        clickText(profile, profile.getString(R.string.user_profile_sync_progress));
        waitFor(() -> fromStandIn("user", user).has("expected_graduation_date")
                && fromStandIn("user", user).get("expected_graduation_date").getAsLong() == user.getExpectedGraduationDate());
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

        assertEquals(20, StudyGoalHelper.getUserStudyGoal(profile));
        waitFor(() -> shown(profile, "Daily study goal: 20"));
        UserAsset user = AssetHelper.loadUser(profile, UserHelper.getActiveUser(profile));
        waitFor(() -> "20".equals(fromStandIn("user_profile", user).getAsJsonObject("user_profile").get("study_goal").getAsString()));
    }
}
