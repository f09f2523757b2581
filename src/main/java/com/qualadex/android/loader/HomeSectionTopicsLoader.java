/*
 * Builds the topic entries of a home-screen section for the category type named by the navigation
 * item's resource id. loadSectionData looks up that category type, loads its topics with purchase
 * data, and appends one NavigationItemAsset per topic to the shared items list: purchased topics
 * lead to the topic, others to the upgrade screen. When any topic was added, the counts go to
 * setupItemData and the subtext is read back from the navigation item.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class HomeSectionTopicsLoader extends HomeSectionBaseLoader {
	public HomeSectionTopicsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
		super(context, navigationItemAsset);

		Debug.v();
	}

	@Override
	SectionLoaderData loadSectionData(SectionLoaderData sectionLoaderData) {
		Debug.v();

		CategoryTypeAsset categoryTypeAsset = null;
		ArrayList<Asset> navItems = sectionLoaderData.items;

		Context context = getContext();

		categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(),
				mNavigationItemAsset.getResourceId());

		Debug.v("categoryType: %s", categoryTypeAsset);

		// With no category type found, the items list and subtext are returned as received.
		if (categoryTypeAsset != null) {

			int sectionSize = 0;
			int numPurchasedTopics = 0;
			int numUnpurchasedTopics = 0;

			ArrayList<TopicAsset> topics = AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeAsset.getId(),
					PurchaseOrderHelper.getPurchaseCategoryData(context));

			for (TopicAsset topicAsset : topics) {

				NavigationItemAsset navigationItemAsset = new NavigationItemAsset();

				int categoryId = topicAsset.getCategoryId();

				// Purchased topics carry the topic and its category id; unpurchased ones carry
				// only a source string naming this topic for the upgrade screen.
				if (topicAsset.isPurchased()) {
					navigationItemAsset.setNavigationDestination("topic");
					navigationItemAsset.setResourceId(topicAsset.getId());
					navigationItemAsset.setExtraParcelable(topicAsset);
					navigationItemAsset.setPurchased(true);
					navigationItemAsset.setExtraInts(new int[]{ categoryId });

					numPurchasedTopics++;

				} else {
					navigationItemAsset.setNavigationDestination("upgrade");
					navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type),
							context.getString(R.string.property_upgrade_screen_source_home_screen_topic_x,
									topicAsset.getId()));
					navigationItemAsset.setPurchased(false);

					numUnpurchasedTopics++;
				}

				navigationItemAsset.setName(topicAsset.getTitle());

				navItems.add(navigationItemAsset);
			}

			// Each loop pass increments exactly one counter, so 3 purchased and 2 unpurchased
			// topics give a size of 5.
			sectionSize = numPurchasedTopics + numUnpurchasedTopics;

			if (sectionSize > 0) {
				// Setup data
				boolean fullyPurchased = true;
				boolean fullyTrial = false;
				boolean restoreSubsClickable = false;

				// The three flags are fixed whatever the counts are, and the subtext is read from
				// mNavigationItemAsset only after this call.
				setupItemData(mNavigationItemAsset, categoryTypeAsset, sectionSize,
						numPurchasedTopics, numUnpurchasedTopics, fullyPurchased,
						fullyTrial, restoreSubsClickable);
				// Set output variables
				sectionLoaderData.subtext = mNavigationItemAsset.getExtraString();
			}
		}

		return sectionLoaderData;
	}
}
