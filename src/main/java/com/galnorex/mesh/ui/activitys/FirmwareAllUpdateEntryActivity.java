/*
 * Lists the locally stored mesh devices, looks up their latest firmware on the server, and
 * upgrades them one by one or hands a checked batch to FirmwareAllUpdateActivity. A single device
 * upgrades in stages that call each other in turn: a Wi-Fi gateway OTA, then an MCU image sent
 * over the mesh, then a Bluetooth image sent by GAIA for .bin files or by OTAU for .img files.
 * Each stage clears its own need-flag on the bean and then passes control to callAfterUpgradeDone
 * or to a fail handler, which decides the next stage. mDatas and mNonResponseDatas back the
 * adapter, and clickItem holds the device being upgraded. The Otto bus registration is dropped
 * during GAIA and OTAU transfers and restored afterwards, because onEvent forwards mesh replies to
 * McuUpdate. The main-thread handler moves the flow on to building the list, handling a version
 * timeout, or processing the next checked item.
 */
package com.galnorex.mesh.ui.activitys;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.ixteno.AdvertType;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.respose.VersionListItem;
import com.galnorex.mesh.managers.edit.device.GetVersionManager;
import com.galnorex.mesh.managers.enumeration.MeshState;
import com.galnorex.mesh.managers.interfaces.MeshListener;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.net.NetworkApi;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.adapter.FirmwareUpdateAdapter;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.ScreenUtils;
import com.galnorex.mesh.utils.firmwareupdate.EasyGaiaService;
import com.galnorex.mesh.utils.firmwareupdate.GatewayOtaManager;
import com.galnorex.mesh.utils.firmwareupdate.McuUpdate;
import com.galnorex.mesh.utils.firmwareupdate.OnGatewayUpdateListener;
import com.galnorex.mesh.utils.firmwareupdate.OnMcuUpdateListener;
import com.galnorex.mesh.utils.firmwareupdate.OnOtauUpdateListener;
import com.galnorex.mesh.utils.firmwareupdate.OtauUpdate;
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaTarget;
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpdateManager;
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpgradeListener;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.SimpleDialog;
import com.squareup.otto.Subscribe;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MeshListener so that BleMeshManager.startMonitor can report Bluetooth and mesh
 * readiness back to this screen.
 */
public class FirmwareAllUpdateEntryActivity extends BaseActivity implements MeshListener {

    TextView mainTitleTv;
    ImageView leftIv;
    ImageView rightIv;
    TextView rightTv;
    RecyclerView recyclerView;
    /**
     * Each radio button maps to an integer updateType: normal 1, BLE only 2, force MCU 3, force
     * all 4, force BLE only 5.
     */
    RadioGroup rgUpdateSelect;
    /*----------------------------------------------------------------------------------*/
    private final String TAG = getClass().getSimpleName();
    private boolean isNeedReturnHomePage = false;
    private boolean flagIsRefreshing = false;
    private boolean isGaiaServiceConnect = false;
    /**
     * True while a checked-list run is in progress. The fail handlers only continue to the next
     * step when it is true, and the progress dialog title shows batch counts instead of "1 of 1".
     */
    boolean isListUpgradeType = false;
    /**
     * Keyed by device DID, so a device that fails more than once is listed only once in the
     * summary that listBeanUpdateDone builds.
     */
    private HashMap<Integer, String> mcuUpdateFailMap = new HashMap<>();
    private HashMap<Integer, String> bleUpdateFailMap = new HashMap<>();
    private boolean isEntryLogicCall = false;

    /**
     * Handler message that turns the collected version replies into list rows through
     * generateListViewBean.
     */
    private static final int HANDLER_ALL_DEVICES_GET = 1;
    /*****请求版本超时******/
    private static final int HANDLER_REQUEST_VERSION_TIME_OUT = 2;
    /*****OTAU升级断开重新初始化******/
    private static final int HANDLER_OTAU_RECONNECT = 3;
    /*****MCU升级时处理下一条******/
    private static final int HANDLER_PROCESS_NEXT_ITEM = 4;
    private static final int HANDLER_GET_DEVICE_VERSION = 5;
    /**
     * Pause in milliseconds between version polls to consecutive devices in the getVersion polling
     * thread.
     */
    private static final int STEP_SEND_TIME = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initFinds must bind the views before initTitle and initRecyclerView
        // use them, and the adapter must exist before initLocalBleInfo's subscriber calls
        // setmDatas on it.
        setContentView(R.layout.activity_firmware_update_entry);
        initImmersionBar();
        initFinds();
        initTitle();
        initRecyclerView();
        initLocalBleInfo();
        initOtau();
    }

    /**
     * Shared entry for onReady, the monitor timeout and checkBleEnabled. The isEntryLogicCall
     * guard lets a caller suppress a repeat, and the reload is posted to the UI thread because
     * MeshListener callbacks may arrive on another thread.
     */
    private void allLogicEntry() {
        if (isEntryLogicCall) {
            return;
        }
        runOnUiThread(() -> {
            initLocalBleInfo();
        });
    }

    /**
     * When the mesh is already usable the list loads at once; otherwise BleMeshManager monitors
     * the state and reports through onReady or onNotReady.
     */
    private void checkBleEnabled() {
        if (BleMeshManager.getInstance().isAllReady()) {
            allLogicEntry();
        } else {
            BleMeshManager.getInstance().startMonitor(this, this);
        }

    }

    @Override
    public void onReady() {
        // Closes the spinner that the StateBleEnabled branch of onNotReady may have shown before
        // loading the list.
        dismissLoading();
        allLogicEntry();
    }

    @Override
    public void onNotReady(MeshState meshState, String msg) {
        System.out.println("固件更新通道准备中, meshState == " + meshState);
        if (meshState == MeshState.StateBleNotEnable) {
            // Asks the user to turn Bluetooth on; the answer comes back as StateClickOkOpen or
            // StateClickCancelOpen.
            BleMeshManager.getInstance().showRequestBleEnableDialog(this);
        } else if (meshState == MeshState.StateClickOkOpen) {
        } else if (meshState == MeshState.StateClickCancelOpen) {
            // The user refused to enable Bluetooth, so the screen closes because no upgrade
            // channel can work.
            finish();
        } else if (meshState == MeshState.StateMonitorTimeout) {
            System.out.println("");
            // On a monitor timeout the list is still loaded from the database, so the user can see
            // devices without a ready mesh.
            dismissLoading();
            allLogicEntry();
        } else if (meshState == MeshState.StateBleEnabled) {
            // Bluetooth has just turned on; the spinner stays up until onReady dismisses it.
            showLoading();
        }
    }

    /**
     * Keeps register and unregister paired, so this class only unregisters from App.bus after it
     * has registered.
     */
    boolean flagIsRegister = false;

    /**
     * Registration is needed so onEvent receives MeshResponseEvent, which McuUpdate relies on
     * during an MCU upgrade.
     */
    private void registerAppBus() {
        if (!flagIsRegister) {
            App.bus.register(this);
            flagIsRegister = true;
        }
    }

    private void unRegisterAppBus() {
        if (flagIsRegister) {
            App.bus.unregister(this);
            flagIsRegister = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the LE scan started by the scan button so that it does not keep running while the
        // screen is hidden.
        stopScan();
    }

    /**
     * OtauUpdate is created once per screen and reused by every OTAU transfer in clickOtauUpgrade.
     */
    private void initOtau() {
        otauUpdate = new OtauUpdate(this);
        otauUpdate.onCreate();
        // the screen's onResume does not reach it, so its key configuration is loaded here
        otauUpdate.onResume();
    }

    /**
     * Reloads version data when the mesh channel is ready. Otherwise it drops the connection
     * without automatic retry and only empties both lists, so the screen is blank until data is
     * fetched again.
     */
    private void sflRefresh() {
        registerAppBus();
        if (MeshLibraryManager.getInstance().isChannelReady()) {
            mDatas.clear();
            mNonResponseDatas.clear();
            flagIsRefreshing = false;
            initData();
        } else {
            MeshLibraryManager.getInstance().disconnectWithoutRetry();
            flagIsRefreshing = true;
            mDatas.clear();
            mNonResponseDatas.clear();
        }
    }

    /**
     * Creates the directory, parents included, where downloaded MCU and Bluetooth images are
     * cached under external storage.
     */
    private void initDownloadPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nortazo/ota/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Stops initData from starting a second fetch while one is running. getVersion's completion
     * callback, its polling thread, its empty-database exit and the timeout message clear it.
     */
    private boolean isInitDataing = false;

    /**
     * Clears every list and map of reply state before a new fetch, so rows and replies from an
     * earlier refresh cannot mix with the new ones.
     */
    private void initData() {
        if (isInitDataing) {
            return;
        }
        isInitDataing = true;
        // The getVersion polling thread keeps looping only while this flag is true; the completion
        // paths and the timeout set it false.
        flagReceiving = true;
        dbDevices.clear();
        mDatas.clear();
        mNonResponseDatas.clear();
        getResponseMaps().clear();
        getA8Map().clear();
        get35Map().clear();
        tempA8Map.clear();
        temp35Map.clear();
        requestGatewayInfo();
    }

    /**
     * Builds one row per stored device, skipping the MULTIVIEW type. Rows are appended to mDatas
     * and the adapter is refreshed on the main thread each time the repository observable emits.
     */
    private void initLocalBleInfo() {
        addDispose(DeviceRepository.getInstance().getAllObservable()
            .compose(RxGenericHelper.subIoObMain())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> {
                for (DeviceEntity device : list) {
                    if (ProductType.MULTIVIEW != ProductType.getByName(device.getHardwareName())) {
                        ItemFirmwareUpdateBean bean = new ItemFirmwareUpdateBean();
                        bean.deviceEntity = device;
                        bean.name = device.getName() + " (" + device.getHardwareName() + ")";
                        // A database-only row starts out flagged for an MCU update, so its button
                        // offers an update until version data says otherwise.
                        bean.isMcuNeedToUpdate = true;
                        mDatas.add(bean);
                    }
                }
                adapter.setmDatas(mDatas);
                adapter.notifyDataSetChanged();
            }));
    }

    /**
     * Matches a scan result to a row by MAC, ignoring colons and letter case. For example,
     * "aa:bb:cc:dd:ee:ff" and "AABBCCDDEEFF" both become "AABBCCDDEEFF" and match.
     */
    private void processAllScan(ScanResult result) {
        for (ItemFirmwareUpdateBean device : mDatas) {
            if (result.getDevice().getAddress()
                .replace(":", "")
                .toUpperCase()
                .equals(device.deviceEntity.getMac()
                    .replace(":", "")
                    .toUpperCase())) {
                // Only the first matching row gets the RSSI; the break stops the search there.
                device.signoreStrength = result.getRssi();
                break;
            }
        }
        // Scan callbacks arrive off the main thread, so the adapter refresh is posted to it.
        runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
            lastFresh = System.currentTimeMillis();
        });
    }

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;

    /**
     * Called lazily by startScan. getDefaultAdapter returns null on a device without Bluetooth.
     */
    private void initBluetoothAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * Requires both objects to exist and the adapter to be both enabled and in STATE_ON before a
     * scan is started or stopped.
     */
    private boolean isBluetoothAvailable() {
        if (null != leScanner && null != bluetoothAdapter) {
            return bluetoothAdapter.isEnabled() && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
        }
        return false;
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // Only adverts that MeshLibraryManager classifies as IS_BRIDGE update the list; other
            // BLE traffic is ignored.
            if (MeshLibraryManager.getInstance()
                .getMeshAdvertType(result.getScanRecord()
                    .getBytes()) == AdvertType.IS_BRIDGE) {

                processAllScan(result);

            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private List<ScanResult> scanMeshDevices = new ArrayList<>();
    /**
     * Time of the last RSSI-driven list refresh, set on the UI thread in processAllScan.
     */
    long lastFresh = 0;
    private boolean mScanning = false;

    /**
     * Runs when the start button is tapped. The mScanning guard stops a second startScan from
     * registering the same callback again.
     */
    private void startScan() {
        if (null == leScanner || null == bluetoothAdapter) {
            initBluetoothAdapter();
        }
        if (mScanning) {
            return;
        }
        if (isBluetoothAvailable()) {
            mScanning = true;
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
            if (isBluetoothAvailable()) {
                // A null filter list means every advert is delivered, and scanCallback then
                // filters them by advert type. Low-latency mode gives the quickest RSSI updates.
                leScanner.startScan(null, scanSettings, scanCallback);
            }
        }
    }

    /**
     * Returns early when no scan is running. mScanning is cleared only when Bluetooth is still
     * available to stop the scan.
     */
    private void stopScan() {
        if (!mScanning) {
            return;
        }
        if (isBluetoothAvailable()) {
            mScanning = false;
            if (isBluetoothAvailable()) {
                leScanner.stopScan(scanCallback);
            }
        }
    }

    /**
     * When true, every matched device with a download URL is flagged for update whatever its
     * current version, in both the BLE and MCU checks.
     */
    boolean isTestModeAllUpdate = false;
    boolean flagReceiving = true;
    /**
     * Devices whose versions getVersion asks for; the empty-list check, the polling loop and the
     * reply matching in onEvent all use it.
     */
    List<DeviceEntity> dbDevices = new ArrayList<>();

    /**
     * With a Tuya gateway bean present, it first asks GatewayOtaManager for upgrade info so that
     * the gateway's current version and need-update state can be read later. Success and failure
     * both go on to reload the stored devices.
     */
    private void requestGatewayInfo() {
        if (NortazoManager.gatewayBean != null) {
            showLoading();
            if (gatewayOtaManager == null) {
                gatewayOtaManager = new GatewayOtaManager();
            }
            gatewayOtaManager.requestUpdateInfo(NortazoManager.gatewayBean.getDevId(), new IGetOtaInfoCallback() {
                @Override
                public void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans) {
                    dismissLoading();
                    initLocalBleInfo();
                }

                @Override
                public void onFailure(String code, String error) {
                    dismissLoading();
                    initLocalBleInfo();
                }

            });
        } else {
            initLocalBleInfo();
        }
    }

    /**
     * Splits devices into responders, which go to mDatas, and silent devices, which go to
     * mNonResponseDatas, then compares them with the server versions.
     */
    private void generateListViewBean() {
        mDatas.clear();
        mNonResponseDatas.clear();
        // A fresh system BluetoothAdapter is fetched here to build BluetoothDevice objects from
        // stored MACs for the later GAIA and OTAU connections.
        BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        /***不相应的添加到非响应区，相应的从dbDeviceList中删除*********************************************************************/
        List<DeviceEntity> copyList = new ArrayList<>();
        // Starts from every database device and removes each one that answered, so copyList ends
        // up holding only the silent devices.
        copyList.addAll(dbDevices);
        for (DeviceEntity client : getResponseMaps().values()) {
            ItemFirmwareUpdateBean bean = new ItemFirmwareUpdateBean();
            bean.name = client.getName();
            bean.version = getString(R.string.ble_software_version) + client.bleSoftWareVersion;
            bean.mcuVersion = getString(R.string.mcu_software_version) + LUtils.numToHex8(client.mcuSoftWareVersion);
            System.out.println(
                "" + client.mcuSoftWareVersion + "后String == " + bean.mcuVersion);
            bean.deviceEntity = client;

            // Stored MACs are kept without separators; macAddColon restores the colon form that
            // getRemoteDevice requires.
            bean.device = bluetoothAdapter.getRemoteDevice(LUtils.macAddColon(client.getMac()));
            mDatas.add(bean);
            //移除 防止添加在非响应
            for (DeviceEntity dbClient : dbDevices) {
                // Matching is by hardware ID, so a responder removes every database entry with
                // that same ID.
                if (client.getHardwareId() == dbClient.getHardwareId()) {
                    copyList.remove(dbClient);
                }
            }
        }
        for (DeviceEntity client : copyList) {
            ItemFirmwareUpdateBean bean = new ItemFirmwareUpdateBean();
            bean.name = client.getName();
            bean.version = getString(R.string.ble_software_version) + client.bleSoftWareVersion;
            bean.mcuVersion = getString(R.string.mcu_software_version) + LUtils.numToHex8(client.mcuSoftWareVersion);
            System.out.println(
                "" + client.mcuSoftWareVersion + "后String == " + bean.mcuVersion);
            bean.deviceEntity = client;
            bean.device = bluetoothAdapter.getRemoteDevice(LUtils.macAddColon(client.getMac()));
            // A device that gave no version reply is never offered an MCU update, because its MCU
            // version is unknown.
            bean.isMcuNeedToUpdate = false;
            mNonResponseDatas.add(bean);
        }
        compareNetWorkVersion();
    }

    /********************************************************************************
     * 本地数据全部处理完成
     ********************************************************************************/
    private void compareNetWorkVersion() {
        SimpleDialog.getInstance()
            .show(this, getString(R.string.firmware_update_getting_network_version));
        SimpleDialog.getInstance()
            .setTitle("");
        /***网络请求固件版本号********************************/
        addDispose(NetworkApi.getAPI().getVersionList()
            .compose(RxGenericHelper.subIoObMain())
            .subscribe(lists -> {
                processDeviceResponsePart(lists);
                processDeviceNonResponsePart(lists);
                SimpleDialog.getInstance()
                    .dismiss();
                adapter.notifyDataSetChanged();
            }, e -> {
                e.printStackTrace();
                SimpleDialog.getInstance()
                    .dismiss();
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(getString(R.string.firmware_update_network_error));
            }));
    }

    /**
     * Same BLE and gateway checks as processDeviceResponsePart, but without the MCU comparison,
     * because silent devices have no reported MCU version.
     */
    private void processDeviceNonResponsePart(List<VersionListItem> lists) {
        for (ItemFirmwareUpdateBean device : mNonResponseDatas) {
            // For the gateway row the MCU version text is replaced by the gateway's own current
            // version from GatewayOtaManager.
            if (ProductType.getByName(device.deviceEntity.getHardwareName()) == ProductType.GATEWAY) {
                if (gatewayOtaManager != null) {
                    device.mcuVersion = gatewayOtaManager.getCurrentVersion();
                    if (gatewayOtaManager.isNeedUpdate()) {
                        device.isGatewayNeedToUpdate = true;
                    }
                }
            }
            VersionListItem itemService = getVersionItem(device, lists);
            if (itemService != null) {
                // The server version must be a decimal integer. For example, "12" against a stored
                // BLE version of 11 gives 12 > 11, so a BLE update is needed with bleTargetVersion
                // 12.
                int versionService = Integer.parseInt(itemService.Device_software_version);
                if (versionService > device.deviceEntity.bleSoftWareVersion || isTestModeAllUpdate) {
                    if (itemService.Download_address != null && !itemService.Download_address.isEmpty()) {
                        /***需要更新蓝牙******************************************/
                        device.isBluetoothNeedToUpdate = true;
                        device.bleTargetVersion = versionService;
                    } else {
                        device.isBluetoothNeedToUpdate = false;
                    }
                    // The URL is stored even when it is null or empty; in that case
                    // isBluetoothNeedToUpdate is false, so no download is attempted.
                    device.bleDownloadUrl = itemService.Download_address;
                } else {
                    device.isBluetoothNeedToUpdate = false;
                }
            }
            // A global switch in LUtils can hide every update; it runs last, so it overrides all
            // the flags set above.
            if (!LUtils.isNeedShowFirmwareUpdate()) {
                device.isMcuNeedToUpdate = false;
                device.isBluetoothNeedToUpdate = false;
                device.isGatewayNeedToUpdate = false;
            }
        }
    }

    /**
     * Sets BLE, MCU and gateway flags for responding devices from the matching server entry.
     */
    private void processDeviceResponsePart(List<VersionListItem> lists) {
        for (ItemFirmwareUpdateBean device : mDatas) {
            if (ProductType.getByName(device.deviceEntity.getHardwareName()) == ProductType.GATEWAY) {
                if (gatewayOtaManager != null) {
                    device.mcuVersion = gatewayOtaManager.getCurrentVersion();
                    if (gatewayOtaManager.isNeedUpdate()) {
                        device.isGatewayNeedToUpdate = true;
                    }
                }
            }
            VersionListItem itemService = getVersionItem(device, lists);
            if (itemService != null) {
                String model = itemService.Device_model;
                int versionService = Integer.parseInt(itemService.Device_software_version);
                if (versionService > device.deviceEntity.bleSoftWareVersion || isTestModeAllUpdate) {
                    if (itemService.Download_address != null && !itemService.Download_address.isEmpty()) {
                        /***需要更新蓝牙******************************************/
                        device.isBluetoothNeedToUpdate = true;
                        device.bleTargetVersion = versionService;
                    } else {
                        device.isBluetoothNeedToUpdate = false;
                    }
                    device.bleDownloadUrl = itemService.Download_address;
                } else {
                    device.isBluetoothNeedToUpdate = false;
                }
                // The MCU check runs only when the entry carries a non-empty MCU version string.
                // The string is converted with LUtils.hex2Int before it is compared with the
                // device's reported MCU version.
                if (itemService.MCU_info != null && itemService.MCU_info.MCU_software_version != null && !itemService.MCU_info.MCU_software_version.isEmpty()) {
                    int version2 = LUtils.hex2Int(itemService.MCU_info.MCU_software_version);
                    System.out.println(
                        "" + model + "" + version2);
                    if ((version2 > device.deviceEntity.mcuSoftWareVersion)||isTestModeAllUpdate) {
                        /***需要更新mcu******************************************/
                        device.isMcuNeedToUpdate = true;
                        device.mcuTargetVersion = version2;
                        // mcuServiceVersion is what startMcuUpgrade later passes to McuUpdate as
                        // the target, while mcuTargetVersion is saved to the database after
                        // success.
                        device.mcuServiceVersion = version2;
                        device.mcuDownloadUrl = itemService.MCU_info.MCU_download_address;
                    }
                }
            }
            if (!LUtils.isNeedShowFirmwareUpdate()) {
                device.isMcuNeedToUpdate = false;
                device.isBluetoothNeedToUpdate = false;
                device.isGatewayNeedToUpdate = false;
            }
        }

    }

    /**
     * An exact model name match wins at once. Otherwise the last entry with the same ProductType
     * is kept. For example, with entries [typeMatchA, typeMatchB], B is returned; with
     * [typeMatchA, exactName], exactName is returned and the loop stops.
     */
    private VersionListItem getVersionItem(ItemFirmwareUpdateBean bean, List<VersionListItem> lists) {
        VersionListItem res = null;
        for (VersionListItem itemService2 : lists) {
            if (bean.deviceEntity.getHardwareName()
                .equals(itemService2.Device_model)) {
                res = itemService2;
                break;
            }
            if (ProductType.getByName(bean.deviceEntity.getHardwareName()) == ProductType.getByName(itemService2.Device_model)) {
                res = itemService2;
            }
        }
        return res;
    }

    /**
     * Collects BLE and MCU version replies for every database device. With flagNewGetVersion set,
     * only GetVersionManager's callback fills the maps; otherwise a polling thread and onEvent do
     * it, with a timeout behind them.
     */
    private void getVersion() {
        SimpleDialog.getInstance()
            .show(this, getString(R.string.firm_update_getting_version));
        SimpleDialog.getInstance()
            .setTitle("");
        tempA8Map.clear();
        temp35Map.clear();
        // With no stored devices there is nothing to ask, so the dialog closes and the in-progress
        // guard is released.
        if (dbDevices == null || dbDevices.size() <= 0) {
            ToastUtils.showToast(getString(R.string.firmware_update_local_device_null_error));
            SimpleDialog.getInstance()
                .dismiss();
            isInitDataing = false;
            return;
        }
        GetVersionManager manager = new GetVersionManager();
        manager.startGet(dbDevices, result -> {
            getA8Map().clear();
            getA8Map().putAll(result.getBleMap());
            get35Map().clear();
            get35Map().putAll(result.getMcuMap());
            getResponseMaps().clear();
            getResponseMaps().putAll(result.getResponseMap());
            isInitDataing = false;
            // Cancels the pending timeout so that HANDLER_ALL_DEVICES_GET is not sent twice, once
            // here and once by the timeout branch.
            handler.removeMessages(HANDLER_REQUEST_VERSION_TIME_OUT);
            handler.sendEmptyMessage(HANDLER_ALL_DEVICES_GET);
            flagReceiving = false;
        });
        // The default path: GetVersionManager does the requests itself, so neither the timeout nor
        // the polling thread below is started.
        if (flagNewGetVersion) {
            return;
        }
        // The timeout grows with the device count at 3000 ms per device; for example, 4 devices
        // give 4 × 1500 × 2 = 12000 ms.
        handler.sendEmptyMessageDelayed(HANDLER_REQUEST_VERSION_TIME_OUT, dbDevices.size() * 1500 * 2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                /******************************************************************************************/
                while ((get35Map().size() < dbDevices.size()) || (getA8Map().size() < dbDevices.size())) {
                    if (!flagReceiving) {
                        break;
                    }
                    for (DeviceEntity device : dbDevices) {
                        // Gateway rows are switched to the gateway's default BLE device ID before
                        // sending, so the polls and the replies in onEvent use that ID.
                        if ((ProductType.GATEWAY == ProductType.getByName(device.getHardwareName()))) {
                            device.setHardwareId(GlobalBean.GATEWAY_BLE_DEFAULT_DID);
                        }
                        try {
                            // Pauses between devices so that the requests are spread out on the
                            // mesh instead of sent in a burst.
                            Thread.sleep(STEP_SEND_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Only devices still missing a reply are polled again, one send for a
                        // missing BLE reply and one for a missing MCU reply.
                        if (getA8Map().get(device.getHardwareId()) == null) {
                            DataModel.sendData(device.getHardwareId(), new byte[]{}, false);
                        }
                        if (get35Map().get(device.getHardwareId()) == null) {
                            DataModel.sendData(device.getHardwareId(), new byte[]{}, false);
                        }
                    }
                }
                isInitDataing = false;
            }
        }).start();
    }

    /**
     * Chooses between the GetVersionManager path (true) and the older polling plus onEvent parsing
     * path (false).
     */
    boolean flagNewGetVersion = true;

    Map<Integer, DeviceEntity> responseMaps = new HashMap<>();

    /**
     * Returns the shared map of devices that answered, keyed by hardware ID, which
     * generateListViewBean reads.
     */
    private Map<Integer, DeviceEntity> getResponseMaps() {
        synchronized (objectSyncGetMap) {
            return responseMaps;
        }
    }

    /**
     * Three separate locks, so the A8 map, the 35 map and the response map accessors do not block
     * one another.
     */
    Object objectSyncA8Map = new Object();
    Object objectSync35Map = new Object();
    Object objectSyncGetMap = new Object();

    Map<Integer, Integer> tempA8Map = new HashMap<>();

    private Map<Integer, Integer> getA8Map() {
        synchronized (objectSyncA8Map) {
            return tempA8Map;
        }
    }

    Map<Integer, Integer> temp35Map = new HashMap<>();

    private Map<Integer, Integer> get35Map() {
        synchronized (objectSync35Map) {
            return temp35Map;
        }
    }

    /**
     * Receives mesh replies from the Otto bus. The MCU updater always sees them first; version
     * parsing only runs on the older path.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // Forwarding comes before the flagNewGetVersion return so that an MCU upgrade keeps
        // receiving mesh traffic on either version path.
        if (mcuUpdate != null) {
            mcuUpdate.onEvent(event);
        }
        if (flagNewGetVersion) {
            return;
        }
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int deviceId = event.data.getInt("DeviceIdSrc");
            System.out.println("deviceId2 == " + deviceId);
            byte[] opCodeAndParams = event.data.getByteArray("DatagramOctets");
            // -88 is 0xA8 as a signed byte, matching the A8 map. A device that has already
            // answered is skipped, so a repeated reply does not overwrite it.
            if (opCodeAndParams != null && (opCodeAndParams[0] == -88 && opCodeAndParams[1] == 8)) {
                //A8
                if (getA8Map().get(deviceId) == null) {
                    for (DeviceEntity device : dbDevices) {
                        if (device.getHardwareId() == deviceId) {
                            // Byte 7 of this reply sets isHaveMcu: 1 stores false, 2 stores true,
                            // and any other value leaves the field as it was.
                            if (opCodeAndParams[7] == 1) {
                                device.isHaveMcu = false;
                            } else if (opCodeAndParams[7] == 2) {
                                device.isHaveMcu = true;
                            }
                            // Byte 8 is stored as the BLE version; a byte above 127 would come out
                            // negative after the cast.
                            device.bleSoftWareVersion = (int) opCodeAndParams[8];
                            System.out.println(
                                "" + device.bleSoftWareVersion);

                            getResponseMaps().put(deviceId, device);
                            getA8Map().put(deviceId, deviceId);
                            break;
                        }
                    }
                    // Only when both maps cover every device does the list build start at once,
                    // without waiting for the timeout.
                    if ((getA8Map().size() == dbDevices.size()) && (temp35Map.size() == dbDevices.size())) {
                        handler.removeMessages(HANDLER_REQUEST_VERSION_TIME_OUT);
                        handler.sendEmptyMessage(HANDLER_ALL_DEVICES_GET);
                        flagReceiving = false;
                    }
                }
            } else if (opCodeAndParams[0] == -21 && opCodeAndParams[1] == 53) {
                // -21 and 53 are 0xEB and 0x35 as signed bytes, matching the 35 map; byte 4 of
                // this reply carries the MCU version.
                if (get35Map().get(deviceId) == null) {
                    for (DeviceEntity device : dbDevices) {
                        if (device.getHardwareId() == deviceId) {
                            device.mcuSoftWareVersion = (int) opCodeAndParams[4];
                            System.out.println(
                                "" + device.mcuSoftWareVersion);

                            getResponseMaps().put(deviceId, device);
                            get35Map().put(deviceId, deviceId);

                            break;
                        }
                    }
                    if ((tempA8Map.size() == dbDevices.size()) && (get35Map().size() == dbDevices.size())) {
                        handler.removeMessages(HANDLER_REQUEST_VERSION_TIME_OUT);
                        handler.sendEmptyMessage(HANDLER_ALL_DEVICES_GET);
                        flagReceiving = false;
                    }
                }
            }
        }
    }


    /**
     * Created while the activity is built on the main thread, so every message here, including
     * list building and the next-item step, runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_ALL_DEVICES_GET:
                    generateListViewBean();
                    break;
                // On timeout, whatever replies have arrived are used, and devices without replies
                // end up in the non-response list.
                case HANDLER_REQUEST_VERSION_TIME_OUT:
                    flagReceiving = false;
                    isInitDataing = false;
                    handler.sendEmptyMessage(HANDLER_ALL_DEVICES_GET);
                    break;
                // Restarts an OTAU transfer with the file path carried in msg.obj.
                case HANDLER_OTAU_RECONNECT:
                    clickOtauUpgrade((String) msg.obj);
                    break;
                // Moves a checked-list run on after an item finishes or fails.
                case HANDLER_PROCESS_NEXT_ITEM:
                    processListBeanUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rows for devices with known versions; the adapter shows them above mNonResponseDatas.
     */
    List<ItemFirmwareUpdateBean> mDatas = new ArrayList<ItemFirmwareUpdateBean>();
    List<ItemFirmwareUpdateBean> mNonResponseDatas = new ArrayList<ItemFirmwareUpdateBean>();
    FirmwareUpdateAdapter adapter;
    boolean isShowReconnectAndShow = false;
    /*---------------------------本地升级数据--------------------------*/
    private EasyGaiaService easyGaia;
    private GatewayOtaManager gatewayOtaManager;
    private OtauUpdate otauUpdate;
    /**
     * The device currently being upgraded; every success and fail callback reads and updates it,
     * so only one upgrade can run at a time.
     */
    ItemFirmwareUpdateBean clickItem;
    /**
     * Set while an MCU upgrade runs so that onEvent can forward mesh replies to it, and cleared on
     * success.
     */
    McuUpdate mcuUpdate;
    /*---------------------------系列升级--------------------------*/
    ArrayList<ItemFirmwareUpdateBean> checkBeans = new ArrayList<>();
    /**
     * Copy of checkBeans taken on every checkbox change; the dialog title shows the difference
     * between the two sizes.
     */
    ArrayList<ItemFirmwareUpdateBean> tempCheckBeans = new ArrayList<>();

    /**
     * States of the top-right text button: IDLE offers selection, WAITING_SELECT shows checkboxes
     * but is not clickable, SELECTED starts the batch.
     */
    enum RightTVState {
        STATE_IDLE, STATE_WAITING_SELECT, STATE_SELECTED
    }

    private int updateType = 1;

    RightTVState currentStep = RightTVState.STATE_IDLE;

    /**
     * The adapter gets callbacks for each row's update button and each checkbox, and shares the
     * two lists by reference, so notifyDataSetChanged is enough after they change.
     */
    private void initRecyclerView() {
        adapter = new FirmwareUpdateAdapter(this, false, mDatas, mNonResponseDatas, new FirmwareUpdateAdapter.OnFirmwareUpdateListener() {

            @Override
            public void onClick(ItemFirmwareUpdateBean bean, TextView tv) {
                clickUpdateButtonProcess(bean, tv);
            }

            @Override
            public void setOnCheckedChangeListener(ItemFirmwareUpdateBean bean, boolean checked) {
                // Any selection moves the top-right button to SELECTED; clearing the last checkbox
                // moves it back to IDLE and redraws the list.
                if (checked) {
                    checkBeans.add(bean);
                } else {
                    checkBeans.remove(bean);
                }
                if (checkBeans.size() > 0) {
                    currentStep = RightTVState.STATE_SELECTED;
                } else {
                    currentStep = RightTVState.STATE_IDLE;
                    adapter.notifyDataSetChanged();
                }
                tempCheckBeans.clear();
                tempCheckBeans.addAll(checkBeans);
                processRightTextView();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * Binds one row's button. If nothing is needed it shows "latest" and is not clickable;
     * otherwise both branches attach the same handler, because clickMcuUpgrade routes to the
     * gateway, MCU or BLE stage itself.
     */
    private void clickUpdateButtonProcess(ItemFirmwareUpdateBean bean, TextView tv) {
        if (!bean.isMcuNeedToUpdate && !bean.isBluetoothNeedToUpdate && !bean.isGatewayNeedToUpdate) {
            tv.setText(getString(R.string.latest));
            tv.setClickable(false);
        } else {
            if (bean.isMcuNeedToUpdate || bean.isGatewayNeedToUpdate) {
                tv.setText(getString(R.string.update));
                tv.setClickable(true);
                tv.setOnClickListener(v -> {
                    isListUpgradeType = false;
                    clickMcuUpgrade(bean);
                });
            }
            if (bean.isBluetoothNeedToUpdate) {
                tv.setText(getString(R.string.update));
                tv.setClickable(true);
                tv.setOnClickListener(v -> {
                    isListUpgradeType = false;
                    clickMcuUpgrade(bean);
                });
            }
        }
    }

    /********************************************************************************
     * 升级网关
     ********************************************************************************/
    private void clickGatewayUpgrade(ItemFirmwareUpdateBean bean) {
        runOnUiThread(() -> {
            if (bean.isGatewayNeedToUpdate) {
                SimpleDialog.getInstance()
                    .dismiss();
                showLoading();
                // In a batch the title shows the checked count and the difference between the
                // checked and copied lists; a single upgrade shows 1 of 1.
                if (isListUpgradeType) {
                    SimpleDialog.getInstance()
                        .setTitle(checkBeans.size(), checkBeans.size() - tempCheckBeans.size());
                } else {
                    SimpleDialog.getInstance()
                        .setTitle(1, 1);
                }
                if (gatewayOtaManager != null) {
                    gatewayOtaManager.initListener(new OnGatewayUpdateListener() {
                        @Override
                        public void onProgress(int process) {
                            Log.e("", "" + process);
                            dismissLoading();
                            SimpleDialog.getInstance()
                                .show(FirmwareAllUpdateEntryActivity.this, "Wifi " + String.format(getString(R.string.update_otau_warming), LUtils.float2StringKeep2(process)));
                        }

                        @Override
                        public void onFail(String errorCode, String errorException) {
                            Log.e("", errorException);
                            dismissLoading();
                            // A failed gateway OTA is not recorded in the fail maps; the flow
                            // simply moves on to the Bluetooth stage.
                            bean.isGatewayNeedToUpdate = false;
                            bean.isMcuNeedToUpdate = false;
                            clickMcuUpgrade(bean);
                        }

                        @Override
                        public void onSuccess() {
                            Log.e("", "");
                            dismissLoading();
                            bean.isGatewayNeedToUpdate = false;
                            bean.isMcuNeedToUpdate = false;
                            clickMcuUpgrade(bean);
                        }
                    });
                    gatewayOtaManager.startOTa();
                } else {
                    bean.isGatewayNeedToUpdate = false;
                    bean.isMcuNeedToUpdate = false;
                    clickMcuUpgrade(bean);
                }
            } else {
                clickMcuUpgrade(bean);
            }
        });

    }

    /**
     * Router and MCU stage. A pending gateway update goes first; with no MCU update it passes to
     * the BLE stage; otherwise it fetches the MCU image, downloading it if needed, and starts
     * McuUpdate.
     */
    private void clickMcuUpgrade(ItemFirmwareUpdateBean bean) {
        runOnUiThread(() -> {
            if (bean.isGatewayNeedToUpdate) {
                clickGatewayUpgrade(bean);
                return;
            }
            if (!bean.isMcuNeedToUpdate) {
                //处理ble升级
                clickBleUpgrade(bean);
                return;
            }
            // Must be registered before McuUpdate starts, because its progress depends on
            // MeshResponseEvent forwarded by onEvent.
            registerAppBus();
            /********************************************************************************
             * 服务器文件下载
             ********************************************************************************/
            String fileNmae = bean.mcuDownloadUrl.substring(bean.mcuDownloadUrl.lastIndexOf("/"));
            String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/nortazo/ota/" + fileNmae;
            File file = new File(path);
            // A non-empty file already on disk is reused as a cache; a missing or zero-length one
            // is downloaded again.
            if (!file.exists() || file.length() <= 0) {
                SimpleDialog.getInstance()
                    .show(this, getString(R.string.update_hardware_downloading));
                SimpleDialog.getInstance()
                    .setTitle("");
                try {
                    // The empty file is created before the download, so a failed download leaves a
                    // zero-length file that the next attempt will replace.
                    file.createNewFile();
                    addDispose(
                        NetworkApi.getAPI().imgDownload(bean.mcuDownloadUrl).subscribeOn(Schedulers.io()).subscribe(body -> {
                            byte[] fileByte = body.bytes();
                            LUtils.writeBytes2File(file, fileByte);
                            clickItem = bean;
                            runOnUiThread(() -> startMcuUpgrade(path, bean));
                        }, throwable -> {
                            throwable.printStackTrace();
                            SimpleDialog.getInstance()
                                .dismiss();
                            ToastUtils.showToast(getString(R.string.firmware_update_download_bin_error));
                        }));
                } catch (IOException e) {
                    e.printStackTrace();
                    SimpleDialog.getInstance()
                        .dismiss();
                    ToastUtils.showToast(getString(R.string.firmware_update_file_process_error));
                }
            } else {
                clickItem = bean;
                runOnUiThread(() -> startMcuUpgrade(path, bean));
            }
        });
    }

    /**
     * Creates a new McuUpdate for the device and maps each final state to an alert plus the fail
     * handler, or to success.
     */
    private void startMcuUpgrade(String path, ItemFirmwareUpdateBean bean) {
        SimpleDialog.getInstance()
            .dismiss();
        if (isListUpgradeType) {
            SimpleDialog.getInstance()
                .setTitle(checkBeans.size(), checkBeans.size() - tempCheckBeans.size());
        } else {
            SimpleDialog.getInstance()
                .setTitle(1, 1);
        }
        mcuUpdate = new McuUpdate(bean.deviceEntity, this);
        // Only the first byte of the array from BinaryUtils.int2BytesByLH is given to McuUpdate as
        // the target MCU version.
        byte[] bytes1 = BinaryUtils.int2BytesByLH(bean.mcuServiceVersion);
        mcuUpdate.setTargetMcuSoftwareVersion(bytes1[0]);
        mcuUpdate.start(path, new OnMcuUpdateListener() {
            @Override
            public void onInformation(String message) {
                SimpleDialog.getInstance()
                    .show(FirmwareAllUpdateEntryActivity.this, message);
            }

            @Override
            public void onProgress(float process) {
                System.out.println("在Frimware" + process);
                SimpleDialog.getInstance()
                    .show(FirmwareAllUpdateEntryActivity.this, "" + String.format(getString(R.string.update_otau_warming), LUtils.float2StringKeep2(process)));
            }

            @Override
            public void onStateUpdate(STATE state) {
                SimpleDialog.getInstance()
                    .dismiss();
                switch (state) {
                    // Each true failure shows its own message and then calls
                    // callAfterMcuUpgradeFail, which only continues the flow in a batch run.
                    case FAIL_CONNECT_TIME_OUT:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_disable_ble_retry));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_BLE_DEVICE_NULL:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_ble_device_is_null));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_CHECK_IS_HAVE_MCU_TIME_OUT:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_check_is_have_mcu_time_out));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_BIN_FILE_IS_NULL:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_bin_file_is_null));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_BIN_OVER_SIZE:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_bin_over_size));
                        callAfterMcuUpgradeFail();
                        break;
                    // A timeout while waiting for the finish acknowledgement is counted as
                    // success, so the stored version is updated.
                    case FAIL_REQUEST_FINISH_TIME_OUT:
                        AlertTipDialog.getInstance()
                            .dismiss();
                        onSuccess();
                        break;
                    case FAIL_CHECK_VERSION_TIME_OUT:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_check_version_time_out));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_REQUEST_UPGRADE_TIME_OUT:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_request_upgrade_time_out));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_MCU_DENY_UPGRADE:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_deny));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_MCU_CHECK_PAGER_TIME_OUT:
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.mcu_upgrade_check_pager_time_out));
                        callAfterMcuUpgradeFail();
                        break;
                    // A device already on the latest version, or one without an MCU, needs no MCU
                    // upgrade, so the flow continues as if it had succeeded.
                    case STATE_VERSION_LEAST:
                    case STATE_NO_MCU:
                        AlertTipDialog.getInstance()
                            .dismiss();
                        onSuccess();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess() {
                // Saves the new MCU version to the database on the io scheduler, then releases
                // mcuUpdate so onEvent stops forwarding replies to it.
                clickItem.deviceEntity.mcuSoftWareVersion = clickItem.mcuTargetVersion;
                addDispose(
                    DeviceRepository.getInstance().update(clickItem.deviceEntity).subscribeOn(Schedulers.io()).subscribe());
                mcuUpdate = null;
                clickItem.isMcuNeedToUpdate = false;
                callAfterUpgradeDone();
            }

            @Override
            public void dismiss() {

            }
        });
    }

    /**
     * Bluetooth stage. With nothing to do it finishes the item; otherwise it fetches the image and
     * picks GAIA for a URL ending in ".bin" or OTAU for one ending in ".img".
     */
    private void clickBleUpgrade(ItemFirmwareUpdateBean bean) {
        if (!bean.isBluetoothNeedToUpdate) {
            callAfterUpgradeDone();
            return;
        }
        if (isListUpgradeType) {
            SimpleDialog.getInstance()
                .setTitle(checkBeans.size(), checkBeans.size() - tempCheckBeans.size());
        } else {
            SimpleDialog.getInstance()
                .setTitle(1, 1);
        }
        /********************************************************************************
         * 服务器文件下载
         ********************************************************************************/
        String fileNmae = bean.bleDownloadUrl.substring(bean.bleDownloadUrl.lastIndexOf("/"));
        String path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/nortazo/ota/" + fileNmae;
        File file = new File(path);
        // Uses the same cache rule as the MCU stage: a missing or empty local file is downloaded
        // again.
        if (!file.exists() || file.length() <= 0) {
            SimpleDialog.getInstance()
                .show(this, getString(R.string.update_hardware_downloading));
            try {
                file.createNewFile();
                addDispose(NetworkApi.getAPI().imgDownload(bean.bleDownloadUrl).subscribeOn(Schedulers.io()).subscribe(body -> {
                    byte[] fileByte = body.bytes();
                    LUtils.writeBytes2File(file, fileByte);
                    // Short pause after writing the file, before the transfer reads it.
                    Thread.sleep(100);
                    clickItem = bean;
                    // The raw image bytes are also kept on the bean, in addition to the copy
                    // written to disk.
                    bean.imgBody = fileByte;
                    runOnUiThread(() -> {
                        // A URL ending in neither suffix starts no transfer.
                        if (bean.bleDownloadUrl.endsWith(".bin")) {
                            clickGaiaUpgrade(path);
                        } else if (bean.bleDownloadUrl.endsWith(".img")) {
                            clickOtauUpgrade(path);
                        }
                    });
                }, throwable -> {
                    throwable.printStackTrace();
                    SimpleDialog.getInstance()
                        .dismiss();
                    ToastUtils.showToast(getString(R.string.firmware_update_download_bin_error));
                }));
            } catch (IOException e) {
                e.printStackTrace();
                SimpleDialog.getInstance()
                    .dismiss();
                ToastUtils.showToast(getString(R.string.firmware_update_file_process_error));
            }
        } else {
            clickItem = bean;
            runOnUiThread(() -> {
                if (bean.bleDownloadUrl.endsWith(".bin")) {
                    clickGaiaUpgrade(path);
                } else if (bean.bleDownloadUrl.endsWith(".img")) {
                    clickOtauUpgrade(path);
                }
            });
        }
    }

    /**
     * Starts OTAU on the bean's BluetoothDevice. The bus is unregistered for the transfer and
     * registered again on connect timeout or, through callAfterUpgradeDone, on success.
     */
    private void clickOtauUpgrade(final String path) {
        runOnUiThread(() -> {
            SimpleDialog.getInstance()
                .dismiss();
            unRegisterAppBus();
            if (clickItem.device != null) {
                if (otauUpdate != null) {
                    otauUpdate.startOta(path, clickItem.device, new OnOtauUpdateListener() {
                        @Override
                        public void onProgress(int process) {
                            SimpleDialog.getInstance()
                                .show(FirmwareAllUpdateEntryActivity.this, "OTAU" + String.format(getString(R.string.update_otau_warming), "" + process));
                        }

                        @Override
                        public void onStateUpdate(STATE state) {
                            switch (state) {
                                case FAIL_DEVICE_IS_NULL:
                                    callAfterBleUpgradeFail();
                                    break;
                                // A connect timeout restores the bus registration here, because
                                // callAfterUpgradeDone, which normally restores it, is not reached
                                // on this path.
                                case ERROR_CONNECT_TIME_OUT:
                                    registerAppBus();
                                    SimpleDialog.getInstance()
                                        .dismiss();
                                    AlertTipDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.otau_upgrade_error_connect_time_out));
                                    callAfterBleUpgradeFail();
                                    break;
                                case FAIL_IMG_FILE_IS_NULL:
                                    ToastUtils.showToast(R.string.firmware_update_file_process_error);
                                    callAfterBleUpgradeFail();
                                    break;
                                case STATE_START_UPDATE:
                                    SimpleDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.otau_upgrade_starting));
                                    break;
                                case STATE_STATE_RECONNECTING:
                                    SimpleDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.otau_upgrade_reconnecting));
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess() {
                            // Saves the new BLE version before callAfterUpgradeDone copies the
                            // cleared flag into the list rows.
                            clickItem.deviceEntity.bleSoftWareVersion = clickItem.bleTargetVersion;
                            addDispose(
                                DeviceRepository.getInstance().update(clickItem.deviceEntity).subscribeOn(Schedulers.io()).subscribe());
                            clickItem.isBluetoothNeedToUpdate = false;
                            callAfterUpgradeDone();
                            AlertTipDialog.getInstance()
                                .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.otau_upgrade_success));
                        }
                    });
                }
            } else {
                SimpleDialog.getInstance()
                    .dismiss();
                ToastUtils.showToast(R.string.firmware_update_blue_device_not_found);
                callAfterBleUpgradeFail();
            }
        });
    }

    /**
     * Failure only continues in a batch run: it records the device, then still tries its Bluetooth
     * update if one is pending, or moves to the next item.
     */
    private void callAfterMcuUpgradeFail() {
        if (!isListUpgradeType) {
            return;
        }
        mcuUpdateFailMap.put(clickItem.deviceEntity.getDid(), clickItem.deviceEntity.getName());
        if (clickItem.isBluetoothNeedToUpdate) {
            clickBleUpgrade(clickItem);
        } else {
            handler.sendEmptyMessage(HANDLER_PROCESS_NEXT_ITEM);
        }
    }

    /**
     * Records the device as a Bluetooth failure and moves to the next item; a single upgrade just
     * stops here.
     */
    private void callAfterBleUpgradeFail() {
        if (!isListUpgradeType) {
            return;
        }
        bleUpdateFailMap.put(clickItem.deviceEntity.getDid(), clickItem.deviceEntity.getName());
        handler.sendEmptyMessage(HANDLER_PROCESS_NEXT_ITEM);
    }

    /**
     * Common success step: copies clickItem's flags into the rows with the same hardware ID,
     * refreshes the list, then starts the Bluetooth stage or finishes.
     */
    private void callAfterUpgradeDone() {
        System.out.println("callAfterUpgradeDone--> 1" + isListUpgradeType);
        SimpleDialog.getInstance()
            .dismiss();
        // Restores the bus registration that GAIA and OTAU dropped, so the next MCU stage receives
        // mesh replies again.
        registerAppBus();
        // clickItem can come from either list, so both lists are searched by hardware ID, and only
        // the first match in each is updated.
        for (ItemFirmwareUpdateBean bean : mDatas) {
            if (bean.deviceEntity.getHardwareId() == clickItem.deviceEntity.getHardwareId()) {
                bean.isBluetoothNeedToUpdate = clickItem.isBluetoothNeedToUpdate;
                bean.isMcuNeedToUpdate = clickItem.isMcuNeedToUpdate;
                break;
            }
        }
        System.out.println("callAfterUpgradeDone--> 12" + isListUpgradeType);
        for (ItemFirmwareUpdateBean bean : mNonResponseDatas) {
            if (bean.deviceEntity.getHardwareId() == clickItem.deviceEntity.getHardwareId()) {
                bean.isBluetoothNeedToUpdate = clickItem.isBluetoothNeedToUpdate;
                bean.isMcuNeedToUpdate = clickItem.isMcuNeedToUpdate;
                break;
            }
        }
        System.out.println("callAfterUpgradeDone--> 13" + isListUpgradeType);
        runOnUiThread(() -> adapter.notifyDataSetChanged());
        System.out.println("callAfterUpgradeDone--> 14" + isListUpgradeType);
        // Single upgrade: after the MCU stage a pending Bluetooth update starts next; when nothing
        // is left, a toast appears and the versions are reloaded through sflRefresh.
        if (!isListUpgradeType) {
            if (clickItem.isBluetoothNeedToUpdate) {
                clickBleUpgrade(clickItem);
            } else if (!clickItem.isMcuNeedToUpdate && !clickItem.isBluetoothNeedToUpdate) {
                ToastUtils.showToast(getString(R.string.firmware_update_all_done));
                sflRefresh();
            }
        } else {
            System.out.println("callAfterUpgradeDone--> 15" + isListUpgradeType);
            if (clickItem.isBluetoothNeedToUpdate) {
                clickBleUpgrade(clickItem);
            } else {
                handler.sendEmptyMessage(HANDLER_PROCESS_NEXT_ITEM);
            }
        }
    }

    /**
     * GAIA upgrade through EasyGaiaService. The service is created once and reused until a success
     * sets it back to null.
     */
    private void clickGaiaUpgradeOld(String path) {
        unRegisterAppBus();
        SimpleDialog.getInstance()
            .show(this, getString(R.string.firmware_update_ble_upgrading));
        // Reset per run so that the "reconnecting" message appears only once, even when the
        // service reports that state many times.
        isShowReconnectAndShow = false;
        if (clickItem.device != null) {
            if (easyGaia == null) {
                easyGaia = new EasyGaiaService(new EasyGaiaService.Listener() {
                    @Override
                    public void onSuccess() {
                        clickItem.deviceEntity.bleSoftWareVersion = clickItem.bleTargetVersion;
                        addDispose(
                            DeviceRepository.getInstance().update(clickItem.deviceEntity).subscribeOn(Schedulers.io()).subscribe());
                        clickItem.isBluetoothNeedToUpdate = false;
                        AlertTipDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_success));
                        easyGaia = null;
                        callAfterUpgradeDone();
                    }

                    @Override
                    public void onProgress(float process) {
                        AlertTipDialog.getInstance()
                            .dismiss();
                        SimpleDialog.getInstance()
                            .show(FirmwareAllUpdateEntryActivity.this, "GAIA" + String.format(getString(R.string.update_otau_warming), LUtils.float2StringKeep2(process)));
                    }

                    @Override
                    public void onStateUpdate(EasyGaiaService.STATE errorCode) {
                        switch (errorCode) {
                            case STATE_DEVICE_CONNECTING:
                                SimpleDialog.getInstance()
                                    .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_devcie_connectting));
                                break;

                            case STATE_DEVICE_CONNECTED:
                                SimpleDialog.getInstance()
                                    .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_devcie_connected));
                                break;
                            case ERROR_DEVICE_DISCONNECTED:
                                AlertTipDialog.getInstance()
                                    .dismiss();
                                SimpleDialog.getInstance()
                                    .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.firmware_update_gaia_disconnected));
                                break;
                            case STATE_TRANSFER_COMPLETE:
                                SimpleDialog.getInstance()
                                    .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_transfer_complate));
                                break;
                            case STATE_TRANSFER_DONE_DEVICE_CONNECTED:
                                SimpleDialog.getInstance()
                                    .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_transfer_done_reconnected));
                                break;
                            case STATE_TRANSFER_DONE_DEVICE_RECONNECT:
                                if (!isShowReconnectAndShow) {
                                    SimpleDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_transfer_done_reconneting));
                                    isShowReconnectAndShow = true;
                                }
                                break;
                            case STATE_WAIT_START_TIME_OUT:
                                SimpleDialog.getInstance()
                                    .dismiss();
                                AlertTipDialog.getInstance()
                                    .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_starting_time_out));
                                // The service's timer is stopped before the fail handler runs, so
                                // the timeout is not reported again.
                                easyGaia.stopTimerTask();
                                callAfterBleUpgradeFail();
                                break;
                            case STATE_WAIT_PROGRESSING_TIME_OUT:
                                SimpleDialog.getInstance()
                                    .dismiss();
                                AlertTipDialog.getInstance()
                                    .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_progressing_time_out));
                                easyGaia.stopTimerTask();
                                callAfterBleUpgradeFail();
                                break;
                            case STATE_WAIT_SUCCESS_TIME_OUT:
                                // A timeout while waiting for the success report is treated as
                                // success, so the version is saved and the flow moves on.
                                onSuccess();
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
            EasyGaiaService.Config config = new EasyGaiaService.Config();
            config.activity = this;
            config.path = path;
            easyGaia.setConfig(config);
            easyGaia.connectDeviceAndStartUpdate(clickItem.device);
            isGaiaServiceConnect = true;
        } else {
            SimpleDialog.getInstance()
                .dismiss();
            ToastUtils.showToast(R.string.firmware_update_blue_device_not_found);
        }
    }

    /**
     * GAIA upgrade through the GaiaUpdateManager singleton. The target carries the activity, the
     * image path and the device to connect to.
     */
    private void clickGaiaUpgrade(String path) {
        runOnUiThread(() -> {
            unRegisterAppBus();
            SimpleDialog.getInstance()
                .show(this, getString(R.string.firmware_update_ble_upgrading));
            if (clickItem.device != null) {
                GaiaTarget target = new GaiaTarget();
                target.setActivity(this);
                target.setPath(path);
                target.setBluetoothDevice(clickItem.device);
                GaiaUpdateManager.getInstance()
                    .start(target, new GaiaUpgradeListener() {
                        @Override
                        public void onSuccess() {
                            clickItem.deviceEntity.bleSoftWareVersion = clickItem.bleTargetVersion;
                            addDispose(DeviceRepository.getInstance()
                                .update(clickItem.deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .subscribe());
                            clickItem.isBluetoothNeedToUpdate = false;
                            AlertTipDialog.getInstance()
                                .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_success));
                            callAfterUpgradeDone();
                        }

                        @Override
                        public void onProgress(float process) {
                            AlertTipDialog.getInstance()
                                .dismiss();
                            SimpleDialog.getInstance()
                                .show(FirmwareAllUpdateEntryActivity.this, "GAIA" + String.format(getString(R.string.update_otau_warming), LUtils.float2StringKeep2(process)));
                        }

                        @Override
                        public void onStateUpdate(com.galnorex.mesh.utils.firmwareupdate.gaia.STATE errorCode) {
                            switch (errorCode) {
                                case STATE_DEVICE_CONNECTING:
                                    SimpleDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_devcie_connectting));
                                    break;

                                case STATE_DEVICE_CONNECTED:
                                    SimpleDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_devcie_connected));
                                    break;
                                // A failed connection restores the bus, stops the manager's timer
                                // and hands over to the Bluetooth fail handler.
                                case FAIL_DEVICE_CONNECT:
                                    registerAppBus();
                                    AlertTipDialog.getInstance()
                                        .dismiss();
                                    SimpleDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.otau_upgrade_error_connect_time_out));
                                    GaiaUpdateManager.getInstance()
                                        .stopTimerTask();
                                    callAfterBleUpgradeFail();
                                    break;

                                case STATE_TRANSFER_COMPLETE:
                                    SimpleDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_transfer_complate));
                                    break;
                                case STATE_WAIT_PROGRESSING_TIME_OUT:
                                    GaiaUpdateManager.getInstance()
                                        .stopTimerTask();
                                    SimpleDialog.getInstance()
                                        .dismiss();
                                    AlertTipDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_progressing_time_out));
                                    callAfterBleUpgradeFail();
                                    break;
                                case STATE_WAIT_START_TIME_OUT:
                                    SimpleDialog.getInstance()
                                        .dismiss();
                                    AlertTipDialog.getInstance()
                                        .show(FirmwareAllUpdateEntryActivity.this, getString(R.string.gaia_upgrade_starting_time_out));
                                    callAfterBleUpgradeFail();
                                    break;

                                // A timeout while waiting for the success report is counted as
                                // success, the same rule as in the older GAIA path.
                                case STATE_WAIT_SUCCESS_TIME_OUT:
                                    onSuccess();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
            } else {
                // Without a BluetoothDevice only a toast appears; no fail handler is called, so a
                // batch run does not move on from here.
                SimpleDialog.getInstance()
                    .dismiss();
                ToastUtils.showToast(R.string.firmware_update_blue_device_not_found);
            }
        });

    }

    /**
     * Binds the views, shows the scan buttons, and keeps updateType in step with the radio group.
     */
    private void initFinds() {
        mainTitleTv = findViewById(R.id.mainTitleTv);
        leftIv = findViewById(R.id.leftIv);
        rightIv = findViewById(R.id.rightIv);
        rightTv = findViewById(R.id.rightTv);
        recyclerView = findViewById(R.id.recyclerView);
        rightTv.setClickable(true);
        rgUpdateSelect = findViewById(R.id.rgUpdateSelect);
        // When LUtils.isZh(this) is false, the right text gets extra right padding and centred
        // gravity.
        if (!LUtils.isZh(this)) {
            rightTv.setPadding(0, 0, ScreenUtils.px2dip(this, 10.0F), 0);
            rightTv.setGravity(Gravity.CENTER);
        }

        findViewById(R.id.llScanButtons).setVisibility(View.VISIBLE);
        findViewById(R.id.btnStartScan).setOnClickListener(v -> {
            startScan();
        });
        findViewById(R.id.btnStopScan).setOnClickListener(v -> {
            stopScan();
        });

        // The same mapping is applied again in processListBeanUpdate when the batch starts, so the
        // value sent is the one checked at that moment.
        rgUpdateSelect.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbUpdateNormal:
                    updateType = 1;
                    break;
                case R.id.rbUpdateBleOnly:
                    updateType = 2;
                    break;
                case R.id.rbUpdateForceAll:
                    updateType = 4;
                    break;
                case R.id.rbUpdateForceMcu:
                    updateType = 3;
                    break;
                case R.id.rbUpdateForceBleOnly:
                    updateType = 5;
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Changes only the text and clickability of rightTv; WAITING_SELECT keeps the previous text.
     */
    private void processRightTextView() {
        switch (currentStep) {
            case STATE_IDLE:
                rightTv.setText(getString(R.string.firmware_update_right_tv_idle));
                rightTv.setClickable(true);
                break;
            case STATE_WAITING_SELECT:
                rightTv.setClickable(false);
                break;
            case STATE_SELECTED:
                rightTv.setText(getString(R.string.firmware_update_right_tv_update));
                rightTv.setClickable(true);
                break;
            default:
                break;
        }

    }

    /**
     * Sets up the header and the three-step flow of rightTv: the first tap shows checkboxes on
     * every row, and a tap after something is selected starts the batch.
     */
    private void initTitle() {
        mainTitleTv.setText(getString(R.string.activity_title_pick));
        mainTitleTv.setAllCaps(true);
        leftIv.setVisibility(View.VISIBLE);
        leftIv.setImageResource(R.drawable.galnorex_navigation_back);
        rightIv.setImageResource(R.drawable.navigation_home);
        rightIv.setVisibility(View.GONE);
        leftIv.setOnClickListener(v -> onBackPressed());

        currentStep = RightTVState.STATE_IDLE;
        processRightTextView();
        rightTv.setOnClickListener(v -> {
            switch (currentStep) {
                case STATE_IDLE:
                    currentStep = RightTVState.STATE_WAITING_SELECT;
                    for (ItemFirmwareUpdateBean tempBean : mDatas) {
                        tempBean.isShowCheckBox = true;
                    }
                    for (ItemFirmwareUpdateBean tempBean : mNonResponseDatas) {
                        tempBean.isShowCheckBox = true;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case STATE_WAITING_SELECT:
                    currentStep = RightTVState.STATE_WAITING_SELECT;
                    break;
                // Clears the failure maps from any earlier batch before starting, so the summary
                // counts only this run.
                case STATE_SELECTED:
                    isListUpgradeType = true;
                    mcuUpdateFailMap.clear();
                    bleUpdateFailMap.clear();
                    processListBeanUpdate();
                    break;
                default:
                    break;
            }
            processRightTextView();

        });
    }

    /**
     * Hands the checked beans and the chosen update type to FirmwareAllUpdateActivity; with
     * nothing checked it only shows a toast.
     */
    private void processListBeanUpdate() {
        System.out.println("进入了processListBeanUpdate");
        if (checkBeans.size() < 1) {
            ToastUtils.showToast("至少选择一个");
            return;
        }
        Intent intent = new Intent(this, FirmwareAllUpdateActivity.class);
        // The force-BLE-only button has no case here, so its value 5 comes from the listener in
        // initFinds.
        switch (rgUpdateSelect.getCheckedRadioButtonId()) {
            case R.id.rbUpdateNormal:
                updateType = 1;
                break;
            case R.id.rbUpdateBleOnly:
                updateType = 2;
                break;
            case R.id.rbUpdateForceAll:
                updateType = 4;
                break;
            case R.id.rbUpdateForceMcu:
                updateType = 3;
                break;
            default:
                break;
        }
        Log.e(TAG, "processListBeanUpdate: 选择的类型 type = " + updateType);
        // checkBeans is passed as a whole list; the receiving screen reads it under "VALUE" and
        // the type under "TYPE".
        intent.putExtra("VALUE", checkBeans);
        intent.putExtra("TYPE", updateType);
        startActivity(intent);
    }

    /**
     * Reloads the versions and builds a summary. For example, with 3 devices and one MCU failure
     * for "Lamp", it shows the count line, then "Lamp," after the MCU-failure text, then the BLE
     * all-success text, then the retry suggestion.
     */
    private void listBeanUpdateDone() {
        sflRefresh();
        ToastUtils.showToast(getString(R.string.firmware_update_list_upgrade_all_done));
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format(getString(R.string.firmware_update_process_result), checkBeans.size()));
        buffer.append("\r\n");
        if (mcuUpdateFailMap.size() > 0) {
            buffer.append(getString(R.string.there_are_mcu_upgrade_fail));
            for (String value : mcuUpdateFailMap.values()) {
                buffer.append(value);
                buffer.append(",");
            }
        } else {
            buffer.append(getString(R.string.all_mcu_upgrade_success));
        }
        buffer.append("\r\n");
        if (bleUpdateFailMap.size() > 0) {
            buffer.append(getString(R.string.there_are_ble_upgrade_fail));
            for (String value : bleUpdateFailMap.values()) {
                buffer.append(value);
                buffer.append(",");
            }
        } else {
            buffer.append(getString(R.string.all_ble_upgrade_success));
        }
        if ((mcuUpdateFailMap.size() > 0) || (bleUpdateFailMap.size() > 0)) {
            buffer.append("\r\n");
            buffer.append(getString(R.string.there_are_fail_upgrade_suggesttion));
        }
        AlertTipDialog.getInstance()
            .show(FirmwareAllUpdateEntryActivity.this, buffer.toString());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
