/*
 * Shows a review of answered flashcards for three navigation destinations: quiz review, user
 * certification review and custom quiz review. onCreateView inflates one of two header stubs
 * depending on the destination, and onActivityCreated starts the loaders that destination needs.
 * onLoadFinished stores each loader's result in mCategoryInfoHolder or mFlashcards and then calls
 * updateView with that loader's id. updateView passes the cards to the adapter and fills in either
 * the animated certification statistics or the quiz title and performance section. Views belonging
 * to the header that was not inflated stay null, so updateView only touches the header that
 * matches the destination.
 */
package com.qualadex.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ReviewAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.CustomQuizReviewLoader;
import com.qualadex.android.loader.FlashcardAssetsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressRing;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewFragment extends BaseProgressFragment {

    /**
     * Loader ids used by onCreateLoader, onLoadFinished and updateView to route work; any other id
     * is handed to the superclass.
     */
    public static final int LOADER_CATEGORY = 101;
    public static final int LOADER_FLASHCARDS = 102;
    public static final int LOADER_CUSTOM_QUIZ_REVIEW = 103;
    public static final String ARGS_CATEGORY_ID = "args_category_id";

    private ReviewAdapter mAdapter;
    private TextView mCertificationProgress;
    private TextView mQuizTitle;
    private TextView mQuizCategory;
    /**
     * Set from the arguments in onCreate and stays 0 when there are no arguments. It filters the
     * category and flashcard loaders and is sent with the analytics event in onDestroy.
     */
    private int mCategoryId;
    /**
     * Set only in onLoadFinished. For certification review it holds only cards whose state has a
     * non-null correct value.
     */
    private ArrayList<FlashcardAsset> mFlashcards;

    /**
     * Walks up the parent chain by recursion until a category has parent id 0 or its parent cannot
     * be loaded, then returns that category. For example, category 12 with parent 5, where
     * category 5 has parent 0, returns category 5.
     */
    private CategoryAsset getRootCategory(@NonNull CategoryAsset categoryAsset) {
        CategoryAsset loadedCategoryAsset;
        int parentCategoryId = categoryAsset.getParentCategoryId();
        if (parentCategoryId != 0) {
            loadedCategoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(),
                    parentCategoryId, false, false);
            if (loadedCategoryAsset != null) {
                return getRootCategory(loadedCategoryAsset);
            }
        }
        return categoryAsset;
    }

    /**
     * The category id put here is read back in onCreate under ARGS_CATEGORY_ID.
     */
    public static ReviewFragment newInstance(@NonNull NavigationItemAsset navAsset, int categoryId) {
        Debug.v("category id: %d, navigationItemAsset: %s", categoryId, navAsset);
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navAsset);
        args.putInt(ARGS_CATEGORY_ID, categoryId);
        ReviewFragment fragment = new ReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the holder's list is empty. The first entry's name becomes the title. The
     * root category's name becomes the subtitle, unless the root has the same name as the entry,
     * in which case the subtitle is hidden. Names are compared, not ids.
     */
    private void updateQuizTitle() {
        if (mCategoryInfoHolder.categoryInfoList.size() != 0) {
            // Always take the first index of categoryInfoList for the top category.
            mParentCategoryInfo = mCategoryInfoHolder.categoryInfoList.get(0);
            if (mParentCategoryInfo != null) {
                CategoryAsset topCategoryAsset = getRootCategory(mParentCategoryInfo);

                // Is the top category the same as the current category?
                boolean isTopCategory = false;
                if (topCategoryAsset.getName() != null &&
                        topCategoryAsset.getName().equals(mParentCategoryInfo.getName())) {
                    isTopCategory = true;
                }

                mQuizTitle.setText(mParentCategoryInfo.getName());

                if (isTopCategory) {
                    mQuizCategory.setVisibility(View.GONE);
                } else {
                    mQuizCategory.setText(topCategoryAsset.getName());
                }
            }
        }
    }

    /**
     * Counts as answered only cards whose state has a non-null correct value, and counts the true
     * ones as correct. These counts, the rounded percentage and the required credits are animated
     * from zero.
     */
    private void updateUserCertificationSection() {
        Debug.v();
        int percent = 0;
        int correctAnswers = 0;
        int answered = 0;

        int requiredCredits = 0;

        // Get correct answers and answered.
        for (FlashcardAsset flashcardAsset : mFlashcards) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();
            if (flashcardState != null) {
                Boolean flashcardStateCorrect = flashcardState.getCorrect();
                if (flashcardStateCorrect != null) {
                    if (flashcardStateCorrect) {
                        correctAnswers++;
                    }
                    answered++;
                }
            }
        }

        // Calculate percentage from (correctAnswers / answered) * 100
        if (answered != 0) {
            // For example, 2 correct out of 3 answered gives 200 / 3 = 66.67, which rounds to 67.
            // With nothing answered the percentage stays 0, so there is no division by zero.
            percent = Math.round((correctAnswers * 100.0f) / answered);
        }

        // Get minimum required credits for user certification from NavAsset.
        if (mFlashcards.size() > 0 && mNavigationItemAsset.getExtraParcelable() instanceof CertificationAsset) {
            CertificationAsset certificationAsset = (CertificationAsset) mNavigationItemAsset.getExtraParcelable();
            requiredCredits = certificationAsset.getMinimumCreditsRequired();
        }

        // Animate progress.
        ValueAnimator progressAnimator = valueAnimator(mPercentCorrect, R.string.value_percent, percent);
        // This animator has no listener of its own. The credits and answered listeners read its
        // current value, so it must run in the same set and with the same timing as they do for
        // the counts to climb in step.
        ValueAnimator correctAnimator = ValueAnimator.ofInt(0, correctAnswers);

        String creditPattern = getString(R.string.x_of_x_credits_earned);
        ValueAnimator creditsAnimator = ValueAnimator.ofInt(0, requiredCredits);
        creditsAnimator.addUpdateListener(animator -> {
            mCertificationProgress.setText(String.format(creditPattern,
                    correctAnimator.getAnimatedValue(),
                    creditsAnimator.getAnimatedValue()));
        });

        String answeredPattern = getString(R.string.x_of_x_correct);
        ValueAnimator answeredAnimator = ValueAnimator.ofInt(0, answered);
        answeredAnimator.addUpdateListener(animator -> {
            mAnsweredCorrectly.setText(String.format(
                    answeredPattern, correctAnimator.getAnimatedValue(),
                    answeredAnimator.getAnimatedValue())
            );
        });

        // All four animators share one interpolator and one duration, which is taken from an
        // integer resource.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(progressAnimator, correctAnimator, creditsAnimator, answeredAnimator);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(mContext.getResources().getInteger(R.integer.progress_animation_duration));
        set.start();

        // The ring is set straight to the final percentage rather than being animated with the
        // labels.
        mProgressRing.setProgress(percent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Start reading from database for key quiz sections.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "internal_quiz_review":
                mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                break;
            case "internal_user_certification_review":
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);

                // Log 'viewed review screen' event.
                Analytics.getInstance().trackEvent(
                        R.string.event_viewed_certification_progress_screen,
                        (CertificationAsset) mNavigationItemAsset.getExtraParcelable());
                break;
            case "internal_custom_quiz_review":
                mLoaderManager.initLoader(LOADER_CUSTOM_QUIZ_REVIEW, null, this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Get the category id to start loading from.
        Bundle args = getArguments();
        if (args != null) {
            mCategoryId = args.getInt(ARGS_CATEGORY_ID);
        }

        // Set up new review adapter.
        mAdapter = new ReviewAdapter(mContext, mNavigationItemAsset);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_CATEGORY:
                // Create a copy of (mNavigationItemAsset) as the parent.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                // The category loader receives the category id through the copied asset's extra
                // int, which leaves the fragment's own asset unchanged.
                navigationItemAsset.setExtraInt(mCategoryId);
                return new CategoriesLoader(mContext, navigationItemAsset, null, false);
            case LOADER_FLASHCARDS:
                // Start with only the question cards from the current category id.
                return new FlashcardAssetsLoader(mContext, mCategoryId);
            case LOADER_CUSTOM_QUIZ_REVIEW:
                // Returns both the category holder and the flashcards in a single result.
                return new CustomQuizReviewLoader(mContext, mNavigationItemAsset);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Certification review inflates the progress ring header. Every other destination inflates
        // the quiz review header with its title and category labels, hides the my_performance view
        // and calls setUpPerformanceSection.
        mView = inflater.inflate(R.layout.fragment_review, container, false);

        // Load different views based on the current screen.
        if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            ViewStub stub = mView.findViewById(R.id.user_cert_review_header);
            View cert = stub.inflate();
            mProgressRing = cert.findViewById(R.id.progress_ring);
            mPercentCorrect = cert.findViewById(R.id.lbl_percent_correct);
            mCertificationProgress = cert.findViewById(R.id.certification_progress_value);
            mAnsweredCorrectly = cert.findViewById(R.id.questions_correct_value);
        } else {
            ViewStub stub = mView.findViewById(R.id.quiz_review);
            View cert = stub.inflate();
            mQuizCategory = cert.findViewById(R.id.lbl_quiz_category);
            mQuizTitle = cert.findViewById(R.id.lbl_quiz_title);

            // Hide from view.
            View performance = cert.findViewById(R.id.my_performance);
            performance.setVisibility(View.GONE);

            // Set up the (My Performance) section.
            setUpPerformanceSection();
        }

        // Set up the recycler view.
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onDestroy() {
        // Fires for every destination and sends the category id as a string, which is "0" when no
        // id was passed.
        HashMap<String, String> quizCategoryPropertyMap = new HashMap<>();
        quizCategoryPropertyMap.put(getString(R.string.property_quiz_category_id), String.valueOf(mCategoryId));
        Analytics.getInstance().trackEvent(R.string.event_reviewed_quiz, quizCategoryPropertyMap);

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A null result is ignored and the views keep their previous content. Results from the
        // other loaders are cast without a check.
        int id = loader.getId();
        Debug.v("loaderId: %d, data: %s", id, data);
        if (data == null) {
            return;
        }

        switch (id) {
            case LOADER_CATEGORY:
                mCategoryInfoHolder = (CategoryInfoHolder) data;
                updateView(id);
                break;
            case LOADER_FLASHCARDS:
                mFlashcards = (ArrayList<FlashcardAsset>) data;
                // Unanswered cards are dropped here, so both the adapter and
                // updateUserCertificationSection see only answered cards.
                if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
                    // Only include cards that have a state (correct) value.
                    ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
                    for (FlashcardAsset flashcardAsset : mFlashcards) {
                        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
                        if (flashcardState != null &&
                                flashcardState.getCorrect() != null) {
                            flashcardAssets.add(flashcardAsset);
                        }
                    }
                    mFlashcards = flashcardAssets;
                }
                updateView(id);
                break;
            case LOADER_CUSTOM_QUIZ_REVIEW:
                // Both parts come from one result, so a single updateView call refreshes the list,
                // the title and the performance section.
                CustomQuizReviewLoader.LoaderData customQuizReviewData = (CustomQuizReviewLoader.LoaderData) data;
                mCategoryInfoHolder = customQuizReviewData.categoryInfoHolder;
                mFlashcards = customQuizReviewData.flashcardAssets;
                updateView(id);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Certification review uses the navigation item's own name as the toolbar title; every
        // other destination uses the quiz results string.
        setToolbarTitle("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())
                ? mNavigationItemAsset.getName() : getString(R.string.quiz_results));
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // When the adapter is null, nothing is updated.
        if (mAdapter != null) {
            switch (loaderId) {
                // The category result needs no adapter work and falls through to the title and
                // performance update below.
                case LOADER_CATEGORY:
                    break;
                case LOADER_FLASHCARDS:
                    if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
                        updateUserCertificationSection();
                    }

                    // Send data to the adapter.
                    mAdapter.updateFlashcards(mFlashcards);
                    // Returns before updateQuizTitle, so the title and performance section change
                    // only after the category or custom quiz review loaders finish.
                    mRecyclerView.setContentDescription("List length: " + mAdapter.getItemCount());
                    return;
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    mAdapter.updateFlashcards(mFlashcards);
                    break;
                default:
                    return;
            }

            updateQuizTitle();

            // Update the (My Performance) section.
            updatePerformanceSection();
        }
    }
}
