/*
 * Tests FirmwareAllUpdateActivity against a VendorServer on a temporary web root, with a lamp
 * stored at version 5 and a version list offering version 6. setUp writes only the list, so each
 * test decides whether the image exists. The success tests write the image; the failure tests
 * leave it out and expect the download error toast or a failure summary. Other tests cover a light
 * answering its version query, a GAIA .bin sent through OtauBleService, and a gateway updated
 * through the cloud fixture. The static helpers updateButton and waitUntil are also used by
 * DeveloperFirmwareTest.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean;
import com.galnorex.mesh.net.NetworkApi;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.qualcomm.gaiaotau.services.OtauBleService;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Firmware update (J34): the firmware screen compares the light's version with the vendor
 * server's list, and the row's Update downloads the image and sends it over the air.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareAllUpdateActivityTest {

    /**
     * Used as both hardware id and did of the lamp, and as the source id of the posted version
     * reply.
     */
    private static final int HARDWARE_ID = 0x8001;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VendorServer server;
    private File firmware;
    /**
     * The stored lamp. Its dbId lets storedVersion re-read the row after an update.
     */
    private DeviceEntity light;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        File webRoot = folder.newFolder("web");
        firmware = new File(webRoot, "app/firmware");
        firmware.mkdirs();
        // Names DNLT11W-6.img, which setUp never writes, so a test without its own image write
        // sees the download fail.
        Files.write(new File(firmware, "VersionList.php").toPath(), ("[{\"Device_model\":\"DNLT11W\","
                + "\"Device_software_version\":\"6\",\"Download_address\":\"app/firmware/DNLT11W-6.img\"}]")
                .getBytes(StandardCharsets.UTF_8));
        server = VendorServer.start(webRoot, folder.newFolder("data"));
        System.setProperty(ServerSettings.PROPERTY + "http", server.httpUrl());
        NetworkApi.resetBaseUrl();

        UserEntity user = new UserEntity();
        user.setName("owner");
        user.setLogin(true);
        user = UserRepository.getInstance().insert(user).blockingFirst();
        PlaceEntity place = new PlaceEntity();
        place.setName("Home");
        place.setPassphrase("mesh-1");
        place.setUid(user.getUid());
        App.get().setCurrentUser(user);
        // The place is made current without being inserted; only the user and the lamp go into the
        // database.
        App.get().setCurrentPlace(place);
        light = new DeviceEntity();
        light.setName("Lamp");
        light.setHardwareName("DNLT11W");
        light.setHardwareId(HARDWARE_ID);
        light.setDid(HARDWARE_ID);
        light.setMac("112233445566");
        light.setUid(user.getUid());
        light.setMeshPwd(place.getPassphrase());
        // Version 5 is below the list's 6, so the row offers Update.
        light.bleSoftWareVersion = 5;
        // The id returned by insert is kept as dbId, which storedVersion reads back.
        light.dbId = (int) DeviceRepository.getInstance().insert(light);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerSettings.PROPERTY + "http");
        // Clearing the property before closing keeps later tests off this server's URL.
        server.close();
    }

    @Test
    public void updateSendsTheServedImageToTheLight() throws Exception {
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            // Multiplying by 7 gives bytes such as i=40 → 280 → 24, a pattern in which any shifted
            // chunk differs.
            image[i] = (byte) (i * 7);
        }
        Files.write(new File(firmware, "DNLT11W-6.img").toPath(), image);
        FirmwareAllUpdateActivity screen = open();
        TextView update = updateButton(screen);
        // The row reads Update once the comparison finds the served 6 above the stored 5.
        assertEquals(screen.getString(R.string.update), update.getText().toString());

        OtaLightStandIn lamp = new OtaLightStandIn(screen.mNonResponseDatas.get(0).device);
        // Connections opened before the click stay unanswered, so only the update's own
        // connections are served.
        lamp.ignoreOpenConnections();
        update.performClick();
        waitUntil(() -> {
            lamp.answerNewConnections();
            // The update counts as done only when version 6 has been written back to the database.
            return storedVersion() == 6;
        }, Duration.ofMillis(100));

        byte[] merged = image.clone();
        System.arraycopy(lamp.csBlock, 2, merged, 2, 42); // the light's own keys stay in the image
        assertArrayEquals(merged, lamp.received.toByteArray());
    }

    @Test
    public void failedDownloadLeavesTheLightAsItWas() throws Exception {
        FirmwareAllUpdateActivity screen = open(); // the list names an image the server lacks
        updateButton(screen).performClick();
        String error = screen.getString(R.string.firmware_update_download_bin_error);
        // The toast is the only sign that the failed download has ended. After it, the stored
        // version must still be 5.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), Duration.ZERO);
        assertEquals(5, storedVersion());
    }

    /** A list update whose image download fails names the light in its summary instead of stalling. */
    @Test
    public void failedDownloadInAListUpdateIsSummed() throws Exception {
        FirmwareAllUpdateActivity screen = open(); // the list names an image the server lacks
        // Called only to wait until the versions are compared and the rows are bound; the button
        // itself is not used.
        updateButton(screen);
        // The first rightTv click turns on the row checkboxes. After row 1 is checked, the second
        // click starts the list update.
        screen.findViewById(R.id.rightTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        ((CheckBox) FirmwareUpdateTest.row(list, 1).findViewById(com.facebook.R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.rightTv).performClick();
        String done = screen.getString(R.string.firmware_update_list_upgrade_all_done);
        // 500 ms steps let timed work on the main looper run while the download fails.
        waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), Duration.ofMillis(500));
        // One more idle lets the summary dialog show after the done toast.
        shadowOf(Looper.getMainLooper()).idle();
        TextView summary = ShadowDialog.getLatestDialog().findViewById(R.id.tv_log_out_title);
        // The summary holds the failure text directly followed by the failed light's name and a
        // comma.
        assertTrue(summary.getText().toString().contains(screen.getString(R.string.there_are_ble_upgrade_fail) + "Lamp,"));
    }

    /** A light that answers its version query (its model has no MCU) is listed with its Update. */
    @Test
    public void answeringLightIsOfferedItsUpdate() throws Exception {
        FirmwareAllUpdateActivity screen = open();
        // The reply is posted only after GetVersionManager has logged, so the query is out before
        // its answer arrives.
        waitUntil(() -> !ShadowLog.getLogsForTag("GetVersionManager 日志").isEmpty(), Duration.ofMillis(500));
        Bundle data = new Bundle();
        // The reply's source id is the lamp's HARDWARE_ID.
        data.putInt("DeviceIdSrc", HARDWARE_ID);
        data.putByteArray("DatagramOctets", new byte[]{(byte) 0xA8, 0x08, 0, 0, 0, 0, 0, 0x01, 5});
        App.bus.post(new MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, data));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // mDatas must hold exactly one entry, and row 0 must be bound, before its Update is read.
        waitUntil(() -> screen.mDatas.size() == 1 && FirmwareUpdateTest.row(list, 0) != null, Duration.ofMillis(500));
        TextView update = FirmwareUpdateTest.row(list, 0).findViewById(R.id.updateTv);
        assertEquals(screen.getString(R.string.update), update.getText().toString());
    }

    /** Firmware update (J34) of a GAIA light: the served .bin goes over GAIA and the new version is kept. */
    @Test
    public void updateSendsTheServedBinOverGaia() throws Exception {
        byte[] image = new byte[600];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 5);
        }
        // Rewrites the list so that version 6 points to a .bin file instead of an .img.
        Files.write(new File(firmware, "VersionList.php").toPath(), ("[{\"Device_model\":\"DNLT11W\","
                + "\"Device_software_version\":\"6\",\"Download_address\":\"app/firmware/DNLT11W-6.bin\"}]")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(firmware, "DNLT11W-6.bin").toPath(), image);
        // Robolectric answers a bindService for OtauBleService with the binder of a set-up
        // OtauBleService, so the GAIA transfer runs in-process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OtauBleService.class),
                Robolectric.setupService(OtauBleService.class).onBind(null));
        FirmwareAllUpdateActivity screen = open();
        TextView update = updateButton(screen);

        // GaiaLightStandIn serves the GAIA service on the first row's device. Connections already
        // open are left unanswered.
        GaiaLightStandIn lamp = new GaiaLightStandIn(screen.mNonResponseDatas.get(0).device);
        lamp.ignoreOpenConnections();
        update.performClick();
        waitUntil(() -> {
            lamp.answerNewConnections();
            return storedVersion() == 6;
        }, Duration.ofMillis(500));
        // Unlike the .img case, no bytes are kept from the light, so the whole .bin must arrive
        // unchanged.
        assertArrayEquals(image, lamp.received.toByteArray());
    }

    /**
     * Gateway OTA (J34) from Settings: the home's gateway, picked on the entry screen, needs the
     * cloud's newer firmware; its Update runs the cloud update and the cloud keeps the new version.
     */
    @Test
    public void gatewayUpdateFromSettingsLeavesTheNewFirmwareInTheCloud() throws Exception {
        // tearDown runs in finally, so the fixture is reset even when a wait times out or an
        // assertion fails.
        CloudHomeFixture.setUp();
        try {
            DeviceEntity gateway = CloudHomeFixture.device(0x30, "Gateway", "CCGW");
            gateway.setMac("AABBCCDD0030");
            DeviceRepository.getInstance().update(gateway).blockingFirst();
            // The gateway bean is the first device of the fixture's home, and its devId keys the
            // cloud calls below.
            NortazoManager.gatewayBean = CloudHomeFixture.home().getDeviceList().get(0);
            String devId = NortazoManager.gatewayBean.getDevId();
            // The cloud offers 1.1.0 for this gateway, the same version the final wait expects.
            TuyaCloudTestAccess.gatewayFirmwareOnOffer(devId, "1.1.0");

            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            RecyclerView rows = settings.findViewById(R.id.recyclerView);
            // Row 3 of Settings is the firmware row; FirmwareUpdateTest checks its title.
            waitUntil(() -> FirmwareUpdateTest.row(rows, 3) != null, Duration.ZERO);
            FirmwareUpdateTest.row(rows, 3).performClick();
            waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null, Duration.ofSeconds(1));
            FirmwareAllUpdateEntryActivity entry = Robolectric.buildActivity(FirmwareAllUpdateEntryActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            RecyclerView list = entry.findViewById(R.id.recyclerView);
            waitUntil(() -> FirmwareUpdateTest.row(list, 0) != null, Duration.ZERO);
            // The first click turns on the checkboxes. The gateway's row is checked, and the
            // second click starts the update screen.
            entry.findViewById(R.id.rightTv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((CheckBox) FirmwareUpdateTest.row(list, 0).findViewById(com.facebook.R.id.checkbox)).setChecked(true);
            entry.findViewById(R.id.rightTv).performClick();
            FirmwareAllUpdateActivity screen = Robolectric.buildActivity(FirmwareAllUpdateActivity.class,
                    shadowOf(entry).getNextStartedActivity()).setup().get();

            TextView update = updateButton(screen);
            assertEquals(screen.getString(R.string.update), update.getText().toString());
            update.performClick();
            // Success shows up in the cloud's recorded firmware version, not in the local
            // database.
            waitUntil(() -> "1.1.0".equals(TuyaCloudTestAccess.firmwareVersionOf(devId)), Duration.ofSeconds(1));
            assertEquals(screen.getString(R.string.firmware_update_all_done), ShadowToast.getTextOfLatestToast());
        } finally {
            CloudHomeFixture.tearDown();
        }
    }

    /** As the all-devices entry screen opens it with the light checked. */
    private FirmwareAllUpdateActivity open() {
        // The single entry is the lamp with isMcuNeedToUpdate set. VALUE carries the list and TYPE
        // is 1.
        ItemFirmwareUpdateBean checked = new ItemFirmwareUpdateBean();
        checked.deviceEntity = light;
        checked.name = light.getName();
        checked.isMcuNeedToUpdate = true;
        ArrayList<ItemFirmwareUpdateBean> value = new ArrayList<>();
        value.add(checked);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmwareAllUpdateActivity.class)
                .putExtra("VALUE", value).putExtra("TYPE", 1);
        return Robolectric.buildActivity(FirmwareAllUpdateActivity.class, intent).setup().get();
    }

    /** The light's row (after the title row) once the versions are compared. */
    static TextView updateButton(FirmwareAllUpdateActivity screen) throws Exception {
        // The list is measured and laid out at 1080x1920 on every poll, since view holders exist
        // only after layout. Position 1 is the lamp's row.
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(1) != null;
        }, Duration.ofMillis(500));
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.updateTv);
    }

    private int storedVersion() {
        // Re-reads the row on each call, so it reflects versions written by the update.
        return DeviceRepository.getInstance().getByDbId(light.dbId).blockingFirst().bleSoftWareVersion;
    }

    /** Runs the main looper (moving its clock by step each turn) while io threads work. */
    static void waitUntil(BooleanSupplier done, Duration step) throws InterruptedException {
        // Loops until done is true or 60 s pass. Comparing nanoTime differences stays correct even
        // if nanoTime wraps. With a 100 ms step, the main clock moves 100 ms for each 20 ms of
        // real sleep.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
        // Checks done once more, so a timeout fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
