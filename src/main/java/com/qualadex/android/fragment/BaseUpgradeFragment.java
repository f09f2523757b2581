/*
 * Base fragment for upgrade screens that run purchases through the Play Billing client. onCreate
 * builds the client with this fragment as both its purchase listener and its connection listener,
 * and each successful setup calls getProductInfos. That method attaches ProductDetails to matching
 * entries of mPurchaseOrderAssets and then posts the subclass's onPurchaseInfoReady. A buy click
 * goes through purchaseItem to launch the billing flow, with one relaunch over a fresh connection
 * if the service had disconnected. Results arrive in onPurchasesUpdated, which passes each
 * purchase to PurchaseHelper.processPurchase; if one is accepted, the tiers screen reloads or the
 * host activity closes.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseUpgradeFragment extends BaseFragment implements BillingClientStateListener, PurchasesUpdatedListener {

    static final String ARGS_PURCHASE_ORDER = "args_purchase_order";

    /**
     * Built in onCreate and ended in onDestroy; every billing call in this class goes through it.
     */
    BillingClient mBillingClient;
    /**
     * Purchase orders shown on this screen; getProductInfos does nothing while this is empty, so
     * subclasses must fill it before product info can load, and purchaseItem only launches for
     * entries that have received ProductDetails.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();

    /**
     * Shared by both reconnect paths, disconnect callbacks and purchase retries, and nothing in
     * this class resets it, so at most two reconnections happen per fragment instance.
     */
    private int mReconnectCount = 0;

    /**
     * Launch Google's purchase flow.
     */
    static void callPurchaseItem(BaseUpgradeFragment fragment, Activity activity, PurchaseOrderAsset purchaseOrderAsset,
                                 PurchaseOrderAsset oldPurchaseOrderAsset, boolean allowReconnection) {
        // The reconnection listener calls this with allowReconnection false, so a second
        // disconnect during the retry does not start another reconnect.
        fragment.purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrderAsset, allowReconnection);
    }

    /**
     * Common end of both success paths in onPurchasesUpdated, the normal OK path and a recent
     * purchase found after a cancel.
     */
    private void onPurchaseCompleted(@NonNull HashMap<String, String> properties) {
        Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_response, properties);
        // The analytics event is sent even with no context; only the toast and navigation need
        // mContext.
        if (mContext != null) {
            Toast.makeText(mContext, R.string.purchase_completed, Toast.LENGTH_LONG).show();
            // Any host other than TiersUpgradeActivity is cast to BaseActivity and closed; a host
            // of another type makes the cast throw.
            if (mContext instanceof TiersUpgradeActivity) {
                ((TiersUpgradeActivity) mContext).startLoader();
            } else {
                ((BaseActivity) mContext).finish();
            }
        }
    }

    /**
     * Launch Google's purchase flow.
     *
     * @param activity                the Activity that launches the billing flow
     * @param purchaseOrderAsset      the new purchase order asset, must include ProductDetails
     * @param oldPurchaseOrderAsset   for subscription upgrades, the old purchase order asset
     * @param allowReconnection       if true and the BillingClient disconnected, attempt to reestablish the connection
     */
    private void purchaseItem(@NonNull Activity activity, @NonNull PurchaseOrderAsset purchaseOrderAsset,
                              @Nullable PurchaseOrderAsset oldPurchaseOrderAsset, boolean allowReconnection) {
        ProductDetails productDetails = purchaseOrderAsset.getProductDetails();
        Debug.v("productDetails: %s, purchaseOrderAsset: %s", productDetails, purchaseOrderAsset);
        // If details are missing or the id or type is empty, the method returns without a flow,
        // toast or analytics event.
        if (productDetails != null && !TextUtils.isEmpty(productDetails.getProductId())
                && !TextUtils.isEmpty(productDetails.getProductType())) {

            BillingFlowParams.ProductDetailsParams productDetailsParams = PurchaseHelper.buildProductDetailsParams(productDetails);
            BillingFlowParams.SubscriptionUpdateParams updateParams =
                    PurchaseHelper.buildSubscriptionUpdateParams(oldPurchaseOrderAsset);
            // A requested subscription change whose update params can't be built is stopped with a
            // toast instead of being launched without them.
            if (oldPurchaseOrderAsset != null && updateParams == null) {
                Debug.v("Unable to change subscription. Missing old subscription data");
                Toast.makeText(mContext, R.string.cannot_modify_subscription, Toast.LENGTH_LONG).show();
                return;
            }

            // A null result also skips the launch-response analytics event below.
            BillingFlowParams billingFlowParams = PurchaseHelper.buildBillingFlowParams(productDetailsParams, updateParams);
            if (billingFlowParams != null) {
                // Launch the billing flow
                BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                Debug.v("Launch billing response: %d", billingResult.getResponseCode());
                // Only these two codes get local handling; the final purchase outcome, including
                // OK, is delivered later through onPurchasesUpdated.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        // When reconnection is not allowed, or reconnectClient has used up its two
                        // attempts, a disconnected launch is simply dropped after logging.
                        if (allowReconnection) {
                            reconnectClient(new BillingClientStateListener() {
                                @Override
                                public void onBillingServiceDisconnected() {
                                }

                                @Override
                                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                                    // Any setup result other than OK drops the purchase attempt
                                    // without telling the user.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        callPurchaseItem(BaseUpgradeFragment.this, activity, purchaseOrderAsset,
                                                oldPurchaseOrderAsset, false);
                                    }
                                }
                            });
                        }
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        Debug.v("Attempted to purchase owned item. Resetting activity...");
                        // Owning the item already means the screen is stale, so the activity is
                        // handed to UserUtils.resetActivity.
                        UserUtils.resetActivity(activity);
                        break;
                }
                // Logged for every launch that reached the client, including disconnected and
                // already-owned results, before any retry finishes.
                HashMap<String, String> properties = new HashMap<>();
                properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code),
                        String.valueOf(billingResult.getResponseCode()));
                properties.put(mContext.getString(R.string.property_product_id), productDetails.getProductId());
                Analytics.getInstance().trackEvent(R.string.event_billing_service_launch_purchase_flow_response, properties);
            }
        }
    }

    private void reconnectClient(@NonNull BillingClientStateListener billingClientStateListener) {
        // Example: with mReconnectCount already at 2, a third disconnect is ignored and the client
        // stays disconnected.
        if (mReconnectCount < 2) {
            mBillingClient.startConnection(billingClientStateListener);
            mReconnectCount++;
        }
    }

    /**
     * Product type name that PurchaseHelper uses for both the product details query and the
     * purchases query.
     */
    protected abstract String getPurchaseOrderTypeName();

    /**
     * Get the product info for all of the purchase orders.  It is possible that the queries will
     * return an error, so only set ready the purchase orders with valid product ids.
     */
    void getProductInfos() {
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);
        // With nothing to query, onPurchaseInfoReady is not called either.
        if (mPurchaseOrderAssets.size() == 0) return;

        QueryProductDetailsParams queryProductDetailsParams = PurchaseHelper.buildQueryProductDetailsParams(
                mPurchaseOrderAssets, getPurchaseOrderTypeName());
        if (queryProductDetailsParams != null) {
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                Debug.v("Response code: %d", billingResult.getResponseCode());
                StringBuilder rawData = new StringBuilder();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On a non-OK result the list is not walked, and assets keep whatever
                    // ProductDetails they had before.
                    for (ProductDetails productDetails : productDetailsList) {
                        rawData.append(productDetails.toString()).append("; ");

                        // Now update the appropriate purchase order asset
                        for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                            // Each returned product goes to the first asset with the same Google
                            // product id; assets with no match keep null or older details, which
                            // purchaseItem then refuses to launch.
                            if (productDetails.getProductId().equals(purchaseOrderAsset.getGoogleProductId())) {
                                purchaseOrderAsset.setProductDetails(productDetails);
                                break;
                            }
                        }
                    }
                }
                // Appended on every result, so after a failure the raw data holds only the
                // response code.
                rawData.append("Response code: ").append(billingResult.getResponseCode());
                HashMap<String, String> properties = new HashMap<>();
                properties.put(mContext.getString(R.string.property_billing_raw_data), rawData.toString());
                Analytics.getInstance().trackEvent(R.string.event_billing_service_info_response, properties);

                // Posted after every finished query, whether it succeeded or not, so
                // onPurchaseInfoReady must cope with assets that still lack details.
                mHandler.post(this::onPurchaseInfoReady);
            });
        }
    }

    /**
     * Called when product infos have been retrieved.
     */
    protected abstract void onPurchaseInfoReady();

    @Override
    public void onBillingServiceDisconnected() {
        // This fragment stays the listener, so a successful reconnect reaches
        // onBillingSetupFinished and reloads product info.
        reconnectClient(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Runs on the first setup and on every successful reconnect, so product details are
        // refreshed each time.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            getProductInfos();
        }
    }

    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        // No old asset means a plain purchase rather than a subscription change.
        onBuyButtonClick(purchaseOrderAsset, null);
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        // Only the close button is handled at this level.
        switch (v.getId()) {
            case R.id.btn_close:
                ((BaseActivity) mContext).onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Debug.v();
        // Pending purchases are enabled on the builder, and onPurchasesUpdated is registered as
        // the purchase listener.
        mBillingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Setup completes asynchronously in onBillingSetupFinished, which starts the product
        // detail query.
        mBillingClient.startConnection(this);
        mTitle = mNavigationItemAsset.getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connection opened in onCreate.
        mBillingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Debug.v("responseCode: %d", billingResult.getResponseCode());
        // Set only in the OK branch, once processPurchase accepts at least one purchase.
        boolean success = false;
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code),
                String.valueOf(billingResult.getResponseCode()));
        properties.put(mContext.getString(R.string.property_billing_raw_data), purchases != null ? purchases.toString() : "");
        // This raw event is logged for every response code before any branching.
        Analytics.getInstance().trackEvent(R.string.event_billing_service_raw_purchase_response, properties);
        // Sent with the completion event; the valid-data flag starts false and is switched to true
        // only when a purchase is accepted.
        HashMap<String, String> passToServerProperties = new HashMap<>();
        passToServerProperties.put(
                mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(false));
        passToServerProperties.put(
                mContext.getString(R.string.property_billing_service_purchase_response_code),
                String.valueOf(billingResult.getResponseCode()));
        switch (billingResult.getResponseCode()) {
            // A canceled result is checked again against owned purchases, because the code treats
            // a recent purchase reported as canceled as a completed one.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Debug.v("Purchase Canceled");
                QueryPurchasesParams queryPurchasesParams = PurchaseHelper.buildQueryPurchasesParamsWithPurchaseType(getPurchaseOrderTypeName());
                if (queryPurchasesParams != null) {
                    mBillingClient.queryPurchasesAsync(queryPurchasesParams, (callbackBillingResult, callbackPurchases) -> {
                        boolean bugPurchaseFound = false;
                        // Look for purchases made during the last five minutes that a Google Play
                        // response bug may have reported as canceled.
                        if (callbackBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : callbackPurchases) {
                                // Example: a purchase made 240000 ms ago passes this check and is
                                // processed, while one made 360000 ms ago is skipped.
                                if (System.currentTimeMillis() - purchase.getPurchaseTime() < 300000) { // 5 Minutes
                                    boolean hltUpdated = PurchaseHelper.processPurchase(mContext, mBillingClient, purchase,
                                            mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false);
                                    if (hltUpdated) {
                                        bugPurchaseFound = true;
                                        passToServerProperties.put(
                                                mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                                        passToServerProperties.put(
                                                mContext.getString(R.string.property_product_id),
                                                PurchaseHelper.getProductIdFromPurchase(purchase));
                                        passToServerProperties.put(
                                                mContext.getString(R.string.property_order_id), purchase.getOrderId());
                                        passToServerProperties.put(getString(R.string.property_caught_google_play_response_bug), String.valueOf(true));
                                    }
                                }
                            }
                        }
                        // Completion fires at most once per query; if several recent purchases
                        // were accepted, the properties hold the product and order of the last
                        // one.
                        if (bugPurchaseFound) {
                            onPurchaseCompleted(passToServerProperties);
                        }
                    });
                }

                break;
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    // Every purchase writes the same keys, so the event carries the last
                    // purchase's data, while the valid flag stays true once any purchase was
                    // accepted.
                    for (Purchase purchase : purchases) {
                        passToServerProperties.put(mContext.getString(R.string.property_billing_raw_data), purchase.toString());
                        passToServerProperties.put(mContext.getString(R.string.property_product_id),
                                PurchaseHelper.getProductIdFromPurchase(purchase));
                        passToServerProperties.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());
                        boolean hltUpdated = PurchaseHelper.processPurchase(mContext, mBillingClient, purchase,
                                mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false);
                        if (hltUpdated) {
                            success = true;
                            passToServerProperties.put(
                                    mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                        }
                    }
                }
                // Other response codes, and OK with no accepted purchase, end with only the raw
                // event logged above.
                if (success) {
                    onPurchaseCompleted(passToServerProperties);
                }
                break;
        }
    }

    /**
     * Reads mView, so call this only after the layout is inflated; views missing from the layout
     * are skipped.
     */
    void setupLegalViews() {
        Debug.v();

        View privacyPolicyView = mView.findViewById(R.id.privacy_policy);
        if (privacyPolicyView != null) {
            privacyPolicyView.setOnClickListener((View thisView) -> {
                Utils.openUrlInCustomTabs(mContext, "https://company.example/privacy");
            });
        }
        View termsAndConditionsView = mView.findViewById(R.id.terms_conditions);
        if (termsAndConditionsView != null) {
            termsAndConditionsView.setOnClickListener((View thisView) -> {
                Utils.openUrlInCustomTabs(mContext, "https://company.example/eula");
            });
        }
    }

    /**
     * No view updates are made at this level.
     */
    @Override
    public void updateView(int action) {

    }

    void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        properties.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());

        // Extra bundle entries are added under their own keys and can overwrite the id and name
        // properties; null values are skipped.
        Bundle bundle = mNavigationItemAsset.getExtraBundle();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    properties.put(key, value.toString());
                }
            }
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_subscription_type, properties);
    }

    /**
     * @param purchaseOrderAsset subscription purchase to buy
     * @param oldPurchaseOrderAsset subscription data of current subscription to upgrade from
     */
    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset, @Nullable PurchaseOrderAsset oldPurchaseOrderAsset) {
        Debug.v(purchaseOrderAsset);

        // The analytics events below fire even when purchaseItem launched nothing, for example
        // when details are missing.
        purchaseItem(getActivity(), purchaseOrderAsset, oldPurchaseOrderAsset, true);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_started_purchase_transaction, properties);
        Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, properties);
    }
}
