package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader for a shared navigation group section on the home page.
 */
public class HomeSectionNavigationGroupLoader extends HomeSectionBaseLoader {

    public HomeSectionNavigationGroupLoader(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItem) {
        super(context, navigationItem);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(@NonNull SectionLoaderData sectionLoaderData) {
        Debug.v();

        final Context context = getContext();

        // Navigation group items hidden by Apptimize tests
        final List<Integer> apptimizeNavItemsIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);

        // Navigation group items hidden for tiered users
        final List<Integer> tiersNavItemsIds = Utils.getHiddenNavItemIdsTieredUsers(context);

        apptimizeNavItemsIds.addAll(tiersNavItemsIds);

        final ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(
                getContext(),
                mNavigationItemAsset.getResourceId(),
                apptimizeNavItemsIds
        );

        for (NavigationItemAsset asset : navigationItems) {
            if (!asset.isPurchased()) {
                // All items are shown regardless whether the user has purchase or not of the underlying
                // category. But a category level purchase is needed to navigate within the shared group items.
                asset.setNavigationDestination("upgrade");
                asset.getExtraBundle().putString(context.getString(R.string.property_source_type),
                        context.getString(R.string.property_upgrade_screen_source_home_screen_navigation_item_x, asset.getId()));
            }
        }

        sectionLoaderData.items.addAll(navigationItems);

        return sectionLoaderData;
    }
}
