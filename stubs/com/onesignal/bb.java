// Stand-in for the OneSignal push service: cancelling a shown notification, and logging.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

class bb {

   enum k {
      NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
   }

   private static final String TAG = "OneSignal";

   /** Cancels that notification through the NotificationManager of the context OneSignal.b stored. */
   static void a(int androidNotificationId) {
      Context context = OneSignal.appContext;
      if (context == null) {
         a(k.ERROR, "No context to cancel notification " + androidNotificationId + " with", null);
         return;
      }
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager != null)
         manager.cancel(androidNotificationId);
   }

   static void a(k level, String message, Throwable t) {
      switch (level) {
         case VERBOSE:
            Log.v(TAG, message, t);
            break;
         case DEBUG:
            Log.d(TAG, message, t);
            break;
         case INFO:
            Log.i(TAG, message, t);
            break;
         case WARN:
            Log.w(TAG, message, t);
            break;
         case ERROR:
         case FATAL:
            Log.e(TAG, message, t);
            break;
         default: // NONE
            break;
      }
   }
}
