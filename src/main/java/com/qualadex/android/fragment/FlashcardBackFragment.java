/*
 * Shows the answer side of a flashcard. A vertical RecyclerView is driven by a
 * FlashcardBackAdapter, and the bottom bar is either red/yellow/green status buttons or
 * previous/next navigation. Clicks hand the chosen status, or the request to advance, to the
 * parent QuestionContainerFragment. The rationale banner and the adapter's lock state follow the
 * unlock extra, the onboarding flow or a purchase. For multiple-choice cards, answer stats may be
 * fetched so the adapter can animate them. onCreate builds the adapter, onCreateView attaches it
 * and then calls updateView for both loaders, and onResume re-checks the rationale lock.
 */
package com.qualadex.android.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Fields such as mFlashcardAsset, mNavigationItemAsset, mCategoryAsset, mContext, bHasNext and
 * bHasPrevious are inherited from BaseFlashcardFragment and must be set before onCreateView reads
 * them.
 */
public class FlashcardBackFragment extends BaseFlashcardFragment {

    public static final String SHARED_PREF_FLASHCARD_TAG_TIP_DISPLAYED = "shared_pref_flashcard_tag_tip_displayed";
    /**
     * When the navigation item's extra string equals this key, updateLockedRationales leaves the
     * rationales unlocked whatever has been purchased.
     */
    public static final String KEY_UNLOCK_RATIONALE = "key_unlock_rationale";

    /**
     * Read from the "key_index" argument in onCreate and stays 0 when there are no arguments. In
     * updateView, 0 and 1 pick the onboarding tour step, and 0 also triggers the question bank
     * tour.
     */
    private int mIndex;

    /**
     * Set in onCreateView and read again in onClick, so a Next click chooses reviewedFlashcard
     * over unflip when tags are hidden.
     */
    boolean bHideTags;
    /**
     * Starts false, so the first updateLockedRationales call changes the banner only if the result
     * is locked. Otherwise the banner keeps its layout default.
     */
    private boolean bLockRationale;
    private boolean bShowSimpleFilters;

    /**
     * Tagged "tag_know_tags" in onCreateView so the tour calls in updateView can point at it.
     */
    private View mKnowButtons;
    private View mRationalesLockedBanner;
    private Button mNext;
    private ImageButton mPrevious;
    private ImageButton mDiscussion;

    // ================================================================================
    // Fetch Flashcard Meta Data
    // ================================================================================

    private void fetchMetaData(int updateType) {
        // A switch on a String throws NullPointerException if the question type is null. Types
        // other than the two listed fetch nothing.
        String questionType = mFlashcardAsset.getQuestionType();
        switch (questionType) {
            case "Multiple Choice":
            case "Single Correct SATA":
                // Fetches only on the flashcard loader update, for flashcard destinations that are
                // not user quizzes. The category update from onCreateView never starts a request.
                if (updateType == FlashcardContainerFragment.LOADER_FLASHCARD &&
                        NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination()) &&
                        !NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
                    // The time taken by the fetch is later taken off the animation delay, so the
                    // stats appear at about the same moment however slow the network is.
                    long fetchStartTime = System.currentTimeMillis();
                    // The request path is the base endpoint, then the path from the Api annotation
                    // on FlashcardMetaDataAsset, then the flashcard id.
                    new NetworkClient.Builder(mContext)
                            .setUrl(Uri.parse("https://api.example/api/v3").buildUpon().appendEncodedPath(FlashcardMetaDataAsset.class.getAnnotation(Api.class).path()).appendEncodedPath(String.valueOf(mFlashcardAsset.getId())).toString())
                            .setCallback(new NetworkClient.Callback() {
                                @Override
                                public void success(Response response) {
                                    Debug.v("Flashcard meta data response: %s", response);
                                    FlashcardMetaDataAsset flashcardMetaData = AssetFactory.createAssetFromResponse(FlashcardMetaDataAsset.class, response.content);
                                    // The response can arrive after the view is gone or may fail
                                    // to parse, so both nulls skip the animation.
                                    if (mRecyclerView != null && flashcardMetaData != null) {
                                        // For example, with a 600 ms resource delay and a 250 ms
                                        // fetch the animation is posted after 350 ms. A 700 ms
                                        // fetch posts it at once, with a delay of 0.
                                        long delayTime = mContext.getResources().getInteger(R.integer.answer_status_animation_delay);
                                        long fetchTime = System.currentTimeMillis() - fetchStartTime;
                                        if (fetchTime < delayTime) {
                                            delayTime = delayTime - fetchTime;
                                        } else {
                                            delayTime = 0;
                                        }
                                        // The cast relies on onCreate having installed a
                                        // FlashcardBackAdapter. The metadata is captured for the
                                        // delayed runnable.
                                        mRecyclerView.postDelayed(() -> ((FlashcardBackAdapter) mFlashcardAdapter).startStatsAnimations(mRecyclerView, flashcardMetaData), delayTime);
                                    }
                                }

                                @Override
                                public void failed(Response response) {
                                    // A failure is only logged, so the stats are simply never
                                    // animated.
                                    Debug.v("Failed to fetch flashcard answer stats: %s", response);
                                }
                            }).buildAndExecute();
                }
                break;
            default:
                break;
        }
    }

    // ================================================================================
    // Lifecycle Methods
    // ================================================================================

    public static FlashcardBackFragment newInstance(FlashcardAsset flashcard,
                                                    CategoryAsset category,
                                                    NavigationItemAsset navigationItem,
                                                    int index,
                                                    boolean previous,
                                                    boolean next) {
        // Packs the position, navigation flags and the three assets into arguments, which Android
        // restores when it re-creates the fragment. onCreate reads "key_index" back.
        Debug.v(flashcard);
        FlashcardBackFragment fragment = new FlashcardBackFragment();
        Bundle args = new Bundle();
        args.putInt("key_index", index);
        args.putBoolean("key_nav_previous", previous);
        args.putBoolean("key_nav_next", next);
        args.putParcelable("key_flashcard", flashcard);
        args.putParcelable("key_category", category);
        args.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When online, builds a throwaway navigation item with destination "internal_discussion" that
     * carries the current flashcard and passes it to setFragment. When offline, only a dialog is
     * shown and no analytics event is tracked.
     */
    private void openDiscussions() {
        boolean networkAvailable = Utils.isNetworkAvailable(mContext);
        Debug.v("networkAvailable: %b", networkAvailable);
        if (networkAvailable) {
            NavigationItemAsset discussionNavItem = new NavigationItemAsset();
            discussionNavItem.setName(mNavigationItemAsset.getName());
            discussionNavItem.setNavigationDestination("internal_discussion");
            discussionNavItem.setExtraParcelable(mFlashcardAsset);
            setFragment(discussionNavItem);
            Analytics.getInstance().trackEvent(R.string.event_viewed_discussion);
        } else {
            DiscussionFragment.showOfflineDialog(mContext);
        }
    }

    /**
     * The status value is passed as the position. If the parent is not a
     * QuestionContainerFragment, the click does nothing.
     */
    private void unflip(int position) {
        Debug.v();
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment) parentFragment).unflipTaggedFlashcard(position);
        }
    }

    /**
     * Rationales are locked unless the extra string is the unlock key, the extra string is the
     * onboarding flow, or "Paid Rationales" has been purchased. The banner, its listener and the
     * adapter change only when the result differs from the last one, so onResume can call this
     * every time and a purchase made while paused takes effect on return.
     */
    private void updateLockedRationales() {
        Debug.v();
        boolean previousLock = bLockRationale;
        bLockRationale = !KEY_UNLOCK_RATIONALE.equals(mNavigationItemAsset.getExtraString()) &&
                !"key_onboarding_flow".equals(mNavigationItemAsset.getExtraString()) &&
                !PurchaseOrderHelper.getPurchaseFeatureData(mContext).purchasedFeatures.contains("Paid Rationales");
        Debug.v("lockRationale: %b", bLockRationale);
        if (previousLock != bLockRationale) {
            Debug.v("Update locked rationales");
            mRationalesLockedBanner.setVisibility(bLockRationale ? View.VISIBLE : View.GONE);
            // Tapping the banner opens the upgrade screen, passing the banner source string and
            // the flashcard id.
            mRationalesLockedBanner.setOnClickListener(v ->
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_explanations_locked_banner), String.valueOf(mFlashcardAsset.getId())));
            ((FlashcardBackAdapter) mFlashcardAdapter).updateLockedRationales(bLockRationale);
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        switch (v.getId()) {
            case R.id.btn_red:
                Debug.v("Click Red");
                // The three status buttons exist only in the tag layout. Each sends its
                // FlashcardStatus value to the parent.
                unflip(FlashcardStatus.getInstance(mContext).red);
                break;
            case R.id.btn_yellow:
                Debug.v("Click Yellow");
                unflip(FlashcardStatus.getInstance(mContext).yellow);
                break;
            case R.id.btn_green:
                Debug.v("Click Green");
                unflip(FlashcardStatus.getInstance(mContext).green);
                break;
            case R.id.lbl_flip:
                Debug.v("Click Next");
                // Review destinations just advance to the next model. Otherwise, when tags are
                // hidden or simple filters are off, the card is reported as reviewed with its
                // category. Only when simple filters are on and tags are shown does Next mark the
                // card green. These casts assume the parent is a QuestionContainerFragment and
                // throw ClassCastException otherwise.
                if (NavigationDestination.isQuizReview(mNavigationItemAsset.getNavigationDestination()) ||
                        "internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
                    ((QuestionContainerFragment) getParentFragment()).nextModel();
                } else if (bHideTags || !bShowSimpleFilters) {
                    ((QuestionContainerFragment) getParentFragment()).reviewedFlashcard(mCategoryAsset);
                } else {
                    unflip(FlashcardStatus.getInstance(mContext).green);
                }
                break;
            case R.id.btn_discussion:
                Debug.v("Click Discussion");
                openDiscussions();
                break;
            default:
                // Any other id goes to BaseFlashcardFragment.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Debug.v();
        Bundle args = getArguments();
        if (args != null) {
            mIndex = args.getInt("key_index");
        }
        // This cast is not checked, so the fragment must be nested in a QuestionContainerFragment.
        // Its analytics map is marked as rationale viewed before the adapter receives the same
        // map.
        QuestionContainerFragment parentFragment = (QuestionContainerFragment) getParentFragment();
        parentFragment.mAnalyticsProperties.put(getString(R.string.property_rationale_viewed), String.valueOf(true));
        mFlashcardAdapter = new FlashcardBackAdapter(mContext, parentFragment.mAnalyticsProperties);
        // The extra parcelable of a certification review item is expected to be a
        // CertificationAsset.
        if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            Analytics.getInstance().trackEvent(R.string.event_reviewed_certification_question, (CertificationAsset) mNavigationItemAsset.getExtraParcelable());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);
        mRationalesLockedBanner = mView.findViewById(R.id.explanations_locked);
        // This must come after the banner lookup because it dereferences mRationalesLockedBanner.
        // The adapter already exists from onCreate.
        updateLockedRationales();
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        // A pool size of 0 means answer rows are never reused from the recycled pool, so each gets
        // a freshly created holder.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(FlashcardAdapter.TYPE_ANSWER, 0);
        mRecyclerView.setAdapter(mFlashcardAdapter);
        mKnowButtons = mView.findViewById(R.id.know_buttons);
        mKnowButtons.setTag("tag_know_tags");
        bShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        Debug.v("showSimpleFilters: %b", bShowSimpleFilters);
        boolean bProductVarHideTags = AssetHelper.loadProductVar(mContext, getString(R.string.hide_tags), false);
        String navDest = mNavigationItemAsset.getNavigationDestination();
        // Tags are hidden by the product variable or by any quiz review, user quiz, certification
        // review or learning module destination.
        bHideTags = bProductVarHideTags ||
                NavigationDestination.isQuizReview(navDest) ||
                NavigationDestination.isUserQuiz(navDest) ||
                "internal_user_certification_review".equals(navDest) ||
                NavigationDestination.isLearningModule(navDest);
        // Either simple filters or hidden tags selects the navigation layout. Otherwise the status
        // buttons are shown and the navigation bar is removed.
        if (bShowSimpleFilters || bHideTags) {
            mKnowButtons.setVisibility(View.GONE);
            View nextButton = mView.findViewById(R.id.btn_next);
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            nextButton.setVisibility(View.INVISIBLE);
            boolean discussionEnabled = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.discussion_enabled), false);
            Debug.v("discussionEnabled: %b", discussionEnabled);
            if (discussionEnabled) {
                mDiscussion = mView.findViewById(R.id.btn_discussion);
                // The discussion button appears only when its drawable is resolved by name.
                if (Utils.setResourceDrawableFromString(mContext, mDiscussion, "ic_certification_conversations")) {
                    mDiscussion.setVisibility(View.VISIBLE);
                    mDiscussion.setOnClickListener(this);
                }
            }
            mNext = mView.findViewById(R.id.lbl_flip);
            mNext.setText(R.string.next);
            mNext.setOnClickListener(this);
            mPrevious = mView.findViewById(R.id.btn_previous);
            mPrevious.setOnClickListener(this);
            // With no next card the label becomes Done, except for learning module assets.
            if (!bHasNext && !"internal_learning_module_asset".equals(navDest)) {
                mNext.setText(R.string.done);
            }
            if (!bHasPrevious) {
                mPrevious.setVisibility(View.INVISIBLE);
                mPrevious.setEnabled(false);
            }
            // Certification destinations override the labels and visibility set above, showing
            // only Continue.
            if ("internal_user_certification".equals(navDest)) {
                nextButton.setVisibility(View.GONE);
                mNext.setText(R.string.continue_button);
                mPrevious.setVisibility(View.GONE);
            }
        } else {
            mView.findViewById(R.id.navigation_view).setVisibility(View.GONE);
            renderTagButtons();
        }
        // Runs both loader types so tours and the stats fetch are checked once the view exists.
        updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
        updateView(FlashcardContainerFragment.LOADER_CATEGORY);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Re-checks the lock so returning from the upgrade screen can unlock the rationales.
        updateLockedRationales();
    }

    @Override
    public void updateView(int type) {
        super.updateView(type);
        Debug.v();
        // During onboarding, the card at index 0 points the tour at the know buttons and the card
        // at index 1 at the question status tag. Other indexes show no onboarding tour.
        if ("key_onboarding_flow".equals(mNavigationItemAsset.getExtraString())) {
            switch (mIndex) {
                case 0:
                    TourHelper.checkForTour(mContext, "category_onboarding",
                            mContext.getString(R.string.tour_category_onboarding_0_title),
                            mContext.getString(R.string.tour_category_onboarding_0_text),
                            null, "tag_know_tags", true, 0);
                    break;
                case 1:
                    TourHelper.checkForTour(mContext, "category_onboarding",
                            mContext.getString(R.string.tour_category_onboarding_1_title),
                            mContext.getString(R.string.tour_category_onboarding_1_text),
                            null, "tag_question_status", true, 1);
                    break;
                default:
                    break;
            }
        }
        // This runs whether or not onboarding is active, so index 0 can request both tours.
        if (mIndex == 0) {
            TourHelper.checkForTour(mContext, "question_bank",
                    mContext.getString(R.string.tour_question_bank_0_title),
                    mContext.getString(R.string.tour_question_bank_0_text),
                    null, "tag_know_tags", true, 0);
        }
        // Stats are fetched only when the flag is on, and fetchMetaData then filters by update
        // type and destination.
        if (ApptimizeHelper.isFlashcardStatsEnabled(mContext)) {
            fetchMetaData(type);
        }
    }

}
