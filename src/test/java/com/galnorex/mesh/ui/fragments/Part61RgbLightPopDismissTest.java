package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;

import io.reactivex.disposables.Disposable;

import org.junit.Test;

import java.lang.reflect.Field;

public class Part61RgbLightPopDismissTest extends MeshGridFixture {

    /**
     * Issue 61 #57: the RGB/CW light's pop, dimmed and at once closed by a touch outside it, still
     * sends the level set, and then its speed and level throttles end, so they hold it no longer.
     */
    @Test
    public void closedPopSendsLastLevelAndEndsItsThrottles() {
        device("Strip", "KB12RGBD", 0x800f);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        int level = slide(pop.getContentView().findViewById(R.id.lightSb), 0.5f) * 255 / 100;
        long now = SystemClock.uptimeMillis();
        pop.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, -10, 0));
        assertFalse(pop.isShowing());

        waitUntil(() -> !mesh.commandsTo(0x800f, LIGHT_MODEL).isEmpty());
        assertEquals(level, mesh.commandsTo(0x800f, LIGHT_MODEL).get(0)[1] & 0xff);
        waitUntil(() -> disposed(pop, "subscribe") && disposed(pop, "subscribe2"));
    }

    static boolean disposed(PopupWindow pop, String name) {
        try {
            Field field = pop.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return ((Disposable) field.get(pop)).isDisposed();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
