/*
 * Shows one mnemonic as a pager page, filling its views from two loaders that run side by side.
 * One loader brings the mnemonic itself and the other brings its flashcard study data. Each result
 * is stored in onLoadFinished and passed to updateView with its loader id, so only that half of
 * the screen is redrawn: the mnemonic branch fills the title, content, image button and
 * collapsible subtopics, and the flashcard branch sets up the action button and shows the
 * navigation row. The loaders start in onActivityCreated, after onCreateView has bound the view
 * fields that updateView writes to. Clicks open the image dialog, page back or forward, open the
 * upgrade screen or start a shuffled flashcard session.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.loader.MnemonicAssetLoader;
import com.qualadex.android.loader.MnemonicFlashcardsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.util.ArrayList;
import java.util.Locale;

public class MnemonicsFragment extends BasePagerLoaderFragment {
    /**
     * Loader ids that onCreateLoader, onLoadFinished and updateView switch on to tell the two
     * results apart; any other id goes to the superclass.
     */
    public static final int LOADER_MNEMONIC = 110;
    public static final int LOADER_MNEMONIC_FLASHCARDS = 120;

    /**
     * Puts the mnemonic, navigation item, pager index and both neighbour flags into the fragment's
     * argument bundle, which Android keeps when the fragment is recreated.
     */
    public static MnemonicsFragment newInstance(
            @NonNull NavigationItemAsset navigationItemAsset,
            @NonNull MnemonicAsset mnemonic,
            int index, boolean bHasPrevious,
            boolean bHasNext) {
        Debug.v("mnemonic: %s, index: %d, hasPrevious: %b, hasNext: %b", mnemonic, index, bHasPrevious, bHasNext);

        MnemonicsFragment fragment = new MnemonicsFragment();

        // Add the arguments
        Bundle args = new Bundle();
        args.putParcelable("key_id", mnemonic);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt("key_index", index);
        args.putBoolean("key_nav_previous", bHasPrevious);
        args.putBoolean("key_nav_next", bHasNext);
        fragment.setArguments(args);

        return fragment;
    }

    private Button mActionButton;
    private View mNavigationHolder;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    private TextView mTitleView;
    private ContentSmartView mContentView;
    private Button mImageButton;
    private LinearLayout mSubtopicHolderView;

    /**
     * Starts as an empty instance so onClick can read studyNowState before the flashcard loader
     * delivers; onLoadFinished replaces it as a whole.
     */
    private MnemonicFlashcardsLoader.MnemonicFlashcardsData mMnemonicFlashcardsData = new MnemonicFlashcardsLoader.MnemonicFlashcardsData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize the loaders
        mLoaderManager.initLoader(LOADER_MNEMONIC, null, this);
        // Both loaders run on their own and may finish in either order, which is why updateView
        // handles each id separately.
        mLoaderManager.initLoader(LOADER_MNEMONIC_FLASHCARDS, null, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The image dialog gets the images of the current mAsset; updateView only shows this
        // button when that list is not empty.
        if (id == R.id.btn_view_image) {
            ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstance(((MnemonicAsset) mAsset).getImages());
            imagesDialogFragment.show(mFragmentManager, ImagesDialogFragment.class.getSimpleName());
        } else if (id == R.id.btn_previous) {
            previousModel();
        } else if (id == R.id.lbl_flip) {
            // Current study now state
            int studyNowState = mMnemonicFlashcardsData.studyNowState;

            // Three cases: locked opens the upgrade screen, STUDY_NOW starts a flashcard session,
            // and any other state (DEFAULT) makes the button act as Next or Done and page forward.
            if (studyNowState != StudyNowButtonConfig.STUDY_NOW_LOCKED) {
                if (studyNowState == StudyNowButtonConfig.STUDY_NOW) {
                    continueStudying();
                } else {
                    nextModel();
                }
            } else {
                // The upgrade screen's source string is formatted with this mnemonic's id.
                FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_mnemonic_screen_flashcards_button_x, mAsset.getId()), null);
            }
        } else if (id == R.id.btn_next) {
            nextModel();
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("Loader id: %s", id);

        // The mnemonic loader is given only the id as a string, while the flashcards loader gets
        // the whole mnemonic it was built from.
        switch (id) {
            case LOADER_MNEMONIC:
                return new MnemonicAssetLoader(mContext, String.valueOf(mAsset.getId()));
            case LOADER_MNEMONIC_FLASHCARDS:
                return new MnemonicFlashcardsLoader(mContext, (MnemonicAsset) mAsset);
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        Debug.v();

        // Inflate the layout
        mView = inflater.inflate(R.layout.fragment_mnemonics, container, false);

        // Initialize the UI
        mTitleView = mView.findViewById(R.id.title);
        mContentView = mView.findViewById(R.id.content);
        mImageButton = mView.findViewById(R.id.btn_view_image);
        mImageButton.setOnClickListener(this);
        mNavigationHolder = mView.findViewById(R.id.navigation_buttons);
        // Kept hidden until the flashcard data arrives; the end of the flashcard branch of
        // updateView makes it visible.
        mNavigationHolder.setVisibility(View.GONE);
        mActionButton = mView.findViewById(R.id.lbl_flip);
        mActionButton.setOnClickListener(this);
        mPreviousButton = mView.findViewById(R.id.btn_previous);
        mPreviousButton.setOnClickListener(this);
        mNextButton = mView.findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(this);
        mSubtopicHolderView = mView.findViewById(R.id.subtopic_holder);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v("Loader id: %s", loader.getId());

        switch (loader.getId()) {
            case LOADER_MNEMONIC:
                // Replaces the mnemonic from the arguments with the loaded copy; it may be null,
                // and updateView checks for that before touching it.
                mAsset = (MnemonicAsset) data;
                updateView(loader.getId());
                break;
            case LOADER_MNEMONIC_FLASHCARDS:
                // updateView reads studyNowState from this new object to choose how the action
                // button looks.
                mMnemonicFlashcardsData = (MnemonicFlashcardsLoader.MnemonicFlashcardsData) data;
                updateView(loader.getId());
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();

        switch (item.getItemId()) {
            // Returning true marks the item as handled; every other menu item goes to the
            // superclass.
            case R.id.action_talk_to_an_expert: {
                showTalkToAnExpert();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Pausing embedded video here keeps it from playing on once the fragment is no longer in
        // the foreground.
        stopEmbeddedMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // The toolbar title is set again on each resume from the navigation item's extra string.
        setToolbarTitle(mNavigationItemAsset.getExtraString());
    }

    /**
     * Starts a flashcard study session with this mnemonic's flashcards
     */
    private void continueStudying() {
        // Builds a fresh progress meter sized to the flashcard count with every counter at zero,
        // shuffles the flashcards, then opens the flashcard categories screen carrying both; for
        // 12 flashcards the meter starts with a total of 12 and nothing answered.
        Debug.v();

        // Current total flashcards list size
        int total = mMnemonicFlashcardsData.flashcardAssets.size();
        // This size also becomes the progress meter's total, so an empty list starts a session
        // with a total of 0.
        Debug.v("Total flashcards: %d", total);

        /**
         * Identify the default 'progressMeterData'
         * No saved flag data from previous session - default/clean
         */
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                total,
                0,
                0,
                0,
                0,
                0,
                false,
                FlashcardStatus.getInstance(mContext).unanswered,
                null
        );

        // Randomize the retrieved flashcards
        ArrayList<FlashcardAsset> flashcardAssets = Utils.randomizeFlashcards(mContext, mMnemonicFlashcardsData.flashcardAssets);

        // Set up a nav item for flashcard categories
        NavigationItemAsset flashcardSubCategoriesNavItem = new NavigationItemAsset();
        // FragmentFactory picks the target screen from this destination string.
        flashcardSubCategoriesNavItem.setNavigationDestination("flashcard_categories");
        // Go to the sub category page
        FragmentFactory.setFragment((Activity) mContext, flashcardSubCategoriesNavItem, flashcardAssets, progressMeterData);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        switch (loaderId) {
            case LOADER_MNEMONIC:
                // A failed or empty mnemonic load leaves the page untouched and sends no viewed
                // event.
                if (mAsset != null) {
                    MnemonicAsset mnemonic = (MnemonicAsset) mAsset;
                    mTitleView.setText(mnemonic.getTitle());
                    mTitleView.setContentDescription(mnemonic.getTitle());
                    // The mnemonic itself is passed along with its raw content so the content view
                    // can render it.
                    mContentView.setContent(mnemonic, mnemonic.getRawContent());

                    // Images
                    if (mnemonic.getImages().size() > 0) {
                        // The button is only ever made visible here, so a mnemonic with no images
                        // keeps whatever visibility the layout gives it.
                        mImageButton.setVisibility(View.VISIBLE);
                    }

                    // Subtopics
                    ArrayList<MnemonicSubtopicAsset> subtopics = mnemonic.getMnemonicSubtopics();
                    // removeAllViews clears rows from an earlier delivery so that a repeated load
                    // does not add the subtopics twice.
                    if (subtopics.size() > 0) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        mSubtopicHolderView.removeAllViews();
                        for (MnemonicSubtopicAsset subtopic : subtopics) {
                            View v = inflater.inflate(R.layout.mnemonic_subtopic_view, mSubtopicHolderView, false);
                            // On a freshly inflated row whose arrow is rotated neither 90 nor 270,
                            // this takes the setup branch, which binds the title, content and
                            // click listener and leaves the row collapsed.
                            toggleSubtopicView(v, subtopic);
                            mSubtopicHolderView.addView(v);
                        }
                    }

                    // Properties build up in mAnalyticsProperties and are sent together in the
                    // viewed-mnemonic event below.
                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mnemonic.getId()));
                    addAnalyticsProperty(R.string.property_mnemonic_name, mnemonic.getTitle());

                    int categoryId = mnemonic.getCategoryId();
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(categoryId));

                    CategoryAsset category = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);
                    // The category name is only added when the category lookup returns something;
                    // the id is always added.
                    if (category != null) {
                        addAnalyticsProperty(R.string.property_category_name, category.getName());
                    }

                    Analytics.getInstance().trackEvent(R.string.event_viewed_mnemonic, mAnalyticsProperties);
                }
                break;
            case LOADER_MNEMONIC_FLASHCARDS:
                // Study now behaviour
                switch (mMnemonicFlashcardsData.studyNowState) {
                    // The button label comes from a product variable, with the study_now string as
                    // fallback when it is not set.
                    case StudyNowButtonConfig.STUDY_NOW:
                        // Change the button text appropriately
                        mActionButton.setText(AssetHelper.loadProductVar(mContext, getString(R.string.mnemonics_study_now_button_title), getString(R.string.study_now)));
                        mActionButton.setBackgroundResource(R.drawable.btn_negative_color);
                        break;
                    case StudyNowButtonConfig.STUDY_NOW_LOCKED:
                        // Only the locked state adds the trailing lock icon; the button label is
                        // the same as in STUDY_NOW.
                        mActionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lock_text_primary, 0);
                        mActionButton.setText(AssetHelper.loadProductVar(mContext, getString(R.string.mnemonics_study_now_button_title), getString(R.string.study_now)));
                        mActionButton.setBackgroundResource(R.drawable.btn_negative_color);
                        break;
                    // For DEFAULT the action button is the forward control, labelled Next when
                    // there is a following page and Done otherwise.
                    default:
                        // Set the button text, depending on whether there is a next item
                        mActionButton.setText(bHasNext ? R.string.next : R.string.done);
                        // Hide the right button so as to center the left button
                        mNextButton.setVisibility(View.INVISIBLE);
                        break;
                }

                // Hide the left button so as to center the right button
                if (!bHasPrevious) {
                    // Also INVISIBLE, so the row's layout stays the same on the first page.
                    mPreviousButton.setVisibility(View.INVISIBLE);
                }

                // The navigation row appears only once flashcard data has arrived, whatever its
                // state.
                mNavigationHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows dialog with talk to an expert prompt
     */
    private void showTalkToAnExpert() {
        // The details are three HTML paragraphs holding the title, id and text; if no mnemonic has
        // loaded they stay null and go to email_intro as they are.
        Debug.v();

        String details = null;
        if (mAsset != null) {
            // Locale.US keeps the formatting of the id the same whatever the device locale.
            details = String.format(Locale.US,
                    "<p>%s: %s</p><p>%s: %s</p><p>%s: %s</p>",
                    getString(R.string.mnemonic),
                    ((MnemonicAsset) mAsset).getTitle(),
                    getString(R.string.mnemonic_id),
                    mAsset.getId(),
                    getString(R.string.text),
                    ((MnemonicAsset) mAsset).getText()
            );
        }

        // The email body is the intro, which carries the details, followed by the app and device
        // info.
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setBody(getString(R.string.email_intro, details)
                        + Utils.getAppAndDeviceInfo(mContext))
                .startIntent();
    }

    /**
     * Stops any video playback for embedded content
     */
    private void stopEmbeddedMedia() {
        Debug.v();

        // The null check covers a pause that comes before onCreateView has set the content view;
        // only a rendered ContentWebView has media to pause.
        if (mContentView != null) {
            View renderedView = mContentView.getRenderedView();
            if (renderedView instanceof ContentWebView) {
                ((ContentWebView) renderedView).pauseEmbeddedMedia();
            }
        }
    }

    /**
     * Toggles the collapsible
     */
    private void toggleSubtopicView(View view, MnemonicSubtopicAsset subtopic) {
        // The arrow's rotation acts as the row's state: 90 means collapsed and expands, 270 means
        // expanded and collapses, and any other value runs the first-time setup.
        Debug.v();

        View headerView = view.findViewById(R.id.header_holder);
        ImageView arrowView = (ImageView) view.findViewById(R.id.arrow);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        FrameLayout collapsibleHolderView = (FrameLayout) view.findViewById(R.id.collapsible_holder);
        ContentSmartView contentView = (ContentSmartView) view.findViewById(R.id.content);

        // Used to measure height
        contentView.measure(View.MeasureSpec.makeMeasureSpec(contentView.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        ValueAnimator valueAnimator;
        final ViewGroup.LayoutParams layoutParams = collapsibleHolderView.getLayoutParams();
        final int newHeight;
        // The float rotation is cast to int so it can be matched against the two angles in the
        // switch.
        switch ((int) arrowView.getRotation()) {
            case 90:
                // Expand
                Debug.v("expand");
                valueAnimator = ValueAnimator.ofInt(0, contentView.getMeasuredHeight());
                valueAnimator.setDuration(getResources().getInteger(R.integer.animation_duration));
                // When the expand ends, the height becomes WRAP_CONTENT instead of the measured
                // number, so the holder follows later changes in its content's size.
                newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                arrowView.setRotation(270);
                titleView.setTypeface(null, Typeface.BOLD);
                headerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_60_transparent));
                break;
            case 270:
                // Collapse
                Debug.v("collapse");
                valueAnimator = ValueAnimator.ofInt(contentView.getMeasuredHeight(), 0);
                valueAnimator.setDuration(getResources().getInteger(R.integer.animation_duration));
                // After collapsing, the holder stays at zero height until the next expand.
                newHeight = 0;
                arrowView.setRotation(90);
                titleView.setTypeface(null, Typeface.NORMAL);
                headerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                break;
            default:
                // Setup
                Debug.v("setup");
                // A zero-length animation from 0 to 0 sends setup through the same end listener,
                // leaving the holder collapsed at height 0.
                valueAnimator = ValueAnimator.ofInt(0, 0);
                valueAnimator.setDuration(0);
                newHeight = 0;
                arrowView.setRotation(90);
                titleView.setTypeface(null, Typeface.NORMAL);
                headerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));

                headerView.setContentDescription(subtopic.getTitle());
                // onClick listener
                headerView.setOnClickListener((v) -> {
                    toggleSubtopicView(view, subtopic);
                });

                titleView.setText(subtopic.getTitle());

                contentView.setContent(subtopic, subtopic.getRawContent());
                break;
        }

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                // Each frame writes the animated height into the shared layout params and sets
                // them again so the holder is laid out at the new height.
                layoutParams.height = (Integer) animator.getAnimatedValue();
                collapsibleHolderView.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                Debug.v();
                // The final height is newHeight: WRAP_CONTENT after expanding, or 0 after
                // collapsing or setup.
                layoutParams.height = newHeight;
                collapsibleHolderView.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.start();
    }

    /**
     * Button state
     */
    public class StudyNowButtonConfig {
        public static final int DEFAULT = 0;
        public static final int STUDY_NOW = 1;
        public static final int STUDY_NOW_LOCKED = 2;
    }
}
