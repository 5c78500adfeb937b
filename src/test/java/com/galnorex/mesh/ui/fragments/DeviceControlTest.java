/*
 * Sets up a signed-in user, a current mesh made on the phone and one switched-off light in the
 * database, then connects a bridge that records the power states sent to each address. The test
 * opens ControlMainActivity on the Device tab and long-presses the light's tile. It then clicks
 * the pop's power button and checks three things in turn: the state the bridge got, the pop's icon
 * and the stored power. The user and place are made current before BleMeshManager.getInstance(),
 * since the manager takes the current place. Each check goes through waitUntil, because Room and
 * Rx work finishes off the main thread.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calterex.csrmeshdemo2.App;
import com.calterex.internal.mesh_le.MeshBridgeStandIn;
import com.calterex.ixteno.PowerState;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.common.Consttype;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * J19: the Device tab of ControlMainActivity shows a light of the current mesh; a long press opens
 * its control pop, and the pop's power button switches the light: the command reaches the mesh
 * through the connected bridge, the pop shows it on and the database keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    /**
     * The same string is the place's passphrase and the light's mesh password, which ties the
     * light to the current mesh.
     */
    private static final String MESH = "4321";
    /**
     * Used as the light's hardware id when stored, as the address the bridge's records are keyed
     * by, and for reading the stored light back.
     */
    private static final int LIGHT_ID = 0x8002;

    /**
     * Connected in setUp; the test reads from it the power states that reached LIGHT_ID.
     */
    private MeshBridgeStandIn bridge;

    @Before
    public void setUp() {
        // Granted on the application before any activity is built, so the Bluetooth and location
        // permission checks see them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        UserEntity user = new UserEntity();
        user.setEmail("light-owner@example.com");
        // The stored user returned by insert is kept, so its uid as stored is the one set on the
        // place and the light.
        user = UserRepository.getInstance().insert(user).blockingFirst();
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName("Home");
        place.setPassphrase(MESH);
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true); // a mesh made on the phone, as NetworkSettingCreateActivity makes it
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        DeviceEntity light = new DeviceEntity();
        light.setUid(user.getUid());
        light.setMeshPwd(MESH);
        light.setName("Porch");
        light.setHardwareName("S350B");
        light.setHardwareId(LIGHT_ID);
        // Stored off, so the pop must first show the off icon (checked below) and the click
        // switches it on.
        light.setPower(0);
        DeviceRepository.getInstance().insert(light);

        GlobalBean.offLineMode = true;
        BleMeshManager.getInstance(); // started by Splash with the current place
        bridge = MeshBridgeStandIn.connect("00:11:22:33:44:55");
    }

    @Test
    public void controlPopSwitchesLightOnThroughMesh() {
        // Index 1 opens the hub on its Device tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlMainActivity.class)
                .putExtra(Consttype.MAIN_CONTROL_INIT_INDEX, 1);
        ControlMainActivity activity = Robolectric.buildActivity(ControlMainActivity.class, intent).setup().get();
        ViewGroup grid = activity.findViewById(R.id.container);
        // One tile, as the database holds a single light for this user and mesh.
        waitUntil(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performLongClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImageView power = pop.getContentView().findViewById(R.id.powerIv);
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.device_setting_switch_off, shadowOf(power.getDrawable()).getCreatedFromResId());
        power.performClick();

        waitUntil(() -> !bridge.powerStatesSentTo(LIGHT_ID).isEmpty());
        // A single-element list, so a repeated or second command also fails the test; ON is
        // compared by ordinal because the bridge records ints.
        assertEquals(Collections.singletonList(PowerState.ON.ordinal()), bridge.powerStatesSentTo(LIGHT_ID));
        // Runs the main-thread work that swaps the icon after the command has gone out.
        idle();
        assertEquals(R.drawable.device_setting_switch_on, shadowOf(power.getDrawable()).getCreatedFromResId());
        // Power 1 is what the stored light holds once the on state is kept.
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(LIGHT_ID).getPower() == 1);
    }

    /** Runs the main looper while Room and Rx io work finish, until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
        // The deadline is 60 s on nanoTime; comparing the difference with zero, not nanoTime with
        // end, stays right if nanoTime wraps.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 20 ms pause lets io threads progress between main-looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // After the deadline the condition is checked once more, and the test fails with this
        // message if it still does not hold.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Runs every task already due on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
