/*
 * Adds background loading of section data to the section header fragment. Once the activity is
 * created, it starts a single loader under LOADER_DATA. onCreateLoader picks the loader class from
 * the item's navigation destination. onLoadFinished writes the loaded subtext into the subtitle
 * and hands the result to onDataLoaded, which subclasses override to fill their lists. Other
 * loader ids, and destinations with no matching case, are passed to the superclass.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.loader.HomeSectionAttachmentsLoader;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.loader.HomeSectionCertificationsLoader;
import com.qualadex.android.loader.HomeSectionCustomQuizLoader;
import com.qualadex.android.loader.HomeSectionFlashcardCategoriesLoader;
import com.qualadex.android.loader.HomeSectionMnemonicsLoader;
import com.qualadex.android.loader.HomeSectionNavigationGroupLoader;
import com.qualadex.android.loader.HomeSectionTopicsLoader;
import com.qualadex.android.loader.HomeSectionUserCertificationsLoader;

public abstract class HomeSectionLoaderFragment extends HomeSectionFragment {

    /**
     * This id separates this class's section loader from any loaders the superclass handles.
     */
    private static final int LOADER_DATA = 100;

    // region # Lifecycle Methods
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id if one is present, instead of starting
        // a new load. The fragment itself is registered as the callbacks.
        mLoaderManager.initLoader(LOADER_DATA, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        if (id == LOADER_DATA) {
            // Many category destinations share the flashcard-categories loader, while the others
            // each have their own class.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "certifications":
                    return new HomeSectionCertificationsLoader(mContext, mNavigationItemAsset);
                case "topics":
                    return new HomeSectionTopicsLoader(mContext, mNavigationItemAsset);
                case "attachments":
                    return new HomeSectionAttachmentsLoader(mContext, mNavigationItemAsset);
                case "flashcards":
                case "topic_categories":
                case "mnemonic_categories":
                case "term_categories":
                case "quiz_categories":
                case "quizzes":
                case "attachment_categories":
                case "web_page_categories":
                case "flashcard_categories":
                    return new HomeSectionFlashcardCategoriesLoader(mContext, mNavigationItemAsset);
                case "user_certifications":
                    return new HomeSectionUserCertificationsLoader(mContext, mNavigationItemAsset);
                case "custom_quiz":
                    return new HomeSectionCustomQuizLoader(mContext, mNavigationItemAsset);
                case "navigation_group":
                    return new HomeSectionNavigationGroupLoader(mContext, mNavigationItemAsset);
                case "mnemonics":
                    return new HomeSectionMnemonicsLoader(mContext, mNavigationItemAsset);
            }
        }
        // Reached for other ids and for any destination not listed above.
        return super.onCreateLoader(id, args);
    }
    // endregion

    // region # Loader Methods
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        Debug.v();
        if (loader.getId() != LOADER_DATA) {
            super.onLoadFinished(loader, result);
        } else {
            // Requires every loader created for LOADER_DATA to return a SectionLoaderData; any
            // other result type fails this cast.
            HomeSectionBaseLoader.SectionLoaderData data = (HomeSectionBaseLoader.SectionLoaderData) result;
            // The subtitle is null until setupHeader has run, so a result that arrives earlier
            // skips the subtext.
            if (mSubtitleView != null) {
                mSubtitleView.setText(data.subtext);
            }
            onDataLoaded(data);
        }
    }

    /**
     * Subclass hook called after the subtitle is updated. By default it only logs.
     */
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
        // Override in subclasses
        Debug.v();
    }
    // endregion
}
