/*
 * Checks the splash screen when Host.online() is not called. It shows the offline layout, and each
 * retry press counts another try, briefly restores the splash layout and then changes the button
 * and message text. No next activity is started.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obdavia.saintvincentfmworld.R;

@RunWith(RobolectricTestRunner.class)
public class SplashOfflineTest {

    @Test
    public void noConnectionShowsTheOfflineLayoutAndEachRetryChecksAgain() throws Exception {
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent(Host.app(), SplashActivity.class));
        // Four tries in all: the first from the launch, three from retry presses, and the third
        // retry switches the message to the settings hint.
        assertEquals("RETRY No internet connection.", offline(splash, 1));
        assertEquals("RETRY AGAIN (1) No internet connection. Retry failed :(", retry(splash, 2));
        assertEquals("RETRY AGAIN (2) No internet connection. Retry failed :(", retry(splash, 3));
        assertEquals("RETRY AGAIN (3) No internet connection. Please check your internet settings !!", retry(splash, 4));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    static String retry(SplashActivity splash, int tries) throws Exception {
        splash.findViewById(R.id.retry).performClick();
        // Right after the press the splash layout is back and the offline layout hidden, before
        // the new check has finished.
        assertEquals(View.VISIBLE, splash.splashLayout.getVisibility());
        assertEquals(View.GONE, splash.noInternetLayout.getVisibility());
        return offline(splash, tries);
    }

    static String offline(SplashActivity splash, int tries) throws Exception {
        // Waits on retryCount and not on the views, since the layouts switch back only once the
        // check completes.
        Host.waitFor("try " + tries, () -> splash.retryCount == tries);
        assertEquals(View.GONE, splash.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, splash.noInternetLayout.getVisibility());
        return ((TextView) splash.findViewById(R.id.retry)).getText() + " "
                + ((TextView) splash.findViewById(R.id.retry_text)).getText();
    }
}
