package com.galnorex.mesh.ui.fragments.room;

import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.find;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.idle;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.layout;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.until;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoSigMeshPcc;

import com.calterex.csrmeshdemo2.App;
import com.calterex.internal.mesh_le.MeshBridgeStandIn;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.common.Consttype;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.fragments.device.DeviceEditSelectTypeFragment;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * J18: a room of an offline network is edited from its room view: two devices added one after the
 * other (each put into the room's group on the mesh), the room renamed (a name in use refused) and
 * given another icon, then a device removed (taken out of the group on the mesh); a room of an
 * on-line network renamed and given another icon is renamed in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEditTest {

    /**
     * Used both as the place's passphrase and as each light's mesh password, so the lights belong
     * to that network.
     */
    static final String MESH = "2468";
    /**
     * Study's rid; other test classes import it to find the room and its devices.
     */
    static final int RID = 5;

    /**
     * Read by renameToDenThenKitchenIcon and addFirstDeviceListed, so each test assigns it before
     * calling them.
     */
    private ControlMainActivity hub;

    /**
     * An offline network (its user is its admin) with the room Study (rid 5) on the ground floor
     * and two lights 0x8004 and 0x8005 in no room, its bridge connected.
     */
    static MeshBridgeStandIn studyAndTwoLights() {
        // Bluetooth and location permissions are granted up front so the hub and mesh manager
        // start without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppDatabase.reInit(); // this test's database (the statics outlive the app of an earlier test of the class)
        // The repositories are reinitialised right after the database, so each test starts from
        // this test's database rather than the previous one's.
        DeviceRepository.reInit();
        PlaceRepository.reInit();
        RoomRepository.reInit();
        UserRepository.reInit();
        UserEntity user = new UserEntity();
        user.setEmail("room-editor@example.com");
        // The stored user comes back with its uid, which the place and both lights take as their
        // owner.
        user = UserRepository.getInstance().insert(user).blockingFirst();
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName("Cottage");
        place.setPassphrase(MESH);
        place.setIsCurrentNetwork(true);
        // Both the place and the global flag are marked offline; only the global flag is reset in
        // each @After.
        place.setOffLineMode(true);
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        GlobalBean.offLineMode = true;

        insertStudy();
        // Each light is named from its id in hex, giving "Light 8004" and "Light 8005". It is
        // given no room ids, so it starts in no room.
        for (int id : new int[]{0x8004, 0x8005}) {
            DeviceEntity light = new DeviceEntity();
            light.setUid(user.getUid());
            light.setMeshPwd(MESH);
            light.setName("Light " + Integer.toHexString(id));
            light.setHardwareName("S350B");
            light.setHardwareId(id);
            light.setDid(id);
            DeviceRepository.getInstance().insert(light);
        }

        BleMeshManager.getInstance();
        return MeshBridgeStandIn.connect("00:11:22:33:44:77");
    }

    /** The control hub on its rooms page. */
    static ControlMainActivity openRooms() {
        // Index 0 of the init extra opens the hub on its rooms page; setup() takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(ControlMainActivity.class,
                new Intent().putExtra(Consttype.MAIN_CONTROL_INIT_INDEX, 0)).setup().get();
    }

    static RecyclerView floorList(ControlMainActivity hub) {
        return find(hub.getSupportFragmentManager(), FloorListFragment.class)
                .requireView().findViewById(R.id.recyclerView);
    }

    /** The room view of Study, opened from the floor list. */
    static RoomShowFragment openStudy(ControlMainActivity hub) {
        RecyclerView rows = floorList(hub);
        // With one floor holding only Study there are two rows, and row 1 is Study's.
        until(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.itemRoot).performClick();
        return waitFor(() -> find(hub.getSupportFragmentManager(), RoomShowFragment.class));
    }

    @After
    public void online() {
        GlobalBean.offLineMode = false;
    }

    @Test
    public void addTwoDevicesRenameTheRoomAndRemoveADevice() {
        // Group settings are answered, so both adds and the later removal succeed on the mesh.
        studyAndTwoLights().answerGroupSettings();
        hub = openRooms();
        RoomShowFragment room = openStudy(hub);
        ViewGroup pictured = room.requireView().findViewById(R.id.customView);

        // Each add picks whatever device is listed first. The second call therefore adds the other
        // light, and both end up in Study.
        addFirstDeviceListed(room);
        // Each added device appears as one more child of the room's picture view.
        until(() -> pictured.getChildCount() == 1);
        addFirstDeviceListed(room);
        until(() -> pictured.getChildCount() == 2);
        assertEquals(Arrays.asList(RID), DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8004).getRoomIds());
        assertEquals(Arrays.asList(RID), DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8005).getRoomIds());

        RoomEditFragment edit = openEdit(hub, room);
        // "Light 8004" is already a device's name, so the rename must be refused with the
        // name_already_exists toast.
        edit.requireView().findViewById(R.id.deviceNameRoot).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameEt)).setText("Light 8004");
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        until(() -> hub.getString(R.string.name_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        renameToDenThenKitchenIcon(edit);
        // Saves the edits; the room's name and icon are then checked in the database and in the
        // room view's title.
        edit.requireView().findViewById(R.id.rightTv).performClick();
        until(() -> "Den".equals(RoomRepository.getInstance().getByIdSync(RID).getName()));
        assertEquals("Kitchen", RoomRepository.getInstance().getByIdSync(RID).getIcon());
        until(() -> "Den".contentEquals(((TextView) room.requireView().findViewById(R.id.mainTitleTv)).getText()));

        // Puts the room view into delete mode and returns to it.
        openEdit(hub, room).requireView().findViewById(R.id.removeDeviceTv).performClick();
        // Waits until the room view is both in delete mode and resumed again before tapping a
        // device.
        until(() -> room.isDeleteMode() && room.isResumed());
        // The device is removed by a tap delivered as touch events on its picture.
        tap(pictured.getChildAt(0));
        until(() -> pictured.getChildCount() == 1);
        // Which light remains is not fixed by the order of the adds, so the removed id is
        // whichever is no longer in the room's device list.
        int removed = room.getRoomDeviceEntitys().get(0).getHardwareId() == 0x8004 ? 0x8005 : 0x8004;
        until(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(removed).getRoomIds().isEmpty());
    }

    /** J18 on-line: a room renamed and then given another icon is renamed in the cloud as well. */
    @Test
    public void renameThenNewIconRenamesTheCloudGroup() throws Exception {
        // Sets up the cloud fixture; the finally block clears the static manager state it leaves
        // behind, so later tests see none of it.
        CloudHomeFixture.setUp();
        try {
            // Makes Study and its cloud group before the hub opens, so the rename has a group to
            // update.
            studyWithItsCloudGroup();
            hub = openRooms();

            RoomEditFragment edit = openEdit(hub, openStudy(hub));
            renameToDenThenKitchenIcon(edit);
            edit.requireView().findViewById(R.id.rightTv).performClick();

            // The rename must reach the cloud group's name, not just the local room.
            CloudHomeFixture.await(() -> "Den".equals(CloudHomeFixture.home().getGroupList().get(0).getName()));
        } finally {
            // allGroups and sigMeshBean are statics on the manager and would otherwise survive
            // into the next test.
            NortazoManager.allGroups.clear();
            NortazoManager.sigMeshBean = null;
            CloudHomeFixture.tearDown();
        }
    }

    /** The room Study, a bedroom on the ground floor, as the room list keeps it. */
    private static void insertStudy() {
        RoomEntity study = new RoomEntity();
        study.setRid(RID);
        study.setName("Study");
        study.setIcon("Bedroom");
        study.setFloor("ground");
        RoomRepository.getInstance().insert(study).blockingFirst();
    }

    /** On a cloud account: the room Study and its group in the cloud, as adding the room makes it and the start-up sync keeps it. */
    static void studyWithItsCloudGroup() throws Exception {
        insertStudy();
        // Creates the group in the cloud under the current mesh's id, keyed "0005", the same key
        // put into allGroups below.
        NortazoManager.getInstance(App.get()).addGroup(NortazoManager.sigMeshBean.getMeshId(), "Study",
                NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1"), "0005", new IAddGroupCallback() {
                    @Override public void onSuccess(long groupId) { }
                    // Any cloud error fails the test with the error text.
                    @Override public void onError(String code, String error) { throw new AssertionError(error); }
                });
        // Waits for the group to show up in the fixture's home before taking the first one.
        CloudHomeFixture.await(() -> !CloudHomeFixture.home().getGroupList().isEmpty());
        // Registers the cloud group in the manager's map under the same key used when it was
        // created.
        NortazoManager.allGroups.put("0005", CloudHomeFixture.home().getGroupList().get(0));
    }

    /** On the room's settings: the name Den typed in its dialog, then the Kitchen icon picked from the type list. */
    private void renameToDenThenKitchenIcon(RoomEditFragment edit) {
        edit.requireView().findViewById(R.id.deviceNameRoot).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameEt)).setText("Den");
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        // Waits for the new name to show on the settings page before the icon list is opened.
        until(() -> "Den".contentEquals(((TextView) edit.requireView().findViewById(R.id.deviceNameTv)).getText()));
        edit.requireView().findViewById(R.id.iconSelectRoot).performClick();
        DeviceEditSelectTypeFragment icons = waitFor(() -> find(hub.getSupportFragmentManager(), DeviceEditSelectTypeFragment.class));
        ListView types = icons.requireView().findViewById(R.id.listView);
        // Position 7 (id 7) is the entry expected to show as "Kitchen" below.
        types.performItemClick(null, 7, 7);
        icons.requireView().findViewById(R.id.rightTv).performClick();
        until(() -> "Kitchen".contentEquals(((TextView) edit.requireView().findViewById(R.id.deviceIconSelectTv)).getText()));
    }

    /**
     * Sends a down and an up at (5, 5) in the view's own coordinates, 50 ms apart and sharing one
     * down time.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static RoomEditFragment openEdit(ControlMainActivity hub, RoomShowFragment room) {
        // The room view's right title button opens the room's settings.
        room.requireView().findViewById(R.id.rightTv).performClick();
        return waitFor(() -> find(hub.getSupportFragmentManager(), RoomEditFragment.class));
    }

    /**
     * Opens the editor, picks the first device in the add list and presses next. It returns only
     * once the add and edit pages are both gone and the room view is back.
     */
    private void addFirstDeviceListed(RoomShowFragment room) {
        openEdit(hub, room).requireView().findViewById(R.id.addDeviceTv).performClick();
        RoomAddDeviceFragment add = waitFor(() -> find(hub.getSupportFragmentManager(), RoomAddDeviceFragment.class));
        RecyclerView devices = add.requireView().findViewById(R.id.recyclerView);
        // Waits for at least one entry; on the second call only the light not yet added remains.
        until(() -> devices.getAdapter().getItemCount() > 0);
        layout(devices);
        devices.getChildAt(0).findViewById(R.id.itemTv).performClick();
        add.requireView().findViewById(R.id.nextTv).performClick();
        until(() -> find(hub.getSupportFragmentManager(), RoomAddDeviceFragment.class) == null
                && find(hub.getSupportFragmentManager(), RoomEditFragment.class) == null);
    }
}
