/*
 * Tests the purchase and upgrade rules against rows written straight into the app's content
 * provider, with no activity shown. setUp makes user 1 the active student, adds one pricing type
 * with its three orders, ties Gold to category 5, and gives the user a free receipt. Each test
 * then adds receipts, product variables or signed purchases and asks UserHelper, PurchaseHelper,
 * TimePeriod or Security for the outcome. The billing test uses the BillingClient directly with
 * PurchaseHelper's parameter builders and reads results from its callbacks after idling the main
 * looper.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.qualadex.android.UserHelper.UpgradeStatus;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The purchase rules: the billing stand-in prices what it is asked for but answers unpaid, a user's upgrade status follows the receipts'
 * trial and expiry, TimePeriod reads Play's billing periods, and a purchase whose signature does not
 * verify is refused. Tiers: Free (20, owned by every user), Gold (21, category 5), Platinum (22).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    /**
     * One day in milliseconds (86,400,000), used to place expiry times on either side of now.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private Application mContext;
    private ContentResolver mResolver;

    private void insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in column and value pairs, and each value is stored in its String form,
        // so 1 becomes "1". An odd count would throw ArrayIndexOutOfBoundsException on the last
        // column.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        mResolver.insert(uri, values);
    }

    /** A receipt as the API sends it (a receipt of the same platform_receipt replaces it). */
    private void receipt(String platformReceipt, int purchaseOrderId, long expiresAt, boolean trial) {
        // Every receipt starts ten days ago, so only expires_at and trial_mode vary. An expires_at
        // of 0 counts as still active here: a platinum receipt with 0 yields NO_UPGRADE_AVAILABLE.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "platform_receipt", platformReceipt, "purchase_order_id", purchaseOrderId,
                "starts_at", System.currentTimeMillis() - 10 * DAY, "expires_at", expiresAt, "trial_mode", trial ? 1 : 0);
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        Analytics.initialize(mContext);
        App.destroy();
        insert(DatabaseContract.User.CONTENT_URI, "id", 1, "email", "student@qualadex.example", "classification", "student");
        // User 1 becomes the active user whose receipts and status the helpers read.
        UserHelper.setActiveUser(mContext, 1);
        insert(DatabaseContract.App.CONTENT_URI, "id", 965029773, "name", "Qualadex", "purchase_order_type_id", 1);
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 1, "name", "Tiered Pricing");
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 20, "name", "Free", "purchase_order_type_id", 1,
                "user_classification", "student", "is_free", 1, "sort_order", 1);
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 21, "name", "Gold", "purchase_order_type_id", 1,
                "user_classification", "student", "is_free", 0, "sort_order", 2, "google_product_id", "gold");
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 22, "name", "Platinum", "purchase_order_type_id", 1,
                "user_classification", "student", "is_free", 0, "sort_order", 3, "google_product_id", "platinum");
        // Only Gold (21) is linked to category 5, the category the ownership checks look for.
        insert(DatabaseContract.PurchaseOrders.buildCategoriesDirUri("21"), "purchase_order_id", 21, "category_id", 5);
        // Every test starts with the free tier owned through a receipt whose expires_at is 0.
        receipt("free", 20, 0, false);
    }

    @Test
    public void billingStandInAnswersUnpaidThroughPurchaseHelper() {
        List<Integer> flowEnd = new ArrayList<>();
        // The listener records the result code of each purchase flow, so flowEnd shows how a
        // launched flow ended.
        BillingClient billing = BillingClient.newBuilder(mContext).enablePendingPurchases()
                .setListener((result, purchases) -> flowEnd.add(result.getResponseCode())).build();
        // The connection callbacks do nothing, and the queries below are issued right after
        // startConnection.
        billing.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }
        });
        // Each list starts with one null entry, so it stays non-empty until a callback replaces
        // its contents. An unanswered query would leave the null in place and fail the checks.
        List<ProductDetails> details = new ArrayList<>(Arrays.asList((ProductDetails) null));
        List<Purchase> owned = new ArrayList<>(Arrays.asList((Purchase) null));
        ArrayList<PurchaseOrderAsset> tiers = AssetHelper.loadAllPurchaseOrders(mResolver, "Tiered Pricing");
        // The products asked for come from the tiers' google_product_id values. The free tier has
        // no product id.
        billing.queryProductDetailsAsync(PurchaseHelper.buildQueryProductDetailsParams(tiers, "Tiered Pricing"), (result, list) -> {
            details.clear();
            details.addAll(list);
        });
        billing.queryPurchasesAsync(PurchaseHelper.buildQueryPurchasesParamsWithPurchaseType("Tiered Pricing"), (result, list) -> {
            owned.clear();
            owned.addAll(list);
        });
        // Idling the main looper delivers both query callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        // The products asked for are priced, none is owned, and the launched flow ends as cancelled by the user
        assertEquals(Arrays.asList("gold", "platinum"), Arrays.asList(details.get(0).getProductId(), details.get(1).getProductId()));
        // Gold's one-time offer is priced at $9.99.
        assertEquals("$9.99", details.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice());
        assertTrue(owned.isEmpty());
        // Launching returns OK, but after idling the listener gets USER_CANCELED, so nothing is
        // bought and category 5 stays unowned.
        assertEquals(BillingClient.BillingResponseCode.OK, billing.launchBillingFlow(Robolectric.setupActivity(Activity.class),
                PurchaseHelper.buildBillingFlowParams(PurchaseHelper.buildProductDetailsParams(details.get(0)), null)).getResponseCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.USER_CANCELED), flowEnd);
        assertFalse(AssetHelper.loadPurchaseOrderCategoriesOwned(mResolver, null).contains(5));
    }

    @Test
    public void upgradeStatusFollowsTheReceiptsTrialAndExpiry() {
        long now = System.currentTimeMillis();
        // Gold expired a day ago, so only the free tier is active and an upgrade from it is
        // available.
        receipt("gold-2023", 21, now - DAY, false);
        UpgradeStatus status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UpgradeStatus.Status.UPGRADE_AVAILABLE, status.status);
        assertEquals(20, status.highestNonTrialActivePurchaseOrder.getId());

        // A live platinum trial switches the status to TRIAL_ACTIVE, with Platinum as the highest
        // trial order.
        receipt("platinum-trial", 22, now + DAY, true);
        status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UpgradeStatus.Status.TRIAL_ACTIVE, status.status);
        assertEquals(22, status.highestTrialActivePurchaseOrder.getId());

        // The same platform_receipt replaces the trial, now expired a day ago.
        receipt("platinum-trial", 22, now - DAY, true);
        assertEquals(UpgradeStatus.Status.TRIAL_EXPIRED, UserHelper.getUpgradeStatus(mContext).status);

        // With Gold renewed and the platinum trial expired, an upgrade is available again, with
        // Gold as the highest paid order because Platinum sorts above it.
        receipt("gold-2023", 21, now + DAY, false);
        status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UpgradeStatus.Status.UPGRADE_AVAILABLE, status.status);
        assertEquals(21, status.highestNonTrialActivePurchaseOrder.getId());

        // A paid platinum receipt that does not expire leaves nothing higher to buy.
        receipt("platinum-2024", 22, 0, false);
        assertEquals(UpgradeStatus.Status.NO_UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(mContext).status);
    }

    @Test
    public void timePeriodReadsPlaysBillingPeriods() {
        // A week counts 7 days, a month 30 and a year 365. Units add up, so P1M2W is 30 + 14 = 44.
        assertEquals(7, TimePeriod.parse("P1W").getDays());
        assertEquals(30, TimePeriod.parse("P1M").getDays());
        assertEquals(90, TimePeriod.parse("P3M").getDays());
        assertEquals(365, TimePeriod.parse("P1Y").getDays());
        assertEquals(44, TimePeriod.parse("P1M2W").getDays());
        assertEquals(3, TimePeriod.parse("P3D").getDays());
        // A text without the leading P, and a P with no units, are both rejected.
        assertThrows(IllegalArgumentException.class, () -> TimePeriod.parse("1W"));
        assertThrows(IllegalArgumentException.class, () -> TimePeriod.parse("P"));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        // Two 2048-bit RSA pairs: the app's key and another key used to sign a purchase that must
        // not verify.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair appKey = generator.generateKeyPair();
        KeyPair otherKey = generator.generateKeyPair();
        // The product var type is keyed by the string resource
        // R.string.base_64_encoded_public_key. Its value is the app key's public half in unwrapped
        // Base64, which is the key the purchase check is expected to verify against.
        insert(DatabaseContract.ProductVarTypes.CONTENT_URI, "id", 1, "key", mContext.getString(R.string.base_64_encoded_public_key));
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 1, "product_var_type_id", 1,
                "value", Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        // A purchase record for the gold product with purchaseState 0, a fixed order id and token,
        // and the current time.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gold\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"acknowledged\":false}";
        ArrayList<PurchaseOrderAsset> tiers = AssetHelper.loadAllPurchaseOrders(mResolver, "Tiered Pricing");

        // Signed by the other key, the purchase is refused and category 5 stays unowned.
        assertFalse(PurchaseHelper.processPurchase(mContext, null, new Purchase(json, sign(otherKey, json)), tiers, null, false));
        assertFalse(AssetHelper.loadPurchaseOrderCategoriesOwned(mResolver, null).contains(5));
        // Verification also fails when the text is altered after signing, here with gold swapped
        // for platinum.
        assertFalse(Security.verifyPurchase(Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP),
                json.replace("gold", "platinum"), sign(appKey, json)));

        // Signed with the app key, the purchase is accepted and Gold's category 5 becomes owned.
        assertTrue(PurchaseHelper.processPurchase(mContext, null, new Purchase(json, sign(appKey, json)), tiers, null, false));
        assertTrue(AssetHelper.loadPurchaseOrderCategoriesOwned(mResolver, null).contains(5));
    }

    private static String sign(KeyPair key, String data) throws Exception {
        // Signs the UTF-8 bytes with SHA1withRSA and returns Base64 without line breaks, the same
        // encoding used for the stored public key.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
