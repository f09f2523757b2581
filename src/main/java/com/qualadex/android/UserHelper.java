package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * User helper class with commonly used functions.
 */
public class UserHelper {
    // Wrapper class for upgrade status.
    public static class UpgradeStatus {
        // Wrapper for status.
        public enum Status {
            TRIAL_ACTIVE,
            TRIAL_EXPIRED,
            UPGRADE_AVAILABLE,
            NO_UPGRADE_AVAILABLE,
            NOT_UPGRADEABLE_APP
        }

        // Status of the user.
        public Status status = Status.NO_UPGRADE_AVAILABLE;

        // Determines if we are uysing subscription or Tiered Pricing.
        public String type;

        // Stores the active non-trial purchase order.
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;

        // Stores the non-trial purchase order with the latest expires at date.
        public PurchaseOrderAsset highestNonTrialExpiresAtPurchaseOrder;

        // Stores the active trial purchase order.
        public PurchaseOrderAsset highestTrialActivePurchaseOrder;

        // Stores the expired trial purchase order.
        public PurchaseOrderAsset latestTrialExpiredPurchaseOrder;

        // The very first purchase order that the user got.
        public PurchaseOrderAsset firstPurchaseOrder;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    // Key used to store the active user using the app.
    public static final String ACTIVE_USER = "prefs_active_user";

    // Used to display the trial mode expired notification.
    // If the app was closed while in trial mode and the user returns after the trial has expired.
    public static final String PREFS_SHOW_TRIAL_EXPIRED_NOTIFICATION = "prefs_show_trial_mode_expired_notification";

    // Used to store a flag to show the upgrade message when a trial is starting.
    public static final String PREFS_SHOW_TRIAL_STARTED_NOTIFICATION = "prefs_show_trial_mode_started_notification";

    // Flag to determine if we have already viewed the upgrade screen popup.
    private static final String PREFS_UPGRADE_POPUP_VIEWED_ = "prefs_upgrade_popup_viewed_";

    // Flag to determine if we asked about important dates.
    private static final String PREFS_ASKED_FOR_IMPORTANT_DATES = "prefs_asked_for_important_dates_";

    // Recent searches shared preference.
    private static final String PREFS_RECENT_SEARCHES = "prefs_recent_searches_";

    // Number of recent searches to save.
    private static final int RECENT_SEARCHES_COUNT = 10;

    /**
     * Saves a recent item to the list with a limit.
     *
     * @param context     The context.
     * @param savedSearch The saved search.
     */
    public static void addRecentSearch(@NonNull Context context, @NonNull SavedSearch savedSearch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            ArrayList<SavedSearch> savedSearches = getRecentSearches(context, false);

            // Only add the item if it isn't listed already.
            if (!savedSearches.contains(savedSearch)) {
                if (savedSearches.size() == RECENT_SEARCHES_COUNT) {
                    savedSearches.remove(RECENT_SEARCHES_COUNT - 1);
                }
                savedSearches.add(0, savedSearch); // Add to front of list.
            }

            // Save list to shared prefs.
            prefs.edit().putString(PREFS_RECENT_SEARCHES + getActiveUser(context), new Gson().toJson(savedSearches)).apply();
        }
    }

    /**
     * Shows the trial started dialog if a trial is active.
     *
     * @param context        The context.
     * @param activeAppAsset The active app asset.
     * @param upgradeStatus  The current upgrade status.
     */
    public static void checkForTrialStartedDialog(
            @NonNull Context context,
            @NonNull NavigationItemAsset activeAppAsset,
            @NonNull UpgradeStatus upgradeStatus) {
        Debug.v();
        if (upgradeStatus.status == UpgradeStatus.Status.TRIAL_ACTIVE && upgradeStatus.highestTrialActivePurchaseOrder != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                // Use platform receipt so the value changes every trial.
                String preference = PREFS_SHOW_TRIAL_STARTED_NOTIFICATION + upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
                if (prefs.getBoolean(preference, true)) {
                    Debug.v("Showing notification message.");
                    prefs.edit().putBoolean(preference, false).apply();

                    // Subscription trials don't show the purchase order name.
                    String purchaseName = "";
                    if (!upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName().equals("Subscription")) {
                        purchaseName = upgradeStatus.highestTrialActivePurchaseOrder.getName() + " ";
                    }

                    // Show trial mode started dialog and don't show it again.
                    int trialDuration = com.qualadex.android.model.App.getInstance(context).getDefaultTrialDuration();
                    CustomDialogFragment dialog = new CustomDialogFragment.Builder(context)
                            .setIcon(R.drawable.ic_dialog_unlocked)
                            .setTitle(context.getString(R.string.trial_dialog_line_1, purchaseName))
                            .setSubTitle(context.getString(R.string.trial_dialog_line_2, trialDuration, trialDuration == 1 ? "" : "s"))
                            .setPositiveButton(R.string.trial_dialog_line_3, null)
                            .create();
                    dialog.show(((FragmentActivity)context).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Clears out any recent searches.
     *
     * @param context The context.
     */
    public static void clearRecentSearches(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            prefs.edit().remove(PREFS_RECENT_SEARCHES + getActiveUser(context)).apply();
        }
    }

    /**
     * Creates a newly saved user quiz with a decremented category id and _id.
     *
     * @param context   The context.
     * @param quizName  The friendly name of the quiz saved by the user.
     * @param reviewAfterFinish Flag to determine if the flashcards are reviewed after the Quiz is finished.
     * @param flashcardIds The flashcard IDs that are part of this user quiz.
     * @return The newly saved user quiz.
     */
    @NonNull
    public static UserQuizAsset createUserQuiz(@NonNull Context context, @NonNull String quizName, @NonNull int[] flashcardIds, boolean reviewAfterFinish) {
        Debug.v();

        UserQuizAsset userQuizAsset = new UserQuizAsset();
        int id = UserHelper.createUserQuizId(context);
        userQuizAsset.setId(id);
        userQuizAsset.setCategoryId(id);
        userQuizAsset.setQuizName(quizName);
        userQuizAsset.setFlashcardIds(flashcardIds);
        userQuizAsset.setReviewAfterFinish(reviewAfterFinish);

        // Save the state.
        AssetHelper.saveState(context, userQuizAsset);

        return userQuizAsset;
    }

    /**
     * Decrements the lowest user quiz id by 1.
     *
     * @param context The context.
     * @return The next user quiz id.
     */
    public static int createUserQuizId(@NonNull Context context) {
        Debug.v();

        // Start with the max and try to go down.
        int id = Integer.MAX_VALUE;

        // Investigate min value.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserQuiz.buildUserQuizzesAllUri(), new String[] { "MIN(" + BaseColumns._ID + ")" }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int minId = cursor.getInt(0);

                // Id can't be 0.
                if (minId != 0) {
                    // For datatbase user quizzes, they were created with a decremented value when they were created.
                    id = minId - 1;
                }
            }
            cursor.close();
        }

        Debug.v("id: %d", id);
        return id;
    }

    /**
     * Deletes a saved user quiz by flagging the deleted field.
     *
     * @param context The context.
     * @param id      The id of the user quiz to delete.
     */
    public static void deleteUserQuiz(@NonNull Context context, int id) {
        Debug.v("id: %d", id);

        // Deleting by setting a flag.
        ContentValues values = new ContentValues();
        values.put("deleted", "1");
        context.getContentResolver().update(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(id)), values, null, null);
    }


    /**
     * Gets the active user from the shared preferences.
     *
     * @param context The context.
     */
    public static int getActiveUser(Context context) {
        int userId = 0;
        if (context != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                userId = prefs.getInt(ACTIVE_USER, 0);
            }
        }
        return userId;
    }

    /**
     * Gets the string that contains the purchased packages.
     *
     * @param context The context.
     * @param user    The user that owns the packages.
     * @return The string that contains the purchased packages.
     */
    @NonNull
    public static String getOwnedPackagesString(@NonNull Context context, @NonNull UserAsset user) {
        StringBuilder ownedPackages = new StringBuilder();

        // Load the purchase orders the user owns.
        ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), user, null, false, false, false, false, false);
        Debug.v("Owned orders: %s", purchaseOrders);
        for (PurchaseOrderAsset order : purchaseOrders) {
            if (ownedPackages.length() > 0) {
                ownedPackages.append(", ");
            }
            String packageName = order.getName();
            if (packageName == null) {
                packageName = "";
            }
            if (packageName.length() > 2) {
                packageName = packageName.substring(0, 2);
            }
            ownedPackages.append(packageName).append(" (").append(order.getId()).append(")");
        }

        Debug.v(ownedPackages);
        return ownedPackages.toString();
    }

    /**
     * Gets a list of recent searches.
     *
     * @param context   The context.
     * @param markOwned If the current user owns the item, mark it owned.
     */
    @NonNull
    public static ArrayList<SavedSearch> getRecentSearches(@NonNull Context context, boolean markOwned) {
        ArrayList<SavedSearch> savedSearches = new ArrayList<>();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null) {
            // Load the list from shared prefs.
            String userSearchesJson = sharedPrefs.getString(PREFS_RECENT_SEARCHES + getActiveUser(context), "[]");

            Type type = new TypeToken<ArrayList<SavedSearch>>() {
            }.getType();
            savedSearches = new Gson().fromJson(userSearchesJson, type);

            if (markOwned) {
                PurchaseOrderHelper.Data data = new PurchaseOrderHelper.Data();
                for (SavedSearch savedSearch : savedSearches) {
                    // Double check if the user owns the package.
                    switch (savedSearch.assetDestination) {
                        case "attachment":
                            if (data.purchasedAttachmentsIds.size() == 0) {
                                data.purchasedAttachmentsIds = PurchaseOrderHelper.getPurchaseAttachmentData(context).purchasedAttachmentsIds;
                            }
                            savedSearch.owned = data.purchasedAttachmentsIds.contains(savedSearch.id);
                            break;
                        case "monograph_categories":
                        case "topics":
                        case "monograph_category":
                        case "quiz":
                        case "topic_categories":
                            if (data.purchasedCategoryIds.size() == 0) {
                                data.purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                            }
                            savedSearch.owned = data.purchasedCategoryIds.contains(savedSearch.categoryId);
                            break;
                        case "mnemonic":
                            if (data.purchasedMnemonicIds.size() == 0) {
                                data.purchasedMnemonicIds = PurchaseOrderHelper.getPurchaseMnemonicData(context).purchasedMnemonicIds;
                            }
                            savedSearch.owned = data.purchasedMnemonicIds.contains(savedSearch.id);
                            break;
                        case "monograph":
                            if (data.purchasedMonographIds.size() == 0) {
                                data.purchasedMonographIds = PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds;
                            }
                            savedSearch.owned = data.purchasedMonographIds.contains(savedSearch.id);
                            break;
                        case "flashcard":
                        case "term":
                            if (data.purchasedFlashcardIds.size() == 0) {
                                data.purchasedFlashcardIds = PurchaseOrderHelper.getPurchaseFlashcardData(context).purchasedFlashcardIds;
                            }
                            savedSearch.owned = data.purchasedFlashcardIds.contains(savedSearch.id);
                            break;
                        case "topic":
                            if (data.purchasedTopicIds.size() == 0) {
                                data.purchasedTopicIds = PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds;
                            }
                            savedSearch.owned = data.purchasedTopicIds.contains(savedSearch.id);
                            break;
                    }
                }
            }
        }

        return savedSearches;
    }

    /**
     * Gets the shared preferences from the context.
     *
     * @param context The context.
     * @return The shared preferences from the context.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception e) {
            // Silently catch shared prefs exception.
        }
        return prefs;
    }

    /**
     * Determines current upgrade status for the app by the set user.
     *
     * @param context The context.
     * @param user    The user whose app upgrade status needs to be determined.
     * @return The current upgrade status for the app.
     */
    @NonNull
    @VisibleForTesting
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context, @Nullable UserAsset user) {
        Debug.v();

        // Used to determine if we have an open purchase order or trial.
        UpgradeStatus upgradeStatus = new UpgradeStatus();

        // Use the same time for every receipt.
        long time = System.currentTimeMillis();

        // Get the purchase order type of the app.
        com.qualadex.android.model.App app = com.qualadex.android.model.App.getInstance(context);
        upgradeStatus.type = app.getPurchaseOrderTypeName();
        Debug.v("Type: %s", upgradeStatus.type);

        // Save off the highest price, then the earliest one.
        ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), user, null, true, true, false, false, false);
        Debug.v("Total owned orders: %d", purchaseOrders.size());
        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();
            if (purchaseReceipt != null) {
                if (purchaseReceipt.isTrialMode()) {
                    // Only active trial purchase orders are allowed.
                    if (isPurchaseReceiptActive(purchaseReceipt, time)) {
                        if (upgradeStatus.highestTrialActivePurchaseOrder == null ||
                                upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() < purchaseReceipt.getExpiresAt()) {
                            upgradeStatus.highestTrialActivePurchaseOrder = purchaseOrder;
                        }
                    } else {
                        if (upgradeStatus.latestTrialExpiredPurchaseOrder == null ||
                                upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getExpiresAt() < purchaseReceipt.getExpiresAt()) {
                            upgradeStatus.latestTrialExpiredPurchaseOrder = purchaseOrder;
                        }
                    }
                } else {
                    // Non-trial purchase orders are checked differently.
                    // Active purchase orders only.
                    if (isPurchaseReceiptActive(purchaseReceipt, time)) {
                        upgradeStatus.highestNonTrialActivePurchaseOrder = purchaseOrder;
                    }

                    // Expires at needs to account for active and inactive.  Catches consumables and one-time purchases better.
                    if (upgradeStatus.highestNonTrialExpiresAtPurchaseOrder == null || purchaseReceipt.getExpiresAt() == 0 ||
                            purchaseReceipt.getExpiresAt() > upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt().getExpiresAt()) {
                        upgradeStatus.highestNonTrialExpiresAtPurchaseOrder = purchaseOrder;
                    }
                }

                // Determine earliest purchase order.
                // Paying users only.  Earliest is by purchased at date.
                if (!purchaseOrder.isFree() && !purchaseReceipt.isTrialMode()) {
                    // Initialize compare time to max.
                    long compareTime = Long.MAX_VALUE;
                    if (upgradeStatus.firstPurchaseOrder != null) {
                        if (upgradeStatus.firstPurchaseOrder.getPurchaseReceipt() != null) {
                            long startsAt = upgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt();

                            // Only set compare time if purchased at date is set.  If it's 0, use the max default.
                            if (startsAt != 0) {
                                compareTime = startsAt;
                            }
                        }
                    }

                    if (purchaseReceipt.getPurchasedAt() < compareTime) {
                        upgradeStatus.firstPurchaseOrder = purchaseOrder;
                    }
                }
            }
        }

        // Only return the defaults if there are any to return.  Otherwise we are dealing with a non-upgrade app.
        // Also, if there is only 1 and it is free, then it is also a non-upgrade app.
        ArrayList<PurchaseOrderAsset> purchaseOrdersAll = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), upgradeStatus.type);
        if (purchaseOrdersAll.size() == 0 || (purchaseOrdersAll.size() == 1 && purchaseOrdersAll.get(0).isFree())) {
            // Not an upgradable app.
            upgradeStatus.status = UpgradeStatus.Status.NOT_UPGRADEABLE_APP;
            Debug.v("upgradeStatus: %s", upgradeStatus);

            return upgradeStatus;
        } else {
            // Only tiered pricing and subscription apps can have upgrades.
            switch (upgradeStatus.type) {
                case "Tiered Pricing":
                    // We are tiered pricing.  Check if tiered pricing offers more than the one they own.
                    if (upgradeStatus.highestNonTrialActivePurchaseOrder != null) {
                        List<PurchaseOrderAsset> purchaseOrderList = AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(), upgradeStatus.type, upgradeStatus.highestNonTrialActivePurchaseOrder, false, false);
                        if (purchaseOrderList.size() > 0) {
                            if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                                upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                            } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                                // if current app is free and there is a trial, give them a quick expired message.  otherwise show higher upgrades.
                                if (upgradeStatus.highestNonTrialActivePurchaseOrder != null && upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                                    upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                                } else {
                                    upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                                }
                            } else {
                                upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                            }
                        }
                    }
                    break;
                case "Subscription":
                    // We are a subscription app.  If we are free, check trial.  Otherwise assume that we have no upgrades.
                    if (upgradeStatus.highestNonTrialActivePurchaseOrder != null && upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                        } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                        } else {
                            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                        }
                    }
                    break;
            }

            Debug.v("upgradeStatus: %s, data: %s", upgradeStatus.status, upgradeStatus);
            return upgradeStatus;
        }
    }

    /**
     * Determines if the user has viewed the popup upgrade screen or not.
     * If they have already viewed it, don't show it.
     *
     * @param context The context.
     * @return True if the user has already viewed the screen, false otherwise.
     */
    public static boolean hasViewedUpgradeScreenPopup(@NonNull Context context) {
        boolean viewed = false;

        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            viewed = prefs.getBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + getActiveUser(context), false);
        }

        return viewed;
    }

    /**
     * Determines if a receipt's naive dates are active.
     *
     * @param purchaseReceipt The purchase order receipt.
     * @param time            The time to check the receipt against.
     * @return True if the purchase receipt is active, false otherwise.
     */
    private static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset purchaseReceipt, long time) {
        Debug.v("time: %d, receipt: %s", time, purchaseReceipt);
        return (purchaseReceipt.getStartsAt() < time && (purchaseReceipt.getExpiresAt() > time || purchaseReceipt.getExpiresAt() == 0));
    }

    /**
     * Determines if the user is a subscription user.
     * User type is subscription if one of the following is true:
     * 1) In trial mode
     * 2) Paying non free user
     * 3) Free user, and app is subscription
     * Otherwise, the user is not in a subscription app.
     *
     * @param context The context.
     * @return True if the user is in a subscription app, false otherwise.
     */
    public static boolean isSubscriptionUser(@NonNull Context context) {
        Debug.v();

        String userType;

        // Get the upgrade status.
        UpgradeStatus upgradeStatus = getUpgradeStatus(context);
        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
            Debug.v("User is in trial");

            userType = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName();
        } else if (upgradeStatus.highestNonTrialActivePurchaseOrder != null && !upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
            Debug.v("User is premium or subscribed");

            userType = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
        } else {
            Debug.v("User is free");

            // Get the app type name.
            com.qualadex.android.model.App app = com.qualadex.android.model.App.getInstance(context);
            userType = app.getPurchaseOrderTypeName();
        }

        Debug.v("userType: %s", userType);

        // Check if user type is subscription.
        return "Subscription".equalsIgnoreCase(userType);
    }

    /**
     * Sets the active user in the shared preferences.
     *
     * @param context The context.
     * @param userId  The user id to set active.
     */
    @SuppressLint("ApplySharedPref")
    public static void setActiveUser(Context context, int userId) {
        Debug.v("userId: %d", userId);
        if (context != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                prefs.edit().putInt(ACTIVE_USER, userId).commit();
            }
        }
    }

    /**
     * Sets a flag to determine if we asked about important dates.
     * This is based on the active user.
     *
     * @param context The context.
     */
    public static void setAskedForImportantDates(@NonNull Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            prefs.edit().putBoolean(PREFS_ASKED_FOR_IMPORTANT_DATES + getActiveUser(context), true).apply();
        }
    }

    /**
     * Sets the flag so the popup upgrade screen is not shown again.
     *
     * @param context The context.
     */
    public static void setViewedUpgradeScreenPopup(@NonNull Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            prefs.edit().putBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + getActiveUser(context), true).apply();
        }
    }

    /**
     * Determines if we need to ask the questions on important dates or not.
     *
     * @param context   The context.
     * @param userAsset The user asset.
     */
    public static boolean shouldAskForImportantDates(@NonNull Context context, @NonNull UserAsset userAsset) {
        boolean needsToAsk = false;

        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            // Need to ask if we haven't asked yet.
            needsToAsk = !prefs.getBoolean(PREFS_ASKED_FOR_IMPORTANT_DATES + userAsset.getId(), false);

            // Check if we have estimated test date or expected graduation date, if so don't ask.
            if (userAsset.getEstimatedTestDate() != 0 || userAsset.getExpectedGraduationDate() != 0) {
                needsToAsk = false;
            }
        }

        return needsToAsk;
    }

    /**
     * Shows the trial expired message.
     *
     * @param context    The context.
     * @param view       The view to show the notification on.
     * @param purchaseOrder The purchase order to use.
     */
    public static void showTrialExpired(@NonNull Context context, @NonNull View view, PurchaseOrderAsset purchaseOrder) {
        Debug.v();
        if (purchaseOrder != null && purchaseOrder.getPurchaseReceipt() != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                // Use platform receipt so the value changes every trial.
                String preference = PREFS_SHOW_TRIAL_EXPIRED_NOTIFICATION + purchaseOrder.getPurchaseReceipt().getPlatformReceipt();
                if (prefs.getBoolean(preference, true)) {
                    Debug.v("Showing toast message.");

                    // Show trial mode expired message and don't show it again.
                    Snackbar.make(view, context.getString(R.string.your_access_has_expired, purchaseOrder.getName(), com.qualadex.android.model.App.getInstance(context).getDefaultTrialDuration()), Snackbar.LENGTH_LONG).show();
                    prefs.edit().putBoolean(preference, false).apply();

                    // Mark that we are no longer in trial mode.
                    Analytics.getInstance().updateTrialStatus();
                }
            }
        }
    }

    /**
     * Determines current upgrade status for the app by the set user.
     *
     * @param context The context.
     * @return The current upgrade status for the app.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        return getUpgradeStatus(context, null);
    }
}
