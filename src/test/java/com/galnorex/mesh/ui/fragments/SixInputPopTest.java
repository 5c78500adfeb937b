package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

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

        FragmentActivity activity = hub;
        waitUntil(() -> shown(activity.getSupportFragmentManager(), SixInputTriggerSelectFragment.class) != null);
        Fragment triggers = shown(activity.getSupportFragmentManager(), SixInputTriggerSelectFragment.class);
        triggers.requireView().findViewById(R.id.tvTriggerTerminal).performClick();
        waitUntil(() -> shown(activity.getSupportFragmentManager(), SixInputNameInputFragment.class) != null);
    }

    /** The fragment of that class shown in the manager or a child manager, else null. */
    private static Fragment shown(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return fragment;
            }
            Fragment inner = shown(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
