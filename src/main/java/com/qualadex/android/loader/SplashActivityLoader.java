/*
 * Prepares everything the splash screen needs on a background thread and returns it as a
 * SplashLoaderResults. loadInBackground rebuilds the app singletons and sync account. For an
 * active user it downloads flashcard states, refreshes the analytics identity, and replays billing
 * purchases through a client on the main thread, waiting on a latch for up to 20 seconds. It then
 * checks the offline allowance via requiresOnlineConnection and pads the run to START_DELAY. The
 * result is cached in mSplashLoaderResults, and onStartLoading only forces a load while that cache
 * is empty.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.apptimize.Apptimize;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TopicsMigrationHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.App;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An {@link AsyncTaskLoader} that loads what is necessary on the splash screen
 * before the user can move along into the application.
 */
public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {

  /**
   * The minimum duration of the splash loading, in milliseconds.
   */
  private static final long START_DELAY = 2000;

  /**
   * The loader arguments.
   */
  private Bundle mArgs;

  /**
   * The loader result.
   */
  private SplashLoaderResults mSplashLoaderResults;

  /**
   * args may be null; every read of mArgs in loadInBackground is guarded by a null check, so a
   * loader without arguments takes the default branches.
   */
  public SplashActivityLoader(@NonNull final Context context, @Nullable final Bundle args) {
    super(context);
    mArgs = args;
  }

  /**
   * Helper to check if the user has gone too long without syncing and must connect online.
   *
   * @param context An application {@link Context}.
   * @return {@code true} if an online connection is required, {@code false} otherwise.
   */
  private boolean requiresOnlineConnection(@NonNull final Context context) {
    Debug.v();

    final int userEmail = UserHelper.getActiveUser(context);
    final UserAsset userAsset = AssetHelper.loadUser(context, userEmail);
    // Stays false when there is no active user asset, so a device with no user never demands a
    // connection.
    boolean requiresOnlineConnection = false;
    if (userAsset != null) {

      // The allowance is the largest getDaysInPeriod across the user's certifications; for periods
      // of 30 and 90 days it becomes 90. With no certifications, or only zero periods, it stays 0
      // and the check below is skipped.
      int maxNonSyncDays = 0;
      final ArrayList<UserCertificationAsset> userCertifications = AssetHelper
          .loadUserCertifications(context, false, false);
      for (final UserCertificationAsset userCertificationAsset : userCertifications) {
        final int maxDays = userCertificationAsset.getCertificationAsset().getDaysInPeriod();
        if (maxDays > maxNonSyncDays) {
          maxNonSyncDays = maxDays;
        }
      }
      Debug.v("maxNonSyncDays: %d", maxNonSyncDays);

      if (maxNonSyncDays > 0) {
        // The stored last-update time is in seconds, so it is scaled to milliseconds before
        // comparing with currentTimeMillis. With a 30-day allowance the limit is 2,592,000,000 ms;
        // a last update 31 days ago exceeds it and returns true, while exactly 30 days does not.
        final long lastUpdateAtForUserStates =
            SyncUtils.getLastUpdateAtForUserStates(context, userAsset, UserAsset.class) * 1000L;
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastUpdateAtForUserStates
            > TimeUnit.DAYS.toMillis(maxNonSyncDays)) {
          // Cannot login without a connection.
          requiresOnlineConnection = true;
        }
      }
    }
    Debug.v("requiresOnlineConnection: %b", requiresOnlineConnection);
    return requiresOnlineConnection;

  }

  @Override protected void onStartLoading() {
    // Once loadInBackground has stored a result, starting again does not run another load; a
    // canceled load leaves the cache empty, so the next start reloads.
    if (mSplashLoaderResults == null) {
      forceLoad();
    }
  }

  @Override public SplashLoaderResults loadInBackground() {
    Debug.v();

    // Used both to pad the total duration up to START_DELAY and for the final timing log.
    final long startTimeMillis = System.currentTimeMillis();

    final SplashLoaderResults splashLoaderResults = new SplashLoaderResults();
    final Context context = getContext();

    // Each singleton is destroyed and then recreated, so the load starts from state rebuilt with
    // this context rather than anything left from a previous run.
    App.destroy();
    App.getInstance(context);
    FlashcardStatus.destroy();
    FlashcardStatus.getInstance(context);
    TopicsMigrationHelper.destroy();
    TopicsMigrationHelper.getInstance().init(context);

    // Initialize account.
    SyncUtils.setupSyncAccount(context);

    // Restore user for app reset.
    UserUtils.restoreUserForAppReset(context);

    // Get our user.
    final int userEmail = UserHelper.getActiveUser(context);
    final UserAsset userAsset = AssetHelper.loadUser(context, userEmail);
    if (userAsset != null) {
      userAsset.getLastForcedMobileDataResetAt();
      // States are only downloaded when the launch was not triggered
      // by a push notification, unless a sync is forced.
      int pushNotificationTrigger = 0;
      boolean forceSync = false;
      if (mArgs != null) {
        // Missing keys read as false, so a bundle without them behaves like having no arguments:
        // states are downloaded and no sync is forced.
        pushNotificationTrigger = mArgs.getBoolean("args_message_notification")? 1 : 0;
        forceSync = mArgs.getBoolean("args_force_sync");
      }
      Debug.v("pushNotificationTrigger: %b; forceSync: %b", pushNotificationTrigger > 0, forceSync);
      if (pushNotificationTrigger <= 0 || forceSync) {

        // A full content sync only runs for testers and previewers, whereas the state download
        // below runs for every user reaching this branch.
        boolean shouldSyncOnStartup = userAsset.isTester() || userAsset.isPreviewer();
        Debug.v("shouldSyncOnStartup: %b", shouldSyncOnStartup);
        if (shouldSyncOnStartup) {
          Debug.v("Starting sync");
          SyncUtils.syncContent();
        }

        Debug.v("Starting state download");
        SyncUtils.downloadStates(context, userAsset);

        Debug.v("Cleaning up states");
        // For each loaded flashcard state whose image URL resolves to an existing file, the file
        // at the path resolved from its local image URL is deleted.
        final ArrayList<FlashcardState> flashcardStates =
            AssetHelper.loadFlashcardStates(context.getContentResolver(), userAsset, false, true);
        for (final FlashcardState flashcardState : flashcardStates) {
          String imagePath = Utils
              .getImagePathIfExists(context, flashcardState.getImageUrl(), false);
          if (imagePath != null) {
            imagePath = Utils
                .getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false);
            Utils.deleteFile(imagePath);
          }
        }

        // Runs after the download and cleanup, so the sync logic sees the freshly downloaded
        // states.
        SyncUtils.updateSyncLogic(context, userAsset);
      }

      // We have to reload the user asset here in case it got updated after we download states
      // and sync data.
      final UserAsset userAssetReloaded =
          AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
      if (userAssetReloaded != null) {

        // Update our analytics identity.
        final HashMap<String, String> analyticsVariables = new HashMap<>();

        if (mArgs != null) {
          // The same string resource serves as both the argument key and the analytics key; getInt
          // yields 0 when the key is absent, so "0" is sent in that case.
          final String resultCodeKey = context.getString(R.string.property_result_code);
          analyticsVariables.put(resultCodeKey, String.valueOf(mArgs.getInt(resultCodeKey)));
        }
        analyticsVariables
            .put(context.getString(R.string.first_name), userAssetReloaded.getFirstName());
        Analytics.getInstance().identify(analyticsVariables);

        // Ensure that the device is still opted out.
        if (userAssetReloaded.isABTestOptOut()) {
          // The opt-out is reapplied on every load, because the SDK state is not kept by this
          // class.
          Apptimize.disable();
        }
      }

      // Initialize the Google Billing client.
      try {
        // We will need to wait for all callbacks to complete before terminating the billing client connection.
        final CountDownLatch latch = new CountDownLatch(3);
        // Create the billing client on the main thread and wait for it to finish.
        new Handler(Looper.getMainLooper()).post(() -> {
          Debug.v("Starting billing client");
          final BillingClient billingClient =
              BillingClient.newBuilder(context).enablePendingPurchases()
                                               .setListener((billingResult, list) -> {})
                                               .build();
          billingClient.startConnection(new BillingClientStateListener() {
            @Override public void onBillingServiceDisconnected() {
              // A disconnect releases a single count, so any counts it leaves are freed by other
              // callbacks or by the 20-second timeout.
              releaseLatch(1);
            }

            @Override public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
              final int responseCode = billingResult.getResponseCode();
              if (responseCode == BillingClient.BillingResponseCode.OK) {
                // Get all the purchase orders and group them by payment plan
                final ArrayList<PurchaseOrderAsset> subscriptionOrders =
                    AssetHelper.loadAllPurchaseOrders(context.getContentResolver(),
                        "Subscription");
                final ArrayList<PurchaseOrderAsset> inAppOrders =
                    AssetHelper.loadAllPurchaseOrders(context.getContentResolver(),
                        "Tiered Pricing");

                // Check if the subscriptions were made
                final QueryPurchasesParams productTypeSubs =
                    PurchaseHelper.buildQueryPurchasesParamsWithProductType(BillingClient.ProductType.SUBS);
                billingClient.queryPurchasesAsync(productTypeSubs,
                    (subResult, subPurchases) -> {
                      if (subResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase subPurchase : subPurchases) {
                            PurchaseHelper.processPurchase(context, billingClient, subPurchase,
                                subscriptionOrders, null, true);
                        }
                      }
                      releaseLatch(1);
                    });

                // Check if the in-apps were made
                final QueryPurchasesParams productTypeInApp =
                    PurchaseHelper.buildQueryPurchasesParamsWithProductType(BillingClient.ProductType.INAPP);
                billingClient.queryPurchasesAsync(productTypeInApp,
                    (inAppResult, inAppPurchases) -> {
                      if (inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase inAppPurchase : inAppPurchases) {
                            PurchaseHelper.processPurchase(context, billingClient, inAppPurchase,
                                inAppOrders, null, true);
                        }
                      }
                      releaseLatch(1);
                    });

                // Check the subscription free trial period
                final QueryProductDetailsParams productDetailsParams =
                    PurchaseHelper.buildQueryProductDetailsParams(subscriptionOrders, "Subscription");
                // When no parameters can be built there is nothing to query, so one count is
                // released at once to keep the latch able to reach zero.
                if (productDetailsParams != null) {
                  billingClient.queryProductDetailsAsync(productDetailsParams, (billingResult2, productDetailsList) -> {
                        if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                          // Keeps the longest trial among the returned products; trials of 7 and
                          // 14 days give 14. If no product has a trial phase, 0 is still written
                          // to App.
                          int maxTrialDays = 0;
                          for (ProductDetails productDetails : productDetailsList) {
                            SubscriptionHelper.Details subscriptionDetail =
                                new SubscriptionHelper.Details(productDetails);
                            ProductDetails.PricingPhase trialPricingPhase =
                                subscriptionDetail.trialPricingPhase;
                            if (trialPricingPhase != null) {
                              int trialDays =
                                  SubscriptionHelper.getTrialDays(trialPricingPhase);
                              if (maxTrialDays < trialDays) {
                                maxTrialDays = trialDays;
                              }
                            }
                          }

                          Debug.v("Trial Period %s", maxTrialDays);
                          App.getInstance(context).setSubscriptionTrialPeriod(maxTrialDays);
                        }

                        releaseLatch(1);
                      });
                } else {
                  releaseLatch(1);
                }
              } else {
                // With a failed setup none of the three queries run, so all three counts are
                // released together.
                releaseLatch(3);
              }
            }

            // Counts down timesToRelease times, ending the connection when the count is 1 just
            // before a decrement, so the client closes on the last release. From 3,
            // releaseLatch(3) decrements at 3 and 2, ends the connection at 1, then reaches 0;
            // once at 0 further calls end nothing.
            private void releaseLatch(final int timesToRelease) {
              for (int i = 0; i < timesToRelease; i++) {
                if (latch.getCount() == 1) {
                  // Close billing client connection.
                  billingClient.endConnection();
                }
                latch.countDown();
              }
            }
          });
        });
        Debug.v("Waiting for billing client. Timeout 20 seconds");
        // Wait by 20 seconds max.
        latch.await(20, TimeUnit.SECONDS);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (userAssetReloaded != null) {
        // Read from the App instance recreated at the start of the load, which the billing
        // callbacks may also have updated.
        boolean isMasteryApp = App.getInstance(context).isMasteryApp();
        Debug.v("isMasteryApp: %b", isMasteryApp);
        if (isMasteryApp) {
          // Load the questionnaire navigation item for Mastery apps.
          splashLoaderResults.questionnaireNavigationItem =
              QuestionnaireHelper.getQuestionnaireNavigationItem(context, userAssetReloaded);
        }
      }
    }

    // Runs for every launch, with or without an active user.
    FdbData.getInstance().initialize(context);

    // Computed for every launch; without an active user it is false.
    splashLoaderResults.requiresOnlineConnection = requiresOnlineConnection(context);

    final long loadDurationMillis = (System.currentTimeMillis() - startTimeMillis);
    // A 500 ms load sleeps the remaining 1500 ms; a 2500 ms load gives a negative value and no
    // sleep.
    final long loadLeftOverDelayMillis = (START_DELAY - loadDurationMillis);

    if (loadLeftOverDelayMillis > 0) {
      try {
        Thread.sleep(loadLeftOverDelayMillis);
      } catch (InterruptedException e) {
        Debug.v(e);
      }
    }

    // A canceled load returns null before the cache is set, so the upgrade and message fields are
    // never computed.
    if (isLoadInBackgroundCanceled()) {
      Debug.v("loading canceled");
      return null;
    }

    Debug.v("time: %dms", (System.currentTimeMillis() - startTimeMillis));

    if (!UserHelper.hasViewedUpgradeScreenPopup(context)) {
      // Offer the upgrade screen when the highest non-trial active purchase order is free.
      final int totalLogins = Analytics.getInstance().getLocalyticsDimensionAsInt(9);
      // The upgrade offer is considered only when the analytics value read into totalLogins, from
      // dimension index 9, is above 1.
      if (totalLogins > 1) {
        final PurchaseOrderAsset highestPriorityActivePurchaseOrderAsset =
            UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
        // showUpgrade is true only when a highest non-trial active purchase order exists and is
        // free; otherwise it keeps its default.
        splashLoaderResults.showUpgrade = highestPriorityActivePurchaseOrderAsset != null
            && highestPriorityActivePurchaseOrderAsset.isFree();
      }
    }

    if (mArgs != null) {
      // message is taken from the "user_action" argument and is null when the key is absent.
      splashLoaderResults.message = mArgs.getString("user_action");
    }

    // Caching the result here is what stops onStartLoading from forcing another load.
    mSplashLoaderResults = splashLoaderResults;

    return splashLoaderResults;

  }
}
