/*
 * Moves user study data and downloaded content between the local content provider and the REST
 * API, and manages the platform sync account that drives periodic content syncs. Uploads run as a
 * fixed chain in uploadStatesNetworkRequest. Each step sends the rows it loads, marks them synced
 * only after a successful response, and continueWithSync stops the chain at the first failure,
 * starting re-sign-in on a 401 for the active user. Downloads go through downloadStates, which
 * pages each state type via downloadContentFromApi from the stored last sync time, hands the
 * result to a type-specific process method, then stores the new time. A downloaded user can
 * trigger a per-user data reset or a full content reset, and updateSyncLogic spaces out periodic
 * syncs as the user stays inactive.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.UserAction;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserDatum;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.UserStats;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.localytics.androidx.Localytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Static helpers only: the class has no instance state, and everything it shares lives in the
 * content provider, default shared preferences and the sync account.
 */
public class SyncUtils {

    public static final String SYNC_CONTENT_COMPLETED = "com.gwhizmobile.mghpretestneurology.SYNC_CONTENT_COMPLETED";
    /**
     * Broadcast by authenticate after the stored token has been cleared; the intent carries a
     * user_action extra asking for sign-in.
     */
    public static final String SYNC_AUTHENTICATE = "com.gwhizmobile.mghpretestneurology.SYNC_AUTHENTICATE";
    public static final String SYNC_UPDATE = "com.gwhizmobile.mghpretestneurology.SYNC_UPDATE";
    /**
     * Used both as a local broadcast action and as a default shared-preferences key:
     * sendUpgradeBroadcast stores true under it when a forced reset starts and removes it when the
     * reset's recovery finishes.
     */
    public static final String SYNC_FORCED_CONTENT_UPDATE = "SYNC_FORCED_CONTENT_UPDATE";

    /**
     * Minimum gap, in seconds, between regular content syncs, checked against the app asset's last
     * sync time in shouldContinueSyncContent; manual or expedited syncs ignore it.
     */
    public static final long SYNC_FREQUENCY = 24 * 60 * 60; // 1 day in seconds.
    /**
     * Window in days, counted from the last user-state sync, within which updateSyncLogic keeps a
     * periodic sync scheduled.
     */
    public static final int SUSPEND_SYNC_AFTER_INACTIVITY_DAYS = 30;

    /**
     * Clears the token and saves the user before broadcasting, so anything that reloads the user
     * after receiving SYNC_AUTHENTICATE already sees it signed out. It is reached from either
     * continueWithSync overload on a 401 response for the active user.
     */
    public static void authenticate(@NonNull final Context context,
                                    @NonNull final UserAsset userAsset) {
        Debug.v("User token expired. Re authenticate.");
        userAsset.setAuthenticationToken(null);
        AssetHelper.saveUser(context, userAsset);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SYNC_AUTHENTICATE).putExtra("user_action", UserAction.USER_SIGN_IN));
    }


    /**
     * Checks pending and active syncs for the database authority separately for logging, and
     * cancels only when either one holds; a single cancel call covers both cases.
     */
    public static void cancelSync(@NonNull Account account) {
        Debug.v();
        boolean existingSyncPending = ContentResolver.isSyncPending(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider");
        if (existingSyncPending) {
            Debug.v("Previous sync is pending.");
        }
        boolean existingSyncActive = ContentResolver.isSyncActive(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider");
        if (existingSyncActive) {
            Debug.v("Previous sync is active. ");
        }
        // Cancel previous sync.
        if (existingSyncActive || existingSyncPending) {
            Debug.v("Canceling previous sync.");
            ContentResolver.cancelSync(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider");
        }
    }

    /**
     * Collects every image URL a flashcard needs: the URL of each saved image row for it, plus the
     * src of each img tag in its question HTML. Empty values are skipped, and the set keeps a URL
     * that appears in both places only once.
     */
    public static HashSet<String> checkAttachedImages(@NonNull final Context context,
                                                      @NonNull final FlashcardAsset flashcardAsset) {
        Debug.v();
        HashSet<String> imageUrls = new HashSet<>();
        // Add all URLs of ImageAsset references.
        for (ImageAsset imageAsset : AssetHelper.loadImages(context.getContentResolver(), flashcardAsset.getId())) {
            String localImageUrl = imageAsset.getUrl();
            if (!TextUtils.isEmpty(localImageUrl)) {
                imageUrls.add(localImageUrl);
            }
        }
        // Add all URLs of image tags in question.
        Elements questionImages = Utils.createJsoupDocument(flashcardAsset.getQuestion()).getElementsByTag("img");
        for (Element element : questionImages) {
            String localImageUrl = element.attr("src");
            if (!TextUtils.isEmpty(localImageUrl)) {
                imageUrls.add(localImageUrl);
            }
        }
        return imageUrls;
    }

    /**
     * Decides whether the server asked for a full content wipe, and performs it. The wipe happens
     * only when the new reset time is later than both the app install time and the previously
     * known reset time. With install 1000, old 500 and new 1200 it resets; with new 900 or new 500
     * it does not. The return value tells processUserAssetState whether content must be synced
     * again.
     */
    @WorkerThread
    public static boolean checkForForcedResetContent(@NonNull Context context,
                                                     @Nullable UserAsset userAsset,
                                                     long oldForceResetTime,
                                                     long newForceResetTime) {
        Debug.v();
        // Check if this app object was created/updated before the force-mobile-data-reset
        long appInstalledTime = Utils.getAppInstallTime(context);
        boolean forcedResetContent = false;
        if (newForceResetTime > appInstalledTime && newForceResetTime > oldForceResetTime) {
            forcedResetContent = true;
        }
        Debug.v("forcedResetContent: %b, appInstallTime: %s, previousForceResetTime: %s, newForceResetTime: %s",
                forcedResetContent, appInstalledTime, oldForceResetTime, newForceResetTime);
        if (forcedResetContent) {
            // Broadcast the forced content update.
            sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, true);
            // Upload and backup some data before starting reset.
            if (userAsset != null && userAsset.getAuthenticationToken() != null) {
                UserUtils.saveUserDataForAppReset(context, userAsset);
                uploadStatesNetworkRequest(context, userAsset);
            }
            // Delete ALL content if force mobile data is reset by server.
            Debug.v("Resetting all content");
            context.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        }
        return forcedResetContent;
    }

    /**
     * Restores what saveUserDataForAppReset kept in checkForForcedResetContent.
     * processUserAssetState calls it only after the app asset and the history items have been
     * synced again, so the restored data lands on fresh content.
     */
    @WorkerThread
    public static void checkForForcedResetContentDataRestore(@NonNull Context context) {
        Debug.v();
        // Restore the user data saved before the reset.
        UserUtils.restoreUserForAppReset(context);
    }

    /**
     * Turns a download result into a go or stop decision for the sync loops. Success continues. A
     * 401 clears the token and asks for sign-in through authenticate, but only when this user is
     * the active one: the active id must be positive and equal to the user's id. This keeps a sync
     * for another stored user from signing out the current one. Any other failure just stops.
     */
    public static boolean continueWithSync(@NonNull Context context,
                                           @NonNull AssetData assetData,
                                           @NonNull UserAsset userAsset) {
        Debug.v(assetData.successful);
        if (assetData.successful) {
            return true;
        } else if (assetData.status == 401) {
            int activeUser = UserHelper.getActiveUser(context);
            if (activeUser > 0 && activeUser == userAsset.getId()) {
                authenticate(context, userAsset);
            }
        }
        return false;
    }

    /**
     * Fills the scratch pad image of each flashcard state that has a drawing to upload with a PNG
     * data URI built from the local file. A state is left without it when storage can't be read,
     * the file path doesn't exist or reading fails; the caller still uploads it.
     */
    public static void convertFlashcardStateImagesBase64(@NonNull Context context,
                                                         @NonNull ArrayList<FlashcardState> flashcardStates) {
        Debug.v();
        if (Utils.canReadFromExternalStorage()) {
            for (FlashcardState flashcardState : flashcardStates) {
                if (flashcardState.hasImageToUpload()) {
                    // Upload data as base64 encoded string.
                    String imagePath = Utils.getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false);
                    if (imagePath != null) {
                        Debug.v("Uploading flashcard drawing");
                        FileInputStream fileInputStream = null;
                        try {
                            // Read the file and build the string
                            fileInputStream = new FileInputStream(new File(imagePath));
                            byte[] bArray = ByteStreams.toByteArray(fileInputStream);
                            // Base64.DEFAULT wraps the encoded text with line breaks, so the data
                            // URI sent is multi-line.
                            flashcardState.setScratchPadImage("data:image/png;base64," + Base64.encodeToString(bArray, Base64.DEFAULT));
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileInputStream != null) { try { fileInputStream.close(); } catch (IOException e) { e.printStackTrace(); } }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes a user's study states, either all of them or only those created at or before
     * lastResetAt. Each table is compared on its own creation column: created_at for notes,
     * timestamp for asset associations, mobile_created_at for the rest. processUserAssetState
     * passes seconds times 1000. When called on the main thread, the work moves to a background
     * thread, so the caller can't rely on the rows being gone when this returns.
     */
    public static void deleteStates(@NonNull final Context context,
                                    @Nullable final String overrideUserId,
                                    final long lastResetAt) {
        Debug.v(overrideUserId);
        final ContentResolver contentResolver = context.getContentResolver();
        // Keyed by each table's reset URI. HashMap iteration order is unspecified, so no deletion
        // here may depend on another one having run first.
        final HashMap<Uri, String> unorderedDeletionMap = new HashMap<>();
        unorderedDeletionMap.put(DatabaseContract.FlashcardStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        unorderedDeletionMap.put(DatabaseContract.CategoryStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        unorderedDeletionMap.put(DatabaseContract.UserStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        unorderedDeletionMap.put(DatabaseContract.Bookmarks.CONTENT_URI_RESET, "mobile_created_at<=?");
        unorderedDeletionMap.put(DatabaseContract.Notes.CONTENT_URI_RESET, "created_at<=?");
        unorderedDeletionMap.put(DatabaseContract.TopicStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        unorderedDeletionMap.put(DatabaseContract.AssetAssociationStates.CONTENT_URI_RESET, "timestamp<=?");
        unorderedDeletionMap.put(DatabaseContract.AttachmentStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        // Provider deletes and file removal block, which is why the main looper is checked before
        // doing them.
        final Looper currentLooper = Looper.myLooper();
        if (currentLooper == Looper.getMainLooper()) {
            Debug.v("Running on main thread, will create async handler.");
            // A fresh single-thread executor is created for each call; the task shuts it down
            // itself once done, so its thread can end.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                // Image files go first because they are found through the flashcard state rows
                // that the loop below deletes.
                removeLocalFlashcardStateImages(context, overrideUserId, lastResetAt);
                String selection = null;
                String[] selectionArgs = null;
                for (Map.Entry<Uri, String> entry : unorderedDeletionMap.entrySet()) {
                    Uri uri = entry.getKey();
                    // The selection is set only when a reset time is given. For example,
                    // lastResetAt 5000 turns each entry into a condition like
                    // mobile_created_at<=5000, while 0 leaves selection and args null and deletes
                    // every row the override-user URI covers.
                    if (lastResetAt > 0) {
                        selection = entry.getValue();
                        selectionArgs = new String[] { String.valueOf(lastResetAt) };
                    }
                    contentResolver.delete(DatabaseContractHelper.addOverrideUserId(uri, overrideUserId), selection, selectionArgs);
                }
                executorService.shutdown();
            });            
        } else {
            // Do on same thread, this is already called from an async thread.
            Debug.v("Non ui thread.");
            // Same sequence as the executor task, run inline because the caller is already off the
            // main thread.
            removeLocalFlashcardStateImages(context, overrideUserId, lastResetAt);
            String selection = null;
            String[] selectionArgs = null;
            for (Map.Entry<Uri, String> entry : unorderedDeletionMap.entrySet()) {
                Uri uri = entry.getKey();
                if (lastResetAt > 0) {
                    selection = entry.getValue();
                    selectionArgs = new String[]{String.valueOf(lastResetAt)};
                }
                contentResolver.delete(DatabaseContractHelper.addOverrideUserId(uri, overrideUserId), selection, selectionArgs);
            }
        }
    }

    /**
     * Runs downloadCertificationFlashcardContentFromApi on a new background thread. The callback
     * is invoked on that worker thread, not the main thread, so any UI work in it has to be posted
     * by the callback itself.
     */
    public static void downloadCertificationFlashcardContent(@NonNull final Context context,
                                                             @NonNull final ArrayList<FlashcardAsset> flashcardAssets,
                                                             @NonNull final HashSet<String> imageUrlSet,
                                                             @NonNull final Callback callback) {
        Debug.v();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            boolean downloadSuccessful = downloadCertificationFlashcardContentFromApi(context, flashcardAssets, imageUrlSet);
            callback.onCompleted(downloadSuccessful);
            executorService.shutdown();
        });
    }

    /**
     * Downloads answers and full flashcard data for each given flashcard, stores them, then checks
     * that every needed image is present. For each flashcard it GETs the answers by flashcard_id
     * and inserts the non-deleted ones, then GETs the flashcard by id and inserts each returned
     * one together with a visible product association. A failed request or a failed answer insert
     * ends the whole loop, while a failed flashcard insert only ends that flashcard's inner loop.
     * The image check runs in every case.
     */
    @WorkerThread
    public static boolean downloadCertificationFlashcardContentFromApi(@NonNull Context context,
                                                                       @NonNull ArrayList<FlashcardAsset> flashcardAssets,
                                                                       @NonNull HashSet<String> imageUrlSet) {
        Debug.v();
        // We expect a synchronous network call!
        boolean successful = true;
        // Clone the set, this avoids a concurrent exception.
        final HashSet<String> localImageUrlSet = new HashSet<>();
        // Only this copy grows as new image URLs are found; the caller's set is never modified.
        localImageUrlSet.addAll(imageUrlSet);
        // Sync assets
        if (flashcardAssets.size() > 0) {
            final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            Debug.v("userAsset: %s", userAsset);
            for (FlashcardAsset flashcardAsset : flashcardAssets) {
                Debug.v("Downloading single flashcard with answers: %s", flashcardAsset);
                // First download and save the answers
                Response response = new NetworkClient.Builder(context)
                        .setMethod(NetworkClient.Method.GET)
                        .setUrl("https://content-api.example/api/v3/" + AnswerAsset.class.getAnnotation(Api.class).path() + "?flashcard_id=" + flashcardAsset.getId())
                        .setUserAsset(userAsset)
                        .buildAndRunSynchronously();
                Debug.v("response: %s", response);
                if (response.successful) {
                    // Parsed without a mapping, unlike the pages in downloadContentFromApi.
                    ResponseData<AnswerAsset> assetResponseData = AssetFactory.createAssetsFromResponse(AnswerAsset.class, response.content);
                    ArrayList<ContentProviderOperation> answerProviderOperations = new ArrayList<>();
                    for (AnswerAsset asset : assetResponseData.assets) {
                        Debug.v("processing answer: %s", asset);
                        if (!asset.isDeleted()) {
                            // Deleted answers are skipped here, not removed from the database.
                            answerProviderOperations.addAll(asset.createInsertDatabaseOperations());
                        }
                    }
                    try {
                        Debug.v("inserting answer data");
                        // All answers of one flashcard go to the provider in one batch.
                        context.getContentResolver().applyBatch("com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", answerProviderOperations);
                    } catch (Exception e) {
                        successful = false;
                        Debug.v("error saving answers: %s", e);
                        // Leaves the outer loop, so the flashcard for these answers is never
                        // fetched.
                        break;
                    }
                    Debug.v("downloading flashcard");
                    response = new NetworkClient.Builder(context)
                            .setMethod(NetworkClient.Method.GET)
                            .setUrl("https://content-api.example/api/v3/" + FlashcardAsset.class.getAnnotation(Api.class).path() + "/" + flashcardAsset.getId())
                            .setUserAsset(userAsset)
                            .buildAndRunSynchronously();
                    Debug.v("response: %s", response);
                    if (response.successful) {
                        ResponseData<FlashcardAsset> flashcardResponseData = AssetFactory.createAssetsFromResponse(FlashcardAsset.class, response.content);
                        for (FlashcardAsset asset : flashcardResponseData.assets) {
                            Debug.v("processing flashcard: %s", asset);
                            ArrayList<ContentProviderOperation> providerOperations = new ArrayList<>();
                            // Create product association.
                            ProductAssociation productAssociation = new ProductAssociation();
                            productAssociation.setAssetId(asset.getId());
                            productAssociation.setAssetType("V3Flashcard");
                            // Takes the category from the requested flashcard, not the downloaded
                            // one, so each association points at the category the caller asked
                            // about.
                            productAssociation.setCategoryId(flashcardAsset.getCategoryId());
                            productAssociation.setVisibility(true);
                            providerOperations.addAll(asset.createInsertDatabaseOperations());
                            providerOperations.addAll(productAssociation.createInsertDatabaseOperations());
                            try {
                                Debug.v("inserting flashcard data");
                                context.getContentResolver().applyBatch("com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", providerOperations);
                            } catch (Exception e) {
                                successful = false;
                                Debug.v("error saving flashcards: %s", e);
                                // Only ends the loop over this response's flashcards; the outer
                                // loop moves on to the next flashcard with successful already
                                // false.
                                break;
                            }
                            Debug.v("parsing new images");
                            // Images referenced by the stored flashcard join the set that is
                            // verified below.
                            localImageUrlSet.addAll(SyncUtils.checkAttachedImages(context, asset));
                        }
                    } else {
                        successful = false;
                        break;
                    }
                } else {
                    successful = false;
                    break;
                }
            }
        }
        for (String url : localImageUrlSet) {
            // Any URL that fails verification makes the whole download report failure, even when
            // every insert worked; the loop stops at the first such URL.
            if (!Utils.verifyImageDownloaded(context, url, true)) {
                successful = false;
                break;
            }
        }
        Debug.v("success: %b", successful);
        return successful;
    }

    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadContentFromApi(@NonNull Context context,
                                                                        @Nullable UserAsset userAsset,
                                                                        @NonNull Class<T> tClass,
                                                                        long modifiedSince) {
        Debug.v("tClass: %s", tClass);
        // Synchronous request.
        AssetData<T> assetData = new AssetData<>();
        assetData.lastUpdatedAt = modifiedSince;
        try {
            String path = tClass.getAnnotation(Api.class).path();
            String params = tClass.getAnnotation(Api.class).params();
            int limit = tClass.getAnnotation(Api.class).limit();
            Debug.v("path: %s, params: %s, limit: %d", path, params, limit);
            // Images default to the active user when no user is given; other types are requested
            // with whatever user was passed, null included.
            if (tClass.equals(ImageAsset.class)) {
                Debug.v("downloading images");
                // Default to the active user if none is given.
                if (userAsset == null) {
                    userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                }
            } else if (tClass.equals(ThemeAsset.class)) {
                Debug.v("downloading themes");
                // For theme assets, modify the path appending the theme id.
                AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), 965029773);
                if (appAsset != null && appAsset.getThemeId() > 0) {
                    path += ("/" + String.valueOf(appAsset.getThemeId()));
                } else {
                    throw new Exception("Not a valid theme id, skipping.");
                }
            }
            // An optional JSON mapping for this path is read from the product variables, keyed by
            // the path through a string resource, and handed to the asset factory with each page;
            // when none is stored, map stays null.
            String mapKey = context.getString(R.string.model_mapping_x, path);
            String mapString = AssetHelper.loadProductVar(context, mapKey, null);
            JsonElement map = null;
            if (mapString != null) {
                map = JsonParser.parseString(mapString);
            }
            // Start request.
            int total = 0;
            int itemsProcessed = 0;
            int currentTotalItems = 0;
            // Paging loop. With limit 100 and 250 records, the first request has no offset and
            // returns 100, offset=100 returns 100, and offset=200 returns 50. itemsProcessed then
            // reaches 250, equals total, and the loop stops. An empty page, a zero total or a
            // failed request also ends it.
            do {
                // Build URL with parameters and query building helper.
                Uri.Builder builder = Uri.parse("https://content-api.example/api/v3").buildUpon()
                        .appendEncodedPath(path);
                if (!TextUtils.isEmpty(params)) {
                    // Can't set encoded query if query is not well formed, so split and loop.
                    String[] splitParams = params.split("&");
                    for (String param : splitParams) {
                        String[] splitParam = param.split("=");
                        builder.appendQueryParameter(splitParam[0], splitParam[1]);
                    }
                }
                if (limit > 0) {
                    builder.appendQueryParameter("limit", String.valueOf(limit));
                }
                // The first page goes out without an offset; later pages start after the records
                // already received.
                if (itemsProcessed > 0) {
                    builder.appendQueryParameter("offset", String.valueOf(itemsProcessed));
                }
                String url = builder.build().toString();
                Debug.v("url: %s", url);
                // Start synchronous processing.
                Response response = downloadFromApi(context, userAsset, url, modifiedSince);
                if (response.successful) {
                    ResponseData<T> assetResponseData = AssetFactory.createAssetsFromResponse(tClass, response.content, map);
                    Debug.v("Total items: %d, assets: %d, path: %s.", assetResponseData.totalRecords, assetResponseData.assets.size(), path);
                    // Pages accumulate. A failure on a later page keeps the earlier pages' assets
                    // but marks the whole result unsuccessful.
                    assetData.assets.addAll(assetResponseData.assets);
                    // Use the first response time as the new last updated time.
                    if (assetData.lastUpdatedAt == modifiedSince) {
                        assetData.lastUpdatedAt = response.time;
                    }
                    total = assetResponseData.totalRecords;
                    currentTotalItems = assetResponseData.assets.size();
                    itemsProcessed += currentTotalItems;
                } else {
                    // Going back to modifiedSince means a caller that stores this value will ask
                    // again for the window this run didn't finish.
                    assetData.lastUpdatedAt = modifiedSince;
                    currentTotalItems = 0;
                }
                // Status and success describe the last request made, and that is what
                // continueWithSync checks.
                assetData.status = response.status;
                assetData.successful = response.successful;
                Debug.v("Total assets: %d", assetData.assets.size());
            } while (total > 0 && currentTotalItems > 0 && total > itemsProcessed);
        } catch (Exception e) {
            Debug.v(e);
        }
        return assetData;
    }

    /**
     * One synchronous GET of a full URL with the user's credentials and a last-updated value. A
     * failure is logged as a warning with the response body and status, and the response is
     * returned as it came back.
     */
    @WorkerThread
    @NonNull
    public static Response downloadFromApi(@NonNull Context context,
                                           @Nullable UserAsset userAsset,
                                           @NonNull String jsonUrl,
                                           long lastUpdatedAt) {
        Debug.v("url: %s, lastUpdateAd: %s, user: %s, ", jsonUrl, lastUpdatedAt, userAsset);
        // Perform synchronous request.
        Response response = new NetworkClient.Builder(context)
                .setUrl(jsonUrl)
                .setUserAsset(userAsset)
                .setLastUpdatedAt(lastUpdatedAt)
                .buildAndRunSynchronously();
        if (!response.successful) {
            Debug.w(context.getString(R.string.api_could_not_authenticate_user, response.content, response.status));
        }
        Debug.v(response);
        return response;
    }

    /**
     * Downloads every user state type in a fixed order and stops at the first type that fails;
     * through continueWithSync, a 401 for the active user also triggers re-sign-in. UserAsset
     * comes second, so any per-user reset or forced content reset it triggers happens before most
     * other state types are saved.
     */
    @WorkerThread
    public static <T extends Asset> void downloadStates(@NonNull Context context,
                                                        @NonNull UserAsset userAsset) {
        Debug.v();
        // Types that end up in processState through the single-type downloadStates must extend
        // BaseState, because that method casts every asset.
        ArrayList<Class> classesList = new ArrayList<>();
        classesList.add(UserQuizAsset.class);
        classesList.add(UserAsset.class);
        classesList.add(PurchaseReceiptAsset.class);
        classesList.add(FlashcardState.class);
        classesList.add(CategoryState.class);
        classesList.add(UserCertificationAsset.class);
        classesList.add(BookmarkState.class);
        classesList.add(HighlightState.class);
        classesList.add(NoteState.class);
        classesList.add(TopicState.class);
        classesList.add(AssetAssociationState.class);
        classesList.add(AttachmentState.class);
        classesList.add(UserStats.class);
        classesList.add(UserProfileState.class);
        for (Class tClass : classesList) {
            AssetData assetData = downloadStates(context, userAsset, tClass);
            if (!continueWithSync(context, assetData, userAsset)) {
                break;
            }
        }
    }

    /**
     * Frequency is in seconds. Enabling adds the periodic sync for the empty extras bundle,
     * replacing any period set before, and turns automatic sync on. Disabling removes it and turns
     * automatic sync off, and the frequency is then ignored.
     */
    private static void enablePeriodicSync(boolean enable, long frequency) {
        Debug.v("enable: %b", enable);
        Account account = getContentAccount();
        if (enable) {
            // Add a periodic sync timer to trigger once each interval (in seconds).
            ContentResolver.addPeriodicSync(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", Bundle.EMPTY, frequency);
        } else {
            // Disable periodic syncing.
            ContentResolver.removePeriodicSync(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", Bundle.EMPTY);
        }
        // Turn sync on or off for this account for this App's authority.
        ContentResolver.setSyncAutomatically(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", enable);
    }

    /**
     * Builds a new Account on each call. Account equality compares name and type, so every call
     * refers to the same account that setupSyncAccount registers.
     */
    public static Account getContentAccount() {
        return new Account("Content Updater", "com.gwhizmobile.mghpretestneurology.sync.content");
    }

    public static long getLastUpdateAtForUserStates(@NonNull Context context,
                                                    @NonNull UserAsset userAsset,
                                                    @NonNull Class<?> tClass) {
        Debug.v("user: %s, class: %s", userAsset, tClass);
        long lastUpdateAt = 0;
        Api api = tClass.getAnnotation(Api.class);
        if (api != null) {
            Uri syncHistoryAssetUri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(api.path());
            Uri syncHistoryAssetUserUri = DatabaseContractHelper.addOverrideUserId(syncHistoryAssetUri, String.valueOf(userAsset.getId()));
            Cursor cursor = context.getContentResolver().query(syncHistoryAssetUserUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lastUpdateAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
                }
                cursor.close();
            }
            Debug.v("lastUpdateAt: %s", lastUpdateAt);
        }
        return lastUpdateAt;
    }

    /**
     * A sync counts as forced when either the manual or the expedited extra is true; null extras
     * count as a regular scheduled sync.
     */
    private static boolean isForcedOrExpedited(@Nullable Bundle extras) {
        boolean force = false;
        boolean expedited = false;
        if (extras != null) {
            force = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
            expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED);
        }
        Debug.v("force: %b, expedited: %b", force, expedited);
        return (force || expedited);
    }

    /**
     * Counts both pending and active syncs as running, so syncContent cancels a queued sync as
     * well as one in progress.
     */
    public static boolean isSyncRunning() {
        Debug.v();
        Account account = getContentAccount();
        boolean active = ContentResolver.isSyncActive(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider");
        boolean pending = ContentResolver.isSyncPending(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider");
        boolean running = (active || pending);
        Debug.v("running: %b, active: %b, pending: %b", running, active, pending);
        return running;
    }

    /**
     * Applies downloaded purchase receipts. A receipt flagged deleted removes every local row with
     * the same platform receipt string; any other receipt is marked synced and saved.
     */
    private static <T extends Asset> void processPurchaseReceiptAssetState(@NonNull Context context,
                                                                           @NonNull AssetData<T> assetData) {
        for (T state : assetData.assets) {
            PurchaseReceiptAsset asset = (PurchaseReceiptAsset) state;
            Debug.v("Purchase receipt: %s", asset);
            if (asset.isDeleted()) {
                Uri deleteUri = DatabaseContract.PurchaseReceipts.CONTENT_URI;
                String selection = "platform_receipt=?";
                String[] selectionArgs = new String[]{ asset.getPlatformReceipt() };
                int rowsDeleted = context.getContentResolver().delete(deleteUri, selection, selectionArgs);
                Debug.v("Rows deleted: %d", rowsDeleted);
            } else {
                setupSyncedState(asset);
                AssetHelper.saveState(context, asset);
            }
        }
    }

    /**
     * Generic handler for state types with no special rules: each asset is marked synced and
     * saved. A type that doesn't extend BaseState fails the cast with a ClassCastException.
     */
    private static <T extends Asset> void processState(@NonNull Context context,
                                                       @NonNull AssetData<T> assetData) {
        Debug.v("Downloaded states: %d", assetData.assets.size());
        for (T state : assetData.assets) {
            BaseState baseState = (BaseState) state;
            setupSyncedState(baseState);
            AssetHelper.saveState(context, baseState);
        }
    }

    /**
     * Applies the downloaded user record, which is only the first asset in the list. Comparing it
     * with the old local user, it checks for a per-user data reset and then for a forced content
     * reset. In the second case it syncs content again, restores the backed-up data and downloads
     * all states again. An empty download leaves everything unchanged.
     */
    private static <T extends Asset> void processUserAssetState(@NonNull Context context,
                                                                @NonNull AssetData<T> assetData,
                                                                @NonNull UserAsset oldUserAsset) {
        if (assetData.assets.size() > 0) {
            // Store the last reset at before overwriting.
            long oldLastResetAt = oldUserAsset.getLastResetAt();
            UserAsset newUserAsset = (UserAsset) assetData.assets.get(0);
            Debug.v("Downloaded user state: %s", newUserAsset);
            // Manually set the longest streak if greater than what is available in the database.
            int longestStreak = AssetHelper.getLongestStreak(context, newUserAsset);
            if (newUserAsset.getLongestStreak() > longestStreak) {
                ContentValues longestStreakValues = new ContentValues();
                longestStreakValues.put("synced", 1);
                longestStreakValues.put("longest_streak", newUserAsset.getLongestStreak());
                Uri saveUserStatesUri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(newUserAsset.getId()));
                context.getContentResolver().insert(saveUserStatesUri, longestStreakValues);
            }
            // Delete states if data reset needs to occur.
            // Convert seconds to milliseconds by multiplying by 1000.
            long currentLastResetAt = newUserAsset.getLastResetAt();
            Debug.v("currentLastResetAt: %d", oldLastResetAt);
            Debug.v("updatedLastResetAt: %d", currentLastResetAt);
            // Example: an old reset time of 100 and a new one of 200 deletes the user's states
            // created at or before 200000. Equal or older times delete nothing.
            if (currentLastResetAt > oldLastResetAt) {
                Debug.v("Resetting user data.");
                deleteStates(context, String.valueOf(newUserAsset.getId()), currentLastResetAt * 1000);
            }
            // Keep the locally stored Facebook token.
            newUserAsset.setFacebookAuthenticationToken(oldUserAsset.getFacebookAuthenticationToken());
            AssetHelper.saveUser(context, newUserAsset);
            // Check if we should force a data reset.
            long oldLastForcedMobileDataResetAt = oldUserAsset.getLastForcedMobileDataResetAt();
            long newLastForcedMobileDataResetAt = newUserAsset.getLastForcedMobileDataResetAt();
            boolean forcedResetContent = checkForForcedResetContent(context, newUserAsset, oldLastForcedMobileDataResetAt, newLastForcedMobileDataResetAt);
            Debug.v("forcedResetContent: %b", forcedResetContent);
            // Recovery runs in order: stop any content sync, fetch the app asset, request again
            // each content type from the sync history, restore the backed-up user data, download
            // all states, clear the upgrade flag and reset the activity. The nested downloadStates
            // comes back into this method, but with newUserAsset as the old user, so an unchanged
            // forced-reset time can't start a second reset.
            if (forcedResetContent) {
                // Need to resync selected content.
                cancelSync(getContentAccount());
                SyncContentAdapter.syncAppAsset(context);
                // Loop through sync history items to resend.
                for (final SyncHistoryItem syncHistoryItem : AssetHelper.loadSyncHistoryItems(context.getContentResolver(), SyncContentAdapter.sAssets)) {
                    SyncContentAdapter.syncContent(context, syncHistoryItem);
                }
                // Restore user data.
                checkForForcedResetContentDataRestore(context);
                // Sync update complete. Check for states to download.
                downloadStates(context, newUserAsset);
                sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, false);
                // Reset the activity after the data reset.
                UserUtils.resetActivity(context);
            }
        }
    }

    /**
     * For each downloaded user certification, removes stale flashcard states first and inserts the
     * certification after. The order matters: removeOldStates acts only on delivered questions
     * that have no stored row yet, and the insert would add those rows. A failed batch is printed
     * and the next certification is still processed.
     */
    @VisibleForTesting
    public static <T extends Asset> void processUserCertificationAssetState(@NonNull Context context,
                                                                            @NonNull AssetData<T> assetData,
                                                                            @NonNull UserAsset userAsset) {
        Debug.v();
        for (T state : assetData.assets) {
            UserCertificationAsset userCertificationAsset = (UserCertificationAsset) state;
            // Remove older states that no longer match the delivered questions.
            removeOldStates(context, userAsset, userCertificationAsset);
            // Save user certification asset after removal of state data.
            try {
                context.getContentResolver().applyBatch("com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", userCertificationAsset.createInsertDatabaseOperations());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces the user's local profile entries with the downloaded map: all existing entries are
     * deleted, then each key and value is saved as a synced entry. A null map leaves the local
     * entries untouched, while an empty map clears them.
     */
    private static <T extends Asset> void processUserProfileState(@NonNull Context context,
                                                                   @NonNull AssetData<T> assetData,
                                                                   @NonNull UserAsset userAsset) {
        Debug.v();
        if (assetData.assets.size() > 0) {
            UserProfileState state = (UserProfileState) assetData.assets.get(0);
            Map<String, String> map = state.user_profile;
            Debug.v("Downloaded user profile states counts: %d", (map != null ? map.size() : 0));
            if (state.user_profile != null) {
                // Remove all current entries.
                // Doing this instead of comparing values and updating if necessary.
                final Uri userProfileStatesUri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(userAsset.getId()));
                context.getContentResolver().delete(userProfileStatesUri, null, null);
                // Save all new entries.
                for (Map.Entry<String, String> entry : state.user_profile.entrySet()) {
                    UserProfileStateEntry userProfileStateEntry = new UserProfileStateEntry();
                    userProfileStateEntry.setKey(entry.getKey());
                    userProfileStateEntry.setValue(entry.getValue());
                    userProfileStateEntry.setSynced(true);
                    AssetHelper.saveState(context, userAsset, userProfileStateEntry);
                }
            }
        }
    }

    /**
     * Makes the local user quizzes match the downloaded set by quiz id. With downloaded {1, 2} and
     * local {2, 3}, local quiz 3 is deleted, quiz 1 is saved under a new local id as synced, and
     * local quiz 2 is kept as it is, without taking the downloaded values.
     */
    private static <T extends Asset> void processUserQuizAssetState(@NonNull Context context,
                                                                    @NonNull AssetData<T> assetData) {
        ArrayList<Integer> downloadedQuizIds = new ArrayList<>();
        ArrayList<Integer> existingQuizIds = new ArrayList<>();
        // Loop through returned results. These are newest, use as base.
        for (T state : assetData.assets) {
            UserQuizAsset asset = (UserQuizAsset) state;
            downloadedQuizIds.add(asset.getQuizId());
        }
        // Load local user quizzes for comparison.
        ArrayList<UserQuizAsset> userQuizAssets = AssetHelper.loadUserQuizzesWithStates(context, false);
        for (UserQuizAsset asset : userQuizAssets) {
            existingQuizIds.add(asset.getQuizId());
        }
        for (UserQuizAsset localAsset : userQuizAssets) {
            if (!downloadedQuizIds.contains(localAsset.getQuizId())) {
                // Remove associated user quiz asset.
                Uri userQuizUri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(localAsset.getId()));
                context.getContentResolver().delete(userQuizUri, null, null);
            }
        }
        for (T state : assetData.assets) {
            UserQuizAsset remoteAsset = (UserQuizAsset) state;
            // Add quizzes not yet stored locally for this user.
            if (!existingQuizIds.contains(remoteAsset.getQuizId())) {
                // Downloaded quizzes get a locally generated id, so the local id and the server
                // quiz id differ. Local URIs use the local id, while API delete paths use the quiz
                // id.
                remoteAsset.setId(UserHelper.createUserQuizId(context));
                remoteAsset.setSynced(true);
                AssetHelper.saveState(context, remoteAsset);
            }
        }
    }

    /**
     * Saves each questions-answered count from the first downloaded stats record. Unlike
     * processState, nothing here marks them synced.
     */
    private static <T extends Asset> void processUserStatsState(@NonNull Context context,
                                                                @NonNull AssetData<T> assetData) {
        if (assetData.assets.size() > 0) {
            UserStats userStats = (UserStats) assetData.assets.get(0);
            ArrayList<QuestionsAnsweredCountState> states = userStats.questionsAnsweredCountStates;
            Debug.v("Downloaded questions answered counts: %d", (states != null ? states.size() : 0));
            if (states != null && states.size() > 0) {
                for (QuestionsAnsweredCountState state : userStats.questionsAnsweredCountStates) {
                    AssetHelper.saveState(context, state);
                }
            }
        }
    }

    /**
     * Synchronous DELETE with no body to the API base plus path. The path must already hold any
     * id, as uploadUserQuizzes builds path/quizId.
     */
    @NonNull
    @WorkerThread
    private static Response pushDeleteToApi(@NonNull Context context,
                                            @NonNull UserAsset userAsset,
                                            @NonNull String path) {
        Debug.v();
        // Synchronous network call.
        return new NetworkClient.Builder(context)
                .setUrl("https://content-api.example/api/v3/" + path)
                .setMethod(NetworkClient.Method.DELETE)
                .setUserAsset(userAsset)
                .buildAndRunSynchronously();
    }

    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull Context context,
                                            @NonNull UserAsset userAsset,
                                            @NonNull StatesHolder statesHolder,
                                            @NonNull NetworkClient.Method method,
                                            @NonNull String path) {
        String requestBody = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .addSerializationExclusionStrategy(new SerializationExclusionStrategy())
                .create()
                .toJson(statesHolder);
        return pushStatesToApi(context, userAsset, requestBody, method, path);
    }

    /**
     * Deletes the drawing files of the flashcard states selected by the same user and reset time
     * that deleteStates uses, so the files of the rows about to be deleted go with them.
     */
    private static void removeLocalFlashcardStateImages(@NonNull Context context,
                                                        @Nullable final String overrideUserId,
                                                        final long lastResetAt) {
        Debug.v();
        // This method only needs to handle locally stored flashcard states.
        final ArrayList<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStatesWithLocalImagesToReset(context.getContentResolver(), overrideUserId, lastResetAt);
        for (FlashcardState flashcardState : flashcardStates) {
            Utils.deleteFile(Utils.getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false));
        }
    }

    /**
     * For each delivered question with no stored certification flashcard row, deletes the user's
     * flashcard state for that question if it was created more than a day before delivery.
     * Example: delivery at day 10 00:00 gives a cutoff of day 9, so a state created on day 8 is
     * deleted and one from day 9 at noon stays. A null delivered list, an unknown certification, a
     * zero creation time or an unparsable delivery date keep everything.
     */
    @VisibleForTesting
    public static void removeOldStates(@NonNull Context context,
                                       @NonNull UserAsset userAsset,
                                       @NonNull UserCertificationAsset userCertificationAsset) {
        Debug.v();
        ArrayList<CertificationFlashcardAsset> certificationFlashcardAssets = userCertificationAsset.getQuestionsDelivered();
        if (certificationFlashcardAssets != null) {
            CertificationAsset certificationAsset = AssetHelper.loadCertification(context.getContentResolver(), userCertificationAsset.getCertificationId());
            Debug.v("certificationAsset: %s", certificationAsset);
            if (certificationAsset != null) {
                for (CertificationFlashcardAsset certificationFlashcardAsset : certificationFlashcardAssets) {
                    Debug.v("certificationFlashcardAsset: %s", certificationFlashcardAsset);
                    // Load the current state value from the database, see if it exists.
                    CertificationFlashcardAsset currentCertificationFlashcardAsset = AssetHelper.loadCertificationFlashcard(context, userAsset, userCertificationAsset.getId(), certificationFlashcardAsset.getId());
                    Debug.v("currentCertificationFlashcardAsset: %s", currentCertificationFlashcardAsset);
                    if (currentCertificationFlashcardAsset == null) {
                        // Compare the delivery date to the state's mobile created at. If the state
                        // was created more than a day before delivery, it is old and gets removed.
                        BaseState baseState = AssetHelper.loadFlashcardState(context, userAsset, certificationFlashcardAsset.getId(), certificationAsset.getCategoryId());
                        Debug.v("flashcardSate: %s", baseState);
                        long stateMobileCreatedAt = baseState.getMobileCreatedAt();
                        Debug.v("stateMobileCreatedAt: %s", stateMobileCreatedAt);
                        // A zero creation time skips the date comparison and keeps the state.
                        if (stateMobileCreatedAt != 0) {
                            long questionDeliveryDate = 0;
                            String deliveryDateString = certificationFlashcardAsset.getDeliveryDate();
                            Debug.v("deliveryDate: %s", deliveryDateString);
                            try {
                                // Locale.US keeps month and day names from depending on the device
                                // language; the device's default time zone still applies to the
                                // parse.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CertificationFlashcardAsset.DELIVERY_DATE_API_FORMAT, Locale.US);
                                Date deliveryDate = simpleDateFormat.parse(deliveryDateString);
                                if (deliveryDate != null) {
                                    questionDeliveryDate = deliveryDate.getTime();
                                }
                            } catch (Exception e) { /* Do nothing */ }
                            Debug.v("questionDeliveryDate: %s", questionDeliveryDate);
                            if (questionDeliveryDate != 0 && (questionDeliveryDate - TimeUnit.DAYS.toMillis(1)) > stateMobileCreatedAt) {
                                // Remove this state. It was created over a day before it was delivered.
                                Debug.v("Removing old state from device");
                                int rowsDeleted = context.getContentResolver().delete(DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, String.valueOf(userAsset.getId())), "_id=?", new String[]{String.valueOf(baseState.getId())});
                                Debug.v("rowsDeleted: %d", rowsDeleted);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the flag before broadcasting, so a receiver, or a screen opened later, can read it
     * from default shared preferences: true stores action=true, and false removes the key. commit
     * writes synchronously, so the value is stored before the broadcast goes out.
     */
    @SuppressLint("ApplySharedPref")
    public static void sendUpgradeBroadcast(@NonNull Context context, @NonNull String action, boolean showUpgradeDialog) {
        Debug.v("sendUpgradeBroadcast: action: %s, showUpgradeDialog: %b", action, showUpgradeDialog);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (showUpgradeDialog) {
            sharedPreferences.edit().putBoolean(action, true).commit();
        } else {
            sharedPreferences.edit().remove(action).commit();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    @VisibleForTesting
    public static void setLastUpdatedAtForUserStates(@NonNull Context context,
                                                      @NonNull UserAsset userAsset,
                                                     @NonNull Class<?> tClass,
                                                     long lastUpdateAt) {
        Debug.v("user: %s, class: %s, lastUpdatedAt: %s", userAsset, tClass, lastUpdateAt);
        Api api = tClass.getAnnotation(Api.class);
        if (api != null) {
            String path = api.path();
            Uri syncHistoryAssetUri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(path);
            Uri syncHistoryAssetUserUri = DatabaseContractHelper.addOverrideUserId(syncHistoryAssetUri, String.valueOf(userAsset.getId()));
            Uri syncAdapterUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(syncHistoryAssetUserUri);
            ContentValues values = new ContentValues();
            values.put("user_id", userAsset.getId());
            values.put("asset_uri", path);
            values.put("updated_at", String.valueOf(lastUpdateAt));
            context.getContentResolver().insert(syncAdapterUri, values);
        }
    }

    /**
     * Registers the content sync account. addAccountExplicitly returns false when the account
     * already exists, so the authority is made syncable only on first registration. Any exception
     * is logged and reported as an analytics event carrying its text, and nothing is rethrown.
     */
    public static void setupSyncAccount(@NonNull Context context) {
        Debug.v();
        try {
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            Account account = getContentAccount();
            if (accountManager.addAccountExplicitly(account, null, null)) {
                int syncable = 1;
                ContentResolver.setIsSyncable(account, "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", syncable);
            }
        } catch (Exception e) {
            Debug.v(e);
            HashMap<String, String> params = new HashMap<>();
            params.put(context.getString(R.string.property_value), String.valueOf(e));
            Analytics.getInstance().trackEvent(R.string.event_sync_account_setup_error, params);
        }
    }

    private static void setupSyncedState(@NonNull BaseState state) {
        state.setSynced(true);
    }

    /**
     * Decides whether a content sync should go ahead. Manual or expedited syncs always do. A
     * regular one does only when a full SYNC_FREQUENCY has passed since the app asset last synced,
     * with updated_at in seconds. With updated_at 1000000, it runs once the clock passes
     * 1086400000 ms. A null context with regular extras returns false.
     */
    public static boolean shouldContinueSyncContent(@Nullable Context context, @Nullable Bundle extras) {
        Debug.v("extras: %s", extras);
        boolean shouldContinue = isForcedOrExpedited(extras);
        // Base on last completed time, if not forced or expedited sync.
        if (!shouldContinue && context != null) {
            Debug.v("Regular sync, checking time period settings.");
            SyncHistoryItem appAssetSyncHistoryItem = AssetHelper.loadSyncHistoryItem(context.getContentResolver(), AppAsset.class);
            Debug.v("last updated time: %d", appAssetSyncHistoryItem.updated_at);
            shouldContinue = (appAssetSyncHistoryItem.updated_at + SYNC_FREQUENCY) * 1000L < System.currentTimeMillis();
        }
        Debug.v(shouldContinue);
        return shouldContinue;
    }

    /**
     * Replaces any running or queued content sync with a new one flagged manual and expedited.
     * isForcedOrExpedited treats that as forced, so the new run ignores SYNC_FREQUENCY.
     */
    public static void syncContent() {
        Debug.v();
        if (SyncUtils.isSyncRunning()) {
            // Cancel previous sync.
            SyncUtils.cancelSync(SyncUtils.getContentAccount());
        }
        Debug.v("Requesting new sync.");
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(SyncUtils.getContentAccount(), "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", extras);
    }

    /**
     * Schedules the next periodic sync from the number of days since the user's last state sync.
     * Periodic sync is turned off when there is no user, or when the next run would fall outside
     * the inactivity window.
     */
    public static void updateSyncLogic(@NonNull Context context, @Nullable UserAsset user) {
        Debug.v();
        if (user != null) {
            // The sync interval grows with the time since the last state sync,
            // following a quadratic function of the days since the last sync.
            // After 30 days of inactivity, auto syncing turns off.
            long now = System.currentTimeMillis();
            long lastUpdateAt = getLastUpdateAtForUserStates(context, user, UserAsset.class) * 1000;
            long maxTimeInactive = TimeUnit.DAYS.toMillis(SUSPEND_SYNC_AFTER_INACTIVITY_DAYS);
            // TimeUnit conversion truncates to whole days before the value becomes a double, so
            // 3.9 days counts as 3.
            double daysSinceLastSyncInDays = TimeUnit.DAYS.convert(now - lastUpdateAt, TimeUnit.MILLISECONDS);
            double a = 1.75;
            double b = 0.25;
            double c = 1;
            // The interval in days is 0.25d² + 1.75d + 1, truncated. d=0 gives 1 day; d=4 gives 4
            // + 7 + 1 = 12 days; d=6 gives 9 + 10.5 + 1 = 20.5, truncated to 20.
            long daysUntilNextSyncInDays = (long) (b * Math.pow(daysSinceLastSyncInDays, 2) + a * daysSinceLastSyncInDays + c);
            long secondsUntilNextSync = TimeUnit.DAYS.toSeconds(daysUntilNextSyncInDays);
            // Keeps the schedule only if the next run still falls within 30 days of the last sync.
            // d=6 needs 6 + 20 = 26 days, so sync is enabled every 20 × 86400 = 1728000 seconds;
            // d=7 needs 7 + 25 = 32 days, so it is turned off. With no stored time, lastUpdateAt
            // is 0 and the check fails.
            if ((now + TimeUnit.DAYS.toMillis(daysUntilNextSyncInDays)) <= lastUpdateAt + maxTimeInactive) {
                // Set sync timer to trigger at the computed interval (in seconds).
                Debug.v("Enabling periodic sync schedule: %s days", TimeUnit.DAYS.convert(secondsUntilNextSync, TimeUnit.SECONDS));
                enablePeriodicSync(true, secondsUntilNextSync);
            } else {
                Debug.v("App is inactive for too long. Disabling auto sync.");
                enablePeriodicSync(false, 0);
            }
        } else {
            Debug.v("No user logged in or seed build. Disabling auto sync.");
            enablePeriodicSync(false, 0);
        }
    }

    /**
     * Posts all loaded asset association states in one request and marks each sent row synced,
     * matching on id and timestamp so that only the row version that was sent is marked. With
     * nothing to send, it returns success without a request, which lets the upload chain continue.
     */
    @NonNull
    @WorkerThread
    public static Response uploadAssetAssociationStates(@NonNull final Context context,
                                                        @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<AssetAssociationState> assetAssociationStates = AssetHelper.loadAssetAssociationStates(context.getContentResolver(), userAsset, true);
        final int assetAssociationStateCount = assetAssociationStates.size();
        Debug.v("Asset association states to sync: %d, states: %s", assetAssociationStateCount, assetAssociationStates);
        if (assetAssociationStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.asset_association_states = assetAssociationStates;
            response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, AssetAssociationState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (AssetAssociationState state : assetAssociationStates) {
                    String whereClause = "_id=" + state.getId() + " AND timestamp=" + state.getTimestamp();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.AssetAssociationStates.CONTENT_URI, columnValues, whereClause, null);
                    Debug.v("Asset Association States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    @NonNull
    @WorkerThread
    public static Response uploadAttachmentStates(@NonNull final Context context,
                                                  @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("elapsed_seconds", 0);
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<AttachmentState> attachmentStates = AssetHelper.loadAttachmentStates(context.getContentResolver(), userAsset, true);
        final int attachmentStateCount = attachmentStates.size();
        Debug.v("Attachment states to sync: %d, states: %s", attachmentStateCount, attachmentStates);
        if (attachmentStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.attachment_states = attachmentStates;
            response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, AttachmentState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (AttachmentState state : attachmentStates) {
                    String whereClause = "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.AttachmentStates.CONTENT_URI, columnValues, whereClause, null);
                    Debug.v("Attachment States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    @NonNull
    @WorkerThread
    static Response uploadBookmarks(@NonNull final Context context,
                                    @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<BookmarkState> bookmarkStates = AssetHelper.loadBookmarkStates(context.getContentResolver(), userAsset, true);
        final int bookmarkStateCount = bookmarkStates.size();
        Debug.v("Bookmark states to sync: %d, states: %s", bookmarkStateCount, bookmarkStates);
        if (bookmarkStateCount > 0) {
            for (BookmarkState state : bookmarkStates) {
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.bookmark = state;
                response = pushStatesToApi(context, userAsset, statesHolder, (state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST), BookmarkState.class.getAnnotation(Api.class).path());
                if (response.successful) {
                    String whereClause = "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.Bookmarks.CONTENT_URI, columnValues, whereClause, null);
                    Debug.v("Bookmark States sync column rows updated: %d", rowsUpdated);
                } else {
                    return response;
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    @NonNull
    @WorkerThread
    static Response uploadCategoryStates(@NonNull final Context context,
                                         @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<CategoryState> categoryStates = AssetHelper.loadCategoryStates(context.getContentResolver(), userAsset, true);
        final int categoryStateCount = categoryStates.size();
        Debug.v("Category states to sync: %d, states: %s", categoryStateCount, categoryStates);
        if (categoryStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.category_states = categoryStates;
            response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, CategoryState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (CategoryState state : categoryStates) {
                    String whereClause = "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.CategoryStates.CONTENT_URI, columnValues, whereClause, null);
                    Debug.v("Category States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    @NonNull
    @WorkerThread
    static Response uploadFlashcardStates(@NonNull final Context context,
                                          @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        columnValues.put("image_to_upload", 0);
        // Build up state list.
        final ArrayList<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStates(context.getContentResolver(), userAsset, true, false);
        final int flashcardStateCount = flashcardStates.size();
        Debug.v("Flashcard states to sync: %d", flashcardStateCount);
        if (flashcardStateCount > 0) {
            // Conversion has to happen before serialization so the data URIs end up in the request
            // body.
            convertFlashcardStateImagesBase64(context, flashcardStates);
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.flashcard_states = flashcardStates;
            response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, FlashcardState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (FlashcardState state : flashcardStates) {
                    String whereClause = "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.FlashcardStates.CONTENT_URI, columnValues, whereClause, null);
                    Debug.v("Flashcard States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    @NonNull
    @WorkerThread
    private static Response uploadHighlights(@NonNull Context context,
                                             @NonNull UserAsset userAsset) {
        Debug.v("Uploading highlights");
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<HighlightState> highlightStates = AssetHelper.loadHighlightStates(context.getContentResolver(), userAsset, true);
        final int highlightStateCount = highlightStates.size();
        Debug.v("Highlight states to sync: %d", highlightStateCount);
        if (highlightStateCount > 0) {
            for (HighlightState state : highlightStates) {
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.highlight = state;
                response = pushStatesToApi(context, userAsset, statesHolder, (state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST), HighlightState.class.getAnnotation(Api.class).path());
                if (response.successful) {
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.Highlights.CONTENT_URI, columnValues, "_id=? AND mobile_created_at=?", new String[]{String.valueOf(state.getId()), String.valueOf(state.getMobileCreatedAt())});
                    Debug.v("Highlight States sync column row updated: %d", rowsUpdated);
                } else {
                    return response;
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    @NonNull
    @WorkerThread
    private static Response uploadNotes(@NonNull Context context,
                                         @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<NoteState> noteStates = AssetHelper.loadNoteStates(context.getContentResolver(), userAsset, true);
        final int noteStateCount = noteStates.size();
        Debug.v("Note states to sync: %d, states: %s", noteStateCount, noteStates);
        if (noteStateCount > 0) {
            for (NoteState state : noteStates) {
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.note = state;
                NetworkClient.Method method = state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                response = pushStatesToApi(context, userAsset, statesHolder, method, NoteState.class.getAnnotation(Api.class).path());
                Debug.v("response: %s", response);
                if (response.successful) {
                    String whereClause = "_id=" + state.getId() + " AND updated_at=" + state.getUpdatedAt();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.Notes.CONTENT_URI, columnValues, whereClause, null);
                    Debug.v("Note States sync column rows updated: %d", rowsUpdated);
                } else {
                    return response;
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Uploads purchase receipts for the active user on a new background thread, without the rest
     * of the chain. Nothing is sent without an active user, and the result is only logged.
     */
    public static void uploadPurchaseReceipts(@NonNull final Context context) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                Debug.v("User id: %d; email: %s", userAsset.getId(), userAsset.getEmail());
                Response response = uploadPurchaseReceipts(context, userAsset);
                Debug.v("Uploading user states was %s", response.successful ? "successful" : "not successful");
            }
            executorService.shutdown();
        });
    }

    /**
     * Runs the full upload chain on a new background thread. Only if every step succeeded and
     * downloadAfterUpload is set does it download all states. The callback, if given, receives the
     * upload result on the main thread; a failed download doesn't change that result.
     */
    public static void uploadStates(@NonNull final Context context,
                                    @NonNull final UserAsset userAsset,
                                    final boolean downloadAfterUpload,
                                    @Nullable final Callback callback) {
        Debug.v("User id: %d; email: %s, download: %b", userAsset.getId(), userAsset.getEmail(), downloadAfterUpload);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // Created on the worker thread but bound to the main looper, so what is posted to it
            // runs on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            boolean success = uploadStatesNetworkRequest(context, userAsset);
            Debug.v("Uploading user states was %s", success ? "successful" : "not successful");
            if (success) {
                if (downloadAfterUpload) {
                    Debug.v("Starting state download");
                    downloadStates(context, userAsset);
                }
            }
            if (callback != null) {
                handler.post(() -> callback.onCompleted(success));
            }
            executorService.shutdown();
        });
    }

    /**
     * Returns true only if all 14 upload steps succeed. Each step's response goes through
     * continueWithSync, so a 401 for the active user clears the token and starts sign-in, and the
     * later steps are skipped. Steps with nothing to send report success. User quizzes run before
     * flashcard and category states because their upload replaces category ids inside those
     * states.
     */
    @WorkerThread
    public static boolean uploadStatesNetworkRequest(@NonNull final Context context,
                                               @NonNull final UserAsset userAsset) {
        Debug.v("Uploading states for user: %s", userAsset);
        // We expect a synchronous response!
        boolean shouldContinue = true;
        // Note: The order of these calls is specific and stops at the first failure.
        // User quizzes are sent before category and flashcard states.

        // Purchase Receipts is first.
        shouldContinue = continueWithSync(context, uploadPurchaseReceipts(context, userAsset), userAsset);
        if (shouldContinue) {
            // User quizzes second.
            shouldContinue = continueWithSync(context, uploadUserQuizzes(context, userAsset), userAsset);
            if (shouldContinue) {
                // Flashcard then category states after.
                shouldContinue = continueWithSync(context, uploadFlashcardStates(context, userAsset), userAsset);
                if (shouldContinue) {
                    shouldContinue = continueWithSync(context, uploadCategoryStates(context, userAsset), userAsset);
                    if (shouldContinue) {
                        // User account info next.
                        shouldContinue = continueWithSync(context, uploadUser(context, userAsset), userAsset);
                        if (shouldContinue) {
                            // User states next.
                            shouldContinue = continueWithSync(context, uploadUserStates(context, userAsset), userAsset);
                            if (shouldContinue) {
                                // Upload bookmarks.
                                shouldContinue = continueWithSync(context, uploadBookmarks(context, userAsset), userAsset);
                                if (shouldContinue) {
                                    // Upload Highlights.
                                    shouldContinue = continueWithSync(context, uploadHighlights(context, userAsset), userAsset);
                                    if (shouldContinue) {
                                        // Upload Notes.
                                        shouldContinue = continueWithSync(context, uploadNotes(context, userAsset), userAsset);
                                        if (shouldContinue) {
                                            // Upload topics.
                                            shouldContinue = continueWithSync(context, uploadTopicStates(context, userAsset), userAsset);
                                            if (shouldContinue) {
                                                // Upload asset association states.
                                                shouldContinue = continueWithSync(context, uploadAssetAssociationStates(context, userAsset), userAsset);
                                                if (shouldContinue) {
                                                    // Upload attachments.
                                                    shouldContinue = continueWithSync(context, uploadAttachmentStates(context, userAsset), userAsset);
                                                    if (shouldContinue) {
                                                        // Upload user datums.
                                                        shouldContinue = continueWithSync(context, uploadUserDatums(context, userAsset), userAsset);
                                                        if (shouldContinue) {
                                                            shouldContinue = continueWithSync(context, uploadUserProfileStates(context, userAsset), userAsset);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return shouldContinue;
    }

    /**
     * Single-request upload of the loaded topic states, marked synced by id and mobile_created_at
     * on success; with none loaded, it returns success without a request.
     */
    @NonNull
    @WorkerThread
    public static Response uploadTopicStates(@NonNull final Context context,
                                             @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<TopicState> topicStates = AssetHelper.loadTopicStates(context.getContentResolver(), userAsset, true);
        final int topicStateCount = topicStates.size();
        Debug.v("Topic states to sync: %d, states: %s", topicStateCount, topicStates);
        if (topicStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.topic_states = topicStates;
            response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, TopicState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (TopicState state : topicStates) {
                    String whereClause = "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.TopicStates.CONTENT_URI, columnValues, whereClause, null);
                    Debug.v("Topic States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * PUTs the whole user record on every run, with no check for changes, so this step always
     * makes a request; success only adds a log line.
     */
    @NonNull
    @WorkerThread
    static Response uploadUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        StatesHolder statesHolder = new StatesHolder();
        statesHolder.user = userAsset;
        response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.PUT, UserAsset.class.getAnnotation(Api.class).path());
        if (response.successful) {
            Debug.v("User synced");
        }
        return response;
    }

    /**
     * Builds one map of string values and posts it as user data on every run. Two entries are JSON
     * strings themselves: the values from ApptimizeHelper, and the device info (SDK level, device
     * name, app version and, when one is stored, the last user-state sync date). They arrive as
     * encoded text inside the body. The session count is added only when the analytics library is
     * initialized.
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserDatums(@NonNull Context context,
                                             @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Upload Apptimize information.
        UserDatum userDatum = new UserDatum();
        HashMap<String, String> map = new HashMap<>();
        Map<String, String> apptimizeMap = ApptimizeHelper.getAllApptimizeValues(context);
        String apptimizeString = gson.toJson(apptimizeMap);
        map.put(context.getString(R.string.user_datum_apptimize_variants), apptimizeString);
        // Upload mobile information.
        HashMap<String, String> mobileInfoMap = new HashMap<>();
        mobileInfoMap.put(context.getString(R.string.user_datum_android_version), String.valueOf(Build.VERSION.SDK_INT));
        mobileInfoMap.put(context.getString(R.string.user_datum_device), Utils.getDeviceName());
        // The stored time is in seconds; 0 means no sync was recorded, and the entry is left out.
        long lastSyncedAtMilliseconds = (SyncUtils.getLastUpdateAtForUserStates(context, userAsset, UserAsset.class) * 1000);
        if (lastSyncedAtMilliseconds > 0) {
            mobileInfoMap.put(context.getString(R.string.user_datum_last_synced_at), DateUtils.formatDateTime(context, lastSyncedAtMilliseconds, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }
        mobileInfoMap.put(context.getString(R.string.user_datum_app_version), Utils.getAppVersionString());
        String mobileInfoString = gson.toJson(mobileInfoMap);
        map.put(context.getString(R.string.user_datum_mobile_info), mobileInfoString);
        // Upload Localytics information.
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            map.put(context.getString(R.string.user_datum_number_of_sessions), Localytics.getCustomDimension(Analytics.LocalyticsCustomDimensions.SESSION_COUNT));
        }
        // Upload Test Date
        long testDateTimestamp = userAsset.getEstimatedTestDate();
        // A test date of 0 is sent as the not-scheduled text. Otherwise the timestamp is read as
        // milliseconds and formatted as full month name, two-digit day and four-digit year, in the
        // device's default time zone and locale.
        String testDate = (testDateTimestamp == 0) ? context.getString(R.string.not_scheduled_yet) : DateFormatUtils.format(testDateTimestamp, "MMMM dd, yyyy");
        map.put(context.getString(R.string.user_datum_test_date), testDate);
        // Set up final user datum values.
        userDatum.data = map;
        String jsonString = gson.toJson(userDatum);
        Debug.v("jsonString: %s", jsonString);
        response = pushStatesToApi(context, userAsset, jsonString, NetworkClient.Method.POST, UserDatum.class.getAnnotation(Api.class).path());
        return response;
    }

    /**
     * Uploads only the active user's profile entries on a background thread, outside the full
     * chain; nothing happens without an active user.
     */
    public static void uploadUserProfileStates(@NonNull final Context context) {
        Debug.v();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            Debug.v("user: %s", userAsset);
            if (userAsset != null) {
                Response response = uploadUserProfileStates(context, userAsset);
                Debug.v("Uploading user profile states was %s", response.successful ? "successful" : "not successful");
            }
            executorService.shutdown();
        });
    }

    @NonNull
    @WorkerThread
    static Response uploadUserQuizzes(@NonNull final Context context,
                                      @NonNull final UserAsset userAsset) {
        Debug.v();
        final String path = UserQuizAsset.class.getAnnotation(Api.class).path();
        Response response = new Response();
        // Starts as success so that, with nothing to post, the delete pass still runs.
        response.successful = true;
        final ArrayList<UserQuizAsset> userQuizzes = AssetHelper.loadUnsyncedUserQuizzes(context.getContentResolver(), userAsset);
        final int userQuizCount = userQuizzes.size();
        Debug.v("User Quizzes to sync: %d", userQuizCount);
        if (userQuizCount > 0) {
            // One holder is reused, with its user_quiz_asset field replaced before each post.
            StatesHolder statesHolder = new StatesHolder();
            for (UserQuizAsset unsyncedQuizAsset : userQuizzes) {
                Debug.v("unsyncedQuizAsset: %s", unsyncedQuizAsset);
                statesHolder.user_quiz_asset = unsyncedQuizAsset;
                response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, path);
                if (response.successful) {
                    ResponseData<UserQuizAsset> assetResponseData = AssetFactory.createAssetsFromResponse(UserQuizAsset.class, response.content);
                    if (assetResponseData.assets.size() > 0) {
                        for (UserQuizAsset userQuizAsset : assetResponseData.assets) {
                            try {
                                ArrayList<ContentProviderOperation> quizOperations = new ArrayList<>();
                                userQuizAsset.setSynced(true);
                                userQuizAsset.setDeleted(unsyncedQuizAsset.isDeleted());
                                // The update is keyed by the local id of the quiz that was sent,
                                // not by any id in the response.
                                quizOperations.add(ContentProviderOperation.newUpdate(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(unsyncedQuizAsset.getId()))).withValues(userQuizAsset.getContentValues()).build());
                                // Update the category ID in the category states.
                                ContentValues categoryStateValues = new ContentValues();
                                categoryStateValues.put("category_id", userQuizAsset.getCategoryId());
                                // Category states are found through a URI built from the old
                                // category id, and flashcard states through a category_id
                                // selection; both get the new id from the response. A failed batch
                                // is logged, and the upload still counts as successful.
                                quizOperations.add(ContentProviderOperation.newUpdate(DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(unsyncedQuizAsset.getCategoryId()))).withValues(categoryStateValues).build());
                                // Update the category ID in the flashcard states.
                                ContentValues flashcardStateValues = new ContentValues();
                                flashcardStateValues.put("category_id", userQuizAsset.getCategoryId());
                                quizOperations.add(ContentProviderOperation.newUpdate(DatabaseContract.FlashcardStates.CONTENT_URI).withValues(flashcardStateValues).withSelection("category_id=?", new String[]{String.valueOf(unsyncedQuizAsset.getCategoryId())}).build());
                                context.getContentResolver().applyBatch("com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", quizOperations);
                            } catch (Exception e) {
                                Debug.e(e);
                            }
                        }
                    }
                } else {
                    break;
                }
            }
        }
        if (response.successful) {
            // Deletes are sent only when every quiz post succeeded.
            final ArrayList<UserQuizAsset> deletedUserQuizzes = AssetHelper.loadDeletedUserQuizzes(context.getContentResolver(), userAsset);
            final int deletedUserQuizCount = deletedUserQuizzes.size();
            Debug.v("User Quizzes to delete: %d", deletedUserQuizCount);
            if (deletedUserQuizCount > 0) {
                for(UserQuizAsset deletedQuizAsset : deletedUserQuizzes) {
                    // The API path uses the server quiz id, while the local delete below uses the
                    // local row id.
                    String url = path + "/" + deletedQuizAsset.getQuizId();
                    Response deleteResponse = pushDeleteToApi(context, userAsset, url);
                    Debug.v("response: %s", deleteResponse);
                    if (deleteResponse.successful) {
                        Uri deletedUri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(deletedQuizAsset.getId()));
                        context.getContentResolver().delete(deletedUri, null, null);
                    } else {
                        // The result fails, but the remaining deletes are still tried; the chain
                        // then stops after this step.
                        response.successful = false;
                    }
                }
            }
        }
        return response;
    }

    @NonNull
    @WorkerThread
    static Response uploadUserStates(@NonNull final Context context,
                                     @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<UserState> userStates = AssetHelper.loadUserStates(context.getContentResolver(), userAsset, true);
        final int userStateCount = userStates.size();
        Debug.v("User states to sync: %d", userStateCount);
        if (userStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.user_states = userStates;
            response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, UserState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (UserState state : userStates) {
                    String clause = "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.UserStates.CONTENT_URI, columnValues, clause, null);
                    Debug.v("User States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    @NonNull
    @WorkerThread
    public static Response uploadPurchaseReceipts(@NonNull final Context context,
                                                  @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        // Set up column values to update.
        ContentValues columnValues = new ContentValues();
        columnValues.put("synced", 1);
        // Build up state list.
        final ArrayList<PurchaseReceiptAsset> purchaseReceipts = AssetHelper.loadPurchaseReceipts(context.getContentResolver(), userAsset, true);
        final int purchaseReceiptCount = purchaseReceipts.size();
        Debug.v("Purchase receipts to sync: %s", purchaseReceipts);
        if (purchaseReceiptCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.purchase_receipts = purchaseReceipts;
            response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, PurchaseReceiptAsset.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (PurchaseReceiptAsset state : purchaseReceipts) {
                    String clause = "_id=" + state.getId();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.PurchaseReceipts.CONTENT_URI, columnValues, clause, null);
                    Debug.v("Purchase receipt sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    @WorkerThread
    @NonNull
    private static Response uploadUserProfileStates(@NonNull final Context context,
                                                    @NonNull final UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        final ArrayList<UserProfileStateEntry> userProfileStateEntries = AssetHelper.loadUserProfileStateEntries(context, userAsset, true);
        final int userProfileStateEntryCount = userProfileStateEntries.size();
        Debug.v("User Profile states to sync: %d, states: %s", userProfileStateEntryCount, userProfileStateEntries);
        if (userProfileStateEntryCount > 0) {
            HashMap<String, String> map = new HashMap<>();
            for (UserProfileStateEntry entry : userProfileStateEntries) {
                map.put(entry.getKey(), entry.getValue());
            }
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.user_profile = map;
            response = pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.PUT, UserProfileState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                ContentValues columnValues = new ContentValues();
                columnValues.put("synced", 1);
                for (UserProfileStateEntry state : userProfileStateEntries) {
                    String clause = "_id=" + state.getId();
                    int rowsUpdated = context.getContentResolver().update(DatabaseContract.UserProfileStateEntries.CONTENT_URI, columnValues, clause, null);
                    Debug.v("User Profile sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.successful = true;
        }
        return response;
    }

    /**
     * Same rule as the AssetData overload, applied to upload responses: success continues, a 401
     * for the active user signs that user out through authenticate, and anything else stops the
     * chain.
     */
    public static boolean continueWithSync(@NonNull Context context,
                                           @NonNull Response response,
                                           @NonNull UserAsset userAsset) {
        Debug.v(response.successful);
        if (response.successful) {
            return true;
        } else if (response.status == 401) {
            int activeUser = UserHelper.getActiveUser(context);
            if (activeUser > 0 && activeUser == userAsset.getId()) {
                authenticate(context, userAsset);
            }
        }
        return false;
    }

    @WorkerThread
    @NonNull
    private static Response pushStatesToApi(@NonNull final Context context,
                                            @NonNull final UserAsset userAsset,
                                            @NonNull final String requestBody,
                                            @NonNull final NetworkClient.Method method,
                                            @NonNull final String type) {
        Debug.v("type: %s, method: %s", type, method);
        Response response = new Response();
        try {
            Debug.v(requestBody);
            // Synchronous network call.
            response = new NetworkClient.Builder(context)
                    .setUrl("https://content-api.example/api/v3/" + type)
                    .setMethod(method)
                    .setRequestBody(requestBody)
                    .setUserAsset(userAsset)
                    .buildAndRunSynchronously();
        } catch (Exception e) {
            Debug.e(e);
        }
        Debug.v(response);
        return response;
    }

    @WorkerThread
    @NonNull
    public static <T extends Asset> AssetData<T> downloadStates(@NonNull Context context,
                                                                @NonNull UserAsset userAsset,
                                                                @NonNull Class<T> tClass) {
        Debug.v("Downloading states: %s", tClass);
        AssetData<T> assetData = downloadContentFromApi(context, userAsset, tClass, getLastUpdateAtForUserStates(context, userAsset, tClass));
        if (assetData.successful) {
            // Types are matched with equals on the class, so a subclass of one of these types
            // falls through to processState.
            if (UserAsset.class.equals(tClass)) {
                processUserAssetState(context, assetData, userAsset);
            } else if (UserQuizAsset.class.equals(tClass)) {
                processUserQuizAssetState(context, assetData);
            } else if (PurchaseReceiptAsset.class.equals(tClass)) {
                processPurchaseReceiptAssetState(context, assetData);
            } else if (UserCertificationAsset.class.equals(tClass)) {
                processUserCertificationAssetState(context, assetData, userAsset);
            } else if (UserStats.class.equals(tClass)) {
                processUserStatsState(context, assetData);
            } else if (UserProfileState.class.equals(tClass)) {
                processUserProfileState(context, assetData, userAsset);
            } else {
                processState(context, assetData);
            }
            // Stored only after the handler returns, so an exception thrown in a handler leaves
            // the old time in place.
            setLastUpdatedAtForUserStates(context, userAsset, tClass, assetData.lastUpdatedAt);
        }
        return assetData;
    }

}
