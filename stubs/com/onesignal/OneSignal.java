// Stand-in for the OneSignal push service: the entry point (builder and init, tags, handlers, the arrival of a notification).
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no push server here. Init stores the handlers; an opened notification that z kept
 * pending reaches the opened handler inside init; received(...) plays the push service's part
 * when a notification arrives while the app is in front.
 */
public class OneSignal {

   /** Application context that b(context) stores; bb uses it to reach the NotificationManager. */
   static Context appContext;

   /** Tags sent with a(key, value), kept in memory only. */
   static final Map<String, String> tags = new HashMap<>();

   static NotificationOpenedHandler openedHandler;
   static NotificationReceivedHandler receivedHandler;

   /** An opened notification that z kept until init hands it to the opened handler. */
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

   /** Starts the init chain; keeps the application context. */
   public static Builder b(Context context) {
      appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
      return new Builder();
   }

   /** Sends a tag: no push server here, so it is only kept in memory. */
   public static void a(String key, String value) {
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

   /** Called by z: keeps the opened notification until init hands it on. */
   static void setPendingOpened(OSNotificationOpenResult result) {
      pendingOpened = result;
   }

   public static class Builder {
      OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.None;
      boolean subscriptionSetting;
      NotificationOpenedHandler opened;
      NotificationReceivedHandler received;

      Builder() {
      }

      public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
         displayOption = option;
         return this;
      }

      /** A subscription setting; only stored. */
      public Builder a(boolean setting) {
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
      public void a() {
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
