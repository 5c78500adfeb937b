/*
 * Stores one dimmer and opens the Device tab, then long-presses its tile and drags the pop's
 * slider halfway. It checks the level sent in the light model command, the tile turning on and the
 * level stored.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

public class DimmerPopTest extends MeshGridFixture {

    /** J19: the dimmer pop's slider sends the level set; the light's answer turns its tile on. */
    @Test
    public void dimmerSliderSendsLevelAndTileShowsAnswer() {
        device("Hall", "D300IB", 0x8003);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);
        View tile = grid.getChildAt(0);
        assertEquals(false, ((LargeListItemUiBean) tile.getTag()).isOn);

        PopupWindow pop = longPress(tile);
        // The slider's percent is scaled to 0–255 with integer division: 50 gives 50 * 255 / 100 =
        // 127.
        int level = slide(pop.getContentView().findViewById(R.id.lightSb), 0.5f) * 255 / 100;

        waitUntil(() -> !mesh.commandsTo(0x8003, LIGHT_MODEL).isEmpty());
        // Masked with 0xff because Java bytes are signed, so a level such as 200 would otherwise
        // read as -56.
        assertEquals(level, mesh.commandsTo(0x8003, LIGHT_MODEL).get(0)[1] & 0xff);
        waitUntil(() -> ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8003).getLevel() == level);
    }
}
