// Stand-in for the OneSignal push service: what the opened handler gets when a notification is tapped.
package com.onesignal;

public class OSNotificationOpenResult {
   /** The notification that was opened. */
   public OSNotification notification;

   public OSNotificationOpenResult() {
   }
}
