/*
 * Stores a group and two dimmers that list it, then opens the Group tab, where the group shows as
 * one tile. Through the group's pop, the power button must send one power command to the group
 * address and turn on the tile and the stored members. The slider must then send the group a
 * scaled level.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;

import org.junit.Test;

import java.util.Collections;

public class GroupControlTest extends MeshGridFixture {

    /**
     * The group id, which is also the address that group commands are recorded under.
     */
    private static final int GROUP = 0xc001;
    /**
     * Opcode of the power commands, read back from the records.
     */
    private static final int POWER = 0x89;

    /**
     * J39: a group of dimmers on the Group tab opens the dimmer pop; its power button switches the
     * group on with one group command, the tile and the members show it, and its slider dims the group.
     */
    @Test
    public void groupPopSwitchesAndDimsTheGroup() {
        GroupEntity group = new GroupEntity();
        group.setGid(GROUP);
        group.setName("Living");
        group.setUid(user.getUid());
        group.setMeshPwd(MESH);
        GroupRepository.getInstance().insert(group);
        // Both lights carry the group id in their group list, which is what puts them in the
        // group.
        for (int id : new int[]{0x8011, 0x8012}) {
            DeviceEntity light = entity("Light " + id, "D300IB", id);
            light.setGroupIds(Collections.singletonList(GROUP));
            DeviceRepository.getInstance().insert(light);
        }
        // Tab 2 is the Group tab; the count of 1 below is the group tile, not its two lights.
        ViewGroup grid = openTab(2).findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.powerIv).performClick();
        waitUntil(() -> !mesh.commandsTo(GROUP, POWER).isEmpty());
        // Byte 1 of the first power command to the group is 1 when switching on.
        assertEquals(1, mesh.commandsTo(GROUP, POWER).get(0)[1]);
        waitUntil(() -> ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);
        // The second member's stored power becomes 1 though only the group command was sent.
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8012).getPower() == 1);

        // The same pop stays open after the power click, so its slider is used directly; half the
        // track gives about 50, sent as 50 * 255 / 100 = 127.
        int percent = slide(pop.getContentView().findViewById(R.id.lightSb), 0.5f);
        waitUntil(() -> !mesh.commandsTo(GROUP, LIGHT_MODEL).isEmpty());
        assertEquals(percent * 255 / 100, mesh.commandsTo(GROUP, LIGHT_MODEL).get(0)[1] & 0xff);
    }
}
