/*
 * Shows one purchase option: optional image, description and tagline HTML, and a buy button priced
 * from Play Billing product details. newInstance packs the PurchaseOrderAsset, the navigation item
 * and a position; onCreate unpacks them and adds the asset to the inherited mPurchaseOrderAssets
 * list. onCreateView binds the views, fills them through updateView and requests product info when
 * the billing client is ready; the onPurchaseInfoReady override then refreshes the button text.
 * Position 0 marks an owned option, which hides the buy button and swaps the tagline for a
 * current-version message. onResume sends a viewed event carrying the order id, name and
 * navigation extras.
 */
package com.qualadex.android.fragment;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

public class UpgradeOptionFragment extends BaseUpgradeFragment {

    // -----------------------------------------------------------------------------------------------------------------
    // Attributes
    // -----------------------------------------------------------------------------------------------------------------

    public static final int PURCHASE_ORDER_POSITION_OWNED = 0;
    /**
     * Position values compared in updateView; only OWNED (0) changes the layout here, so this
     * value and any other show the buy button.
     */
    public static final int PURCHASE_ORDER_POSITION_STANDALONE = -1;
    // Bundle Key Names
    private static final String KEY_POSITION = "key_position";
    // Views
    private Button mBuyButton;
    private ImageView mUpgradeImageView;
    private ContentWebView mDescriptionHtml;
    private ContentWebView mTaglineHtml;
    // Cursor Data
    private int mPosition;
    /**
     * Read from the arguments in onCreate; it stays null when there are no arguments, which
     * updateView and onResume check for.
     */
    private PurchaseOrderAsset mPurchaseOrderAsset;

    // -----------------------------------------------------------------------------------------------------------------
    // Static Methods
    // -----------------------------------------------------------------------------------------------------------------

    public static UpgradeOptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull PurchaseOrderAsset purchaseOrderAsset,
                                                    int position) {
        Debug.v(purchaseOrderAsset);

        UpgradeOptionFragment fragment = new UpgradeOptionFragment();

        Bundle bundle = new Bundle();
        // Read back under this key in onCreate.
        bundle.putParcelable("key_id", purchaseOrderAsset);
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putInt(KEY_POSITION, position);
        fragment.setArguments(bundle);

        return fragment;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance Methods
    // -----------------------------------------------------------------------------------------------------------------

    private void updateButtonState() {
        // NULL CHECK: Context
        if (!isAdded()) {
            // getString below needs the fragment attached to its Activity.
            return;
        }

        // Product details may still be null before billing info has loaded.
        ProductDetails productDetails = mPurchaseOrderAsset.getProductDetails();

        // Do we currently have valid purchase info?
        if (productDetails != null &&
                productDetails.getOneTimePurchaseOfferDetails() != null &&
                !TextUtils.isEmpty(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice())) {
            // Using Purchase Order representation
            mBuyButton.setText(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            // The button is enabled only with a non-empty formatted one-time price; null details,
            // a missing offer or an empty price all show not available and disable it.
            mBuyButton.setEnabled(true);
        } else {
            mBuyButton.setText(getString(R.string.not_available));
            mBuyButton.setEnabled(false);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // BaseUpgradeFragment Implementation
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected String getPurchaseOrderTypeName() {
        // Type name supplied to the base upgrade class for this kind of purchase order.
        return "Tiered Pricing";
    }

    @Override
    protected void onPurchaseInfoReady() {
        // Rechecks the price, so a button first shown as not available becomes buyable once
        // details arrive.
        Debug.v();

        // Update the display
        updateButtonState();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // View.OnClickListener Implementation
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Debug.v("id: %d", viewId);

        // Passes this fragment's single asset to the base purchase flow.
        if (viewId == R.id.buy_button) {
            onBuyButtonClick(mPurchaseOrderAsset);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // BaseFragment Implementation
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Position from the arguments; saved state may replace it below with the value written
            // by onSaveInstanceState.
            mPosition = bundle.getInt(KEY_POSITION);
            mPurchaseOrderAsset = bundle.getParcelable("key_id");
            // Adds the asset to the inherited list even when it is null, since getParcelable can
            // return null.
            mPurchaseOrderAssets.add(mPurchaseOrderAsset);
        }
        if (savedInstanceState != null) {
            // Saved state wins over the arguments when the fragment is recreated.
            mPosition = savedInstanceState.getInt(KEY_POSITION);
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_upgrade_option, container, false);
        mUpgradeImageView = mView.findViewById(R.id.upgrade_image);
        // Hidden until updateView finds a non-empty upgrade image URL.
        mUpgradeImageView.setVisibility(View.GONE);
        mDescriptionHtml = mView.findViewById(R.id.description_html);
        mTaglineHtml = mView.findViewById(R.id.tagline_html);
        mBuyButton = mView.findViewById(R.id.buy_button);
        mBuyButton.setOnClickListener(this);

        // The tag is only logged; this call fills content now that the views exist, and does
        // nothing if the asset is null.
        updateView(0);

        // Load product info once the billing client is ready
        if (mBillingClient.isReady()) {
            // When the client is not ready, no request is made here and the button keeps the state
            // set by updateView.
            getProductInfos();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // NULL CHECK: PurchaseOrderAsset
        if (mPurchaseOrderAsset == null) {
            // Without an asset there is no id or name to report, so no event is sent.
            return;
        }

        HashMap<String, String> propertyMap = new HashMap<>();
        propertyMap.put(getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrderAsset.getId()));
        propertyMap.put(getString(R.string.property_purchase_order_name), mPurchaseOrderAsset.getName());

        // Add extra bundle (if available)
        BaseBundle extraBundle = mNavigationItemAsset.getExtraBundle();
        // Each non-null extra is added by its string form; an extra whose key matches a property
        // name replaces that entry, and null values are skipped.
        if (extraBundle != null) {
            for (String key : extraBundle.keySet()) {
                Object extra = extraBundle.get(key);
                if (extra != null) {
                    propertyMap.put(key, extra.toString());
                }
            }
        }

        // Send analytics
        Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen, propertyMap);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.v();
        // Saved before the base call so the position survives recreation and is restored in
        // onCreate.
        outState.putInt(KEY_POSITION, mPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateView(int tag) {
        Debug.v(tag);

        // NULL CHECK: Context and valid PurchaseOrderAsset
        if (!isAdded() || mPurchaseOrderAsset == null) {
            return;
        }

        // NULL CHECK: View
        if (mView == null) {
            // Views are bound only in onCreateView, so calls before it are ignored.
            return;
        }

        mView.setContentDescription(mPurchaseOrderAsset.getName());

        // Screen width is used to size the image and scaledDensity to convert the tagline size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Set content / description
        String upgradeImagePath = mPurchaseOrderAsset.getUpgradeImageUrl();
        if (!TextUtils.isEmpty(upgradeImagePath)) {
            // The path is resolved through Utils before loading, while the content description
            // below keeps the raw URL.
            upgradeImagePath = Utils.getImagePathWithUrlAsDefault(mContext, upgradeImagePath);
            Debug.v("Loading image: %s", upgradeImagePath);
            mUpgradeImageView.setVisibility(View.VISIBLE);
            mUpgradeImageView.setContentDescription(mPurchaseOrderAsset.getUpgradeImageUrl());
            // Resizes to the screen width with height 0, which Picasso reads as keeping the aspect
            // ratio.
            Picasso.get()
                    .load(upgradeImagePath)
                    .resize(metrics.widthPixels, 0)
                    .into(mUpgradeImageView);
        }

        mDescriptionHtml.setContent(mPurchaseOrderAsset, mPurchaseOrderAsset.getDescriptionHtml());
        String taglineHtml = mPurchaseOrderAsset.getTaglineHtml();
        // For an owned option the dimension in pixels is divided by scaledDensity to get a scaled
        // size; for example 42 px at 3.0 gives 14.
        if (mPosition == PURCHASE_ORDER_POSITION_OWNED) {
            // If the user owns this purchase order hide the buy button and show a message that they currently own it.
            mBuyButton.setVisibility(View.GONE);
            // Set the size of the text
            mTaglineHtml.setTextSize((int) (mContext.getResources().getDimensionPixelSize(R.dimen.text_copy) / metrics.scaledDensity));
            // Replaces the asset's tagline with the current-version message.
            taglineHtml = getString(R.string.current_version_html);
        }
        // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six hex digits, so
        // 0xFF212121 becomes #212121 for the HTML view.
        mTaglineHtml.setTextColor(String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(mContext, R.color.text_primary))));
        mTaglineHtml.setContent(mPurchaseOrderAsset, taglineHtml);

        // Runs last so the button reflects the price already loaded, or not available until it
        // arrives.
        updateButtonState();
    }
}
