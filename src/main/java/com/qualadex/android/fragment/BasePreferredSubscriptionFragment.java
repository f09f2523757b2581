/*
 * Shows a single preferred subscription offer and lets the user buy it, open more membership
 * options or close the screen, reporting each step to analytics. setArguments packs the offer into
 * the fragment arguments, and onCreate reads it back, registers it with the inherited purchase
 * order list and fills one shared property map used by every tracked event. onCreateView wires the
 * views with the start button disabled, and product info is fetched either at once or later.
 * onPurchaseInfoReady then hands the product details to the subclass through
 * setupUIWithSubscriptionDetails.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.HashMap;

abstract public class BasePreferredSubscriptionFragment extends BaseUpgradeFragment {

    PurchaseOrderAsset        mPurchaseOrder;
    TextView                  mSubscriptionDetails;
    Button                    mStartButton;
    TextView                  mBillingDescription;

    /**
     * Shared properties attached to every analytics event from this screen; filled in onCreate, so
     * events fired before then would go out without them.
     */
    HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    @NonNull
    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }

    /**
     * The purchase order key here must match the one onCreate reads, or mPurchaseOrder stays null
     * and the screen never shows details.
     */
    static void setArguments(@NonNull Fragment fragment,
                             @NonNull NavigationItemAsset navigationItemAsset,
                             @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("args_purchase_order", purchaseOrderAsset);
        fragment.setArguments(args);
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        int id = v.getId();
        if (id == R.id.start_btn) {
            // The chosen path is written into the navigation item's extra bundle before the
            // purchase starts, so it travels with that same asset object wherever it is used
            // later.
            mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_preferred));
            // The current subscription, if any, is passed along with the offered order, so the
            // purchase flow knows what the user already has.
            onBuyButtonClick(mPurchaseOrder, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
            Analytics.getInstance().trackEvent(R.string.event_selected_start_subscription, mAnalyticsProperties);
        } else if (id == R.id.more_options) {
            mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_more_options));
            // The next screen gets the same navigation item, now carrying the more-options value,
            // and the same purchase order.
            FragmentFactory.commitFragment(getParentFragmentManager(), SubscriptionMasteryFragment.newInstance(mNavigationItemAsset, mPurchaseOrder));
            Analytics.getInstance().trackEvent(R.string.event_viewed_membership_options, mAnalyticsProperties);
        } else if (id == R.id.btn_close) {
            // The dismissal is tracked first, then the base class handles the close itself.
            Analytics.getInstance().trackEvent(R.string.event_dismissed_preferred_subscription_screen, mAnalyticsProperties);
            super.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mPurchaseOrder = args.getParcelable("args_purchase_order");
            // Without a purchase order nothing is registered, and onPurchaseInfoReady later skips
            // the UI setup and the viewed event.
            if (mPurchaseOrder != null) {
                mPurchaseOrderAssets.add(mPurchaseOrder);

                // Analytics
                mAnalyticsProperties.put(
                        getString(R.string.property_purchase_order_id),
                        String.valueOf(mPurchaseOrder.getId()));
                mAnalyticsProperties.put(
                        getString(R.string.property_purchase_order_name),
                        mPurchaseOrder.getName());
            }
        }

        // Analytics
        mAnalyticsProperties.put(
                getString(R.string.property_screen_type),
                getString(R.string.value_purchase));
        // Analytics (add NavigationItemAsset extras)
        Bundle bundle = mNavigationItemAsset.getExtraBundle();
        // Each non-null extra is copied as a string; null values are skipped. Because this runs
        // after the screen type is set, an extra with the same key replaces that entry.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj != null) {
                    mAnalyticsProperties.put(key, obj.toString());
                }
            }
        }
        // Analytics
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        if (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(upgradeStatus.status)) {
            PurchaseOrderAsset purchaseOrder = upgradeStatus.highestTrialActivePurchaseOrder;
            long expiresAt = purchaseOrder.getPurchaseReceipt().getExpiresAt();
            // The expiry is compared with System.currentTimeMillis, so the result is in
            // milliseconds and turns negative once the trial has already expired; for example an
            // expiry 3,600,000 ahead gives 3600000.
            long timeLeft = expiresAt - System.currentTimeMillis();
            mAnalyticsProperties.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeft));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutResouceId(), container, false);

        // Views
        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        mView.findViewById(R.id.more_options).setOnClickListener(this);
        mSubscriptionDetails = mView.findViewById(R.id.subscription_details);
        mStartButton = mView.findViewById(R.id.start_btn);
        // Starts disabled; no code in this class enables it again.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);
        mBillingDescription = mView.findViewById(R.id.billing_description);
        setupAdditionalViews();
        setupLegalViews();

        // Product info is requested right away only when the billing client is already ready.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        return mView;
    }

    @LayoutRes
    abstract int getLayoutResouceId();

    void setupAdditionalViews() {
    }

    abstract void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details subscriptionDetails);

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // isAdded guards the getString and view calls, since this callback can arrive when the
        // fragment is no longer attached.
        if (isAdded() && mPurchaseOrder != null) {
            SubscriptionHelper.Details subscriptionDetails =
                    new SubscriptionHelper.Details(mPurchaseOrder.getProductDetails());
            setupUIWithSubscriptionDetails(subscriptionDetails);
            // The viewed event fires only once the details are actually shown, not when the view
            // is created.
            Analytics.getInstance().trackEvent(R.string.event_viewed_preferred_subscription_screen, mAnalyticsProperties);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)mContext).hideToolbar(true);
    }
}
