// Stand-in for the playlistcore library (not served by any registry here): the current item and
// whether the playlist has items before and after it.
package com.devbrackets.android.playlistcore.data;

public class PlaylistItemChange<T> {
    private final T item;
    private final boolean hasPrevious, hasNext;

    public PlaylistItemChange(T item, boolean hasPrevious, boolean hasNext) {
        this.item = item;
        this.hasPrevious = hasPrevious;
        this.hasNext = hasNext;
    }

    public T getCurrentItem() {
        return item;
    }

    public boolean getHasPrevious() {
        return hasPrevious;
    }

    public boolean getHasNext() {
        return hasNext;
    }
}
