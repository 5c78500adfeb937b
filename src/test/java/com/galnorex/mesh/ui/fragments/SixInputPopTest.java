package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.device.SixInputNameInputFragment;
import com.galnorex.mesh.ui.fragments.device.SixInputTerminalSelectFragment;
import com.galnorex.mesh.ui.fragments.device.SixInputTriggerSelectFragment;

import org.junit.Test;

public class SixInputPopTest extends MeshGridFixture {

    /**
     * J26: a set-up six-input module's pop starts a new automation: the trigger choice opens, and
     * choosing one of the module's own inputs goes on to naming it; the name's next adds case 1 on
     * the module and, once it confirms, saves the named automation and goes on to the input choice.
     */
    @Test
    public void newAutomationStartsWithTriggerChoice() {
        DeviceEntity module = entity("Inputs", "6RSIBH", 0x800a);
        module.getInput6SettingBean().setUpComplete = true;
        DeviceRepository.getInstance().insert(module);
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.ll_new_automation).performClick();

        waitUntil(() -> shown(hub.getSupportFragmentManager(), SixInputTriggerSelectFragment.class) != null);
        shown(hub.getSupportFragmentManager(), SixInputTriggerSelectFragment.class)
                .requireView().findViewById(R.id.tvTriggerTerminal).performClick();
        waitUntil(() -> shown(hub.getSupportFragmentManager(), SixInputNameInputFragment.class) != null);

        mesh.answerData(data -> data[0] == 0x66 ? new byte[]{0x66, 0x03, 0x01, data[3], data[4]} : null);
        View naming = shown(hub.getSupportFragmentManager(), SixInputNameInputFragment.class).requireView();
        ((TextView) naming.findViewById(R.id.etName)).setText("Night");
        naming.findViewById(R.id.btnAutomationNameNext).performClick();

        waitUntil(() -> !mesh.dataTo(0x800a).isEmpty());
        assertArrayEquals(new byte[]{0x66, 0x03, 0x00, 0x01, 0x01}, mesh.dataTo(0x800a).get(0));
        waitUntil(() -> shown(hub.getSupportFragmentManager(), SixInputTerminalSelectFragment.class) != null);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800a)
                .getInput6SettingBean().sixInputAutomationList.size() == 1);
        assertEquals("Night", DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800a)
                .getInput6SettingBean().sixInputAutomationList.get(0).name);
    }
}
