// Stand-in for the OneSignal push service: hands a tapped notification on to the app.
package com.onesignal;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tapped notification travels in the extras of the intent that opens NotificationOpenedActivity:
 * <ul>
 *   <li>"title"  (String) the title, OSNotificationPayload.title;</li>
 *   <li>"alert"  (String) the body, OSNotificationPayload.body;</li>
 *   <li>"custom" (String, optional) the additional data as a JSON object string,
 *       OSNotificationPayload.additionalData (null when absent or not valid JSON).</li>
 * </ul>
 * The notification is kept as OneSignal's pending opened notification and the app's launch
 * activity is started; the app's init (OneSignal.Builder.init()) hands it to the opened handler.
 */
class NotificationOpenedProcessor {

   static final String EXTRA_TITLE = "title";
   static final String EXTRA_ALERT = "alert";
   static final String EXTRA_CUSTOM = "custom";

   static void processFromContext(Context context, Intent intent) {
      if (intent == null)
         return;

      OSNotificationPayload payload = new OSNotificationPayload();
      payload.title = intent.getStringExtra(EXTRA_TITLE);
      payload.body = intent.getStringExtra(EXTRA_ALERT);
      String custom = intent.getStringExtra(EXTRA_CUSTOM);
      if (custom != null) {
         try {
            payload.additionalData = new JSONObject(custom);
         } catch (JSONException e) {
            OneSignal.Log(OneSignal.LOG_LEVEL.ERROR, "Notification custom data is not a JSON object", e);
         }
      }

      OSNotification notification = new OSNotification();
      notification.payload = payload;
      OSNotificationOpenResult result = new OSNotificationOpenResult();
      result.notification = notification;
      OneSignal.setPendingOpened(result);

      Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      if (launch != null) {
         launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(launch);
      }
   }
}
