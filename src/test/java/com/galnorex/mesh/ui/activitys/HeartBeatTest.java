/*
 * Sets up an offline home in the local database (one user, one light and the mesh-wide group) and
 * connects a simulated light that confirms heartbeat writes. It then drives HeartBeatActivity: the
 * switch is turned on, a period is entered, and the group's stored heartbeat is checked. A period
 * of 20 and one of ten billion both give the range toast and leave the dialog open; 100 is
 * accepted. The tests poll with until, which idles the main looper and sleeps in real time,
 * because some of the work finishes off the main looper.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.ui.activitys.network.HeartBeatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * J15: the heartbeat period typed on HeartBeatActivity is sent to every light of the mesh; the
 * mesh-wide group keeps it and the switch shows the heartbeat on. A period out of range is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

    /**
     * Used as the place's pass-phrase and as the mesh password of the device and the group, so all
     * three belong to one mesh.
     */
    private static final String MESH = "beat42";
    /**
     * Serves as both the hardware id and the did of the stored light.
     */
    private static final int LIGHT_ID = 0x8002;

    private MeshDevice light;

    @Before
    public void setUp() {
        // Granted up front so that Bluetooth scanning and connecting are allowed under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        UserEntity user = new UserEntity();
        user.setEmail("beat-owner@example.com");
        // blockingFirst waits for the insert and returns the user with its database uid, which the
        // place, the device and the group then take.
        user = UserRepository.getInstance().insert(user).blockingFirst();
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName("Home");
        place.setPassphrase(MESH);
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true);
        // insertSync returns the stored place, and that place becomes the current one.
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        DeviceEntity device = new DeviceEntity();
        device.setUid(user.getUid());
        device.setMeshPwd(MESH);
        device.setName("Porch");
        device.setHardwareName("S350B");
        device.setHardwareId(LIGHT_ID);
        device.setDid(LIGHT_ID);
        DeviceRepository.getInstance().insert(device);
        GroupEntity all = new GroupEntity();
        all.setUid(user.getUid());
        all.setMeshPwd(MESH);
        all.setName("All");
        // This group row is the one the success test polls, waiting for its heartbeat to go from 0
        // to 100.
        all.setGid(49152);
        all.setHeartbeat(0);
        GroupRepository.getInstance().insert(all);

        // This static flag is reset in tearDown so that later tests are not left in offline mode.
        GlobalBean.offLineMode = true;
        // Bluetooth is enabled before the mesh manager and the connection are started.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleMeshManager.getInstance(); // started by Splash with the current place
        light = MeshDevice.connect(MeshLibraryManager.getInstance(), "00:11:22:33:44:55");
        // the light takes a heartbeat period (69 03 01 lo hi) and confirms it (69 03 02)
        light.dataAnswer = data -> data.length == 5 && data[0] == 0x69 && data[1] == 0x03 && data[2] == 0x01
                ? new byte[]{0x69, 0x03, 0x02} : null;
    }

    @After
    public void tearDown() {
        GlobalBean.offLineMode = false;
        // The library manager is a singleton, so its connections would otherwise carry into the
        // next test.
        MeshLibraryManager.getInstance().disconnectAllDevices();
    }

    @Test
    public void periodIsSetOnEveryLightAndTheSwitchShowsItOn() {
        HeartBeatActivity screen = Robolectric.buildActivity(HeartBeatActivity.class).setup().get();
        ImageView heartBeat = screen.findViewById(R.id.heartBeatIv);
        View editPeriod = screen.findViewById(R.id.editPeriodRoot);
        // A stored heartbeat of 0 shows as the switch off; the poll waits because the screen fills
        // in its state after creation.
        until(() -> shown(heartBeat) == R.drawable.switch_off);
        // while the heartbeat is off its rows can't be tapped: the switch turns it on first
        assertFalse(editPeriod.isClickable());
        heartBeat.performClick();
        until(() -> shown(heartBeat) == R.drawable.switch_on);
        assertTrue(editPeriod.isClickable());

        Dialog dialog = period(screen, "20");
        // 20 is refused: the range toast is shown and the same dialog stays open for another
        // value.
        assertEquals(screen.getString(R.string.toast_input_right_range), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etTwoEditInput1)).setText("100");
        // The dialog left open by the refusal is reused: 100 is typed and confirmed again.
        dialog.findViewById(R.id.okTv).performClick();

        until(() -> shown(heartBeat) == R.drawable.switch_on);
        // Passes only when the group row with that gid has heartbeat 100.
        until(() -> {
            for (GroupEntity g : GroupRepository.getInstance().getAllSynchronized()) {
                if (g.getGid() == 49152) {
                    return g.getHeartbeat() == 100;
                }
            }
            // A missing group row gives false, so until keeps polling and fails at its deadline.
            return false;
        });
    }

    @Test
    public void aPeriodTooLongForANumberIsRefusedAsOutOfRange() {
        HeartBeatActivity screen = Robolectric.buildActivity(HeartBeatActivity.class).setup().get();
        ImageView heartBeat = screen.findViewById(R.id.heartBeatIv);
        until(() -> shown(heartBeat) == R.drawable.switch_off);
        heartBeat.performClick();
        until(() -> shown(heartBeat) == R.drawable.switch_on);

        // Ten billion does not fit in an int; the test expects the same range toast and an open
        // dialog, not a crash.
        Dialog dialog = period(screen, "10000000000");
        assertEquals(screen.getString(R.string.toast_input_right_range), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    private static int shown(ImageView view) {
        // Returns the resource id the drawable was inflated from, or 0 if there is none, so it
        // compares directly with R.drawable ids.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Opens the "Edit period" row, types the value and confirms; returns the dialog. */
    private static Dialog period(HeartBeatActivity screen, String value) {
        screen.findViewById(R.id.editPeriodRoot).performClick();
        // The latest dialog is the one that tapping the row opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTwoEditInput1)).setText(value);
        dialog.findViewById(R.id.okTv).performClick();
        idle();
        return dialog;
    }

    private static void until(BooleanSupplier condition) {
        // The deadline is 60 seconds; comparing the difference with zero, rather than comparing
        // the two values, stays correct if nanoTime wraps around.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !condition.getAsBoolean(); ) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt while waiting becomes a test failure.
                throw new AssertionError(e);
            }
        }
        // Fails with an AssertionError when the deadline passed before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
