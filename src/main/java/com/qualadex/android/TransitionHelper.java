/*
 * Schedules and tracks a series of date-driven reminders tied to a user's profile entries. These
 * are three in-app messages, each switched on and off by a boolean preference, three system
 * notifications, and a fourth in-app message raised when a user leaves a matching classification.
 * A singleton, built once by initialize, parses a questionnaire config, loads the active user, and
 * watches the user and profile-entry content URIs so each change reruns the scheduling. For a
 * profile entry that is the date field of a questionnaire matching the user's classification, it
 * clears old jobs and posts JobScheduler jobs whose extras later reach processJobScheduler, which
 * flips the in-app preferences or posts a notification. Screens then call checkForMessage and the
 * other queries, which compare those preferences with the stored event time, while taps and
 * dismissals of notifications come back through pushNotificationAction and record the event time
 * as seen.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TransitionAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Holds the parsed config and the loaded user as shared mutable state; the public methods and the
 * content observers both read them, and updateUser replaces the user asset whenever the user table
 * changes. All in-app and push state lives in default shared preferences, so the static job and
 * notification handlers work without an instance. The lint suppression covers the synchronous
 * commit calls used for every preference write.
 */
@SuppressLint("ApplySharedPref")
public class TransitionHelper {

    /**
     * Extras keys carried by the notification PendingIntents; pushNotificationAction reads the
     * same three keys back.
     */
    private static final String KEY_INTENT_EXTRA_EVENT_TIME = "event";
    private static final String KEY_INTENT_EXTRA_OPEN = "open";
    private static final String KEY_INTENT_EXTRA_PREFS_KEY = "key";
    /**
     * Keys of the PersistableBundle each job carries, read back by processJobScheduler.
     */
    private static final String KEY_PARAMS_EVENT_TIME = "key_event_time";
    private static final String KEY_PARAMS_JOB_ID = "key_job_id";
    private static final String KEY_PARAMS_USER_ID = "key_user_id";

    /**
     * Day offsets from the event time and hours added to each message's start. For message 1 the
     * start is one day before the event time and its push comes 17 hours after that start, so 7
     * hours before the event time. Message 2 starts at the event time with its push 9 hours later,
     * and message 3 starts two days after it with its push 17 hours later.
     */
    private static final int NOTIFICATION_1_DAYS_OFFSET = -1;
    private static final int NOTIFICATION_1_HOUR = 17;

    private static final int NOTIFICATION_2_DAYS_OFFSET = 0;
    private static final int NOTIFICATION_2_HOUR = 9;

    private static final int NOTIFICATION_3_DAYS_OFFSET = 2;
    private static final int NOTIFICATION_3_HOUR = 17;

    /**
     * Action set on every tap and dismiss intent built by createPushNotificationPendingIntent.
     */
    static final String PUSH_NOTIFICATION_TRANSITION_ACTION = "com.gwhizmobile.mghpretestneurology.transition_push_notification";

    /**
     * KEY_NOTIFICATION_1 to 3 are boolean flags the jobs switch on and off, and 4 is switched on
     * only by userChangedClassification. The _USER_ID_X keys are format patterns filled with the
     * user id; each holds the event time at which a message was seen, so a new event time makes
     * every message unseen again. KEY_NOTIFICATION_EVENT_TIME holds the event time last scheduled.
     */
    static class SharedPrefs {

        static final String KEY_NOTIFICATION_1 = "transitions_key_notification_1";
        static final String KEY_NOTIFICATION_2 = "transitions_key_notification_2";
        static final String KEY_NOTIFICATION_3 = "transitions_key_notification_3";
        static final String KEY_NOTIFICATION_4 = "transitions_key_notification_4";

        static final String KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_notification_1_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_notification_2_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_notification_3_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X = "transitions_key_notification_4_user_%1$s";
        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_push_notification_1_user_%1$s";
        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_push_notification_2_user_%1$s";
        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_push_notification_3_user_%1$s";
        static final String KEY_NOTIFICATION_EVENT_TIME = "transitions_key_notification_event_time";
    }

    /**
     * Values 1 to 6 switch in-app messages on or off, and the three push values serve as both job
     * ids and notification ids. Scheduling a type again therefore replaces its pending job, and
     * posting it again replaces its shown notification.
     */
    public @interface JobType {

        int timeInAppNotification_1_start = 1;
        int timeInAppNotification_1_end = 2;
        int timeInAppNotification_2_start = 3;
        int timeInAppNotification_2_end = 4;
        int timeInAppNotification_3_start = 5;
        int timeInAppNotification_3_end = 6;
        int timePushNotification_1 = 54001;
        int timePushNotification_2 = 54002;
        int timePushNotification_3 = 54003;
    }

    /**
     * Set by initialize and cleared by destroy; getInstance throws while it is null.
     */
    private static TransitionHelper sInstance;
    private UserAsset mUserAsset;
    private TransitionAsset mTransitionAsset;

    /**
     * Creates the singleton once, and later calls do nothing. The constructor's observers build
     * Handlers bound to the calling thread, which need a Looper, so one is prepared when the
     * thread has none. The application context is passed so the long-lived instance keeps no
     * Activity reference.
     */
    public static synchronized void initialize(@NonNull Context context) {
        Debug.v();

        if (sInstance == null) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            sInstance = new TransitionHelper(context.getApplicationContext());
        }
    }

    /**
     * Builds the start, end and push jobs for one message, each as a delay from
     * currentTimeInMillis. Nothing is built once the end time has been reached, unless the end is
     * 0, which marks an open-ended message. Times already past become delay 0, which the caller
     * runs at once. Example: with current time C equal to event E minus 2 days, message 1 gives a
     * start delay of 1 day, an end delay of 2 days and a push delay of 1 day 17 hours; with C = E
     * plus 1 hour its end (E) has passed and the list is empty.
     */
    @NonNull
    @VisibleForTesting
    public ArrayList<JobInfo> checkForItemSchedule(@NonNull Context context, int userId, long eventTimeInMillis, long currentTimeInMillis, @JobType int beginJobType, long timeInAppNotificationStartInMillis, @JobType int endJobType, long timeInAppNotificationEndInMillis, @JobType int timePushNotification, long timePushNotificationInMillis) {

        ArrayList<JobInfo> scheduledJobs = new ArrayList<>();

        // An end of 0, as message 3 is given, passes this check at any time, so its start and push
        // are always built, at delay 0 when already past.
        if ((currentTimeInMillis < timeInAppNotificationEndInMillis) || (timeInAppNotificationEndInMillis == 0)) {

            // in app message start
            if (currentTimeInMillis > timeInAppNotificationStartInMillis) {
                timeInAppNotificationStartInMillis = 0;
            } else {
                // Start in the future: keep only the remaining delay.
                timeInAppNotificationStartInMillis -= currentTimeInMillis;
            }

            scheduledJobs.add(createJobInfo(context, userId, beginJobType, timeInAppNotificationStartInMillis, eventTimeInMillis));

            // in app message end
            if (timeInAppNotificationEndInMillis != 0) {
                // No clamping is needed here: inside this branch a non-zero end lies after the
                // current time, so the delay is positive.
                timeInAppNotificationEndInMillis -= currentTimeInMillis;
                scheduledJobs.add(createJobInfo(context, userId, endJobType, timeInAppNotificationEndInMillis, eventTimeInMillis));
            }

            // push message
            if (currentTimeInMillis > timePushNotificationInMillis) {
                // A push time already past fires immediately rather than being dropped.
                timePushNotificationInMillis = 0;
            } else {
                timePushNotificationInMillis -= currentTimeInMillis;
            }

            scheduledJobs.add(createJobInfo(context, userId, timePushNotification, timePushNotificationInMillis, eventTimeInMillis));
        }

        return scheduledJobs;
    }

    /**
     * Minimum latency and override deadline are both the offset, so the job runs at that delay
     * rather than within a window; createOrDeleteNotification reads the deadline back through
     * getMaxExecutionDelayMillis to spot zero offsets. The job id is the job type, so scheduling
     * it replaces a pending job of the same type, and the persisted flag keeps it across a reboot.
     */
    @NonNull
    private JobInfo createJobInfo(@NonNull Context context, int userId, @JobType int jobId, long timeOffset, long eventTimeInMillis) {
        Debug.v("jobId: %d, timeOffset: %s", jobId, timeOffset);
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(KEY_PARAMS_JOB_ID, jobId);
        extras.putInt(KEY_PARAMS_USER_ID, userId);
        extras.putLong(KEY_PARAMS_EVENT_TIME, eventTimeInMillis);
        return new JobInfo.Builder(jobId, new ComponentName(context, JobSchedulerService.class))
                .setPersisted(true)
                .setExtras(extras)
                .setOverrideDeadline(timeOffset)
                .setMinimumLatency(timeOffset)
                .build();
    }

    /**
     * Runs for each profile entry, but only an entry that is the date field of a questionnaire
     * matching the user's classification leads anywhere. For such an entry it cancels the app's
     * scheduled jobs and the in-app flags. Then, if the entry holds a positive time and the
     * questionnaire's status entry has no value, it stores the event time and schedules all three
     * messages. An empty status_field leaves statusNotSet false, so nothing is scheduled again.
     */
    private void createOrDeleteNotification(@NonNull Context context, int userId, @NonNull UserProfileStateEntry userProfileStateEntry) {
        Debug.v("userProfileStateEntry: %s", userProfileStateEntry);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (scheduler != null) {

            // mUserAsset is non-null here because updateUserProfileConfig only calls in when a
            // user is loaded.
            TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context, mTransitionAsset, userProfileStateEntry, "date", mUserAsset.getClassification());
            Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

            if (transitionQuestionnaireAsset != null) {

                // Clear any pending notifications
                cancelNotifications(context, false);

                // Get entry time
                long currentTime = System.currentTimeMillis();
                // Read as milliseconds, since day and hour offsets are added to it with TimeUnit
                // conversions.
                long eventTime = userProfileStateEntry.getValueAsTime();
                Debug.v("currentTime: %s, eventTime: %s", currentTime, eventTime);

                // Zero or a negative value means no date is set, so the flags just cleared stay
                // cleared.
                if (eventTime > 0) {

                    boolean statusNotSet = false;

                    // Check if edit field is available
                    if (!TextUtils.isEmpty(transitionQuestionnaireAsset.status_field)) {
                        UserProfileStateEntry statusEntry = AssetHelper.loadUserProfileStateEntry(context, transitionQuestionnaireAsset.status_field);
                        Debug.v("statusEntry: %s", statusEntry);
                        // A missing status entry, or one with no value, is the only case in which
                        // reminders are scheduled.
                        statusNotSet = statusEntry == null || statusEntry.getValue() == null;
                    }
                    Debug.v("statusNotSet: %b", statusNotSet);

                    if (statusNotSet) {

                        // Saved before scheduling because getDisplayMessageNumber and
                        // checkForMessage compare the seen-keys against this stored time.
                        saveEventTime(context, eventTime);

                        long timePushNotification_1 = 0L;
                        long timePushNotification_2 = 0L;
                        long timePushNotification_3 = 0L;

                        // Add +/-days, set hour of push message, convert to time in ms
                        // 1st in-app message
                        long timeInAppNotification_1_start = eventTime + TimeUnit.DAYS.toMillis(NOTIFICATION_1_DAYS_OFFSET);
                        // Each window lasts one day: message 1 covers the day before the event
                        // time and message 2 the day from it.
                        long timeInAppNotification_1_end = timeInAppNotification_1_start + TimeUnit.DAYS.toMillis(1);
                        timePushNotification_1 = timeInAppNotification_1_start + TimeUnit.HOURS.toMillis(NOTIFICATION_1_HOUR);

                        // 2nd in-app message
                        long timeInAppNotification_2_start = eventTime + TimeUnit.DAYS.toMillis(NOTIFICATION_2_DAYS_OFFSET);
                        long timeInAppNotification_2_end = timeInAppNotification_2_start + TimeUnit.DAYS.toMillis(1);
                        timePushNotification_2 = timeInAppNotification_2_start + TimeUnit.HOURS.toMillis(NOTIFICATION_2_HOUR);

                        // 3rd in-app message
                        long timeInAppNotification_3_start = eventTime + TimeUnit.DAYS.toMillis(NOTIFICATION_3_DAYS_OFFSET);
                        // Message 3 has no end job, so its flag stays on until cancelNotifications
                        // clears it.
                        long timeInAppNotification_3_end = 0L;
                        timePushNotification_3 = timeInAppNotification_3_start + TimeUnit.HOURS.toMillis(NOTIFICATION_3_HOUR);

                        ArrayList<JobInfo> scheduledJobs = new ArrayList<>();
                        // Jobs are collected in message order, start before end before push, so
                        // inline runs below apply in that order too.
                        scheduledJobs.addAll(checkForItemSchedule(context,
                                userId, eventTime,
                                currentTime,
                                JobType.timeInAppNotification_1_start, timeInAppNotification_1_start,
                                JobType.timeInAppNotification_1_end, timeInAppNotification_1_end,
                                JobType.timePushNotification_1, timePushNotification_1));
                        scheduledJobs.addAll(checkForItemSchedule(context,
                                userId, eventTime,
                                currentTime,
                                JobType.timeInAppNotification_2_start, timeInAppNotification_2_start,
                                JobType.timeInAppNotification_2_end, timeInAppNotification_2_end,
                                JobType.timePushNotification_2, timePushNotification_2));
                        scheduledJobs.addAll(checkForItemSchedule(context,
                                userId, eventTime,
                                currentTime,
                                JobType.timeInAppNotification_3_start, timeInAppNotification_3_start,
                                JobType.timeInAppNotification_3_end, timeInAppNotification_3_end,
                                JobType.timePushNotification_3, timePushNotification_3));

                        // Schedule jobs
                        for (JobInfo job : scheduledJobs) {
                            Debug.v("scheduling job (id: %s, timeOffset: %s)", job.getId(), job.getMaxExecutionDelayMillis());
                            // A zero deadline means the time had already passed; running the
                            // handler inline applies it now instead of going through the
                            // scheduler.
                            if (job.getMaxExecutionDelayMillis() == 0) {
                                processJobScheduler(context, job.getExtras());
                            } else {
                                scheduler.schedule(job);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The request code mixes the preference key's hash with the open flag, so the tap and dismiss
     * intents of one notification get different codes. PendingIntent matching ignores extras, so
     * with one shared code FLAG_UPDATE_CURRENT would give both intents the extras of the last one
     * built. The key passed in is already formatted with the user id.
     */
    private static PendingIntent createPushNotificationPendingIntent(@NonNull Context context, @NonNull String sharedPrefsKey, long eventTime, boolean open) {
        Debug.v("prefsKey: %s, eventTime: %s, open: %b", sharedPrefsKey, eventTime, open);
        Bundle extras = new Bundle();
        extras.putString(KEY_INTENT_EXTRA_PREFS_KEY, sharedPrefsKey);
        extras.putLong(KEY_INTENT_EXTRA_EVENT_TIME, eventTime);
        extras.putBoolean(KEY_INTENT_EXTRA_OPEN, open);
        Intent intent = new Intent(context, AppReceiver.class);
        intent.setAction(PUSH_NOTIFICATION_TRANSITION_ACTION);
        intent.putExtras(extras);
        return PendingIntent.getBroadcast(context, 31 * sharedPrefsKey.hashCode() + (open ? 1 : 0), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Drops the singleton so the next initialize builds a fresh one from the current config and
     * user.
     */
    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    /**
     * index runs from 0 to 3, one less than the message number.
     */
    private String getDisplayMessageKey(int index, int userId) {
        return getKeysNotificationsUserDisplayed(userId)[index];
    }

    /**
     * Returns 0 when saveEventTime has never run or cancelNotifications with userChanged removed
     * the value.
     */
    private long getEventTime(@NonNull Context context) {
        Debug.v();
        long eventTimeInMillis = PreferenceManager.getDefaultSharedPreferences(context).getLong(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME, 0L);
        Debug.v("eventTime: %s", eventTimeInMillis);
        return eventTimeInMillis;
    }

    /**
     * Throws unless initialize has run and destroy hasn't run since.
     */
    public static TransitionHelper getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("TransitionHelper not initialized!");
        }

        return sInstance;
    }

    /**
     * Position i holds message i + 1, the same order as getKeysNotificationsUserDisplayed.
     */
    private String[] getKeysNotifications() {
        return new String[]{SharedPrefs.KEY_NOTIFICATION_1, SharedPrefs.KEY_NOTIFICATION_2, SharedPrefs.KEY_NOTIFICATION_3, SharedPrefs.KEY_NOTIFICATION_4};
    }

    private String[] getKeysNotificationsUserDisplayed(int userId) {
        return new String[]{
                String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, userId),
                String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, userId),
                String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, userId),
                String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, userId),
        };
    }

    /**
     * Without a parsed config there is nothing to schedule, so leftover jobs, notifications and
     * flags are cleared instead; mUserAsset is still null then, so per-user keys stay. With a
     * config it loads the user and schedules at once, then subscribes so later user or profile
     * changes reschedule.
     */
    private TransitionHelper(@NonNull Context context) {
        Debug.v();

        // Get the asset json and create asset object
        String jsonConfig = AssetHelper.loadProductVar(context, context.getString(R.string.transitions_config_mobile), null);
        Debug.v("jsonConfig: %s", jsonConfig);
        // The parsed config supplies the questionnaires, the topic id and the message text used by
        // the methods below.
        mTransitionAsset = new Gson().fromJson(jsonConfig, TransitionAsset.class);
        Debug.v("transitionAsset: %s", mTransitionAsset);

        // Setup data refresh
        if (mTransitionAsset != null) {
            updateUser(context);
            subscribeForUserUpdates(context);
            subscribeForUserProfileConfigUpdates(context);
        } else {
            cancelNotifications(context, true);
        }
    }

    /**
     * Notification ids equal the push job types under which checkPushNotification posts them.
     */
    private void cancelPushNotifications(@NonNull Context context) {
        Debug.v();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(JobType.timePushNotification_1);
        notificationManager.cancel(JobType.timePushNotification_2);
        notificationManager.cancel(JobType.timePushNotification_3);
    }

    /**
     * Posts a push notification only if neither the in-app message nor an earlier push of the same
     * number was marked seen for this event time. Both key patterns are filled with the user id,
     * and comparing against eventTime means a changed date reopens both checks. Example: if the
     * displayed-1 key for user 7 holds E and the job carries E, nothing is posted; if the job
     * carries a later time, the notification is posted.
     */
    private static void checkPushNotification(@NonNull Context context, int userId, @JobType int jobId, long eventTime, @NonNull String message, @NonNull String sharedPrefsKeyInAppNotification, @NonNull String sharedPrefsKyePushNotification) {
        Debug.v("jobId: %d, userId: %d, sharedPrefsKeyInAppNotification: %s, sharedPrefsKyePushNotification: %s, message: %s", jobId, userId, sharedPrefsKeyInAppNotification, sharedPrefsKyePushNotification, message);
        boolean inAppMessageDisplayed;
        boolean pushMessageDisplayed;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        inAppMessageDisplayed = sharedPreferences.getLong(String.format(sharedPrefsKeyInAppNotification, userId), 0L) == eventTime;
        Debug.v("inAppMessageDisplayed: %b", inAppMessageDisplayed);
        if (!inAppMessageDisplayed) {
            String keyPushNotification = String.format(sharedPrefsKyePushNotification, userId);
            Debug.v("keyPushNotification: %s", keyPushNotification);
            // Written by pushNotificationAction when this notification was tapped or dismissed.
            pushMessageDisplayed = sharedPreferences.getLong(keyPushNotification, 0L) == eventTime;
            Debug.v("pushMessageDisplayed: %b", pushMessageDisplayed);
            if (!pushMessageDisplayed) {
                // On Android 8 and later a notification only shows if a channel with this id
                // exists.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "hlt_notification_channel_transitions")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(com.qualadex.android.model.App.getInstance(context).getProductName())
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(createPushNotificationPendingIntent(context, keyPushNotification, eventTime, true))
                        .setDeleteIntent(createPushNotificationPendingIntent(context, keyPushNotification, eventTime, false));
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(jobId, // calling notify with the same id updates notifications
                        builder.build());
            }
        }
    }

    /**
     * Stores the time that the seen-keys are compared against in getDisplayMessageNumber.
     */
    private void saveEventTime(@NonNull Context context, long eventTimeInMillis) {
        Debug.v("eventTime: %s", eventTimeInMillis);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME, eventTimeInMillis).commit();
    }

    /**
     * Job handlers and userChangedClassification call this to switch message flags, which
     * getDisplayMessageNumber and checkForTransitionBanner read.
     */
    private static void setInAppMessage(@NonNull Context context, @NonNull String sharedPrefsKey, boolean inAppMessageEnable) {
        Debug.v("sharedPrefsKey: %s, enable: %b", sharedPrefsKey, inAppMessageEnable);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(sharedPrefsKey, inAppMessageEnable).commit();
    }

    /**
     * Observes the profile state entries URI and its descendants; the changed row's id is parsed
     * from the uri and only that entry is rescheduled.
     */
    private void subscribeForUserProfileConfigUpdates(@NonNull Context context) {

        // Subscribe to user profile config data changes
        DatabaseObserver observer = new DatabaseObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("selfChange: %b, uri: %s", selfChange, uri);
                try {
                    // A uri without a numeric id throws here and the change is ignored by the
                    // catch below.
                    int id = Integer.parseInt(DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri));
                    Debug.v("id: %d", id);
                    UserProfileStateEntry userProfileStateEntry = AssetHelper.loadUserProfileStateEntry(context, id);
                    if (userProfileStateEntry != null) {
                        // user profile state entry changed so update user
                        updateUserProfileConfig(context, new ArrayList<UserProfileStateEntry>() {{
                            add(userProfileStateEntry);
                        }});
                    }
                } catch (Exception e) {
                    // issue finding id
                }
            }
        };
        context.getContentResolver().registerContentObserver(DatabaseContract.UserProfileStateEntries.CONTENT_URI, true, observer);
    }

    /**
     * Any change under the user URI reloads the active user and reschedules from every profile
     * entry.
     */
    private void subscribeForUserUpdates(@NonNull Context context) {

        // Subscribe to user data changes
        DatabaseObserver observer = new DatabaseObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("selfChange: %b, uri: %s", selfChange, uri);
                // user changed so update user
                updateUser(context);
            }
        };
        context.getContentResolver().registerContentObserver(DatabaseContract.User.CONTENT_URI, true, observer);
    }

    // region Data Section

    static void processJobScheduler(@NonNull Context context, @NonNull PersistableBundle extras) {
        Debug.v();
        // Extras come from createJobInfo. Push types post a notification, and in-app start and end
        // types set or clear the matching flag; an id outside these cases does nothing.
        @JobType int jobId = extras.getInt(KEY_PARAMS_JOB_ID);
        int userId = extras.getInt(KEY_PARAMS_USER_ID);
        long eventTime = extras.getLong(KEY_PARAMS_EVENT_TIME);
        Debug.v("jobId: %d, userId: %d, eventTime: %s", jobId, userId, eventTime);
        // Notify App to show Message
        switch (jobId) {
            // Each push type is checked against its own in-app and push seen-keys, so a message
            // already seen in the app suppresses the later push of the same number.
            case JobType.timePushNotification_1: {
                checkPushNotification(context, userId, jobId, eventTime,
                        context.getString(R.string.user_transitions_push_notification_text_1),
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X);
            }
            break;
            case JobType.timePushNotification_2: {
                checkPushNotification(context, userId, jobId, eventTime,
                        context.getString(R.string.user_transitions_push_notification_text_2),
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X);
            }
            break;
            case JobType.timePushNotification_3: {
                checkPushNotification(context, userId, jobId, eventTime,
                        context.getString(R.string.user_transitions_push_notification_text_3),
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X);
            }
            break;
            case JobType.timeInAppNotification_1_start: {
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_1, true);
            }
            break;
            case JobType.timeInAppNotification_1_end: {
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_1, false);
            }
            break;
            case JobType.timeInAppNotification_2_start: {
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_2, true);
            }
            break;
            case JobType.timeInAppNotification_2_end: {
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_2, false);
            }
            break;
            case JobType.timeInAppNotification_3_start: {
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_3, true);
            }
            break;
            case JobType.timeInAppNotification_3_end: {
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_3, false);
            }
            break;
        }
    }

    /**
     * Shows the first due in-app message, if any, and marks it seen for the stored event time, so
     * it isn't shown again until the date changes. Navigation only happens when given an Activity,
     * but the message is marked seen either way. Pending push notifications are cleared once a
     * message is handled. Returns true only for message 4.
     */
    public boolean checkForMessage(@NonNull Context context) {
        Debug.v();
        boolean reloadContent = false;
        if (mUserAsset != null) {
            // Check for available message
            int messageIndex = getDisplayMessageNumber(context);
            Debug.v("messageIndex: %d", messageIndex);

            if (messageIndex > 0) {

                if (context instanceof Activity) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("internal_transitions_message");
                    navigationItemAsset.setResourceId(messageIndex);
                    FragmentFactory.setFragment((Activity) context, navigationItemAsset);
                }

                // Save the action of displayed message
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(getDisplayMessageKey(messageIndex - 1, mUserAsset.getId()), getEventTime(context)).commit();

                // Clear any pending notifications
                cancelPushNotifications(context);

                // Reload content if the last message was shown
                reloadContent = messageIndex == 4;

            }
        }
        Debug.v("reloadContent: %b", reloadContent);
        return reloadContent;
    }

    /**
     * True while message 3's flag is on; that message has no end job.
     */
    public boolean checkForTransitionBanner(@NonNull Context context) {
        Debug.v();
        boolean displayMessage = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SharedPrefs.KEY_NOTIFICATION_3, false);
        Debug.v("displayMessage: %b", displayMessage);
        return displayMessage;
    }

    /**
     * Returns the 1-based number of the first enabled message, or 0. Only the first enabled flag
     * counts: if it was already seen for the current event time the loop stops and 0 is returned,
     * even when a later flag is on. Example: flag 1 off and flag 2 on, with the displayed-2 key
     * holding an older time than the stored event time, returns 2. mUserAsset must be non-null.
     */
    @VisibleForTesting
    public int getDisplayMessageNumber(@NonNull Context context) {

        // Get shared preferences
        String[] keys = getKeysNotifications();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Find message that transition wants to show to user
        for (int i = 0; i < keys.length; i++) {
            // Continue if not true
            String key = keys[i];
            boolean enabled = sharedPreferences.getBoolean(key, false);
            Debug.v("key: %s, enabled: %b", key, enabled);
            if (!enabled) {
                continue;
            }

            // Stop if the first enabled message was already displayed
            long messageSeenEventTime = sharedPreferences.getLong(getDisplayMessageKey(i, mUserAsset.getId()), 0L);
            long eventTime = getEventTime(context);
            Debug.v("messageSeenEventTime: %s, eventTime: %s", messageSeenEventTime, eventTime);
            if (messageSeenEventTime == eventTime) {
                break;
            }

            // Pre-increment turns the 0-based index into the message number.
            return ++i;
        }
        return 0; // NONE
    }

    /**
     * Null when no config was parsed.
     */
    public CharSequence getTransitionMessage() {
        CharSequence message = mTransitionAsset != null ? Html.fromHtml(mTransitionAsset.transition_message_text) : null;
        Debug.v("message: %s", message);
        return message;
    }

    /**
     * For "date" the field is enabled when the entry isn't a transition date field, when the
     * questionnaire's status entry is missing, or when that entry is a status value that isn't
     * true, since && binds before ||. For "status" it is enabled only for a transition status
     * field while message 3's flag is on. Any other field name gives false.
     */
    public boolean isFieldEnabled(@NonNull Context context, @NonNull UserProfileStateEntry userProfileStateEntry, @NonNull String fieldname, @Nullable String classification) {
        Debug.v();
        TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context, mTransitionAsset, userProfileStateEntry, fieldname, classification);
        Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);
        boolean enabled = false;
        switch (fieldname) {
            case "date": {
                if (transitionQuestionnaireAsset != null) {
                    // Load the status entry of the matching questionnaire
                    UserProfileStateEntry statusEntry = AssetHelper.loadUserProfileStateEntry(context, transitionQuestionnaireAsset.status_field);
                    // Check if status is not true
                    enabled = statusEntry == null ||
                            statusEntry.isValueStatus() && !statusEntry.getStatusIsTrue();
                } else {
                    // Not a transition field
                    enabled = true;
                }
            }
            break;
            case "status": {
                // Only if questionnaire asset is found
                if (transitionQuestionnaireAsset != null) {
                    enabled = checkForTransitionBanner(context);
                }
            }
            break;
        }
        Debug.v("enabled: %b", enabled);
        return enabled;
    }

    /**
     * The config must exist and its topic id must be positive.
     */
    public boolean isTopicEnabled() {
        Debug.v();
        boolean enabled = mTransitionAsset != null &&
                mTransitionAsset.topic_id > 0;
        Debug.v("enabled: %b", enabled);
        return enabled;
    }

    public void openTopic(@NonNull Activity activity) {
        Debug.v();
        if (isTopicEnabled()) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("topic");
            navigationItemAsset.setResourceId(mTransitionAsset.topic_id);
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Finds the questionnaire through any profile entry that is a matching date field. It
     * navigates only from an Activity and only for a positive questionnaire id, and returns null
     * whenever no navigation happened.
     */
    @Nullable
    public NavigationItemAsset startQuestionnaire(@NonNull Context context) {
        Debug.v();
        if (mTransitionAsset == null || mUserAsset == null) {
            return null;
        }
        TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context, "date", mUserAsset.getClassification());
        Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);
        if (context instanceof Activity &&
                transitionQuestionnaireAsset != null &&
                transitionQuestionnaireAsset.questionnaire_id > 0) {
            Debug.v("Starting questionnaire: %d", transitionQuestionnaireAsset.questionnaire_id);
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("questionnaire");
            navigationItemAsset.setResourceId(transitionQuestionnaireAsset.questionnaire_id);
            FragmentFactory.setFragment((Activity) context, navigationItemAsset);
            return navigationItemAsset;
        }
        return null;
    }

    /**
     * Runs only on a real change between two non-null names, compared ignoring case. The old
     * classification is used to look up the questionnaire; if the user had a transition date
     * field, message 4 is switched on. No job clears that flag, so it stays on until
     * cancelNotifications with userChanged removes it.
     */
    public void userChangedClassification(@NonNull Context context, @Nullable String oldClassification, @Nullable String newClassification) {

        Debug.v("oldClassification: %s, newClassification: %s", oldClassification, newClassification);
        // Make sure that user's new classification is different from old classification
        if (oldClassification == null || newClassification == null || oldClassification.equalsIgnoreCase(newClassification)) {
            return;
        }

        // Clean up if user was a TRANSITION classification
        cancelNotifications(context, false);
        if (mTransitionAsset != null && mUserAsset != null) {
            // Check if edit field is available
            TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context, "date", oldClassification);
            Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);
            if (transitionQuestionnaireAsset != null) {
                // Display final message to let the user know that they have transitioned
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_4, true);
            }
        }
    }

    /**
     * A null user leads to cancelNotifications inside updateUserProfileConfig.
     */
    private void updateUser(@NonNull Context context) {
        Debug.v();
        mUserAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        updateUserProfileConfig(context, AssetHelper.loadUserProfileStateEntries(context));
    }

    /**
     * A user without an authentication token is treated like no user: jobs, notifications and
     * flags are cleared, along with the per-user keys when a user asset is loaded.
     */
    private void updateUserProfileConfig(@NonNull Context context, @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries) {
        Debug.v("userAsset: %s, userProfileStateEntries: %s", mUserAsset, userProfileStateEntries);
        // Schedule push notification if available
        if (mUserAsset != null && mUserAsset.getAuthenticationToken() != null) {
            for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
                createOrDeleteNotification(context, mUserAsset.getId(), userProfileStateEntry);
            }
        } else {
            cancelNotifications(context, true);
        }
    }

    /**
     * cancelAll removes every job the app has scheduled, then the three push notifications and
     * in-app flags 1 to 3 are cleared. With userChanged and a loaded user it also removes message
     * 4's flag, the stored event time and that user's four displayed keys.
     */
    @VisibleForTesting
    public void cancelNotifications(@NonNull Context context, boolean userChanged) {

        Debug.v("resetUserData: %b", userChanged);

        // Clear any pending notifications
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancelAll();
        }

        // Remove push notifications
        cancelPushNotifications(context);

        // Remove in-app message preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit()
                .remove(SharedPrefs.KEY_NOTIFICATION_1)
                .remove(SharedPrefs.KEY_NOTIFICATION_2)
                .remove(SharedPrefs.KEY_NOTIFICATION_3)
                .commit();

        if (mUserAsset != null && userChanged) {
            Debug.v("Resetting user specific keys");
            int userId = mUserAsset.getId();
            sharedPreferences
                    .edit()
                    .remove(SharedPrefs.KEY_NOTIFICATION_4)
                    .remove(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME)
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, userId))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, userId))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, userId))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, userId))
                    .commit();
        }
    }

    /**
     * Returns the questionnaire matched by the first profile entry that matches; later entries
     * aren't checked.
     */
    private TransitionAsset.Questionnaire findMatchingQuestionnaire(@NonNull Context context, @NonNull String fieldname, @Nullable String classification) {
        Debug.v("userClassification: %s, dataType: %s", classification, fieldname);
        TransitionAsset.Questionnaire transitionQuestionnaireAsset = null;
        for (UserProfileStateEntry userProfileStateEntry : AssetHelper.loadUserProfileStateEntries(context)) {
            transitionQuestionnaireAsset = findMatchingQuestionnaire(context, mTransitionAsset, userProfileStateEntry, fieldname, classification);
            if (transitionQuestionnaireAsset != null) {
                // Quit if questionnaireAsset is found
                break;
            }
        }
        Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);
        return transitionQuestionnaireAsset;
    }

    @VisibleForTesting
    public TransitionAsset.Questionnaire findMatchingQuestionnaire(@NonNull Context context, @Nullable TransitionAsset transitionAsset, @NonNull UserProfileStateEntry userProfileStateEntry, @NonNull String fieldname, @Nullable String classification) {
        Debug.v("classification: %s, userProfileStateEntry: %s, transitionAsset: %s", classification, userProfileStateEntry, transitionAsset);
        TransitionAsset.Questionnaire transitionQuestionnaireAsset = null;
        // Check if questionnaire is available to the current user
        if (transitionAsset != null &&
                transitionAsset.questionnaires != null &&
                // Check if specified user has a name for classification
                Objects.equals(classification, userProfileStateEntry.getClassificationName())) {
            for (TransitionAsset.Questionnaire questionnaire : transitionAsset.questionnaires) {
                // Check if questionnaire classification matches user profile classification
                boolean matches = questionnaire.classifications != null &&
                        questionnaire.classifications.contains(userProfileStateEntry.getClassificationName());
                Debug.v("matches: %b", matches);
                if (matches) {
                    // Check if questionnaire asset has specified edit field
                    switch (fieldname) {
                        case "date": {
                            if (Objects.equals(questionnaire.date_field, userProfileStateEntry.getKey())) {
                                transitionQuestionnaireAsset = questionnaire;
                            }
                        }
                        break;
                        case "status": {
                            if (Objects.equals(questionnaire.status_field, userProfileStateEntry.getKey())) {
                                transitionQuestionnaireAsset = questionnaire;
                            }
                        }
                        break;
                    }
                }
            }
        }
        Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);
        return transitionQuestionnaireAsset;
    }

    // endregion

    /**
     * {@link com.qualadex.android.AppReceiver} push notification handler.
     */
    static void pushNotificationAction(@NonNull Context context, @NonNull Intent intent) {
        // Both tap and dismiss write the event time under the key carried by the intent, so
        // checkPushNotification skips that push for this date from then on. A tap also starts the
        // splash screen in a fresh task; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        Debug.v();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String prefsKey = extras.getString(KEY_INTENT_EXTRA_PREFS_KEY);
            long eventTime = extras.getLong(KEY_INTENT_EXTRA_EVENT_TIME, 0L);
            boolean open = extras.getBoolean(KEY_INTENT_EXTRA_OPEN, false);
            Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);
            // Save the action of displayed message
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(prefsKey, eventTime).commit();
            if (open) {
                Intent splashIntent = new Intent(context, SplashActivity.class);
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(splashIntent);
            }
        }
    }
}
