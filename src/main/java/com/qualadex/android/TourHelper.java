package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.CustomBaseLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourHelper {

    /**
     * These values are part of the preference keys and are matched case-insensitively against each
     * config's "type". Changing one orphans the stored progress and breaks the config lookup.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Tours.CATEGORY_ONBOARDING, Tours.QUESTION_BANK, Tours.TOPIC_BOOKMARKS})
    public @interface Tours {
        String CATEGORY_ONBOARDING = "category_onboarding";
        String QUESTION_BANK = "question_bank";
        String TOPIC_BOOKMARKS = "topic_bookmarks";
    }

    public static class Tags {
        public final static String TAG_KNOW_TAGS = "tag_know_tags";
        public final static String TAG_QUESTION_PROGRESS_HOLDER = "tag_question_progress_holder";
        public final static String TAG_QUESTION_STATUS = "tag_question_status";
        public final static String TAG_CATEGORY_FILTER_DONT_KNOW = "tag_category_filters_dont_know";
    }

    // the key combination with which the tour status is saved
    // (specific tour + specific user = knownledge of tour)
    private final static String KEY_TOUR_X_USER_X = "user_onboarding_tour_%s_user_%s";

    // default user classification if none can be found
    private final static String USER_CLASSIFICATION_DEFAULT = "default";

    public interface TourInterface {
        void onDismiss();
    }

    @VisibleForTesting
    public static class TourConfig {

        /**
         * Gson fills these fields by name, so they must keep the JSON property names, e.g.
         * "title_1".
         */
        String type;
        int category;
        String title_1;
        String text_1;
        String title_2;
        String text_2;
        String title_3;
        String text_3;
        String title_4;
        String text_4;
        String title_5;
        String text_5;

        @Nullable
        public String getTitle(int sequenceNumber, @Nullable String defaultString) {
            Debug.v("sequenceNumber: %d, defaultString: %s", sequenceNumber, defaultString);

            String result;
            // Sequence 0 to 4 maps to title_1 to title_5. Any other number falls through to the
            // default.
            switch (sequenceNumber) {
                case 0:
                    result = title_1;
                    break;
                case 1:
                    result = title_2;
                    break;
                case 2:
                    result = title_3;
                    break;
                case 3:
                    result = title_4;
                    break;
                case 4:
                    result = title_5;
                    break;
                default:
                    result = null;
            }

            // A null or empty configured value keeps the caller's default, so the config can
            // override single steps only.
            if (!TextUtils.isEmpty(result)) {
                defaultString = result;
            }

            Debug.v("title: %s", defaultString);
            return defaultString;
        }

        @Nullable
        public String getText(int sequenceNumber, @Nullable String defaultString) {
            Debug.v("sequenceNumber: %d, defaultString: %s", sequenceNumber, defaultString);

            String result;
            // Same mapping as getTitle: sequence 0 to 4 maps to text_1 to text_5.
            switch (sequenceNumber) {
                case 0:
                    result = text_1;
                    break;
                case 1:
                    result = text_2;
                    break;
                case 2:
                    result = text_3;
                    break;
                case 3:
                    result = text_4;
                    break;
                case 4:
                    result = text_5;
                    break;
                default:
                    result = null;
            }

            if (!TextUtils.isEmpty(result)) {
                defaultString = result;
            }

            Debug.v("text: %s", defaultString);
            return defaultString;
        }

        @NonNull
        @Override
        public String toString() {
            // Serialises the config as JSON, which is used for the debug log in getTourConfig.
            return new Gson().toJson(this);
        }
    }

    /**
     * Checks if a tour should be started. Tours can only be started, if all the following conditions
     * are met:
     *  - valid user
     *  - valid tour config
     *  - property match (property is currently only used for "category_onboarding")
     *
     * @param context                   the context
     * @param tour                      the current tour
     * @param properties                optional properties required for the tour
     */
    public static boolean isTourEnabled(@NonNull final Context context, @NonNull @Tours String tour, @Nullable Object... properties) {
        Debug.v("tour: %s, params: %s", tour, (properties == null) ? null : Arrays.asList(properties));
        boolean isEnabled = false;

        // This only checks the user, the config and the properties. It does not consult the stored
        // progress, so it stays true after the tour has been completed.
        final UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (user != null) {
            final TourConfig tourConfig = getTourConfig(user.getClassification(), tour, getTourConfigString(context));
            if (checkPropertyMatch(tour, tourConfig, properties)) {
                isEnabled = true;
            }
        }

        Debug.v("isTourEnabled: %b", isEnabled);
        return isEnabled;
    }

    /**
     * A null config never matches. Any tour other than CATEGORY_ONBOARDING matches as soon as a
     * config exists.
     */
    private static boolean checkPropertyMatch(@NonNull @Tours String tour, @Nullable TourConfig tourConfig, @Nullable Object... properties) {
        Debug.v();

        boolean propertyMatches = false;
        if (tourConfig != null) {
            switch (tour) {
                case Tours.CATEGORY_ONBOARDING:
                    // A category of 0 or less, including the value when the JSON omits it,
                    // disables the category tour completely.
                    if (tourConfig.category > 0) {
                        final int currentProperty = tourConfig.category;
                        // With no properties, any positive category matches. Otherwise only
                        // properties[0] is compared, and a value that is not an Integer never
                        // matches.
                        if ((properties == null || properties.length == 0)) {
                            propertyMatches = true;
                        } else {
                            final Object property = properties[0];
                            if (property instanceof Integer) {
                                final int testProperty = (Integer) property;
                                if (currentProperty == testProperty) {
                                    propertyMatches = true;
                                }
                            }
                        }
                    }
                    break;
                default:
                    propertyMatches = true;
                    break;
            }
        }

        Debug.v("propertyMatches: %b", propertyMatches);
        return propertyMatches;
    }

    /**
     * Checks if a tooltip should be displayed. Requires that tour is enabled AND all other conditions
     * of {@link #isTourEnabled}. It is the responsibility of the calling class to ensure ALL other
     * conditions such as view visibility, is valid, is positioned, etc.
     *
     * @param context                   the context
     * @param tour                      the current tour
     * @param tourConfig                valid tour configuration
     * @param userId                    the current active user id
     * @param sequenceNumber            the tooltip to check for, based on the list of TourAssets
     * @param properties                optional properties required for the tour
     */
    public static boolean shouldDisplayTooltip(@NonNull final Context context, @NonNull @Tours String tour, @Nullable TourConfig tourConfig, int userId, int sequenceNumber, @Nullable Object... properties) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d, params: %s", tour, userId, sequenceNumber, (properties == null) ? null : Arrays.asList(properties));

        boolean displayTooltip = false;

        // check if all requirements are met for we can display tooltips
        if (checkPropertyMatch(tour, tourConfig, properties)) {
            // get the currently known progress of the displayed tour
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final String key = String.format(KEY_TOUR_X_USER_X, tour, userId);
            // Stores the last sequence number already shown for this tour and user. The default -1
            // means nothing has been shown yet, so only step 0 can appear first.
            final int number = preferences.getInt(key, -1);
            Debug.v("number: %d", number);

            // if the currently known number matches (the number, we are currently passing + 1), show
            // the tooltip. Otherwise, do not show the tooltip
            int result = number + 1;
            // Steps appear strictly in order, one at a time. With a stored 2, only sequence 3
            // passes. Steps 0 to 2 never show again, and step 4 has to wait. A skipped step blocks
            // every later one until the progress is updated or cleared.
            if (result == sequenceNumber) {
                displayTooltip = true;
            }
        }

        Debug.v("displayTooltip: %b", displayTooltip);
        return displayTooltip;
    }

    /**
     * Sends a tracker event for a specific tooltip + tour as identified by column
     * {@link R.string#property_type} and {@link R.string#property_description}. Additionally sets the
     * title and text for the tooltip through {@link R.string#property_step_text}
     *
     * @param context                   the context
     * @param tour                      the current tour
     * @param tourConfig                valid tour configuration
     * @param userId                    the current active user id
     * @param sequenceNumber            the tooltip to check for, based on the list of TourAssets
     * @param title                     the title of the tooltip
     * @param text                      the text of the tooltip
     * @param properties                optional properties required for the tour
     */
    public static void trackEvent(@NonNull final Context context, @NonNull @Tours String tour, @NonNull TourConfig tourConfig, int userId, int sequenceNumber, @Nullable String title, @Nullable String text, @Nullable Object... properties) {
        Debug.v("tour: %s, sequanceNumber: %d", tour, sequenceNumber);
        // Tracking only fires while this step is still pending. Once updateUniqueKey has stored
        // this sequence number, the check fails, so this has to be called before the progress is
        // updated.
        if (shouldDisplayTooltip(context, tour, tourConfig, userId, sequenceNumber, properties)) {
            final HashMap<String, String> values = new HashMap<>();
            values.put(context.getString(R.string.property_type), tour);
            values.put(context.getString(R.string.property_description), context.getString(R.string.value_ftux));
            // Analytics counts steps from 1, so sequence 0 is reported as step "1".
            values.put(context.getString(R.string.property_step_number), String.valueOf(sequenceNumber + 1));
            // A null title or text is formatted as the literal text "null".
            values.put(context.getString(R.string.property_step_text), String.format("%s\n%s", title, text));
            Analytics.getInstance().trackEvent(R.string.event_viewed_tour, values);
        }
    }

    /**
     * Updates the tour progress as identified by the unique key (tour + user).
     *
     * @param context                   the context
     * @param tour                      the current tour type
     * @param userId                    the currently active user
     * @param sequenceNumber            the tooltip number, to which the tour shall be updated to
     */
    @SuppressLint("ApplySharedPref")
    public static void updateUniqueKey(@NonNull Context context, @NonNull @Tours String tour, int userId, int sequenceNumber) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d", tour, userId, sequenceNumber);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key has to be built exactly as in shouldDisplayTooltip, e.g. tour "question_bank"
        // and user 42 give "user_onboarding_tour_question_bank_user_42".
        final String key = String.format(KEY_TOUR_X_USER_X, tour, userId);
        // commit() writes synchronously, so an immediate shouldDisplayTooltip call already sees
        // the new value and offers the next step (sequenceNumber + 1).
        preferences.edit().putInt(key, sequenceNumber).commit();
    }

    /**
     * Deletes the tour progress as identified by the unique key (tour + user).
     *
     * @param context                   the context
     * @param tour                      the current tour type
     * @param userId                    the currently active user
     */
    @SuppressLint("ApplySharedPref")
    public static void clearUniqueKeys(@NonNull Context context, @NonNull @Tours String tour, int userId) {
        Debug.v("tour: %s, userId: %d", tour, userId);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String key = String.format(KEY_TOUR_X_USER_X, tour, userId);
        // Without the key, the progress falls back to -1, so the tour starts again at step 0.
        preferences.edit().remove(key).commit();
    }

    /**
     * Returns the tour configuration as identified by the type supplied by type and the current
     * user classification.
     *
     * @param classification            the current user classification
     * @param tour                      the current tour type
     * @param tourJson                  the tour configuration based json string
     */
    @Nullable
    public static TourConfig getTourConfig(@Nullable final String classification, @NonNull @Tours String tour, @Nullable String tourJson) {
        Debug.v("tour: %s userClassification: %s", tour, classification);

        TourConfig tourConfig = null;
        String userClassification = classification;
        // A null or empty classification uses the "default" list. A classification that is missing
        // from the JSON does not fall back and yields no tour.
        if (TextUtils.isEmpty(userClassification)) {
            userClassification = USER_CLASSIFICATION_DEFAULT;
        }

        // Any parse or type error is swallowed and returns null, which disables the tour rather
        // than crashing the screen.
        try {
            final Gson gson = new Gson();
            final Type mapType = new TypeToken<Map<String, List<TourConfig>>>() {}.getType();
            // Expected JSON shape: an object mapping each user classification to a list of
            // configs, e.g. {"default":[{"type":"question_bank",...}]}. A null string yields null
            // here, which means no tour.
            final Map<String, List<TourConfig>> tours = gson.fromJson(tourJson, mapType);
            if (tours != null) {
                final List<TourConfig> tourConfigs = tours.get(userClassification);
                if (tourConfigs != null) {
                    // If several entries share a type, the first one in the list wins.
                    for (TourConfig result : tourConfigs) {
                        if (tour.equalsIgnoreCase(result.type)) {
                            tourConfig = result;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // an unparsable configuration means no tour
        }

        Debug.v("tourConfig: %s", tourConfig);
        return tourConfig;
    }

    /**
     * Returns the tour configuration string.
     *
     * @param context                   the context
     */
    @Nullable
    private static String getTourConfigString(@NonNull Context context) {
        return AssetHelper.loadProductVar(context, context.getString(R.string.mastery_tour_config_mobile), null);
    }

    /**
     * Same as {@link #checkForTour(Context, TourInterface, String, String, String, NavigationItemAsset, Object, boolean, int, Object...)}
     * without a listener.
     */
    public static void checkForTour(@NonNull Context context, @NonNull @Tours String tour, @Nullable String title, @Nullable String text, @Nullable NavigationItemAsset navigationItemAsset, @Nullable Object target, boolean disableTarget, int sequenceNumber, @Nullable Object... properties) {
        Debug.v("tour: %s, title: %s, text: %s, sequenceNumber: %d, params: %s", tour, title, text, sequenceNumber, (properties == null) ? null : Arrays.asList(properties));
        // A null listener is passed on to showUserOnboardingTip unchanged.
        checkForTour(context, null, tour, title, text, navigationItemAsset, target, disableTarget, sequenceNumber, properties);
    }

    /**
     * Checks if a certain view should be tagged as displaying a tooltip and displays it if required.
     * Tooltip can only be tagged, if all the following conditions are met:
     *  - valid user
     *  - valid tour config
     *  - property match (property is currently only used for "category_onboarding")
     *  - tooltip hasn't already been tagged (defined by the unique key)
     *
     * @param context                   the context
     * @param tour                      the current tour type
     * @param tourListener              the optional listener
     * @param target                    the view to be tagged
     * @param disableTarget             whether or not the target shall be made clickable. Used when the
     *                                  the view which is tagged performs an action (like opening a
     *                                  dropdown)
     * @param navigationItemAsset       the associated {@link NavigationItemAsset}. Used for
     *                                  analytics (prevents the need for a lengthy query of product
     *                                  modules).
     * @param sequenceNumber            the tooltip to check for, based on the list of TourAssets
     * @param properties                optional properties required for the tour
     */
    public static void checkForTour(@NonNull Context context, @Nullable TourInterface tourListener, @NonNull @Tours String tour, @Nullable String title, @Nullable String text, @Nullable NavigationItemAsset navigationItemAsset, @Nullable Object target, boolean disableTarget, int sequenceNumber, @Nullable Object... properties) {
        Debug.v("tour: %s, title: %s, text: %s, disableTarget: %b, sequenceNumber: %d, params: %s", tour, title, text, disableTarget, sequenceNumber, (properties == null) ? null : Arrays.asList(properties));
        // Only a BaseActivity with a layout can show a tip. Any other context, such as an
        // application context, silently shows nothing.
        if (context instanceof BaseActivity) {
            final CustomBaseLayout customBaseLayout = ((BaseActivity) context).getCustomBaseLayout();
            if (customBaseLayout != null) {
                final UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                if (user != null) {
                    final TourConfig tourConfig = getTourConfig(user.getClassification(), tour, getTourConfigString(context));
                    if (tourConfig != null && shouldDisplayTooltip(context, tour, tourConfig, user.getId(), sequenceNumber, properties)) {
                        // The title and text from the config take precedence over the passed title
                        // and text, which only fill steps the config leaves empty.
                        customBaseLayout.showUserOnboardingTip(context, tourListener, tourConfig, tourConfig.getTitle(sequenceNumber, title), tourConfig.getText(sequenceNumber, text), target, disableTarget, navigationItemAsset, tour, user.getId(), sequenceNumber, properties);
                    }
                }
            }
        }
    }
}
