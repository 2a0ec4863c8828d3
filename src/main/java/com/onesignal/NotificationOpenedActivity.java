/*
 * Passes each launching or re-delivered intent to NotificationOpenedProcessor and then finishes at
 * once, so no screen stays open.
 */
package com.onesignal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the launching intent on and closes right away.
 */
public class NotificationOpenedActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      NotificationOpenedProcessor.processFromContext(this, getIntent());
      finish();
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Covers an instance that is already running, so a second open is still processed.
      NotificationOpenedProcessor.processFromContext(this, intent);
      finish();
   }
}
