// Stand-in for the OneSignal push service: a notification as the app's handlers receive it.
package com.onesignal;

public class OSNotification {
   /** The payload: title, body and additional data. */
   public OSNotificationPayload payload;

   public OSNotification() {
   }
}
