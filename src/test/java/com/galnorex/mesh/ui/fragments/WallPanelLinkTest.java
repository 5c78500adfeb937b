package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class WallPanelLinkTest extends MeshGridFixture {

    /**
     * J24: a wall panel's pop links its key to a device: Link to opens the choice of targets, the
     * light picked goes to the panel as the key's target, and the panel's confirmation is kept.
     */
    @Test
    public void panelKeyIsLinkedToALight() {
        device("Hall", "D300IB", 0x8003);
        DeviceEntity panel = entity("Panel", "1BWS", 0x800d);
        panel.setMulBindMsg(new ArrayList<>(Collections.singletonList(new MulBindType())));
        DeviceRepository.getInstance().insert(panel);
        // The panel reports each link it takes (0xB0 ..., byte 3 = 1 done).
        mesh.answerData(data -> (data[0] & 0xff) == 0x9b ? new byte[]{(byte) 0xb0, 0x02, 0x01, 0x01} : null);
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.tp_switch1).performClick();
        pop.getContentView().findViewById(R.id.ctrlLinkToTv).performClick();

        waitUntil(() -> shown(hub.getSupportFragmentManager(), AllModuleTypeSummaryFragment.class) != null);
        assertTrue(!pop.isShowing());
        RecyclerView devices = shown(hub.getSupportFragmentManager(), AllModuleTypeSummaryFragment.class)
                .requireView().findViewById(R.id.deviceViewPage);
        waitUntil(() -> devices.getChildCount() > 0);
        devices.getChildAt(0).findViewById(R.id.itemTv).performClick();

        waitUntil(() -> mesh.dataTo(0x800d).stream().anyMatch(d -> (d[0] & 0xff) == 0x9b));
        byte[] link = mesh.dataTo(0x800d).stream().filter(d -> (d[0] & 0xff) == 0x9b).findFirst().get();
        // Key 1 drives the device 0x8003.
        assertArrayEquals(new byte[]{(byte) 0x9b, 0x06, 0x01, 0x01, 0x01, 0x00, 0x03, (byte) 0x80}, link);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800d)
                .getMulBindMsg().get(0).dst_address == 0x8003);
    }
}
