/*
 * Fills the certifications section with the certification assets that AssetHelper reports as
 * available. It sets no subtext and does not call setupItemData.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A {@link androidx.loader.content.Loader} to load
 * the certifications section data.
 */

public class HomeSectionCertificationsLoader extends HomeSectionBaseLoader {

    @SuppressWarnings("unused")
    public HomeSectionCertificationsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        Context context = getContext();

        // Items are appended in the order returned, with no filtering or counting.
        data.items.addAll(AssetHelper.loadAvailableCertifications(context.getContentResolver()));
        return data;
    }
}
