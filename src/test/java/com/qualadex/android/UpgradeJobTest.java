/*
 * Each test opens a screen from home by handing FragmentFactory a hand-built navigation item. It
 * drives the purchase or cross-sell button, then checks what changed. Purchase flows are detected
 * only through the log messages written under the "Airship" tag, read back with ShadowLog. After
 * each flow the tests check that the screen stays open, that the owned purchase orders are still
 * only [1100], and that category 12 is still not purchased.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.SubscriptionMasteryFragment;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Upgrade (job 14): the tiers, the subscription offer and the cross-sells, for a signed-in user who
 * owns the free tier. The billing stand-in prices the products but answers unpaid (the purchase flow ends
 * closed by the user), so Premium stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest extends StandInTestBase {

    /**
     * Home screen opened signed in before each test; every screen here is started from it.
     */
    private HomeActivity mHome;

    @Before
    public void signInOwningTheFreeTier() {
        mHome = openHomeSignedIn();
    }

    /**
     * It works like StudyJobTest.open but is bound to mHome and accepts any Activity. The
     * assertion fails if the destination routes to another screen.
     */
    private <T extends Activity> T open(String destination, int resourceId, Class<T> screen) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        FragmentFactory.setFragment(mHome, item);
        Intent intent = waitForNextActivity(mHome);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private ArrayList<Integer> ownedPurchaseOrderIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Reads the owned orders from the content resolver with no filter argument and every flag
        // false; only their ids are kept, in the order returned.
        for (PurchaseOrderAsset owned : AssetHelper.loadPurchaseOrdersOwned(mHome.getContentResolver(), null, false, false, false, false, false)) {
            ids.add(owned.getId());
        }
        return ids;
    }

    /** The store (billing stand-in) opened the purchase flow for the product, and the user closed it. */
    private static void waitForPurchaseFlowClosedByTheUser(String productId) {
        // Both log lines must be present: the launch response with code OK for this product, and
        // the raw purchase response with code USER_CANCELED. Together they show the flow opened
        // and was closed by the user.
        waitFor(() -> logged("event Billing Service Launch Purchase Flow Response",
                "Billing Service Purchase Response Code=" + BillingClient.BillingResponseCode.OK, "Product ID=" + productId)
                && logged("event Billing Service Raw Purchase Response",
                "Billing Service Purchase Response Code=" + BillingClient.BillingResponseCode.USER_CANCELED));
    }

    private static boolean logged(String start, String... parts) {
        // Every call scans all logs under the tag, so a message logged at any earlier time in the
        // test also matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Airship")) {
            // A message matches when it starts with the given text and contains every part. With
            // no parts, allMatch is true and the start alone decides.
            if (item.msg.startsWith(start) && Arrays.stream(parts).allMatch(item.msg::contains)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void paidCategoryLeadsToTheTiersWherePremiumsPurchaseFlowEndsUnpaid() {
        // Category 12 is only in Premium: instead of its cards, the tiers open (free one first, as owned)
        TiersUpgradeActivity tiers = open("flashcard_category", 12, TiersUpgradeActivity.class);
        waitFor(() -> shown(tiers, "Free") && shown(tiers, "Premium"));
        // A one-element array lets the polling lambda hand back the fragment it found.
        final UpgradeOptionFragment[] premium = new UpgradeOptionFragment[1];
        waitFor(() -> {
            // Every poll scans all fragments again and picks the Premium tier by its view's
            // content description; the wait ends once one is found.
            for (Fragment fragment : tiers.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof UpgradeOptionFragment && fragment.getView() != null
                        && "Premium".contentEquals(fragment.getView().getContentDescription())) {
                    premium[0] = (UpgradeOptionFragment) fragment;
                }
            }
            return premium[0] != null;
        });
        Button buy = premium[0].requireView().findViewById(R.id.buy_button);
        // The buy button is shown for the unowned Premium tier.
        assertEquals(View.VISIBLE, buy.getVisibility());
        // The store (billing stand-in) prices Premium; the user taps the price and closes the store's sheet
        waitFor(() -> "$9.99".contentEquals(buy.getText()));
        assertTrue(buy.isEnabled());
        buy.performClick();
        waitForPurchaseFlowClosedByTheUser("com.qualadex.neurology.premium");
        // Idling the main looper runs any callbacks posted after the cancelled flow, before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(tiers.isFinishing());
        // Only the order owned before the flow is still owned, so the cancelled flow added no
        // purchase.
        assertEquals(Arrays.asList(1100), ownedPurchaseOrderIds());
        assertFalse(PurchaseOrderHelper.getPurchaseCategoryData(tiers).purchasedCategoryIds.contains(12));
    }

    @Test
    public void subscriptionOfferAndItsOptionsOpenThePurchaseFlowThatEndsUnpaid() {
        // The offer screen is opened with resource id 0.
        ViewActivity offer = open("upgrade_subscription", 0, ViewActivity.class);
        waitFor(() -> findFragment(offer, PreferredSubscriptionMasteryFragment.class) != null);
        Button start = offer.findViewById(R.id.start_btn);
        // The button's text becomes become_a_member only once the offer has loaded, so it is
        // polled before the button is checked.
        waitFor(() -> offer.getString(R.string.become_a_member).contentEquals(start.getText()));
        assertTrue(start.isEnabled());
        assertTrue(shown(offer, "Start your membership for just $9.99 per month."));

        offer.findViewById(R.id.more_options).performClick();
        waitFor(() -> findFragment(offer, SubscriptionMasteryFragment.class) != null);
        ViewGroup options = offer.findViewById(R.id.options_holder);
        // The options screen must list exactly one option, the monthly plan, with its billed price
        // shown.
        waitFor(() -> options.getChildCount() == 1 && "Premium monthly".contentEquals(options.getChildAt(0).getContentDescription())
                && shown(options, "$9.99 billed monthly"));
        Button optionsStart = offer.findViewById(R.id.start_btn);
        // The options screen's start button shows the same text, read once it has loaded.
        assertEquals(offer.getString(R.string.become_a_member), optionsStart.getText().toString());
        optionsStart.performClick();
        waitForPurchaseFlowClosedByTheUser("com.qualadex.neurology.monthly");
        shadowOf(Looper.getMainLooper()).idle();

        // The cancelled flow started no other activity, and the offer stays open.
        assertNull(shadowOf(offer).getNextStartedActivity());
        assertFalse(offer.isFinishing());
        assertEquals(Arrays.asList(1100), ownedPurchaseOrderIds());
        assertFalse(PurchaseOrderHelper.getPurchaseCategoryData(offer).purchasedCategoryIds.contains(12));
    }

    @Test
    public void crossSellOpensTheOtherAppInTheStore() {
        ViewActivity apps = open("cross_sells", 0, ViewActivity.class);
        waitFor(() -> findFragment(apps, CrossSellFragment.class) != null);
        TabLayout appTabs = findFragment(apps, CrossSellFragment.class).requireView().findViewById(R.id.tab_layout);
        // Exactly one tab, so the call-to-action refers to the single other app offered.
        waitFor(() -> appTabs.getTabCount() == 1);
        apps.findViewById(R.id.cta_button).performClick();
        // Tapping it starts an activity whose data is the store listing of the other app;
        // getNextStartedActivity returns that intent without running it.
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.qualadex.cardiology", store.getDataString());
    }
}
