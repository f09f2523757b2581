/*
 * Runs the content sync for this app. onPerformSync first asks SyncUtils whether enough time has
 * passed, then refreshes the app asset and downloads each asset type listed in sAssets through
 * syncContent. syncContent turns each response into one batch of content provider operations and
 * records the new updated-at time in the sync history table. Records containing MathML have their
 * image names stored by saveMathml, and checkMathml later fills in content for stored image rows
 * that still lack it. After that come a restore check, a shortcut refresh, image file checks on
 * Wi-Fi, and preference cleanup with a completion broadcast.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.mathml.MathmlImage;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the context, resolver and default preferences set by initialize in each constructor. The
 * static helpers take a Context argument instead and never read these fields, so they can be
 * called without an adapter instance.
 */
@SuppressLint("AndroidLintCommitPrefEdits")
public class SyncContentAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Set once by initialize; onPerformSync, checkMathml and sendSyncCompleted read them on every
     * sync this instance runs.
     */
    private Context mContext;
    private ContentResolver mContentResolver;
    private SharedPreferences mSharedPreferences;

    /**
     * Prefix put before every error message that syncAppAsset and syncContent pass to
     * writePreseedFileMessage.
     */
    public static final String CONTENT_SYNC_ERROR = "content_sync_error";

    /**
     * Preference key removed by sendSyncCompleted, and the key passed to
     * SyncUtils.sendUpgradeBroadcast during the asset loop in onPerformSync.
     */
    public static final String SYNC_PRIORITY_ASSETS = "SYNC_PRIORITY_ASSETS";

    /**
     * The order of the data in this list matters. The assets appear in the order of load priority.
     */
    public static final ArrayList<Class<? extends Syncable>> sAssets = new ArrayList<>();

    static {
        // bootstrap
        sAssets.add(NavigationIconAsset.class);
        sAssets.add(NavigationGroupAsset.class);
        sAssets.add(NavigationItemAsset.class);
        sAssets.add(ClassificationAsset.class); // classification
        sAssets.add(UserProfileConfigurationAsset.class);
        // dashboard
        sAssets.add(AppDashboardAsset.class);
        sAssets.add(DashboardWidgetAsset.class);
        sAssets.add(DashboardWidgetsDeckAsset.class);
        // flashcards
        sAssets.add(CardAsset.class);
        sAssets.add(DeckAsset.class);
        // purchase
        sAssets.add(PurchaseOrderTypeAsset.class);
        sAssets.add(PurchaseOrderAsset.class);
        // product vars
        sAssets.add(ProductVarTypeAsset.class);
        sAssets.add(ProductVarAsset.class);
        // others
        sAssets.add(ThemeAsset.class);
        sAssets.add(ImageAsset.class);
        sAssets.add(AttachmentAsset.class);
        sAssets.add(CaseAsset.class);
        sAssets.add(MnemonicAsset.class);
        sAssets.add(MnemonicSubtopicAsset.class);
        sAssets.add(ExamStrategyAsset.class);
        sAssets.add(StudyStrategyAsset.class);
        sAssets.add(WebPageAsset.class);
        sAssets.add(AnswerAsset.class);
        sAssets.add(FlashcardStatusAsset.class);
        sAssets.add(FlashcardAsset.class);
        sAssets.add(CategoryStatusAsset.class);
        sAssets.add(CategoryTypeAsset.class);
        sAssets.add(CategoryAsset.class);
        sAssets.add(HotspotAsset.class);
        sAssets.add(ExhibitAsset.class);
        sAssets.add(CertificationAsset.class);
        sAssets.add(MonographAsset.class);
        sAssets.add(AnnotationAsset.class);
        sAssets.add(TopicAsset.class);
        sAssets.add(AssetAssociation.class);
        sAssets.add(ProductAssociation.class);
        sAssets.add(GroupingAsset.class);
        sAssets.add(LearningModuleAsset.class);
        sAssets.add(ModuleSectionAsset.class);
    }

    /**
     * Both constructors pass their flags to the framework base class and then call initialize, so
     * the instance fields are set before any sync can run.
     */
    public SyncContentAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize(context);
    }

    /**
     * allowParallelSyncs goes only to the base class; the fields set by initialize are shared by
     * every sync this instance performs.
     */
    public SyncContentAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }

    /**
     * Iterate over MathML images in local table, check server for updated content and updated local database record if different.
     */
    private void checkMathml() {
        // Works in two passes. The first reads id and url_content of every row whose content is
        // NULL and closes the cursor. The second downloads each one. A row is updated only when
        // its download succeeds, so a failed row keeps NULL content and is selected again on the
        // next sync.
        Debug.v();

        ArrayList<MathmlImage> mathmlImages = new ArrayList<>();

        // Get base set of images
        Cursor cursor = mContentResolver.query(DatabaseContract.MathmlImages.CONTENT_URI, new String[]{"id", "url_content"}, "content IS NULL", null, null);
        // A null cursor leaves the list empty, so the download loop does nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MathmlImage mathmlImage = new MathmlImage();
                mathmlImage.id = cursor.getInt(cursor.getColumnIndex("id"));
                mathmlImage.url_content = cursor.getString(cursor.getColumnIndex("url_content"));

                // Add to list
                mathmlImages.add(mathmlImage);
            }
            cursor.close();
        }

        // Iterate over each image
        for (MathmlImage mathmlImage : mathmlImages) {
            // Download
            String url = MathmlUtils.getMahtmServerUrl("production") + "?content=" + mathmlImage.url_content;
            Response response = SyncUtils.downloadFromApi(mContext, null, url, 0L);
            Debug.v("Response: %s", response);
            if(response.successful) {
                // Create
                ContentValues values = new ContentValues();
                values.put("content", response.content);
                // Matches by the id read in the first pass, so only that image row receives the
                // downloaded content.
                mContentResolver.update(DatabaseContract.MathmlImages.CONTENT_URI, values, "id=?", new String[] { String.valueOf(mathmlImage.id) });
            }
        }
    }

    /**
     * Called by both constructors. The default SharedPreferences read here is the same store that
     * sendSyncCompleted edits.
     */
    private void initialize(Context context) {
        Debug.v();

        mContext = context;
        mContentResolver = context.getContentResolver();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Adds one row per MathML image whose name is not found yet, storing only name and
     * url_content; checkMathml fills in content later. A null list does nothing. A row counts as
     * existing only when the name lookup returns exactly one row, so a lookup returning zero or
     * several rows both lead to an insert.
     */
    private static void saveMathml(@NonNull Context context, @NonNull Uri databaseUri, @Nullable ArrayList<MathmlImage> mathmlImages) {

        if (mathmlImages != null) {
            for (MathmlImage mathmlImage : mathmlImages) {

                boolean mathmlIsNew = true;

                // check whether an image with this name is already stored
                Cursor cursor = context.getContentResolver().query(DatabaseContract.MathmlImages.buildMathmlImageUri(mathmlImage.name), null, null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() == 1) {
                        mathmlIsNew = false;
                    }
                    cursor.close();
                }

                if (mathmlIsNew) {
                    // Create
                    ContentValues values = new ContentValues();
                    values.put("name", mathmlImage.name);
                    values.put("url_content", mathmlImage.url_content);
                    context.getContentResolver().insert(databaseUri, values);
                }
            }
        }
    }

    /**
     * commit writes the removal of both keys synchronously, so the change has reached storage
     * before the local broadcast is sent to listeners.
     */
    @SuppressLint("ApplySharedPref")
    private void sendSyncCompleted() {
        Debug.v();

        // Cleanup priority sync
        mSharedPreferences.edit()
                .remove(SYNC_PRIORITY_ASSETS)
                .remove("SYNC_FORCED_CONTENT_UPDATE")
                .commit();

        // Broadcast that sync is completed (both priority and background)
        final Intent broadcastIntent = new Intent("com.gwhizmobile.mghpretestneurology.SYNC_CONTENT_COMPLETED");
        // LocalBroadcastManager delivers only within this process, so only in-app receivers
        // registered for this action are notified.
        LocalBroadcastManager
                .getInstance(mContext)
                .sendBroadcast(broadcastIntent);
    }

    /**
     * Sets last updated at date for specific asset based on class name.
     *
     * @param contentResolver Content resolver
     * @param assetClass      Asset class to update.
     * @param lastUpdatedAt   time for Calendar.
     */
    public static <T extends Asset> void setLastUpdatedAt(
            @NonNull ContentResolver contentResolver,
            @NonNull Class<T> assetClass,
            long lastUpdatedAt
    ) {
        // The simple class name is stored as asset_uri. syncContent turns it back into a class by
        // prefixing the package of Asset, so asset classes synced this way must live in that
        // package, and renaming one changes its history key.
        final String assetName = assetClass.getSimpleName();

        Debug.v("Updating sync history record: %s, time: %d", assetName, lastUpdatedAt);

        final Uri syncHistoryUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetName)
        );

        // Create
        final ContentValues values = new ContentValues();
        values.put("asset_uri", assetName);
        values.put("updated_at", lastUpdatedAt);
        // priority is written as 0 on every call, whatever value the history record had before.
        values.put("priority", 0);

        contentResolver.insert(syncHistoryUri, values);
    }

    /**
     * Passes 0L where syncContent passes the stored updated_at time. The sync history time is
     * recorded before applyBatch runs, and a failed batch is only logged, so the parsed asset is
     * still returned in that case.
     */
    public static AppAsset syncAppAsset(@NonNull Context context) {
        Debug.v();

        AppAsset appAsset = null;

        // Get app asset info
        final AssetData assetData = SyncUtils.downloadContentFromApi(context, null, AppAsset.class, 0L);
        final List<BaseAsset> assets = assetData.assets;

        // A successful response with no assets counts as failure: null is returned, and
        // onPerformSync then sets tooManyRetries.
        if (assetData.successful && assets.size() > 0) {
            // Since it's only making one call for app asset data, do the database calls here
            setLastUpdatedAt(context.getContentResolver(), AppAsset.class, assetData.lastUpdatedAt);

            // Only the first returned asset is used; any further entries in the list are ignored.
            appAsset = (AppAsset) assets.get(0);

            try {
                context.getContentResolver().applyBatch(
                        "com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider",
                        appAsset.createInsertDatabaseOperations()
                );
            } catch (Exception e) {
                e.printStackTrace();

                writePreseedFileMessage(context, CONTENT_SYNC_ERROR + " Error writing to database");
            }
        }

        Debug.v("appAsset: %s", appAsset);

        return appAsset;
    }

    /**
     * Resolves asset_uri to a class, downloads records changed since updated_at, and applies them
     * as one batch. Returns true only after the batch is applied and the new time is recorded. An
     * API failure returns false. Any exception also returns false after being reported through
     * writePreseedFileMessage, including an unknown class name, a class without the Api annotation
     * (annotation.deltas() then throws), or a failed batch.
     */
    public static boolean syncContent(@NonNull Context context, @NonNull SyncHistoryItem syncHistoryItem) {
        Debug.v(syncHistoryItem.asset_uri);

        try {
            final Class assetClass = Class.forName(Asset.class.getPackage().getName() + "." + syncHistoryItem.asset_uri);

            // Get asset content
            final AssetData assetData = SyncUtils.downloadContentFromApi(context, null, assetClass, syncHistoryItem.updated_at);
            final List<BaseAsset> assets = assetData.assets;
            // Counts only records that are not marked deleted; the total is stored on
            // syncHistoryItem after the batch succeeds.
            int numOfInserts = 0;

            if (assetData.successful) {
                final ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                // Some APIs allows for delta compression, others doesn't. For ones that doesn't, we can
                // just wipe out the current values and insert anew.  Otherwise, we should only
                // remove or update what's changed as we make multiple calls to get all the data
                final Api annotation = (Api) assetClass.getAnnotation(Api.class);
                final boolean deltaCompressed = annotation.deltas();

                Debug.v("deltas: %b", deltaCompressed);

                // No delta compression
                if (!deltaCompressed) {
                    // The delete URI comes from a new instance of the asset class, so that class
                    // needs an accessible no-argument constructor. The delete is placed first in
                    // the batch, so the inserts that follow land in an emptied table. For example,
                    // a full response of three records leaves exactly those three rows.
                    batch.add(ContentProviderOperation.newDelete(
                            DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                                ((BaseAsset)assetClass.newInstance()).getDatabaseUri())
                            )
                            .build()
                    );
                }

                // Deleted records add delete operations and are not counted; every other record
                // adds insert operations and increments numOfInserts.
                for (BaseAsset asset : assets) {
                    if (asset.isDeleted()) {
                        batch.addAll(asset.createDeleteDatabaseOperations());
                    } else {
                        batch.addAll(asset.createInsertDatabaseOperations());
                        numOfInserts++;

                        // add any mathml images needed for this asset
                        try {
                            // Each content value of the asset goes to extractMathmIntoList, which
                            // collects images into this list. saveMathml then writes them per
                            // asset, before the batch is applied, so image rows can exist even if
                            // the batch later fails.
                            ArrayList<MathmlImage> mathmlImages = new ArrayList<>();

                            // check to see what mathml images this asset has
                            for (Map.Entry<String, Object> entry : asset.getContentValues().valueSet()) {
                                MathmlUtils.extractMathmIntoList(entry, mathmlImages);
                            }

                            // store the image names into the database
                            saveMathml(context, DatabaseContract.MathmlImages.CONTENT_URI, mathmlImages);
                        } catch (Exception e) {
                            Debug.v("Error processing MathML: %s", e);
                            // Force updatedAt back so sync will be attempted again
                            assetData.lastUpdatedAt = syncHistoryItem.updated_at;
                        }
                    }
                }

                // Perform batch operation
                context.getContentResolver().applyBatch("com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", batch);

                Debug.v("numOfInserts: %s", numOfInserts);
                // The count is written onto the passed item, so a caller holding that item can
                // read it once this returns true.
                syncHistoryItem.numOfInserts = numOfInserts;

                Debug.v("lastUpdatedAt: %s", assetData.lastUpdatedAt);
                // Recorded only after applyBatch returns. A batch that throws leaves the old time
                // in place, so the same records are requested on the next sync.
                setLastUpdatedAt(context.getContentResolver(), assetClass, assetData.lastUpdatedAt);

                return true;
            } else {
                Debug.v("API Error. Not able to get content for %s", syncHistoryItem.asset_uri);
            }
        } catch (Exception e) {
            // Catch exceptions and write a message to the preseed file
            writePreseedFileMessage(context, CONTENT_SYNC_ERROR + " Error processing asset "
                    + syncHistoryItem.asset_uri + ", Exception: " + e);
        }

        // Reached after an API failure or any caught exception.
        return false;
    }

    /**
     * Helper method to generate a status message to be displayed/logged for content sync
     *
     * @param message Message to log.
     */
    public static void writePreseedFileMessage(Context context, String message) {
        // Only logs the message through Debug.v; the context argument is not used.
        Debug.v(message);
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // A failed asset sets syncResult.tooManyRetries without stopping the loop, so later assets
        // still sync; the flag is also set when the app asset cannot be fetched. updateSyncLogic
        // runs at the end whether or not the sync was skipped, and the elapsed time is logged
        // last.
        Debug.v("account: %s, bundle: %s, authority: %s", account, bundle, authority);

        // Begin
        final long syncStartAt = System.currentTimeMillis();

        // Check if we should even sync. Check the time between syncs. If we haven't
        // met that window of time, skip the content sync.
        final boolean shouldContinueSyncContent = SyncUtils.shouldContinueSyncContent(mContext, bundle);

        Debug.v("Should continue with sync: %b", shouldContinueSyncContent);

        if (shouldContinueSyncContent) {
            // Will probably have changed on sync
            final AppAsset oldAppAsset = AssetHelper.loadAppAsset(mContentResolver, 965029773);
            // The old reset time is read before syncAppAsset writes the new app asset, so the two
            // can be compared afterwards; it is 0 when no app asset is stored yet.
            final long lastForcedMobileDataResetAt = oldAppAsset != null ? oldAppAsset.getLastForcedMobileDataResetAt() : 0L;

            AppAsset freshAppAsset = syncAppAsset(mContext);

            if (freshAppAsset == null) {
                syncResult.tooManyRetries = true;
            }

            if (freshAppAsset != null) {
                // check to see if we need to force a content update
                boolean forcedResetContent;
                // Compares the stored and fresh reset times for the active user; when this returns
                // true, the app asset is fetched a second time.
                forcedResetContent = SyncUtils.checkForForcedResetContent(
                        mContext,
                        AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)),
                        lastForcedMobileDataResetAt,
                        freshAppAsset.getLastForcedMobileDataResetAt());

                Debug.v("forcedResetContent: %b", forcedResetContent);

                if (forcedResetContent) {
                    // basically just need to retry app asset fetch
                    freshAppAsset = syncAppAsset(mContext);

                    if (freshAppAsset == null) {
                        syncResult.tooManyRetries = true;
                    }
                }
            }

            // The history items are built from sAssets, whose order is the load order, so the loop
            // syncs assets in that sequence.
            ArrayList<SyncHistoryItem> syncHistoryItems = AssetHelper.loadSyncHistoryItems(mContentResolver, sAssets);

            for (SyncHistoryItem syncHistoryItem : syncHistoryItems) {
                // Send broadcast that we've finished priority sync
                // Only send if we got the priorities out of the way
                boolean prioritiesFinished = !syncHistoryItem.priority;

                if (prioritiesFinished) {
                    SyncUtils.sendUpgradeBroadcast(mContext, SYNC_PRIORITY_ASSETS, false);
                }

                // A failed asset doesn't stop the loop; its history time stays unchanged, so the
                // next sync asks for it again.
                if (!syncContent(mContext, syncHistoryItem)) {
                    syncResult.tooManyRetries = true;
                }
            }

            // Check for a data restore after a forced content reset
            SyncUtils.checkForForcedResetContentDataRestore(mContext);

            // Broadcast for restart anyway
            SyncUtils.sendUpgradeBroadcast(mContext, "SYNC_FORCED_CONTENT_UPDATE", false);

            Debug.v("Update app links");
            ShortcutsHelper.updateShortcuts(mContext);

            // Check for mathml
            Debug.v("Check for mathml");
            checkMathml();

            // Verify all files we might need (but don't download unless needed)
            if (Utils.canWriteToExternalStorage() && Utils.isWifiConnected(mContext)) {
                // Verify images
                Debug.v("Verify images");
                // These checks run only when external storage is writable and Wi-Fi is connected.
                // Each URL is passed to Utils.verifyImageDownloaded, which for attachments happens
                // four times per record.
                List<ImageAsset> images = AssetHelper.loadImages(mContentResolver);
                for (ImageAsset image : images) {
                    Utils.verifyImageDownloaded(mContext, image.getUrl());
                }

                // Verify attachments
                Debug.v("Verify image attachments");
                List<AttachmentAsset> imageAttachments = AssetHelper.loadAttachments(mContentResolver);
                for (AttachmentAsset imageAttachment : imageAttachments) {
                    Utils.verifyImageDownloaded(mContext, imageAttachment.getSmallContentUrl());
                    Utils.verifyImageDownloaded(mContext, imageAttachment.getLargeContentUrl());
                    Utils.verifyImageDownloaded(mContext, imageAttachment.getSmallCustomPreviewUrl());
                    Utils.verifyImageDownloaded(mContext, imageAttachment.getLargeCustomPreviewUrl());
                }

                // Verify cross sells
                Debug.v("Verify Cross Sell images");
                if (freshAppAsset != null) { // null if the app asset sync failed
                    for (CrossSellAsset crossSell : freshAppAsset.getCrossSells()) {
                        Utils.verifyImageDownloaded(mContext, crossSell.getAppIconUrl());
                        Utils.verifyImageDownloaded(mContext, crossSell.getAppPromotionalImageUrl());
                    }
                }

                // Verify category images
                Debug.v("Verify Category images");
                List<CategoryAsset> categories = AssetHelper.loadCategories(mContentResolver);
                for (CategoryAsset category : categories) {
                    Utils.verifyImageDownloaded(mContext, category.getLargeImageUrl());
                    Utils.verifyImageDownloaded(mContext, category.getSmallImageUrl());
                }

                // Verify purchase orders images
                Debug.v("Verify Purchase Order images");
                List<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrders(mContentResolver);
                for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
                    Utils.verifyImageDownloaded(mContext, purchaseOrder.getUpgradeImageUrl());
                }
            }

            // Reached only on the non-skipped path, so the two preference keys are cleared and
            // completion is broadcast only after a full pass.
            sendSyncCompleted();
        } else {
            // We are trying to perform a sync too close to another sync
            Debug.v("Sync requested withing sync period wait time. Skipping sync request.");
        }

        // Update the sync information
        SyncUtils.updateSyncLogic(mContext, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)));

        // End
        Debug.v("Sync time: %dms", System.currentTimeMillis() - syncStartAt);
    }

    @Override
    public void onSyncCanceled() {
        // Adds only a log call after the base class's cancel handling.
        super.onSyncCanceled();
        Debug.v();
    }
}
