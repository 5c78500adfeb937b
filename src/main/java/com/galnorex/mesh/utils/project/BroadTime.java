package com.galnorex.mesh.utils.project;

import android.util.Log;

import com.calterex.ixteno.TimeModelApi;

import java.util.TimeZone;

/**
 * Gives the mesh devices the phone's clock, so their schedules and timers run on local time.
 */
public class BroadTime {

    private static final String TAG = "BroadTime";

    /**
     * Broadcasts the current time to the whole mesh: seconds since 1970, the time zone in steps of
     * 15 minutes (-48..56) and whether daylight saving time is in force. Nothing is sent, and false
     * returned, when no mesh bearer is ready.
     */
    public static boolean run() {
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        boolean dst = zone.inDaylightTime(new java.util.Date(now));
        byte quarterHours = timezoneQuarters(zone.getRawOffset());
        try {
            TimeModelApi.broadcastTime(now / 1000, quarterHours, dst);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "run: time not broadcast: " + e.getMessage());
            return false;
        }
    }

    /**
     * The same broadcast, sent when one device (just added, or asked to sync its clock) needs the
     * time; the broadcast reaches it with the rest of the mesh.
     */
    public static boolean run(int deviceId) {
        Log.d(TAG, "run: time for device " + deviceId);
        return run();
    }

    /**
     * A raw UTC offset in milliseconds as 15-minute steps, clamped to -48..56.
     */
    static byte timezoneQuarters(int rawOffsetMillis) {
        int quarters = Math.round(rawOffsetMillis / (15f * 60f * 1000f));
        return (byte) Math.max(-48, Math.min(56, quarters));
    }
}
