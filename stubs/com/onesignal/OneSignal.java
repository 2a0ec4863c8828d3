// Stand-in for the OneSignal push service: the entry point (builder and init, tags, handlers, the arrival of a notification,
// cancelling a shown notification, and logging).
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no push server here. Init stores the handlers; an opened notification that
 * NotificationOpenedProcessor kept pending reaches the opened handler inside init; received(...)
 * plays the push service's part when a notification arrives while the app is in front.
 */
public class OneSignal {

   /** Application context that startInit stores; cancelNotification uses it to reach the NotificationManager. */
   static Context appContext;

   /** Tags sent with sendTag, kept in memory only. */
   static final Map<String, String> tags = new HashMap<>();

   static NotificationOpenedHandler openedHandler;
   static NotificationReceivedHandler receivedHandler;

   /** An opened notification that NotificationOpenedProcessor kept until init hands it to the opened handler. */
   static OSNotificationOpenResult pendingOpened;

   public interface NotificationOpenedHandler {
      void notificationOpened(OSNotificationOpenResult result);
   }

   public interface NotificationReceivedHandler {
      void notificationReceived(OSNotification notification);
   }

   public enum OSInFocusDisplayOption {
      None, Notification
   }

   enum LOG_LEVEL {
      NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
   }

   private static final String TAG = "OneSignal";

   /** Starts the init chain; keeps the application context. */
   public static Builder startInit(Context context) {
      appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
      return new Builder();
   }

   /** Sends a tag: no push server here, so it is only kept in memory. */
   public static void sendTag(String key, String value) {
      synchronized (tags) {
         tags.put(key, value);
      }
   }

   /**
    * What the push service does when a notification arrives while the app is in front: hands it
    * to the received handler set at init, if any. Tests call this.
    */
   public static void received(OSNotification notification) {
      NotificationReceivedHandler handler = receivedHandler;
      if (handler != null)
         handler.notificationReceived(notification);
   }

   /** Called by NotificationOpenedProcessor: keeps the opened notification until init hands it on. */
   static void setPendingOpened(OSNotificationOpenResult result) {
      pendingOpened = result;
   }

   /** Cancels that notification through the NotificationManager of the context startInit stored. */
   public static void cancelNotification(int androidNotificationId) {
      Context context = appContext;
      if (context == null) {
         Log(LOG_LEVEL.ERROR, "No context to cancel notification " + androidNotificationId + " with", null);
         return;
      }
      // This only cancels the tray entry; OneSignal also marks the stored notification dismissed.
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager != null)
         manager.cancel(androidNotificationId);
   }

   /**
    * This logs every level but NONE, unlike OneSignal, which filters by its set level.
    */
   static void Log(LOG_LEVEL level, String message, Throwable t) {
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

   public static class Builder {
      OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.None;
      boolean subscriptionSetting;
      NotificationOpenedHandler opened;
      NotificationReceivedHandler received;

      Builder() {
      }

      /**
       * Only stored, unlike OneSignal, where this option decides whether a notification shows
       * while the app is in front.
       */
      public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
         displayOption = option;
         return this;
      }

      /** A subscription setting; only stored. */
      public Builder unsubscribeWhenNotificationsAreDisabled(boolean setting) {
         subscriptionSetting = setting;
         return this;
      }

      public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
         opened = handler;
         return this;
      }

      public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
         received = handler;
         return this;
      }

      /**
       * Init: stores the handlers and, when an opened notification is pending, hands it to the
       * opened handler here, before returning, then clears it.
       */
      public void init() {
         openedHandler = opened;
         receivedHandler = received;

         OSNotificationOpenResult pending = pendingOpened;
         if (pending != null && opened != null) {
            pendingOpened = null;
            opened.notificationOpened(pending);
         }
      }
   }
}
