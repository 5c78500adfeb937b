package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;

import org.junit.Test;

public class Part63CctDownlightPopDismissTest extends MeshGridFixture {

    /**
     * Issue 63 #94: the CCT downlight's pop, dimmed and at once closed by a touch outside it, still
     * sends the level set, and then its speed and level throttles end, so they hold it no longer.
     */
    @Test
    public void closedPopSendsLastLevelAndEndsItsThrottles() {
        device("Downlight", "KB12TWD", 0x8010);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        int level = slide(pop.getContentView().findViewById(R.id.lightSb), 0.5f) * 255 / 100;
        long now = SystemClock.uptimeMillis();
        pop.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, -10, 0));
        assertFalse(pop.isShowing());

        waitUntil(() -> !mesh.commandsTo(0x8010, LIGHT_MODEL).isEmpty());
        assertEquals(level, mesh.commandsTo(0x8010, LIGHT_MODEL).get(0)[1] & 0xff);
        waitUntil(() -> Part61RgbLightPopDismissTest.disposed(pop, "subscribe")
                && Part61RgbLightPopDismissTest.disposed(pop, "subscribe2"));
    }
}
