package com.galnorex.mesh.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings for log files and log lines.
 */
public class MyDate {

    /**
     * Today as yyyy-MM-dd; every log file written today carries it in its name.
     */
    public static String getFileName() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss (English digits whatever the device language).
     */
    public static String getDateEN() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
