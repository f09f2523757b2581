/*
 * Shows the subscription purchase orders as a list of selectable rows and starts a purchase of the
 * chosen one. onActivityCreated starts a loader, onLoadFinished stores the loaded orders and asks
 * for product info when the billing client is ready, and updateView builds one row per order.
 * onPurchaseInfoReady redraws the rows after product info arrives. The selection is kept only in
 * each row's status-view selected flag. The selected row also drives the shared start-button label
 * and billing description.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SubscriptionMasteryFragment extends BaseUpgradeFragment {

    // Fields
    private TextView              mBillingDescription;
    /**
     * Disabled in onCreateView and enabled by updateView only once at least one row exists.
     */
    private Button                mStartButton;
    /**
     * Holds one row per purchase order; each row's tag is its PurchaseOrderAsset, which the click
     * handler and startPurchase read back.
     */
    private ViewGroup             mOptionsHolder;
    /**
     * Order read from the arguments and preselected in updateView; when it is null or missing from
     * the list, the first row is selected instead.
     */
    @Nullable
    private PurchaseOrderAsset    mPurchaseOrderAsset;

    /**
     * Create new instance of subscription mastery fragment and set initial args.
     *
     * @param navigationItemAsset NavigationItemAsset
     * @param purchaseOrderAsset  PurchaseOrderAsset
     *
     * @return SubscriptionMasteryFragment
     */
    public static SubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        SubscriptionMasteryFragment fragment = new SubscriptionMasteryFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // The order may be null, and onCreate then reads null back from the arguments.
        args.putParcelable("args_purchase_order", purchaseOrderAsset);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Buys the first row whose status view is selected, passing the currently subscribed order
     * along with it. If no row is selected, for example because the list is still empty, nothing
     * happens.
     */
    private void startPurchase() {
        Debug.v();

        for (int i = 0; i < mOptionsHolder.getChildCount(); i++) {
            View option = mOptionsHolder.getChildAt(i);

            ImageView statusView = option.findViewById(R.id.status_view);
            if (statusView.isSelected()) {
                PurchaseOrderAsset purchaseOrder = (PurchaseOrderAsset) option.getTag();
                onBuyButtonClick(purchaseOrder, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
                break;
            }
        }
    }

    /**
     * Every row shares mStartButton and mBillingDescription, so only a call with selected=true
     * updates them. changed is true only from a user tap, so tracking fires for user choices but
     * not for the first render.
     */
    private void updateSelectedView(@NonNull View view, @NonNull PurchaseOrderAsset purchaseOrder, boolean selected, boolean changed) {
        Debug.v();

        ImageView selectedView = view.findViewById(R.id.status_view);
        selectedView.setSelected(selected);

        // Before product details are available, only the selected flag changes and the row texts
        // keep their layout defaults.
        ProductDetails productDetails = purchaseOrder.getProductDetails();
        if (productDetails != null) {
            SubscriptionHelper.Details details = new SubscriptionHelper.Details(productDetails);

            TextView title = view.findViewById(R.id.title);
            TextView description = view.findViewById(R.id.description);

            // If trial period, both title and description texts should be displayed.
            // If no trial period, only title should be displayed.

            String periodText = SubscriptionHelper.getSubscriptionPeriodText(mContext, details);
            Debug.v("subscriptionPeriodText: %s", periodText);
            title.setText(periodText);
            title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

            String trialPeriodText = SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, details);
            Debug.v("subscriptionTrialPeriodText: %s", trialPeriodText);

            // A null trial text hides the description, leaving only the title shown.
            if (trialPeriodText == null) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(trialPeriodText);
                description.setVisibility(View.VISIBLE);
            }

            if (selected) {
                if (details.trialPricingPhase != null) {
                    // The trial day count is the format argument of the button's string resource.
                    int trialDays = SubscriptionHelper.getTrialDays(details.trialPricingPhase);
                    mStartButton.setText(getString(R.string.start_free_x_day_trial, trialDays));
                } else {
                    mStartButton.setText(R.string.become_a_member);
                }

                SubscriptionHelper.setRenewingBillingDescription(mContext, mBillingDescription, details);
            }
        }

        if (changed) {
            trackSelectedPurchaseOrder(purchaseOrder);
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // The same type name is passed to the loader in onCreateLoader.
        return "Subscription";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Loader id 0 uses this fragment as its callbacks. initLoader reuses an existing loader
        // with that id, so a re-created fragment gets the earlier result instead of a new load.
        super.onActivityCreated(savedInstanceState);

        // Start loader to get purchase order assets.
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        int id = view.getId();
        // Only the start button is handled here; every other id, including the close button, goes
        // to the base class.
        if (id == R.id.start_btn) {
            startPurchase();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        // Arguments are absent when the fragment is created without newInstance, and then no order
        // is preselected.
        if (args != null) {
            mPurchaseOrderAsset = args.getParcelable("args_purchase_order");
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ignores id and args and always loads orders of type "Subscription".
        return new PurchaseOrderUpgradeLoader(mContext, "Subscription");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_subscription_mastery, container, false);

        View closeView = mView.findViewById(R.id.btn_close);
        closeView.setOnClickListener(this);

        mOptionsHolder = mView.findViewById(R.id.options_holder);

        mStartButton = mView.findViewById(R.id.start_btn);
        // Stays unselected and disabled until updateView has rows to offer.
        mStartButton.setSelected(false);
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        mBillingDescription = mView.findViewById(R.id.billing_description);

        setupLegalViews();

        return mView;
    }

    @Override
    public void onLoadFinished(@NotNull Loader loader, Object data) {
        Debug.v("purchaseOrderAssets: %s", data);

        // The rows are drawn at once even when the billing client is not ready yet;
        // onPurchaseInfoReady redraws them once product info is in.
        mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) data;
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        updateView(0);
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // A redraw rebuilds every row, so the selection goes back to the argument order, or to the
        // first row.
        updateView(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        ((BaseActivity) mContext).hideToolbar(true);
    }

    @Override
    public void updateView(int viewType) {
        Debug.v();

        // With zero orders the old rows and the disabled button are left as they are.
        int size = mPurchaseOrderAssets.size();
        if (size > 0) {
            // Old rows are cleared first, so repeated calls do not duplicate them.
            mOptionsHolder.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // indexOf matches with equals; -1 falls back to 0. For example, with three orders and
            // no matching argument order, row 0 starts selected.
            int selectedPosition = mPurchaseOrderAssets.indexOf(mPurchaseOrderAsset);
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }

            for (int i = 0; i < size; i++) {
                PurchaseOrderAsset purchaseOrder = mPurchaseOrderAssets.get(i);
                View view = inflater.inflate(R.layout.view_subscription_option, null, false);
                view.setTag(purchaseOrder);
                view.setContentDescription(purchaseOrder.getName());

                // First clears every row's selection, then selects the tapped row, so exactly one
                // row ends up selected and only that row is tracked.
                view.setOnClickListener(v -> {
                    Debug.v();

                    for (int j = 0; j < mOptionsHolder.getChildCount(); j++) {
                        View child = mOptionsHolder.getChildAt(j);
                        updateSelectedView(child, (PurchaseOrderAsset) child.getTag(), false, false);
                    }
                    updateSelectedView(v, (PurchaseOrderAsset) v.getTag(), true, true);
                });

                View divider = view.findViewById(R.id.divider_bottom);
                // Only the last row shows its bottom divider. With three rows, only i == 2 shows
                // it.
                divider.setVisibility(i == size - 1 ? View.VISIBLE : View.GONE);

                // The first render passes changed=false, so it triggers no tracking.
                updateSelectedView(view, purchaseOrder, i == selectedPosition, false);

                mOptionsHolder.addView(view);
            }

            // The button is enabled only after the rows exist, so startPurchase has rows to scan.
            mStartButton.setSelected(true);
            mStartButton.setEnabled(true);
        }
    }

}
