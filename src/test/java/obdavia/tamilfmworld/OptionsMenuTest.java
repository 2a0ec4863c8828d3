/*
 * Exercises the toolbar's options menu: the sleep timer, the theme picker and the alarm, share and
 * exit items. menu() performs an item and returns the latest dialog, idling the main looper on
 * both sides of the action, and press() clicks a dialog button and idles again. idleFor advances
 * the main looper's clock, so the sleep timer can be made to fire without waiting in real time.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.devbrackets.android.playlistcore.data.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.manager.PlaylistManager;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    @Test
    public void sleepTimerStopsPlaybackWhenItFiresAndStopCancelsIt() throws Exception {
        // These are static RadioUtils fields, so they are set before launch to give the timer
        // dialog a known starting state.
        RadioUtils.sleepIndex = 0;
        RadioUtils.sleepMillis = 300000;
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        PlaylistManager player = ((App) Host.app()).getPlaylistManager();
        main.findViewById(R.id.playbutton).performClick();
        Host.waitFor("playing", () -> player.getCurrentPlaybackState() == PlaybackState.PLAYING);

        // Choosing list item 1 and then the negative button starts a timer that fires between 9
        // minutes and 10 minutes 1 second: playback is still on after 9 minutes and stopped after
        // 61 seconds more.
        AlertDialog timer = (AlertDialog) menu(main, R.id.action_sleep);
        timer.getListView().performItemClick(null, 1, 1);
        press(timer, DialogInterface.BUTTON_NEGATIVE);
        idleFor(Duration.ofMinutes(9));
        assertEquals(PlaybackState.PLAYING, player.getCurrentPlaybackState());
        idleFor(Duration.ofSeconds(61));
        assertEquals(PlaybackState.STOPPED, player.getCurrentPlaybackState());

        main.findViewById(R.id.playbutton).performClick();
        Host.waitFor("playing again", () -> player.getCurrentPlaybackState() == PlaybackState.PLAYING);
        // The negative press starts the timer again and the positive press on a fresh dialog
        // cancels it, so playback lasts past 11 minutes.
        press((AlertDialog) menu(main, R.id.action_sleep), DialogInterface.BUTTON_NEGATIVE);
        press((AlertDialog) menu(main, R.id.action_sleep), DialogInterface.BUTTON_POSITIVE);
        idleFor(Duration.ofMinutes(11));
        assertEquals(PlaybackState.PLAYING, player.getCurrentPlaybackState());
    }

    @Test
    public void themeIsSavedAndAppliedAndTheOtherItemsOpenTheirScreens() throws Exception {
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        // Counting down from 9 leaves bg_1 as the last choice, so the saved theme is 1 and the
        // alarm screen opened afterwards uses bg_1; each choice is applied to the main layout and
        // the navigation view at once.
        for (int i = 9; i >= 1; i--) {
            menu(main, R.id.action_theme).findViewById(id("bg_" + i, "id")).performClick();
            assertEquals(id("bg_" + i, "drawable"), background(main, R.id.main_layout));
            assertEquals(id("bg_" + i, "drawable"), background(main, R.id.nav_view));
        }
        assertEquals(1, main.getSharedPreferences("SETTINGS", 0).getInt("theme", 0));
        menu(main, R.id.action_alarm);
        Activity alarms = Host.next();
        assertTrue(alarms instanceof AlarmListActivity);
        assertEquals(R.drawable.bg_1, background(alarms, R.id.main_layout));

        menu(main, R.id.action_share);
        // The share item starts a chooser, and the send intent itself is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=obdavia.saintvincentfmworld"));

        // Yes ends the process with System.exit, so only Background and Review are pressed here.
        press((AlertDialog) menu(main, R.id.action_exit), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        press((AlertDialog) menu(main, R.id.action_exit), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=obdavia.saintvincentfmworld",
                shadowOf(Host.app()).getNextStartedActivity().getDataString());
    }

    /**
     * The first idle runs pending main-thread work before the item is performed, and the second
     * lets any dialog it opens be shown; callers whose item starts an activity ignore the returned
     * dialog.
     */
    static android.app.Dialog menu(Activity activity, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Resolves a resource by name within the app's package; Resources.getIdentifier returns 0 when
     * no such resource exists.
     */
    static int id(String name, String type) {
        return Host.app().getResources().getIdentifier(name, type, Host.app().getPackageName());
    }

    /**
     * Returns the resource id that the view's background drawable was created from, as recorded by
     * Robolectric's shadow.
     */
    static int background(Activity activity, int view) {
        return shadowOf(activity.findViewById(view).getBackground()).getCreatedFromResId();
    }
}
