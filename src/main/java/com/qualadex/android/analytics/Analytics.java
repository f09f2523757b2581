/*
 * Collects the app's analytics and engagement SDK wiring into one process-wide object that starts
 * those SDKs, keeps user attributes in sync across them and queues events. Construction registers
 * a content observer, then reads the advertising identifier cached in preferences and starts a
 * background lookup that refreshes it. Construction then brings up Facebook, Firebase, Localytics,
 * Crashlytics, AppsFlyer, Apptimize, Zendesk and Airship. Per-SDK flags set during that setup gate
 * every later Localytics and Airship call, so updates sent to an SDK that did not start are
 * dropped. Event, identify, purchase, dimension and sync work is wrapped in AnalyticsInfo-based
 * tasks and handed to the inherited executor rather than run on the caller's thread.
 */
package com.qualadex.android.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.apptimize.Apptimize;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.BaseTaskExecutor;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;
import com.localytics.androidx.AnalyticsListenerAdapter;
import com.localytics.androidx.Localytics;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.AssociatedIdentifiers;
import com.urbanairship.push.NotificationActionButtonInfo;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.NotificationListener;
import com.urbanairship.push.PushMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import zendesk.core.Zendesk;

/**
 * Singleton: callers must run initialize once with the Application before any getInstance call,
 * and all other methods act on that one instance.
 */
public class Analytics extends BaseTaskExecutor {

    /**
     * Keys for Localytics custom dimensions.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocalyticsCustomDimensions {
        /**
         * Source-only int constants used as Localytics custom dimension indices, 0 to 14. The
         * session listener and the update methods below write them, and getLocalyticsDimension
         * reads them back by the same index.
         */
        int EMAIL = 0;
        int HIGHEST_OWNED_PRODUCT_TIER = 1;
        int TRIAL = 2;
        int WIFI = 3;
        int BETA = 4;
        int WEB_APP = 5;
        int APP_NAME = 6;
        int PAYMENT_METHOD = 7;
        int SUBSCRIPTION_PURCHASE_ORDER = 8;
        int SESSION_COUNT = 9;
        int ANSWERED_PRACTICE_QUESTIONS = 10;
        int WUX = 11;
        int USER_ACCOUNT_TYPE = 12;
        int USER_CLASSIFICATION = 13;
        int USER_INSTITUTION = 14;
    }

    /**
     * Inner, non-static holder for the advertising identifier and its limit-ad-tracking flag, as
     * filled in by updateAdInfo.
     */
    public class AdInfo {
        public String id;
        public boolean lat;
        AdInfo(String id, boolean lat) {
            this.id = id;
            this.lat = lat;
        }
    }

    /**
     * Preference keys under which updateAdInfo caches the identifier and flag, so a later start
     * can restore them before the background lookup finishes.
     */
    private static final String PREFS_ADINFO_ID = "prefs_adinfo_id";
    private static final String PREFS_ADINFO_LAT = "prefs_adinfo_lat";


    /**
     * Set once by initialize and never cleared.
     */
    private static Analytics sInstance;

    /**
     * Registered in the constructor against the purchase receipts URI only, without descendant
     * URIs.
     */
    @VisibleForTesting
    public DatabaseObserver mDatabaseObserver;

    public AppEventsLogger mFacebookLogger;
    public FirebaseAnalytics mFirebaseAnalytics;
    public AdInfo mAdInfo;

    /**
     * Each flag is set only after its SDK's setup code runs without being skipped, and is read
     * through the matching isXInitialized method.
     */
    private boolean mIsLocalyticsInitialized = false;
    private boolean mIsAirshipInitialized = false;
    private boolean mIsCrashlyticsInitialized = false;


    /**
     * Throws instead of creating lazily, because creation needs the Application passed to
     * initialize.
     */
    public static Analytics getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("Analytics not initialized!");
        }
        return sInstance;
    }

    /**
     * Synchronized so two threads racing to initialize cannot both construct an instance. A second
     * call is a no-op even with a different Application.
     */
    public synchronized static void initialize(@NonNull Application application) {
        if (sInstance == null) {
            // The no-argument Handler created in the constructor needs a Looper on the current
            // thread and throws without one, so a thread lacking a Looper gets one prepared here.
            if (Looper.myLooper() == null) Looper.prepare();
            sInstance = new Analytics(application);
        }
    }

    private Analytics(@NonNull Application application) {
        super(application);

        // The Handler is bound to the calling thread's Looper, so observer callbacks are delivered
        // on that thread.
        mDatabaseObserver = new DatabaseObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(DatabaseContract.PurchaseReceipts.CONTENT_URI, false, mDatabaseObserver);

        // Runs last, after the observer is registered, so all SDK setup happens inside
        // construction.
        setupThirdPartySDKs(application);
    }


    //
    // Initialization
    //

    @SuppressLint("StaticFieldLeak")
    @VisibleForTesting
    public void setupThirdPartySDKs(@NonNull Application application) {

        // Passing null loads any identifier cached by an earlier run, so mAdInfo can be set before
        // the Crashlytics keys below are written.
        updateAdInfo(application.getApplicationContext(), null);

        // Get Advertising Id in a background task, then update AdInfo
        new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
            // Runs off the main thread because the advertising-id lookup is blocking. Any failure
            // is logged and turns into a null result.
            @Override
            protected AdvertisingIdClient.Info doInBackground(Void... params) {
                try {
                    return AdvertisingIdClient.getAdvertisingIdInfo(application.getApplicationContext());
                } catch (Exception e) {
                    Debug.e(e);
                }
                return null;
            }

            // A null info here does not clear mAdInfo. updateAdInfo just falls back to the cached
            // preference values.
            @Override
            protected void onPostExecute(AdvertisingIdClient.Info info) {
                Debug.v();

                // Update AdInfo
                updateAdInfo(application.getApplicationContext(), info);
            }
        }.execute();

        //
        // Initialize other Third-Party SDKs
        //

        if (FacebookSdk.isInitialized()) {
            // The Facebook logger is only created when the Facebook SDK was already initialized
            // elsewhere. Otherwise mFacebookLogger stays null and flush does nothing.
            String applicationId = FacebookSdk.getApplicationId();
            Debug.v("Facebook App Id: %s", applicationId);
            mFacebookLogger = AppEventsLogger.newLogger(mContext, applicationId);
            AppEventsLogger.activateApp(application);
        }

        // Firebase is set up before FirebaseAnalytics, Remote Config and Crashlytics fetch their
        // instances, since those use the default FirebaseApp.
        FirebaseApp app = FirebaseApp.initializeApp(mContext);
        Debug.v("firebaseApp: %s", app);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // An empty builder applies the library's default fetch settings. Defaults come from the
        // XML resource, and both calls return immediately while the work completes asynchronously.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // A null product variable means Localytics is skipped entirely, leaving its flag false.
        String localyticsKey = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.localytics_key), null);
        Debug.v("Localytics key: %s", localyticsKey);
        if (localyticsKey != null) {
            Localytics.setOption("ll_app_key", localyticsKey);
            Localytics.autoIntegrate(application);
            // Called before each Localytics session opens. It refreshes the Wi-Fi and app-name
            // dimensions every time and seeds placeholder values on the first session.
            Localytics.setAnalyticsListener(new AnalyticsListenerAdapter() {
                @Override
                public void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume) {
                    Localytics.setCustomDimension(LocalyticsCustomDimensions.WIFI, String.valueOf(Utils.isWifiConnected(mContext)));
                    Localytics.setCustomDimension(LocalyticsCustomDimensions.APP_NAME, App.getInstance(mContext).getProductName());

                    // Resumed sessions are not counted, so SESSION_COUNT only grows on fresh
                    // opens. The increment runs through the executor, not inline.
                    if (!isResume) {
                        incrementCustomDimension(LocalyticsCustomDimensions.SESSION_COUNT);
                    }

                    // On the very first session the purchase, trial, beta and web-app dimensions
                    // get placeholders so they are never empty before the real values arrive.
                    if (isFirst) {
                        Localytics.setCustomDimension(LocalyticsCustomDimensions.HIGHEST_OWNED_PRODUCT_TIER, mContext.getString(R.string.value_na));
                        Localytics.setCustomDimension(LocalyticsCustomDimensions.SUBSCRIPTION_PURCHASE_ORDER, mContext.getString(R.string.value_na));
                        Localytics.setCustomDimension(LocalyticsCustomDimensions.TRIAL, mContext.getString(R.string.value_na));
                        Localytics.setCustomDimension(LocalyticsCustomDimensions.BETA, String.valueOf(false));
                        Localytics.setCustomDimension(LocalyticsCustomDimensions.WEB_APP, String.valueOf(false));
                    }
                }
            });
            mIsLocalyticsInitialized = true;
        }

        // Any exception here leaves the Crashlytics flag false but does not stop the remaining
        // SDKs from starting.
        try {
            final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.setCustomKey(mContext.getString(R.string.property_build_flavor), "production");
            firebaseCrashlytics.setCustomKey(mContext.getString(R.string.property_build_type), "release");
            firebaseCrashlytics.setCustomKey(mContext.getString(R.string.property_locale), Locale.getDefault().toString());
            firebaseCrashlytics.setCustomKey(mContext.getString(R.string.property_layout_direction), mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? "LTR" : "RTL");
            // mAdInfo here holds whatever the synchronous updateAdInfo call restored from
            // preferences, unless the background lookup has already delivered. On a first run it
            // can be null, and the key is then skipped.
            if (mAdInfo != null) {
                firebaseCrashlytics.setCustomKey(mContext.getString(R.string.property_advertising_id), mAdInfo.id);
            }
            mIsCrashlyticsInitialized = true;
        } catch (Exception e) {
            Debug.w("Crashlytics setup failed");
        }

        // AppsFlyer is started unconditionally, with debug logging off.
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.setDebugLog(false);
        appsFlyerLib.start(application, "YOUR_APPSFLYER_DEV_KEY");

        // Apptimize is set up only when its key is configured, but later
        // Apptimize.setUserAttribute calls are not gated on this.
        String apptimizeKey = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.apptimize_key), null);
        if (apptimizeKey != null) {
            Debug.v("Apptimize key: %s", apptimizeKey);
            Apptimize.setup(mContext, apptimizeKey);
        }

        // Zendesk
        String zendeskUrl = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.zendesk_url), null);
        // Zendesk is initialized only when all three values are present. Any single missing value
        // skips it.
        String zendeskAppId = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.zendesk_app_id), null);
        String zendeskClientId = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.zendesk_client_id), null);
        if (zendeskUrl != null && zendeskAppId != null && zendeskClientId != null) {
            Debug.v("Zendesk init(zendeskUrl: %s, zendeskAppId: %s,zendeskClientId: %s)", zendeskUrl, zendeskAppId, zendeskClientId);
            Zendesk.INSTANCE.init(mContext, zendeskUrl, zendeskAppId, zendeskClientId);
        }

        // Airship (the app's takeOff callback is missing; the stand-in needs no takeOff)
        setAirshipInitialized(UAirship.shared());
    }

    public boolean isAirshipInitialized() {
        return mIsAirshipInitialized;
    }

    public boolean isCrashlyticsInitialized() {
        return mIsCrashlyticsInitialized;
    }

    public boolean isLocalyticsInitialized() {
        return mIsLocalyticsInitialized;
    }

    /**
     * Marks Airship usable for setAirshipAttribute and updatePurchasedPackageInfo, then attaches
     * listeners. Only the opened and posted callbacks produce analytics events, and the others
     * just log.
     */
    public void setAirshipInitialized(@NonNull UAirship airship) {
        Debug.v();

        mIsAirshipInitialized = true;

        airship.getPushManager().addPushTokenListener((String token) -> {
            Debug.v("Airship - Token: %s", token);
        });
        airship.getPushManager().addPushListener((PushMessage message, boolean notificationPosted) -> {
            Debug.v("Airship - Notification received");
        });
        // setNotificationListener holds a single listener, so this replaces any listener
        // registered earlier, unlike the add calls above.
        airship.getPushManager().setNotificationListener(new NotificationListener() {
            @Override
            public void onNotificationBackgroundAction(@NonNull NotificationInfo notificationInfo, @NonNull NotificationActionButtonInfo buttonInfo) {
                Debug.v("Airship - Notification Background Action Tapped");
            }
            @Override
            public void onNotificationDismissed(@NonNull NotificationInfo notificationInfo) {
                Debug.v("Airship - Notification Dismissed");
            }
            @Override
            public boolean onNotificationForegroundAction(@NonNull NotificationInfo notificationInfo, @NonNull NotificationActionButtonInfo buttonInfo) {
                Debug.v("Airship - Notification Tapped");
                return false;
            }
            @Override
            public boolean onNotificationOpened(@NonNull NotificationInfo notificationInfo) {
                // The opened and posted callbacks share trackPushNotification and differ only in
                // the event name resource.
                Debug.v("Airship - Notification Opened");
                trackPushNotification(mContext, notificationInfo, R.string.event_opened_push_notification_message);
                return false;
            }
            @Override
            public void onNotificationPosted(@NonNull NotificationInfo notificationInfo) {
                Debug.v("Airship - Notification Posted");
                trackPushNotification(mContext, notificationInfo, R.string.event_received_push_notification_message);
            }
        });
    }


    //
    // Setter
    //

    /**
     * Sets an attribute including it in all requests to Airship.
     *
     * @param attributeKey The attribute key.
     * @param attributeValue The attribute value.
     */
    public void setAirshipAttribute(@NonNull String attributeKey, @NonNull String attributeValue) {
        Debug.v("attributeKey: %s, attributeValue: %s", attributeKey, attributeValue);
        // When Airship did not start, the attribute is silently dropped.
        if (isAirshipInitialized()) {
            UAirship.shared().getAnalytics().editAssociatedIdentifiers()
                    .addIdentifier(attributeKey, attributeValue)
                    .apply();
        }
    }

    //
    // Analytics
    //

    /**
     * Adds an identify call/event to the queue.
     *
     * @param properties The user attributes
     */
    public void identify(@NonNull Map<String, String> properties) {
        Debug.v();
        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        // The properties map is copied, so later changes by the caller do not affect the queued
        // task.
        analyticsInfo.eventProperties = new HashMap<>(properties);
        BaseAnalyticsTask task = new IdentifyTask(mContext);
        task.initAnalyticsTask(analyticsInfo);
        mExecutorService.execute(task);
    }

    /**
     * Increments the current numeric value of a custom dimension by one.
     * Executed on a background thread.
     */
    public void incrementCustomDimension(int customDimension) {
        // The task only carries the dimension index. Reading the current value and adding one
        // happen inside IncrementCustomDimensionTask on the executor.
        Debug.v();
        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        analyticsInfo.customDimension = customDimension;
        BaseAnalyticsTask task = new IncrementCustomDimensionTask(mContext);
        task.initAnalyticsTask(analyticsInfo);
        mExecutorService.execute(task);
    }

    /**
     * Increments the Localytics profile attribute designated by the StringResId.
     *
     * @param keyResourceId string res id for the profile key to be incremented
     * @param increment     amount to increment the value
     */
    public void incrementProfileProperty(int keyResourceId, long increment) {
        Debug.v();
        // The key is resolved from resources only when Localytics is running. Otherwise the call
        // does nothing.
        if (isLocalyticsInitialized()) {
            final String key = mContext.getString(keyResourceId);
            Localytics.incrementProfileAttribute(key, increment);
        }
    }

    /**
     * Sets the last time progress in all tests was reset
     */
    public void updateLastResetAt() {
        // One timestamp is computed and sent to both Localytics and Airship, so the two always
        // receive the same reset time.
        Debug.v();

        // Save the reset date and time
        final String resetDateTime = Utils.formatCalendarAsISO8601(Calendar.getInstance(), true, false);

        // Update Localytics
        if (isLocalyticsInitialized()) {
            final String key = mContext.getString(R.string.property_last_progress_reset);
            Localytics.setProfileAttribute(key, resetDateTime);
        }

        // Update Airship
        setAirshipAttribute(mContext.getString(R.string.property_last_progress_reset), resetDateTime);
    }

    /**
     * Update the PurchaseOrder the user is enrolled in.
     */
    public void updatePurchasedPackageInfo() {
        // Reads the active user's owned packages and purchase orders and pushes them to
        // Localytics, Airship and Apptimize. Nothing is sent when there is no active user.
        Debug.v();

        // Obtain info
        final UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (user != null) {

            // Owned Packages
            String ownedProducts = UserHelper.getOwnedPackagesString(mContext, user);
            Debug.v("ownedProducts: %s", ownedProducts);

            // PurchaseOrders
            final int highestTierKeyResourceId = R.string.property_highest_owned_product_tier;
            // The tier and subscription orders are looked up by the category strings passed here.
            PurchaseOrderAsset highestTierPOAsset = AssetHelper.loadPurchaseOrderHighestOwned(mContext.getContentResolver(), user, "Tiered Pricing");
            final int subsKeyResourceId = R.string.property_subscription_purchase_order;
            PurchaseOrderAsset activeSubscriptionPOAsset = AssetHelper.loadPurchaseOrderHighestOwned(mContext.getContentResolver(), user, "Subscription");
            // With no owned subscription, the free purchase order is reported instead, so the
            // subscription value is only empty when neither exists.
            if (activeSubscriptionPOAsset == null) {
                activeSubscriptionPOAsset = AssetHelper.loadPurchaseOrderFree(mContext.getContentResolver());
            }

            // Purchase Orders Analytics Code
            String highestTierPOValueString = getPurchaseOrderAnalyticsCode(highestTierPOAsset);
            Debug.v("highestTierKeyResourceId: %s, tiersPOValueString: %s", highestTierKeyResourceId, highestTierPOValueString);
            // Codes take the form built by getPurchaseOrderAnalyticsCode, and a missing order
            // yields an empty string.
            String activeSubsPOValueString = getPurchaseOrderAnalyticsCode(activeSubscriptionPOAsset);
            Debug.v("subsKeyResourceId: %s, subsPOValueString: %s", subsKeyResourceId, activeSubsPOValueString);

            // Localytics
            if (isLocalyticsInitialized()) {

                // Profile attributes are skipped for empty codes, but the custom dimensions below
                // are set even to an empty string, overwriting the first-session placeholder.
                Localytics.setProfileAttribute(mContext.getString(R.string.property_upgraded_packages), ownedProducts);
                if (!TextUtils.isEmpty(highestTierPOValueString)) {
                    Localytics.setProfileAttribute(mContext.getString(highestTierKeyResourceId), highestTierPOValueString);
                }
                if (!TextUtils.isEmpty(activeSubsPOValueString)) {
                    Localytics.setProfileAttribute(mContext.getString(subsKeyResourceId), activeSubsPOValueString);
                }

                Localytics.setCustomDimension(LocalyticsCustomDimensions.HIGHEST_OWNED_PRODUCT_TIER, highestTierPOValueString);
                Localytics.setCustomDimension(LocalyticsCustomDimensions.SUBSCRIPTION_PURCHASE_ORDER, activeSubsPOValueString);
            }

            // Airship
            if (isAirshipInitialized()) {
                // Airship receives the owned packages and the subscription code, but not the
                // highest-tier code.
                AssociatedIdentifiers.Editor identifiersEditor = UAirship.shared().getAnalytics().editAssociatedIdentifiers();
                identifiersEditor.addIdentifier(mContext.getString(R.string.property_upgraded_packages), ownedProducts);
                if (!TextUtils.isEmpty(activeSubsPOValueString)) {
                    identifiersEditor.addIdentifier(mContext.getString(subsKeyResourceId), activeSubsPOValueString);
                }
                identifiersEditor.apply();
            }

            // Apptimize
            if (highestTierPOAsset != null) {
                // Apptimize gets the full purchase order name rather than the short code used for
                // the other SDKs.
                Apptimize.setUserAttribute(mContext.getString(highestTierKeyResourceId), highestTierPOAsset.getName());
            }
            if (activeSubscriptionPOAsset != null) {
                Apptimize.setUserAttribute(mContext.getString(subsKeyResourceId), activeSubscriptionPOAsset.getName());
            }
        }
    }

    /**
     * Update the user trial status
     */
    public void updateTrialStatus() {
        // Reports true if any owned purchase order's receipt is in trial mode. With no active user
        // or no orders, false is reported.
        Debug.v();

        // Start with user not in trial and then check if any current PurchaseOrder is in trial
        boolean isTrial = false;
        final UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (user != null) {
            // Stops at the first trial receipt, since one is enough to mark the user as in trial.
            for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(), user, null, false, true, false, false, false)) {
                if (purchaseOrder.getPurchaseReceipt().isTrialMode()) {
                    isTrial = true;
                    // trial found, exit iteration
                    break;
                }
            }
        }

        // Update Localytics
        if (isLocalyticsInitialized()) {
            // The same string, "true" or "false", goes to the Localytics profile and dimension,
            // Airship and Apptimize. Only Apptimize is sent without an initialization check.
            Localytics.setProfileAttribute(mContext.getString(R.string.property_trial), String.valueOf(isTrial));
            Localytics.setCustomDimension(LocalyticsCustomDimensions.TRIAL, String.valueOf(isTrial));
        }

        // Update Airship
        setAirshipAttribute(mContext.getString(R.string.property_trial), String.valueOf(isTrial));

        // Update Apptimize
        Apptimize.setUserAttribute(mContext.getString(R.string.property_trial), String.valueOf(isTrial));
    }


    /**
     * Flushes queued Facebook events to the server.
     */
    private void flush() {
        // Only Facebook events are flushed here, and only when the Facebook logger was created
        // during setup.
        Debug.v();
        if (mFacebookLogger != null) {
            mFacebookLogger.flush();
        }
    }

    public void flush(long duration) {
        // The argument is subtracted from the current epoch milliseconds and divided by 1000, so
        // it is read as a start time in milliseconds. For example, a start 90,000 ms earlier adds
        // 90 to the usage-time profile attribute.
        incrementProfileProperty(R.string.property_usage_time, (System.currentTimeMillis() - duration) / 1000); // duration in seconds
        flush();
    }

    /**
     * Gets the custom dimension string value.
     *
     * @param dimension The dimension to get
     * @return the value associated with the dimension.
     */
    public String getLocalyticsDimension(int dimension) {
        // Returns null when Localytics is not running, and otherwise whatever Localytics holds for
        // that index.
        return (isLocalyticsInitialized()) ? Localytics.getCustomDimension(dimension) : null;
    }

    /**
     * Gets the custom dimension integer value.
     *
     * @param dimension The dimension to get
     * @return the {@link Integer} value associated with the dimension.
     */
    public int getLocalyticsDimensionAsInt(int dimension) {
        // A null or non-numeric value makes parseInt throw, so an unset dimension or Localytics
        // not running both give 0.
        try {
            return Integer.parseInt(getLocalyticsDimension(dimension));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A purchase order named "Premium" with id 42 becomes "Pr (42)". A null order becomes an empty
     * string, which callers treat as nothing to report.
     */
    @NonNull
    @VisibleForTesting
    public String getPurchaseOrderAnalyticsCode(@Nullable PurchaseOrderAsset purchaseOrderAsset) {
        // Analytics code is made of first 2 characters of PurchaseOrder's name, followed by id between parenthesis.
        return (purchaseOrderAsset == null ? "" : StringUtils.left(purchaseOrderAsset.getName(), 2) + " (" + purchaseOrderAsset.getId() + ")");
    }

    /**
     * Adds a purchase event to the queue.
     *
     * @param revenueCents The priceCents of the purchase
     * @param properties   The properties
     */
    public void trackPurchase(long revenueCents, @NonNull HashMap<String, String> properties) {
        Debug.v();
        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        analyticsInfo.priceCents = revenueCents;
        // Both the revenue in cents and a copy of the properties travel in the task, which runs
        // later on the executor.
        analyticsInfo.eventProperties = new HashMap<>(properties);
        BaseAnalyticsTask task = new TrackPurchaseTask(mContext);
        task.initAnalyticsTask(analyticsInfo);
        mExecutorService.execute(task);
    }

    /**
     * Submits an analytics event with the asset's properties.
     *
     * @param eventNameResId The name of the event.
     */
    public <T extends Asset> void trackEvent(@StringRes int eventNameResId, @NonNull T asset) {
        Debug.v("traceEvent(asset: %s)", asset);

        // Only CertificationAsset contributes properties (id, number and name). Any other asset
        // type is sent with an empty property map.
        HashMap<String, String> properties = new HashMap<>();
        if (asset instanceof CertificationAsset) {
            CertificationAsset certificationAsset = (CertificationAsset) asset;
            properties.put(mContext.getString(R.string.property_certification_id), String.valueOf(certificationAsset.getId()));
            properties.put(mContext.getString(R.string.property_certification_number), certificationAsset.getCertificateNumber());
            properties.put(mContext.getString(R.string.property_certification_name), certificationAsset.getName());
        }
        trackEvent(eventNameResId, properties);
    }

    /**
     * Convenience overload that sends the event with no properties.
     */
    public void trackEvent(@StringRes int eventNameResId) {
        Debug.v();
        trackEvent(eventNameResId, new HashMap<String, String>());
    }

    /**
     * Submits an analytics event on a background thread.
     *
     * @param eventNameResId The name of the event.
     * @param properties     The properties of the event.
     */
    public void trackEvent(@StringRes int eventNameResId, @NonNull Map<String, String> properties) {
        Debug.v();

        final AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        // The event name is resolved from resources on the calling thread, and the properties are
        // copied, so the queued task has no link to the caller's objects.
        analyticsInfo.event = mContext.getString(eventNameResId);
        analyticsInfo.eventProperties = new HashMap<>(properties);

        // Queue the event for background processing
        BaseAnalyticsTask task = new TrackEventTask(mContext);
        task.initAnalyticsTask(analyticsInfo);
        mExecutorService.execute(task);
    }

    /**
     * Syncs analytics data on a background thread.
     */
    public void syncAnalyticsData() {
        // Unlike the other queued tasks, this one takes no AnalyticsInfo.
        Debug.v();
        SyncDataTask task = new SyncDataTask(mContext);
        mExecutorService.execute(task);
    }

    private void trackPushNotification(@NonNull Context context, @NonNull NotificationInfo pushMessage, @StringRes int event) {
        Debug.v(pushMessage);

        // Send message title with event to analytics
        String messageId = String.valueOf(pushMessage.getNotificationId());
        // The numeric notification id is sent as a string, alongside the push message title, under
        // the message id and title property keys.
        String messageTitle = pushMessage.getMessage().getTitle();
        Debug.v("message(id: %s, title: %s)", messageId, messageTitle);

        HashMap<String, String> analyticsProperties = new HashMap<>();
        analyticsProperties.put(context.getString(R.string.property_message_id), messageId);
        analyticsProperties.put(context.getString(R.string.property_message_title), messageTitle);
        trackEvent(event, analyticsProperties);
    }

    public void tagScreen(@NonNull Activity activity, @NonNull String screenTag) {
        Debug.v("screenTag: %s", screenTag);

        // Localytics
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            // The Localytics check goes through the singleton, which is this same instance once
            // initialize has run.
            Localytics.tagScreen(screenTag);
        }

        // Firebase
        if (mFirebaseAnalytics != null) {
            // Firebase is tagged whenever its instance exists, independent of the Localytics flag.
            mFirebaseAnalytics.setCurrentScreen(activity, screenTag, null);
        }
    }

    /**
     * Truncates to 40 characters for keys or 100 for values, then lowercases with the root locale
     * and turns spaces into underscores. For example, "Opened Push Message" becomes
     * "opened_push_message". Null becomes "".
     */
    @NonNull
    static String getFirebaseEventValidValue(@Nullable String value, boolean isKey) {
        String validValue;
        if (value != null) {
            int size = isKey ? 40 : 100;
            validValue = value.length() > size ? value.substring(0, size) : value;
            // Truncation happens before the replacement, which keeps the length, so the size limit
            // still holds afterwards.
            validValue = validValue.toLowerCase(Locale.ROOT).replaceAll(" ", "_");
        } else {
            validValue = "";
        }
        return validValue;
    }

    @SuppressLint("ApplySharedPref")
    private void updateAdInfo(@NonNull Context context, @Nullable AdvertisingIdClient.Info info) {
        Debug.v("info: %s", info);
        // Uses the default shared preferences of the application context, and commit writes
        // synchronously.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A fresh lookup result overwrites both the cache and mAdInfo.
        if (info != null) {
            preferences.edit().putString(PREFS_ADINFO_ID, info.getId()).putBoolean(PREFS_ADINFO_LAT, info.isLimitAdTrackingEnabled()).commit();
            mAdInfo = new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } else if (preferences.contains(PREFS_ADINFO_ID) && preferences.contains(PREFS_ADINFO_LAT)) {
            // With no fresh result, mAdInfo is restored only when both keys were cached. If
            // neither branch applies, mAdInfo keeps its previous value, which is null on first
            // launch.
            mAdInfo = new AdInfo(preferences.getString(PREFS_ADINFO_ID, null), preferences.getBoolean(PREFS_ADINFO_LAT, false));
        }
    }
}
