// Stand-in for Localytics' AnalyticsListenerAdapter (com.localytics.androidx, served only from
// Localytics' own repository): the session callbacks the app may override.
package com.localytics.androidx;

public class AnalyticsListenerAdapter {

    public void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume) {
    }
}
