/*
 * Checks that pressing the system back button on the six-input terminal naming screen, after one
 * terminal's type switch was tapped, shows a ConfirmDialog and leaves the activity running.
 */
package com.galnorex.mesh.ui.activitys.sixinput;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.galnorex.ble.R;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean.Terminal;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.view.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The six-input terminal setup screen and the system back button. */
@RunWith(RobolectricTestRunner.class)
public class Dev59SixInputBackTest {

    /** Back after switching a terminal's type asks about the unsaved change; the screen stays open for the answer. */
    @Test
    public void backWithAnUnsavedChangeAsksAndStays() {
        // One named terminal in the device's input-6 settings gives the screen a first toggle row
        // to act on.
        Terminal door = new Terminal();
        door.name = "Door";
        DeviceEntity device = new DeviceEntity();
        device.getInput6SettingBean().terminals.add(door);
        // The device travels to the screen under the DEVICE_ENTITY extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SixInputConfigNameActivity.class)
                .putExtra("DEVICE_ENTITY", device);
        SixInputConfigNameActivity screen = Robolectric.buildActivity(SixInputConfigNameActivity.class, intent).setup().get();
        // Tapping the switch inside the first toggle row is the unsaved change that back must
        // notice.
        screen.findViewById(R.id.toggleRoot1).findViewById(R.id.ivSwitch).performClick();

        screen.onBackPressed();

        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof ConfirmDialog && asked.isShowing());
        // Still not finishing means back only asked, leaving the choice to the dialog.
        assertFalse(screen.isFinishing());
    }
}
