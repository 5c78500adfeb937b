/*
 * Checks that the daylight sensor's level pop, reached by linking a light and pressing Config,
 * still sends the light the slid level when an outside touch closes it at once, and that its
 * throttle subscription is then disposed. The sensor's pop opens its summary page; a light row is
 * picked, Config opens a second pop, and the test waits until the latest pop is no longer the
 * sensor's. The level is read from the first light-model command sent to the light, and disposed
 * reads the pop's subscribe field by reflection.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Part63DaylightConfigPopDismissTest extends MeshGridFixture {

    /**
     * Issue 63 #82: the daylight sensor's level pop (Link to, a light picked, Config), dimmed and at
     * once closed by a touch outside it, still sends the light the level set, and then its throttle
     * ends, so it holds the pop no longer.
     */
    @Test
    public void closedPopSendsLastLevelAndEndsItsThrottle() {
        device("Hall", "D1-10VIBH", 0x8003);
        device("Window", "SL02AB-BH", 0x8009);
        PopupWindow sensorPop = longPress(openAppliances(1).getChildAt(0));
        sensorPop.getContentView().findViewById(R.id.whiteTV).performClick();

        waitUntil(() -> shown(hub.getSupportFragmentManager(), DayLightSensorModuleTypeSummaryFragment.class) != null);
        View page = shown(hub.getSupportFragmentManager(), DayLightSensorModuleTypeSummaryFragment.class).requireView();
        RecyclerView devices = page.findViewById(R.id.deviceViewPage);
        waitUntil(() -> devices.getChildCount() > 0);
        devices.getChildAt(0).findViewById(R.id.itemTv).performClick();
        page.findViewById(R.id.configBtn).performClick();
        // Config shows the level pop, so the latest pop stops being the sensor's once it is up.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != sensorPop);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        // Float scaling with rounding is used here; a result of 80 gives 80 * 255.0 / 100 = 204.
        int level = Math.round(slide(pop.getContentView().findViewById(R.id.lightSb), 0.8f) * 255.0f / 100);
        long now = SystemClock.uptimeMillis();
        // A down at y = -10 lies above the pop's root view, so it is a touch outside that closes
        // the pop straight after the slide.
        pop.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, -10, 0));
        assertFalse(pop.isShowing());

        waitUntil(() -> !mesh.commandsTo(0x8003, LIGHT_MODEL).isEmpty());
        assertEquals(level, mesh.commandsTo(0x8003, LIGHT_MODEL).get(0)[1] & 0xff);
        // The throttle's subscribe field must end disposed, so the closed pop is no longer kept
        // alive by it.
        waitUntil(() -> Part61RgbLightPopDismissTest.disposed(pop, "subscribe"));
    }
}
