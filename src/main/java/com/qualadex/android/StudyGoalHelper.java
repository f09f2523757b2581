package com.qualadex.android;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import java.util.HashMap;

/**
 * The user's daily study goal (the number of questions to answer each day): an entry of the user's
 * profile, offered when the user's classification has a profile configuration for it.
 */
public class StudyGoalHelper {

    private static final String STUDY_GOAL_COLUMN_NAME = "study_goal";

    private StudyGoalHelper() {
    }

    /**
     * @return the key of the study goal among the user profile entries.
     */
    @NonNull
    public static String getStudyGoalColumnName() {
        return STUDY_GOAL_COLUMN_NAME;
    }

    /**
     * @return the profile configuration of the study goal for the active user's classification, or
     * null when the user can't set a study goal.
     */
    @Nullable
    public static UserProfileConfigurationAsset getStudyGoalConfig(@NonNull Context context) {
        UserProfileConfigurationAsset config = null;
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.UserProfileConfigurations.buildUserProfileColumnNameUri(STUDY_GOAL_COLUMN_NAME),
                UserProfileConfigurationAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                config = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        Debug.v("config: %s", config);
        return config;
    }

    /**
     * @return the active user's daily study goal, 0 when none is set.
     */
    public static int getUserStudyGoal(@NonNull Context context) {
        UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(context, STUDY_GOAL_COLUMN_NAME);
        int goal = entry != null && entry.getValue() != null ? entry.getValueAsInt() : 0;
        Debug.v("goal: %d", goal);
        return goal;
    }

    /**
     * Stores the active user's daily study goal, uploads it and tracks where it was set.
     *
     * @param source the analytics name of the screen the goal was set on
     */
    public static void setUserStudyGoal(@NonNull Context context, int goal, @NonNull String source) {
        Debug.v("goal: %d, source: %s", goal, source);
        UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(context, STUDY_GOAL_COLUMN_NAME);
        if (entry == null) {
            entry = new UserProfileStateEntry();
            entry.setKey(STUDY_GOAL_COLUMN_NAME);
        }
        entry.setValue(String.valueOf(goal));
        entry.setSynced(false);
        AssetHelper.saveState(context, entry);

        // Upload changes
        SyncUtils.uploadUserProfileStates(context);

        // Tracking
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_daily_study_goal), String.valueOf(goal));
        properties.put(context.getString(R.string.property_source_type), source);
        Analytics.getInstance().trackEvent(R.string.event_set_daily_study_goal, properties);
    }
}
