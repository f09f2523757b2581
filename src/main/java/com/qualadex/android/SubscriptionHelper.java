/*
 * Builds subscription data and UI text for the upgrade screens. It scans owned purchase orders for
 * the active paid subscription. Product variables and the user's classification pick a preferred
 * purchase order, and that choice decides which upgrade fragment is shown. The nested Details
 * class reduces Play billing ProductDetails to base, trial and intro pricing phases, which the
 * text methods format through string resources. The renewal description joins those texts into one
 * sentence and makes its manage-subscription phrase a link that opens the Play subscriptions page
 * through openManageSubscriptionScreen.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.UserHelper.UpgradeStatus;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.SubscriptionMasteryFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.CustomClickableSpan;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.List;
import java.util.Map;

public class SubscriptionHelper {

    /**
     * Positional format for the optional product id query parameter. The leading ampersand relies
     * on the deep link already carrying a query string.
     */
    private static final String SKU_PARAM = "&sku=%1$s";

    /**
     * Play Store subscriptions page, already scoped to one package by its query parameter, so any
     * further parameter is appended with an ampersand.
     */
    private static final String GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK = "https://play.google.com/store/account/subscriptions"
            + "?package=com.gwhizmobile.mghpretestneurology";

    /**
     * Returns the paid owned subscription whose receipt expires latest, or null when none
     * qualifies, including when the owned list is empty. For receipts expiring at 100 and 200, the
     * order expiring at 200 wins. The comparison is strict, so on a tie the order seen first is
     * kept.
     */
    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(@NonNull Context context) {
        PurchaseOrderAsset highestPriorityPurchaseOrderAsset = null;
        List<PurchaseOrderAsset> purchaseOrdersOwned = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(),
                "Subscription",
                false,
                true,
                false,
                false,
                false
        );
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrdersOwned) {
            if (purchaseOrderAsset.isFree()) {
                // continue: skip free PO
                continue;
            }
            PurchaseReceiptAsset purchaseReceiptAsset = purchaseOrderAsset.getPurchaseReceipt();
            if (purchaseReceiptAsset == null) {
                // continue: skip po w/o purchase receipt
                continue;
            }
            // The kept order always has a receipt, because orders without one are skipped above,
            // so reading its expiry here cannot hit a missing receipt.
            if (highestPriorityPurchaseOrderAsset == null
                    || highestPriorityPurchaseOrderAsset.getPurchaseReceipt().getExpiresAt()
                    < purchaseReceiptAsset.getExpiresAt() /* expires further in the future */) {
                highestPriorityPurchaseOrderAsset = purchaseOrderAsset;
            }
        }
        return highestPriorityPurchaseOrderAsset;
    }

    /**
     * Delegates with the default pattern of two-digit month, day and year.
     */
    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        return getExpiresAtString(context, purchaseReceiptAsset, "MM/dd/yy");
    }

    /**
     * Returns null for a missing receipt or for an expiry of zero, which is treated as having no
     * expiry date. Auto-renewing receipts get the renews wording and others the expires wording.
     * The expiry goes to DateFormatUtils as epoch milliseconds with the given pattern.
     */
    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset, @NonNull String format) {
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
        if (purchaseReceiptAsset != null && purchaseReceiptAsset.getExpiresAt() != 0) {
            return context.getString(
                    purchaseReceiptAsset.isAutoRenew() ? R.string.renews_x : R.string.expires_x,
                    DateFormatUtils.format(purchaseReceiptAsset.getExpiresAt(), format)
            );
        } else {
            return null;
        }
    }

    /**
     * Returns null when a product variable disables the preferred screen. Mastery apps start from
     * the active user's classification id and let the returned map, keyed by the classification id
     * as a string, override it. Other apps read the id from a product variable that defaults to 0.
     */
    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context) {
        boolean isPreferredSubsScreenDisabled = AssetHelper.loadProductVar(context,
                context.getString(R.string.disable_preferred_subs_screen),
                false
        );
        if (isPreferredSubsScreenDisabled) {
            return null;
        }
        // Stays 0 when the mastery path finds no user or no classification, so a load with id 0
        // follows.
        Integer preferredPurchaseOrderId = 0;
        if (App.getInstance(context).isMasteryApp()) {
            int activeUser = UserHelper.getActiveUser(context);
            UserAsset userAsset = AssetHelper.loadUser(context, activeUser);
            if (userAsset != null) {
                ClassificationAsset classificationAsset = AssetHelper.loadClassification(context, userAsset);
                if (classificationAsset != null) {
                    preferredPurchaseOrderId = classificationAsset.getPreferredPurchaseOrderId();
                    Map<String, Integer> apptimizePreferredPurchaseOrders = ApptimizeHelper.getPreferredPOIds(
                            context,
                            String.valueOf(classificationAsset.getId()),
                            preferredPurchaseOrderId
                    );

                    // The map lookup can yield null; then no purchase order is loaded and the
                    // method returns null.
                    preferredPurchaseOrderId = apptimizePreferredPurchaseOrders.get(
                            String.valueOf(classificationAsset.getId())
                    );
                }
            }
        } else {
            preferredPurchaseOrderId = (Integer) AssetHelper.loadProductVar(context,
                    context.getString(R.string.preferred_subs_purchase_order_id),
                    0
            );
        }
        if (preferredPurchaseOrderId != null) {
            return AssetHelper.loadPurchaseOrder(context.getContentResolver(), preferredPurchaseOrderId);
        }
        return null;
    }

    /**
     * Returns null when there is no intro phase. The template is filled in order with the intro
     * price, base price, base period and intro period. A Details built by its constructor has a
     * base phase whenever it has an intro phase.
     */
    public static String getSubscriptionIntroPricePeriodText(@NonNull Context context, @NonNull Details details) {
        Debug.v();

        String introPricePeriodText = null;

        if (details.introPricingPhase != null) {
            introPricePeriodText = context.getString(
                    R.string.pay_x_today_then_y_per_z_after_first_a_period,
                    details.introPricingPhase.getFormattedPrice(),
                    details.basePlanPricingPhase.getFormattedPrice(),
                    getSubscriptionPeriod(context, details.basePlanPricingPhase),
                    getSubscriptionPeriod(context, details.introPricingPhase)
            );
        }

        return introPricePeriodText;
    }

    /**
     * Maps ISO 8601 billing periods to a per-period price suffix. Any other code, such as P2W, or
     * an empty period yields null, which callers use to leave out the text.
     */
    @Nullable
    public static String getSubscriptionPeriod(@NonNull Context context, @NonNull ProductDetails.PricingPhase pricingPhase) {
        String subscriptionPeriod = null;

        if (!TextUtils.isEmpty(pricingPhase.getBillingPeriod())) {
            switch (pricingPhase.getBillingPeriod()) {
                case "P1W":  // 1 week
                    subscriptionPeriod = context.getString(R.string.price_per_week);
                    break;
                case "P1M": // 1 month
                    subscriptionPeriod = context.getString(R.string.price_per_month);
                    break;
                case "P3M":  // 3 months
                    subscriptionPeriod = context.getString(R.string.price_per_x_months, 3);
                    break;
                case "P6M":  // 6 months
                    subscriptionPeriod = context.getString(R.string.price_per_x_months, 6);
                    break;
                case "P1Y":
                    subscriptionPeriod = context.getString(R.string.price_per_year);
            }
        }

        return subscriptionPeriod;
    }

    /**
     * Returns null when there is no base phase. An unrecognized billing period leaves the phase
     * word empty, but the price text is still produced.
     */
    @Nullable
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull Details details) {
        Debug.v();

        String subscriptionPeriodText = null;
        
        if (details.basePlanPricingPhase != null) {
            String phase = "";

            switch (details.basePlanPricingPhase.getBillingPeriod()) {
                case "P1W":  // 1 week
                    phase = context.getString(R.string.weekly);
                    break;
                case "P1M": // 1 month
                    phase = context.getString(R.string.monthly);
                    break;
                case "P3M":  // 3 months
                    phase = context.getString(R.string.every_x_months, 3);
                    break;
                case "P6M":  // 6 months
                    phase = context.getString(R.string.every_x_months, 6);
                    break;
                case "P1Y":
                    phase = context.getString(R.string.yearly);
            }

            subscriptionPeriodText = context.getString(R.string.x_billed_y, details.basePlanPricingPhase.getFormattedPrice(), phase);
        }

        return subscriptionPeriodText;
    }

    /**
     * Returns text only when getSubscriptionPeriod recognizes the base period and the trial lasts
     * a non-zero number of days. A missing trial phase gives 0 days, and so null.
     */
    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull Details details) {
        Debug.v();

        String subscriptionTrialText = null;

        if (details.basePlanPricingPhase != null) {
            String subscriptionPeriod = getSubscriptionPeriod(context, details.basePlanPricingPhase);

            int trialDays = getTrialDays(details.trialPricingPhase);

            if (subscriptionPeriod != null && trialDays != 0) {
                subscriptionTrialText = context.getString(
                        R.string.x_days_free_then_x_x,
                        trialDays,
                        details.basePlanPricingPhase.getFormattedPrice(),
                        subscriptionPeriod
                );
            }
        }

        return subscriptionTrialText;
    }

    /**
     * The default fragment is created even when it is not returned. The preferred variant is used
     * only when the upgrade status is anything other than no upgrade available and a preferred
     * purchase order exists. Otherwise the default fragment receives the possibly null preferred
     * order.
     */
    public static BaseUpgradeFragment getSubscriptionUpgradeFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        PurchaseOrderAsset preferredPurchaseOrderAsset = SubscriptionHelper.getPreferredPurchaseOrderAsset(context);
        SubscriptionMasteryFragment defaultUpgradeFragment = SubscriptionMasteryFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset);

        if (!UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status)) {
            if (preferredPurchaseOrderAsset != null) {
                return PreferredSubscriptionMasteryFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset);
            }
        }
        
        return defaultUpgradeFragment;
    }

    /**
     * A null phase means no trial and gives 0. Otherwise the phase's billing period is parsed by
     * TimePeriod and its day count returned.
     */
    public static int getTrialDays(ProductDetails.PricingPhase trialPricingPhase) {
        int trialDays = 0;
        
        if (trialPricingPhase != null) {
            TimePeriod period = TimePeriod.parse(trialPricingPhase.getBillingPeriod());
            trialDays = period.getDays();
        }
        
        return trialDays;
    }

    /**
     * With a null sku the page opens without the product parameter; with sku abc the URL ends in
     * &sku=abc.
     */
    public static void openManageSubscriptionScreen(@NonNull Context context, @Nullable String sku) {
        Debug.v();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        String url = GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK
                + (sku != null ? String.format(SKU_PARAM, sku) : "");

        intent.setData(Uri.parse(url));

        // The start is skipped when no activity can handle the URL, which avoids an
        // ActivityNotFoundException. The analytics event below is tracked either way.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }

        Analytics.getInstance().trackEvent(R.string.event_selected_manage_subscriptions);
    }

    /**
     * Splits one subscription product into its base plan, free trial and paid intro phases. Each
     * field is null when no matching phase is found.
     */
    public static class Details {

        public ProductDetails.PricingPhase basePlanPricingPhase;
        public ProductDetails.PricingPhase trialPricingPhase;
        public ProductDetails.PricingPhase introPricingPhase;

        public Details(ProductDetails productDetail) {
            basePlanPricingPhase = getBasePlanPricingPhase(productDetail);

            // Trial and intro phases are searched only after a base plan is found, so without one
            // all three fields stay null.
            if (basePlanPricingPhase != null) {
                trialPricingPhase = getTrialPricingPhase(productDetail);
                introPricingPhase = getIntroPricingPhase(productDetail);
            }
        }

        @Nullable
        private ProductDetails.PricingPhase getBasePlanPricingPhase(ProductDetails productDetail) {
            if (productDetail != null && productDetail.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetail.getSubscriptionOfferDetails()) {
                    if (offerDetails.getPricingPhases().getPricingPhaseList().size() == 1) {

                        // This is base plan
                        ProductDetails.PricingPhase basePlanPricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);

                        return basePlanPricingPhase;
                    }
                }
            }

            return null;
        }

        @Nullable
        private ProductDetails.PricingPhase getIntroPricingPhase(ProductDetails productDetail) {
            if (productDetail != null && productDetail.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetail.getSubscriptionOfferDetails()) {
                    if (offerDetails.getPricingPhases().getPricingPhaseList().size() > 1) {
                        for (ProductDetails.PricingPhase offerPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
                            if (offerPhase.getPriceAmountMicros() > 0
                                    && offerPhase.getRecurrenceMode() ==
                                    ProductDetails.RecurrenceMode.FINITE_RECURRING) {

                                ProductDetails.PricingPhase introPricingPhase = offerPhase;

                                return introPricingPhase;
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Nullable
        private ProductDetails.PricingPhase getTrialPricingPhase(ProductDetails productDetail) {
            if (productDetail != null && productDetail.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetail.getSubscriptionOfferDetails()) {
                    if (offerDetails.getPricingPhases().getPricingPhaseList().size() > 1) {
                        for (ProductDetails.PricingPhase offerPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
                            if (offerPhase.getPriceAmountMicros() == 0) {
                                ProductDetails.PricingPhase trialPricingPhase = offerPhase;

                                return trialPricingPhase;
                            }
                        }
                    }
                }

            }

            return null;
        }
    }

    /**
     * Builds the terms text from the inside out: base price and period, wrapped in trial wording
     * when a trial exists, then wrapped in the auto-renew sentence that also contains the manage
     * link text. With null details or no base phase the inner terms are empty, but the sentence is
     * still shown.
     */
    public static void setRenewingBillingDescription(@NonNull Context context, @NonNull TextView renewDescription_tv, @Nullable Details details) {
        String subscriptionTextAreaText = "";

        if (details != null) {
            if (details.basePlanPricingPhase != null) {

                subscriptionTextAreaText = context.getString(R.string.subscription_terms_no_trial, details.basePlanPricingPhase.getFormattedPrice(), getSubscriptionPeriod(context, details.basePlanPricingPhase));

                if (details.trialPricingPhase != null) {

                    subscriptionTextAreaText = context.getString(R.string.subscription_terms_trial,
                            getTrialDays(details.trialPricingPhase),
                            subscriptionTextAreaText);
                }
            }
        }

        subscriptionTextAreaText = context.getString(R.string.subscription_will_auto_renew, subscriptionTextAreaText, context.getString(R.string.manage_your_subscription));

        SpannableString s = new SpannableString(subscriptionTextAreaText);

        String manageSubscriptionString = context.getString(R.string.manage_your_subscription);

        ClickableSpan clickableSpan = new CustomClickableSpan(
                context,
                R.color.tertiary,
                view -> openManageSubscriptionScreen(context, null)
        );
        // The span starts at the first occurrence of the link text in the final sentence. For link
        // text of 24 characters found at index 100, it covers 100 to 124.
        int spanStartIndex = subscriptionTextAreaText.indexOf(manageSubscriptionString);

        s.setSpan(
                clickableSpan,
                spanStartIndex,
                spanStartIndex + manageSubscriptionString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Without LinkMovementMethod the TextView would not pass taps to the clickable span.
        renewDescription_tv.setMovementMethod(LinkMovementMethod.getInstance());
        renewDescription_tv.setText(s);
    }
}
