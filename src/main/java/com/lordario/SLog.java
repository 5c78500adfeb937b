package com.lordario;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * The app's logger: prints to logcat when debugging and keeps every line in a daily file
 * (through {@link WriteToFile}) when writing to file is on.
 */
public final class SLog {

    private static final String DEFAULT_TAG = "SLog";

    private static String tag = DEFAULT_TAG;
    private static Settings settings = new Settings();
    private static WriteToFile writer;

    private SLog() {
    }

    /**
     * Starts logging under the tag and hands back the settings to adjust (folder, days kept, file
     * writing, crash handler, debug printing).
     */
    public static synchronized Settings init(String logTag) {
        tag = TextUtils.isEmpty(logTag) ? DEFAULT_TAG : logTag;
        settings = new Settings();
        writer = new WriteToFile(settings);
        return settings;
    }

    public static void d(Object msg) {
        log(Log.DEBUG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        log(Log.ERROR, String.valueOf(msg));
    }

    /**
     * Path of the most recently written log file in the log folder, "" when there is none.
     */
    public static String getLastestLog() {
        if (settings == null || TextUtils.isEmpty(settings.logDir)) {
            return "";
        }
        File[] files = new File(settings.logDir).listFiles();
        File latest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(settings.fileName)
                        && (latest == null || file.lastModified() > latest.lastModified()
                        || (file.lastModified() == latest.lastModified() && file.getName().compareTo(latest.getName()) > 0))) {
                    latest = file;
                }
            }
        }
        return latest == null ? "" : latest.getAbsolutePath();
    }

    private static void log(int priority, String msg) {
        Settings current = settings;
        if (current.debug && current.logLevel != LogLevel.NONE) {
            Log.println(priority, tag, decorate(current, msg));
        }
        if (current.writeToFile && writer != null) {
            writer.write(priority == Log.ERROR ? tag + "/E" : tag, msg);
        }
    }

    /**
     * Adds the thread name and the calling method(s), as many as methodCount, skipping
     * methodOffset frames.
     */
    private static String decorate(Settings current, String msg) {
        StringBuilder sb = new StringBuilder();
        if (current.showThreadInfo) {
            sb.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        if (current.methodCount > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int start = firstCallerIndex(trace) + current.methodOffset;
            int end = Math.min(trace.length, start + current.methodCount);
            for (int i = start; i < end && i >= 0; i++) {
                StackTraceElement element = trace[i];
                String className = element.getClassName();
                sb.append(className.substring(className.lastIndexOf('.') + 1)).append('.')
                        .append(element.getMethodName()).append('(').append(element.getFileName())
                        .append(':').append(element.getLineNumber()).append(") ");
            }
        }
        return sb.append(msg).toString();
    }

    private static int firstCallerIndex(StackTraceElement[] trace) {
        for (int i = 0; i < trace.length; i++) {
            if (!trace[i].getClassName().equals(SLog.class.getName())
                    && !trace[i].getClassName().equals(Thread.class.getName())
                    && !trace[i].getClassName().startsWith("dalvik.")
                    && i > 0 && trace[i - 1].getClassName().equals(SLog.class.getName())) {
                return i;
            }
        }
        return trace.length;
    }
}
