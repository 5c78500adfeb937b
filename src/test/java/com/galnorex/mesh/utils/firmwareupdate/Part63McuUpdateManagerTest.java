/*
 * Checks that McuUpdateManager sends the first page of the MCU image once the bridge comes up,
 * even when the light's go-ahead arrived earlier. The test stores a user and an offline place,
 * then starts an update of a 200-byte image. It feeds the go-ahead, then connects a mesh device
 * for the light that counts first-page datagrams. Finally it raises BRIDGE_CONNECTED and polls
 * until one such datagram is seen. The finally block tears down the singleton manager and clears
 * the static offline flag, so later tests start clean.
 */
package com.galnorex.mesh.utils.firmwareupdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The MCU update manager's page sending around a change of the connected bridge. */
@RunWith(RobolectricTestRunner.class)
public class Part63McuUpdateManagerTest {

    /**
     * The light's MAC in colon form, the same digits that are given to setMac below.
     */
    private static final String LIGHT = "11:22:33:44:55:66";

    /** The light's go-ahead arrives before its own link is up: once it is, the first page is sent. */
    @Test
    public void firstPageIsSentOnceTheLightIsConnected() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // Bluetooth is switched on in the shadow adapter so the update sees an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UserEntity user = new UserEntity();
        user.setEmail("mcu-owner@example.com");
        user = UserRepository.getInstance().insert(user).blockingFirst();
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName("Home");
        place.setPassphrase("4321");
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true);
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        GlobalBean.offLineMode = true;
        BleMeshManager.getInstance();
        DeviceEntity light = new DeviceEntity();
        light.setHardwareName("DNLT11W");
        light.setHardwareId(0x8001);
        light.setMac("112233445566");
        File bin = File.createTempFile("mcu", ".bin");
        // The image is 200 zero bytes; only whether a first page goes out is checked, not its
        // contents.
        Files.write(bin.toPath(), new byte[200]);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        McuUpdateManager.initInstance(screen);
        McuUpdateManager manager = McuUpdateManager.getInstance();
        // start is called only after the manager's handler field is set, which happens after
        // initInstance returns.
        waitUntil(() -> manager.handler != null);
        try {
            manager.start(light, bin.getPath(), null);
            // the light's go-ahead is relayed before its own link is up
            manager.onEvent(received(new byte[]{(byte) 0xEB, 0x30, 0x01}));

            MeshDevice lamp = MeshDevice.connect(MeshLibraryManager.getInstance(), LIGHT);
            AtomicInteger lines = new AtomicInteger();
            lamp.dataAnswer = data -> {
                // Counts only datagrams longer than three bytes that start 0xEA 0x31 with 0 as the
                // third byte, the first page; returning null sends no reply.
                if (data.length > 3 && data[0] == (byte) 0xEA && data[1] == 0x31 && data[2] == 0) {
                    lines.incrementAndGet();
                }
                return null;
            };
            // Raising the bridge connection is what should release the waiting first page.
            manager.onSystemEvent(new MeshSystemEvent(MeshSystemEvent.SystemEvent.BRIDGE_CONNECTED, new Bundle()));
            waitUntil(() -> lines.get() > 0);
        } finally {
            // Runs even on failure so the singleton manager does not carry this update into
            // another test.
            manager.onDestroy();
            GlobalBean.offLineMode = false;
        }
    }

    /**
     * Builds a DATA_RECEIVE_BLOCK event from the light's id 0x8001 carrying the given octets.
     */
    private static MeshResponseEvent received(byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putInt("DeviceIdSrc", 0x8001);
        bundle.putByteArray("DatagramOctets", data);
        return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, bundle);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 s, running due main-looper tasks and then sleeping 20 ms between
        // checks.
        for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() - end < 0; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a timeout fails with a message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
