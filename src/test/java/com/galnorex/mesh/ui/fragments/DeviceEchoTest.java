package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.ixteno.PowerState;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

public class DeviceEchoTest extends MeshGridFixture {

    /**
     * J19: a light's power report reaches its own tile only, whoever switched it (here another
     * controller): that tile and the stored state follow it, the other light's tile stays.
     */
    @Test
    public void stateReportsUpdateOnlyTheirTile() {
        DeviceEntity hall = entity("Hall", "D300IB", 0x8031);
        hall.setPower(1);
        DeviceRepository.getInstance().insert(hall);
        device("Porch", "D300IB", 0x8032);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 2);

        assertEquals("true false", tile(grid, 0).isOn + " " + tile(grid, 1).isOn);

        PowerModel.setState(0x8031, PowerState.OFF, true);

        waitUntil(() -> !tile(grid, 0).isOn);
        assertEquals(false, tile(grid, 1).isOn);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8031).getPower() == 0);
    }

    private static LargeListItemUiBean tile(ViewGroup grid, int index) {
        return (LargeListItemUiBean) grid.getChildAt(index).getTag();
    }
}
