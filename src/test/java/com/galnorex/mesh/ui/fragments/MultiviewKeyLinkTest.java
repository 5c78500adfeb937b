package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MultiviewKeyLinkTest extends MeshGridFixture {

    /**
     * J27: a Multi-View key is linked to a light: the key opens the choice of targets, Link goes
     * back to the pop, and Save sends the panel key 1 with the light's address, then its name; the
     * panel's confirmations keep the link.
     */
    @Test
    public void multiviewKeyIsLinkedToALight() {
        device("Hall", "D300IB", 0x8003);
        DeviceEntity panel = entity("Panel", "KF5MVB", 0x800b);
        // A set-up panel's first page: four keys, none linked.
        List<MulBindType> page = new ArrayList<>();
        for (int hole = 0; hole < 4; hole++) {
            MulBindType key = new MulBindType();
            key.bindHole = hole;
            page.add(key);
        }
        panel.setMulBindMsg(page);
        DeviceRepository.getInstance().insert(panel);
        // The panel confirms the key's link (0xB6 0x03 0x0D) and each piece of its name (0xEB 0x7D).
        mesh.answerData(data -> (data[0] & 0xff) == 0xb6 && data[1] == 0x08
                ? new byte[]{(byte) 0xb6, 0x03, 0x0d, data[3], 0x01}
                : (data[0] & 0xff) == 0xea && data[1] == 0x7d
                ? new byte[]{(byte) 0xeb, 0x7d, data[2], data[3], data[4]} : null);
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        ViewGroup keys = pop.getContentView().findViewById(R.id.container);
        waitUntil(() -> keys.getChildCount() > 0);
        keys.getChildAt(0).performClick();

        waitUntil(() -> shown(hub.getSupportFragmentManager(), AllModuleTypeSummaryFragment.class) != null);
        View choice = shown(hub.getSupportFragmentManager(), AllModuleTypeSummaryFragment.class).requireView();
        RecyclerView devices = choice.findViewById(R.id.deviceViewPage);
        waitUntil(() -> devices.getChildCount() > 0);
        devices.getChildAt(0).findViewById(R.id.itemTv).performClick();
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.findViewById(R.id.linkBt).performClick();

        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        again.getContentView().findViewById(R.id.savePageBt).performClick();

        waitUntil(() -> mesh.dataTo(0x800b).stream().anyMatch(d -> (d[0] & 0xff) == 0xb6));
        byte[] link = mesh.dataTo(0x800b).stream().filter(d -> (d[0] & 0xff) == 0xb6).findFirst().get();
        assertEquals(1, link[3]);
        assertEquals(0x8003, (link[7] & 0xff) | (link[8] & 0xff) << 8);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800b).getMulBindMsg().stream()
                .anyMatch((MulBindType m) -> m.bindHole == 0 && m.dst_address == 0x8003));
    }
}
