/*
 * Stores one dry contact and opens the Appliances page, then in the contact's pop picks the second
 * mode and confirms. It checks the first data packet sent to the contact and the dry type kept.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;

public class DryContactPopTest extends MeshGridFixture {

    /** J25: a new dry contact's pop sets its mode (irrigation, a 1 s pulse): the mode goes to the contact and is kept. */
    @Test
    public void dryContactPopSetsMode() {
        device("Sprinkler", "S10IBH", 0x800e);
        // Returns once the page shows exactly one tile.
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        View content = pop.getContentView();
        content.findViewById(R.id.selectApplicationTV).performClick();
        RecyclerView modes = content.findViewById(R.id.recyclerView);
        // The list is measured and laid out at 600×1200 by hand, because a RecyclerView creates
        // its item views during layout; before that, getChildAt finds none.
        modes.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        modes.layout(0, 0, 600, 1200);
        // Child 1 is the second mode in the list.
        modes.getChildAt(1).findViewById(R.id.itemRoot).performClick();
        content.findViewById(R.id.confirm).performClick();

        waitUntil(() -> !mesh.dataTo(0x800e).isEmpty());
        // Only the first packet sent to the contact is compared.
        assertArrayEquals(new byte[]{(byte) 0xea, 0x72, 0x01}, mesh.dataTo(0x800e).get(0));
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800e).getDryType() == 1);
    }
}
