/*
 * Checks that a tap at the top of the RGB light pop's white ring sends a colour temperature of
 * 4600 K and that the value is kept for the device. The ring is measured and laid out at 300 × 300
 * by hand so the touch coordinates land on a known point of it. The temperature is read from the
 * first light-model command.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

public class RgbLightPopTest extends MeshGridFixture {

    /** J19: the RGB/CW light's pop picks a white on its ring (top = 4600 K); the light is sent that colour temperature and it is kept. */
    @Test
    public void rgbPopPicksWhite() {
        device("Strip", "KB12RGBD", 0x800f);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        View ring = pop.getContentView().findViewById(R.id.whitePickIv);
        // Gives the ring a fixed 300 × 300 size so a touch at (150, 10) falls at its top centre.
        ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        // x = 150 is the centre and y = 10 lies near the top edge, the point the test expects to
        // mean 4600 K; a down and then an up make one tap.
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 10, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 150, 10, 0));

        waitUntil(() -> !mesh.commandsTo(0x800f, LIGHT_MODEL).isEmpty());
        byte[] white = mesh.commandsTo(0x800f, LIGHT_MODEL).get(0);
        // The temperature is little-endian in bytes 1 and 2: 4600 is 0x11F8, so byte 1 is 0xF8 and
        // byte 2 is 0x11.
        assertEquals(4600, (white[1] & 0xff) | (white[2] & 0xff) << 8);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800f).getColorTemperature() == 4600);
    }
}
