/*
 * Keeps the notification tray under a cap of 49 by cancelling the oldest notifications before new
 * ones are shown. clearOldestOverLimit is the entry point: on Android M and later it reads the
 * live tray, and on older versions, or when that path throws, it reads OneSignal's notification
 * table instead. Both paths compute how many to cancel as the current count minus the cap plus the
 * incoming count. They then cancel oldest first through OneSignal.cancelNotification until that
 * many are gone.
 */
package com.onesignal;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class will remove old notifications after the users tray hits the limit.
 */
class NotificationLimitManager {

   // 'additional' - Additional notifications that are about to be shown.
   static void clearOldestOverLimit(Context context, int additional) {
      // Any Throwable from the tray path, not only an older SDK level, sends the work to the
      // database path, which catches and logs its own errors.
      try {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            clearOldestOverLimitStandard(context, additional);
         else
            clearOldestOverLimitFallback(context, additional);
      } catch (Throwable t) { // In case something really bad happens
         clearOldestOverLimitFallback(context, additional);
      }
   }

   static void clearOldestOverLimitStandard(Context context, int toShow) {
      StatusBarNotification[] activeNotifications = OneSignalNotificationManager.getActiveNotifications(context);
      // Example: 52 active, cap 49 and 1 to show gives 52 - 49 + 1 = 4 to cancel, while 48 active
      // and 1 to show gives 0, so nothing is cancelled.
      int numberOfNotifications = (activeNotifications.length - getMaxNumberOfNotificationsInt()) + toShow;

      // Under the limit already return.
      if (numberOfNotifications < 1)
         return;

      // Sort the oldest first.
      SortedMap<Long, Integer> sortedMap = new TreeMap<>();
      // Group summaries still count in the total above but are never cancelled here. The TreeMap
      // orders by post time ascending, and notifications sharing the same when value keep only the
      // id put last.
      for (StatusBarNotification notification : activeNotifications) {
         // Group summaries are left out
         if (isGroupSummary(notification))
            continue;

         sortedMap.put(notification.getNotification().when, notification.getId());
      }

      for (Map.Entry<Long, Integer> entry : sortedMap.entrySet()) {
         OneSignal.cancelNotification(entry.getValue());
         numberOfNotifications -= 1;
         // Stops once enough are cancelled; if the map holds fewer entries than needed, the loop
         // ends with the count still positive.
         if (numberOfNotifications <= 0)
            break;
      }
   }

   static void clearOldestOverLimitFallback(Context context, int toShow) {
      OneSignalDbHelper notificationDatabase = OneSignalDbHelper.getInstance(context);
      Cursor cursor = null;

      try {
         // Rows come back in ascending _id order and are limited to the cap plus toShow, so the
         // count below never exceeds that limit and at most 2 × toShow rows get cancelled.
         cursor = notificationDatabase
                      .getReadableDbWithRetries()
                      .query(
                          "notification",
                          new String[]{"android_notification_id"},
                          OneSignalDbHelper.recentUninteractedWithNotificationsWhere().toString(),
                          null,
                          null,
                          null,
                          "_id",
                          String.valueOf(getMaxNumberOfNotificationsInt() + toShow)
                      );

         // Under the limit already return.
         int numberOfNotifications = (cursor.getCount() - getMaxNumberOfNotificationsInt()) + toShow;
         if (numberOfNotifications < 1)
            return;

         while (cursor.moveToNext()) {
            int androidNotificationIdIndex = cursor.getColumnIndex("android_notification_id");
            int androidNotificationId = cursor.getInt(androidNotificationIdIndex);

            OneSignal.cancelNotification(androidNotificationId);
            numberOfNotifications -= 1;
            if (numberOfNotifications <= 0)
               break;
         }
      }
      catch (Throwable t) {
         OneSignal.Log(OneSignal.LOG_LEVEL.ERROR, "Error clearing oldest notifications over limit! ", t);
      }
      finally {
         // Runs on every exit, including the early return when already under the limit.
         if (cursor != null && !cursor.isClosed())
            cursor.close();
      }
   }

   static boolean isGroupSummary(StatusBarNotification notification) {
      return (notification.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0;
   }

   private static int getMaxNumberOfNotificationsInt() {
      return 49;
   }
}
