package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J28: a mesh device that advertises is found, associated and stored locally and in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    private MeshDevice device;

    @Before
    public void setUp() throws Exception {
        device = meshWithANewDevice();
    }

    /** A cloud home whose mesh the phone reaches through a bridge; a new device in reach. */
    static MeshDevice meshWithANewDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CloudHomeFixture.setUp();
        NortazoManager.isHaveGateway = false; // a mesh reached over Bluetooth alone
        NortazoManager.homeBean = CloudHomeFixture.home();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleMeshManager.getInstance(); // started by Splash with the current place
        return MeshDevice.connect(MeshLibraryManager.getInstance(), "00:11:22:33:44:66");
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** J28: scan, pick, associate; the device is kept locally and in the cloud under the id it was given. */
    @Test
    public void advertisedDeviceIsAssociatedAndSavedLocallyAndInTheCloud() throws Exception {
        addTheAdvertisedDevice(device);

        await(() -> stored() != null && !CloudHomeFixture.home().getDeviceList().isEmpty());
        DeviceEntity stored = stored();
        assertEquals(device.assignedId, stored.getDid());
        assertEquals("S350B", stored.getHardwareName());
        List<DeviceBean> cloud = CloudHomeFixture.home().getDeviceList();
        assertEquals(stored.getDid(), Integer.parseInt(cloud.get(0).getNodeId(), 16));
        assertTrue(stored.getName(), stored.getName().endsWith(" " + stored.getDid()));
    }

    /** From the add screen: Bluetooth devices, the advertised device picked from the list, Add. */
    static NetworkSearchingActivity addTheAdvertisedDevice(MeshDevice device) throws Exception {
        AddNewModelActivity add = Robolectric.buildActivity(AddNewModelActivity.class).setup().get();
        HomeActivityTest.findButton(add.getWindow().getDecorView(), "Add bluetooth devices").performClick();
        NetworkSearchingActivity search = started(add, NetworkSearchingActivity.class);

        device.advertise(0x1234, "S350B");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2); // the device and the footer
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        search.findViewById(R.id.addDeviceBt).performClick();
        return search;
    }

    /** Runs the main looper, the library's timers moving on with it, while Room and Rx io work finish. */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !done.call(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        org.junit.Assert.assertTrue("timed out", done.call());
    }

    static DeviceEntity stored() {
        List<DeviceEntity> all = DeviceRepository.getInstance().getAllObservable().blockingFirst();
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
