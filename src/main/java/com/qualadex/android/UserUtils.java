/*
 * Static helpers run the user account lifecycle against a remote web service: sign-in,
 * registration, password change and reset, progress reset, account deletion and logout. Most
 * network methods build a NetworkClient request with a PostExecuteTask that reads the response
 * body, saves the resulting UserAsset, and sets response.successful or response.message for the
 * caller's Callback. Input checks run first, and a failed check reports straight to the callback
 * without sending a request. Logout uploads sync states, then clears the auth token, Facebook
 * login and Credential Manager state, and relaunches the app. A user snapshot can be kept in
 * default SharedPreferences across such a reset and restored afterwards.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserLogin;
import com.qualadex.android.model.user.UserPasswordReset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserUtils {

    /**
     * Default SharedPreferences key: saveUserDataForAppReset writes the user JSON under it, and
     * restoreUserForAppReset reads it once and then deletes it.
     */
    private static final String SHARED_PREFS_DATA_RESET_USER = "prefs_active_user_data";

    /**
     * Returns the first entry of a top-level "errors" array in the response body, or
     * defaultMessage otherwise. For example, {"errors":["Email taken"]} gives "Email taken", while
     * {"errors":[]}, a non-object body, null content or an unparsable body all give
     * defaultMessage. The result is null only when no message is found and defaultMessage is also
     * null.
     */
    @Nullable
    private static String getResponseErrorMessage(@NonNull final Response response, @Nullable final String defaultMessage) {
        String errorMessage = null;
        if (response.content != null) {
            try {
                final JsonReader reader = new JsonReader(new StringReader(response.content));
                // Lenient mode lets slightly malformed bodies parse instead of throwing.
                reader.setLenient(true);
                final JsonElement rootElement = JsonParser.parseReader(reader);
                if (rootElement.isJsonObject()) {
                    final JsonObject jsonObject = rootElement.getAsJsonObject();
                    // Returns null when "errors" is absent; a value that is present but not an
                    // array throws, and the catch below handles it.
                    final JsonArray errorArray = jsonObject.getAsJsonArray("errors");
                    if (errorArray != null && errorArray.size() != 0) {
                        // A first element that is not a primitive throws from getAsString, and the
                        // catch below handles it.
                        errorMessage = errorArray.get(0).getAsString();
                    }
                }
            } catch (RuntimeException e) {
                // Any Gson parse or type failure leaves errorMessage null, so the default message
                // applies.
                Debug.v("Unable to parse error response.");
            }
        }

        // An empty message string from the server also falls back to the default.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = defaultMessage;
        }

        return errorMessage;
    }

    /**
     * Package-visible entry point, so other classes in the package can reuse the error parsing.
     */
    static String getErrorOrDefault(final Response response, final String defaultString) {
        return getResponseErrorMessage(response, defaultString);
    }

    /**
     * POSTs to the passwords endpoint with the user attached. On success it stores the returned
     * reset_password_token on the user and saves it; updatePassword later refuses to run without
     * that token.
     */
    public static void changePassword(@NonNull final Context context, @NonNull final UserAsset userAsset, @Nullable NetworkClient.Callback callback) {
        Debug.v(userAsset);

        final NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            @Override
            public void success(final Response response) {
                final JsonElement rootElement = JsonParser.parseString(response.content);

                if (rootElement.isJsonObject()) {
                    final JsonObject jsonObject = rootElement.getAsJsonObject();
                    final String resetPasswordToken = jsonObject.get("reset_password_token").getAsString();
                    // An empty token marks the response unsuccessful, and nothing is saved.
                    if (TextUtils.isEmpty(resetPasswordToken)) {
                        response.successful = false;
                    } else {
                        userAsset.setResetPasswordToken(resetPasswordToken);
                        AssetHelper.saveUser(context, userAsset);
                    }
                } else {
                    // A body that is not a JSON object is treated as failure, and the user is left
                    // unchanged.
                    response.successful = false;
                }
            }

            @Override
            public void failed(final Response response) {
                // Uses the server's first error text when one is present, or the localized
                // reset-password failure message otherwise.
                response.message = getErrorOrDefault(response,
                        context.getString(R.string.ua_message_user_unable_to_reset_password));
            }
        };

        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://web-service.example/api/v3/passwords")
                .setUserAsset(userAsset)
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    public static void clearProgress(@NonNull final Context context, @NonNull View view, @NonNull UserAsset userAsset) {
        Debug.v("user: %s", userAsset);

        // The server reset runs asynchronously, and its callback handles the snackbar and the app
        // restart.
        resetUser(context, view, userAsset);
        // Local sync states for this user id are deleted straight away, without waiting for the
        // server reset to succeed.
        SyncUtils.deleteStates(context, String.valueOf(userAsset.getId()), 0L);
    }

    /**
     * Sends a DELETE with an empty body and the user attached. No PostExecuteTask is set, so the
     * response reaches the callback without being changed here.
     */
    public static void deleteAccount(@NonNull final Context context, @NonNull UserAsset userAsset,
                                     @NonNull NetworkClient.Callback callback) {
        Debug.v("Deleting user account");

        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.DELETE)
                .setUrl("https://web-service.example/api/v3/user")
                .setRequestBody("")
                .setUserAsset(userAsset)
                .setCallback(callback)
                .buildAndExecute();
    }

    public static void logout(@NonNull final Context context) {
        Debug.v();

        // If no stored user matches the active id, nothing happens: no upload, token clearing or
        // restart.
        final long userId = UserHelper.getActiveUser(context);
        final UserAsset userAsset = AssetHelper.loadUser(context, userId);
        if (userAsset != null) {
            // The reset runs inside the upload completion whatever the success flag says, so the
            // upload is attempted before the token is cleared and the app restarts.
            SyncUtils.uploadStates(context, userAsset, false, success -> {
                Debug.v();

                resetUserAndRestartApp(context, userAsset);
            });
        }
    }

    public static void registerUser(@NonNull final Context context, @NonNull final UserAsset userAsset, @Nullable NetworkClient.Callback callback) {
        Debug.v();

        // Requires a non-empty email and password, and requires the trimmed email to match
        // Android's address pattern. The trim applies only to the check; the untrimmed email is
        // what gets sent. On failure the callback receives a localized message and no request is
        // made.
        if (TextUtils.isEmpty(userAsset.getEmail())
                || TextUtils.isEmpty(userAsset.getPassword())
                || !Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches()) {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            return;
        }

        final NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            @Override
            public void success(final Response response) {
                // A body that cannot be turned into a UserAsset marks the whole registration
                // unsuccessful.
                final UserAsset newUser = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                Debug.v(newUser);
                if (newUser == null) {
                    response.successful = false;
                } else {
                    // Copies the submitted email onto the parsed user before the state download
                    // uses that user.
                    newUser.setEmail(userAsset.getEmail());
                    // The download result is used on the next line, so this call returns with its
                    // data rather than through a callback.
                    final AssetData assetData = SyncUtils.downloadStates(context, newUser, UserAsset.class);
                    // Only a successful download with at least one asset signs the user in. The
                    // first asset becomes the active user and gets the typed password. Any other
                    // outcome reports that registration succeeded but sign-in failed.
                    if (assetData.successful && assetData.assets.size() > 0) {
                        final UserAsset existingUser = (UserAsset) assetData.assets.get(0);
                        if (existingUser != null) {
                            existingUser.setPassword(userAsset.getPassword());
                            UserHelper.setActiveUser(context, existingUser.getId());
                        }
                    } else {
                        response.message = context.getString(R.string.ua_message_user_registered_successfully_signin_failed);
                        response.successful = false;
                    }
                }
            }

            @Override
            public void failed(final Response response) {
                // Uses the server's first error text when one is present, or the localized
                // registration failure message otherwise.
                response.message = getErrorOrDefault(response,
                        context.getString(R.string.ua_message_user_unable_to_register));
            }
        };

        // The request body is the toString form of the first name, email and password.
        final UserRegistration userRegistration = new UserRegistration(userAsset.getFirstName(), userAsset.getEmail(), userAsset.getPassword());
        Debug.v("userRegistration: %s", userRegistration);

        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://web-service.example/api/v3/registrations")
                .setRequestBody(userRegistration.toString())
                .setUserAsset(userAsset)
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Restarts the app.
     *
     * @param context context
     */
    public static void resetActivity(@NonNull final Context context) {
        // A package with no launcher activity returns null, and in that case no restart happens.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK allows starting from a non-Activity context. CLEAR_TASK and CLEAR_TOP drop
            // the existing back stack, so the launcher activity starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * POSTs to the reset endpoint with the user attached. The callback shows the outcome in a
     * snackbar on the given view and tracks an analytics event; only the success path restarts the
     * app.
     */
    private static void resetUser(@NonNull final Context context, @NonNull View view, @NonNull UserAsset userAsset) {
        Debug.v("Resetting user on api..");

        final NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void success(final Response response) {
                Debug.v("Resetting user success: %s", response);

                resetActivity(context);
                Snackbar.make(view, context.getString(R.string.your_progress_has_been_reset), Snackbar.LENGTH_LONG).show();

                final Map<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, properties);
                // The last reset time is recorded only on the success path.
                Analytics.getInstance().updateLastResetAt();
            }

            @Override
            public void failed(final Response response) {
                Debug.v("Resetting user error: %s", response);

                Snackbar.make(view, context.getString(R.string.could_not_reset_progress), Snackbar.LENGTH_LONG).show();

                final Map<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, properties);
            }
        };

        // No request body is set; the server identifies the user from the attached UserAsset.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://web-service.example/api/v3/user/reset")
                .setUserAsset(userAsset)
                .setCallback(callback)
                .buildAndExecute();
    }

    public static void resetUserAndRestartApp(@NonNull final Context context, @NonNull UserAsset userAsset) {
        Debug.v();

        // The token is cleared and saved first, so the relaunched app finds a signed-out user even
        // if a later step fails.
        userAsset.setAuthenticationToken(null);
        AssetHelper.saveUser(context, userAsset);

        // The Facebook logout runs only when the SDK is initialized, because LoginManager depends
        // on it.
        if (FacebookSdk.isInitialized()) {
            final LoginManager loginManager = LoginManager.getInstance();
            loginManager.logOut();
        }

        // This executor exists only to run the Credential Manager callback. Both callback paths
        // shut it down through the main-thread handler, so the thread does not outlive the
        // request.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        final ClearCredentialStateRequest clearCredentialStateRequest =
                new ClearCredentialStateRequest();
        final CredentialManager credentialManager = CredentialManager.create(context);
        // The clear request runs asynchronously, and resetActivity below does not wait for it to
        // finish.
        credentialManager.clearCredentialStateAsync(
                clearCredentialStateRequest,
                null,
                executor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        Debug.v("Unable to clear Google credential.");

                        handler.post(() -> executor.shutdown());
                    }

                    @Override
                    public void onResult(Void result) {
                        Debug.v("Google credential cleared.");

                        handler.post(() -> executor.shutdown());
                    }
                }
        );

        final Map<String, String> properties = new HashMap<>();
        // Sends an analytics identify call that carries a fixed result-code property.
        properties.put(context.getString(R.string.property_result_code), String.valueOf(203));
        Analytics.getInstance().identify(properties);

        resetActivity(context);
    }

    @SuppressLint("ApplySharedPref")
    public static void restoreUserForAppReset(@NonNull final Context context) {
        Debug.v();

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences.contains(SHARED_PREFS_DATA_RESET_USER)) {
            final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // Gson returns null for a null JSON string, which the null check below handles.
            final UserAsset userAsset = gson.fromJson(defaultSharedPreferences.getString(SHARED_PREFS_DATA_RESET_USER, null), UserAsset.class);
            Debug.v("Restored user: %s", userAsset);
            if (userAsset != null) {
                AssetHelper.saveUser(context, userAsset);
            }

            // The key is removed even when parsing gave no user. commit writes synchronously, so
            // the removal is on disk before the method returns.
            defaultSharedPreferences.edit().remove(SHARED_PREFS_DATA_RESET_USER).commit();
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void saveUserDataForAppReset(@NonNull final Context context, @NonNull final UserAsset userAsset) {
        Debug.v();

        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(SHARED_PREFS_DATA_RESET_USER, gson.toJson(userAsset))
                .commit();
    }

    public static void sendResetEmail(@NonNull final Context context, String email, @Nullable NetworkClient.Callback callback) {
        Debug.v(email);

        // Requires a non-empty email whose trimmed form matches Android's address pattern.
        // Otherwise the callback fails with a localized message and no request is made.
        if (TextUtils.isEmpty(email)
                || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            return;
        }

        final UserPasswordReset userPasswordReset = new UserPasswordReset(email);
        Debug.v("userPasswordReset: %s", userPasswordReset);

        // No UserAsset or PostExecuteTask is set; the callback receives the network response as it
        // is.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://web-service.example/api/v3/send_reset_email")
                .setRequestBody(userPasswordReset.toString())
                .setCallback(callback)
                .buildAndExecute();
    }

    public static void startSession(@NonNull final Context context, @NonNull final UserAsset userAsset, @Nullable NetworkClient.Callback callback) {
        Debug.v("email: %s, password: %s, facebook token: %s, callback: ",
                userAsset.getEmail(),
                userAsset.getPassword() == null ? null : "***",
                userAsset, callback);

        // Email and password are checked only when neither a Facebook token nor an admin login
        // token is present. For example, a Facebook token with an empty email passes this check.
        if (TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken())
                && TextUtils.isEmpty(userAsset.getAdminLoginToken())
                && (TextUtils.isEmpty(userAsset.getEmail())
                || TextUtils.isEmpty(userAsset.getPassword())
                || !Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches())) {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            return;
        }

        final NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            @Override
            public void success(final Response response) {
                // A body that cannot be turned into a UserAsset marks the session as unsuccessful.
                final UserAsset newUser = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                Debug.v(newUser);
                if (newUser == null) {
                    response.successful = false;
                } else {
                    Debug.v("Successfully started session.");
                    if (!TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken())) {
                        if (newUser.getId() == 0) {
                            // No account matched the Facebook token
                            response.message = context.getString(R.string.ua_message_unable_to_log_in_with_facebook_account);
                            response.successful = false;
                            return;
                        }
                        // The Facebook token from the request is copied onto the user before it is
                        // saved.
                        newUser.setFacebookAuthenticationToken(userAsset.getFacebookAuthenticationToken());
                    }
                    // Saving comes before setting the active id, so the active user always has a
                    // stored record. Purchase receipts are then downloaded, and the result of that
                    // download is ignored.
                    AssetHelper.saveUser(context, newUser);
                    UserHelper.setActiveUser(context, newUser.getId());

                    SyncUtils.downloadStates(context, newUser, PurchaseReceiptAsset.class);
                }
            }

            @Override
            public void failed(Response response) {
                // On any failure, the generic invalid-credentials message replaces whatever error
                // text the server returned.
                response.message = context.getString(R.string.ua_message_email_or_password_is_not_valid);
            }
        };

        // All four credential fields are sent, including empty ones. The server works out which
        // login method applies.
        final UserLogin userLogin = new UserLogin(userAsset.getEmail(), userAsset.getPassword(), userAsset.getFacebookAuthenticationToken(),
                userAsset.getAdminLoginToken());
        Debug.v("userLogin: %s", userLogin);

        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://web-service.example/api/v3/sessions")
                .setUserAsset(userAsset)
                .setRequestBody(userLogin.toString())
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    public static void updatePassword(@NonNull final Context context, @NonNull final UserAsset userAsset,
                                      @NonNull final String newPassword, @Nullable NetworkClient.Callback callback) {
        Debug.v(userAsset);

        // Requires the reset token stored by changePassword and a non-empty new password.
        // Otherwise the callback fails with a localized message and no request is made.
        if (TextUtils.isEmpty(userAsset.getResetPasswordToken()) || TextUtils.isEmpty(newPassword)) {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_user_unable_to_reset_password)));
            }
            return;
        }

        final NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            @Override
            public void success(final Response response) {
                final JsonElement rootElement = JsonParser.parseString(response.content);

                if (rootElement.isJsonObject()) {
                    final JsonObject jsonObject = rootElement.getAsJsonObject();
                    final String authenticationToken = jsonObject.get("authentication_token").getAsString();
                    // An empty token fails the response with a no-token message, and the user is
                    // left unsaved.
                    if (TextUtils.isEmpty(authenticationToken)) {
                        response.message = context.getString(R.string.api_user_account_no_token_returned);
                        response.successful = false;
                    } else {
                        // Stores the new authentication token and clears the reset token so it
                        // cannot be used again. The user is saved only on this path.
                        userAsset.setAuthenticationToken(authenticationToken);
                        userAsset.setResetPasswordToken(null);
                        AssetHelper.saveUser(context, userAsset);
                    }
                } else {
                    // A body that is not a JSON object also fails with the no-token message.
                    response.message = context.getString(R.string.api_user_account_no_token_returned);
                    response.successful = false;
                }
            }

            @Override
            public void failed(final Response response) {
                // Uses the server's first error text when one is present, or the localized
                // reset-password failure message otherwise.
                response.message = getErrorOrDefault(response,
                        context.getString(R.string.ua_message_user_unable_to_reset_password));
            }
        };

        // The PUT body carries the reset token and the new password. No UserAsset is attached to
        // the request.
        final UserPasswordReset userPasswordReset = new UserPasswordReset(userAsset.getResetPasswordToken(), newPassword);
        Debug.v("userPasswordReset: %s", userPasswordReset);

        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.PUT)
                .setUrl("https://web-service.example/api/v3/passwords")
                .setRequestBody(userPasswordReset.toString())
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }
}
