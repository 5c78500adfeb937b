/*
 * Deletes a whole floor through the control hub's floor editor and checks the database afterwards.
 * It builds the offline network from RoomEditTest.studyAndTwoLights and puts light 0x8004 into
 * Study with a local write. It then adds Attic on a second floor. The test opens the editor from
 * the floor list's first row, deletes the ground floor and confirms the dialog. It then waits
 * until Study is gone and the light holds no room, while Attic survives. The page-driving helpers
 * come from RoomEditTest and RoomShowTest.
 */
package com.galnorex.mesh.ui.fragments.room;

import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.RID;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.floorList;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openRooms;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.studyAndTwoLights;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.find;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.layout;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.until;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.utils.LUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J18: editing a floor from the floor list. */
@RunWith(RobolectricTestRunner.class)
public class FloorEditTest {

    /**
     * Runs after each test because studyAndTwoLights sets this static flag to true, and a static
     * would otherwise carry it into the next test in the same JVM.
     */
    @After
    public void online() {
        GlobalBean.offLineMode = false;
    }

    /**
     * Deleting a floor takes its rooms' devices out of their groups on the mesh (each answers
     * within the 15 s the screen waits for it) and drops its rooms; other floors stay.
     */
    @Test
    public void deleteAFloor() {
        studyAndTwoLights().answerGroupSettings();
        // The light joins Study only in the local database, with Study's rid added to its room
        // ids, so the delete has a device to take out of the group.
        DeviceEntity light = DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8004);
        DeviceRepository.getInstance().updateSync(LUtils.processAddLocalRoomIndex(RID, light));
        // Attic (rid 6) sits on floor "first", apart from Study on "ground". Its survival shows
        // the delete stays within one floor.
        RoomEntity attic = new RoomEntity();
        attic.setRid(6);
        attic.setName("Attic");
        attic.setIcon("Bedroom");
        attic.setFloor("first");
        // blockingFirst holds the test until the row is written, so the floor list already sees
        // both floors when the hub opens.
        RoomRepository.getInstance().insert(attic).blockingFirst();

        ControlMainActivity hub = openRooms();
        RecyclerView rows = floorList(hub);
        // One floor with one room gives two rows, as openStudy expects. Two floors with one room
        // each therefore give four.
        until(() -> rows.getAdapter().getItemCount() == 4);
        // Lays out the list so getChildAt returns real rows rather than null.
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.editIv).performClick();
        FloorEditFragment edit = waitFor(() -> find(hub.getSupportFragmentManager(), FloorEditFragment.class));
        RecyclerView floors = edit.requireView().findViewById(R.id.recyclerView);
        until(() -> floors.getAdapter().getItemCount() == 3);
        layout(floors);
        // Guards that entry 0 really is the ground floor, the one holding Study, before its delete
        // button is pressed.
        assertEquals(hub.getString(R.string.ground_floor),
                ((TextView) floors.getChildAt(0).findViewById(R.id.floorNameTv)).getText().toString());
        floors.getChildAt(0).findViewById(R.id.deleteFloorTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();

        // The test treats a rid of -1 read back for Study as the room being gone.
        until(() -> RoomRepository.getInstance().getByIdSync(RID).getRid() == -1);
        // The room ids are only cleared after the mesh answers, so the test polls instead of
        // reading once.
        until(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8004).getRoomIds().isEmpty());
        assertTrue(DeviceRepository.getInstance().getByHardwareIdSynchronized(0x8004).getRoomIds().isEmpty());
        assertEquals("Attic", RoomRepository.getInstance().getByIdSync(6).getName());
    }
}
