// Stand-in for the exomedia library's time formatter (not served by any registry here).
package com.devbrackets.android.exomedia.util;

import java.util.Locale;

public class TimeFormatUtil {
    /**
     * Formats a time in milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String formatMs(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
