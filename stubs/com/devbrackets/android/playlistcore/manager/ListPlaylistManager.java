// Stand-in for the playlistcore library (not served by any registry here): the list player that
// the app's PlaylistManager builds on. It holds the playlist, its id and the position, plays the
// current item's stream with android.media.MediaPlayer and tells its listeners of item changes,
// states and progress. All calls and callbacks run on the main thread.
package com.devbrackets.android.playlistcore.manager;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPlaylistManager<T> {
    private static final int PROGRESS_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlaylistListener<T>> playlistListeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private List<T> items;
    private long playlistId;
    private int position;
    private MediaPlayer player;
    private boolean prepared, startPaused;
    private PlaybackState state = PlaybackState.STOPPED;
    private MediaProgress progress;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && state == PlaybackState.PLAYING) {
                progress = new MediaProgress(player.getCurrentPosition());
                for (ProgressListener listener : new ArrayList<>(progressListeners)) {
                    listener.onProgressUpdated(progress);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * The stream the player opens for an item.
     */
    protected abstract String getMediaUrl(T item);

    /**
     * The list is kept, not copied, so changes the caller makes to it show here.
     */
    public void setParameters(List<T> items, int position) {
        this.items = items;
        this.position = position;
    }

    public void setId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setCurrentPosition(int position) {
        this.position = position;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getCurrentItem() {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    public PlaybackState getCurrentPlaybackState() {
        return state;
    }

    /**
     * The last progress reported, or null before any.
     */
    public MediaProgress getCurrentProgress() {
        return progress;
    }

    public PlaylistItemChange<T> getCurrentItemChange() {
        T item = getCurrentItem();
        return item == null ? null : new PlaylistItemChange<>(item, position > 0, position < getItemCount() - 1);
    }

    /**
     * Opens the current item's stream and plays it from seekPosition ms. With startPaused it is
     * prepared and left PAUSED, so a later invokePausePlay starts it at once.
     */
    public void play(final long seekPosition, boolean startPaused) {
        releasePlayer();
        this.startPaused = startPaused;
        PlaylistItemChange<T> change = getCurrentItemChange();
        if (change == null) {
            setState(PlaybackState.STOPPED);
            return;
        }
        for (PlaylistListener<T> listener : new ArrayList<>(playlistListeners)) {
            listener.onPlaylistItemChanged(change.getCurrentItem(), change.getHasNext(), change.getHasPrevious());
        }
        setState(PlaybackState.RETRIEVING);
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (seekPosition > 0) {
                    mp.seekTo((int) seekPosition);
                }
                if (ListPlaylistManager.this.startPaused) {
                    setState(PlaybackState.PAUSED);
                } else {
                    mp.start();
                    setState(PlaybackState.PLAYING);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer();
                setState(PlaybackState.ERROR);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(getMediaUrl(change.getCurrentItem()));
            setState(PlaybackState.PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            setState(PlaybackState.ERROR);
        }
    }

    /**
     * Pauses while playing and resumes while paused. While the stream is still being prepared it
     * flips whether it will start; otherwise it plays the current item from the start.
     */
    public void invokePausePlay() {
        if (state == PlaybackState.PLAYING) {
            player.pause();
            setState(PlaybackState.PAUSED);
        } else if (state == PlaybackState.PAUSED && prepared) {
            player.start();
            setState(PlaybackState.PLAYING);
        } else if (player != null && !prepared) {
            startPaused = !startPaused;
        } else {
            play(0, false);
        }
    }

    /**
     * Plays the next item, if there is one.
     */
    public void invokeNext() {
        if (position < getItemCount() - 1) {
            position++;
            play(0, false);
        }
    }

    /**
     * Plays the previous item, if there is one.
     */
    public void invokePrevious() {
        if (position > 0) {
            position--;
            play(0, false);
        }
    }

    /**
     * Stops playback and frees the player; the playlist stays, so playing can start again.
     */
    public void invokeStop() {
        releasePlayer();
        if (state != PlaybackState.STOPPED) {
            setState(PlaybackState.STOPPED);
        }
    }

    public void registerPlaylistListener(PlaylistListener<T> listener) {
        playlistListeners.add(listener);
    }

    public void registerProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void unRegisterPlaylistListener(PlaylistListener<T> listener) {
        playlistListeners.remove(listener);
    }

    public void unRegisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        for (PlaylistListener<T> listener : new ArrayList<>(playlistListeners)) {
            listener.onPlaybackStateChanged(newState);
        }
        if (newState == PlaybackState.PLAYING) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }
}
