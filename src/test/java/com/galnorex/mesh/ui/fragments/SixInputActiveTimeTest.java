/*
 * Checks that, on a mesh with no cloud, a six-input module's automation can have its active time
 * set to Tuesday and that the new repeat value is stored. The automation is put in the database,
 * and its pop card's header leads through the edit dialog to AutomationActiveTimeFragment. The
 * first save goes from the days to the times; the mesh reply is armed only before the second save,
 * which sends the window. The test then waits for the page to close and reads the stored repeat.
 */
package com.galnorex.mesh.ui.fragments;

import static com.galnorex.mesh.managers.HubScreens.fullSize;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.device.AutomationActiveTimeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SixInputActiveTimeTest extends MeshGridFixture {

    /**
     * J26 on an off-line mesh: the automation's name opens its edit dialog, whose active time row
     * opens the day and time page; Tuesday picked and saved twice (days, then times), the module
     * takes the window and the new repeat stays in the database (no cloud asked).
     */
    @Test
    public void activeTimeSavedOnAnOffLineMeshStays() {
        DeviceEntity module = entity("Inputs", "6RSIBH", 0x800a);
        module.getInput6SettingBean().setUpComplete = true;
        SixInputAutomationBean night = new SixInputAutomationBean();
        night.caseNum = 1;
        night.name = "Night";
        module.getInput6SettingBean().sixInputAutomationList.add(night);
        DeviceRepository.getInstance().insert(module);
        PopupWindow pop = longPress(openAppliances(1).getChildAt(0));

        RecyclerView automations = pop.getContentView().findViewById(R.id.recyclerView);
        // fullSize runs on every poll before the child count is read, so rows that the adapter
        // adds late can still be counted.
        waitUntil(() -> {
            fullSize(automations);
            return automations.getChildCount() > 0;
        });
        automations.getChildAt(0).findViewById(R.id.rlTopTitle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.activeTimeTv).performClick();
        waitUntil(() -> shown(hub.getSupportFragmentManager(), AutomationActiveTimeFragment.class) != null);
        View page = shown(hub.getSupportFragmentManager(), AutomationActiveTimeFragment.class).requireView();
        RecyclerView days = page.findViewById(R.id.recyclerView);
        fullSize(days);
        // Child 2 is taken as Tuesday; the repeat of 4 checked below is bit 2, 1 << 2.
        days.getChildAt(2).performClick();
        page.findViewById(R.id.tvSave).performClick();
        // Only packets with 0x66 in byte 0 and 0x16 in byte 2 are answered: 0x66, 0x03, 0x17, the
        // sent byte 3 echoed, then 0x01. Arming it only here leaves the first save's step
        // unanswered.
        mesh.answerData(data -> data[0] == 0x66 && data[2] == 0x16 ? new byte[]{0x66, 0x03, 0x17, data[3], 0x01} : null);
        page.findViewById(R.id.tvSave).performClick();

        // The page closing marks the end of the save.
        waitUntil(() -> shown(hub.getSupportFragmentManager(), AutomationActiveTimeFragment.class) == null);
        assertEquals(4, DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800a)
                .getInput6SettingBean().sixInputAutomationList.get(0).repeat);
    }
}
