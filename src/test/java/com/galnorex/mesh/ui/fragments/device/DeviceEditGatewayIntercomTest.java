package com.galnorex.mesh.ui.fragments.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galnorex.mesh.ui.fragments.device.DeviceEditTest.find;
import static com.galnorex.mesh.ui.fragments.device.DeviceEditTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.common.Consttype;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.ixdavo.v700.talk;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J36 and J37 on the settings page of an intercom or a PANGU gateway, opened as the user opens it:
 * the Device tab of the control hub and a long press on the device's tile. The gateway is the mesh
 * device stand-in behind an off-line mesh; its LAN API is the vendor server's replacement.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // TLS of the JDK, which takes the trust store below
public class DeviceEditGatewayIntercomTest {

    private static final String MESH = "4321";
    /** The device whose page is open (the intercom or the gateway). */
    private static final int DEVICE_ID = 0x8002;
    /** Another device of the home. */
    private static final int OTHER_ID = 0x8003;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** The LAN API's data, its HTTPS key kept for the class: the app reads its trust store once. */
    @ClassRule
    public static TemporaryFolder lanFolder = new TemporaryFolder();

    private MeshDevice device;
    /** The data blocks the device was sent, in order. */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private ActivityController<ControlMainActivity> controller;
    private ControlMainActivity activity;
    private VendorServer lanServer;

    @Before
    public void setUp() {
        device = DeviceEditTest.offLineMesh();
    }

    @After
    public void tearDown() {
        GlobalBean.offLineMode = false;
        MeshLibraryManager.getInstance().disconnectAllDevices();
        System.clearProperty(ServerSettings.PROPERTY + "https");
        System.clearProperty("talk.stub.log");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        if (lanServer != null) {
            lanServer.close();
        }
    }

    private DeviceEntity addDevice(int id, String name, String hardwareName) {
        DeviceEntity entity = new DeviceEntity();
        entity.setUid(App.get().getCurrentUser().getUid());
        entity.setMeshPwd(MESH);
        entity.setName(name);
        entity.setHardwareName(hardwareName);
        entity.setHardwareId(id);
        entity.setDid(id);
        entity.dbId = (int) DeviceRepository.getInstance().insert(entity);
        return entity;
    }

    /**
     * J36 allow notifications: the row opens the system's notification settings for this app, and
     * back on the page its switch shows what was chosen there.
     */
    @Test
    public void allowNotificationsOpensTheAppsNotificationSettings() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        addDevice(DEVICE_ID, "Door", "INTERCOM");
        openSettings("Door");
        ImageView allow = activity.findViewById(R.id.allowNotificationsArrowIv);
        assertEquals(R.drawable.switch_off, shadowOf(allow.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.allowNotificationsClickRoot).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        while (settings != null && settings.getAction() == null) { // permission prompts
            settings = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(notifications).setNotificationsEnabled(true);
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> shadowOf(allow.getDrawable()).getCreatedFromResId() == R.drawable.switch_on);
    }

    /**
     * J36 delete: deleting a registered intercom from its page clears its SIP account and hands
     * the reset config to the talk library.
     */
    @Test
    public void deletingTheIntercomResetsTheTalkConfig() throws Exception {
        Path talkLog = folder.newFile("talk.log").toPath();
        System.setProperty("talk.stub.log", talkLog.toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.get());
        prefs.edit().putString("sip.user", "482913").putString("sip.password", "secret").commit();
        talk.isRegister = false;
        talk.setConfig(App.get()); // registered with the account, as after its PIN was set
        assertTrue(new String(Files.readAllBytes(talkLog), StandardCharsets.UTF_8).contains("482913"));
        Files.write(talkLog, new byte[0]);

        addDevice(DEVICE_ID, "Door", "INTERCOM");
        openSettings("Door");
        activity.findViewById(R.id.deleteTv).performClick();
        waitUntil(() -> DeviceEditTest.shown(R.id.okTv) != null);
        DeviceEditTest.shown(R.id.okTv).findViewById(R.id.okTv).performClick();
        waitUntil(() -> {
            try {
                return new String(Files.readAllBytes(talkLog), StandardCharsets.UTF_8).startsWith("/talk/setcfg\t");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        String config = new String(Files.readAllBytes(talkLog), StandardCharsets.UTF_8);
        assertFalse(config, config.contains("482913"));
        assertFalse(prefs.contains("sip.user"));
        assertEquals(-1, DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getDid()); // none left
    }

    /**
     * J37 sync devices: the gateway is on the phone's LAN, so the home's devices are handed to it
     * over its LAN API; the gateway's sub-device list kept in the database follows.
     */
    @Test
    public void syncDevicesHandsTheHomesDevicesToTheGateway() throws Exception {
        File data = startLan();
        device.dataAnswer = DeviceEditGatewayIntercomTest::lan;
        addDevice(DEVICE_ID, "Gateway", "PGW");
        addDevice(OTHER_ID, "Porch", "S350B");
        openSettings("Gateway");
        activity.findViewById(R.id.panguSyncRoot).performClick();
        waitUntil(() -> {
            List<PanguSubDeviceBean> subs = DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getPanguSubDevices();
            return subs.size() == 1 && subs.get(0).devId == OTHER_ID;
        });
        String devices = new String(Files.readAllBytes(new File(data, "pangu/devices.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(devices, devices.contains("\"id\":\"" + OTHER_ID + "\"") && devices.contains("Porch"));
        waitUntil(() -> activity.getString(R.string.dialog_title_successful_synchronization).equals(shownTip()));
    }

    /**
     * J37 sync devices over Bluetooth: the gateway is off the network, the user picks Bluetooth;
     * a new device is added page by page (EA A8) and a sub-device no longer in the home is removed
     * (EA A9); the gateway's record keeps the new list.
     */
    @Test
    public void syncDevicesOverBluetoothAddsNewAndRemovesStale() {
        int stale = 0x8009;
        device.dataAnswer = d -> {
            received.add(d);
            if (d.length >= 4 && d[0] == (byte) 0xEA && (d[1] == (byte) 0xA8 || d[1] == (byte) 0xA9)) {
                byte[] confirm = d.clone();
                confirm[0] = (byte) 0xEB;
                return confirm;
            }
            return d.length >= 3 && d[0] == (byte) 0xEA && d[1] == 0x77 && d[2] == 0x07
                    ? new byte[]{(byte) 0xEB, 0x77, 0x07, 0} : null; // not connected to a network
        };
        DeviceEntity gateway = addDevice(DEVICE_ID, "Gateway", "PGW");
        gateway.getPanguSubDevices().add(new PanguSubDeviceBean(stale));
        DeviceRepository.getInstance().createOrUpdateSync(gateway);
        addDevice(OTHER_ID, "Porch", "S350B");
        openSettings("Gateway");
        activity.findViewById(R.id.panguSyncRoot).performClick();
        confirm(R.string.dialog_plexy_connect_same_wifi).findViewById(R.id.cancelTv).performClick(); // use Bluetooth
        waitUntil(() -> activity.getString(R.string.dialog_title_successful_synchronization).equals(shownTip()));
        List<PanguSubDeviceBean> subs = DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getPanguSubDevices();
        assertEquals(1, subs.size());
        assertEquals(OTHER_ID, subs.get(0).devId);
        assertTrue(received.stream().anyMatch(d -> d[1] == (byte) 0xA8 && d[4] == (byte) (OTHER_ID & 0xff) && d[5] == (byte) (OTHER_ID >> 8)));
        assertTrue(received.stream().anyMatch(d -> d[1] == (byte) 0xA9 && d[4] == (byte) (stale & 0xff) && d[5] == (byte) (stale >> 8) && d[6] == 1));
    }

    /**
     * J37 connection state: the gateway last known connected does not answer the query, so its
     * page reports the failed sync and shows it off line.
     */
    @Test
    public void unansweredConnectionQueryShowsTheGatewayOffline() {
        DeviceEntity gateway = addDevice(DEVICE_ID, "Gateway", "PGW");
        gateway.setConnectState((byte) 1);
        DeviceRepository.getInstance().createOrUpdateSync(gateway);
        openSettings("Gateway");
        String failed = activity.getString(R.string.error_message_sync_device);
        waitUntil(() -> shownTip() != null && shownTip().startsWith(failed));
        assertEquals(activity.getString(R.string.offline),
                ((TextView) activity.findViewById(R.id.panguConnectStatusTv)).getText().toString());
    }

    /** J37 sync PIN: the place's pass-phrase reaches the gateway page by page and success is shown. */
    @Test
    public void syncPinSendsThePassPhraseToTheGateway() {
        ByteArrayOutputStream pin = new ByteArrayOutputStream();
        device.dataAnswer = d -> {
            if (d.length < 4 || d[0] != (byte) 0xEA || d[1] != (byte) 0xAA) {
                return lan(d);
            }
            synchronized (pin) {
                pin.write(d, 4, d.length - 4);
            }
            byte[] confirm = d.clone();
            confirm[0] = (byte) 0xEB;
            return confirm;
        };
        addDevice(DEVICE_ID, "Gateway", "PGW");
        openSettings("Gateway");
        activity.findViewById(R.id.panguSyncPinRoot).performClick();
        waitUntil(() -> activity.getString(R.string.success).equals(shownTip()));
        assertEquals(MESH, new String(pin.toByteArray(), StandardCharsets.UTF_8).replace("\u0000", ""));
    }

    /**
     * J37 grant auth / remote config: a remote the gateway holds is picked on the remote page and
     * its grant is sent to the gateway over the mesh; the gateway's record keeps it.
     */
    @Test
    public void grantAuthSendsThePickedRemoteToTheGateway() {
        device.dataAnswer = d -> {
            received.add(d);
            if (d.length < 4 || d[0] != (byte) 0xEA || d[1] != (byte) 0xAC) {
                return lan(d);
            }
            byte[] confirm = d.clone();
            confirm[0] = (byte) 0xEB;
            return confirm;
        };
        DeviceEntity gateway = addDevice(DEVICE_ID, "Gateway", "PGW");
        PanguSubDeviceBean sub = new PanguSubDeviceBean();
        sub.devId = OTHER_ID;
        gateway.getPanguSubDevices().add(sub);
        DeviceRepository.getInstance().createOrUpdateSync(gateway);
        addDevice(OTHER_ID, "Hall keys", "1BWS");
        openSettings("Gateway");
        activity.findViewById(R.id.panguGrantAuthRoot).performClick();
        confirm(R.string.dialog_title_plexy_sync_remote).findViewById(R.id.okTv).performClick();

        waitUntil(() -> find(activity.getSupportFragmentManager(), PlexyConfigRemoteFragment.class) != null);
        View page = find(activity.getSupportFragmentManager(), PlexyConfigRemoteFragment.class).requireView();
        RecyclerView remotes = page.findViewById(R.id.recyclerView);
        waitUntil(() -> {
            remotes.measure(0, 0);
            remotes.layout(0, 0, 1080, 1920);
            return remotes.getAdapter().getItemCount() == 2 && remotes.findViewHolderForAdapterPosition(0) != null;
        });
        remotes.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
        page.findViewById(R.id.addDeviceBt).performClick();
        confirm(R.string.dialog_plexy_connect_same_wifi).findViewById(R.id.cancelTv).performClick(); // over Bluetooth
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getPanguSubDevices().get(0).isAuth);
        // one page: id low, id high, the remote's buttons, granted
        assertTrue(received.stream().anyMatch(d -> d.length == 10 && d[1] == (byte) 0xAC && d[2] == 1 && d[3] == 0
                && d[4] == (byte) (OTHER_ID & 0xff) && d[5] == (byte) (OTHER_ID >> 8) && d[7] == 1));
    }

    /**
     * J37 grant auth: a remote granted before and left unpicked this time is sent as withdrawn,
     * and the gateway's record no longer keeps its grant.
     */
    @Test
    public void grantAuthWithdrawsTheUnpickedRemote() {
        int picked = 0x8004;
        device.dataAnswer = d -> {
            if (d.length < 4 || d[0] != (byte) 0xEA || d[1] != (byte) 0xAC) {
                return lan(d);
            }
            byte[] confirm = d.clone();
            confirm[0] = (byte) 0xEB;
            return confirm;
        };
        DeviceEntity gateway = addDevice(DEVICE_ID, "Gateway", "PGW");
        PanguSubDeviceBean granted = new PanguSubDeviceBean(OTHER_ID);
        granted.isAuth = true;
        gateway.getPanguSubDevices().add(granted);
        gateway.getPanguSubDevices().add(new PanguSubDeviceBean(picked));
        DeviceRepository.getInstance().createOrUpdateSync(gateway);
        addDevice(OTHER_ID, "Hall keys", "1BWS");
        addDevice(picked, "Porch keys", "1BWS");
        openSettings("Gateway");
        activity.findViewById(R.id.panguGrantAuthRoot).performClick();
        confirm(R.string.dialog_title_plexy_sync_remote).findViewById(R.id.okTv).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), PlexyConfigRemoteFragment.class) != null);
        View page = find(activity.getSupportFragmentManager(), PlexyConfigRemoteFragment.class).requireView();
        RecyclerView remotes = page.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        waitUntil(() -> {
            remotes.measure(0, 0);
            remotes.layout(0, 0, 1080, 1920);
            for (int i = 0; i < remotes.getAdapter().getItemCount() - 1; i++) {
                RecyclerView.ViewHolder holder = remotes.findViewHolderForAdapterPosition(i);
                if (holder != null && shows(holder.itemView, "Porch keys")) {
                    row[0] = holder.itemView;
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        page.findViewById(R.id.addDeviceBt).performClick();
        confirm(R.string.dialog_plexy_connect_same_wifi).findViewById(R.id.cancelTv).performClick(); // over Bluetooth
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getPanguSubDevices().get(1).isAuth);
        assertFalse(DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getPanguSubDevices().get(0).isAuth);
    }

    /**
     * J37 remote config over the LAN: the user goes to Wi-Fi settings and comes back on the
     * gateway's LAN, so the home's devices go to its LAN API with the picked remote's grant.
     */
    @Test
    public void remoteConfigOverTheLanSendsTheGrant() throws Exception {
        File data = startLan();
        device.dataAnswer = DeviceEditGatewayIntercomTest::lan;
        DeviceEntity gateway = addDevice(DEVICE_ID, "Gateway", "PGW");
        gateway.getPanguSubDevices().add(new PanguSubDeviceBean(OTHER_ID));
        DeviceRepository.getInstance().createOrUpdateSync(gateway);
        addDevice(OTHER_ID, "Hall keys", "1BWS");
        openSettings("Gateway");
        activity.findViewById(R.id.panguGrantAuthRoot).performClick();
        confirm(R.string.dialog_title_plexy_sync_remote).findViewById(R.id.okTv).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), PlexyConfigRemoteFragment.class) != null);
        View page = find(activity.getSupportFragmentManager(), PlexyConfigRemoteFragment.class).requireView();
        page.findViewById(R.id.btnSelectAll).performClick();
        page.findViewById(R.id.addDeviceBt).performClick();
        confirm(R.string.dialog_plexy_connect_same_wifi).findViewById(R.id.okTv).performClick(); // to Wi-Fi settings
        controller.pause().stop().restart().start().resume(); // back, on the gateway's LAN
        File sent = new File(data, "pangu/devices.json");
        waitUntil(() -> sent.exists() && find(activity.getSupportFragmentManager(), PlexyConfigRemoteFragment.class) == null);
        String devices = new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8);
        assertTrue(devices, devices.contains("\"id\":\"" + OTHER_ID + "\"") && devices.contains("\"remoteAuth\":true"));
        assertTrue(DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getPanguSubDevices().get(0).isAuth);
    }

    /** The gateway's answer about its LAN: connected (EA 77 07), at 127.0.0.1 (EA 77 01). */
    private static byte[] lan(byte[] d) {
        if (d.length < 3 || d[0] != (byte) 0xEA || d[1] != 0x77) {
            return null;
        }
        return d[2] == 0x07 ? new byte[]{(byte) 0xEB, 0x77, 0x07, 1} : new byte[]{(byte) 0xEB, 0x77, 0x01, 127, 0, 0, 1};
    }

    /** The vendor server's replacement as the gateway's LAN API, the phone on that LAN; returns its data folder. */
    private File startLan() throws Exception {
        File data = new File(lanFolder.getRoot(), "data");
        Files.deleteIfExists(new File(data, "pangu/devices.json").toPath());
        lanServer = VendorServer.start(folder.newFolder("web"), data);
        System.setProperty(ServerSettings.PROPERTY + "https", lanServer.httpsUrl());
        System.setProperty("javax.net.ssl.trustStore", lanServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", VendorServer.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5")); // the gateway is at 127.0.0.1
        shadowOf(wifi).setConnectionInfo(info);
        return data;
    }

    /** The device tab, then a long press on the tile of the device of this name (either tab). */
    private void openSettings(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlMainActivity.class)
                .putExtra(Consttype.MAIN_CONTROL_INIT_INDEX, 1);
        controller = Robolectric.buildActivity(ControlMainActivity.class, intent).setup();
        activity = controller.get();
        View[] tile = new View[1];
        waitUntil(() -> {
            for (int grid : new int[]{R.id.container, R.id.containerRight}) {
                ViewGroup tiles = activity.findViewById(grid);
                for (int i = 0; i < tiles.getChildCount(); i++) {
                    if (shows(tiles.getChildAt(i), name)) {
                        tile[0] = tiles.getChildAt(i);
                        return true;
                    }
                }
            }
            activity.findViewById(R.id.topRightTv).performClick(); // the other devices' tab
            return false;
        });
        tile[0].performLongClick();
        waitUntil(() -> activity.findViewById(R.id.editPageSaveTv) != null);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The confirm dialog on show with this title, once it shows. */
    private Dialog confirm(int title) {
        String text = activity.getString(title);
        waitUntil(() -> {
            Dialog dialog = DeviceEditTest.shown(R.id.nameTv);
            return dialog != null && text.contentEquals(((TextView) dialog.findViewById(R.id.nameTv)).getText());
        });
        return DeviceEditTest.shown(R.id.nameTv);
    }

    /** The text of the tip dialog on show, null when none. */
    private static String shownTip() {
        Dialog dialog = DeviceEditTest.shown(R.id.tv_log_out_title);
        TextView title = dialog == null ? null : dialog.findViewById(R.id.tv_log_out_title);
        return title == null ? null : title.getText().toString();
    }
}
