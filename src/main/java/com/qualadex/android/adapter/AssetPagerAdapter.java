/*
 * Supplies a ViewPager with one page fragment per asset in its list. The fragment class is picked
 * from each asset's runtime type and, for flashcards, from whether the navigation item's
 * destination counts as terminology. Every page is told its position and whether a page exists
 * before and after it, which hasPrevious and hasNext work out from the current count. Content is
 * loaded through setAssets, which swaps the list and notifies the pager. The tab drawable, title
 * and custom view hooks return null or 0.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.ExamStrategiesFragment;
import com.qualadex.android.fragment.MnemonicsFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.StudyStrategiesFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.WebPageAsset;

import java.util.ArrayList;

public class AssetPagerAdapter extends FragmentPagerAdapter implements NavigationAdapter {

    protected FragmentManager mFragmentManager;
    protected Context mContext;

    public static final String KEY_NAV_PREVIOUS = "key_nav_previous";
    public static final String KEY_NAV_NEXT = "key_nav_next";
    public static final String KEY_INDEX = "key_index";

    protected NavigationItemAsset mNavigationItemAsset;

    /**
     * Starts empty, so getCount is 0 and no page is built until setAssets supplies a list; the
     * list held is the one passed in.
     */
    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public AssetPagerAdapter(@NonNull Context applicationContext, @NonNull FragmentManager fm, @NonNull NavigationItemAsset navigationItemAsset) {
        // With this behavior only the visible page's fragment reaches the resumed state, while the
        // neighbouring pages the pager keeps stop at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        Debug.v();

        mFragmentManager = fm;
        mContext = applicationContext;
        mNavigationItemAsset = navigationItemAsset;
    }

    @NonNull
    @Override
    public ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Debug.v(position);
        // Returned only when the asset matches none of the types below, giving a blank page; every
        // matched branch returns its own new instance instead.
        Fragment fragment = new Fragment();

        Asset asset = getAssets().get(position);
        if (asset instanceof FlashcardAsset) {
            // Flashcards under a terminology destination use the terminology container, and all
            // other flashcards use the question container.
            if (NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
                return TerminologyContainerFragment.newInstance(position, mNavigationItemAsset, (FlashcardAsset) asset, hasPrevious(position), hasNext(getCount(), position));
            } else {
                return QuestionContainerFragment.newInstance(position, mNavigationItemAsset, (FlashcardAsset) asset, hasPrevious(position), hasNext(getCount(), position));
            }
        } else if (asset instanceof MnemonicAsset) {
            // The factories take the position in different argument slots: first for the two
            // flashcard containers, third here and for web pages, last for topics, and not at all
            // for exam and study strategies.
            return MnemonicsFragment.newInstance(mNavigationItemAsset, (MnemonicAsset) asset, position, hasPrevious(position), hasNext(getCount(), position));
        } else if (asset instanceof WebPageAsset) {
            return WebPageFragment.newInstance(mNavigationItemAsset, (WebPageAsset) asset, position, hasPrevious(position), hasNext(getCount(), position));
        } else if (asset instanceof ExamStrategyAsset) {
            return ExamStrategiesFragment.newInstance(mNavigationItemAsset, (ExamStrategyAsset) asset, hasPrevious(position), hasNext(getCount(), position));
        } else if (asset instanceof StudyStrategyAsset) {
            return StudyStrategiesFragment.newInstance(mNavigationItemAsset, (StudyStrategyAsset) asset, hasPrevious(position), hasNext(getCount(), position));
        } else if (asset instanceof TopicAsset) {
            return TopicFragment.newInstance(mNavigationItemAsset, (TopicAsset) asset, hasPrevious(position), hasNext(getCount(), position), position);
        } else {
            return fragment;
        }
    }

    @Override
    public boolean hasNext(int count, int currentPosition) {
        Debug.v();
        // True while a page follows: with count 3, position 1 gives 2 < 3, which is true, and
        // position 2 gives 3 < 3, which is false.
        return currentPosition + 1 < count;
    }

    @Override
    public boolean hasPrevious(int currentPosition) {
        Debug.v();
        // Only the first page, position 0, has no previous page.
        return currentPosition > 0;
    }

    @Override
    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        // Replaces the list outright rather than merging into it, then tells the pager that the
        // count and pages may have changed.
        mAssets = assets;
        notifyDataSetChanged();
    }

    @Override
    public Drawable getPageDrawable(int position, boolean selected) {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        return null;
    }

    @Override
    public int getTabCustomView() {
        return 0;
    }
}
