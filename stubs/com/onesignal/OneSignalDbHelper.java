// Stand-in for the OneSignal push service: the notification database (table "notification").
package com.onesignal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class OneSignalDbHelper extends SQLiteOpenHelper {

   private static final String DATABASE_NAME = "OneSignal.db";
   private static final int DATABASE_VERSION = 1;

   private static OneSignalDbHelper instance;

   private final Context context;

   private OneSignalDbHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      this.context = context;
   }

   /** The one shared instance (made again only if the application context changes). */
   static synchronized OneSignalDbHelper getInstance(Context context) {
      Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
      if (instance == null || instance.context != appContext)
         instance = new OneSignalDbHelper(appContext);
      return instance;
   }

   synchronized SQLiteDatabase getReadableDbWithRetries() {
      // This makes one attempt, unlike OneSignal, which retries while the database is locked.
      return getReadableDatabase();
   }

   /** Where clause for notifications still shown in the tray. */
   static StringBuilder recentUninteractedWithNotificationsWhere() {
      return new StringBuilder("dismissed = 0 AND opened = 0");
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE notification ("
                 + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                 + "android_notification_id INTEGER, "
                 + "dismissed INTEGER DEFAULT 0, "
                 + "opened INTEGER DEFAULT 0)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Only version 1 exists.
   }
}
