/*
 * Builds the home-screen attachments section in the background. It looks up the category type
 * named by the navigation item's resource id, then fetches that type's attachments and the user's
 * purchase data. Each supported attachment that is purchased or available becomes a navigation
 * item: purchased ones open the attachment, and merely available ones open the upgrade screen. The
 * two tallies go to the base class's setupItemData, which writes the count subtext onto
 * mNavigationItemAsset, and that subtext is copied into the result.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.List;

/**
 * A {@link androidx.loader.content.Loader} to load
 * the attachments section data.
 */

public class HomeSectionAttachmentsLoader extends HomeSectionBaseLoader {

    @SuppressWarnings("unused")
    public HomeSectionAttachmentsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        Debug.v();
        Context context = getContext();

        // When no category type is found, the data comes back with an empty item list and a null
        // subtext.
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), mNavigationItemAsset.getResourceId()); // Fetch the category type info
        Debug.v("categoryType: %s", categoryTypeAsset);
        if (categoryTypeAsset != null) {
            int totalAvailableCount = 0;
            int totalPaidCount = 0;
            PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseAttachmentData(context); // Fetch purchased and available attachments
            List<AttachmentAsset> attachmentAssets = AssetHelper.loadAttachmentsForCategoryTypeId(context, categoryTypeAsset.getId()); // Fetch attachments
            for (AttachmentAsset attachmentAsset : attachmentAssets) {
                // Attachments whose content type is not a supported category media type are
                // skipped entirely, so they are neither listed nor counted.
                if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                    NavigationItemAsset itemAsset = null;
                    // Purchase is tested first below, so an id present in both sets is treated as
                    // purchased.
                    boolean isPurchased = purchaseOrderData.purchasedAttachmentsIds.contains(attachmentAsset.getId());
                    boolean isAvailable = purchaseOrderData.availableAttachmentsIds.contains(attachmentAsset.getId());

                    if (isPurchased) { // Purchased attachment item
                        itemAsset = new NavigationItemAsset();
                        itemAsset.setNavigationDestination("attachment");
                        itemAsset.setExtraParcelable(attachmentAsset);
                        itemAsset.setResourceId(attachmentAsset.getId());
                        itemAsset.setPurchased(true);
                        // Purchased attachments are tallied as "available" because setupItemData
                        // reads that argument as the unlocked count and the other as the locked
                        // count.
                        totalAvailableCount++;
                    } else if (isAvailable) { // Available attachment item
                        itemAsset = new NavigationItemAsset();
                        itemAsset.setNavigationDestination("upgrade");
                        // The upgrade screen receives a source string formatted with this
                        // attachment's id.
                        itemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_attachment_x, attachmentAsset.getId()));
                        itemAsset.setPurchased(false);
                        totalPaidCount++;
                    }

                    // An attachment in neither purchase set leaves itemAsset null and is dropped
                    // without being counted.
                    if (itemAsset != null) {
                        // Update names
                        String attachmentContentType = attachmentAsset.getContentContentType();
                        String attachmentName = null;
                        String attachmentDurationString = null;
                        // Only audio and video items get a name and duration text; every other
                        // type is given null for both, so any earlier value is cleared.
                        if (MediaHelper.isMediaTypeAudio(attachmentContentType) || MediaHelper.isMediaTypeVideo(attachmentContentType)) { // We are an audio or video type
                            attachmentName = attachmentAsset.getName();
                            attachmentDurationString = Utils.getAttachmentDurationString(attachmentAsset.getDuration());
                        }
                        itemAsset.setName(attachmentName);
                        itemAsset.setExtraString(attachmentDurationString);

                        data.items.add(itemAsset);
                    }
                }
            }

            Debug.v("totalAvailableCount: %d, totalPaidCount: %d", totalAvailableCount, totalPaidCount);
            int totalCount = totalAvailableCount + totalPaidCount;

            // setupItemData is called with plain (not strong) subtext and without updating the
            // purchased flag. For example, 2 purchased and 3 locked attachments give available 2,
            // paid 3 and total 5, so the mixed branch yields "2 <free_of> 5 <plural>".
            if (totalCount > 0) { // This only displays if there are items
                // Item data
                setupItemData(mNavigationItemAsset, categoryTypeAsset, totalCount, totalAvailableCount, totalPaidCount,
                        true, false, false);

                // Set section data
                data.subtext = mNavigationItemAsset.getExtraString();
            }
        }
        // The same object passed in is returned, filled or left empty.
        return data;
    }
}
