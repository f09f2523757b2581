/*
 * Loads one CertificationAsset by id through AssetHelper on a background thread. It keeps the
 * result so that later starts do not force another load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.CertificationAsset;

public class CertificationLoader extends AsyncTaskLoader<CertificationAsset> {

    private int mCertificationId;
    private CertificationAsset mCertificationAsset;

    public CertificationLoader(@NonNull Context context, int certificationId) {
        super(context);

        mCertificationId = certificationId;
    }

    @Override
    protected void onStartLoading() {
        // If the held asset is null, for example after a null result, the next start loads again.
        if (mCertificationAsset == null) {
            forceLoad();
        }
    }

    @Override
    public CertificationAsset loadInBackground() {
        mCertificationAsset = AssetHelper.loadCertification(getContext().getContentResolver(), mCertificationId);
        return mCertificationAsset;
    }
}
