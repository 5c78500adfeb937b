/*
 * Checks that the PIR sensor's pop sends a timer-enable packet and that the sensor's confirmation
 * is saved against the first of its two bind slots. The mesh stub answers any 0xB6 packet with a
 * fixed confirmation. With that reply in place, the test checks the sent packet's head and enable
 * byte and then polls the stored slot.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class PirPopTest extends MeshGridFixture {

    /** J25: the PIR pop turns the sensor's timer on; the PIR's confirmation is kept for its sensor slot. */
    @Test
    public void pirPopEnablesSensorTimer() {
        DeviceEntity pir = entity("Motion", "RB04", 0x800c);
        // A PIR has two slots, the sensor's and the control key's.
        pir.setMulBindMsg(new ArrayList<>(Arrays.asList(new MulBindType(), new MulBindType())));
        DeviceRepository.getInstance().insert(pir);
        // Any data whose first byte is 0xB6 gets the reply B6 02 02 01; all other data gets no
        // answer (null).
        mesh.answerData(data -> (data[0] & 0xff) == 0xb6 ? new byte[]{(byte) 0xb6, 0x02, 0x02, 0x01} : null);
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.sensorTimeEnableIv).performClick();

        waitUntil(() -> !mesh.dataTo(0x800c).isEmpty());
        byte[] sent = mesh.dataTo(0x800c).get(0);
        // Only the first four bytes are fixed here: 0xB6, 0x08, 0x01, 0x01.
        assertArrayEquals(new byte[]{(byte) 0xb6, 0x08, 0x01, 0x01}, Arrays.copyOf(sent, 4));
        // Byte 8 carries the enable flag, 1 for on.
        assertEquals(1, sent[8]);
        // Slot 0, the sensor's, must end with addTimerEnable 1; the stored device is polled until
        // it does.
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800c)
                .getMulBindMsg().get(0).addTimerEnable == 1);
    }
}
