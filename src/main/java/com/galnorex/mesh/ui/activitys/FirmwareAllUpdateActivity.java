/*
 * Lists the mesh devices handed in by the caller, asks each one for its BLE and MCU firmware
 * versions, compares them with the server's version list, and runs gateway, MCU and BLE upgrades
 * one device at a time. Work starts only once BleMeshManager reports the mesh ready. initData then
 * chains gateway OTA info, the server version list and GetVersionManager, and generateListViewBean
 * turns the result into the responding and non-responding lists shown by FirmwareUpdateAdapter.
 * Upgrades started from a row button or from the batch queue enter at clickMcuUpgrade, which
 * routes to the gateway, MCU or BLE step (GAIA for .bin, OTAU for .img) by the bean's need flags.
 * Finished steps hand on through callAfterUpgradeDone, a fail handler, or back to clickMcuUpgrade.
 * Leaving the screen tears down the upgrade helpers and turns mesh auto-connect back on.
 */
package com.galnorex.mesh.ui.activitys;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.respose.VersionListItem;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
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
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.SimpleDialog;
import com.squareup.otto.Subscribe;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmwareAllUpdateActivity extends BaseActivity implements MeshListener {

    /**
     * Current MCU upgrade session. While it is non-null, onSystemEvent and onEvent forward every
     * mesh event to it. It is replaced on each startMcuUpgrade and set to null after MCU success.
     */
    McuUpdate mcuUpdate;
    private OtauUpdate otauUpdate;
    private boolean isNeedReturnHomePage = false;
    /**
     * Set by sflRefresh when the mesh channel was not ready and had to be dropped. The next
     * CHANNEL_READY or BRIDGE_CONNECTED event clears it and reloads the data.
     */
    private boolean flagIsRefreshing = false;
    TextView mainTitleTv;
    ImageView leftIv;
    ImageView rightIv;
    TextView rightTv;
    RecyclerView recyclerView;
    SwipeRefreshLayout sflRefreshLayout;
    /**
     * Pause in milliseconds before each per-device version request in the polling loop of
     * getVersion. With 5 devices, one pass takes about 1500 ms.
     */
    private static final int STEP_SEND_TIME = 300;
    /**
     * Message codes for handler. Posting HANDLER_PROCESS_NEXT_ITEM makes processListBeanUpdate run
     * on the main thread as a new message, after the callback that posted it has returned.
     */
    private static final int HANDLER_ALL_DEVICES_GET = 1;
    private static final int HANDLER_REQUEST_VERSION_TIME_OUT = 2;
    private static final int HANDLER_OTAU_RECONNECT = 3;
    private static final int HANDLER_PROCESS_NEXT_ITEM = 4;
    private static final int HANDLER_GET_DEVICE_VERSION = 5;
    /**
     * Bean whose upgrade is running. The MCU, OTAU and GAIA callbacks and both fail handlers read
     * this field rather than their own parameter, so it must be set before any of those upgrades
     * starts.
     */
    ItemFirmwareUpdateBean clickItem;
    private EasyGaiaService easyGaia;
    private GatewayOtaManager gatewayOtaManager;
    private boolean isGaiaServiceConnect = false;
    /**
     * True while a batch started from the right title button runs. It switches progress titles to
     * the count form and lets the fail handlers record failures and continue with the next bean
     * instead of stopping.
     */
    boolean isListUpgradeType = false;
    /**
     * Maps device did to name for beans whose MCU or BLE step failed during a batch. The maps are
     * cleared when a batch starts and listed by listBeanUpdateDone. A repeated did keeps a single
     * entry.
     */
    private HashMap<Integer, String> mcuUpdateFailMap = new HashMap<>();
    private HashMap<Integer, String> bleUpdateFailMap = new HashMap<>();
    /**
     * Beans handed in through the VALUE extra. Their device entities become dbDevices, the set of
     * devices queried for versions. Nothing is queried when this list is null or empty.
     */
    List<ItemFirmwareUpdateBean> inputValue = new ArrayList<>();
    /**
     * Value of the TYPE extra, 1 when the extra is absent. A value of 4 turns on
     * isTestModeAllUpdate.
     */
    private int inputType = 1;
    /**
     * Makes allLogicEntry one-shot, since both the ready path and the monitor-timeout path can
     * call it.
     */
    private boolean isEntryLogicCall = false;
    boolean flagIsRegister = false;
    /**
     * Devices to query, rebuilt from inputValue on every load. generateListViewBean splits them
     * into responding and non-responding rows.
     */
    List<DeviceEntity> dbDevices = new ArrayList<>();
    /**
     * Guards against overlapping loads. initData sets it; it is cleared when GetVersionManager
     * answers, when the polling thread ends, or when the version timeout fires.
     */
    private boolean isInitDataing = false;
    /**
     * Latest server version list, replaced on each successful fetch. It is used both for the
     * version requests and for the version comparisons.
     */
    private List<VersionListItem> versionListItems = new ArrayList<>();
    /**
     * In test mode, non-responding devices are offered a BLE upgrade whenever the server entry has
     * a download address, whatever the version.
     */
    boolean isTestModeAllUpdate = false;
    /**
     * Keeps the polling loop in getVersion running. It is cleared once all replies have arrived or
     * when HANDLER_REQUEST_VERSION_TIME_OUT fires.
     */
    boolean flagReceiving = true;
    /**
     * Maps device id to entity for every device that answered a version request. Its values become
     * the responding rows.
     */
    Map<Integer, DeviceEntity> responseMaps = new HashMap<Integer, DeviceEntity>();
    /**
     * Lock objects used by the map accessors below, one per map.
     */
    Object objectSyncGetMap = new Object();
    Object objectSyncA8Map = new Object();
    Object objectSync35Map = new Object();
    /**
     * Ids of devices whose reply filled bleSoftWareVersion (tempA8Map) or mcuSoftWareVersion
     * (temp35Map). When both map sizes equal dbDevices.size(), all replies are in.
     */
    Map<Integer, Integer> tempA8Map = new HashMap<Integer, Integer>();
    Map<Integer, Integer> temp35Map = new HashMap<Integer, Integer>();
    /**
     * While this is true, version replies arrive only through GetVersionManager's callback.
     * getVersion returns before it starts the timeout and polling thread, and onEvent returns
     * right after forwarding to mcuUpdate.
     */
    boolean flagNewGetVersion = true;
    /**
     * Created in a field initializer of the activity, so it is bound to the main thread's looper.
     * List rebuilding and queue advancing therefore run there, whichever thread posts the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case HANDLER_ALL_DEVICES_GET:
                    generateListViewBean();
                    break;
                // Version timeout: stops polling, releases the load guard and builds the list from
                // whatever replies have arrived.
                case HANDLER_REQUEST_VERSION_TIME_OUT:
                    flagReceiving = false;
                    isInitDataing = false;
                    handler.sendEmptyMessage(HANDLER_ALL_DEVICES_GET);
                    break;
                // Restarts OTAU with the image path carried in message.obj.
                case HANDLER_OTAU_RECONNECT:
                    clickOtauUpgrade((String) message.obj);
                    break;
                case HANDLER_PROCESS_NEXT_ITEM:
                    processListBeanUpdate();
                    break;
            }
        }
    };

    /**
     * Rows for devices that answered (mDatas) and devices that stayed silent (mNonResponseDatas).
     * The adapter holds these same list objects, so they are only cleared and refilled in place,
     * never reassigned.
     */
    List<ItemFirmwareUpdateBean> mDatas = new ArrayList<>();
    List<ItemFirmwareUpdateBean> mNonResponseDatas = new ArrayList<>();
    boolean isShowReconnectAndShow = false;

    /**
     * checkBeans holds every currently checked row and fixes the batch size. tempCheckBeans is the
     * work queue copied from it, consumed from the front by processListBeanUpdate.
     */
    ArrayList<ItemFirmwareUpdateBean> checkBeans = new ArrayList<>();
    ArrayList<ItemFirmwareUpdateBean> tempCheckBeans = new ArrayList<>();

    /**
     * A row click goes to clickUpdateButtonProcess. Checkbox changes update checkBeans and the
     * state of the right title button.
     */
    FirmwareUpdateAdapter adapter = new FirmwareUpdateAdapter(this, true, mDatas, mNonResponseDatas, new FirmwareUpdateAdapter.OnFirmwareUpdateListener() {
        @Override
        public void onClick(ItemFirmwareUpdateBean noNullData, TextView tvClick) {
            clickUpdateButtonProcess(noNullData, tvClick);
        }

        @Override
        public void setOnCheckedChangeListener(ItemFirmwareUpdateBean noNullData, boolean checkState) {
            if (checkState) {
                checkBeans.add(noNullData);
            } else {
                checkBeans.remove(noNullData);
            }
            // Any checked row enables the batch-start state. Unchecking the last one returns to
            // idle and redraws the rows.
            if (checkBeans.size() > 0) {
                currentStep = RightTVState.STATE_SELECTED;
            } else {
                currentStep = RightTVState.STATE_IDLE;
                adapter.notifyDataSetChanged();
            }
            // The queue is reset to the full selection on every checkbox change, so changing the
            // selection restarts the queue from all checked rows.
            tempCheckBeans.clear();
            tempCheckBeans.addAll(checkBeans);
            processRightTextView();
        }
    });

    /**
     * States of the right title button. IDLE offers selection, WAITING_SELECT shows checkboxes and
     * waits for a row to be checked, and SELECTED starts the batch.
     */
    enum RightTVState {
        STATE_IDLE,
        STATE_WAITING_SELECT,
        STATE_SELECTED
    }

    RightTVState currentStep = RightTVState.STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        initImmersionBar();
        Intent intent = getIntent();
        // getSerializableExtra returns null when the VALUE extra is missing, which leaves
        // inputValue null.
        inputValue = (List<ItemFirmwareUpdateBean>) intent.getSerializableExtra("VALUE");
        inputType = intent.getIntExtra("TYPE", 1);
        if (inputType == 4) {
            isTestModeAllUpdate = true;
        }
        AlertTipDialog.getInstance().onResume();
        SimpleDialog.getInstance().onResume();
        initFinds();
        initTitle();
        initRecyclerView();
        // Data loading waits for the mesh. checkBleEnabled either starts it now or leaves it to
        // the MeshListener callbacks.
        checkBleEnabled();
    }

    /**
     * Runs loading and setup once, on the UI thread. isEntryLogicCall is set inside the posted
     * block, after registerAppBus.
     */
    private void allLogicEntry() {
        if (isEntryLogicCall) return;
        runOnUiThread(() -> {
            initData();
            initOtau();
            initDownloadPath();
            initRefreshView();
            registerAppBus();
            isEntryLogicCall = true;
            System.out.println("更新Oncreate");
        });
    }

    /**
     * If BleMeshManager is not ready, this activity is registered as a watcher (removed again in
     * onDestroy). Entry then waits for onReady or a monitor timeout.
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
        dismissLoading();
        allLogicEntry();
    }

    @Override
    public void onNotReady(MeshState meshState, String info) {
        System.out.println("固件更新通道准备中, meshState == " + meshState);
        if (meshState == MeshState.StateBleNotEnable) {
            BleMeshManager.getInstance().showRequestBleEnableDialog(this);
        } else if (meshState == MeshState.StateClickOkOpen) {
        } else if (meshState == MeshState.StateClickCancelOpen) {
            finish();
        } else if (meshState == MeshState.StateMonitorTimeout) {
            System.out.println("");
            dismissLoading();
            allLogicEntry();
        } else if (meshState == MeshState.StateBleEnabled) {
            showLoading();
        }
    }

    /**
     * registerAppBus and unRegisterAppBus keep flagIsRegister in step with the bus, so repeated
     * calls neither register twice nor unregister twice. BLE upgrades unregister; completion or a
     * connect failure registers again.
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

    /**
     * While visible, the screen is kept on and BleMeshManager's timer task is paused. onDestroy
     * resumes the timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (otauUpdate != null) {
            otauUpdate.onResume();
        }
        AlertTipDialog.getInstance().onResume();
        SimpleDialog.getInstance().onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        BleMeshManager.getInstance().pauseTimerTask();
    }

    /**
     * The screen-on flag is dropped when the activity leaves the foreground. The mesh timer stays
     * paused until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AlertTipDialog.getInstance().onPause();
        SimpleDialog.getInstance().onPause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * One OtauUpdate lives for the whole activity: it is created at entry and destroyed in
     * onDestroy.
     */
    private void initOtau() {
        otauUpdate = new OtauUpdate(this);
        otauUpdate.onCreate();
        // created after onResume ran, so its key configuration is loaded here
        otauUpdate.onResume();
    }

    private void initRefreshView() {
        sflRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sflRefresh();
            }
        });
    }

    /**
     * Reloads the list. With the channel ready, data is fetched again at once. Otherwise the
     * connection is dropped without retry and flagIsRefreshing is set; onSystemEvent reloads when
     * the channel or bridge reports back, and the spinner keeps running until then.
     */
    private void sflRefresh() {
        registerAppBus();
        if (MeshLibraryManager.getInstance().isChannelReady()) {
            mDatas.clear();
            mNonResponseDatas.clear();
            flagIsRefreshing = false;
            sflRefreshLayout.setRefreshing(false);
            initData();
        } else {
            MeshLibraryManager.getInstance().disconnectWithoutRetry();
            flagIsRefreshing = true;
            mDatas.clear();
            mNonResponseDatas.clear();
        }
    }

    /**
     * Before Android N, firmware files go to a fixed folder in external storage, which is created
     * here. From N on, the app's own downloads folder is used and nothing is prepared.
     */
    private void initDownloadPath() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nortazo/ota/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Starts a full reload. All lists and reply maps are emptied, then requestGatewayInfo begins
     * the chain: gateway info, server version list, device versions. isInitDataing drops repeated
     * calls until that chain ends.
     */
    private void initData() {
        if (isInitDataing) return;
        isInitDataing = true;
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
     * Fetches the server version list on an IO thread and handles the result on the main thread.
     * On success, dbDevices is rebuilt from inputValue and device versions are requested. On
     * failure only a toast is shown and no device query runs.
     */
    private void initLocalBleInfo() {
        SimpleDialog.getInstance().show(this, getString(R.string.firmware_update_getting_network_version));
        SimpleDialog.getInstance().setTitle("");
        addDispose(NetworkApi.getAPI().getVersionList()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(versionListItemList -> {
                            SimpleDialog.getInstance().dismiss();
                            versionListItems.clear();
                            versionListItems.addAll(versionListItemList);
                            // Devices are appended here; initData has already emptied dbDevices
                            // before this chain started.
                            if (inputValue != null && inputValue.size() > 0) {
                                for (ItemFirmwareUpdateBean item : inputValue) {
                                    dbDevices.add(item.deviceEntity);
                                    System.out.println("device名字= " + item.deviceEntity.getName());
                                }
                                getVersion();
                            }
                        }
                        , throwable -> {
                            throwable.printStackTrace();
                            SimpleDialog.getInstance().dismiss();
                            adapter.notifyDataSetChanged();
                            ToastUtils.showToast(getString(R.string.firmware_update_network_error));
                        }));

    }

    /**
     * Gateway OTA info is requested only when NortazoManager has a gateway bean. Success and
     * failure both continue to initLocalBleInfo. The returned list is not read here; the later
     * gateway comparisons query gatewayOtaManager itself.
     */
    private void requestGatewayInfo() {
        if (NortazoManager.gatewayBean != null) {
            showLoading();
            if (gatewayOtaManager == null) {
                gatewayOtaManager = new GatewayOtaManager();
            }
            gatewayOtaManager.requestUpdateInfo(NortazoManager.gatewayBean.getDevId(), new IGetOtaInfoCallback() {
                @Override
                public void onSuccess(List<UpgradeInfoBean> list) {
                    dismissLoading();
                    initLocalBleInfo();
                }

                @Override
                public void onFailure(String s, String s1) {
                    dismissLoading();
                    initLocalBleInfo();
                }
            });
        } else {
            initLocalBleInfo();
        }
    }

    /**
     * 该方法生成CheckListView的Bean对象
     */
    private void generateListViewBean() {
        // Rebuilds both row lists from the replies. Each answering device becomes a row in mDatas,
        // and every dbDevices entry with the same hardware id is dropped from a working copy; what
        // remains becomes the non-responding rows. Example: dbDevices with ids 1, 2 and 3 and
        // replies from 1 and 3 give two responding rows and one non-responding row for id 2. The
        // order of mDatas follows HashMap iteration.
        mDatas.clear();
        mNonResponseDatas.clear();
        // BluetoothDevice handles are built from each stored MAC with colons inserted; the OTAU
        // and GAIA paths later connect to them.
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        List<DeviceEntity> temp = new ArrayList<>();
        temp.addAll(dbDevices);

        for (DeviceEntity responseDevice : getResponseMaps().values()) {
            ItemFirmwareUpdateBean firmwareUpdateBean = new ItemFirmwareUpdateBean();
            firmwareUpdateBean.name = responseDevice.getName();
            firmwareUpdateBean.version = getString(R.string.ble_software_version) + responseDevice.bleSoftWareVersion;
            // MCU versions are shown in hex form through numToHex8, while BLE versions are shown
            // as plain decimal numbers.
            firmwareUpdateBean.mcuVersion = getString(R.string.mcu_software_version) + LUtils.numToHex8(responseDevice.mcuSoftWareVersion);
            System.out.println("" + responseDevice.mcuSoftWareVersion + "后String == " + firmwareUpdateBean.mcuVersion);
            firmwareUpdateBean.deviceEntity = responseDevice;
            firmwareUpdateBean.device = adapter.getRemoteDevice(LUtils.macAddColon(responseDevice.getMac()));
            mDatas.add(firmwareUpdateBean);
            for (DeviceEntity localDevice : dbDevices) {
                if (responseDevice.getHardwareId() == localDevice.getHardwareId()) {
                    temp.remove(localDevice);
                }
            }
        }
        for (DeviceEntity nonResponseDevice : temp) {
            ItemFirmwareUpdateBean firmwareUpdateBean = new ItemFirmwareUpdateBean();
            firmwareUpdateBean.name = nonResponseDevice.getName();
            firmwareUpdateBean.version = getString(R.string.ble_software_version) + nonResponseDevice.bleSoftWareVersion;
            firmwareUpdateBean.mcuVersion = getString(R.string.mcu_software_version) + LUtils.numToHex8(nonResponseDevice.mcuSoftWareVersion);
            System.out.println("" + nonResponseDevice.mcuSoftWareVersion + "后String == " + firmwareUpdateBean.mcuVersion);
            firmwareUpdateBean.deviceEntity = nonResponseDevice;
            firmwareUpdateBean.device = adapter.getRemoteDevice(LUtils.macAddColon(nonResponseDevice.getMac()));
            // Silent devices get no MCU upgrade, and processDeviceNonResponsePart never sets this
            // flag to true.
            firmwareUpdateBean.isMcuNeedToUpdate = false;
            mNonResponseDatas.add(firmwareUpdateBean);
        }
        compareNetWorkVersion();
    }

    /**
     * Sets the need flags on both row lists against the server list, then closes the progress
     * dialog and redraws the rows.
     */
    private void compareNetWorkVersion() {
        processDeviceResponsePart(versionListItems);
        processDeviceNonResponsePart(versionListItems);
        SimpleDialog.getInstance().dismiss();
        adapter.notifyDataSetChanged();
    }


    /**
     * Non-responding rows compare only the BLE version, against the stored entity value, because
     * no reply refreshed it. MCU is never offered here, and test mode offers BLE whenever a
     * download address exists.
     */
    private void processDeviceNonResponsePart(List<VersionListItem> versionListItems) {
        for (ItemFirmwareUpdateBean bean : mNonResponseDatas) {
            // For gateway devices, the MCU column shows the gateway's own version from
            // gatewayOtaManager, and a newer gateway build marks the gateway step.
            if (ProductType.getByName(bean.deviceEntity.getHardwareName()) == ProductType.GATEWAY) {
                if (gatewayOtaManager != null) {
                    bean.mcuVersion = gatewayOtaManager.getCurrentVersion();
                    if (gatewayOtaManager.isNeedUpdate()) {
                        bean.isGatewayNeedToUpdate = true;
                    }
                }
            }
            //蓝牙比对
            VersionListItem item = getVersionItem(bean, versionListItems);
            if (item != null) {
                int version = Integer.parseInt(item.Device_software_version);
                // Example: server version 5 against a stored 4 marks the upgrade and records 5 as
                // bleTargetVersion. 4 against 4 clears the flag unless test mode is on. A null or
                // empty download address never marks the upgrade.
                if (version > bean.deviceEntity.bleSoftWareVersion || isTestModeAllUpdate) {
                    if (item.Download_address != null && !item.Download_address.isEmpty()) {
                        bean.isBluetoothNeedToUpdate = true;
                        bean.bleTargetVersion = version;
                    } else {
                        bean.isBluetoothNeedToUpdate = false;
                    }
                    bean.bleDownloadUrl = item.Download_address;
                } else {
                    bean.isBluetoothNeedToUpdate = false;
                }
            }

            // When LUtils reports that firmware updates are not to be shown, every need flag is
            // cleared after the comparison.
            if (!LUtils.isNeedShowFirmwareUpdate()) {
                bean.isMcuNeedToUpdate = false;
                bean.isBluetoothNeedToUpdate = false;
                bean.isGatewayNeedToUpdate = false;
            }
        }
    }

    /**
     * Decides which models take part in the MCU comparison in processDeviceResponsePart. It is
     * true when the hardware name equals one of the listed model names.
     */
    private boolean isNeedUpdateMcu(DeviceEntity device) {
        return device.getHardwareName().equals("") ||
                device.getHardwareName().equals("") ||
                device.getHardwareName().equals("") ||
                device.getHardwareName().equals("") ||
                device.getHardwareName().equals("") ||
                device.getHardwareName().equals("");
    }


    /**
     * Marks the models for which BLE versions 12 to 14 are kept from BLE upgrades in
     * processDeviceResponsePart.
     */
    private boolean isHxCSB(DeviceEntity bean) {
        return bean.getHardwareName().equals("") ||
                bean.getHardwareName().equals("") ||
                bean.getHardwareName().equals("") ||
                bean.getHardwareName().equals("") ||
                bean.getHardwareName().equals("") ||
                bean.getHardwareName().equals("");
    }

    /**
     * Responding rows compare both BLE and MCU versions with the matching server entry. Test mode
     * has no effect on this path.
     */
    private void processDeviceResponsePart(List<VersionListItem> versionListItems) {
        for (ItemFirmwareUpdateBean bean : mDatas) {

            if (ProductType.getByName(bean.deviceEntity.getHardwareName()) == ProductType.GATEWAY) {
                if (gatewayOtaManager != null) {
                    bean.mcuVersion = gatewayOtaManager.getCurrentVersion();
                    if (gatewayOtaManager.isNeedUpdate()) {
                        bean.isGatewayNeedToUpdate = true;
                    }
                }
            }

            //蓝牙比对
            VersionListItem item = getVersionItem(bean, versionListItems);
            if (item != null) {
                String type = item.Device_model;
                int version = Integer.parseInt(item.Device_software_version);
                // For models isHxCSB names, a BLE version of 12, 13 or 14 blocks the BLE upgrade
                // whatever the server offers. Version 11 or 15 goes through the normal comparison,
                // as does every other model.
                if ((isHxCSB(bean.deviceEntity) && (bean.deviceEntity.bleSoftWareVersion < 12 || bean.deviceEntity.bleSoftWareVersion > 14)) || !isHxCSB(bean.deviceEntity)) {
                    if (version > bean.deviceEntity.bleSoftWareVersion) {
                        if (item.Download_address != null && !item.Download_address.isEmpty()) {
                            bean.isBluetoothNeedToUpdate = true;
                            bean.bleTargetVersion = version;
                        } else {
                            bean.isBluetoothNeedToUpdate = false;
                        }
                        bean.bleDownloadUrl = item.Download_address;
                    } else {
                        bean.isBluetoothNeedToUpdate = false;
                    }
                } else {
                    bean.isBluetoothNeedToUpdate = false;
                }

                //mcu版本比对
                ProductType.getByName(bean.deviceEntity.getHardwareName());
                // The server MCU version is a hex string parsed by hex2Int and compared with the
                // stored integer. Only a strictly greater value on an isNeedUpdateMcu model marks
                // the MCU step. The target is kept both for storing after success and for sending
                // to the device.
                if (item.MCU_info != null && item.MCU_info.MCU_software_version != null && !item.MCU_info.MCU_software_version.isEmpty()) {
                    int mcuVersion = LUtils.hex2Int(item.MCU_info.MCU_software_version);
                    System.out.println("" + type + ""+mcuVersion);
                    if (isNeedUpdateMcu(bean.deviceEntity)) {
                        if (mcuVersion > bean.deviceEntity.mcuSoftWareVersion) {
                            bean.isMcuNeedToUpdate = true;
                            bean.mcuTargetVersion = mcuVersion;
                            bean.mcuServiceVersion = mcuVersion;
                            bean.mcuDownloadUrl = item.MCU_info.MCU_download_address;
                        }
                    }
                }
            }

            if (!LUtils.isNeedShowFirmwareUpdate()) {
                bean.isMcuNeedToUpdate = false;
                bean.isBluetoothNeedToUpdate = false;
                bean.isGatewayNeedToUpdate = false;
            }
        }

    }

    /**
     * Picks the server entry for a row. An exact Device_model match on the hardware name returns
     * at once. Otherwise the last entry with the same ProductType is kept, and null results when
     * neither matches. Example: entries A then B of the device's product type and no exact name
     * give B.
     */
    private VersionListItem getVersionItem(ItemFirmwareUpdateBean bean, List<VersionListItem> list) {
        VersionListItem item = null;
        for (VersionListItem versionListItem : list) {
            if (bean.deviceEntity.getHardwareName().equals(versionListItem.Device_model)) {
                return versionListItem;
            } else {
                if (ProductType.getByName(bean.deviceEntity.getHardwareName()) == ProductType.getByName(versionListItem.Device_model)) {
                    item = versionListItem;
                }
            }
        }
        return item;
    }

    /**
     * Requests current versions for dbDevices through GetVersionManager and passes the server list
     * along. The callback copies the reply maps into the three shared maps, releases the load
     * guard, cancels the timeout and posts HANDLER_ALL_DEVICES_GET so the list is built on the
     * main thread.
     */
    private void getVersion() {
        SimpleDialog.getInstance().show(this, getString(R.string.firm_update_getting_version));
        SimpleDialog.getInstance().setTitle("");
        tempA8Map.clear();
        temp35Map.clear();
        if (dbDevices == null || dbDevices.size() < 0) {
            ToastUtils.showToast(getString(R.string.firmware_update_local_device_null_error));
            SimpleDialog.getInstance().dismiss();
            isInitDataing = false;
            return;
        }
        new GetVersionManager().startGet(versionListItems, dbDevices, response -> {
            SimpleDialog.getInstance().dismiss();
            getA8Map().clear();
            getA8Map().putAll(response.getBleMap());
            get35Map().clear();
            get35Map().putAll(response.getMcuMap());
            getResponseMaps().clear();
            getResponseMaps().putAll(response.getResponseMap());
            isInitDataing = false;
            handler.removeMessages(HANDLER_REQUEST_VERSION_TIME_OUT);
            handler.sendEmptyMessage(HANDLER_ALL_DEVICES_GET);
            flagReceiving = false;
        });
        if (flagNewGetVersion) {
            return;
        }
        // The timeout scales with the device count at 3000 ms per device, so 4 devices allow 12000
        // ms.
        handler.sendEmptyMessageDelayed(HANDLER_REQUEST_VERSION_TIME_OUT, dbDevices.size() * 1500 * 2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sends a request to every device still missing a reply, pausing
                // STEP_SEND_TIME before each device. Passes repeat until both maps cover all
                // devices or flagReceiving is cleared.
                while ((get35Map().size() < dbDevices.size() || getA8Map().size() < dbDevices.size()) && flagReceiving) {
                    for (DeviceEntity device : dbDevices) {
                        // Gateway entities get GlobalBean.GATEWAY_BLE_DEFAULT_DID as their
                        // hardware id before being addressed, so the gateway is reached at that id
                        // and its replies are matched on it.
                        if (ProductType.GATEWAY == ProductType.getByName(device.getHardwareName())) {
                            device.setHardwareId(GlobalBean.GATEWAY_BLE_DEFAULT_DID);
                        }
                        try {
                            Thread.sleep(STEP_SEND_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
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
     * Accessors for the three maps that callbacks and the polling thread write. Each lock covers
     * only the return of the map reference.
     */
    private Map<Integer, DeviceEntity> getResponseMaps() {
        synchronized (objectSyncGetMap) {
            return responseMaps;
        }
    }

    private Map<Integer, Integer> getA8Map() {
        synchronized (objectSyncA8Map) {
            return tempA8Map;
        }
    }

    private Map<Integer, Integer> get35Map() {
        synchronized (objectSync35Map) {
            return temp35Map;
        }
    }

    /**
     * Mesh system events go to the MCU upgrade first. A pending swipe refresh then reloads the
     * data and stops the spinner once the channel is ready or a bridge connects.
     */
    @Subscribe
    public void onSystemEvent(MeshSystemEvent systemEvent) {
        if (mcuUpdate != null) {
            mcuUpdate.onSystemEvent(systemEvent);
        }
        switch (systemEvent.what) {
            case CHANNEL_READY:
                if (flagIsRefreshing) {
                    flagIsRefreshing = false;
                    if (sflRefreshLayout.isRefreshing()) {
                        sflRefreshLayout.setRefreshing(false);
                    }
                    initData();
                }
                break;
            case BRIDGE_CONNECTED:
                if (flagIsRefreshing) {
                    flagIsRefreshing = false;
                    if (sflRefreshLayout.isRefreshing()) {
                        sflRefreshLayout.setRefreshing(false);
                    }
                    initData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mesh data replies are forwarded to a running MCU upgrade before anything else, so the early
     * return below does not cut that upgrade off.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        if (mcuUpdate != null) {
            mcuUpdate.onEvent(meshResponseEvent);
        }
        if (flagNewGetVersion) {
            return;
        }
        if (meshResponseEvent.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int deviceId = meshResponseEvent.data.getInt("DeviceIdSrc");
            System.out.println("deviceId2 == " + deviceId);
            byte[] currentDeviceVersionByte = meshResponseEvent.data.getByteArray("DatagramOctets");
            // A reply whose first two bytes match this header fills the BLE side: byte 7 sets
            // whether the device has an MCU, and byte 8 becomes bleSoftWareVersion. A reply from
            // an id already in tempA8Map is ignored.
            if (currentDeviceVersionByte != null && currentDeviceVersionByte[0] == -88 && currentDeviceVersionByte[1] == 8) {
                if (getA8Map().get(deviceId) == null) {
                    for (DeviceEntity device : dbDevices) {
                        if (device.getHardwareId() == deviceId) {
                            if (currentDeviceVersionByte[7] == (byte) 0x01) {
                                device.isHaveMcu = false;
                            } else if (currentDeviceVersionByte[7] == (byte) 0x02) {
                                device.isHaveMcu = true;
                            }
                            device.bleSoftWareVersion = (int) currentDeviceVersionByte[8];
                            System.out.println("" + device.bleSoftWareVersion);
                            getResponseMaps().put(deviceId, device);
                            getA8Map().put(deviceId, deviceId);
                            break;
                        }
                    }
                    // When both maps reach dbDevices.size(), the timeout is cancelled and the list
                    // is built at once.
                    if (getA8Map().size() == dbDevices.size() && temp35Map.size() == dbDevices.size()) {
                        handler.removeMessages(HANDLER_REQUEST_VERSION_TIME_OUT);
                        handler.sendEmptyMessage(HANDLER_ALL_DEVICES_GET);
                        flagReceiving = false;
                    }
                }
            } else if (currentDeviceVersionByte[0] == (byte) 0xEB && currentDeviceVersionByte[1] == 0x35) {
                // The other header fills the MCU side from byte 4, with the same first-reply-only
                // rule and the same completion check.
                if (get35Map().get(deviceId) == null) {
                    for (DeviceEntity device : dbDevices) {
                        if (device.getHardwareId() == deviceId) {
                            device.mcuSoftWareVersion = (int) currentDeviceVersionByte[4];
                            System.out.println("" + device.mcuSoftWareVersion);
                            getResponseMaps().put(deviceId, device);
                            get35Map().put(deviceId, deviceId);
                            break;
                        }
                    }
                    if (tempA8Map.size() == dbDevices.size() && get35Map().size() == dbDevices.size()) {
                        handler.removeMessages(HANDLER_REQUEST_VERSION_TIME_OUT);
                        handler.sendEmptyMessage(HANDLER_ALL_DEVICES_GET);
                        flagReceiving = false;
                    }

                }
            }
        }
    }

    /**
     * Vertical list with dividers, bound to the shared adapter.
     */
    private void initRecyclerView() {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * Sets up the row button. With no need flag set, it reads latest and is disabled. Otherwise
     * both branches attach the same handler, which starts a single-device upgrade at
     * clickMcuUpgrade.
     */
    private void clickUpdateButtonProcess(ItemFirmwareUpdateBean bean, TextView tvClick) {
        if (!bean.isMcuNeedToUpdate && !bean.isBluetoothNeedToUpdate && !bean.isGatewayNeedToUpdate) {
            tvClick.setText(getString(R.string.latest));
            tvClick.setClickable(false);
            return;
        } else {
            if (bean.isMcuNeedToUpdate || bean.isGatewayNeedToUpdate) {
                tvClick.setText(getString(R.string.update));
                tvClick.setClickable(true);
                tvClick.setOnClickListener(view -> {
                    isListUpgradeType = false;
                    clickMcuUpgrade(bean);
                });
            }
            if (bean.isBluetoothNeedToUpdate) {
                tvClick.setText(getString(R.string.update));
                tvClick.setClickable(true);
                tvClick.setOnClickListener(view -> {
                    isListUpgradeType = false;
                    clickMcuUpgrade(bean);
                });
            }
        }
    }

    /**
     * Gateway step, run on the UI thread. It proceeds only when isGatewayNeedToUpdate is set;
     * otherwise it hands back to clickMcuUpgrade. When the step ends, success and failure alike
     * clear the gateway and MCU flags and return to clickMcuUpgrade, which then moves on to BLE.
     * Without a gatewayOtaManager the step is skipped the same way.
     */
    private void clickGatewayUpgrade(ItemFirmwareUpdateBean bean) {
        runOnUiThread(() -> {
            if (!bean.isGatewayNeedToUpdate) {
                clickMcuUpgrade(bean);
                return;
            }
            clickItem = bean;
            SimpleDialog.getInstance().dismiss();
            showLoading();
            if (isListUpgradeType) {
                // The batch title shows the total and the position. With 3 checked rows, once the
                // first is taken from the queue, tempCheckBeans holds 2, which gives setTitle(3,
                // 1).
                SimpleDialog.getInstance().setTitle(checkBeans.size(), (checkBeans.size() - tempCheckBeans.size()));
            } else {
                SimpleDialog.getInstance().setTitle(1, 1);
            }

            if (gatewayOtaManager != null) {
                gatewayOtaManager.initListener(new OnGatewayUpdateListener() {
                    @Override
                    public void onProgress(int progress) {
                        Log.e("", "" + progress);
                        dismissLoading();
                        SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, "Wifi " + String.format(getString(R.string.update_otau_warming), LUtils.float2StringKeep2(progress)));
                    }

                    @Override
                    public void onFail(String code, String error) {
                        Log.e("", error);
                        dismissLoading();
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
        });

    }

    /**
     * Entry and router for single-row and batch upgrades. A pending gateway step goes first, and a
     * bean without MCU work goes on to clickBleUpgrade. Otherwise the MCU image is found locally
     * or downloaded and the MCU upgrade starts. The bus is registered here because MCU upgrade
     * events arrive through onSystemEvent and onEvent.
     */
    private void clickMcuUpgrade(ItemFirmwareUpdateBean bean) {
        runOnUiThread(() -> {
            dismissLoading();
            if (bean.isGatewayNeedToUpdate) {
                clickGatewayUpgrade(bean);
                return;
            }
            if (!bean.isMcuNeedToUpdate) {
                clickBleUpgrade(bean);
                return;
            }
            registerAppBus();
            // The file name is the part of the URL after the last slash, so a URL ending in
            // /fw/mcu_v3.bin is stored as mcu_v3.bin.
            String fileName = bean.mcuDownloadUrl.substring(bean.mcuDownloadUrl.lastIndexOf("/") + 1);
            String localFile;
            File file;
            // Storage follows initDownloadPath: the app's downloads folder from Android N on, the
            // fixed external folder before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                localFile = file.getAbsolutePath();
            } else {
                localFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nortazo/ota/" + fileName;
                file = new File(localFile);
            }
            // A non-empty file with that name is reused without a download. The file is created
            // empty before downloading, so a failed download leaves a zero-length file, which the
            // length check downloads again next time.
            if (file.exists() && file.length() > 0) {
                runOnUiThread(() -> {
                    clickItem = bean;
                    startMcuUpgrade(localFile, bean);
                });
            } else {
                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.update_hardware_downloading));
                SimpleDialog.getInstance().setTitle("");
                try {
                    file.createNewFile();
                    String finalLocalFile = localFile;
                    addDispose(NetworkApi.getAPI().imgDownload(bean.mcuDownloadUrl)
                            .subscribeOn(Schedulers.io())
                            .subscribe(responseBody -> {
                                // The body is written and clickItem is set on the IO thread,
                                // before the upgrade is posted back to the UI thread.
                                LUtils.writeBytes2File(file, responseBody.bytes());
                                clickItem = bean;
                                runOnUiThread(() -> {
                                    startMcuUpgrade(finalLocalFile, bean);
                                });
                            }, throwable -> {
                                throwable.printStackTrace();
                                SimpleDialog.getInstance().dismiss();
                                ToastUtils.showToast(getString(R.string.firmware_update_download_bin_error));
                                // A failed download counts as an MCU failure. In batch mode it
                                // moves on to BLE or the next row; in single mode nothing follows
                                // the toast.
                                callAfterMcuUpgradeFail();
                            }));

                } catch (IOException e) {
                    e.printStackTrace();
                    SimpleDialog.getInstance().dismiss();
                    ToastUtils.showToast(getString(R.string.firmware_update_file_process_error));
                }
            }
        });
    }

    /**
     * Starts the MCU upgrade for the bean with a fresh McuUpdate. Progress and info messages go to
     * the progress dialog, and each failure state shows its own alert and goes to
     * callAfterMcuUpgradeFail.
     */
    private void startMcuUpgrade(String localFile, ItemFirmwareUpdateBean bean) {
        SimpleDialog.getInstance().dismiss();
        if (isListUpgradeType) {
            SimpleDialog.getInstance().setTitle(checkBeans.size(), (checkBeans.size() - tempCheckBeans.size()));
        } else {
            SimpleDialog.getInstance().setTitle(1, 1);
        }
        mcuUpdate = new McuUpdate(bean.deviceEntity, this);
        // Only the first byte of the array returned by int2BytesByLH(mcuServiceVersion) is passed
        // as the target version.
        byte[] bytes = BinaryUtils.int2BytesByLH(bean.mcuServiceVersion);
        mcuUpdate.setTargetMcuSoftwareVersion(bytes[0]);
        mcuUpdate.start(localFile, new OnMcuUpdateListener() {
            @Override
            public void onInformation(String info) {
                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, info);
            }

            @Override
            public void onProgress(float progress) {
                System.out.println("在Frimware" + progress);
                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, "" + String.format(getString(R.string.update_otau_warming), LUtils.float2StringKeep2(progress)));
            }

            @Override
            public void onStateUpdate(STATE state) {
                SimpleDialog.getInstance().dismiss();
                switch (state) {
                    case FAIL_CONNECT_TIME_OUT:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_disable_ble_retry));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_CHECK_IS_HAVE_MCU_TIME_OUT:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_check_is_have_mcu_time_out));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_MCU_CHECK_PAGER_TIME_OUT:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_check_pager_time_out));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_BIN_OVER_SIZE:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_bin_over_size));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_BIN_FILE_IS_NULL:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_bin_file_is_null));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_BLE_DEVICE_NULL:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_ble_device_is_null));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_MCU_DENY_UPGRADE:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_deny));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_CHECK_VERSION_TIME_OUT:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_check_version_time_out));
                        callAfterMcuUpgradeFail();
                        break;
                    case FAIL_REQUEST_UPGRADE_TIME_OUT:
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.mcu_upgrade_request_upgrade_time_out));
                        callAfterMcuUpgradeFail();
                        break;
                    // A finish-request timeout, a device without an MCU and an already-current
                    // version are all handled as success, so the stored MCU version is set to the
                    // target.
                    case FAIL_REQUEST_FINISH_TIME_OUT:
                    case STATE_NO_MCU:
                    case STATE_VERSION_LEAST:
                        AlertTipDialog.getInstance().dismiss();
                        onSuccess();
                        break;
                }
            }

            @Override
            public void onSuccess() {
                // Success writes mcuTargetVersion into the entity, saves it on an IO thread, drops
                // the session and clears the MCU flag. callAfterUpgradeDone then decides what
                // follows.
                clickItem.deviceEntity.mcuSoftWareVersion = clickItem.mcuTargetVersion;
                addDispose(DeviceRepository.getInstance().update(clickItem.deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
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
     * BLE step. Without a pending BLE upgrade it goes straight to callAfterUpgradeDone. Otherwise
     * the image is reused or downloaded like the MCU file, and the URL ending picks the updater:
     * .bin runs GAIA, .img runs OTAU, and any other ending starts nothing.
     */
    private void clickBleUpgrade(ItemFirmwareUpdateBean bean) {
        if (!bean.isBluetoothNeedToUpdate) {
            callAfterUpgradeDone();
            return;
        }
        if (isListUpgradeType) {
            SimpleDialog.getInstance().setTitle(checkBeans.size(), (checkBeans.size() - tempCheckBeans.size()));
        } else {
            SimpleDialog.getInstance().setTitle(1, 1);
        }

        String fileName = bean.bleDownloadUrl.substring(bean.bleDownloadUrl.lastIndexOf("/") + 1);
        String localFile;
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            localFile = file.getAbsolutePath();
        } else {
            localFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nortazo/ota/" + fileName;
            file = new File(localFile);
        }
        if (file.exists() && file.length() > 0) {
            runOnUiThread(() -> {
                clickItem = bean;
                if (bean.bleDownloadUrl.endsWith(".bin")) {
                    clickGaiaUpgrade(localFile);
                } else if (bean.bleDownloadUrl.endsWith(".img")) {
                    clickOtauUpgrade(localFile);
                }
            });
        } else {
            SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.update_hardware_downloading));
            try {
                file.createNewFile();
                String finalLocalFile = localFile;
                addDispose(NetworkApi.getAPI().imgDownload(bean.bleDownloadUrl)
                        .subscribeOn(Schedulers.io())
                        .subscribe(responseBody -> {
                            // The downloaded bytes are also kept on the bean in imgBody.
                            byte[] byteBytes = responseBody.bytes();
                            LUtils.writeBytes2File(file, byteBytes);
                            Thread.sleep(100);
                            clickItem = bean;
                            bean.imgBody = byteBytes;
                            runOnUiThread(() -> {
                                if (bean.bleDownloadUrl.endsWith(".bin")) {
                                    clickGaiaUpgrade(finalLocalFile);
                                } else if (bean.bleDownloadUrl.endsWith(".img")) {
                                    clickOtauUpgrade(finalLocalFile);
                                }
                            });
                        }, throwable -> {
                            throwable.printStackTrace();
                            SimpleDialog.getInstance().dismiss();
                            ToastUtils.showToast(getString(R.string.firmware_update_download_bin_error));
                            // A download failure counts as a BLE failure, which advances the batch
                            // in list mode.
                            callAfterBleUpgradeFail();
                        }));

            } catch (IOException e) {
                e.printStackTrace();
                SimpleDialog.getInstance().dismiss();
                ToastUtils.showToast(getString(R.string.firmware_update_file_process_error));
            }
        }
    }

    /**
     * Runs OTAU to clickItem's Bluetooth device on the UI thread, with the bus unregistered so
     * mesh events are not handled during the transfer. The bus is registered again on a connect
     * timeout or through callAfterUpgradeDone. A missing device counts as a BLE failure.
     */
    private void clickOtauUpgrade(String path) {
        runOnUiThread(() -> {
            SimpleDialog.getInstance().dismiss();
            unRegisterAppBus();
            if (clickItem.device != null) {
                if (otauUpdate != null) {
                    otauUpdate.startOta(path, clickItem.device, new OnOtauUpdateListener() {
                        @Override
                        public void onProgress(int progress) {
                            SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, "OTAU" + String.format(getString(R.string.update_otau_warming), "" + progress));
                        }

                        @Override
                        public void onStateUpdate(STATE state) {
                            switch (state) {
                                case STATE_START_UPDATE:
                                    SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.otau_upgrade_starting));
                                    break;
                                case FAIL_DEVICE_IS_NULL:
                                    callAfterBleUpgradeFail();
                                    break;
                                case FAIL_IMG_FILE_IS_NULL:
                                    ToastUtils.showToast(R.string.firmware_update_file_process_error);
                                    callAfterBleUpgradeFail();
                                    break;
                                case ERROR_CONNECT_TIME_OUT:
                                    // A connect timeout re-registers the bus here, because this
                                    // path does not go through callAfterUpgradeDone.
                                    registerAppBus();
                                    SimpleDialog.getInstance().dismiss();
                                    AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.otau_upgrade_error_connect_time_out));
                                    callAfterBleUpgradeFail();
                                    break;
                                case STATE_STATE_RECONNECTING:
                                    SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.otau_upgrade_reconnecting));
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess() {
                            // Success stores bleTargetVersion in the entity, saves it and clears
                            // the BLE flag. It then reports done before showing the success alert.
                            clickItem.deviceEntity.bleSoftWareVersion = clickItem.bleTargetVersion;
                            addDispose(DeviceRepository.getInstance().update(clickItem.deviceEntity).subscribeOn(Schedulers.io()).subscribe());
                            clickItem.isBluetoothNeedToUpdate = false;
                            callAfterUpgradeDone();
                            AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.otau_upgrade_success));
                        }

                    });
                }
            } else {
                SimpleDialog.getInstance().dismiss();
                ToastUtils.showToast(R.string.firmware_update_blue_device_not_found);
                callAfterBleUpgradeFail();
            }
        });

    }

    /**
     * MCU failure. Single-row mode stops here. In batch mode the device is recorded in
     * mcuUpdateFailMap, and its BLE step is still tried if pending; otherwise the queue advances.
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
     * BLE failure. In batch mode the device is recorded and the queue advances through the
     * handler; single-row mode just stops.
     */
    private void callAfterBleUpgradeFail() {
        if (!isListUpgradeType) {
            return;
        }
        bleUpdateFailMap.put(clickItem.deviceEntity.getDid(), clickItem.deviceEntity.getName());
        handler.sendEmptyMessage(HANDLER_PROCESS_NEXT_ITEM);
    }

    /**
     * 三种升级都完成后，callAfterUpgradeDone
     */
    private void callAfterUpgradeDone() {
        // Re-registers the bus and copies clickItem's remaining BLE and MCU flags to the row with
        // the same hardware id in each list, so the redrawn rows show the new state. It then
        // continues with the same device's BLE step if one is pending. Otherwise single mode ends,
        // with a toast and a refresh once nothing is left, and batch mode posts the next item.
        System.out.println("callAfterUpgradeDone--> 1" + isListUpgradeType);
        SimpleDialog.getInstance().dismiss();
        registerAppBus();
        for (ItemFirmwareUpdateBean nonBean : mDatas) {
            if (nonBean.deviceEntity.getHardwareId() == clickItem.deviceEntity.getHardwareId()) {
                nonBean.isBluetoothNeedToUpdate = clickItem.isBluetoothNeedToUpdate;
                nonBean.isMcuNeedToUpdate = clickItem.isMcuNeedToUpdate;
                break;
            }
        }
        System.out.println("callAfterUpgradeDone--> 12" + isListUpgradeType);
        for (ItemFirmwareUpdateBean nonBean : mNonResponseDatas) {
            if (nonBean.deviceEntity.getHardwareId() == clickItem.deviceEntity.getHardwareId()) {
                nonBean.isBluetoothNeedToUpdate = clickItem.isBluetoothNeedToUpdate;
                nonBean.isMcuNeedToUpdate = clickItem.isMcuNeedToUpdate;
                break;
            }
        }
        System.out.println("callAfterUpgradeDone--> 13" + isListUpgradeType);
        runOnUiThread(() -> adapter.notifyDataSetChanged());
        System.out.println("callAfterUpgradeDone--> 14" + isListUpgradeType);
        if (!isListUpgradeType) {
            if (clickItem.isBluetoothNeedToUpdate) {
                clickBleUpgrade(clickItem);
            } else if (clickItem.isMcuNeedToUpdate || clickItem.isBluetoothNeedToUpdate) {
                // In single mode, when only MCU work remains, nothing further is started.
                return;
            } else {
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

    private void clickGaiaUpgradeOld(String path) {
        unRegisterAppBus();
        SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.firmware_update_ble_upgrading));
        isShowReconnectAndShow = false;
        if (clickItem.device != null) {
            if (easyGaia == null) {
                easyGaia = new EasyGaiaService(new EasyGaiaService.Listener() {
                    @Override
                    public void onSuccess() {
                        clickItem.deviceEntity.bleSoftWareVersion = clickItem.bleTargetVersion;
                        addDispose(DeviceRepository.getInstance().update(clickItem.deviceEntity).subscribeOn(Schedulers.io()).subscribe());
                        clickItem.isBluetoothNeedToUpdate = false;
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_success));
                        easyGaia = null;
                        callAfterUpgradeDone();
                    }

                    @Override
                    public void onProgress(float progress) {
                        AlertTipDialog.getInstance().dismiss();
                        SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, "GAIA" + String.format(getString(R.string.update_otau_warming), LUtils.float2StringKeep2(progress)));
                    }

                    @Override
                    public void onStateUpdate(EasyGaiaService.STATE errorCode) {
                        switch (errorCode) {
                            case STATE_DEVICE_CONNECTED:
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_devcie_connected));
                                break;
                            case STATE_DEVICE_CONNECTING:
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_devcie_connectting));
                                break;
                            case ERROR_DEVICE_DISCONNECTED:
                                AlertTipDialog.getInstance().dismiss();
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.firmware_update_gaia_disconnected));
                                break;
                            case STATE_TRANSFER_COMPLETE:
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_transfer_complate));
                                break;
                            case STATE_TRANSFER_DONE_DEVICE_RECONNECT:
                                if (!isShowReconnectAndShow) {
                                    SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_transfer_done_reconneting));
                                    isShowReconnectAndShow = true;
                                }
                                break;
                            case STATE_TRANSFER_DONE_DEVICE_CONNECTED:
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_transfer_done_reconnected));
                                break;
                            case STATE_WAIT_START_TIME_OUT:
                                SimpleDialog.getInstance().dismiss();
                                AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_starting_time_out));
                                easyGaia.stopTimerTask();
                                callAfterBleUpgradeFail();
                                break;
                            case STATE_WAIT_PROGRESSING_TIME_OUT:
                                SimpleDialog.getInstance().dismiss();
                                AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_progressing_time_out));
                                easyGaia.stopTimerTask();
                                callAfterBleUpgradeFail();
                                break;
                            case STATE_WAIT_SUCCESS_TIME_OUT:
                                onSuccess();
                                break;
                        }
                    }
                });
            }
            EasyGaiaService.Config config = new EasyGaiaService.Config();
            config.activity = FirmwareAllUpdateActivity.this;
            config.path = path;
            easyGaia.setConfig(config);
            easyGaia.connectDeviceAndStartUpdate(clickItem.device);
            isGaiaServiceConnect = true;
        } else {
            SimpleDialog.getInstance().dismiss();
            ToastUtils.showToast(R.string.firmware_update_blue_device_not_found);
        }
    }

    /**
     * Current GAIA path. On the UI thread, with the bus unregistered, GaiaUpdateManager upgrades
     * clickItem's device from the .bin file at path. Success stores the target BLE version and
     * finishes through callAfterUpgradeDone. A connect failure re-registers the bus, and connect,
     * start and progress timeouts go to callAfterBleUpgradeFail. A missing device only shows a
     * toast.
     */
    private void clickGaiaUpgrade(String path) {
        runOnUiThread(() -> {
            unRegisterAppBus();
            SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.firmware_update_ble_upgrading));
            if (clickItem.device != null) {
                GaiaTarget target = new GaiaTarget();
                target.setActivity(this);
                target.setPath(path);
                target.setBluetoothDevice(clickItem.device);
                GaiaUpdateManager.getInstance().start(target, new GaiaUpgradeListener() {
                    @Override
                    public void onSuccess() {
                        clickItem.deviceEntity.bleSoftWareVersion = clickItem.bleTargetVersion;
                        addDispose(DeviceRepository.getInstance().update(clickItem.deviceEntity).subscribeOn(Schedulers.io()).subscribe());
                        clickItem.isBluetoothNeedToUpdate = false;
                        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_success));
                        callAfterUpgradeDone();
                    }

                    @Override
                    public void onProgress(float progress) {
                        AlertTipDialog.getInstance().dismiss();
                        SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, "GAIA" + String.format(getString(R.string.update_otau_warming), LUtils.float2StringKeep2(progress)));
                    }

                    @Override
                    public void onStateUpdate(com.galnorex.mesh.utils.firmwareupdate.gaia.STATE errorCode) {
                        switch (errorCode) {
                            case STATE_DEVICE_CONNECTED:
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_devcie_connected));
                                break;
                            case STATE_DEVICE_CONNECTING:
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_devcie_connectting));
                                break;
                            case FAIL_DEVICE_CONNECT:
                                registerAppBus();
                                AlertTipDialog.getInstance().dismiss();
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.otau_upgrade_error_connect_time_out));
                                GaiaUpdateManager.getInstance().stopTimerTask();
                                callAfterBleUpgradeFail();
                                break;
                            case STATE_TRANSFER_COMPLETE:
                                SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_transfer_complate));
                                break;
                            case STATE_WAIT_START_TIME_OUT:
                                SimpleDialog.getInstance().dismiss();
                                AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_starting_time_out));
                                callAfterBleUpgradeFail();
                                break;
                            case STATE_WAIT_PROGRESSING_TIME_OUT:
                                GaiaUpdateManager.getInstance().stopTimerTask();
                                SimpleDialog.getInstance().dismiss();
                                AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.gaia_upgrade_progressing_time_out));
                                callAfterBleUpgradeFail();
                                break;
                            // A timeout while waiting for the final success report is handled as
                            // success.
                            case STATE_WAIT_SUCCESS_TIME_OUT:
                                onSuccess();
                                break;
                        }
                    }
                });
            } else {
                SimpleDialog.getInstance().dismiss();
                ToastUtils.showToast(R.string.firmware_update_blue_device_not_found);
            }
        });

    }

    /**
     * Binds the title bar and list views, with both right-side controls starting hidden. When
     * LUtils.isZh is false, the right text gets end padding and is centred.
     */
    private void initFinds() {
        mainTitleTv = (TextView) findViewById(R.id.mainTitleTv);
        leftIv = (ImageView) findViewById(R.id.leftIv);
        rightIv = (ImageView) findViewById(R.id.rightIv);
        rightTv = (TextView) findViewById(R.id.rightTv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        sflRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sflRefreshLayout);
        rightTv.setClickable(true);
        rightIv.setVisibility(View.GONE);
        rightTv.setVisibility(View.GONE);
        if (!LUtils.isZh(this)) {
            rightTv.setPadding(0, 0, ScreenUtils.px2dip(this, 10.0F), 0);
            rightTv.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Applies currentStep to the right button. WAITING_SELECT keeps the previous text and only
     * disables clicks.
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
        }
    }

    /**
     * Title bar setup: back closes the screen, and the right text starts idle. Each click on it
     * updates currentStep and then re-applies it through processRightTextView.
     */
    private void initTitle() {
        mainTitleTv.setText(R.string.firm_update);
        mainTitleTv.setAllCaps(true);
        leftIv.setVisibility(View.VISIBLE);
        leftIv.setImageResource(R.drawable.galnorex_navigation_back);
        rightIv.setImageResource(R.drawable.navigation_home);
        rightIv.setVisibility(View.GONE);

        leftIv.setOnClickListener(view -> onBackPressed());
        currentStep = RightTVState.STATE_IDLE;
        processRightTextView();
        rightTv.setOnClickListener(v -> {
            switch (currentStep) {
                // The first click shows checkboxes on every row of both lists.
                case STATE_IDLE:
                    currentStep = RightTVState.STATE_WAITING_SELECT;
                    for (ItemFirmwareUpdateBean bean : mDatas) {
                        bean.isShowCheckBox = true;
                    }
                    for (ItemFirmwareUpdateBean bean : mNonResponseDatas) {
                        bean.isShowCheckBox = true;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case STATE_WAITING_SELECT:
                    currentStep = RightTVState.STATE_WAITING_SELECT;
                    break;
                // With a selection in place, a batch starts: the failure maps are cleared and the
                // first queued bean is processed.
                case STATE_SELECTED:
                    isListUpgradeType = true;
                    mcuUpdateFailMap.clear();
                    bleUpdateFailMap.clear();
                    processListBeanUpdate();
                    break;
            }
            processRightTextView();
        });
    }

    /**
     * Takes the next bean from the front of tempCheckBeans, makes it clickItem and starts its
     * upgrade through the handler after 5000 ms, with loading shown meanwhile. An empty queue ends
     * the batch with the summary; an empty checkBeans returns without one.
     */
    private void processListBeanUpdate() {
        System.out.println("进入了processListBeanUpdate");
        if (checkBeans.size() < 1) {
            return;
        }
        if (tempCheckBeans.iterator().hasNext()) {
            ItemFirmwareUpdateBean bean = tempCheckBeans.remove(0);
            if (bean != null) {
                System.out.println("" + bean.isMcuNeedToUpdate + "" + bean.isBluetoothNeedToUpdate);
                clickItem = bean;
                showLoading();
                handler.postDelayed(() -> clickMcuUpgrade(bean), 5000);
            } else {
                listBeanUpdateDone();
            }
        } else {
            listBeanUpdateDone();
        }
    }

    /**
     * Ends a batch. It refreshes the list and shows a summary of how many rows were processed and
     * which device names failed at MCU or BLE, each name followed by a comma, plus a suggestion
     * line when anything failed.
     */
    private void listBeanUpdateDone() {
        sflRefresh();
        ToastUtils.showToast(getString(R.string.firmware_update_list_upgrade_all_done));
        StringBuffer str = new StringBuffer();
        str.append(String.format(getString(R.string.firmware_update_process_result), checkBeans.size()));
        str.append("\r\n");
        if (mcuUpdateFailMap.size() > 0) {
            str.append(getString(R.string.there_are_mcu_upgrade_fail));
            for (String name : mcuUpdateFailMap.values()) {
                str.append(name);
                str.append(",");
            }
        } else {
            str.append(getString(R.string.all_mcu_upgrade_success));
        }
        str.append("\r\n");
        if (bleUpdateFailMap.size() > 0) {
            str.append(getString(R.string.there_are_ble_upgrade_fail));
            for (String name : bleUpdateFailMap.values()) {
                str.append(name);
                str.append(",");
            }
        } else {
            str.append(getString(R.string.all_ble_upgrade_success));
        }
        if (mcuUpdateFailMap.size() > 0 || bleUpdateFailMap.size() > 0) {
            str.append("\r\n");
            str.append(getString(R.string.there_are_fail_upgrade_suggesttion));
        }
        AlertTipDialog.getInstance().show(FirmwareAllUpdateActivity.this, str.toString());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs when the screen goes away. It turns mesh auto-connect back on and, when a current place
     * exists, restores that place's passphrase in MeshLibraryManager. The home-page event is sent
     * only when isNeedReturnHomePage is set.
     */
    private void whenDestroyNeedDo() {
        SimpleDialog.getInstance().show(FirmwareAllUpdateActivity.this, getString(R.string.recovery_network));
        resetMesh();
        if (App.get().getCurrentPlace() != null) {
            System.out.println("");
            MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase());
        } else {
            System.out.println("");
        }
        SimpleDialog.getInstance().dismiss();
        if (isNeedReturnHomePage) {
            RxBus.get().send(new RxEvents.ReturnHomePage());
        }
    }

    /**
     * Stores auto_key as true in the default preferences and starts the mesh library's
     * auto-connect with argument 1.
     */
    private void resetMesh() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("auto_key", true).apply();
        MeshLibraryManager.getInstance().startAutoConnect(1);
    }


    /**
     * Releases the bus, the OTAU, MCU and gateway helpers, the EasyGaiaService if it was
     * connected, and GaiaUpdateManager. It restores the mesh connection, resumes the
     * BleMeshManager timer paused in onResume, and removes this watcher.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterAppBus();
        if (otauUpdate != null) {
            otauUpdate.onDestroy();
        }
        if (easyGaia != null && isGaiaServiceConnect) {
            easyGaia.onDestroy();
        }
        if (mcuUpdate != null) {
            mcuUpdate.onDestroy();
        }
        if (gatewayOtaManager != null) {
            gatewayOtaManager.onDestroy();
        }
        whenDestroyNeedDo();
        GaiaUpdateManager.getInstance().onDestroy();
        BleMeshManager.getInstance().resumeTimerTask();
        BleMeshManager.getInstance().removeWatcher(this);
    }


}
