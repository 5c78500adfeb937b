package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

import java.util.Arrays;

public class RemoteKeyTimerTest extends MeshGridFixture {

    /** J24: the remote's pop turns its key timer on; the remote's confirmation is kept as the timer's state. */
    @Test
    public void remotePopEnablesKeyTimer() {
        device("Bedside", "RB02", 0x8008);
        // The remote confirms a timer setting (0xB6 0x02 0x02, state 1 = done).
        mesh.answerData(data -> (data[0] & 0xff) == 0xb6 ? new byte[]{(byte) 0xb6, 0x02, 0x02, 0x01} : null);
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.timeEnableIv).performClick();

        waitUntil(() -> !mesh.dataTo(0x8008).isEmpty());
        byte[] sent = mesh.dataTo(0x8008).get(0);
        assertArrayEquals(new byte[]{(byte) 0xb6, 0x08, 0x01, 0x01}, Arrays.copyOf(sent, 4));
        assertEquals(1, sent[8]);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8008).getPowerpointRightDelayEnable() == 1);
    }
}
