/*
 * Checks that the power icon in the daylight sensor's pop sends power 1, after which both the
 * tile's bean and the stored device record show it as on.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

public class DaylightSensorPopTest extends MeshGridFixture {

    /**
     * Selector passed with the device id to mesh.commandsTo, to pick out the sensor's power
     * commands.
     */
    private static final int POWER = 0x89;

    /** J25: the daylight sensor's pop switches the sensor on; its tile and stored power follow. */
    @Test
    public void daylightSensorPopSwitchesItOn() {
        device("Window", "SL02AB-BH", 0x8009);
        ViewGroup grid = openAppliances(1);
        // The tile must start off, so the later on state is shown to come from the pop.
        assertEquals(false, ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.powerIv).performClick();

        waitUntil(() -> !mesh.commandsTo(0x8009, POWER).isEmpty());
        // Byte 1 of the power command carries the new state; 1 is on.
        assertEquals(1, mesh.commandsTo(0x8009, POWER).get(0)[1]);
        waitUntil(() -> ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8009).getPower() == 1);
    }
}
