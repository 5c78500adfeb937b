/*
 * Checks the curtain tile's pop: the 50 % button sends level 128 and turns the tile's bean on, and
 * Open then sends a fixed three-byte data frame.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;

import org.junit.Test;

public class CurtainPopTest extends MeshGridFixture {

    /** J20: the curtain pop's 50 % sends level 128 and Open sends the open command; the curtain's answer turns its tile on. */
    @Test
    public void curtainPopMovesCurtain() {
        device("Blind", "C300IB", 0x8004);
        ViewGroup grid = openDeviceTab().findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.p50Btn).performClick();
        waitUntil(() -> !mesh.commandsTo(0x8004, LIGHT_MODEL).isEmpty());
        // 128 is stored in a signed byte as -128, so the mask with 0xff reads it back as 128.
        assertEquals(128, mesh.commandsTo(0x8004, LIGHT_MODEL).get(0)[1] & 0xff);
        // The tile's tag is its LargeListItemUiBean, and the test waits until that bean reports
        // the curtain as on.
        waitUntil(() -> ((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);

        pop.getContentView().findViewById(R.id.openBtn).performClick();
        waitUntil(() -> !mesh.dataTo(0x8004).isEmpty());
        // The data channel is separate from the command channel checked above, so Open is asserted
        // on dataTo.
        assertArrayEquals(new byte[]{0x79, 0x01, 0x02}, mesh.dataTo(0x8004).get(0));
    }
}
