/*
 * Checks NotificationLimitManager's two ways of cancelling old notifications under Robolectric:
 * one reads the tray's active notifications, the other reads the OneSignal notification table.
 * Both tests pass 1 as the second argument, and every expected count fits a cap of 49 counting
 * that 1.
 */
package com.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationLimitTest {

    Context app;
    NotificationManager manager;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        OneSignal.startInit(app);
    }

    // Ids fall as `when` rises, so the oldest has the highest id.
    void post(int from, int to, boolean summary) {
        // from is inclusive and to exclusive, so post(1, 48, false) posts 47 notifications with
        // ids 999 down to 953.
        for (int i = from; i < to; i++) {
            manager.notify(1000 - i, new Notification.Builder(app, "c").setWhen(1000 + i)
                    .setGroup("g").setGroupSummary(summary).build());
        }
    }

    Set<Integer> shown() {
        Set<Integer> ids = new TreeSet<>();
        for (StatusBarNotification n : manager.getActiveNotifications()) ids.add(n.getId());
        return ids;
    }

    @Test
    public void oldestNonSummariesOverTheLimitAreCancelled() {
        post(0, 1, true);
        post(1, 48, false);
        // One summary and 47 others make 48, which is left untouched.
        NotificationLimitManager.clearOldestOverLimit(app, 1);
        assertEquals(48, shown().size());

        post(48, 52, false);
        // Four more make 52; the four oldest non-summaries, ids 999 to 996, go, while summary
        // 1000, though oldest of all, stays.
        NotificationLimitManager.clearOldestOverLimit(app, 1);
        Set<Integer> ids = shown();
        assertEquals(48, ids.size());
        assertTrue(ids.contains(1000));
        for (int i = 1; i < 5; i++) assertFalse(ids.contains(1000 - i));
    }

    @Test
    public void tablePathCancelsOldestRowsStillInTheTray() {
        post(0, 52, false);
        SQLiteDatabase db = OneSignalDbHelper.getInstance(app).getWritableDatabase();
        row(db, 1000, 1, 0);
        row(db, 999, 0, 1);
        for (int i = 2; i < 50; i++) row(db, 1000 - i, 0, 0);
        // This path counts table rows neither dismissed nor opened, not the tray: 48 such rows,
        // ids 998 to 951, leave all 52 posted notifications alone.
        NotificationLimitManager.clearOldestOverLimitFallback(app, 1);
        assertEquals(52, shown().size());

        row(db, 950, 0, 0);
        row(db, 949, 0, 0);
        // Two more live rows make 50, so the first two live rows inserted, 998 and 997, are
        // cancelled; dismissed 1000 and opened 999 are never candidates.
        NotificationLimitManager.clearOldestOverLimitFallback(app, 1);
        Set<Integer> ids = shown();
        assertEquals(50, ids.size());
        assertFalse(ids.contains(998) || ids.contains(997));
        assertTrue(ids.contains(1000) && ids.contains(999));
    }

    static void row(SQLiteDatabase db, int id, int dismissed, int opened) {
        ContentValues values = new ContentValues();
        values.put("android_notification_id", id);
        values.put("dismissed", dismissed);
        values.put("opened", opened);
        db.insert("notification", null, values);
    }
}
