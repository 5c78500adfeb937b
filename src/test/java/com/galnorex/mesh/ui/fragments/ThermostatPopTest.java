/*
 * Checks that the thermostat pop's power and set-point controls send mesh commands, and that the
 * thermostat's echoed report updates its tile and its stored record. The fake mesh answers each
 * 0x9E command with a 0x9F report that copies bytes 3 to 8 of that command.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

public class ThermostatPopTest extends MeshGridFixture {

    /** J23: the thermostat pop switches it on and raises the set point; the thermostat's report shows on its tile. */
    @Test
    public void thermostatPopSetsPointAndPower() {
        DeviceEntity thermostat = entity("Lounge", "TSTATB", 0x8005);
        thermostat.setTargetTemperature(220);
        DeviceRepository.getInstance().insert(thermostat);
        // The thermostat reports its state: power and mode, set point, fan speed, sequence.
        mesh.answerData(data -> (data[0] & 0xff) == 0x9e
                ? new byte[]{(byte) 0x9f, 0x06, data[3], data[4], data[5], data[6], data[7], data[8]} : null);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.powerIv).performClick();
        pop.getContentView().findViewById(R.id.btnMore).performClick();

        // The power press and the raise press each send one command, so index 1 holds the raise.
        waitUntil(() -> mesh.dataTo(0x8005).size() == 2);
        byte[] last = mesh.dataTo(0x8005).get(1);
        assertEquals(1, last[4] & 0x01);
        // Bytes 5 and 6 form a big-endian set point: 0x00 then 0xE6 gives 230, which is 10 above
        // the stored 220.
        assertEquals(230, ((last[5] & 0xff) << 8) | (last[6] & 0xff));
        waitUntil(() -> ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8005).getTargetTemperature() == 230);
    }
}
