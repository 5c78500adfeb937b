/*
 * Drives a firmware update started from developer mode, end to end on Robolectric. A VendorServer
 * serves a version list and a 1000-byte image from a temporary web root. The database holds one
 * user, one current offline place and two devices. The developer screen's "Firmware update" entry
 * must start FirmwareAllUpdateActivity with only the listed model's light. The update screen is
 * then built from that same intent and its Update is clicked. The test polls until the stored
 * version reaches the served one, then compares the bytes the light received with the image.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.net.NetworkApi;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Firmware entry of the developer screen: developer mode's "Firmware update" (J34 via J47).
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperFirmwareTest {

    /**
     * Holds the web root and the server's data folder, and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null if the test fails before starting the server, so tearDown checks it before
     * closing.
     */
    private VendorServer server;

    @After
    public void tearDown() {
        // Clearing the property keeps a later test from reaching this test's closed server through
        // the system property.
        System.clearProperty(ServerSettings.PROPERTY + "http");
        if (server != null) {
            server.close();
        }
    }

    /**
     * J34 from developer mode (J47): its firmware entry hands the place's updatable lights (not
     * other devices) to the update screen, whose Update sends the served image to the light.
     */
    @Test
    public void developerModeUpdatesTheLightWithTheServedImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        File webRoot = folder.newFolder("web");
        File firmware = new File(webRoot, "app/firmware");
        firmware.mkdirs();
        // The list offers version 6 of model DNLT11W at a path relative to the web root. The lamp
        // is stored at version 5, and the switch's model S350B is absent from the list.
        Files.write(new File(firmware, "VersionList.php").toPath(), ("[{\"Device_model\":\"DNLT11W\","
                + "\"Device_software_version\":\"6\",\"Download_address\":\"app/firmware/DNLT11W-6.img\"}]")
                .getBytes(StandardCharsets.UTF_8));
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            // Each byte is i*3 cut to 8 bits: for example, i=100 gives 300, which is stored as 44.
            // A misplaced or dropped chunk therefore changes the compared bytes.
            image[i] = (byte) (i * 3);
        }
        Files.write(new File(firmware, "DNLT11W-6.img").toPath(), image);
        server = VendorServer.start(webRoot, folder.newFolder("data"));
        // Set before NetworkApi.resetBaseUrl(), so the reset sees this server's address.
        System.setProperty(ServerSettings.PROPERTY + "http", server.httpUrl());
        NetworkApi.resetBaseUrl();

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
        // The place returned by insertSync is made current, so the current place is the stored
        // row.
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        // Both devices start at version 5, but only the lamp's model is in the served list, so the
        // switch must be left out of the handed list.
        DeviceEntity light = device(user, "Lamp", "DNLT11W", 0x8001, "112233445566");
        device(user, "Wall switch", "S350B", 0x8002, "112233445577");
        GlobalBean.offLineMode = true;
        BleMeshManager.getInstance();
        MeshDevice.connect(MeshLibraryManager.getInstance(), "00:11:22:33:44:55");

        DevelopModeActivity develop = Robolectric.buildActivity(DevelopModeActivity.class).setup().get();
        click(develop, "Firmware update");
        // With Duration.ZERO, each turn runs the main looper's due tasks without moving its clock
        // while the click's work finishes.
        FirmwareAllUpdateActivityTest.waitUntil(() -> shadowOf(develop).peekNextStartedActivity() != null, Duration.ZERO);
        Intent next = shadowOf(develop).getNextStartedActivity();
        assertEquals(FirmwareAllUpdateActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ItemFirmwareUpdateBean> handed = (ArrayList<ItemFirmwareUpdateBean>) next.getSerializableExtra("VALUE");
        assertEquals(1, handed.size());
        assertEquals("Lamp (DNLT11W)", handed.get(0).name);

        FirmwareAllUpdateActivity screen = Robolectric.buildActivity(FirmwareAllUpdateActivity.class, next).setup().get();
        TextView update = FirmwareAllUpdateActivityTest.updateButton(screen);
        // OtaLightStandIn wraps the Bluetooth device of the screen's first row still waiting for
        // an answer. Connections already open are left unanswered, so only those opened by Update
        // are served.
        OtaLightStandIn lamp = new OtaLightStandIn(screen.mNonResponseDatas.get(0).device);
        lamp.ignoreOpenConnections();
        update.performClick();
        // New connections are answered on every poll, because the update may open them at any
        // turn. The 100 ms step lets timed tasks on the main looper run.
        FirmwareAllUpdateActivityTest.waitUntil(() -> {
            lamp.answerNewConnections();
            return DeviceRepository.getInstance().getByDbId(light.dbId).blockingFirst().bleSoftWareVersion == 6;
        }, Duration.ofMillis(100));
        byte[] merged = image.clone();
        // Bytes 2 to 43 of the expected image are taken from the light's csBlock, which the light
        // keeps as its own. Every other byte must match the served image.
        System.arraycopy(lamp.csBlock, 2, merged, 2, 42);
        assertArrayEquals(merged, lamp.received.toByteArray());
    }

    /**
     * Clicks the first view whose text matches; found.get(0) throws if no such view is shown.
     */
    private static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Stores a device of the current user with the place's passphrase, using id as both hardware
     * id and did, at version 5. It keeps the database id that insert returns.
     */
    private static DeviceEntity device(UserEntity user, String name, String model, int id, String mac) {
        DeviceEntity device = new DeviceEntity();
        device.setUid(user.getUid());
        device.setMeshPwd("4321");
        device.setName(name);
        device.setHardwareName(model);
        device.setHardwareId(id);
        device.setDid(id);
        device.setMac(mac);
        device.bleSoftWareVersion = 5;
        device.dbId = (int) DeviceRepository.getInstance().insert(device);
        return device;
    }
}
