/*
 * Creates the PlaylistManager in onCreate, so getPlaylistManager returns null before the
 * application is created and the same instance for every caller after.
 */
package obdavia.tamilfmworld;

import android.app.Application;

import obdavia.tamilfmworld.manager.PlaylistManager;

/**
 * Holds the one player that every screen shares.
 */
public class App extends Application {

    private PlaylistManager playlistManager;

    @Override
    public void onCreate() {
        super.onCreate();
        playlistManager = new PlaylistManager();
    }

    public PlaylistManager getPlaylistManager() {
        return playlistManager;
    }
}
