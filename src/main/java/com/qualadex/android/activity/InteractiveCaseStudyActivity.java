/*
 * For an "interactive_case_study" item on first creation, loads the case study in the background.
 * When the load finishes, it shows whatever fragment FragmentFactory picks for a copy of the
 * navigation item that carries the start topic. A recreated activity and every other destination
 * use the base activity's hosting instead.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.loader.InteractiveCaseStudyLoader;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * An interactive case study: for "interactive_case_study" (resource id = the case study's grouping)
 * its start topic, which leads on to where the user stopped or to a restart; for "topic" the case
 * study topic itself.
 */
public class InteractiveCaseStudyActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<InteractiveCaseStudyLoader.CaseStudyInfo> {

    private static final int LOADER_CASE_STUDY = 1;

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        // The loader starts only when there is no saved state. A restored activity takes the base
        // path and relies on the fragments already restored.
        if (savedInstanceState == null && "interactive_case_study".equals(mNavigationItemAsset.getNavigationDestination())) {
            LoaderManager.getInstance(this).initLoader(LOADER_CASE_STUDY, null, this);
        } else {
            super.hostFragment(savedInstanceState);
        }
    }

    @NonNull
    @Override
    public Loader<InteractiveCaseStudyLoader.CaseStudyInfo> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader gets the whole navigation item, not just its resource id.
        return new InteractiveCaseStudyLoader(this, mNavigationItemAsset);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<InteractiveCaseStudyLoader.CaseStudyInfo> loader, InteractiveCaseStudyLoader.CaseStudyInfo caseStudyInfo) {
        Debug.v("state: %d, start topic: %s", caseStudyInfo.caseStudyState, caseStudyInfo.startTopicAsset);
        // With no start topic, nothing is shown.
        if (caseStudyInfo.startTopicAsset != null) {
            // Copying keeps the activity's own item unchanged. The start topic travels to the
            // fragment as the copy's extra parcelable.
            NavigationItemAsset navigationItem = new NavigationItemAsset(mNavigationItemAsset);
            navigationItem.setExtraParcelable(caseStudyInfo.startTopicAsset);
            // A nameless item takes the grouping's name, and the toolbar title is updated to
            // match.
            if (TextUtils.isEmpty(navigationItem.getName())) {
                navigationItem.setName(caseStudyInfo.groupingAsset.getName());
                setToolbarTitle(navigationItem.getName());
            }
            showFragment(FragmentFactory.getFragment(this, navigationItem));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<InteractiveCaseStudyLoader.CaseStudyInfo> loader) {
    }
}
