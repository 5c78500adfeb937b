package com.calterex.csrmeshdemo2.data.model.listeners;

/**
 * How much the mesh library manager logs: each level includes the ones after it.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    NONE
}
