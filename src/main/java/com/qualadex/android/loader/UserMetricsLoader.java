/*
 * Loads, on a background thread, a map of string keys to integer counts from AssetHelper through
 * the context's content resolver. The loaded map is kept in a field, so later starts skip forcing
 * another load.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;

import java.util.HashMap;

public class UserMetricsLoader extends AsyncTaskLoader<HashMap<String, Integer>> {

    private HashMap<String, Integer> mQuestionsAnsweredCounts;

    public UserMetricsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Only starts before any background load has set the field call forceLoad.
        if (mQuestionsAnsweredCounts == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public HashMap<String, Integer> loadInBackground() {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // The result is stored before returning so the next onStartLoading finds it non-null.
        mQuestionsAnsweredCounts = AssetHelper.loadQuestionsAnsweredCounts(contentResolver, null);
        return mQuestionsAnsweredCounts;
    }
}
