package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Apptimize A/B tests: the dynamic variables the tests may set, each answering its
 * default (the control behaviour) unless the device is enrolled in a variant that sets it.
 */
public class ApptimizeHelper {

    private static final String VAR_SHOW_SIMPLE_FILTERS = "showSimpleFilters";
    private static final String VAR_FLASHCARD_STATS_ENABLED = "flashcardStatsEnabled";
    private static final String VAR_TODAY_WIDGET_DISABLED = "todayWidgetDisabled";
    private static final String VAR_HIDDEN_NAVIGATION_ITEMS_IDS = "hiddenNavigationItemsIds";
    private static final String VAR_PREFERRED_PURCHASE_ORDER_IDS = "preferredPurchaseOrderIds";

    private ApptimizeHelper() {
    }

    /**
     * @return whether flashcards are filtered only by correct / incorrect instead of by the
     * know / somewhat know / don't know tags.
     */
    public static boolean getShowSimpleFilters(@NonNull Context context) {
        return isTrue(ApptimizeVar.createBoolean(VAR_SHOW_SIMPLE_FILTERS, false).value());
    }

    /**
     * @return whether the back of a flashcard shows how other users answered it.
     */
    public static boolean isFlashcardStatsEnabled(@NonNull Context context) {
        return isTrue(ApptimizeVar.createBoolean(VAR_FLASHCARD_STATS_ENABLED, false).value());
    }

    /**
     * @return whether the dashboard leaves out its today widget.
     */
    public static boolean isTodayWidgetDisabled(@NonNull Context context) {
        return isTrue(ApptimizeVar.createBoolean(VAR_TODAY_WIDGET_DISABLED, false).value());
    }

    /**
     * @return the ids of the navigation items to hide (a new list the caller may add to).
     */
    @NonNull
    public static List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        List<Integer> ids = ApptimizeVar.createListOfIntegers(VAR_HIDDEN_NAVIGATION_ITEMS_IDS, Collections.emptyList()).value();
        return ids != null ? new ArrayList<>(ids) : new ArrayList<>();
    }

    /**
     * @param classificationId         the user's classification id
     * @param defaultPurchaseOrderId   the classification's own preferred purchase order id
     * @return the preferred purchase order id of each classification id, holding the given
     * classification (with its own preferred purchase order unless a test sets another)
     */
    @NonNull
    public static Map<String, Integer> getPreferredPOIds(@NonNull Context context, @NonNull String classificationId,
                                                         @Nullable Integer defaultPurchaseOrderId) {
        Map<String, Integer> defaults = new HashMap<>();
        defaults.put(classificationId, defaultPurchaseOrderId);
        Map<String, Integer> ids = ApptimizeVar.createMapOfIntegers(VAR_PREFERRED_PURCHASE_ORDER_IDS, defaults).value();
        Map<String, Integer> preferredPOIds = ids != null ? new HashMap<>(ids) : new HashMap<>();
        if (preferredPOIds.get(classificationId) == null) {
            preferredPOIds.put(classificationId, defaultPurchaseOrderId);
        }
        return preferredPOIds;
    }

    /**
     * @return the current Apptimize configuration for analytics and the user's data: the variant
     * of each test the device is enrolled in (by test name) and the value of each dynamic variable.
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        Map<String, String> values = new HashMap<>();
        Map<Long, Map<String, Object>> variants = Apptimize.getVariants();
        if (variants != null) {
            for (Map<String, Object> variant : variants.values()) {
                values.put(String.valueOf(variant.get("experimentName")), String.valueOf(variant.get("variantName")));
            }
        }
        values.put(VAR_SHOW_SIMPLE_FILTERS, String.valueOf(getShowSimpleFilters(context)));
        values.put(VAR_FLASHCARD_STATS_ENABLED, String.valueOf(isFlashcardStatsEnabled(context)));
        values.put(VAR_TODAY_WIDGET_DISABLED, String.valueOf(isTodayWidgetDisabled(context)));
        values.put(VAR_HIDDEN_NAVIGATION_ITEMS_IDS, String.valueOf(getHiddenNavigationItemsIds(context)));
        return values;
    }

    private static boolean isTrue(@Nullable Boolean value) {
        return value != null && value;
    }
}
