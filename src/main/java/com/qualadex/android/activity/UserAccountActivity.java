/*
 * Makes the account calls for the account fragments hosted in R.id.container. resetPassword,
 * signIn, signUp and updatePassword each hand UserUtils a NetworkClient.Callback built by
 * createCallback. On success that callback runs the given Runnable: finishing with RESULT_OK for
 * sign in and sign up, or showing a message and popping the back stack for the password calls. On
 * a refusal it shows the web API's message or a fallback and re-enables the current fragment's
 * buttons, and Facebook login feeds its access token into signIn.
 */
package com.qualadex.android.activity;

import android.text.TextUtils;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.Collections;

/**
 * The account screens ("user_account" 100 sign in, 101 sign up, 103 reset password, 104 update
 * password, 105 welcome, 106 profile; and the important dates): they ask this screen to make the
 * account calls. Signing in or up ends the screen with RESULT_OK.
 */
public class UserAccountActivity extends BaseActivity {

    /**
     * Created anew by every startFacebookLogin and registered with LoginManager for that attempt.
     */
    private CallbackManager mFacebookCallbackManager;

    /**
     * @param onSuccess what follows the web API's acceptance; a refusal is shown and the screen's
     *                  buttons work again
     */
    @NonNull
    private NetworkClient.Callback createCallback(@NonNull Runnable onSuccess) {
        return createCallback(onSuccess, null);
    }

    /**
     * @param failedMessage shown for a refusal that brings no message of its own
     */
    @NonNull
    private NetworkClient.Callback createCallback(@NonNull Runnable onSuccess, @Nullable String failedMessage) {
        return new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                Debug.v(response);
                onSuccess.run();
            }

            @Override
            public void failed(Response response) {
                Debug.v(response);
                // The web API's own message wins; the fallback is used only when that message is
                // null or empty, since TextUtils.isEmpty covers both.
                showMessage(TextUtils.isEmpty(response.message) ? failedMessage : response.message);
                // Buttons are re-enabled only on failure; on success the Runnable finishes the
                // screen or pops back to the previous account screen.
                enableButtons();
            }
        };
    }

    private void enableButtons() {
        // Only a BaseUserAccountFragment shown in the container has its buttons re-enabled; any
        // other fragment there is left alone.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseUserAccountFragment) {
            ((BaseUserAccountFragment) fragment).enableAllButtons(true);
        }
    }

    private void finishSignedIn() {
        // RESULT_OK is how the caller learns that sign in or sign up succeeded.
        setResult(RESULT_OK);
        finish();
    }

    public boolean isFacebookLoginEnabled() {
        // Facebook login counts as enabled only once the Facebook SDK has been initialized.
        return FacebookSdk.isInitialized();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No search or account items on the account screens
        return true;
    }

    public void resetPassword(@NonNull String email) {
        Debug.v(email);
        // On success the sent-email message shows and the back stack pops; a refusal without its
        // own message shows the unable-to-reset text.
        UserUtils.sendResetEmail(this, email, createCallback(() -> {
            showMessage(R.string.ua_message_reset_email_sent);
            getSupportFragmentManager().popBackStack();
        }, getString(R.string.ua_message_user_unable_to_reset_password)));
    }

    public void signIn(@Nullable String email, @Nullable String password, @Nullable String facebookAuthenticationToken,
                       @Nullable String adminLoginToken) {
        Debug.v(email);
        // One UserAsset serves every kind of sign in, by email and password, Facebook token or
        // admin login token, and the credentials not in use are passed as null.
        UserAsset userAsset = new UserAsset();
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        userAsset.setFacebookAuthenticationToken(facebookAuthenticationToken);
        userAsset.setAdminLoginToken(adminLoginToken);
        UserUtils.startSession(this, userAsset, createCallback(this::finishSignedIn));
    }

    public void signUp(@NonNull String firstName, @NonNull String email, @NonNull String password) {
        Debug.v(email);
        UserAsset userAsset = new UserAsset();
        userAsset.setFirstName(firstName);
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        // Registering ends the same way as signing in, with RESULT_OK and finish.
        UserUtils.registerUser(this, userAsset, createCallback(this::finishSignedIn));
    }

    public void startFacebookLogin() {
        Debug.v();
        // A new callback manager for each attempt, registered with the callback before the login
        // starts.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only Facebook's access token is passed to signIn; email, password and admin
                // token are null.
                signIn(null, null, loginResult.getAccessToken().getToken(), null);
            }

            @Override
            public void onCancel() {
                // A cancelled login shows no message and only makes the buttons usable again.
                enableButtons();
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                Debug.v(error);
                showMessage(R.string.ua_message_unable_to_log_in_with_facebook_account);
                enableButtons();
            }
        });
        // Asks only for the "email" read permission; the callback registered above gets the
        // result.
        LoginManager.getInstance().logInWithReadPermissions(this, mFacebookCallbackManager, Collections.singletonList("email"));
    }

    public void updatePassword(@NonNull String password) {
        // Without a stored record of the active user, a message shows and the buttons come back,
        // with no network call made.
        UserAsset userAsset = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        if (userAsset == null) {
            showMessage(R.string.ua_message_user_unable_to_reset_password);
            enableButtons();
            return;
        }
        // No fallback text is given here, unlike resetPassword.
        UserUtils.updatePassword(this, userAsset, password, createCallback(() -> {
            showMessage(R.string.ua_message_password_updated);
            getSupportFragmentManager().popBackStack();
        }));
    }
}
