/*
 * Checks that the remote control screen sends the local hour of the day when setting the remote's
 * clock. The test moves the default time zone so that local time is in the 15:00 hour, and
 * restores it afterwards.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.galnorex.mesh.ui.activitys.RemoteControlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public class Dev59RemoteClockTest extends MeshGridFixture {

    /** The remote's clock is set at 15:xx local time: the hour byte is 15, not the 12-hour 3. */
    @Test
    public void afternoonClockIsSentAsTheHourOfTheDay() {
        device("Remote", "RB02", 0x8009);
        TimeZone zone = TimeZone.getDefault();
        // For a UTC hour h, an offset of 15 - h makes the local hour 15; at h = 20 the offset is
        // -5, and 20 - 5 = 15.
        int offset = 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Only h = 0 yields +15; it becomes -9, which still gives local hour 15 on the day before
        // (0 - 9 + 24 = 15).
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteControlActivity.class)
                    .putExtra("EXTRA_DEVICE", 0x8009);
            RemoteControlActivity screen = Robolectric.buildActivity(RemoteControlActivity.class, intent).setup().get();
            View any = screen.getWindow().getDecorView();
            // each tap before the screen has looked its device up goes to id 0
            waitUntil(() -> {
                screen.updateSystemTime(any);
                return !mesh.dataTo(0x8009).isEmpty();
            });
            byte[] sent = mesh.dataTo(0x8009).get(0);
            assertEquals(0x80, sent[0] & 0xff);
            // The frame's first byte must be 0x80 and byte 5 must hold the hour; the finally block
            // restores the zone so later tests see the original one.
            assertEquals(15, sent[5]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
