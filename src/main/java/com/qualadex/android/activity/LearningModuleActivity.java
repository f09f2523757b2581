package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.fragment.LearningModuleFragment;
import com.qualadex.android.fragment.ModuleSectionFragment;
import com.qualadex.android.loader.LearningModuleLoader;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;

import java.util.ArrayList;

/**
 * A learning module ("learning_module", resource id = the module): its introduction, a page for each
 * of its sections, and its completion page once the user completed it.
 */
public class LearningModuleActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<LearningModuleAsset> {

    private static final int LOADER_LEARNING_MODULE = 1;

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        setupPager(new BasePagerAdapter(this, getSupportFragmentManager(), mNavigationItemAsset) {
            @Override
            public Fragment getItem(int position) {
                Asset asset = getAssets().get(position);
                if (asset instanceof ModuleSectionAsset) {
                    return ModuleSectionFragment.newInstance((ModuleSectionAsset) asset, false);
                }
                // The introduction first, the completion page last
                return LearningModuleFragment.newInstance((LearningModuleAsset) asset, position > 0);
            }
        });
        LoaderManager.getInstance(this).initLoader(LOADER_LEARNING_MODULE, null, this);
    }

    @NonNull
    @Override
    public Loader<LearningModuleAsset> onCreateLoader(int id, @Nullable Bundle args) {
        return new LearningModuleLoader(this, mNavigationItemAsset.getResourceId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LearningModuleAsset> loader, @Nullable LearningModuleAsset learningModule) {
        Debug.v(learningModule);
        if (learningModule != null) {
            setToolbarTitle(learningModule.getTitle());
            ArrayList<Asset> pages = new ArrayList<>();
            pages.add(learningModule);
            pages.addAll(learningModule.getModuleSectionAssets());
            if (learningModule.isCompleted()) {
                pages.add(learningModule);
            }
            setAssets(pages, 0);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LearningModuleAsset> loader) {
    }
}
