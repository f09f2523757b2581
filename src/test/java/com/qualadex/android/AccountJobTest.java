/*
 * Robolectric tests that drive the account screens end to end: sign-up, email validation, password
 * reset, password update and sign-out. Each test builds activities with Robolectric.buildActivity
 * and follows the intent the previous activity launched through waitForNextActivity. It types into
 * EditText fields, clicks views and waits for fragments or messages to appear. Results are checked
 * in the activity's result code, in the user loaded through AssetHelper and UserHelper, and in the
 * HTTP statuses the server at mServer returns for direct requests. The EMAIL and PASSWORD
 * constants name the account that is already signed up.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs under Robolectric with ShadowSyncContentResolver installed as a shadow for every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncContentResolver.class)
public class AccountJobTest extends StandInTestBase {

    /** The welcome the splash opens for a new install. */
    private UserAccountActivity openWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash launched decides which fragment the account activity opens, so the
        // activity must be built from that intent and not from a new one.
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, waitForNextActivity(splash)).setup().get();
        // The wait lets the welcome fragment be added before the test touches its views.
        waitFor(() -> findFragment(account, WelcomeFragment.class) != null);
        return account;
    }

    private UserAccountActivity openSignIn() {
        // Starts the same way as openWelcome, then hands the splash's next intent to the
        // openSignIn overload that takes an intent.
        return openSignIn(waitForNextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /** Opens the account screen FragmentFactory starts for the destination ("user_account", "grad_status", ...). */
    static UserAccountActivity open(Activity from, String destination, int extraInt) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setExtraInt(extraInt);
        // FragmentFactory.setFragment is what starts the next activity here; its intent is then
        // taken from from and built into a UserAccountActivity.
        FragmentFactory.setFragment(from, item);
        return Robolectric.buildActivity(UserAccountActivity.class, waitForNextActivity(from)).setup().get();
    }

    static UserAccountActivity signInAndOpenProfile() {
        // Signs in and reaches home through openHomeSignedIn, then opens "user_account" with 106
        // as the extra int.
        UserAccountActivity profile = open(openHomeSignedIn(), "user_account", 106);
        waitFor(() -> findFragment(profile, UserProfileFragment.class) != null);
        return profile;
    }

    /** Clicks the clickable view holding the text (a profile section item). */
    static void clickText(Activity activity, String text) {
        android.view.View target = findShown(activity.getWindow().getDecorView(), text);
        // The view showing the text is often a label inside a clickable row, so the loop climbs
        // through the parents until one has a click listener.
        while (target != null && !target.hasOnClickListeners()) {
            target = (android.view.View) target.getParent();
        }
        // The text serves as the failure message, so a failure names the item that could not be
        // clicked.
        assertNotNull(text, target);
        target.performClick();
    }

    /** The HTTP status the stand-in answers a sign-in with the password. */
    private int signInStatus(String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/api/v3/sessions").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The password is placed into the JSON as is, so it must not contain a quote or a
        // backslash.
        connection.getOutputStream().write(("{\"user\": {\"email\": \"" + EMAIL + "\", \"password\": \"" + password + "\"}}").getBytes("UTF-8"));
        // Only the status is read. 200 means the password is accepted and 401 means it is refused,
        // as the password update test checks.
        return connection.getResponseCode();
    }

    /** The HTTP status the stand-in answers GET user with the user's stored email and token. */
    private int userStatus(UserAsset user) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/api/v3/user").openConnection();
        connection.setRequestProperty("X-User-Email", user.getEmail());
        // String.valueOf turns a null token into the text "null", so a signed-out user still sends
        // the header.
        connection.setRequestProperty("X-User-Token", String.valueOf(user.getAuthenticationToken()));
        return connection.getResponseCode();
    }

    @Test
    public void newUserSignsUpFromWelcomeAndIsSignedIn() throws Exception {
        UserAccountActivity account = openWelcome();
        account.findViewById(R.id.sign_up).performClick();
        waitFor(() -> findFragment(account, SignUpFragment.class) != null && account.findViewById(R.id.first_name) != null);
        // Create account stays disabled until first name, email and password are all filled in.
        assertFalse(account.findViewById(R.id.create_account).isEnabled());
        ((EditText) account.findViewById(R.id.first_name)).setText("Robin");
        ((EditText) account.findViewById(R.id.email)).setText("robin@qualadex.example");
        ((EditText) account.findViewById(R.id.password)).setText("new-student-1");
        assertTrue(account.findViewById(R.id.create_account).isEnabled());
        account.findViewById(R.id.create_account).performClick();
        // The activity finishes itself once sign-up succeeds; the result code and the stored user
        // are checked only after that.
        waitFor(account::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        UserAsset user = AssetHelper.loadUser(account, UserHelper.getActiveUser(account));
        assertNotNull(user);
        assertEquals("robin@qualadex.example", user.getEmail());
        assertEquals("Robin", user.getFirstName());
        // A 200 shows that the token stored on the phone is one the server accepts.
        assertEquals(200, userStatus(user));
    }

    /** On a phone set to Turkish, an email typed with a capital I is kept as the address, in lower case. */
    @Test
    @Config(qualifiers = "tr-rTR")
    public void emailTypedWithACapitalIOnATurkishPhoneSignsUpAsTheAddress() {
        UserAccountActivity account = openWelcome();
        account.findViewById(R.id.sign_up).performClick();
        waitFor(() -> findFragment(account, SignUpFragment.class) != null && account.findViewById(R.id.first_name) != null);
        ((EditText) account.findViewById(R.id.first_name)).setText("Iris");
        ((EditText) account.findViewById(R.id.email)).setText("Iris@qualadex.example");
        ((EditText) account.findViewById(R.id.password)).setText("new-student-1");
        account.findViewById(R.id.create_account).performClick();
        waitFor(account::isFinishing);
        assertEquals("iris@qualadex.example", AssetHelper.loadUser(account, UserHelper.getActiveUser(account)).getEmail());
    }

    @Test
    public void signUpWithInvalidEmailIsRefusedAndShown() {
        UserAccountActivity account = openSignIn();
        account.findViewById(R.id.sign_up).performClick();
        waitFor(() -> findFragment(account, SignUpFragment.class) != null && account.findViewById(R.id.first_name) != null);
        ((EditText) account.findViewById(R.id.first_name)).setText("Robin");
        EditText email = account.findViewById(R.id.email);
        // Focus goes to the email field before typing and moves to the password field afterwards,
        // so the email field loses focus before the error is checked below.
        email.requestFocus();
        email.setText("robin-at-example");
        ((EditText) account.findViewById(R.id.password)).setText("new-student-1");
        account.findViewById(R.id.password).requestFocus();

        // TextInputLayout wraps its EditText in an inner frame, so the holder that shows the error
        // is two parents up.
        TextInputLayout emailHolder = (TextInputLayout) email.getParent().getParent();
        assertEquals(account.getString(R.string.ua_sorry_email_invalid), String.valueOf(emailHolder.getError()));
        assertFalse(account.findViewById(R.id.create_account).isEnabled());
        // 0 is the active-user id when nobody is signed in.
        assertEquals(0, UserHelper.getActiveUser(account));
    }

    @Test
    public void forgottenPasswordSendsResetEmail() {
        UserAccountActivity account = openSignIn();
        account.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> findFragment(account, ResetPasswordFragment.class) != null && account.findViewById(R.id.email) != null);
        ((EditText) account.findViewById(R.id.email)).setText(EMAIL);
        account.findViewById(R.id.action_button).performClick();
        String sent = account.getString(R.string.ua_message_reset_email_sent);
        // The confirmation is shown first, and the screen then goes back to sign-in.
        waitFor(() -> shown(account, sent));
        waitFor(() -> findFragment(account, SignInFragment.class) != null);
    }

    @Test
    public void resetForAnUnknownEmailIsRefusedAndShown() {
        UserAccountActivity account = openSignIn();
        account.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> findFragment(account, ResetPasswordFragment.class) != null && account.findViewById(R.id.email) != null);
        ((EditText) account.findViewById(R.id.email)).setText("nobody@qualadex.example");
        account.findViewById(R.id.action_button).performClick();
        String unable = account.getString(R.string.ua_message_user_unable_to_reset_password);
        waitFor(() -> shown(account, unable));
        // A refused reset keeps the reset screen open and enables its button again, so another
        // email can be tried.
        assertNotNull(findFragment(account, ResetPasswordFragment.class));
        assertTrue(account.findViewById(R.id.action_button).isEnabled());
    }

    @Test
    public void passwordIsUpdatedFromTheProfile() throws Exception {
        UserAccountActivity profile = signInAndOpenProfile();
        clickText(profile, profile.getString(R.string.user_profile_password));
        waitFor(() -> findFragment(profile, UpdatePasswordFragment.class) != null && profile.findViewById(R.id.password) != null);
        ((EditText) profile.findViewById(R.id.password)).setText("battery-staple");
        profile.findViewById(R.id.action_button).performClick();
        String updated = profile.getString(R.string.ua_message_password_updated);
        waitFor(() -> shown(profile, updated));

        // The new password signs in, and the old PASSWORD is refused with 401.
        assertEquals(200, signInStatus("battery-staple"));
        assertEquals(401, signInStatus(PASSWORD));
        // The token stored on the phone still works after the password change.
        assertEquals(200, userStatus(AssetHelper.loadUser(profile, UserHelper.getActiveUser(profile))));
    }

    @Test
    public void signOutEndsTheSessionAndRestartsAtSignIn() {
        UserAccountActivity profile = signInAndOpenProfile();
        int userId = UserHelper.getActiveUser(profile);
        profile.findViewById(R.id.signout).performClick();
        // Sign-out asks for confirmation, and clicking the positive button of the latest dialog
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent restart = waitForNextActivity(profile);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The user row stays on the phone, but its authentication token is cleared.
        assertNull(AssetHelper.loadUser(profile, userId).getAuthenticationToken());
        // The splash opens sign-in (not the welcome) for the user who signed out
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // Following the splash's next intent shows where a returning user who signed out lands.
        UserAccountActivity signIn = Robolectric.buildActivity(UserAccountActivity.class, waitForNextActivity(splash)).setup().get();
        waitFor(() -> findFragment(signIn, SignInFragment.class) != null);
        assertNull(findFragment(signIn, WelcomeFragment.class));
    }
}
