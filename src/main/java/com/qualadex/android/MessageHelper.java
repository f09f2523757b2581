/*
 * Wraps the Airship message center inbox: fetching and filtering messages, opening one message or
 * the list through FragmentFactory, deleting, and reporting these actions to Analytics. Opening or
 * deleting a message ends with a local broadcast of BROADCAST_MESSAGES_STATUS_UPDATED for any
 * receiver registered with LocalBroadcastManager. loadMessages is asynchronous: it fetches, reads
 * the pending inbox result, then hands a filtered list back on the UI thread through Callback.
 * Navigation and callback delivery cast the Context to Activity, so callers pass an Activity.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class MessageHelper {
  // region Interfaces

  public interface Callback {
    /**
     * Receives the non-deleted, non-expired messages on the UI thread. oldestMessageDays is the
     * smallest age in whole days among them, or Long.MAX_VALUE when the list is empty.
     */
    void onCompleted(@NonNull ArrayList<Message> messages, boolean hasUnreadMessages,
        long oldestMessageDays);
  }

  // endregion

  @Retention(RetentionPolicy.SOURCE)
  public @interface MessageAttributes {
    /**
     * Keys looked up in a message's extras map.
     */
    String IMAGE_URL = "image_url";
    String IMPORTANT = "important";
  }

  // region Constants and Variables

  public static final String ARGS_FORCE_SYNC = "args_force_sync";
  public static final String ARGS_MESSAGE_NOTIFICATION = "args_message_notification";

  /**
   * Exactly 22 characters, each a letter, digit, hyphen or underscore. isValidKey applies it to
   * non-null keys.
   */
  public static final Pattern AIRSHIP_KEY_PATTERN = Pattern.compile("^[a-zA-Z0-9\\-_]{22}$");

  public static final String AIRSHIP_DEFAULT_KEY = "0000000000000000000000";

  public static final String BROADCAST_MESSAGES_STATUS_UPDATED =
      "com.gwhizmobile.mghpretestneurology.MESSAGES_STATUS_UPDATED";

  // endregion

  public static void checkImportantMessages(@NonNull Context context,
                                            @NonNull ArrayList<Message> messages) {
    Debug.v();

    // Every qualifying message is opened in turn, so several unread important messages lead to
    // several navigations. Boolean.parseBoolean accepts only "true", ignoring case, and a missing
    // value counts as false.
    for (Message message : messages) {
      Map<String, String> extras = message.getExtras();

      if (extras != null) {
        String important = extras.get(MessageAttributes.IMPORTANT);
        Debug.v("Important: %s; Read: %s", important, message.isRead());

        if (Boolean.parseBoolean(important) && !message.isRead() &&
            !message.isExpired() && !message.isDeleted()) {
          openMessage(context, message, R.string.event_viewed_message);
        }
      }
    }
  }

  private static void completedMessagesLoading(@NonNull Context context,
      @NonNull ArrayList<Message> messages, boolean hasUnreadMessages, long oldestMessageDays,
      @Nullable Callback callback) {
    Debug.v();

    // With no callback the results are dropped. Otherwise delivery is posted with runOnUiThread,
    // so the callback may touch views directly.
    if (callback != null) {
      ((Activity)context).runOnUiThread(() -> callback.onCompleted(messages, hasUnreadMessages,
          oldestMessageDays));
    }
  }

  public static void deleteMessage(@NonNull Context context, @NonNull Message message) {
    Debug.v();

    message.delete();

    sendBroadcastForMessageStatusChanged(context);

    HashMap<String, String> messageCenterProperties = new HashMap<>();
    // Only the id and title are reported for a removed message.
    messageCenterProperties.put(context.getString(R.string.property_message_id), message.getId());
    messageCenterProperties.put(context.getString(R.string.property_message_title),
        message.getTitle());

    Analytics.getInstance().trackEvent(R.string.event_removed_message, messageCenterProperties);
  }

  public static boolean isValidKey(@Nullable String key) {
    return (key != null) && AIRSHIP_KEY_PATTERN.matcher(key).matches();
  }

  public static void loadMessages(@NonNull Context context, boolean trackReceived,
      @Nullable Callback callback) {
    Debug.v();

    // When Airship is not initialized nothing is fetched and the callback is never called, so
    // callers must not wait on it.
    if (Analytics.getInstance().isAirshipInitialized()) {
      MessageCenter.shared().getInbox().fetchMessages(success -> {
        Debug.v("Airship fetch messages success: %b", success);

        // The inbox is read after the fetch whatever its success flag, so a failed fetch still
        // reports the messages the inbox already holds.
        MessageCenter.shared().getInbox().getMessagesPendingResult()
            .addResultCallback(messages -> {
          ArrayList<Message> resultMessages = new ArrayList<>();
          boolean hasUnreadMessages = false;
          long now = System.currentTimeMillis();
          // Despite the name, this keeps the minimum age, which belongs to the newest message. For
          // example, messages sent 3 days and 12 hours ago give ages 3 and 0, because toDays
          // truncates, so 0 is reported.
          long oldestMessageDays = Long.MAX_VALUE;

          if (messages != null) {
            Debug.v("messages: %d", messages.size());

            for (Message message : messages) {
              // Deleted and expired messages are neither counted nor returned, and they never set
              // hasUnreadMessages.
              if (!message.isDeleted() && !message.isExpired()) {
                long messageDays = TimeUnit.MILLISECONDS.toDays(now - message.getSentDate().getTime());

                if (messageDays < oldestMessageDays) {
                  oldestMessageDays = messageDays;
                }

                resultMessages.add(message);

                if (!message.isRead()) {
                  hasUnreadMessages = true;

                  if (trackReceived) {
                    // applying tracking for new unread messages only
                    HashMap<String, String> messageCenterProperties = new HashMap<>();
                    messageCenterProperties.put(context.getString(R.string.property_message_id),
                        message.getId());

                    messageCenterProperties.put(context.getString(R.string.property_message_title),
                        message.getTitle());

                    Analytics.getInstance().trackEvent(R.string.event_received_message,
                        messageCenterProperties);
                  }
                }
              }
            }
          }

          completedMessagesLoading(context, resultMessages, hasUnreadMessages, oldestMessageDays,
              callback);
        });
      });
    }
  }

  @NonNull
  public static String normalizeAirshipKey(@NonNull String key) {
    // Lowercases with the default locale and turns spaces, hyphens and dots into underscores, so
    // "My-Key.v2" becomes "my_key_v2". replaceAll takes a regex, which is why the dot is escaped.
    return key.toLowerCase(Locale.getDefault())
        .replaceAll(" ", "_")
        .replaceAll("-", "_")
        .replaceAll("\\.", "_");
  }

  /**
   * Pass 0 as analyticsEvent to open without tracking. Any other value is the string resource
   * passed to trackEvent.
   */
  public static void openMessage(@NonNull Context context, @NonNull Message message,
                                 @StringRes int analyticsEvent) {
    Debug.v("message: %s", message);

    NavigationItemAsset navigationItem = new NavigationItemAsset();
    navigationItem.setNavigationDestination("internal_message");

    Bundle bundle = navigationItem.getExtraBundle();
    bundle.putString("key_message_id", message.getId());

    FragmentFactory.setFragment((Activity)context, navigationItem);

    sendBroadcastForMessageStatusChanged(context);

    if (analyticsEvent != 0) {
      trackOpenMessageEvent(context, message, analyticsEvent);
    }
  }

  public static void openMessages(@NonNull Context context) {
    Debug.v();

    openMessages(context, 0);
  }

  /**
   * The one-argument overload passes 0. The index travels in the extra bundle under
   * key_starting_index.
   */
  public static void openMessages(@NonNull Context context, int startingIndex) {
    Debug.v();

    NavigationItemAsset navigationItem = new NavigationItemAsset();
    navigationItem.setNavigationDestination("messages");

    Bundle bundle = navigationItem.getExtraBundle();
    bundle.putInt("key_starting_index", startingIndex);

    FragmentFactory.setFragment((Activity)context, navigationItem);
  }

  /**
   * Because this goes through LocalBroadcastManager, only receivers registered inside this process
   * get the broadcast.
   */
  public static void sendBroadcastForMessageStatusChanged(@NonNull Context context) {
    Debug.v();

    Intent intent = new Intent(MessageHelper.BROADCAST_MESSAGES_STATUS_UPDATED);

    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
    localBroadcastManager.sendBroadcast(intent);
  }

  public static void trackOpenMessageEvent(@NonNull Context context, @NonNull Message message,
                                           @StringRes int analyticsEvent) {
    Debug.v();

    HashMap<String, String> messageCenterProperties = new HashMap<>();
    messageCenterProperties.put(context.getString(R.string.property_message_id), message.getId());
    messageCenterProperties.put(context.getString(R.string.property_message_title),
        message.getTitle());

    Analytics.getInstance().trackEvent(analyticsEvent, messageCenterProperties);
  }
}
