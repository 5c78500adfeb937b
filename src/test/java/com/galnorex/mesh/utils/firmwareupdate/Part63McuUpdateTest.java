/*
 * Runs McuUpdate on a two-page image the way the firmware screen does, with Otto bus events
 * forwarded to it by this test instance. The light first sends a one-byte message, a cut-short
 * page report and an early start notice, all before its mesh device connects. The first progress
 * value must follow once the link is up. The light then repeats the start notice, page-state
 * answers are switched on, and a second progress value must follow. The finally block unregisters
 * from the bus, destroys the update and clears the static offline flag.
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
import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The MCU update of a light, as the firmware screen runs it, fed what the light sends. */
@RunWith(RobolectricTestRunner.class)
public class Part63McuUpdateTest {

    private static final String LIGHT = "11:22:33:44:55:66";

    private McuUpdate update;
    /**
     * Read by the light's answer callback and set by the test thread; volatile makes the change
     * visible to the callback.
     */
    private volatile boolean answering;

    /** The screen hands the mesh's messages to the update. */
    @Subscribe
    public void on(MeshResponseEvent event) {
        // Registered on App.bus during the test, so events posted there reach the update as they
        // would from the screen.
        update.onEvent(event);
    }

    /**
     * The light sends cut-short messages, and its start notice before its link is up and once more
     * after the first page: the first page is sent once the link is up, the second once the light
     * has the first.
     */
    @Test
    public void updateGoesOnPastShortEarlyAndRepeatedMessages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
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
        // 200 bytes is two pages, so the test expects exactly two progress values.
        Files.write(bin.toPath(), new byte[200]); // two pages

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        update = new McuUpdate(light, screen);
        List<Float> progress = new CopyOnWriteArrayList<>();
        App.bus.register(this);
        try {
            update.start(bin.getPath(), new OnMcuUpdateListener() {
                @Override public void onStateUpdate(STATE state) { }
                @Override public void onProgress(float value) { progress.add(value); }
                @Override public void onSuccess() { }
                @Override public void onInformation(String message) { }
                @Override public void dismiss() { }
            });
            // A one-byte message that carries no command.
            update.onEvent(received(0xEB));
            // A three-byte page report, shorter than the six-byte one the light sends below.
            update.onEvent(received(0xEB, 0x33, 0x00));
            // The start notice, sent before the mesh device is connected.
            update.onEvent(received(0xEB, 0x34));
            MeshDevice lamp = MeshDevice.connect(MeshLibraryManager.getInstance(), LIGHT);
            // asked for a page's state, the light reports every line of it received
            lamp.dataAnswer = data -> answering && data.length == 10 && data[0] == (byte) 0xEA && data[1] == 0x33
                    ? new byte[]{(byte) 0xEB, 0x33, data[2], (byte) 0xFF, (byte) 0xFF, 0x3F} : null;
            waitUntil(() -> progress.size() == 1);
            // Gives any extra messages time to go out before the repeated notice.
            Thread.sleep(200);

            // The repeated start notice comes while answers are still off, and answers are
            // switched on only afterwards.
            update.onEvent(received(0xEB, 0x34));
            answering = true;
            // The second progress value is expected only after the light has answered for the
            // first page.
            waitUntil(() -> progress.size() == 2);
        } finally {
            App.bus.unregister(this);
            update.onDestroy();
            GlobalBean.offLineMode = false;
        }
    }

    /**
     * Narrows each int to a byte, so values such as 0xEB fit, and wraps them in an event from
     * 0x8001.
     */
    private static MeshResponseEvent received(int... octets) {
        byte[] data = new byte[octets.length];
        for (int i = 0; i < octets.length; i++) {
            data[i] = (byte) octets[i];
        }
        Bundle bundle = new Bundle();
        bundle.putInt("DeviceIdSrc", 0x8001);
        bundle.putByteArray("DatagramOctets", data);
        return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, bundle);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 s, running due main-looper tasks and then sleeping 20 ms between
        // checks; the final assert gives the failure message.
        for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() - end < 0; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
