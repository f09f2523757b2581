/*
 * Loads a learning module and lays it out as one flat page list in the pager. The list holds the
 * module as its introduction, then each section followed by its assets, and the module again as a
 * completion page if it is completed. The adapter picks a fragment from each page's type and
 * position. A page listener saves a "viewed" state for each association page the user reaches.
 * mPages is the list given to setAssets, so the listener and the adapter index the same positions.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.fragment.LearningModuleFragment;
import com.qualadex.android.fragment.ModuleSectionFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.loader.LearningModuleLoader;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * A learning module ("learning_module", resource id = the module): its introduction, a page for each
 * of its sections followed by the section's topics and questions (each marked viewed when shown), and
 * its completion page once the user completed it.
 */
public class LearningModuleActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<LearningModuleAsset> {

    private static final int LOADER_LEARNING_MODULE = 1;

    // The introduction, each section followed by its assets, and the completion page
    private final ArrayList<Asset> mPages = new ArrayList<>();

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        // The anonymous adapter decides what each page shows. It reads the adapter's own asset
        // list, which setAssets fills.
        setupPager(new BasePagerAdapter(this, getSupportFragmentManager(), mNavigationItemAsset) {
            @Override
            public Fragment getItem(int position) {
                // Sections are tested before associations, and the module pages are the remaining
                // case.
                Asset asset = getAssets().get(position);
                if (asset instanceof ModuleSectionAsset) {
                    return ModuleSectionFragment.newInstance((ModuleSectionAsset) asset, false);
                }
                if (asset instanceof AssetAssociation) {
                    // An asset of a section: a topic or a question, shown as the module's
                    boolean hasPrevious = hasPrevious(position);
                    // Previous and next depend on the page's position and the total page count,
                    // which the fragments use for their navigation.
                    boolean hasNext = hasNext(getCount(), position);
                    int assetId = ((AssetAssociation) asset).getAssetBId();
                    // Only the type string "Topic" gives a topic page. Any other association is
                    // loaded as a flashcard by its id.
                    if ("Topic".equals(((AssetAssociation) asset).getAssetBType())) {
                        // The topic carries only its id, and the fragment is also given the page
                        // position.
                        TopicAsset topic = new TopicAsset();
                        topic.setId(assetId);
                        return TopicFragment.newInstance(mNavigationItemAsset, topic, hasPrevious, hasNext, position);
                    }
                    FlashcardAsset flashcard = AssetHelper.loadFlashcard(LearningModuleActivity.this, assetId, 0, true, false, true);
                    return QuestionContainerFragment.newInstance(position, mNavigationItemAsset, flashcard, hasPrevious, hasNext);
                }
                // The introduction first, the completion page last
                return LearningModuleFragment.newInstance((LearningModuleAsset) asset, position > 0);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The user's progress: the section's asset is viewed
                Asset asset = mPages.get(position);
                // Sections and the two module pages save nothing. Only association pages store a
                // state, keyed by the association's own id.
                if (asset instanceof AssetAssociation) {
                    AssetHelper.saveState(LearningModuleActivity.this, new AssetAssociationState(((AssetAssociation) asset).getId(), "viewed"));
                }
            }
        });
        // initLoader reuses an existing loader after a configuration change, so the module is not
        // reloaded.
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
        // A null module leaves the pager as it was.
        if (learningModule != null) {
            setToolbarTitle(learningModule.getTitle());
            // The list is cleared first so that a repeated load result does not append a second
            // copy.
            mPages.clear();
            mPages.add(learningModule);
            for (ModuleSectionAsset section : learningModule.getModuleSectionAssets()) {
                mPages.add(section);
                for (AssetAssociation sectionAsset : section.getSectionAssets()) {
                    // A grouping is expanded one level into its inner associations, which become
                    // pages of their own.
                    if (sectionAsset instanceof GroupingAssetAssociation) {
                        mPages.addAll(((GroupingAssetAssociation) sectionAsset).getGroupingAssetAssociations());
                    } else {
                        mPages.add(sectionAsset);
                    }
                }
            }
            // The same module object closes the list, and getItem tells it apart from the
            // introduction by position > 0. For example, a completed module with section A (one
            // topic) and section B (a grouping of two questions) gives 7 pages: module, A, topic,
            // B, q1, q2, module.
            if (learningModule.isCompleted()) {
                mPages.add(learningModule);
            }
            // The pager always opens on the introduction.
            setAssets(mPages, 0);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LearningModuleAsset> loader) {
    }
}
