package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;

import org.junit.Test;

public class Part61T3DimmerPopDismissTest extends MeshGridFixture {

    /**
     * Issue 61 (same fault as #56 in T3DimmerControlPop): the T3 dimmer pop, a channel dimmed and at
     * once closed by a touch outside it, still sends the level set, and then its throttle ends.
     */
    @Test
    public void closedPopSendsLastLevelAndEndsItsThrottle() {
        device("Stairs", "TD400B-1G", 0x8041);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.tp_switch1).performClick();
        int level = slide(pop.getContentView().findViewById(R.id.lightSb), 0.5f) * 255 / 100;
        long now = SystemClock.uptimeMillis();
        pop.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, -10, 0));
        assertFalse(pop.isShowing());

        waitUntil(() -> mesh.dataTo(0x8041).size() == 2);
        assertEquals(level, mesh.dataTo(0x8041).get(1)[6] & 0xff);
        waitUntil(() -> Part61RgbLightPopDismissTest.disposed(pop, "subscribe"));
    }
}
