// Stand-in for the playlistcore library (not served by any registry here): a progress report.
package com.devbrackets.android.playlistcore.data;

public class MediaProgress {
    private final long position;

    public MediaProgress(long position) {
        this.position = position;
    }

    /**
     * The play position in milliseconds.
     */
    public long getPosition() {
        return position;
    }
}
