/*
 * Base for pages shown inside a pager activity. onCreate reads the page's asset, its index and
 * whether previous and next pages exist from the arguments. It also takes the host as
 * PagerNavigationCallbacks when the host implements that interface. Clicks on the flip label and
 * the previous button first ask the host to move, then log an analytics event chosen by the
 * navigation destination type, carrying the properties that subclasses collected through
 * addAnalyticsProperty. isCurrentIndex tells whether this page is the one the pager currently
 * shows.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;

import java.util.HashMap;

public abstract class BasePagerLoaderFragment extends BaseFragment {
    /**
     * Keys are resolved string resources. The same map is sent with every next or previous event
     * this page logs.
     */
    protected HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    // Fragment navigation
    protected boolean bHasNext;
    /**
     * Both flags come from the arguments and are false when a key is absent.
     */
    protected boolean bHasPrevious;
    protected BaseAsset mAsset;
    protected int mIndex;
    protected PagerNavigationCallbacks mPagerNavigationCallbacks;

    /**
     * Does nothing before onCreate sets mContext. A repeated key overwrites the earlier value. For
     * example, two calls with the same keyResId and the values "1" then "2" leave "2".
     */
    void addAnalyticsProperty(final int keyResId, final String value) {
        if (mContext != null) {
            mAnalyticsProperties.put(mContext.getApplicationContext().getString(keyResId), value);
        }
    }

    /**
     * Returns false when the host is not a BasePagerActivity. For example, mIndex 3 with pager
     * index 3 gives true, and with pager index 4 gives false.
     */
    boolean isCurrentIndex() {
        boolean currentIndex = false;

        // Check the index of the current fragment is being displayed
        if (mContext instanceof BasePagerActivity) {
            final int currentViewPagerIndex = ((BasePagerActivity) mContext).getCurrentIndex();
            currentIndex = currentViewPagerIndex == mIndex;
        }

        return currentIndex;
    }

    /**
     * Without host callbacks, nothing moves and nothing is logged. Otherwise the move happens
     * first, and only flashcard, terminology and topic destinations log an event, checked in that
     * order.
     */
    void nextModel() {
        Debug.v();

        if (mPagerNavigationCallbacks != null) {
            mPagerNavigationCallbacks.modelNext();

            // mNavigationItemAsset must be set from the arguments, or this line throws a
            // NullPointerException.
            final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

            if (NavigationDestination.isFlashcard(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_skipped_practice_question, mAnalyticsProperties);
            } else if (NavigationDestination.isTerminology(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_skipped_terminology, mAnalyticsProperties);
            } else if (NavigationDestination.isTopic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_next_topic, mAnalyticsProperties);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        Debug.v();

        final int id = view.getId();
        // The flip label acts as the next control for these pages.
        if (id == R.id.lbl_flip) {
            Debug.v("Click Next");
            nextModel();
        } else if (id == R.id.btn_previous) {
            Debug.v("Click Previous");
            previousModel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it sets mContext and mNavigationItemAsset, which
        // are both used below.
        super.onCreate(savedInstanceState);
        Debug.v();

        // Action required of activity
        if (mContext instanceof PagerNavigationCallbacks) {
            mPagerNavigationCallbacks = ((PagerNavigationCallbacks) mContext);
        }

        Debug.v("PagerNavigationCallbacks: %s", mPagerNavigationCallbacks);

        // Fetch incoming arguments
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The page's asset travels under the shared KEY_ID key.
            mAsset = (BaseAsset) arguments.getParcelable(KEY_ID);

            bHasPrevious = arguments.getBoolean("key_nav_previous");
            bHasNext = arguments.getBoolean("key_nav_next");

            // Defaults to 0 when the arguments lack the key, which would match pager index 0 in
            // isCurrentIndex.
            mIndex = arguments.getInt("key_index");
        }

        // Dereferences mNavigationItemAsset, so the arguments must also carry the navigation item.
        Debug.v("index: %d, asset: %s, navigationDestination: %s, hasPrevious: %b, hasNext: %b",
            mIndex, mAsset, mNavigationItemAsset.getNavigationDestination(), bHasPrevious, bHasNext);
    }

    /**
     * Mirrors nextModel, but logs for five destination types: flashcard, terminology, mnemonic,
     * web page and topic. The first matching check picks the event.
     */
    void previousModel() {
        Debug.v();

        if (mPagerNavigationCallbacks != null) {
            mPagerNavigationCallbacks.modelPrevious();

            final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

            if (NavigationDestination.isFlashcard(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_practice_question, mAnalyticsProperties);
            } else if (NavigationDestination.isTerminology(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_terminology, mAnalyticsProperties);
            } else if (NavigationDestination.isMnemonic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_mnemonic, mAnalyticsProperties);
            } else if (NavigationDestination.isWebPage(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_web_page, mAnalyticsProperties);
            } else if (NavigationDestination.isTopic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_topic, mAnalyticsProperties);
            }
        }
    }
}
