/*
 * Shows a subscription offer screen with a title, a snapping carousel of benefit slides that
 * advances itself, and pricing text chosen from the subscription's pricing phases. A one-shot
 * Timer task posts to the RecyclerView to scroll one slide forward, wrapping to the first after
 * the last. Dragging, settling or pausing cancels it, and it is rescheduled on resume and whenever
 * the carousel goes idle. Each time the carousel settles, and once after resume, the centred
 * slide's first line is stored in the navigation item's extra bundle and tracked as a
 * viewed-benefit event. onResume uses mRecyclerView without a null check, so it relies on
 * setupAdditionalViews having run first.
 */
package com.qualadex.android.fragment;

import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.adapter.PreferredPoModalSlidesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.Timer;
import java.util.TimerTask;

public class PreferredSubscriptionMasteryFragment extends BasePreferredSubscriptionFragment {
    /**
     * Milliseconds before one auto-advance. It is scheduled once, not periodically, so every
     * advance needs a fresh start.
     */
    private static final long AUTO_SCROLL_DELAY = 5000L;

    /**
     * Runs tasks on its own background thread, which is why the task posts its work to the view
     * instead of touching it directly.
     */
    private final Timer mTimer = new Timer();

    private GravitySnapHelper mGravitySnapHelper;
    private RecyclerView mRecyclerView;
    /**
     * A cancelled TimerTask cannot be scheduled again, so startAutoScrollTimer builds a new one
     * each time.
     */
    private TimerTask mTimerTask;

    private void benefitsModalAnalytics() {
        if (mRecyclerView != null) {
            // NO_POSITION means no slide is snapped, for example with an empty adapter, and then
            // nothing is recorded.
            int position = mGravitySnapHelper.getCurrentSnappedPosition();

            if (position != RecyclerView.NO_POSITION) {
                PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();

                if (adapter != null) {
                    PreferredPoModalSlide slide = adapter.getModalAtPosition(position);
                    // Stays null when the adapter has no slide at this position, so null is what
                    // gets stored and tracked.
                    String line1 = null;

                    if (slide != null) {
                        line1 = slide.line1;
                    }

                    // Store the viewed benefit in the navigation item asset's extra bundle.
                    mNavigationItemAsset.getExtraBundle().putString(mRecyclerView.getContext().getString(R.string.property_benefit_viewed), line1);

                    // Shares this map with the screen type added in
                    // setupUIWithSubscriptionDetails, so the event carries both values.
                    mAnalyticsProperties.put(mRecyclerView.getContext().getString(R.string.property_description), line1);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_benefit, mAnalyticsProperties);

                }
            }
        }
    }

    public static PreferredSubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        PreferredSubscriptionMasteryFragment preferredSubscriptionMasteryFragment = new PreferredSubscriptionMasteryFragment();
        BasePreferredSubscriptionFragment.setArguments(preferredSubscriptionMasteryFragment, navigationItemAsset, purchaseOrderAsset);
        return preferredSubscriptionMasteryFragment;
    }

    private void startAutoScrollTimer() {
        // Ensure timer is stopped before attempting to schedule a new task.
        stopAutoScrollTimer();

        Debug.v("Starting auto scroll timer");

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Copies the field once so the null check and the posted lambda use the same view.
                final RecyclerView recyclerView = mRecyclerView;
                if (recyclerView != null) {
                    recyclerView.post(() -> {
                        PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            // With 4 slides snapped at index 3, this gives 4, which equals the
                            // item count and wraps to 0. A NO_POSITION of -1 also becomes 0.
                            int selectedIndex = mGravitySnapHelper.getCurrentSnappedPosition() + 1;

                            if (selectedIndex == adapter.getItemCount()) {
                                selectedIndex = 0;
                            }

                            // The smooth scroll moves the list through SETTLING to IDLE, and the
                            // IDLE branch of the scroll listener restarts the timer, keeping the
                            // loop going.
                            recyclerView.smoothScrollToPosition(selectedIndex);
                        }
                    });
                }
            }
        };

        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    private void stopAutoScrollTimer() {
        // Only cancels. The field keeps the dead task, and a later cancel on it is harmless.
        if (mTimerTask != null) {
            Debug.v("Stopping auto scroll timer");
            mTimerTask.cancel();
        }
    }

    @LayoutRes
    @Override
    int getLayoutResouceId() {
        return R.layout.fragment_preferred_subscription_mastery;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScrollTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScrollTimer();

        // Posting defers the analytics until after layout, when the snap helper can report the
        // centred slide.
        mRecyclerView.post(this::benefitsModalAnalytics);
    }

    @Override
    void setupAdditionalViews() {
        String preferredPoTitle = AssetHelper.loadProductVar(mContext, getString(R.string.mastery_preferred_po_title), getString(R.string.become_a_member));
        TextView titleTextView = mView.findViewById(R.id.title);
        titleTextView.setText(preferredPoTitle);

        mRecyclerView = mView.findViewById(R.id.slides);
        mRecyclerView.setAdapter(new PreferredPoModalSlidesAdapter(mContext));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any user or programmatic movement stops the countdown, so the carousel waits a
                // full delay after coming to rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        stopAutoScrollTimer();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        startAutoScrollTimer();
                        benefitsModalAnalytics();
                        break;
                }
            }
        });

        mGravitySnapHelper = new GravitySnapHelper(Gravity.CENTER, true);
        mGravitySnapHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        // Without a base plan phase the button only gets the unavailable text and is not enabled
        // by this method.
        if (details.basePlanPricingPhase != null) {
            String startButtonText = getString(R.string.become_a_member);

            // A trial phase takes priority over an intro phase, and only the trial case changes
            // the button text.
            if (details.trialPricingPhase != null) {
                mSubscriptionDetails.setText(SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, details));
                mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));

                // A 7-day trial, for example, fills the start-free-trial label with 7.
                int days = SubscriptionHelper.getTrialDays(details.trialPricingPhase);
                startButtonText = getString(R.string.start_free_x_day_trial, days);
            } else if (details.introPricingPhase != null) {
                mSubscriptionDetails.setText(SubscriptionHelper.getSubscriptionIntroPricePeriodText(mContext, details));
                mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
            } else {
                // Without a trial or intro phase, no screen type is added to the analytics
                // properties.
                String period = SubscriptionHelper.getSubscriptionPeriod(mContext, details.basePlanPricingPhase);
                String html = getString(R.string.start_your_membership_just_x_per_y, details.basePlanPricingPhase.getFormattedPrice(), period);
                mSubscriptionDetails.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            }

            mStartButton.setText(startButtonText);
            mStartButton.setSelected(true);
            mStartButton.setEnabled(true);

            SubscriptionHelper.setRenewingBillingDescription(mContext, mBillingDescription, details);
        } else {
            mStartButton.setText(getString(R.string.not_available));
        }
    }
}
