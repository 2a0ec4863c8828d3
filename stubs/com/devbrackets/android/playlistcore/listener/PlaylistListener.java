// Stand-in for the playlistcore library (not served by any registry here): told of item and state
// changes.
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.data.PlaybackState;

public interface PlaylistListener<T> {
    boolean onPlaylistItemChanged(T currentItem, boolean hasNext, boolean hasPrevious);

    boolean onPlaybackStateChanged(PlaybackState playbackState);
}
