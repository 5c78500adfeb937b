package com.galnorex.mesh.utils;

import java.util.Locale;

/**
 * Time formatting for timers.
 */
public class TimeUtils {

    /**
     * A countdown in seconds as hours:minutes, e.g. 3900 gives "01:05" (seconds below a minute are
     * dropped).
     */
    public static String second2HourMinute(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
    }
}
