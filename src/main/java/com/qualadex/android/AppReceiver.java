package com.qualadex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the taps on and dismissals of the app's own push notifications (the transition
 * notifications of {@link TransitionHelper}).
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.v("intent: %s", intent);
        if (TransitionHelper.PUSH_NOTIFICATION_TRANSITION_ACTION.equals(intent.getAction())) {
            TransitionHelper.pushNotificationAction(context, intent);
        }
    }
}
