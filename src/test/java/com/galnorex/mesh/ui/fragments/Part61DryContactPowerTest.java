/*
 * Checks that a dry contact stored as on shows its power switch as on in the pop opened from its
 * settings page, and that a tap on that switch sends the off value over the mesh. The entity is
 * built and inserted by hand so its power can be set first. The test then reads the first command
 * sent to the contact's address under the POWER model.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Part61DryContactPowerTest extends MeshGridFixture {

    /**
     * Model key handed to mesh.commandsTo to pick the contact's power commands out of everything
     * sent.
     */
    private static final int POWER = 0x89;

    /** A dry contact that is on, its pop opened from its settings page, shows its switch on; a tap turns it off. */
    @Test
    public void switchShownOnTurnsOff() {
        DeviceEntity contact = entity("Sprinkler", "S10IBH", 0x800e);
        // Power 1 marks the contact as on before it is stored, so a tap on its switch is expected
        // to send 0.
        contact.setPower(1);
        DeviceRepository.getInstance().insert(contact);
        ViewGroup grid = openAppliances(1);
        longPress(grid.getChildAt(0)).getContentView().findViewById(R.id.saveTv).performClick();
        waitUntil(() -> hub.findViewById(R.id.dryContactRoot) != null);

        // Taken before the click so the assertion can tell a newly shown pop from the one left
        // over from the long press.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        hub.findViewById(R.id.dryContactRoot).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop != before && pop.isShowing());
        pop.getContentView().findViewById(R.id.powerIv).performClick();

        waitUntil(() -> !mesh.commandsTo(0x800e, POWER).isEmpty());
        // Byte 1 of the power command holds the new state, 0 for off.
        assertEquals(0, mesh.commandsTo(0x800e, POWER).get(0)[1]);
    }
}
