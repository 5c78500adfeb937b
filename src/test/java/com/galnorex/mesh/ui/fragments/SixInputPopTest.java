package com.galnorex.mesh.ui.fragments;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.device.SixInputNameInputFragment;
import com.galnorex.mesh.ui.fragments.device.SixInputTriggerSelectFragment;

import org.junit.Test;

public class SixInputPopTest extends MeshGridFixture {

    /**
     * J26: a set-up six-input module's pop starts a new automation: the trigger choice opens, and
     * choosing one of the module's own inputs goes on to naming the automation.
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
    }
}
