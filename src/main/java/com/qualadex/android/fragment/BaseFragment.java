/*
 * Base for the app's fragments. In onCreate it captures the host activity, the fragment and loader
 * managers, a main-thread Handler and the navigation item from the arguments, and it builds a
 * receiver for a sync-completed broadcast. The receiver is registered in onResume and unregistered
 * in onPause, so syncContentCompleted only runs while the fragment is resumed. The class supplies
 * a blank loader and no-op loader callbacks that subclasses override by id, and it forwards
 * toolbar and search updates to the host BaseActivity. It tracks the network callbacks it
 * registers so that onDestroy can unregister them, and subclasses implement updateView to refresh
 * their views for a loader id.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Implements the click and loader callbacks so subclasses can pass this as listener and
 * LoaderCallbacks directly.
 */
public abstract class BaseFragment extends Fragment implements
    View.OnClickListener, LoaderManager.LoaderCallbacks {
    // Shared keys to pass data between components
    public static final String KEY_ID = "key_id";

    /**
     * Holds each callback registered through registerForNetworkCallbacks until it is unregistered
     * one by one. onDestroy unregisters whatever is still listed.
     */
    private ArrayList<ConnectivityManager.NetworkCallback> mNetworkCallbacks = new ArrayList<>();

    // Listens for the content sync completed broadcast
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * The host activity, assigned in onCreate and null before it. The casts to BaseActivity
     * further down assume the host is one.
     */
    public Context mContext;
    protected Handler mHandler;
    protected FragmentManager mChildFragmentManager;
    public FragmentManager mFragmentManager;
    protected NavigationItemAsset mNavigationItemAsset;
    protected LoaderManager mLoaderManager;
    protected String mTitle;
    protected View mView;

    /**
     * Only acts when the host is a BaseActivity and a navigation item exists. It tells the
     * activity whether the item's destination supports the static content view.
     */
    private void updateToolbar() {
        Debug.v();

        if (mContext instanceof BaseActivity) {
            final BaseActivity activity = ((BaseActivity) mContext);
            if (mNavigationItemAsset != null) {
                activity.updateToolbarContent(NavigationDestination.isStaticContentViewSupported(mNavigationItemAsset.getNavigationDestination()));
            }
        }
    }

    public NavigationItemAsset getNavigationItemAsset() {
        return mNavigationItemAsset;
    }

    public String getToolbarTitle() {
        return mTitle;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Debug.v("mView: %s", mView);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Enable this fragment to add items to the menu
        setHasOptionsMenu(true);

        // The fragment is attached by onCreate, so getActivity returns the host here.
        mContext = getActivity();
        mFragmentManager = getParentFragmentManager();
        mChildFragmentManager = getChildFragmentManager();
        mLoaderManager = LoaderManager.getInstance(this);
        // A Handler built without a Looper binds to the current thread's looper. onCreate runs on
        // the main thread, so work posted to it runs on the UI thread.
        mHandler = new Handler();

        // Fetch incoming arguments
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, mNavigationItemAsset stays null. updateToolbar checks for this,
            // but subclasses that dereference it do not.
            mNavigationItemAsset = (NavigationItemAsset) arguments.getParcelable("key_navigation_item_asset");
        }

        Debug.v("navigationItem: %s", mNavigationItemAsset);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Debug.v("Broadcast received: %s", intent);

                final String action = intent.getAction();

                // The receiver is only registered with a filter for this single action, so the
                // action is set, and the switch has exactly one case.
                switch (action) {
                    case "com.gwhizmobile.mghpretestneurology.SYNC_CONTENT_COMPLETED":
                        Debug.v();
                        syncContentCompleted();
                        break;
                }
            }
        };
    }

    @NonNull
    @Override
    public Loader onCreateLoader(final int id, final Bundle bundle) {
        Debug.v(id);

        // A bare Loader that never delivers results. It gives LoaderManager a non-null loader for
        // ids that a subclass does not handle.
        return new Loader(mContext); // Return blank
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();

        // The toolbar is refreshed each time the options menu is built, which keeps it in step
        // with the current fragment.
        updateToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        // Releases every network callback still registered, so ConnectivityManager keeps no
        // references to a destroyed fragment.
        unregisterForNetworkCallbacks();
    }

    @Override // LoaderCallbacks
    public void onLoadFinished(@NonNull final Loader loader, final Object data) {
        Debug.v(loader);
    }

    @Override // LoaderCallbacks
    public void onLoaderReset(final Loader loader) {
        Debug.v();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Debug.v(item);

        // Handle item selection
        if (item.getItemId() == R.id.action_talk_to_an_expert) {
            // Start the email intent
            new Utils.SupportEmailIntentBuilder((Activity) mContext).startIntent();

            // We handled this menu item
            return true;
        }

        // Items other than the expert-contact action go to the default handling, which reports
        // them as not consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // The null check mirrors the one in onResume. The receiver is created in onCreate, so the
        // register and unregister calls pair up.
        if (mBroadcastReceiver != null) {
            Debug.v("Unregistering receiver");
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // The filter admits only the sync-completed action, which is the only case the receiver
        // handles.
        if (mBroadcastReceiver != null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.gwhizmobile.mghpretestneurology.SYNC_CONTENT_COMPLETED");

            Debug.v("Registering receiver");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        ((BaseActivity) mContext).hideToolbar(false);

        ((BaseActivity) mContext).checkUpgradeFab();
    }

    /**
     * Registers for network changes with a request built from the builder's defaults and forwards
     * them to notification as true on available and false on lost. It returns null when no
     * ConnectivityManager is available. Callers keep the returned callback so they can release it
     * early through unregisterForNetworkCallbacks(callback).
     */
    @Nullable
    ConnectivityManager.NetworkCallback registerForNetworkCallbacks(@NonNull final NetworkConnectivityNotification notification) {
        Debug.v();

        ConnectivityManager.NetworkCallback networkCallback = null;

        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Debug.v();

                    if (mHandler != null) {
                        // ConnectivityManager calls onAvailable and onLost off the main thread.
                        // Posting through mHandler lets notification touch views safely.
                        mHandler.post(() -> notification.networkStatusChanged(true)); // run this on the main UI thread
                    }
                }

                @Override
                public void onLost(Network network) {
                    Debug.v();

                    if (mHandler != null) {
                        mHandler.post(() -> notification.networkStatusChanged(false)); // run this on the main UI thread
                    }
                }
            };

            // Here we are creating a network request and registering a callback for network changes
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);

            // Recorded so that onDestroy can unregister it if the caller never does.
            mNetworkCallbacks.add(networkCallback);
        }

        return networkCallback;
    }

    /**
     * Delegates the fragment switch to FragmentFactory, so the host must be an Activity.
     */
    public void setFragment(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v();

        FragmentFactory.setFragment((Activity) mContext, navigationItem);
    }

    void setSearchViewQuery(@Nullable final String q) {
        ((BaseActivity) mContext).setSearchViewQuery(q, false);
    }

    /**
     * Always stores the title, so getToolbarTitle returns it even inside the home activities. Only
     * other hosts have their toolbar updated. For example, setToolbarTitle("Notes") in
     * HomeActivity sets mTitle to "Notes" and leaves the toolbar unchanged.
     */
    public void setToolbarTitle(@Nullable final String title) {
        // Store last set title
        mTitle = title;

        // Check if we are in the context of the home activity
        final boolean isHomeActivity = mContext instanceof HomeActivity
            || mContext instanceof HomeWidgetActivity;

        Debug.v("isHomeActivity: %b, title: %s", isHomeActivity, mTitle);

        if (!isHomeActivity) {
            // We are an external fragment. Update toolbar.
            ((BaseActivity) mContext).setToolbarTitle(mTitle);
        }

        // We are a widget fragment. No toolbar to update.
    }

    /**
     * Called by the broadcast receiver while the fragment is resumed. The base version only logs,
     * and subclasses override it to reload.
     */
    public void syncContentCompleted() {
        Debug.v();
    }

    /**
     * The callback is removed from the list before it is unregistered, so onDestroy will not
     * unregister it a second time.
     */
    void unregisterForNetworkCallbacks(@NonNull final ConnectivityManager.NetworkCallback networkCallback) {
        Debug.v();

        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            mNetworkCallbacks.remove(networkCallback);

            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Iterates over the callbacks still listed. Ones already released through the single-callback
     * variant were removed from the list earlier.
     */
    private void unregisterForNetworkCallbacks() {
        Debug.v();

        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null && mNetworkCallbacks.size() > 0) {
            for (ConnectivityManager.NetworkCallback networkCallback : mNetworkCallbacks) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    /**
     * Subclasses call this with a loader id once that loader's data is stored, and refresh the
     * matching views.
     */
    public abstract void updateView(final int loaderId);
}
