package com.galnorex.mesh.ui.fragments.room;

import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openEdit;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openRooms;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openStudy;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.studyAndTwoLights;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.find;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.idle;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.layout;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.until;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J18: adding a device to a room when the device does not answer on the mesh. */
@RunWith(RobolectricTestRunner.class)
public class RoomAddDeviceTest {

    /**
     * Resets the static offline flag set by studyAndTwoLights.
     */
    @After
    public void online() {
        GlobalBean.offLineMode = false;
    }

    /** A device that does not answer its group setting is named as failed and stays out of the room. */
    @Test
    public void aDeviceThatDoesNotAnswerIsNotAdded() throws InterruptedException {
        // answerGroupSettings is deliberately not called, so group settings sent to the mesh get
        // no reply.
        studyAndTwoLights();
        ControlMainActivity hub = openRooms();
        openEdit(hub, openStudy(hub)).requireView().findViewById(R.id.addDeviceTv).performClick();
        RoomAddDeviceFragment add = waitFor(() -> find(hub.getSupportFragmentManager(), RoomAddDeviceFragment.class));
        RecyclerView devices = add.requireView().findViewById(R.id.recyclerView);
        // Both lights are listed, since neither belongs to a room yet.
        until(() -> devices.getAdapter().getItemCount() == 2);
        layout(devices);
        // Row 1 is taken to be 0x8005, named "Light 8005" from Integer.toHexString(0x8005), which
        // the failure text below expects.
        devices.getChildAt(1).findViewById(R.id.itemTv).performClick();
        add.requireView().findViewById(R.id.nextTv).performClick();

        // The expected line is the device name, a comma, then the failure string, for example
        // "Light 8005," followed by process_fail.
        String failed = "Light 8005," + hub.getString(R.string.process_fail);
        // The device is asked five times, two seconds apart, before it counts as failed.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !shows(failed); ) {
            idle();
            Thread.sleep(100);
        }
        // After the loop this fails if the minute ran out before the dialog appeared.
        assertTrue(shows(failed));
        assertTrue(DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8005).getRoomIds().isEmpty());
    }

    /**
     * True only when the latest dialog exists, is showing, and holds the text somewhere in its
     * decor view.
     */
    private static boolean shows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search through the view tree. contentEquals needs the TextView's whole text to
     * match, so a TextView merely containing the text does not count.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
