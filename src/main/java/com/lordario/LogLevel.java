package com.lordario;

/**
 * How much {@link SLog} prints to logcat.
 */
public enum LogLevel {
    /**
     * Every line, with thread and caller.
     */
    FULL,
    /**
     * Nothing to logcat (lines still go to the file when writing to file is on).
     */
    NONE
}
