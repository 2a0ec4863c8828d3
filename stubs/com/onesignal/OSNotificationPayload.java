// Stand-in for the OneSignal push service: the content of a notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
   /** Title. */
   public String title;
   /** Body. */
   public String body;
   /** Additional data; may be null. */
   public JSONObject additionalData;

   public OSNotificationPayload() {
   }
}
