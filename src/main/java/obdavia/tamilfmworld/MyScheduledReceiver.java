package obdavia.tamilfmworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a scheduled alarm and opens the splash with PLAY=PLAY and the alarm's station, which the
 * splash hands on to the main screen to play.
 */
public class MyScheduledReceiver extends BroadcastReceiver {

    /**
     * Each is copied across by name. A key missing from the alarm intent is passed on as null.
     */
    static final String[] stationExtras = {"fmname", "fmurl", "fmimage", "fmgenre", "fmid", "fmcity", "fmcountry",
            "fmlanguage", "alarmid"};

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.putExtra("PLAY", "PLAY");
        for (String key : stationExtras) {
            splashIntent.putExtra(key, intent.getStringExtra(key));
        }
        // A receiver's context is not an activity, so starting one from here needs a new task.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splashIntent);
    }
}
