// Stand-in for the OneSignal push service: reading the notifications now in the tray.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

class OneSignalNotificationManager {

   /** The notifications now in the tray (API 23+); an empty array below 23. */
   static StatusBarNotification[] getActiveNotifications(Context context) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
         return new StatusBarNotification[0];
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager == null)
         return new StatusBarNotification[0];
      StatusBarNotification[] active = manager.getActiveNotifications();
      return active != null ? active : new StatusBarNotification[0];
   }
}
