/*
 * Loads a web page asset by its string id on a background thread through the content resolver. The
 * loaded asset is kept in mWebPageAsset, and onStartLoading only forces a load while that field is
 * still null.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.WebPageAsset;

public class WebPageAssetLoader extends AsyncTaskLoader<BaseAsset> {

    private String mWebPageId;
    private WebPageAsset mWebPageAsset;

    public WebPageAssetLoader(@NonNull Context context, @NonNull String webPageId) {
        super(context);
        Debug.v("webPageId: %s", webPageId);
        mWebPageId = webPageId;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        // A null result (page not found) leaves the field null, so the next start queries again.
        if (mWebPageAsset == null) {
            forceLoad();
        }
    }

    @Override
    public WebPageAsset loadInBackground() {
        Debug.v();

        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();

        // Assigning the field here is what makes the check in onStartLoading skip later loads.
        mWebPageAsset = AssetHelper.loadWebPage(contentResolver, mWebPageId);

        return mWebPageAsset;
    }
}
