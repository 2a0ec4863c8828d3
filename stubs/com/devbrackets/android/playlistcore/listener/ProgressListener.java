// Stand-in for the playlistcore library (not served by any registry here): told of the play
// position while playing.
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.data.MediaProgress;

public interface ProgressListener {
    boolean onProgressUpdated(MediaProgress progress);
}
