// Stand-in for the OneSignal push service: the content of a notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
   /** Title. */
   public String d;
   /** Body. */
   public String e;
   /** Additional data; may be null. */
   public JSONObject f;

   public OSNotificationPayload() {
   }
}
