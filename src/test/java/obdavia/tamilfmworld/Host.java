package obdavia.tamilfmworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stationapi.StationServer;

/**
 * Plays the host's part for the start and the tests, and no more: it runs the station stand-in,
 * points the app at it, registers the stations' streams with ShadowMediaPlayer as the audio device,
 * starts each activity that an intent names and runs the main looper.
 */
public class Host {

    /**
     * Shared by every call to online(). It is started on the first call and reused after that.
     */
    static StationServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the station stand-in once, points RadioUtils.baseUrl at it and makes every station's
     * stream playable.
     */
    public static void online() throws Exception {
        if (server == null) {
            server = StationServer.start();
        }
        // Reset on every call because tests change RadioUtils.baseUrl, for example by appending
        // "missing/".
        RadioUtils.baseUrl = server.baseUrl();
        // Asks for all stations in one page. Stations past the first 1000 would get no media info
        // and could not play.
        JSONArray stations = get("api/fmcolumn?pagesize=1000").getJSONArray("data");
        for (int i = 0; i < stations.length(); i++) {
            // Gives each stream a one-hour duration (3600000 ms) and a 200 ms preparation delay,
            // so the shadow player can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stations.getJSONObject(i).getString("fm_stream")),
                    new ShadowMediaPlayer.MediaInfo(3600000, 200));
        }
    }

    /**
     * A GET on the station stand-in, read as JSON.
     */
    public static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Starts the activity that the app asked for last, or returns null when it asked for none.
     */
    public static Activity next() throws Exception {
        // Takes the intent off the recorded list, so a second call does not start the same
        // activity again.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Implicit intents, such as share or e-mail, have no component and count as none.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(activityClass, intent);
    }

    /**
     * Runs the main looper, the app's background work and the audio device's clock until the
     * condition holds; fails after 20 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // The deadline uses wall-clock time, because each pass advances the looper clock by 50 ms
        // regardless of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Moves the paused main looper 50 ms forward so delayed posts and player timers fire.
            // The sleep gives background network threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A last idle runs whatever the condition's change queued, so callers see a settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the app from the splash, starting each screen it asks for, until the main screen is up.
     */
    public static MainActivity startApp(Intent splashIntent) throws Exception {
        launch(SplashActivity.class, splashIntent);
        // A one-element array, because the lambda may only capture effectively final locals.
        final Activity[] started = new Activity[1];
        waitFor("the main screen", () -> {
            // The splash may pass through several screens. Each is started as it is found, and the
            // wait ends only when the latest one is MainActivity.
            try {
                Activity activity = next();
                if (activity != null) {
                    started[0] = activity;
                }
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
            return started[0] instanceof MainActivity;
        });
        return (MainActivity) started[0];
    }
}
