package com.lordario;

/**
 * Told by {@link Settings} when where the log goes has changed, so the writer reopens its files.
 */
public interface LogChange {

    /**
     * The log folder or file name changed.
     */
    void change();

    /**
     * The phone's time zone changed; time stamps and the daily file name follow it.
     */
    void changeTimeZone();
}
