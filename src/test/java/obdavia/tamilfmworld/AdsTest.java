/*
 * Checks the two ways ads go away: a paid remove-ads purchase hides the banner on the main screen
 * and the screens it opens until consumed, and a rewarded video hides it for the day, but only
 * once the video has loaded.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import obdavia.saintvincentfmworld.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerOnEachScreenUntilAPaidRemoveAdsAndConsumeBringsItBack() throws Exception {
        // These statics outlive a test, so both start false to begin with banners showing.
        RadioUtils.adsHidden = false;
        RadioUtils.noAdToday = false;
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        assertTrue(hasBanner(main));
        main.findViewById(R.id.popular_more).performClick();
        assertTrue(hasBanner(Host.next()));
        main.findViewById(R.id.smallPlayer).performClick();
        assertTrue(hasBanner(Host.next()));

        // The remove-ads action is expected to bring up a fresh MainActivity; unbought, the banner
        // and the menu item both stay.
        main = (MainActivity) menu(main, R.id.action_removeads);
        assertTrue(hasBanner(main));
        assertNotNull(item(main, R.id.action_removeads));

        // Marks the SKU from resources as owned, so the purchase that follows is expected to
        // report it owned and AdManager's listener then sets adsHidden and hides the ad layout.
        InAppBilling.markBought(main.getString(R.string.SKU_REMOVE_ADS));
        MainActivity paid = (MainActivity) menu(main, R.id.action_removeads);
        // main, not paid, is checked because the purchase listener hides the layout of the
        // activity held in RadioUtils when it ran.
        assertEquals(View.GONE, main.findViewById(R.id.adlayout).getVisibility());
        assertFalse(hasBanner(paid));
        assertNull(item(paid, R.id.action_removeads));
        paid.findViewById(R.id.popular_more).performClick();
        assertFalse(hasBanner(Host.next()));
        paid.findViewById(R.id.smallPlayer).performClick();
        assertFalse(hasBanner(Host.next()));

        // Consuming is expected to make a fresh main screen show the banner and offer remove-ads
        // again.
        main = (MainActivity) menu(paid, R.id.action_consumeads);
        assertTrue(hasBanner(main));
        assertNotNull(item(main, R.id.action_removeads));
    }

    @Test
    public void removeAdsTodayNeedsALoadedVideoAndItsRewardHidesAdsForTheDay() throws Exception {
        RadioUtils.adsHidden = false;
        RadioUtils.noAdToday = false;
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        main = (MainActivity) menu(main, R.id.action_removeadstoday);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Not Available Now", ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        assertTrue(hasBanner(main));

        RewardedVideoAd video = RadioUtils.rewardedAd;
        video.loaded();
        MainActivity front = (MainActivity) menu(main, R.id.action_removeadstoday);
        // With the video loaded no new dialog appears, so the latest is still the earlier alert.
        assertSame(alert, ShadowDialog.getLatestDialog());
        video.rewarded();
        // The stored day uses AdManager's dd-MMM-yyyy pattern in the default locale, so the
        // strings match only on the same calendar day.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()),
                main.getSharedPreferences("SETTINGS", 0).getString("noadday", ""));
        assertEquals(View.GONE, front.findViewById(R.id.adlayout).getVisibility());
        front.findViewById(R.id.popular_more).performClick();
        assertFalse(hasBanner(Host.next()));

        // A fresh start the same day reads the stored day, so no banner and no remove-ads-today
        // item.
        MainActivity later = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        assertFalse(hasBanner(later));
        assertNull(item(later, R.id.action_removeadstoday));
    }

    /**
     * Idling before lets the toolbar menu be built and idling after lets the action's work run;
     * the return is the activity it started, or null.
     */
    static Activity menu(Activity activity, int item) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return Host.next();
    }

    static android.view.MenuItem item(Activity activity, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item);
    }

    /**
     * A hidden layout, an empty one or one holding anything but a single AdView counts as no
     * banner.
     */
    static boolean hasBanner(Activity activity) {
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.adlayout);
        return ads.getVisibility() == View.VISIBLE && ads.getChildCount() == 1 && ads.getChildAt(0) instanceof AdView;
    }
}
