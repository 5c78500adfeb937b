/*
 * Drives the pop of a CCT downlight tile and the pop of a Triollo tile on the mesh grid fixture. A
 * touch at the arc's right edge must send 5740 K, show it as text, and store it on the device.
 * Holding dim-up on the Triollo pop must send a data frame while the finger is still down.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

public class CctDownlightPopTest extends MeshGridFixture {

    /**
     * J19: the CCT downlight's pop picks a white on its arc (right = 5740 K of 2700-6500 K); the light is sent it and it is kept.
     * The Triollo (T3 CCT) pop's dim-up, held, sends the Triollo a long press up of pad 4 while it is held.
     */
    @Test
    public void cctPopPicksWhite() {
        device("Downlight", "KB12TWD", 0x8010);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        View arc = pop.getContentView().findViewById(R.id.whitePickIv);
        arc.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // An exact 300 by 300 layout gives the touch coordinates below a fixed place on the arc.
        arc.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        // (290, 150) is at the right edge and at half height of the 300 px view, the right end of
        // the arc.
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 290, 150, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 290, 150, 0));

        waitUntil(() -> !mesh.commandsTo(0x8010, LIGHT_MODEL).isEmpty());
        byte[] white = mesh.commandsTo(0x8010, LIGHT_MODEL).get(0);
        // Bytes 1 and 2 hold the temperature low byte first; 5740 is 0x166C, so byte 1 is 0x6C and
        // byte 2 is 0x16, each masked with 0xff before combining.
        assertEquals(5740, (white[1] & 0xff) | (white[2] & 0xff) << 8);
        assertEquals("5740K", ((TextView) pop.getContentView().findViewById(R.id.kTv)).getText().toString());
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8010).getColorTemperature() == 5740);

        device("Triollo", "TR12B", 0x8011);
        PopupWindow triollo = longPress(openAppliances(1).getChildAt(0));
        View dimUp = triollo.getContentView().findViewById(R.id.dimup);
        long held = SystemClock.uptimeMillis();
        // The down event alone starts the hold, and the frame must appear before any up is sent.
        dimUp.dispatchTouchEvent(MotionEvent.obtain(held, held, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitUntil(() -> !mesh.dataTo(0x8011).isEmpty());
        // The up comes 600 ms later in event time and ends the hold after the sent frame was
        // checked.
        dimUp.dispatchTouchEvent(MotionEvent.obtain(held, held + 600, MotionEvent.ACTION_UP, 0, 0, 0));
        // The first frame sent to the Triollo while held must match this exact byte sequence.
        assertArrayEquals(new byte[]{(byte) 0xb6, 0x05, 0x12, 0x04, 0x01, 0x00, 0x00}, mesh.dataTo(0x8011).get(0));
    }
}
