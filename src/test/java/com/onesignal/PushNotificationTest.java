/*
 * Drives both ways a OneSignal push reaches the user: a tapped notification, which opens
 * NotificationOpenedActivity and then the splash, and one received while the app is in front. Each
 * must show a popup with the title and message, whose open button appears only when the custom
 * data carries both a url and a button label.
 */
package com.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.Host;
import obdavia.tamilfmworld.MainActivity;
import obdavia.tamilfmworld.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Before
    public void reset() throws Exception {
        OneSignal.pendingOpened = null;
        OneSignal.openedHandler = null;
        OneSignal.receivedHandler = null;
        Host.online();
    }

    /**
     * Asserts that the latest popup is showing with this title and message, and returns its
     * content view for the button checks.
     */
    static View popup(String title, String message) {
        PopupWindow window = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        View view = window.getContentView();
        assertEquals(title, ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(message, ((TextView) view.findViewById(R.id.message)).getText().toString());
        return view;
    }

    @Test
    public void openedNotificationShowsPopupWhoseButtonOpensUrl() throws Exception {
        Intent tap = new Intent(Host.app(), NotificationOpenedActivity.class).putExtra("title", "News").putExtra("alert", "New stations")
                .putExtra("custom", "{\"url\":\"http://example.com/news\",\"button\":\"Read\"}");
        // The opened activity is expected to finish right after create, having asked for the
        // splash.
        assertTrue(Robolectric.buildActivity(NotificationOpenedActivity.class, tap).create().get().isFinishing());
        Intent launch = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // Running the splash through to the main screen is where the popup for the pending open is
        // expected to appear.
        Host.startApp(launch);

        View open = popup("News", "New stations").findViewById(R.id.openPopupBtn);
        assertEquals(View.VISIBLE, ((View) open.getParent()).getVisibility());
        assertEquals("Read", ((TextView) open).getText().toString());
        open.performClick();
        // Tapping the button labelled Read starts a view intent for the custom url.
        Intent view = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news", view.getDataString());
    }

    @Test
    public void receivedInFrontShowsPopupWithButtonOnlyForUrlAndButton() throws Exception {
        Host.startApp(new Intent(Host.app(), SplashActivity.class));
        PopupWindow first = null;
        // None of these three custom payloads has both a url and a button, so each popup keeps its
        // button layout gone.
        for (String custom : new String[]{null, "{\"url\":\"http://example.com\"}", "{\"button\":\"Read\"}"}) {
            OSNotification notification = new OSNotification();
            notification.payload = new OSNotificationPayload();
            // Putting custom into the title tells the three popups apart; the first reads Title
            // null.
            notification.payload.title = "Title " + custom;
            notification.payload.body = "Message";
            notification.payload.additionalData = custom == null ? null : new JSONObject(custom);
            OneSignal.received(notification);
            View view = popup("Title " + custom, "Message");
            assertEquals(View.GONE, view.findViewById(R.id.button_layout).getVisibility());
            if (first == null) first = shadowOf(Host.app()).getLatestPopupWindow();
        }
        // Each popup's close button closes that popup, under the later ones too.
        first.getContentView().findViewById(R.id.closePopupBtn).performClick();
        assertFalse(first.isShowing());
        assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
    }
}
