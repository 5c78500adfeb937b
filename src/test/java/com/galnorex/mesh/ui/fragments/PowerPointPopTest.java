package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

public class PowerPointPopTest extends MeshGridFixture {

    /** J22: on the Appliances page the power point's left outlet button switches it; its report turns the tile on and is kept. */
    @Test
    public void powerPointLeftOutletSwitchesOn() {
        device("Kettle", "P2400B-H", 0x8006);
        // The power point reports the outlet's new state, as it does after a switch.
        mesh.answerData(data -> data[0] == 0x51 ? new byte[]{0x52, 0x04, 0x02, 0x01, data[5], (byte) 0xff} : null);
        ViewGroup grid = openAppliances(1);
        assertEquals(false, ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.leftPowerIv).performClick();

        waitUntil(() -> !mesh.dataTo(0x8006).isEmpty());
        assertArrayEquals(new byte[]{0x51, 0x05, 0x02, 0x01, 0x01, 0x01, 0x00}, mesh.dataTo(0x8006).get(0));
        waitUntil(() -> ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8006).isPowerpointLeftPowerOnOff());
    }
}
