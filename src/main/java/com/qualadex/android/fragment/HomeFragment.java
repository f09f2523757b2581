/*
 * Builds a home screen from navigation items: a loader supplies the items, one child section
 * fragment is added for each item, and a message marquee is shown above the sections. onCreate
 * restores the items saved on recreation and starts the loader. onLoadFinished stores the loaded
 * items and, when the result asks for it, rebuilds the sections through refreshContent. onResume
 * reloads messages, and their callback updates the shared message list and sets the marquee
 * visibility, header text and logo padding from the message count plus any trial entry.
 * setupMarquee sizes the pager when the view is created and again on every configuration change.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.HomeMessagesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HomeLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.TrialTimer;
import com.urbanairship.messagecenter.Message;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    /**
     * Loader id that onCreateLoader and onLoadFinished handle here; any other id is passed to the
     * superclass.
     */
    private static final int LOADER_HOME = 100;
    /**
     * Bundle key under which onSaveInstanceState stores the item list and onCreate reads it back.
     */
    private static final String KEY_NAVIGATION_ITEMS = "key_navigation_items";

    private ImageView mBrandLogo;
    private View mMarqueeViewHolder;
    private ViewPager mMarqueeViewPager;
    private TabLayout mMarqueePageIndicator;
    private HomeMessagesAdapter mMarqueeAdapter;
    private View mMessagesHeader;
    private TextView mMessageHeaderTitleTextView;
    private View mMessageHeaderSeeMoreView;

    /**
     * Replaced as a whole by restored state and by loader results, handed to HomeLoader when the
     * loader is created, and iterated in order by refreshContent.
     */
    private ArrayList<NavigationItemAsset> mNavigationItems = new ArrayList<>();
    /**
     * Replaced by each reloadMessages callback; displayImportantMessages reads whatever list was
     * stored last.
     */
    private ArrayList<Message> mCarnivalMessages = new ArrayList<>();

    /**
     * Displays important messages.
     */
    private void displayImportantMessages() {
        Debug.v();
        MessageHelper.checkImportantMessages(mContext, mCarnivalMessages);
    }

    /**
     * Returns the section fragment for the destination type.
     *
     * @param navigationItemAsset {@code NavigationItemAsset}
     * @return {@link Fragment}
     */
    @Nullable
    private Fragment getHomeItemFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        // Check asset destination type
        switch (navigationItemAsset.getNavigationDestination()) {
            // These destinations all get extended card sections, three have dedicated section
            // types, and any unmatched value falls through to the plain HomeSectionFragment; a
            // null destination would throw NullPointerException from the string switch.
            case "flashcard_categories":
            case "flashcards":
            case "web_page_categories":
            case "attachments":
            case "topic_categories":
            case "topics":
            case "navigation_group":
            case "term_categories":
            case "mnemonic_categories":
            case "mnemonics":
            case "quiz_categories":
            case "quizzes":
            case "attachment_categories":
                // Section child is of extended card type
                return HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
            case "certifications":
                // Section child is of certification card type
                return HomeSectionCertificationsFragment.newInstance(navigationItemAsset);
            case "user_certifications":
                // Section child is of certification card information type
                return HomeSectionUserCertificationsFragment.newInstance(navigationItemAsset);
            case "custom_quiz":
                // Section child is for creating a custom quiz
                return HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);
            default:
                return HomeSectionFragment.newInstance(navigationItemAsset);
        }
    }

    /**
     * Creates new {@code HomeFragment} instance.
     *
     * @param navigationItemAsset {@code NavigationItemAsset}
     * @return {@code HomeFragment} instance
     */
    public static HomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HomeFragment fragment = new HomeFragment();
        Bundle arguments = new Bundle();
        // This key is a literal string, separate from KEY_NAVIGATION_ITEMS, which holds the list
        // for the whole screen.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Refresh the home sections.
     */
    private void refreshContent() {
        Debug.v("Refreshing home item sections.");

        // Make sure we have our navigation items
        if (mChildFragmentManager == null || mNavigationItems == null) {
            return;
        }

        // Get our tag
        String tag = HomeFragment.class.getSimpleName();

        // Remove current fragments
        mChildFragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Setup fragments for each item
        for (NavigationItemAsset navigationItemAsset : mNavigationItems) {
            Fragment fragment = getHomeItemFragment(navigationItemAsset);
            if (fragment == null) {
                continue;
            }

            // Add fragment
            mChildFragmentManager.beginTransaction()
                    .add(R.id.home_screen_items, fragment)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Reloads messages in the background.
     */
    private void reloadMessages() {
        Debug.v();
        // The callback may run after the fragment has paused or lost its view, so each UI step
        // below is guarded separately.
        MessageHelper.loadMessages(mContext, true, (carnivalMessages, loaded, timestamp) -> {
            Debug.v();

            // Update carnival messages
            mCarnivalMessages = (ArrayList<Message>) carnivalMessages;

            // Display important messages
            if (isResumed()) {
                displayImportantMessages();
            }

            // Ensure context, view and marquee components are available
            if (mContext == null || !isVisible() || mMarqueeAdapter == null || mMarqueeViewPager == null) {
                return;
            }

            // Get upgrade status
            UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

            // Flag indicating if an upgrade header message might be displayed
            boolean headerMessageMightBeSeen = false;

            // Check for extra message
            int messageCount = carnivalMessages.size();

            switch (upgradeStatus.status) {
                case TRIAL_ACTIVE:
                    // Increment message count to include trial message
                    messageCount++;
                    headerMessageMightBeSeen = true;
                    break;
                case TRIAL_EXPIRED:
                    boolean showTrialExpired = true;
                    // An expired trial is shown unless a preference keyed by the latest purchase
                    // receipt is false, so it is hidden per purchase; without a receipt it is
                    // always counted.
                    if (upgradeStatus.latestTrialExpiredPurchaseOrder != null && upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt() != null) {
                        String preferenceKey = "prefs_show_trial_mode_expired_notification" + upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
                        showTrialExpired = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(preferenceKey, true);
                    }
                    if (showTrialExpired) {
                        // Increment message count to include trial expired message
                        messageCount++;
                        headerMessageMightBeSeen = true;
                    }
                    break;
            }

            // Set header title
            mMessageHeaderTitleTextView.setText(mContext.getString(messageCount == 1 ? R.string.message : R.string.messages));

            // Setup display based on message count
            switch (messageCount) {
                case 0:
                    // No messages
                    mMarqueeViewHolder.setVisibility(View.GONE);

                    // Add bottom padding back to 0
                    int padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    // With no marquee below it, the logo keeps only its top padding.
                    mBrandLogo.setPadding(0, padding, 0, 0);
                    break;
                case 2:
                case 3:
                case 4:
                    // Fall through
                case 1:
                    if (messageCount == 1) {
                        // Hide page indicator
                        mMarqueePageIndicator.setVisibility(View.GONE);
                    }

                    // Show marquee
                    mMarqueeViewHolder.setVisibility(View.VISIBLE);
                    mMarqueeViewPager.setVisibility(View.VISIBLE);

                    // Hide see more label
                    mMessageHeaderSeeMoreView.setVisibility(View.GONE);

                    // Add bottom padding
                    padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    mBrandLogo.setPadding(0, padding, 0, padding);
                    break;
                default:
                    // Show marquee
                    mMarqueeViewHolder.setVisibility(View.VISIBLE);
                    mMarqueeViewPager.setVisibility(View.VISIBLE);
                    mMarqueePageIndicator.setVisibility(View.VISIBLE);

                    // Show see more label
                    mMessageHeaderSeeMoreView.setVisibility(View.VISIBLE);

                    // Add bottom padding
                    padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    mBrandLogo.setPadding(0, padding, 0, padding);

                    // headerMessageMightBeSeen is reassigned above, so the lambda needs this
                    // effectively final copy.
                    boolean finalHeaderMessageMightBeSeen = headerMessageMightBeSeen;
                    mMessagesHeader.setOnClickListener(v -> {
                        Debug.v();

                        // Show messages
                        MessageHelper.openMessages(mContext, finalHeaderMessageMightBeSeen ? 3 : 4);
                    });
                    break;
            }

            // Update marquee
            mMarqueeAdapter.updateMessages(carnivalMessages, upgradeStatus, headerMessageMightBeSeen);
        });
    }

    /**
     * Setup up the marquee.
     */
    private void setupMarquee() {
        Debug.v();
        // Ensure we have required components
        if (mMarqueeAdapter == null
                || mMarqueeViewPager == null
                || mContext == null) {
            return;
        }

        // Calculate max width
        int marqueeMaxWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        // Check against default max width
        int defaultMarqueeWidth = mContext.getResources().getDimensionPixelSize(R.dimen.marquee_max_width);

        // Set default if needed
        if (marqueeMaxWidth > defaultMarqueeWidth) {
            marqueeMaxWidth = defaultMarqueeWidth;
        }

        // Account for global padding
        int margin = 2 * mContext.getResources().getDimensionPixelSize(R.dimen.global_padding);
        marqueeMaxWidth -= margin;

        // Calculate height from width
        int marqueeMaxHeight = (int) (marqueeMaxWidth / 1.2f);

        // Set max width and height for marquee
        Debug.v("marqueeWidth: %d, marqueeHeight: %d", marqueeMaxWidth, marqueeMaxHeight);
        // The existing params object is edited in place rather than passed to setLayoutParams.
        ViewGroup.LayoutParams layoutParams = mMarqueeViewPager.getLayoutParams();
        layoutParams.width = marqueeMaxWidth;
        layoutParams.height = marqueeMaxHeight;
    }

    @Nullable
    @Override
    public String getToolbarTitle() {
        // Looks up a product variable keyed by the home app name string and falls back to the
        // app's product name.
        return AssetHelper.loadProductVar(
                mContext, getString(R.string.home_screen_app_name),
                App.getInstance(mContext).getProductName() // default
        );
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();
        // Resize marquee on orientation change
        setupMarquee();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_home_screen_view);

        // On recreation the saved items are restored, and a missing list becomes empty so
        // mNavigationItems is never null afterwards.
        if (savedInstanceState != null) {
            // Load navigation items on a rotation
            mNavigationItems = savedInstanceState.getParcelableArrayList(KEY_NAVIGATION_ITEMS);
            if (mNavigationItems == null) {
                mNavigationItems = new ArrayList<>();
            }
        }

        // Load data
        mLoaderManager.initLoader(LOADER_HOME, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        // Check loader id
        switch (id) {
            case LOADER_HOME:
                // HomeLoader starts from the current item list, which may be empty.
                return new HomeLoader(mContext, mNavigationItems);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate fragment layout
        mView = inflater.inflate(R.layout.fragment_home, container, false);

        mBrandLogo = (ImageView) mView.findViewById(R.id.brand_logo);

        // The logo only becomes visible when the named drawable resource could be set.
        if (Utils.setResourceDrawableFromString(mContext, mBrandLogo, "brand_logo")) {
            mBrandLogo.setVisibility(View.VISIBLE);
        }

        // Create marquee adapter
        mMarqueeAdapter = new HomeMessagesAdapter(mContext, mNavigationItemAsset);

        mMarqueeViewHolder = mView.findViewById(R.id.message_view_holder);
        // The marquee stays hidden until the message callback has worked out a count.
        mMarqueeViewHolder.setVisibility(View.GONE);

        mMarqueeViewPager = mView.findViewById(R.id.view_pager);
        mMarqueeViewPager.setAdapter(mMarqueeAdapter);

        mMarqueePageIndicator = mView.findViewById(R.id.page_indicator);
        // The indicator tabs follow the pager's pages.
        mMarqueePageIndicator.setupWithViewPager(mMarqueeViewPager);

        mMessagesHeader = mView.findViewById(R.id.view_messages_header);
        mMessageHeaderTitleTextView = mView.findViewById(R.id.header_title);
        mMessageHeaderSeeMoreView = mView.findViewById(R.id.header_see_more);

        // Runs after the pager is assigned so that its layout params can be sized.
        setupMarquee();

        // Return fragment view
        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Debug
        int loaderId = loader.getId();
        Debug.v(loaderId);

        // Check loader id
        switch (loaderId) {
            case LOADER_HOME:
                // For this id the loader result is always treated as HomeLoader.Data.
                HomeLoader.Data sectionLoaderData = (HomeLoader.Data) data;

                // Load navigation items
                mNavigationItems = sectionLoaderData.navigationItemAssets;

                // Update sections as needed
                if (sectionLoaderData.refreshViews) {
                    refreshContent();
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Check TrialTimer
        if (mMarqueeViewPager != null && mMarqueeAdapter != null && mMarqueeAdapter.hasTrialHeaderMessage()) {
            // Only the pager's first child is checked for a trial timer, and its countdown is
            // stopped when the fragment pauses.
            View view = mMarqueeViewPager.getChildAt(0);
            if (view != null) {
                TrialTimer trialTimer = view.findViewById(R.id.trial_timer);
                if (trialTimer != null) {
                    trialTimer.stopCountDownTimer();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Reload messages & message-related components
        reloadMessages();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Debug.v();
        // Saved so that onCreate can restore the list before the loader is started.
        outState.putParcelableArrayList(KEY_NAVIGATION_ITEMS, mNavigationItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int loaderId) {

    }

}
