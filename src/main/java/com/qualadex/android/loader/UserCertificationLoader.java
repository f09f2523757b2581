/*
 * Loads one user certification by id on a background thread, passing true for both boolean options
 * of the certification query.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.UserCertificationAsset;

public class UserCertificationLoader extends AsyncTaskLoader<UserCertificationAsset> {

    private int mUserCertificationId;

    public UserCertificationLoader(@NonNull Context context, int userCertificationId) {
        super(context);
        mUserCertificationId = userCertificationId;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start, including returning to the screen, re-runs the
        // query.
        forceLoad();
    }

    @Override
    public UserCertificationAsset loadInBackground() {
        return AssetHelper.loadUserCertification(getContext(), mUserCertificationId,
                true, true);
    }
}
