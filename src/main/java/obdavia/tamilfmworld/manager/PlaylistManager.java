package obdavia.tamilfmworld.manager;

import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;

import obdavia.tamilfmworld.models.FmItem;

/**
 * The one player the app shares, kept by App. It plays lists of stations, each from its stream url,
 * and adds the sleep timer.
 */
public class PlaylistManager extends ListPlaylistManager<FmItem> {

    /**
     * Bound to the main looper, so the stop always runs on the main thread whichever thread set
     * the timer.
     */
    private final Handler sleepHandler = new Handler(Looper.getMainLooper());

    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            invokeStop();
        }
    };

    @Override
    protected String getMediaUrl(FmItem item) {
        return item.url;
    }

    /**
     * Stops playback once millis have passed. A new timer replaces the one running.
     */
    public void startSleepTimer(int millis) {
        // Clearing first leaves at most one pending stop, since both calls use the same Runnable.
        stopSleepTimer();
        sleepHandler.postDelayed(sleepTask, millis);
    }

    public void stopSleepTimer() {
        sleepHandler.removeCallbacks(sleepTask);
    }
}
