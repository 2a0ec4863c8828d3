/*
 * Drives the alarm screens through the toolbar: choose a favourite on the set screen, pick time,
 * day and repeat, and read rows back on the list screen. It then fires the scheduled alarm through
 * ShadowAlarmManager and follows the broadcast to the main screen until the player plays that
 * station, checking the ALARM table on the way.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.devbrackets.android.playlistcore.data.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.manager.PlaylistManager;
import obdavia.tamilfmworld.models.FmItem;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    @Test
    public void alarmIsSetFromAFavouriteListedAndWhenItFiresPlaysItsStationOnce() throws Exception {
        MainActivity main = startWithFavourite();
        FmItem station = RadioUtils.favourites.get(0);
        Activity set = openAlarmSet(main);
        set.findViewById(R.id.setalarm).performClick();
        // Without a station chosen, setting is refused with a toast and nothing is scheduled.
        assertEquals("Please select a radio station !!", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        long now = System.currentTimeMillis();
        // Hour 12, minute 5, day 0, repeat off: a one-shot alarm, interval 0, at the next 12:05
        // within a day from now.
        ScheduledAlarm alarm = setAlarm(set, 12, 5, 0, false);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        assertEquals(0, alarm.interval);
        assertTrue(set.isFinishing());
        // The set screen closes itself, and the list shows 12 as 12 : 05 PM and day 0 as All Day.
        assertEquals(station.name + "|12 : 05 PM|All Day|Repeat Off", row(openAlarmList(main), 0));

        alarms().fireAlarm(alarm);
        MainActivity woken = wake();
        assertEquals(station.name, woken.fmNameText.getText().toString());
        // Once a one-shot alarm has fired, its ALARM row is gone.
        assertEquals(0, alarmRows());
    }

    @Test
    public void pastTimesMoveAheadRepeatingAlarmsStayAndRemovedOrStaleOnesGo() throws Exception {
        MainActivity main = startWithFavourite();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same numbering as the picker
        // values and the names below; on a Wednesday today is 4.
        int today = midnight.get(Calendar.DAY_OF_WEEK);
        ScheduledAlarm weekly = setAlarm(openAlarmSet(main), 0, 0, today, true);
        Calendar nextWeek = (Calendar) midnight.clone();
        nextWeek.add(Calendar.DAY_OF_YEAR, 7);
        // Today's midnight has passed, so a weekly alarm for today at 00:00 first fires seven days
        // on and repeats every 7 days.
        assertEquals(nextWeek.getTimeInMillis(), weekly.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.interval);
        ScheduledAlarm daily = setAlarm(openAlarmSet(main), 0, 0, 0, false);
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        // Day 0 at 00:00 falls on tomorrow's midnight.
        assertEquals(midnight.getTimeInMillis(), daily.triggerAtTime);

        Activity list = openAlarmList(main);
        String day = new String[] {"", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}[today];
        assertTrue(row(list, 0).endsWith("|12 : 00 AM|All Day|Repeat Off"));
        assertTrue(row(list, 1).endsWith("|12 : 00 AM|" + day + "|Repeat On"));

        alarms().fireAlarm(weekly);
        wake();
        // A repeating alarm keeps its row after firing.
        assertEquals(2, alarmRows());

        // Row 0 is the daily alarm; confirming its removal should delete its ALARM row and cancel
        // its system alarm.
        rows(list).getChildAt(0).findViewById(R.id.removebutton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the removed row to go", () -> rows(list).getChildCount() == 1);
        assertEquals(1, alarmRows());
        List<ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        // The one alarm left is the weekly one, known by its 7-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, left.get(0).interval);

        // The system no longer holds the weekly alarm (as after a reboot).
        weekly.operation.cancel();
        // Reopening the list is expected to drop alarms the system no longer holds, from the
        // screen and from the table.
        assertEquals(0, rows(openAlarmList(main)).getChildCount());
        assertEquals(0, alarmRows());
    }

    static MainActivity startWithFavourite() throws Exception {
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        // Adding it as a favourite puts it on the set screen, where setAlarm picks the first row.
        FmItem s = RadioUtils.popularStations.get(1);
        RadioUtils.addFavourite(main, s.id, s.name, s.url, s.genre, s.city, s.country, s.language, s.image);
        return main;
    }

    static Activity openAlarmList(MainActivity main) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_alarm, 0);
        return Host.next();
    }

    static Activity openAlarmSet(MainActivity main) throws Exception {
        openAlarmList(main).findViewById(R.id.setalarm).performClick();
        return Host.next();
    }

    static ScheduledAlarm setAlarm(Activity set, int hour, int minute, int day, boolean repeat) {
        // Alarms are copied before and diffed after, so exactly one new alarm must come from this
        // press.
        List<ScheduledAlarm> before = new ArrayList<>(alarms().getScheduledAlarms());
        // Row 0 chooses the station; the TimePicker takes a 24-hour hour, so 12 is noon and 0 is
        // midnight.
        rows(set).getChildAt(0).performClick();
        ((TimePicker) set.findViewById(R.id.choosetime)).setHour(hour);
        ((TimePicker) set.findViewById(R.id.choosetime)).setMinute(minute);
        ((NumberPicker) set.findViewById(R.id.daypicker)).setValue(day);
        if (repeat) {
            set.findViewById(R.id.repeat).performClick();
        }
        set.findViewById(R.id.setalarm).performClick();
        List<ScheduledAlarm> added = new ArrayList<>(alarms().getScheduledAlarms());
        added.removeAll(before);
        assertEquals(1, added.size());
        return added.get(0);
    }

    static MainActivity wake() throws Exception {
        // Idling delivers the fired broadcast, which starts the splash with PLAY and the alarm's
        // station extras.
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("PLAY", splash.getStringExtra("PLAY"));
        MainActivity main = Host.startApp(splash);
        PlaylistManager player = ((App) Host.app()).getPlaylistManager();
        Host.waitFor("the alarm's station to play", () -> player.getCurrentPlaybackState() == PlaybackState.PLAYING);
        // The played item's id must be the fmid the alarm carried.
        assertEquals(splash.getStringExtra("fmid"), player.getCurrentItem().id);
        return main;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    static RecyclerView rows(Activity activity) {
        // Running 100 ms of the main looper lets the list bind its rows before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    static String row(Activity list, int i) {
        View row = rows(list).getChildAt(i);
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.fm_name, R.id.alarmhour, R.id.alarmday, R.id.alarmrepeat}) {
            text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    static int alarmRows() {
        // Counts ALARM rows straight from the app's database; try-with-resources closes the
        // cursor.
        try (Cursor rows = Host.app().openOrCreateDatabase(RadioUtils.databaseName, 0, null).rawQuery("SELECT ID FROM ALARM", null)) {
            return rows.getCount();
        }
    }
}
