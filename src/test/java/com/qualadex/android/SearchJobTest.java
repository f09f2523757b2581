package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends StandInTestBase {

    /**
     * Signs in and gives the user the free purchase order (its categories hold the sample terms and
     * topics), as the onboarding questionnaire does; then enters the query in the toolbar's search.
     */
    private SearchActivity search(String query) {
        HomeActivity home = openHomeSignedIn();
        PurchaseOrderAsset free = AssetHelper.loadPurchaseOrderFree(home.getContentResolver());
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(free.getId());
        receipt.setPlatformReceipt("free-" + free.getId());
        receipt.setPurchasedAt(System.currentTimeMillis());
        AssetHelper.saveState(home, receipt);

        home.setSearchViewQuery(query, true);
        Intent intent = waitForNextActivity(home);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void termIsFoundAndOpenedAndSavedAsRecentSearch() {
        SearchActivity search = search("aphasia");
        waitFor(() -> shown(search, "Aphasia"));

        clickListItem(search, "Aphasia");
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        ArrayList<SavedSearch> recent = UserHelper.getRecentSearches(search, true);
        assertEquals(1, recent.size());
        assertEquals("Aphasia", recent.get(0).name);
        assertEquals("term", recent.get(0).assetDestination);
        assertEquals(200, recent.get(0).id);
        assertTrue(recent.get(0).owned);
    }

    @Test
    public void onlineSearchFindsTopicAndItsSubtopic() {
        SearchActivity search = search("nerve");
        waitFor(() -> shown(search, "Cranial nerves") && shown(search, "Abducens nerve"));
    }
}
