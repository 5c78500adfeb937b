/*
 * Drives the save-and-sync path of a six-input module's automation editor through the UI and
 * checks that a refused output delete ends in an error dialog. A light and a module are stored,
 * and the module holds one automation whose single action targets the light. The fake mesh answers
 * every output command with a zero status. The test opens the module's pop and expands the
 * automation's action group. It then picks the light on the summary page, which drops its action,
 * links back to a new pop and presses save and sync.
 */
package com.galnorex.mesh.ui.fragments;

import static com.galnorex.mesh.managers.HubScreens.fullSize;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.view.ConfirmDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SixInputSyncTest extends MeshGridFixture {

    /**
     * J26 save and sync: the light taken off an automation's actions, the module answers the
     * delete of that output with its failure status; the pop shows the module's error.
     */
    @Test
    public void refusedActionDeleteIsShownAsFailed() {
        device("Hall", "D300IB", 0x8003);
        DeviceEntity module = entity("Inputs", "6RSIBH", 0x800a);
        module.getInput6SettingBean().setUpComplete = true;
        SixInputAutomationBean night = new SixInputAutomationBean();
        night.caseNum = 1;
        night.name = "Night";
        SixInputAutomationBean.Action off = new SixInputAutomationBean.Action();
        off.name = "Hall";
        off.activeType = 1;
        off.dst_address = 0x8003;
        off.conditionNum = 1;
        night.actions.add(off);
        module.getInput6SettingBean().sixInputAutomationList.add(night);
        // The module is stored only after its automation is built, so the stored record already
        // carries the Night action on 0x8003.
        DeviceRepository.getInstance().insert(module);
        // Each output command (66 08 04) is answered with status 0, a failure.
        mesh.answerData(data -> data.length > 5 && data[0] == 0x66 && data[2] == 0x04
                ? new byte[]{0x66, 0x04, 0x05, data[3], data[4], 0x00} : null);
        PopupWindow pop = longPress(openAppliances(1).getChildAt(0));
        RecyclerView automations = pop.getContentView().findViewById(R.id.recyclerView);
        // fullSize is called on each poll, so the list is measured again as its adapter fills;
        // polling ends once a first row exists.
        waitUntil(() -> {
            fullSize(automations);
            return automations.getChildCount() > 0;
        });
        ExpandableListView lists = automations.getChildAt(0).findViewById(R.id.expandableListView);
        fullSize(lists);
        // Position 1 is clicked and then polled with isGroupExpanded(1), so the action group sits
        // at index 1.
        lists.performItemClick(lists.getChildAt(1), 1, lists.getItemIdAtPosition(1));
        waitUntil(() -> {
            fullSize(lists);
            return lists.isGroupExpanded(1);
        });
        lists.getChildAt(lists.getChildCount() - 1).findViewById(R.id.btnExpandAdd).performClick();
        waitUntil(() -> shown(hub.getSupportFragmentManager(), AllModuleTypeSummaryFragment.class) != null);
        View summary = shown(hub.getSupportFragmentManager(), AllModuleTypeSummaryFragment.class).requireView();
        RecyclerView devices = summary.findViewById(R.id.deviceViewPage);
        waitUntil(() -> devices.getChildCount() > 0);
        devices.getChildAt(0).findViewById(R.id.itemTv).performClick(); // the selected light: its action is dropped
        summary.findViewById(R.id.linkBt).performClick();
        // The edited automation shows in a new pop, taken as the latest popup window once that is
        // no longer the first pop.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != pop);
        PopupWindow edited = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView editedList = edited.getContentView().findViewById(R.id.recyclerView);
        waitUntil(() -> {
            fullSize(editedList);
            return editedList.getChildCount() > 0;
        });

        edited.getContentView().findViewById(R.id.btn_save_sync).performClick();

        String refused = RuntimeEnvironment.getApplication().getString(R.string.fail_device_response_not_success);
        // The title is matched with contains, so extra text around the module's error still
        // passes.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ConfirmDialog
                && ((TextView) d.findViewById(R.id.nameTv)).getText().toString().contains(refused)));
    }
}
