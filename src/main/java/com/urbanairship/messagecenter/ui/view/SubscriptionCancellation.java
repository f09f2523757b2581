/*
 * Handle with one cancel method, for stopping a subscription.
 */
package com.urbanairship.messagecenter.ui.view;

public interface SubscriptionCancellation {
   void cancel();
}
