package com.galnorex.mesh.ui.fragments.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.internal.mesh_le.MeshDevice;
import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.common.Consttype;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.bean.PowerLimitExceptionBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.activitys.SyncLinkedHelpActivity;
import com.galnorex.mesh.ui.activitys.SyncLinkedItemActivity;
import com.galnorex.mesh.utils.LogcatHelper;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.EditTextDialog;
import com.galnorex.mesh.view.EntryDimmingRangeDialog;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.sdk.bean.DeviceBean;

import au.com.nortazo.www.NortazoManager;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * J33-J37: a device's settings page, opened as the user opens it: the Device tab of the control
 * hub, a long press on the device's tile, then the pop's settings button (or the long press alone
 * for an intercom or a PANGU gateway). The device is the mesh device stand-in behind an off-line
 * mesh.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditTest {

    private static final String MESH = "4321";
    private static final int DEVICE_ID = 0x8002;

    /** A debug build: the settings page has its schedule check row. */
    @BeforeClass
    public static void debugBuild() {
        System.setProperty("app.debugBuild", "true");
    }

    @AfterClass
    public static void releaseBuild() {
        System.clearProperty("app.debugBuild");
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MeshDevice device;
    /** The data blocks the device was sent, in order. */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private ControlMainActivity activity;

    @Before
    public void setUp() {
        device = offLineMesh();
    }

    /** A signed-in user's off-line mesh made on the phone (a new database), its bridge the device stand-in. */
    static MeshDevice offLineMesh() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // this test's database (the statics outlive the app of an earlier test of the class)
        AppDatabase.reInit();
        DeviceRepository.reInit();
        PlaceRepository.reInit();
        UserRepository.reInit();
        UserEntity user = new UserEntity();
        user.setEmail("owner@example.com");
        user = UserRepository.getInstance().insert(user).blockingFirst();
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName("Home");
        place.setPassphrase(MESH);
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true);
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        GlobalBean.offLineMode = true;
        BleMeshManager.getInstance();
        return MeshDevice.connect(MeshLibraryManager.getInstance(), "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        GlobalBean.offLineMode = false;
        // the cloud home of a test that has one
        NortazoManager.allDeviceByNodeID.clear();
        NortazoManager.gatewayBean = null;
        NortazoManager.isHaveGateway = false;
        NortazoManager.homeID = -1;
        TuyaCloudTestAccess.reset();
        MeshLibraryManager.getInstance().disconnectAllDevices();
        LogcatHelper.getInstance(App.get()).stop(); // the debug build's log capture ends with the process
    }

    private DeviceEntity addDevice(String hardwareName) {
        DeviceEntity entity = new DeviceEntity();
        entity.setUid(App.get().getCurrentUser().getUid());
        entity.setMeshPwd(MESH);
        entity.setName("Porch");
        entity.setHardwareName(hardwareName);
        entity.setHardwareId(DEVICE_ID);
        entity.setDid(DEVICE_ID);
        entity.dbId = (int) DeviceRepository.getInstance().insert(entity);
        return entity;
    }

    /** J33 rename: the name typed on the settings page is what the database holds after Save. */
    @Test
    public void renameIsSavedToTheDatabase() {
        addDevice("S350B");
        openSettings(true);
        activity.findViewById(R.id.nameRoot).performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText("Garden");
        dialog.okTv.performClick();
        waitUntil(() -> "Garden".contentEquals(((TextView) activity.findViewById(R.id.deviceNameTv)).getText()));
        activity.findViewById(R.id.editPageSaveTv).performClick();
        waitUntil(() -> "Garden".equals(DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getName()));
    }

    /**
     * J33 dimming range: the page shows the range the dimmer reports; a minimum out of 2..100 is
     * rolled back in the dialog and nothing is sent; a valid one is written to the dimmer.
     */
    @Test
    public void dimmingRangeReadAndMinimumWritten() {
        addDevice("DM300BH");
        device.dataAnswer = data -> {
            received.add(data);
            if (data.length >= 4 && data[0] == (byte) 0xEA && data[1] == 0x20) {
                // read (byte 2 = 0): the bound asked; write (byte 2 = 1): the bound echoed with its level
                return data[2] == 0 ? new byte[]{(byte) 0xEB, 0x20, 0, data[3], (byte) (data[3] == 4 ? 255 : 26)}
                        : new byte[]{(byte) 0xEB, 0x20, 1, data[3], data[4]};
            }
            return null;
        };
        openSettings(true);
        activity.findViewById(R.id.dimmerRangeRoot).performClick();
        waitUntil(() -> activity.findViewById(R.id.tvDimmingRangeMin) != null);
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tvDimmingRangeMax)).getText().toString());
        TextView min = activity.findViewById(R.id.tvDimmingRangeMin);
        assertEquals("10%", min.getText().toString());

        activity.findViewById(R.id.dimmingRangeMinRoot).performClick();
        EntryDimmingRangeDialog dialog = (EntryDimmingRangeDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText("150");
        assertEquals("10", dialog.content.getText().toString());
        assertEquals(android.view.View.GONE, dialog.okTv.getVisibility());
        dialog.content.setText("20");
        received.clear();
        dialog.okTv.performClick();
        waitUntil(() -> "20%".contentEquals(min.getText()));
        assertTrue(received.stream().anyMatch(d -> java.util.Arrays.equals(d, new byte[]{(byte) 0xEA, 0x20, 1, 1, 51}))); // 20 % of 255
    }

    /** J33 dimming range: minus on an emptied minimum field is ignored and the dialog stays open. */
    @Test
    public void dimmingRangeMinusOnEmptyFieldIsIgnored() {
        addDevice("DM300BH");
        device.dataAnswer = data -> {
            if (data.length >= 4 && data[0] == (byte) 0xEA && data[1] == 0x20 && data[2] == 0) {
                return new byte[]{(byte) 0xEB, 0x20, 0, data[3], (byte) (data[3] == 4 ? 255 : 26)};
            }
            return null;
        };
        openSettings(true);
        activity.findViewById(R.id.dimmerRangeRoot).performClick();
        waitUntil(() -> activity.findViewById(R.id.tvDimmingRangeMin) != null);
        activity.findViewById(R.id.dimmingRangeMinRoot).performClick();
        EntryDimmingRangeDialog dialog = (EntryDimmingRangeDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText("");
        dialog.findViewById(R.id.ibReduce).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("", dialog.content.getText().toString());
    }

    /** J33 delete: deleting an intercom from its page removes it from the database. */
    @Test
    public void deleteRemovesTheDevice() {
        addDevice("INTERCOM");
        openSettings(false);
        activity.findViewById(R.id.deleteTv).performClick();
        confirm(R.string.delete_device_double_check);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getDid() == -1); // none left
    }

    /** J33 delete (a light): the confirmed delete resets the light; once it advertises as new it leaves the database. */
    @Test
    public void deleteResetsTheLight() {
        DeviceEntity light = addDevice("S350B");
        light.setUuidMsg(device.uuid.toString());
        light.setUuidHash(com.calterex.ixteno.MeshService.getDeviceHash31FromUuid(device.uuid));
        light.setDmKey(new byte[16]);
        light.setMac(com.galnorex.mesh.utils.LUtils.getMacByUuid(device.uuid.toString()));
        DeviceRepository.getInstance().update(light).blockingFirst();
        openSettings(true);
        activity.findViewById(R.id.deleteTv).performClick();
        confirm(R.string.delete_device_double_check);
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getDid() == -1); // none left
    }

    /** J33 delete (a gateway): the confirmed delete removes the gateway from the cloud home and the database. */
    @Test
    public void deleteGatewayRemovesItFromCloudAndDatabase() throws Exception {
        CloudHomeFixture.setUp();
        DeviceEntity gateway = CloudHomeFixture.device(DEVICE_ID, "Gateway", "3sqq8siv"); // the gateway's cloud product
        gateway.setHardwareName("CCGW");
        gateway.setHardwareId(DEVICE_ID);
        DeviceRepository.getInstance().createOrUpdateSync(gateway);
        openSettings(false);
        activity.findViewById(R.id.deleteTv).performClick();
        confirm(R.string.dialog_delete_gateway_warming);
        CloudHomeFixture.await(() -> CloudHomeFixture.home().getDeviceList().isEmpty());
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getDid() == -1); // none left
    }

    /** J35 energy usage: the page asks the socket for today's power and keeps what it answers. */
    @Test
    public void energyUsageShowsTheSocketsAnswer() {
        addDevice("SR2400");
        // today's power: six one-byte values from slot 0, in tenths of a watt
        device.dataAnswer = data -> data.length >= 6 && data[0] == (byte) 0xEA && data[1] == 0x43
                ? new byte[]{(byte) 0xEB, 0x43, data[2], 0, 10, 20, 30, 40, 50, 60} : null;
        openSettings(true);
        activity.findViewById(R.id.switchSocketEnergyUsageRoot).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), DeviceEnergyUsageFragment.class) != null);
        DeviceEnergyUsageFragment usage = find(activity.getSupportFragmentManager(), DeviceEnergyUsageFragment.class);
        waitUntil(() -> usage.getCommands().get(0).getTotalResponse()[5] == 6f);
        assertEquals(1f, usage.getCommands().get(0).getTotalResponse()[0], 0f);
    }

    /**
     * J34 per device: the firmware row asks the light for its versions (88 01 00, the BLE version
     * query) and shows the BLE version the light answers.
     */
    @Test
    public void firmwareRowShowsTheVersionTheLightReports() {
        addDevice("S350B");
        device.dataAnswer = data -> java.util.Arrays.equals(data, new byte[]{(byte) 0x88, 0x01, 0x00})
                ? new byte[]{(byte) 0xA8, 0x08, 0, 0, 0, 0, 0, 0x01, 7} : null;
        openSettings(true);
        activity.findViewById(R.id.rootFirmwareUpdate).performClick();
        String shown = activity.getString(R.string.tv_edit_device_ble_version) + 7;
        waitUntil(() -> shown(R.id.tv_log_out_title) != null
                && ((TextView) shown(R.id.tv_log_out_title).findViewById(R.id.tv_log_out_title)).getText().toString().startsWith(shown));
    }

    /**
     * J36: a new PIN typed on the intercom's page is exchanged for a SIP account at the vendor
     * server's replacement; the account is kept for the intercom and in the database.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS reads the trust store set below
    public void intercomPinChangeKeepsTheNewSipAccount() throws Exception {
        VendorServer server = VendorServer.start(folder.newFolder("web"), folder.newFolder("data"));
        try {
            System.setProperty(ServerSettings.PROPERTY + "https", server.httpsUrl());
            System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", VendorServer.TRUST_STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            addDevice("INTERCOM");
            openSettings(false);
            activity.findViewById(R.id.pinCodeClickRoot).performClick();
            EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
            dialog.content.setText("482913");
            dialog.okTv.performClick();
            waitUntil(() -> "482913".equals(PreferenceManager.getDefaultSharedPreferences(App.get()).getString("sip.user", "")));
            waitUntil(() -> {
                DeviceEntity saved = DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID);
                return saved.getIComParameterBean() != null && "482913".equals(saved.getIComParameterBean().user);
            });
        } finally {
            System.clearProperty(ServerSettings.PROPERTY + "https");
            server.close();
        }
    }

    /** J33 backlight: the switch's backlight row turns the backlight on at the device. */
    @Test
    public void backlightTurnedOnAtTheSwitch() {
        addDevice("S350B");
        device.dataAnswer = data -> {
            received.add(data);
            return data.length == 4 && data[0] == (byte) 0x8f ? new byte[]{(byte) 0x91, data[1], data[2]} : null;
        };
        openSettings(true);
        ImageView backlight = activity.findViewById(R.id.backLightIv);
        backlight.performClick();
        waitUntil(() -> received.stream().anyMatch(d -> d.length == 4 && d[0] == (byte) 0x8f && d[2] == 1));
        waitUntil(() -> shadowOf(backlight.getDrawable()).getCreatedFromResId() == R.drawable.switch_on);
    }

    /** J33 panel backlight status: turned on at a six-button panel, the mask sent holds all six buttons. */
    @Test
    public void panelBacklightStatusOnLightsAllSixButtons() {
        DeviceEntity panel = addDevice("H6CSB");
        panel.setActiveButtonIdx(6);
        DeviceRepository.getInstance().update(panel).blockingFirst();
        device.dataAnswer = data -> {
            received.add(data);
            return null;
        };
        openSettings(true, true);
        activity.findViewById(R.id.touchPanelBackLightStatusRoot).performClick();
        waitUntil(() -> shown(R.id.btnNext) != null);
        ((WheelPicker) shown(R.id.btnNext).findViewById(R.id.dialogWheelPicker)).setSelectedItemPosition(1);
        shown(R.id.btnNext).findViewById(R.id.btnNext).performClick();
        waitUntil(() -> received.stream().anyMatch(d -> d.length == 6 && d[0] == 0x65 && d[3] == 0x33));
        assertArrayEquals(new byte[]{0x65, 4, 0, 0x33, 0x3f, 0},
                received.stream().filter(d -> d.length == 6 && d[0] == 0x65 && d[3] == 0x33).findFirst().get());
    }

    /** J33 temperature lock: the lock picked in the thermostat's pop is kept in the database. */
    @Test
    public void temperatureLockIsSaved() {
        addDevice("TSTATB");
        openSettings(true);
        activity.findViewById(R.id.temperatureRoot).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView names = pop.getContentView().findViewById(R.id.recyclerView);
        names.measure(0, 0);
        names.layout(0, 0, 1080, 1920);
        names.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemRoot).performClick();
        pop.getContentView().findViewById(R.id.confirmTv).performClick();
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getTemperatureLockNamePosition() == 2);
    }

    /**
     * J35 energy alert: from the socket's alert row, the threshold it reports is shown; one out of
     * 2..20 W is refused and not sent, a valid one is sent to the socket and shown.
     */
    @Test
    public void energyAlertThresholdSentToTheSocket() {
        addDevice("SR2400");
        device.dataAnswer = data -> {
            received.add(data);
            if (data.length < 2) {
                return new byte[]{(byte) 0xEB, 0x4A, 1}; // the settings page's alert-function query (no bytes here): the socket has it
            } else if (data[0] == (byte) 0xEA && data[1] == 0x48) {
                return new byte[]{(byte) 0xEB, 0x48, 1, 1, 10};
            } else if (data[0] == (byte) 0xEA && data[1] == 0x47) {
                return new byte[]{(byte) 0xEB, 0x48, 1, data[3], data[4]};
            }
            return null;
        };
        openSettings(true);
        waitUntil(() -> activity.findViewById(R.id.switchSocketEnergyAlertRoot).isShown());
        activity.findViewById(R.id.switchSocketEnergyAlertRoot).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), DeviceEnergyAlertFragment.class) != null);
        View page = find(activity.getSupportFragmentManager(), DeviceEnergyAlertFragment.class).requireView();
        TextView value = page.findViewById(R.id.valueTv);
        waitUntil(() -> "10 W".contentEquals(value.getText()));

        page.findViewById(R.id.thresholdRoot).performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText("25");
        dialog.okTv.performClick();
        assertEquals(activity.getString(R.string.energy_alert_value_input_is_illegal), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.thresholdRoot).performClick();
        dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText("15");
        dialog.okTv.performClick();
        waitUntil(() -> "15 W".contentEquals(value.getText()));
        waitUntil(() -> received.stream().anyMatch(d -> d.length == 5 && d[1] == 0x47 && d[4] == 15));
        assertTrue(received.stream().noneMatch(d -> d.length == 5 && d[1] == 0x47 && d[4] == 25));
    }

    /** J37: the PANGU gateway's bearer set to disabled on its page reaches it and is kept. */
    @Test
    public void panguBearerDisabled() {
        DeviceEntity pangu = addDevice("PGW");
        pangu.setBearer(1);
        DeviceRepository.getInstance().createOrUpdateSync(pangu);
        device.dataAnswer = data -> data.length == 10 && data[0] == (byte) 0xEA && data[1] == (byte) 0xAB
                ? new byte[]{(byte) 0xEB, (byte) 0xAB, 1, data[3]} : null;
        openSettings(false);
        activity.findViewById(R.id.panguPinEnableRoot).performClick();
        waitUntil(() -> shown(R.id.btnNext) != null);
        ((WheelPicker) shown(R.id.btnNext).findViewById(R.id.dialogWheelPicker)).setSelectedItemPosition(1);
        shown(R.id.btnNext).findViewById(R.id.btnNext).performClick();
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getBearer() == 0);
        assertEquals(activity.getString(R.string.disabled),
                ((TextView) activity.findViewById(R.id.panguPinEnableTv)).getText().toString());
    }

    /** J33 dry-contact type: the mode picked on the page is sent to the contact and kept. */
    @Test
    public void dryContactTypeSentAndKept() {
        addDevice("S10IBH");
        device.dataAnswer = data -> {
            received.add(data);
            return null;
        };
        openSettings(true, true);
        activity.findViewById(R.id.dryContactRoot).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.selectApplicationTV).performClick();
        RecyclerView modes = pop.getContentView().findViewById(R.id.recyclerView);
        modes.measure(0, 0);
        modes.layout(0, 0, 1080, 1920);
        modes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemRoot).performClick(); // sliding door
        pop.getContentView().findViewById(R.id.confirm).performClick();
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getDryType() == 6);
        waitUntil(() -> received.stream().anyMatch(d -> java.util.Arrays.equals(d, new byte[]{(byte) 0xEA, 0x72, 6})));
    }

    /** J33 icon: the icon picked from the type list is what the database holds after Save. */
    @Test
    public void iconIsSaved() {
        addDevice("S350B");
        openSettings(true);
        activity.findViewById(R.id.iconRoot).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), DeviceEditSelectTypeFragment.class) != null);
        View types = find(activity.getSupportFragmentManager(), DeviceEditSelectTypeFragment.class).requireView();
        ListView list = types.findViewById(R.id.listView);
        list.performItemClick(null, 1, 1); // Bulb
        types.findViewById(R.id.rightTv).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), DeviceEditSelectTypeFragment.class) == null);
        activity.findViewById(R.id.editPageSaveTv).performClick();
        String bulb = DeviceUiMap.getDeviceUiMapBySelectedNameStr("Bulb").key;
        waitUntil(() -> bulb.equals(DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getIcon()));
    }

    /** J33 DALI address: an address out of 0..63 is refused and not sent; a valid one is sent. */
    @Test
    public void daliAddressSentWhenInRange() {
        addDevice("DAL-IBH");
        device.dataAnswer = data -> {
            received.add(data);
            return null;
        };
        openSettings(true);
        activity.findViewById(R.id.daliDimmerLinkToRoot).performClick();
        RecyclerView rows = activity.findViewById(R.id.daliDimmerRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemRoot).performClick(); // device address
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText("70");
        dialog.okTv.performClick();
        assertEquals(activity.getString(R.string.input_is_illegal), ShadowToast.getTextOfLatestToast());
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemRoot).performClick();
        dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText("12");
        dialog.okTv.performClick();
        waitUntil(() -> received.stream().anyMatch(d -> java.util.Arrays.equals(d, new byte[]{(byte) 0xEA, 0x52, 1, 1, 12, 0, 0, 0, 0, 0})));
        assertTrue(received.stream().noneMatch(d -> d.length == 10 && d[0] == (byte) 0xEA && d[1] == 0x52 && d[4] == 70));
    }

    /** J35 alert log: the socket's stored alert log is listed under its alerts and can be cleared. */
    @Test
    public void energyAlertLogListedAndCleared() {
        DeviceEntity socket = addDevice("SR2400");
        PowerLimitExceptionBean log = new PowerLimitExceptionBean();
        log.errorCode = 80;
        log.pValue = 15;
        log.time = "2026-12-01 10:00";
        socket.getPowerLimitExceptionBeans().add(log);
        DeviceRepository.getInstance().createOrUpdateSync(socket);
        device.dataAnswer = data -> data.length < 2 ? new byte[]{(byte) 0xEB, 0x4A, 1} : null; // the page's alert-function query: the socket has it
        openSettings(true);
        waitUntil(() -> activity.findViewById(R.id.switchSocketEnergyAlertRoot).isShown());
        activity.findViewById(R.id.switchSocketEnergyAlertRoot).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), DeviceEnergyAlertFragment.class) != null);
        find(activity.getSupportFragmentManager(), DeviceEnergyAlertFragment.class).requireView()
                .findViewById(R.id.alertRoot).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), DeviceEnergyAlertLogFragment.class) != null);
        View page = find(activity.getSupportFragmentManager(), DeviceEnergyAlertLogFragment.class).requireView();
        RecyclerView logs = page.findViewById(R.id.recyclerView);
        waitUntil(() -> {
            logs.measure(0, 0);
            logs.layout(0, 0, 1080, 1920);
            return logs.findViewHolderForAdapterPosition(0) != null;
        });
        assertEquals("Alert Threshold was configured to 15W", ((TextView) logs.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.msgTv)).getText().toString());

        page.findViewById(R.id.clearTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getPowerLimitExceptionBeans().isEmpty());
    }

    /** J33 touch-panel beep: the beep enabled on the panel's page reaches the panel and is kept. */
    @Test
    public void touchPanelBeepEnabled() {
        addDevice("KF1RSB");
        device.dataAnswer = data -> data.length == 6 && data[0] == 0x65 && data[3] == 0x34
                ? new byte[]{0x65, 0x02, 1, 0x34} : null;
        openSettings(true, true);
        assertTrue(activity.findViewById(R.id.touchPanelBeepRoot).isShown());
        activity.findViewById(R.id.touchPanelBeepRoot).performClick();
        waitUntil(() -> shown(R.id.btnNext) != null);
        ((WheelPicker) shown(R.id.btnNext).findViewById(R.id.dialogWheelPicker)).setSelectedItemPosition(0);
        shown(R.id.btnNext).findViewById(R.id.btnNext).performClick();
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getBeep() == 1);
        assertEquals(activity.getString(R.string.enabled), ((TextView) activity.findViewById(R.id.beepTv)).getText().toString());
    }

    /** J33 touch-panel beep, the page left before the panel answers: the answer is kept, and nothing fails. */
    @Test
    public void touchPanelBeepAnsweredAfterThePageIsLeft() {
        addDevice("KF1RSB");
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            openSettings(true, true);
            DeviceEditFragment page = find(activity.getSupportFragmentManager(), DeviceEditFragment.class);
            // the panel answers a repeated request only once the page is gone
            device.dataAnswer = data -> page.getView() == null && data.length == 6 && data[0] == 0x65 && data[3] == 0x34
                    ? new byte[]{0x65, 0x02, 1, 0x34} : null;
            activity.findViewById(R.id.touchPanelBeepRoot).performClick();
            waitUntil(() -> shown(R.id.btnNext) != null);
            ((WheelPicker) shown(R.id.btnNext).findViewById(R.id.dialogWheelPicker)).setSelectedItemPosition(1);
            shown(R.id.btnNext).findViewById(R.id.btnNext).performClick();
            page.requireView().findViewById(R.id.leftIv).performClick();
            waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).getBeep() == 0);
            idle();
            assertTrue(errors.toString(), errors.isEmpty());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** J33 touch-panel direction: horizontal picked on the panel's page is kept after Save. */
    @Test
    public void touchPanelDirectionSaved() {
        addDevice("1BWS");
        openSettings(true, true);
        activity.findViewById(R.id.rl_touch_panel_direction).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView choices = pop.getContentView().findViewById(R.id.recyclerView);
        choices.measure(0, 0);
        choices.layout(0, 0, 1080, 1920);
        choices.findViewHolderForAdapterPosition(1).itemView.performClick(); // horizontal
        assertEquals(activity.getString(R.string.touch_panel_direction_horizontal),
                ((TextView) activity.findViewById(R.id.tv_touch_panel_direction_des)).getText().toString());
        activity.findViewById(R.id.editPageSaveTv).performClick();
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).isHorizontal());
    }

    /**
     * J33 battery balance: a recheck asks the remote for readings until it has nine; the reading
     * most often given is kept with the check date.
     */
    @Test
    public void batteryBalanceReadingKept() {
        addDevice("R5BSBH");
        int[] asked = {0};
        device.dataAnswer = data -> data.length == 4 && data[0] == 0x72 && data[1] == 2
                ? new byte[]{(byte) 0xB2, 0x03, 0, (byte) (asked[0]++ == 4 ? 0x30 : 0x2C), 0x01} : null; // 300, once 304
        openSettings(true, true);
        activity.findViewById(R.id.r5sbhBatteryBalanceRoot).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_recheck_battery_balance).performClick();
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID).checkBatteryBalanceDate == null; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the recheck asks again every 2 s
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        DeviceEntity saved = DeviceRepository.getInstance().getByHardwareIdSynchronized(DEVICE_ID);
        assertEquals(0x2C, saved.batteryBalanceL & 0xff);
        assertEquals(0x01, saved.batteryBalanceH);
    }

    /** J33 find-me with a gateway online: the panel's find-me is published as dp 106 to its node in the cloud. */
    @Test
    public void findMeThroughTheGatewayReachesTheCloudNode() throws Exception {
        CloudHomeFixture.setUp();
        DeviceEntity panel = CloudHomeFixture.device(DEVICE_ID, "Porch", "1BWS");
        panel.setHardwareId(DEVICE_ID);
        DeviceRepository.getInstance().createOrUpdateSync(panel);
        // the nodes and the gateway as Home keeps them after loading the home
        for (DeviceBean bean : CloudHomeFixture.home().getDeviceList()) {
            NortazoManager.allDeviceByNodeID.put(bean.getNodeId().toUpperCase(), bean);
        }
        NortazoManager.gatewayBean = new DeviceBean();
        NortazoManager.gatewayBean.setIsOnline(true);
        NortazoManager.isHaveGateway = true;
        openSettings(true, true);
        activity.findViewById(R.id.touchPanelFindMeRoot).performClick();
        confirm(R.string.find_me_tip);
        CloudHomeFixture.await(() -> CloudHomeFixture.home().getDeviceList().get(0).getDps().containsKey("106"));
    }

    /**
     * J33 linked items: with fewer than two remotes the multiview's link row only tells so; with two it
     * lists the devices to pick (the count shown) and its help page opens from there.
     */
    @Test
    public void linkedItemsListedAndPicked() {
        addDevice("KF5MVB");
        openSettings(true, true);
        activity.findViewById(R.id.multiViewDeviceRoot).performClick();
        assertTrue(activity.findViewById(R.id.multiViewLinkRoot).isShown());
        activity.findViewById(R.id.multiViewLinkRoot).performClick();
        confirm(R.string.multiviewO);

        for (int i = 1; i <= 2; i++) {
            DeviceEntity remote = addDevice("RB02");
            remote.setDid(DEVICE_ID + i);
            DeviceRepository.getInstance().update(remote).blockingFirst();
        }
        activity.findViewById(R.id.multiViewLinkRoot).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), SyncLinkedItemActivity.class) != null);
        View page = find(activity.getSupportFragmentManager(), SyncLinkedItemActivity.class).requireView();
        RecyclerView items = page.findViewById(R.id.recyclerView);
        waitUntil(() -> {
            items.measure(0, 0);
            items.layout(0, 0, 1080, 1920);
            return items.findViewHolderForAdapterPosition(2) != null;
        });
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> activity.getString(R.string.searchCount, 1).contentEquals(((TextView) page.findViewById(R.id.searchTopTv)).getText()));
        page.findViewById(R.id.rightTv).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), SyncLinkedHelpActivity.class) != null);
    }

    /**
     * J33 check its schedules (a debug build's row): the schedules the light streams back are
     * listed with their times, and deleting one sends its removal to the light.
     */
    @Test
    public void schedulesCheckedAndOneDeleted() {
        addDevice("S350B");
        // one schedule, id 0x0105: from 2026/12/1 7:30:0 to 2026/12/31 8:0:0
        byte[] schedules = new byte[25];
        System.arraycopy(new byte[]{(byte) 0xA6, 25, 1, 0x05, 0x01, 1, 26, 12, 1, 7, 30, 0, 0x7f}, 0, schedules, 0, 13);
        System.arraycopy(new byte[]{26, 12, 31, 8, 0, 0}, 0, schedules, 19, 6);
        device.streamAnswer = data -> java.util.Arrays.equals(data, new byte[]{(byte) 0x82, 1, 0}) ? schedules : null;
        device.dataAnswer = data -> {
            received.add(data);
            return data.length == 4 && data[0] == (byte) 0x85 ? new byte[]{(byte) 0xA5, 3, data[2], data[3]} : null; // removed
        };
        openSettings(true);
        activity.findViewById(R.id.btn_check_schedule).performClick();
        waitUntil(() -> shown(R.id.listDialogItem) != null);
        ListView list = shown(R.id.listDialogItem).findViewById(R.id.listDialogItem);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.start_time) + ":2026/12/1 7:30:0\r\n",
                ((TextView) row.findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals(activity.getString(R.string.stop_time) + ":2026/12/31 8:0:0\r\n",
                ((TextView) row.findViewById(R.id.tvEndTime)).getText().toString());

        row.findViewById(R.id.btnDialogDelSchedule).performClick();
        byte[] removal = {(byte) 0x85, 2, 0x05, 0x01};
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && received.stream().noneMatch(d -> java.util.Arrays.equals(d, removal)); ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the mesh sends its queue paced by the clock
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(received.stream().anyMatch(d -> java.util.Arrays.equals(d, removal)));
    }

    /** The device tab, the device's tile long pressed, then (for a pop) the pop's settings button. */
    private void openSettings(boolean throughPop) {
        openSettings(!throughPop, throughPop);
    }

    /** As above, the tile on the tab of lights (left) or of other devices (right). */
    private void openSettings(boolean rightTab, boolean throughPop) {
        activity = settingsPage(rightTab, throughPop);
    }

    /** The settings page of the only device on that tab, reached as openSettings does. */
    static ControlMainActivity settingsPage(boolean rightTab, boolean throughPop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlMainActivity.class)
                .putExtra(Consttype.MAIN_CONTROL_INIT_INDEX, 1);
        ControlMainActivity activity = Robolectric.buildActivity(ControlMainActivity.class, intent).setup().get();
        ViewGroup grid = activity.findViewById(rightTab ? R.id.containerRight : R.id.container);
        if (rightTab) { // taps close together count once
            waitUntil(() -> {
                activity.findViewById(R.id.topRightTv).performClick();
                return grid.getChildCount() == 1;
            });
        }
        waitUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performLongClick();
        if (throughPop) {
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            pop.getContentView().findViewById(R.id.saveTv).performClick();
        }
        waitUntil(() -> activity.findViewById(R.id.editPageSaveTv) != null);
        return activity;
    }

    /** Accepts the showing confirmation with this title (other dialogs of the page may show after it). */
    private static void confirm(int title) {
        String text = RuntimeEnvironment.getApplication().getString(title);
        java.util.function.Supplier<android.app.Dialog> shown = () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ConfirmDialog && d.isShowing()
                        && text.contentEquals(((TextView) d.findViewById(R.id.nameTv)).getText()))
                .findFirst().orElse(null);
        waitUntil(() -> shown.get() != null);
        shown.get().findViewById(R.id.okTv).performClick();
    }

    /**
     * The showing dialog that holds this view, the latest first, null when none: the page's own
     * probes (the MCU version, then the backlight) may show their spinner over it when they time out.
     */
    static android.app.Dialog shown(int viewId) {
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The shown fragment of this class, among the fragments and their children. */
    static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static void waitUntil(BooleanSupplier condition) {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
