/*
 * Tests the drug and monograph screens, with a Premium purchase placed in the billing client's
 * test hooks where a test needs it. A navigation item with a destination and resource id goes to
 * FragmentFactory, the activity it starts is built by hand, and the tests wait for drug names,
 * drug details or the HTML a monograph loads into its WebView. The After hook clears the purchase
 * so it doesn't carry into the next test.
 */
package com.qualadex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.fragment.DrugFragment;
import com.qualadex.android.fragment.MonographFragment;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DrugJobTest extends StandInTestBase {

    /** Opens the navigation destination from home (signed in, content synced) in the screen FragmentFactory starts. */
    private ViewActivity open(HomeActivity home, String destination, int resourceId) {
        // A bare navigation item; only the destination and resource id are set.
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination(destination);
        navigationItem.setResourceId(resourceId);
        FragmentFactory.setFragment(home, navigationItem);
        Intent intent = waitForNextActivity(home);
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    @After
    public void forgetTheStorePurchase() {
        // With no purchases after the product type, the owned in-app purchases are set to none.
        BillingClient.setOwnedPurchasesForTest(BillingClient.ProductType.INAPP);
    }

    /** The user bought Premium in the store (the test's own purchase); the app takes the purchase in when it starts. */
    private static void buyPremium() throws Exception {
        // The purchase JSON names the Premium product with the current time as purchase time and
        // acknowledged false.
        BillingClient.setOwnedPurchasesForTest(BillingClient.ProductType.INAPP, new Purchase("{\"orderId\": \"GPA.0001\", "
                + "\"productId\": \"com.qualadex.neurology.premium\", \"purchaseTime\": " + System.currentTimeMillis()
                + ", \"purchaseToken\": \"token-0001\", \"acknowledged\": false}", "signature"));
    }

    @Test
    public void drugListFillsFromDrugDataAndOpensADrug() throws Exception {
        // The drug database is Premium's
        buyPremium();
        // The app builds the drug database from the drug-data service on its first start (no seed ships here).
        ViewActivity drugs = open(openHomeSignedIn(), "fdb", 0);
        // With no query the list holds the generic names; brand names are found by a query.
        waitFor(() -> shown(drugs, "phenytoin") && shown(drugs, "levetiracetam") && shown(drugs, "carbamazepine"));
        // The brand name Dilantin isn't in the unfiltered list.
        assertFalse(shown(drugs, "Dilantin"));

        ((SearchView) drugs.findViewById(R.id.search)).setQuery("dil", false);
        // The query "dil" brings in Dilantin and drops levetiracetam, which doesn't match.
        waitFor(() -> shown(drugs, "Dilantin") && !shown(drugs, "levetiracetam"));
        // Clicking the brand opens DrugFragment in the same activity; the test waits for its drug
        // class and a note.
        findShown(drugs.getWindow().getDecorView(), "Dilantin").performClick();

        waitFor(() -> findFragment(drugs, DrugFragment.class) != null
                && shown(drugs, "Anticonvulsants, hydantoin") && shown(drugs, "Taper to avoid withdrawal seizures."));
    }

    @Test
    public void premiumUserOpensAMonographFromTheMonographsList() throws Exception {
        // buyPremium has to come before openHomeSignedIn, since the purchase is taken in when the
        // app starts.
        buyPremium();
        HomeActivity home = openHomeSignedIn();
        // openItem gives the intent for the "monographs" item, which opens a SearchActivity, not a
        // ViewActivity.
        SearchActivity monographs = Robolectric.buildActivity(SearchActivity.class, openItem(home, "monographs")).setup().get();
        waitFor(() -> shown(monographs, "Keppra") && shown(monographs, "phenytoin"));
        clickListItem(monographs, "Keppra");
        // Clicking Keppra starts another activity, taken from the monographs screen.
        ViewActivity monograph = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(monographs)).setup().get();
        waitFor(() -> findFragment(monograph, MonographFragment.class) != null);
        // The monograph's text reaches the WebView through loadDataWithBaseURL, which the shadow
        // records; the last call's data is what gets checked.
        ShadowWebView webView = shadowOf((android.webkit.WebView) monograph.findViewById(R.id.webview));
        waitFor(() -> webView.getLastLoadDataWithBaseURL() != null && webView.getLastLoadDataWithBaseURL().data.contains("<p>Anticonvulsant.</p>"));
    }

    @Test
    public void monographShowsItsText() {
        // Opens monograph 1200 directly by its resource id, with no list and no purchase.
        ViewActivity monograph = open(openHomeSignedIn(), "monograph", 1200);
        waitFor(() -> findFragment(monograph, MonographFragment.class) != null);
        ShadowWebView webView = shadowOf((android.webkit.WebView) monograph.findViewById(R.id.webview));
        waitFor(() -> webView.getLastLoadDataWithBaseURL() != null);
        // The next assertion passes the loaded data as its message, so a mismatch shows what was
        // loaded, and its pattern accepts either of two day renderings.
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("Hydantoin anticonvulsant."));
        // Updated at the sample's 1735689600 seconds (Jan 1, 2025 UTC)
        assertTrue(webView.getLastLoadDataWithBaseURL().data, webView.getLastLoadDataWithBaseURL().data.matches("(?s).*Updated (Dec 31, 2024|Jan 1, 2025).*"));
    }
}
