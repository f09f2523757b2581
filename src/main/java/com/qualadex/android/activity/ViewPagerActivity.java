/*
 * Pages through the assets passed in the intent extras or, for exam and study strategies, through
 * assets loaded by a StrategyAssetsLoader. When a ProgressMeterData extra is present, the progress
 * meter shows the current position and the red, yellow and green counts, which are recounted from
 * mFlashcardStatuses on every flashcardColor. The page fragments call back through
 * PagerNavigationCallbacks to toggle swiping, move to the next or previous page, and report tags
 * and answers. flashcardFlip saves a quiz's progress as a CategoryState and then moves on or
 * finishes, and onPause queues a sync of the user's data.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.loader.StrategyAssetsLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;

/**
 * Pages through the assets FragmentFactory hands it (flashcards, terms, mnemonics, web pages, topics)
 * or the exam and study strategies, from the index of its ProgressMeterData, whose progress meter
 * shows the statuses the user tags the cards with.
 */
public class ViewPagerActivity extends BasePagerActivity implements PagerNavigationCallbacks,
        LoaderManager.LoaderCallbacks<ArrayList<? extends BaseAsset>> {

    /**
     * The only loader id here, used for the strategies.
     */
    private static final int LOADER_STRATEGIES = 1;

    /**
     * Null when the intent has no progress meter extra; every use checks for that.
     */
    @Nullable
    private ProgressMeterData mProgressMeterData;
    private ProgressMeter mProgressMeter;
    // The status tagged on each card, by index
    private final SparseIntArray mFlashcardStatuses = new SparseIntArray();

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        setupPager(new AssetPagerAdapter(this, getSupportFragmentManager(), mNavigationItemAsset));

        // The key is KEY_EXTRAS with 0 appended.
        mProgressMeterData = mIntentExtras.getParcelable(FragmentFactory.KEY_EXTRAS + 0);
        mProgressMeter = findViewById(R.id.progress_meter);
        if (mProgressMeterData != null) {
            mProgressMeter.setVisibility(View.VISIBLE);
            // The bar is first drawn from the counts passed in the extras.
            mProgressMeter.updateProgressBar(false, mProgressMeterData.total, mProgressMeterData.getChildValues());
            // Only added when there is a meter; the position is 0-based, so page 0 of 20 shows 1
            // of 20.
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mProgressMeter.updateProgressNumber(position + 1, mProgressMeterData.total);
                }
            });
        }

        ArrayList<BaseAsset> assets = mIntentExtras.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        if (assets != null) {
            // Starts at the meter data's index, or otherwise at the first page.
            int index = mProgressMeterData != null ? mProgressMeterData.index : 0;
            setAssets(assets, index);
            if (mProgressMeterData != null) {
                // The starting page's number is set here directly, e.g. index 4 of 20 shows 5.
                mProgressMeter.updateProgressNumber(index + 1, mProgressMeterData.total);
            }
        } else if (NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination())
                || NavigationDestination.isStudyStrategy(mNavigationItemAsset.getNavigationDestination())) {
            // initLoader rather than restartLoader, so a loader that already exists hands back its
            // results instead of loading again.
            LoaderManager.getInstance(this).initLoader(LOADER_STRATEGIES, null, this);
        }
    }

    /**
     * The user leaves the questions: what was studied (answers, tags, bookmarks, custom quizzes) goes up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, after the superclass has paused.
        SyncUserService.enqueueWork(this);
    }

    @Override
    public void disableSwiping() {
        mViewPager.mSwipeEnabled = false;
    }

    @Override
    public void enableSwiping() {
        mViewPager.mSwipeEnabled = true;
    }

    /**
     * A card at the index was tagged with the status (FlashcardStatus).
     */
    @Override
    public void flashcardColor(int index, int status) {
        Debug.v("index: %d, status: %d", index, status);
        // put replaces an earlier status for the same index, so a retagged card counts once: card
        // 3 tagged red, then green, ends with red 0 and green 1.
        mFlashcardStatuses.put(index, status);
        if (mProgressMeterData != null) {
            FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(this);
            // The counts are rebuilt from all tagged cards rather than adjusted, so retagging
            // never counts a card twice.
            mProgressMeterData.red = 0;
            mProgressMeterData.yellow = 0;
            mProgressMeterData.green = 0;
            for (int i = 0; i < mFlashcardStatuses.size(); i++) {
                int tagged = mFlashcardStatuses.valueAt(i);
                // A status that matches none of the three colours is not counted.
                if (tagged == flashcardStatus.red) {
                    mProgressMeterData.red++;
                } else if (tagged == flashcardStatus.yellow) {
                    mProgressMeterData.yellow++;
                } else if (tagged == flashcardStatus.green) {
                    mProgressMeterData.green++;
                }
            }
            mProgressMeter.updateProgressBar(true, mProgressMeterData.total, mProgressMeterData.getChildValues());
        }
    }

    /**
     * A question was answered. In a quiz this is the quiz's progress (its category state): the questions
     * answered, completed with the last one. A quiz without answer sides goes on to the next question, and
     * from the last one to its review.
     */
    @Override
    public void flashcardFlip(int index, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v("index: %d, flashcard: %s", index, flashcardAsset);
        String destination = mNavigationItemAsset.getNavigationDestination();
        // Only quizzes and user quizzes record progress; other destinations do nothing here.
        if (!NavigationDestination.isQuiz(destination) && !NavigationDestination.isUserQuiz(destination)) {
            return;
        }
        int categoryId = mNavigationItemAsset.getResourceId();
        // With no adapter the total is 0, so every answer counts as completing; with 10 questions,
        // index 9 gives 10 >= 10, so the quiz is completed.
        int total = mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
        boolean completed = index + 1 >= total;
        // Updates the stored state of this category, or creates a new one when there is none.
        CategoryState categoryState = AssetHelper.loadCategoryState(getContentResolver(), categoryId);
        if (categoryState == null) {
            categoryState = new CategoryState();
            categoryState.setCategoryId(categoryId);
        }
        CategoryStatus categoryStatus = CategoryStatus.getInstance(this);
        // Stores the 1-based number of the question just answered.
        categoryState.setNumber(index + 1);
        categoryState.setCategoryStatusId(completed ? categoryStatus.completed : categoryStatus.inProgress);
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        // Stamped with the device time and marked unsynced whenever it is saved.
        categoryState.setSynced(false);
        AssetHelper.saveState(this, categoryState);

        // Flashcard destinations stay on the page; the others move on or, after the last question,
        // finish.
        if (!NavigationDestination.isFlashcard(destination)) {
            if (completed) {
                // The quiz start check runs before the screen finishes.
                QuizUtils.checkForQuizStart(this, mNavigationItemAsset, categoryId);
                finish();
            } else {
                mViewPager.setCurrentItem(index + 1);
            }
        }
    }

    /**
     * The answer side of a question was read (its tags hidden, as in a quiz): on to the next question.
     */
    @Override
    public void flashcardReviewed(CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);
        modelNext();
    }

    @Override
    public void modelNext() {
        // Going past the last page, or having no adapter, finishes the activity.
        int next = mViewPager.getCurrentItem() + 1;
        if (mViewPager.getAdapter() != null && next < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(next);
        } else {
            // Done
            finish();
        }
    }

    @Override
    public void modelPrevious() {
        // Does nothing on the first page.
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    @NonNull
    @Override
    public Loader<ArrayList<? extends BaseAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        return new StrategyAssetsLoader(this, mNavigationItemAsset);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<? extends BaseAsset>> loader, ArrayList<? extends BaseAsset> strategies) {
        Debug.v(strategies);
        // A null result leaves the pager unchanged.
        if (strategies != null) {
            setAssets(strategies, 0);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<? extends BaseAsset>> loader) {
    }
}
