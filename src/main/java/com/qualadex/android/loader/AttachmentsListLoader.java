/*
 * Builds, on a background thread, the list of attachment rows shown for one navigation tab. If the
 * tab carries extra category ids, every supported attachment of those categories becomes an owned
 * row. Otherwise, attachments of the tab's category type are split using purchase data. Owned rows
 * come first. Unowned rows follow in per-order groups, each group headed by a row that holds only
 * the order. The navigation item given to the constructor is the only state, and loadInBackground
 * reads it on every run.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.adapter.AttachmentsAdapter.AttachmentHolder;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Loader for the list of Attachments data.
 * The list of Attachments consists of:
 * - purchased Attachments placed in the beginning of the list;
 * - unpurchased Attachments, grouped by the purchase item.
 */
public class AttachmentsListLoader extends AsyncTaskLoader<ArrayList<AttachmentHolder>> {
    /**
     * Supplies both the extra category ids and the category type id; it is set once in the
     * constructor and read on each load.
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Constructor.
     *
     * @param context               context
     * @param navigationItemAsset   NavigationItemAsset associated with particular AttachmentHolder list
     */
    public AttachmentsListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
            Debug.v();
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Forces a load on every start and keeps no cached result, so each start reruns
        // loadInBackground in full.
        forceLoad();
    }

    @Override
    public ArrayList<AttachmentHolder> loadInBackground() {
            Debug.v();
        Context context = getContext();
        ArrayList<AttachmentHolder> result = new ArrayList<>();

        long start = System.currentTimeMillis();

        // A non-null, non-empty extra int array selects category mode; null or a zero-length array
        // falls through to category-type mode.
        if (mNavigationItemAsset.getExtraInts() != null && mNavigationItemAsset.getExtraInts().length != 0) { // show all attachments of the categories associated to tab
            ArrayList<AttachmentAsset> attachmentAssetList = AssetHelper.loadSupportedAttachmentsForCategories(context, mNavigationItemAsset.getExtraInts());
            AttachmentHolder attachmentHolder;
            for (AttachmentAsset attachmentAsset : attachmentAssetList) {
                attachmentHolder = new AttachmentHolder();
                attachmentHolder.attachmentAsset = attachmentAsset;
                // In this branch every row counts as owned and carries no order, so purchase data
                // is never consulted.
                attachmentHolder.owned = true;
                result.add(attachmentHolder);
            }
                Debug.v("Loading attachments time: %dms", System.currentTimeMillis() - start);
        } else { // show all attachments of the specified category type
            // Supplies the purchased attachment ids and the ordered list of available orders that
            // the bucketing below indexes into.
            PurchaseOrderHelper.Data purchaseAttachmentData = PurchaseOrderHelper.getPurchaseAttachmentData(context);
                Debug.v("Loading purchase receipts time: %dms", System.currentTimeMillis() - start);

            // Load all attachments.
            start = System.currentTimeMillis();
            ArrayList<AttachmentAsset> attachmentAssetList = AssetHelper.loadAttachmentsForCategoryTypeId(context, mNavigationItemAsset.getResourceId());
                Debug.v("Attachments: %s", attachmentAssetList);
            // From here on start holds the elapsed duration, not a timestamp.
            start = System.currentTimeMillis() - start;
                Debug.v("Loading attachment time: %dms", start);

            ArrayList<AttachmentHolder> purchasedAttachmentHolders = new ArrayList<>();
            // There is one slot per available order plus one, but only sections - 1 buckets are
            // created, and every loop stops at sections - 1, so bucket i always pairs with order
            // i; with 3 orders, sections is 4 and the buckets are 0 to 2.
            int sections = purchaseAttachmentData.availableOrderAssets.size() + 1;
                Debug.v("sections: %d", sections);
            ArrayList<ArrayList<AttachmentHolder>> holders = new ArrayList<>(sections);
            for (int i = 0; i < sections - 1; ++i) {
                holders.add(new ArrayList<AttachmentHolder>());
            }
            for (AttachmentAsset attachment : attachmentAssetList) {
                    Debug.v("attachment: %s", attachment.getName());
                // Attachments with an unsupported content type are dropped whether purchased or
                // not.
                if (MediaHelper.isCategoriesSupportedMediaType(attachment.getContentContentType())) {
                    // Purchase wins: a purchased attachment goes to the owned list even when an
                    // order also lists it.
                    if (purchaseAttachmentData.purchasedAttachmentsIds.contains(attachment.getId())) {
                            Debug.v("Attachment is purchased.");
                        AttachmentHolder holder = new AttachmentHolder();
                        holder.attachmentAsset = attachment;
                        holder.owned = true;
                        purchasedAttachmentHolders.add(holder);
                    } else {
                        for (int i = 0; i < sections - 1; ++i) {
                            PurchaseOrderAsset purchaseOrder = purchaseAttachmentData.availableOrderAssets.get(i);
                            if (ArrayUtils.contains(purchaseOrder.getAttachmentIds(), attachment.getId())) {
                                    Debug.v("Attachment belongs to %s", purchaseOrder.getName());
                                AttachmentHolder holder = new AttachmentHolder();
                                holder.attachmentAsset = attachment;
                                holder.purchaseOrderAsset = purchaseOrder;
                                holder.owned = false;
                                holders.get(i).add(holder);
                                // An attachment listed in several orders lands only in the first
                                // matching order's bucket; one listed in no order is dropped.
                                break;
                            }
                        }
                    }
                }
            }
            // add purchased attachments to result list
            result.addAll(purchasedAttachmentHolders);
            // add attachments associated with the particular item
            for (int i = 0; i < sections - 1; ++i) {
                // Empty buckets add nothing, so an order with no matching attachments gets no
                // header.
                if (holders.get(i).size() > 0) {
                    PurchaseOrderAsset purchaseOrder = purchaseAttachmentData.availableOrderAssets.get(i);
                    // Header row with only purchaseOrderAsset set and no attachment; an order with
                    // 2 attachments yields the header followed by its 2 rows.
                    AttachmentHolder holder = new AttachmentHolder();
                    holder.purchaseOrderAsset = purchaseOrder;
                    result.add(holder);
                    result.addAll(holders.get(i));
                }
            }
        }
        // An empty list is returned when no attachment qualifies.
        return result;
    }
}
