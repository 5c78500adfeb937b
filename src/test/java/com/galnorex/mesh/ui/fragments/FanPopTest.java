package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

import java.util.Arrays;

public class FanPopTest extends MeshGridFixture {

    /** J21: the fan pop's medium-speed key starts the fan at that speed; the fan's report turns its tile on. */
    @Test
    public void fanPopSetsSpeed() {
        device("Ceiling", "F350IBH", 0x8007);
        // The fan reports its state: fan on, speed, lamp, sequence.
        mesh.answerData(data -> (data[0] & 0xff) == 0x9c
                ? new byte[]{(byte) 0x9d, 0x04, data[3], data[4], data[5], data[6]} : null);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals(false, ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);

        PopupWindow pop = longPress(grid.getChildAt(0));
        // The round control: the right-hand segment of its upper half is the medium speed.
        View keys = pop.getContentView().findViewById(R.id.funLampModel);
        keys.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 280, 140, 0));

        waitUntil(() -> !mesh.dataTo(0x8007).isEmpty());
        assertArrayEquals(new byte[]{(byte) 0x9c, 0x05, 0x01, 0x01, 0x01},
                Arrays.copyOf(mesh.dataTo(0x8007).get(0), 5));
        waitUntil(() -> ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8007).getFanLastSwitch() == 2);
    }
}
