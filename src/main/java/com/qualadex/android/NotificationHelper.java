/*
 * Creates the app's four notification channels, reports whether notifications are on for the app
 * or for one channel, and sends the user to the system permission prompt or settings to turn them
 * on. A second group of methods keeps a cool-down for a notification prompt in default
 * SharedPreferences. updateNotificationModalCoolDownState records a view and lengthens the wait,
 * isNotificationModalCoolDownFinished checks it, and resetNotificationModalCoolDown clears it.
 * Channel checks apply only from API 26, and the runtime permission only from API 33.
 */
package com.qualadex.android;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationHelper {
  // region Interfaces

  @Retention(RetentionPolicy.SOURCE)
  public @interface NotificationChannels {
    /**
     * Channel ids registered in setupNotificationChannels and used for per-channel checks and
     * settings. Changing an id registers a separate channel instead of renaming the old one.
     */
    String GENERAL = "hlt_notification_channel_general";
    String PLAYER = "hlt_notification_channel_player";
    String TRANSITIONS = "hlt_notification_channel_transitions";
    String APP_UPDATES = "hlt_notification_channel_app_updates";
  }

  // endregion

  // region Constants and Variables

  private static final String KEY_NOTIFICATION_MODAL_CURRENT_COOL_DOWN_DAYS = "key_notification_modal_current_cool_down_days";
  /**
   * Together with the current-days key above, these keys hold the two most recent cool-down
   * lengths in days and the epoch millis of the last view.
   */
  private static final String KEY_NOTIFICATION_MODAL_PREVIOUS_COOL_DOWN_DAYS = "key_notification_modal_previous_cool_down_days";
  private static final String KEY_NOTIFICATION_MODAL_LAST_VIEWED_TIME = "key_notification_modal_last_viewed_time";

  // endregion

  private static boolean areNotificationsEnabled(@NonNull Context context,
      @Nullable String forNotificationChannel) {
    // The app-level switch is checked first. A channel is checked only when one is named and the
    // device supports channels.
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

    boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();

    if (areNotificationsEnabled && (forNotificationChannel != null) &&
        supportsNotificationChannels()) {
      NotificationChannel notificationChannel =
          notificationManager.getNotificationChannel(forNotificationChannel);

      // A channel that was never created counts as disabled, and so does one set to no importance.
      areNotificationsEnabled = notificationChannel != null &&
          (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
    }

    return areNotificationsEnabled;
  }

  public static boolean isGeneralChannelEnabled(@NonNull Context context) {
    return areNotificationsEnabled(context, NotificationChannels.GENERAL);
  }

  public static boolean isNotificationModalCoolDownFinished(@NonNull Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    int noticationModalCurrentCooldownDays = sharedPreferences.getInt(KEY_NOTIFICATION_MODAL_CURRENT_COOL_DOWN_DAYS, 0);
    long noticationModalLastViewedTime = sharedPreferences.getLong(KEY_NOTIFICATION_MODAL_LAST_VIEWED_TIME, 0);
    // The 24L keeps the product in long arithmetic. Example: viewed at T with 2 days stored, the
    // cool-down finishes after T + 172,800,000 ms. With nothing stored both values read 0, so it
    // is finished at once.
    return System.currentTimeMillis() > noticationModalLastViewedTime + (noticationModalCurrentCooldownDays * 24L * 60 * 60 * 1000);
  }

  public static boolean isTransitionsChannelEnabled(@NonNull Context context) {
    return areNotificationsEnabled(context, NotificationChannels.TRANSITIONS);
  }

  /**
   * With all three keys cleared, the next check finishes immediately and the next update starts
   * again at 1 day.
   */
  public static void resetNotificationModalCoolDown(@NonNull Context context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove(KEY_NOTIFICATION_MODAL_PREVIOUS_COOL_DOWN_DAYS)
            .remove(KEY_NOTIFICATION_MODAL_CURRENT_COOL_DOWN_DAYS)
            .remove(KEY_NOTIFICATION_MODAL_LAST_VIEWED_TIME)
            .apply();
  }

  /**
   * Registers four channels with vibration off: the player channel at low importance and the other
   * three at default importance. Notifications posted to a channel id that was never registered
   * here have no channel to use.
   */
  public static void setupNotificationChannels(@NonNull Context context) {
    Debug.v();

    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

    NotificationChannelCompat generalNotificationChannel =
            new NotificationChannelCompat.Builder(NotificationChannels.GENERAL,
        NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getResources().getString(R.string.notification_channel_general_notifications))
        .setVibrationEnabled(false)
        .build();
    notificationManager.createNotificationChannel(generalNotificationChannel);

    NotificationChannelCompat playerNotificationChannel =
        new NotificationChannelCompat.Builder(NotificationChannels.PLAYER,
            NotificationManagerCompat.IMPORTANCE_LOW)
            .setName(context.getResources().getString(R.string.notification_channel_player))
            .setVibrationEnabled(false)
            .build();
    notificationManager.createNotificationChannel(playerNotificationChannel);

    NotificationChannelCompat transitionsNotificationChannel =
        new NotificationChannelCompat.Builder(NotificationChannels.TRANSITIONS,
            NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getResources().getString(R.string.notification_channel_transitions))
            .setVibrationEnabled(false)
            .build();
    notificationManager.createNotificationChannel(transitionsNotificationChannel);

    NotificationChannelCompat appUpdatesNotificationChannel =
        new NotificationChannelCompat.Builder(NotificationChannels.APP_UPDATES,
            NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getResources().getString(R.string.notification_channel_app_updates))
            .setVibrationEnabled(false)
            .build();
    notificationManager.createNotificationChannel(appUpdatesNotificationChannel);
  }

  /**
   * On API 33+ with notifications off at app level, this requests POST_NOTIFICATIONS and returns
   * without opening settings. Otherwise it opens the channel's settings when notifications are on
   * and a channel is given, the app's notification settings on API 26+, or the app details screen
   * below that.
   */
  public static void startNotificationsRequest(@NonNull Activity activity,
                                               @Nullable String forNotificationChannel) {
    Debug.v();

    // Passing null checks only the app-level switch, not any channel.
    boolean areNotificationsEnabled = areNotificationsEnabled(activity, null);
    if (supportsNotificationRuntimePermission() && !areNotificationsEnabled) {
      ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS },
          73);

      return;
    }

    Intent intent = new Intent();
    if (supportsNotificationChannels()) {
      if (areNotificationsEnabled && (forNotificationChannel != null)) {
        intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, forNotificationChannel);
      } else {
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      }

      intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
    } else {
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:" + activity.getPackageName()));
    }

    // If no activity resolves the settings intent, nothing opens and nothing is reported.
    ComponentName componentName = intent.resolveActivity(activity.getPackageManager());

    if (componentName != null) {
      activity.startActivity(intent);
    }
  }

  private static boolean supportsNotificationChannels() {
    // Notification Channels: API 26 (Android 8.0)
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  private static boolean supportsNotificationRuntimePermission() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }

  /**
   * Trace over successive calls, as (previous, current): (0,0)→(0,1)→(1,1)→(1,2)→(2,3)→(3,5), so
   * the waits run 1, 1, 2, 3 and 5 days. Each call also resets the last-viewed time to now.
   */
  public static void updateNotificationModalCoolDownState(@NonNull Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    int noticationModalPreviousCooldownDays = sharedPreferences.getInt(KEY_NOTIFICATION_MODAL_PREVIOUS_COOL_DOWN_DAYS, 0);
    int noticationModalCurrentCooldownDays = sharedPreferences.getInt(KEY_NOTIFICATION_MODAL_CURRENT_COOL_DOWN_DAYS, 0);

    // the cool down grows like a Fibonacci sequence, starting at one day
    int noticationModalNextCooldownDays = noticationModalCurrentCooldownDays != 0 ? noticationModalPreviousCooldownDays + noticationModalCurrentCooldownDays : 1;
    noticationModalPreviousCooldownDays = noticationModalCurrentCooldownDays;
    noticationModalCurrentCooldownDays = noticationModalNextCooldownDays;

    sharedPreferences.edit()
            .putLong(KEY_NOTIFICATION_MODAL_LAST_VIEWED_TIME, System.currentTimeMillis())
            .putInt(KEY_NOTIFICATION_MODAL_PREVIOUS_COOL_DOWN_DAYS, noticationModalPreviousCooldownDays)
            .putInt(KEY_NOTIFICATION_MODAL_CURRENT_COOL_DOWN_DAYS, noticationModalCurrentCooldownDays)
            .apply();
  }
}
