/*
 * Checks when the rate dialog appears across repeated app launches, writing the "apprater"
 * preferences directly to age the first launch date. launch() starts the app from the splash
 * screen and returns the dialog only when a new one appeared, and press() clicks a button of that
 * dialog by its text.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateReminderTest {

    @Test
    public void rateDialogFromTheThirdLaunchADayAfterTheFirstUntilRated() throws Exception {
        Host.online();
        SharedPreferences rater = Host.app().getSharedPreferences("apprater", 0);
        assertNull(launch());
        assertNull(launch());
        assertNull(launch());
        // Back-dating the first launch by a day plus a minute (86,400,000 + 60,000 ms) passes the
        // one-day wait, so the fourth launch shows the dialog.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 86400000L - 60000).commit();
        Dialog rate = launch();
        assertEquals("Rate FM Radio", shadowOf(rate).getTitle());
        press(rate, "Remind me later");
        assertFalse(rate.isShowing());

        // "Remind me later" does not stop the next launch from showing it again; rating sets
        // "rated", opens the store, and no later launch shows it.
        press(launch(), "Rate FM Radio");
        assertTrue(rater.getBoolean("rated", false));
        assertEquals("market://details?id=obdavia.saintvincentfmworld",
                shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertNull(launch());

        // Clearing the preferences restarts the launch count, so even with a back-dated first
        // launch the second launch after the clear shows nothing.
        rater.edit().clear().commit();
        assertNull(launch());
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 86400000L - 60000).commit();
        assertNull(launch());
    }

    static Dialog launch() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        Host.startApp(new Intent(Host.app(), SplashActivity.class));
        Dialog after = ShadowDialog.getLatestDialog();
        // Compares by identity; an unchanged latest dialog means this launch showed none.
        return after == before ? null : after;
    }

    static void press(Dialog dialog, String button) {
        // The buttons are expected as TextViews inside the content view's first child; every child
        // whose text matches is clicked.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(button)) {
                buttons.getChildAt(i).performClick();
            }
        }
    }
}
