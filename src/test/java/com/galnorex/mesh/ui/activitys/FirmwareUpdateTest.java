/*
 * Checks the all-devices firmware entry path on Robolectric, with a user, a current offline place
 * and one stored lamp. Settings' row 3 must carry the firmware title and start
 * FirmwareAllUpdateEntryActivity. On that screen, a rightTv click shows checkboxes, the lamp's row
 * is checked, and a second rightTv click must start FirmwareAllUpdateActivity. That intent's VALUE
 * list must hold one entry whose device has hardware id 0x8001. The static row helper is shared
 * with FirmwareAllUpdateActivityTest.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * J34 for all devices: Settings' firmware row opens the pick list of the place's devices; the
 * light picked there is handed to the update screen (which FirmwareAllUpdateActivityTest drives).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void pickedDeviceIsHandedToTheUpdateScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UserEntity user = new UserEntity();
        user.setEmail("owner@example.com");
        user = UserRepository.getInstance().insert(user).blockingFirst();
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName("Home");
        place.setPassphrase("4321");
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true);
        // The place returned by insertSync becomes current, so the entry screen works from the
        // stored place.
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        DeviceEntity light = new DeviceEntity();
        light.setUid(user.getUid());
        light.setMeshPwd("4321");
        light.setName("Lamp");
        light.setHardwareName("DNLT11W");
        light.setHardwareId(0x8001);
        light.setDid(0x8001);
        light.setMac("112233445566");
        // No version is set here, because only the hand-over is checked, not a version comparison.
        DeviceRepository.getInstance().insert(light);
        GlobalBean.offLineMode = true;
        BleMeshManager.getInstance();
        MeshDevice.connect(MeshLibraryManager.getInstance(), "00:11:22:33:44:55");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // Row 3 exists only once Settings has bound its rows.
        waitUntil(() -> row(rows, 3) != null);
        assertEquals(settings.getString(R.string.firm_update), ((TextView) row(rows, 3).findViewById(R.id.titleTv)).getText().toString());
        row(rows, 3).performClick();
        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FirmwareAllUpdateEntryActivity.class.getName(), next.getComponent().getClassName());

        FirmwareAllUpdateEntryActivity entry = Robolectric.buildActivity(FirmwareAllUpdateEntryActivity.class, next).setup().get();
        RecyclerView list = entry.findViewById(R.id.recyclerView);
        waitUntil(() -> row(list, 0) != null);
        // The first click shows the checkboxes. The wait ends when the row 0 checkbox is actually
        // shown, before it is checked.
        entry.findViewById(R.id.rightTv).performClick();
        waitUntil(() -> {
            CheckBox box = row(list, 0).findViewById(com.facebook.R.id.checkbox);
            return box != null && box.isShown();
        });
        ((CheckBox) row(list, 0).findViewById(com.facebook.R.id.checkbox)).setChecked(true);
        entry.findViewById(R.id.rightTv).performClick();

        // getNextStartedActivity takes the intent started by the second click.
        Intent update = shadowOf(entry).getNextStartedActivity();
        assertEquals(FirmwareAllUpdateActivity.class.getName(), update.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ItemFirmwareUpdateBean> picked = (ArrayList<ItemFirmwareUpdateBean>) update.getSerializableExtra("VALUE");
        assertEquals(1, picked.size());
        assertEquals(0x8001, picked.get(0).deviceEntity.getHardwareId());
    }

    /** The row at this adapter position once laid out, or null. */
    static android.view.View row(RecyclerView list, int position) {
        // Measure and layout are forced on every call so the RecyclerView binds holders. A
        // position with no bound holder yields null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Unlike FirmwareAllUpdateActivityTest.waitUntil, this idles without moving the clock and
        // checks after each idle, returning as soon as the condition holds. It gives up after 60
        // s.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        // The final check makes a timeout fail with "condition not reached".
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
