/*
 * Drives the room screens end to end under Robolectric, with the bridge recording what the app
 * sends instead of a real mesh. setUp stores a user, an offline current place, one room and one
 * light in that room, then connects the bridge. The test opens the control screen from the home
 * screen and picks the room from the floor list. It then switches the light on through its popup
 * and the whole room off, checking both the sent power state and the stored device power each
 * time. The static helpers at the end pump the main looper and poll until background work lands.
 */
package com.galnorex.mesh.ui.fragments.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.internal.mesh_le.MeshBridgeStandIn;
import com.calterex.ixteno.PowerState;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.activitys.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * J17: rooms by floor, a room's picture with its devices, a device switched through its pop, the
 * whole room switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomShowTest {

    /**
     * The place and the light are both given this passphrase, so the light is on the current
     * place's mesh.
     */
    private static final String MESH = "5678";
    /**
     * The light's hardware id, and the address the bridge is checked against for the popup's power
     * command.
     */
    private static final int LIGHT_ID = 0x8003;

    /**
     * Connected in setUp and read back by the test for the power states sent to each address.
     */
    private MeshBridgeStandIn bridge;

    @Before
    public void setUp() {
        // Granted up front so that any runtime permission check the screens make finds these
        // permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        UserEntity user = new UserEntity();
        user.setEmail("room-owner@example.com");
        // blockingFirst waits for the insert and returns the stored user, whose uid the place and
        // the light then take.
        user = UserRepository.getInstance().insert(user).blockingFirst();
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName("Flat");
        place.setPassphrase(MESH);
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true);
        // insertSync returns the stored place, which is then made current; offline mode is set
        // both on the place and in the static GlobalBean flag.
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        GlobalBean.offLineMode = true;

        RoomEntity lounge = new RoomEntity();
        // Room id 3 is what the light's roomIds entry points to, and it is also the address the
        // all-off command is expected at.
        lounge.setRid(3);
        lounge.setName("Lounge");
        lounge.setIcon("Bedroom");
        // With this floor the floor list shows two rows, and the Lounge row is the second one.
        lounge.setFloor("first");
        RoomRepository.getInstance().insert(lounge).blockingFirst();
        DeviceEntity light = new DeviceEntity();
        light.setUid(user.getUid());
        light.setMeshPwd(MESH);
        light.setName("Reading lamp");
        light.setHardwareName("S350B");
        light.setHardwareId(LIGHT_ID);
        // Starting at 0 means the later value of 1 can only come from the popup's power click.
        light.setPower(0);
        // The light joins the room by adding the room id to its list of room ids.
        light.getRoomIds().add(3);
        DeviceRepository.getInstance().insert(light);

        // Fetching the instance creates the mesh manager before the bridge is connected.
        BleMeshManager.getInstance();
        bridge = MeshBridgeStandIn.connect("00:11:22:33:44:66");
    }

    @After
    public void online() {
        // The flag is static and outlives the test, so it is reset here to keep other tests out of
        // offline mode.
        GlobalBean.offLineMode = false;
    }

    @Test
    public void aRoomsDeviceIsSwitchedThroughItsPop() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Robolectric does not launch the next activity by itself, so the intent started by this
        // click is read back and used to build the control screen.
        home.findViewById(android.R.id.content).findViewWithTag("0").performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        ControlMainActivity hub = Robolectric.buildActivity(ControlMainActivity.class, opened).setup().get();

        FloorListFragment floors = find(hub.getSupportFragmentManager(), FloorListFragment.class);
        RecyclerView rows = floors.requireView().findViewById(R.id.recyclerView);
        // The list fills from the database off the main thread, so the test polls until both rows
        // exist.
        until(() -> rows.getAdapter().getItemCount() == 2);
        // A RecyclerView has no child views until it is measured and laid out, and getChildAt(1)
        // needs them.
        layout(rows);
        assertEquals("Lounge", ((TextView) rows.getChildAt(1).findViewById(R.id.itemRoomListTv)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.itemRoot).performClick();

        // The room fragment is added after the click, so the test polls until the search finds it.
        RoomShowFragment room = waitFor(() -> find(hub.getSupportFragmentManager(), RoomShowFragment.class));
        ViewGroup pictured = room.requireView().findViewById(R.id.customView);
        // The room picture holds one view per device, and only the light is stored.
        until(() -> pictured.getChildCount() == 1);
        longPress(pictured.getChildAt(0));

        // The popup opened by the long press is the latest one the shadow application has
        // recorded.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Reading lamp", ((TextView) pop.getContentView().findViewById(R.id.deviceNameTv)).getText().toString());
        pop.getContentView().findViewById(R.id.powerIv).performClick();

        until(() -> !bridge.powerStatesSentTo(LIGHT_ID).isEmpty());
        // Exactly one command is expected, the ordinal of ON, sent to the light's own address.
        assertEquals(Collections.singletonList(PowerState.ON.ordinal()), bridge.powerStatesSentTo(LIGHT_ID));
        until(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(LIGHT_ID).getPower() == 1);

        // "All off" switches the room's group.
        room.requireView().findViewById(R.id.allOffTv).performClick();
        // All off is addressed to 3, the room's id, not to the light.
        until(() -> !bridge.powerStatesSentTo(3).isEmpty());
        assertEquals(Collections.singletonList(PowerState.OFF.ordinal()), bridge.powerStatesSentTo(3));
        // After the room command, the light's stored power is expected back at 0.
        until(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(LIGHT_ID).getPower() == 0);
    }

    /**
     * Presses the view at (5, 5) for one second of looper time and then releases it.
     */
    private static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper clock so callbacks posted with a delay of up to one second,
        // such as a long-press check, run while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /**
     * Depth-first: each fragment is tested, then its child fragments are searched, and the first
     * match wins; returns null if nothing matches.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Lays the view out at a fixed 1000 × 4000 size so that its children are created and placed.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 4000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adapts a condition to waitFor: true maps to a non-null value, which ends the wait, and false
     * maps to null, which keeps polling.
     */
    static void until(BooleanSupplier condition) {
        waitFor(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * Runs the main looper (its clock 20 ms on each round, for the screens' delayed steps) while
     * Room and Rx io work finish, until found gives a value.
     */
    static <T> T waitFor(java.util.function.Supplier<T> found) {
        // The deadline is 60 s away, and the signed difference test keeps the comparison right
        // even if nanoTime wraps around.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = found.get();
            if (value != null) {
                return value;
            }
            try {
                // The real sleep gives the database and Rx threads time to finish between looper
                // rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only after 60 s without a value, which fails the test.
        throw new AssertionError("not reached");
    }
}
