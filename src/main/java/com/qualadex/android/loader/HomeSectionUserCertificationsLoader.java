/*
 * Supplies a home-screen section whose items are the user's certifications, loaded with both
 * boolean options set to true.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserCertificationAsset;

import java.util.ArrayList;

public class HomeSectionUserCertificationsLoader extends HomeSectionBaseLoader {
	public HomeSectionUserCertificationsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
		super(context, navigationItemAsset);

		Debug.v();
	}

	@Override
	SectionLoaderData loadSectionData(SectionLoaderData sectionLoaderData) {
		ArrayList<UserCertificationAsset> userCertItems = //
				AssetHelper.loadUserCertifications(getContext(), true, true);

		// addAll keeps any items already in the list, so the certifications are appended rather
		// than replacing them.
		sectionLoaderData.items.addAll(userCertItems);
		return sectionLoaderData;
	}
}
