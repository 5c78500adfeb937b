/*
 * Checks that switching a T3 dimmer channel off sends the level it was dimmed to, not a level
 * scaled a second time. Channel 1 is turned on and slid to half, and then the third packet sent to
 * the dimmer is read: byte 5 holds the on/off state and byte 6 the level.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;

import org.junit.Test;

import java.util.List;

public class Part61T3DimmerSwitchLevelTest extends MeshGridFixture {

    /** Issue 61 #54: a T3 dimmer channel dimmed to a level and switched off is sent that level, not one scaled again. */
    @Test
    public void switchingChannelOffSendsItsLevel() {
        device("Stairs", "TD400B-1G", 0x8041);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.tp_switch1).performClick();
        // The result of slide is used as a percent and scaled to 0–255 with integer division; a
        // result of 50 gives 50 * 255 / 100 = 127.
        int level = slide(pop.getContentView().findViewById(R.id.lightSb), 0.5f) * 255 / 100;
        // Waits for the packets from the switch tap and the slide, so the off packet is the third.
        waitUntil(() -> mesh.dataTo(0x8041).size() == 2);

        pop.getContentView().findViewById(R.id.tp_switch1).performClick();
        waitUntil(() -> mesh.dataTo(0x8041).size() == 3);
        List<byte[]> sent = mesh.dataTo(0x8041);
        byte[] off = sent.get(2);
        assertEquals(0, off[5]);
        // Byte 6 is masked to read it unsigned, since levels above 127 are negative as a Java
        // byte.
        assertEquals(level, off[6] & 0xff);
    }
}
