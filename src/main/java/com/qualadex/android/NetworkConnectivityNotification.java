/*
 * Listener told about connectivity changes, where true means online.
 */
package com.qualadex.android;

public interface NetworkConnectivityNotification {
  void networkStatusChanged(boolean isOnline);
}
