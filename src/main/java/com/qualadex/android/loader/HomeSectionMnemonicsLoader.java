/*
 * Builds the home-screen mnemonic section from one query that fetches every mnemonic of the
 * navigation item's category type, ordered by number and then by title case-insensitively. Each
 * mnemonic becomes an item that opens the mnemonic viewer when its category is purchased, or the
 * upgrade screen when it is only available. Mnemonics whose category is in neither set are
 * skipped. The purchased and available counts then set the section subtext, and every item
 * receives the list of purchased mnemonic IDs.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.common.primitives.Ints;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loader for the mnemonic related sections on the home page.
 */
public class HomeSectionMnemonicsLoader extends HomeSectionBaseLoader {

    public HomeSectionMnemonicsLoader(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItem) {
        super(context, navigationItem);
        Debug.v();
    }

    /**
     * Returns the data unchanged when no category type is found for the navigation item's resource
     * ID.
     */
    @Override
    SectionLoaderData loadSectionData(@NonNull SectionLoaderData sectionLoaderData) {
        Debug.v();

        final Context context = getContext();
        final CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryType);

        if (categoryType != null) {
            final PurchaseOrderHelper.Data data = PurchaseOrderHelper.getPurchaseCategoryData(context);
            final ArrayList<Integer> purchasedMnemonicIds = new ArrayList<>();
            int purchasedCount = 0;
            int availableCount = 0;

            final Cursor cursor = context.getContentResolver().query(
                    DatabaseContract.CategoriesMnemonics.CONTENT_URI,
                    MnemonicAsset.PROJECTION_FTS,
                    "category_type_id=?",
                    new String[] {String.valueOf(categoryType.getId())},
                    "mnemonics.number, mnemonics.title COLLATE NOCASE"
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MnemonicAsset mnemonic = new MnemonicAsset(cursor);
                    NavigationItemAsset item = null;

                    // Purchased is checked before available. A viewer item uses the mnemonic ID as
                    // its resource ID, and that ID is collected for the pager in query order.
                    if (data.purchasedCategoryIds.contains(mnemonic.getCategoryId())) {
                        item = new NavigationItemAsset();
                        item.setNavigationDestination("internal_mnemonic_viewpager");
                        item.setResourceId(mnemonic.getId());
                        item.setPurchased(true);
                        ++purchasedCount;
                        purchasedMnemonicIds.add(mnemonic.getId());
                    } else if (data.availableCategoryIds.contains(mnemonic.getCategoryId())) {
                        item = new NavigationItemAsset();
                        item.setNavigationDestination("upgrade");
                        // The upgrade source string is formatted with the mnemonic's ID.
                        item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_mnemonic_x, mnemonic.getId()));
                        item.setPurchased(false);
                        ++availableCount;
                    }

                    if (item != null) {
                        item.setName(mnemonic.getTitle());
                        sectionLoaderData.items.add(item);
                    }
                }

                cursor.close();
            }

            // Add the available and purchased counts above the purchased and available items.
            int totalCount;

            // When no mnemonic was counted, neither the subtext nor the pager IDs are set.
            // Otherwise every item, upgrade items included, gets its own array of the purchased
            // IDs; e.g. purchased IDs 3 and 8 give {3, 8}.
            if ((totalCount = purchasedCount + availableCount) > 0) {
                setupItemData(mNavigationItemAsset, categoryType, totalCount, purchasedCount, availableCount, true, false, false);
                sectionLoaderData.subtext = mNavigationItemAsset.getExtraString();

                // Set the purchased mnemonics list so that all mnemonic pages can appear in the pager
                for (Asset item : sectionLoaderData.items) {
                    ((NavigationItemAsset) item).setExtraInts(Ints.toArray(purchasedMnemonicIds));
                }
            }
        }

        return sectionLoaderData;
    }
}
