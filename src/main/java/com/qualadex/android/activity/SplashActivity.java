/*
 * Acts as the launcher: SplashActivityLoader runs with the intent's extras, and when it delivers,
 * the active user decides the next screen. A user with no stored record or no authentication token
 * is sent to the account screen for a result. A successful sign-in reruns the same loader with a
 * forced sync; a cancelled one closes the app. Otherwise the results either stop the app with an
 * offline message or start home, and the splash screen then finishes.
 */
package com.qualadex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.UserAction;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.UserAsset;

/**
 * The launcher: loads the user (states, sync, purchases) with SplashActivityLoader, then opens home for
 * a signed-in user, or the sign-in screen first and, once signed in, loads again and opens home.
 */
public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    /**
     * The same id in initLoader and restartLoader means a restart replaces the first load instead
     * of running beside it.
     */
    private static final int LOADER_SPLASH = 1;

    // FragmentFactory.startUserAccountActivityForResults' request code
    private static final int REQUEST_USER_ACCOUNT = 71;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.app_name));
        ((ViewGroup) findViewById(R.id.container)).addView(new ProgressBar(this),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // initLoader reuses a running loader with this id, so a recreated activity gets the same
        // results without loading again.
        LoaderManager.getInstance(this).initLoader(LOADER_SPLASH, getIntent().getExtras(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_USER_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // Signed in: load the user's states and content, then go home
                Bundle args = new Bundle();
                args.putBoolean(MessageHelper.ARGS_FORCE_SYNC, true);
                // restartLoader drops the old loader so the forced-sync args are used; initLoader
                // would keep the first loader and its old args.
                LoaderManager.getInstance(this).restartLoader(LOADER_SPLASH, args, this);
            } else {
                // Leaving the account screen without signing in also closes the launcher.
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items keeps the toolbar without options while loading.
        return true;
    }

    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, @Nullable Bundle args) {
        return new SplashActivityLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, @Nullable SplashLoaderResults results) {
        Debug.v("results: %s", results);
        // With null results nothing happens and the progress bar stays.
        if (results == null) {
            return;
        }

        // The user is read again on each delivery, so the load after sign-in sees the new token.
        UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        if (user == null || TextUtils.isEmpty(user.getAuthenticationToken())) {
            // Signed out: sign in, or the welcome for a user new to this device
            FragmentFactory.startUserAccountActivityForResults(this, getIntent(), null, user == null ? UserAction.USER_WELCOME : UserAction.USER_SIGN_IN);
        } else if (results.requiresOnlineConnection) {
            // Too long without a sync, and the sync failed
            Toast.makeText(this, R.string.offline_message, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The launching intent goes on with the results, and finishing takes the splash screen
            // off the back stack.
            FragmentFactory.startHomeActivity(this, getIntent(), results);
            finish();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
    }
}
