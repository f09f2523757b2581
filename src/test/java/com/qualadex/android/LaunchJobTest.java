/*
 * Follows a first launch from SplashActivity through sign-in to home, and checks that a wrong
 * password is refused. Each step takes the intent the previous activity started and builds the
 * next activity from it with Robolectric. collectText walks the view tree depth first, so
 * printScreen writes the visible text of the welcome screen to standard output in layout order.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest extends StandInTestBase {

    @Test
    public void newUserSignsInFromSplashAndReachesHome() {
        // setup() runs the splash through to resume. The sign-in intent it started is then read
        // back from it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent signIn = waitForNextActivity(splash.get());
        assertEquals(UserAccountActivity.class.getName(), signIn.getComponent().getClassName());

        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, signIn).setup().get();
        waitFor(() -> findFragment(account, WelcomeFragment.class) != null);
        printScreen(account);
        // R.id.log_in is first the welcome screen's button that leads to sign-in. After the form
        // appears, the same id is the form's submit button.
        account.findViewById(R.id.log_in).performClick();
        waitFor(() -> findFragment(account, SignInFragment.class) != null);
        ((EditText) account.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) account.findViewById(R.id.password)).setText(PASSWORD);
        account.findViewById(R.id.log_in).performClick();
        // A successful sign-in finishes the account activity with RESULT_OK and stores a non-zero
        // active user id.
        waitFor(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(UserHelper.getActiveUser(account) != 0);

        // The sample student went through the onboarding before: home of this Mastery app, and nothing more to answer
        HomeActivity homeActivity = openHomeSignedIn(splash.get(), signIn);
        // Reaching the widget home class shows that this app counts as a Mastery app for the
        // signed-in user.
        assertEquals(HomeWidgetActivity.class, homeActivity.getClass());
        // The main looper is idled first so any deferred start can run. A null result then means
        // home launched no onboarding or other activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(homeActivity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedAndShown() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent signIn = waitForNextActivity(splash.get());
        UserAccountActivity account = openSignIn(signIn);
        ((EditText) account.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) account.findViewById(R.id.password)).setText("wrong-password");
        account.findViewById(R.id.log_in).performClick();
        String expected = account.getString(R.string.ua_message_email_or_password_is_not_valid);
        // The refusal is accepted either as the latest toast or as text on screen, whichever of
        // the two the form uses.
        waitFor(() -> expected.contentEquals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))
                || shown(account, expected));
        // 0 means no active user was stored.
        assertEquals(0, UserHelper.getActiveUser(account));
    }

    /** The README's start prints what the first screen shows. */
    private static void printScreen(Activity activity) {
        StringBuilder screen = new StringBuilder("First screen (" + activity.getClass().getSimpleName() + "):");
        collectText(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void collectText(android.view.View view, StringBuilder screen) {
        // A subtree that is not visible is skipped whole, so its children are never printed, even
        // if they are marked visible themselves.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            android.widget.TextView textView = (android.widget.TextView) view;
            // An empty field falls back to its hint, so an unfilled EditText still prints its
            // hint. The hint may be null, which the next check covers.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                screen.append("\n  [").append(view.getClass().getSimpleName()).append("] ").append(text);
            }
        }
        // The view's own text is taken first, then each child in index order, so the output
        // follows the layout from top to bottom.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), screen);
            }
        }
    }
}
