/*
 * Walks a whole new-automation flow for a set-up six-input module through the fragments shown on
 * the hub, with a mesh stub that answers the module. New automation in the pop leads to the
 * trigger choice, and the module's own input leads to naming. Next sends the add-case packet,
 * after which the named automation is saved and the input choice appears. Choosing Door and then
 * the Hall light leads through a wheel dialog and a duration question to the duration page, where
 * a drag sets 5 s. With the IO scheduler delayed, the test waits for a reopened pop and checks
 * that the Night card's action row reads Hall, D:5S and off.
 */
package com.galnorex.mesh.ui.fragments;

import static com.galnorex.mesh.managers.HubScreens.fullSize;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.device.ActionTriggerDurationFragment;
import com.galnorex.mesh.ui.fragments.device.SixInputNameInputFragment;
import com.galnorex.mesh.ui.fragments.device.SixInputTerminalSelectFragment;
import com.galnorex.mesh.ui.fragments.device.SixInputTriggerSelectFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

public class SixInputPopTest extends MeshGridFixture {

    /**
     * J26: a set-up six-input module's pop starts a new automation: the trigger choice opens, and
     * choosing one of the module's own inputs goes on to naming it; the name's next adds case 1 on
     * the module and, once it confirms, saves the named automation and goes on to the input choice.
     * Input 1 chosen and the light's off given a duration of 5 s, the pop opens again with the
     * automation and that action.
     */
    @Test
    public void newAutomationStartsWithTriggerChoice() {
        // Hall is the light picked as the action's target and named in the final row.
        device("Hall", "D300IB", 0x8003);
        DeviceEntity module = entity("Inputs", "6RSIBH", 0x800a);
        module.getInput6SettingBean().setUpComplete = true;
        SixInputAutomationBean.Terminal door = new SixInputAutomationBean.Terminal();
        door.name = "Door";
        // A single input, Door, gives the input choice exactly one row.
        module.getInput6SettingBean().terminals.add(door);
        DeviceRepository.getInstance().insert(module);
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.ll_new_automation).performClick();

        waitUntil(() -> shown(hub.getSupportFragmentManager(), SixInputTriggerSelectFragment.class) != null);
        shown(hub.getSupportFragmentManager(), SixInputTriggerSelectFragment.class)
                .requireView().findViewById(R.id.tvTriggerTerminal).performClick();
        waitUntil(() -> shown(hub.getSupportFragmentManager(), SixInputNameInputFragment.class) != null);

        // Armed before Next: any 0x66 packet gets 66 03 01 with the sent bytes 3 and 4 echoed
        // back, so the add-case step is confirmed.
        mesh.answerData(data -> data[0] == 0x66 ? new byte[]{0x66, 0x03, 0x01, data[3], data[4]} : null);
        View naming = shown(hub.getSupportFragmentManager(), SixInputNameInputFragment.class).requireView();
        ((TextView) naming.findViewById(R.id.etName)).setText("Night");
        naming.findViewById(R.id.btnAutomationNameNext).performClick();

        waitUntil(() -> !mesh.dataTo(0x800a).isEmpty());
        // The add-case packet is 0x66, 0x03, 0x00, then case 1 in byte 3 and 0x01 in byte 4.
        assertArrayEquals(new byte[]{0x66, 0x03, 0x00, 0x01, 0x01}, mesh.dataTo(0x800a).get(0));
        waitUntil(() -> shown(hub.getSupportFragmentManager(), SixInputTerminalSelectFragment.class) != null);
        // The stored list is polled because the automation is saved only once the reply comes in;
        // exactly one automation, named Night, must be there.
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800a)
                .getInput6SettingBean().sixInputAutomationList.size() == 1);
        assertEquals("Night", DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800a)
                .getInput6SettingBean().sixInputAutomationList.get(0).name);

        View inputs = shown(hub.getSupportFragmentManager(), SixInputTerminalSelectFragment.class).requireView();
        RecyclerView rows = inputs.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() == 1);
        // Row 0 is the only input, Door.
        rows.getChildAt(0).performClick();
        inputs.findViewById(R.id.btnDone).performClick();
        // Done leads to the device summary, whose first row is taken as the Hall light.
        waitUntil(() -> shown(hub.getSupportFragmentManager(), AllModuleTypeSummaryFragment.class) != null);
        RecyclerView devices = shown(hub.getSupportFragmentManager(), AllModuleTypeSummaryFragment.class)
                .requireView().findViewById(R.id.deviceViewPage);
        waitUntil(() -> devices.getChildCount() > 0);
        devices.getChildAt(0).findViewById(R.id.itemTv).performClick();
        // The wheel dialog is polled because it appears after the row tap; its Next is pressed
        // with the wheel left where it starts.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogWheelPicker) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNext).performClick();
        String durationQuestion = RuntimeEnvironment.getApplication().getString(R.string.dialog_action_set_up_duration);
        Dialog question = ShadowDialog.getLatestDialog();
        // The next dialog must ask the duration question; OK on it leads to the duration page.
        assertEquals(durationQuestion, ((TextView) question.findViewById(R.id.nameTv)).getText().toString());
        question.findViewById(R.id.okTv).performClick();

        waitUntil(() -> shown(hub.getSupportFragmentManager(), ActionTriggerDurationFragment.class) != null);
        View duration = shown(hub.getSupportFragmentManager(), ActionTriggerDurationFragment.class).requireView();
        WheelPicker seconds = duration.findViewById(R.id.startMinutePicker);
        // Five rows of the picker, taking a row as 36 sp turned into pixels by the display
        // metrics; a drag up by that distance from y = 1000 moves the seconds wheel on by five.
        float fiveRows = 5 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, seconds.getResources().getDisplayMetrics());
        long now = SystemClock.uptimeMillis();
        seconds.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 1000, 0));
        seconds.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 50, 1000 - fiveRows, 0));
        // The reopened pop's background load ends after the saved list is handed over, as on a busy phone.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(load -> io.scheduleDirect(load, 100, TimeUnit.MILLISECONDS)));
        // Calls to Schedulers.io() made during this save get the delayed scheduler; resetting the
        // handler on the next line keeps the delay out of later steps and tests.
        duration.findViewById(R.id.tvSave).performClick();
        RxJavaPlugins.setIoSchedulerHandler(null);

        // A pop other than the first one shows that the pop was opened again after the save.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != pop);
        RecyclerView automations = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerView);
        // fullSize runs on every poll because the delayed load fills the card list late.
        waitUntil(() -> {
            fullSize(automations);
            return automations.getChildCount() > 0;
        });
        View night = automations.getChildAt(0);
        assertEquals("Night", ((TextView) night.findViewById(R.id.tvAutomationName)).getText().toString());
        ExpandableListView lists = night.findViewById(R.id.expandableListView);
        fullSize(lists);
        // Position 1 is taken as the action group's header; a click expands it, and the expansion
        // is polled for.
        lists.performItemClick(lists.getChildAt(1), 1, lists.getItemIdAtPosition(1));
        waitUntil(() -> {
            fullSize(lists);
            return lists.isGroupExpanded(1);
        });
        // The action group's rows end with its add button.
        View action = lists.getChildAt(lists.getChildCount() - 2);
        // The action row sits just above the add button; its text joins the 5 s duration with the
        // off label.
        assertEquals("Hall", ((TextView) action.findViewById(R.id.tvTerminalName)).getText().toString());
        assertEquals("D:5S," + RuntimeEnvironment.getApplication().getString(R.string.off_upper),
                ((TextView) action.findViewById(R.id.tvDurationAndState)).getText().toString());
    }
}
