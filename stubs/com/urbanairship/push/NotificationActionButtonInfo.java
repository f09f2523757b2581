// Stand-in for Airship's NotificationActionButtonInfo (com.urbanairship.push, see UAirship): the
// button of a notification that was tapped.
package com.urbanairship.push;

/**
 * This stub holds nothing; Airship's class carries the button id.
 */
public class NotificationActionButtonInfo {
}
