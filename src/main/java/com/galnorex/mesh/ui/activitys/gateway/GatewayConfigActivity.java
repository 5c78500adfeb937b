/*
 * Walks the user through adding a gateway that joins both Wi-Fi and the Bluetooth mesh, then runs
 * the whole setup chain. Once EZ or AP mode is chosen and Wi-Fi credentials are entered, it gets
 * an activator token, scans BLE advertisements for gateways and activates the gateway on Wi-Fi. It
 * then polls data point 103 for the gateway's Bluetooth MAC and associates the scanned device with
 * that MAC. After that it registers, renames and cleans up in the cloud, optionally pushes 104 and
 * 107 frames, and finishes with sync and a success dialog. Shared flags, counters and three Timers
 * track progress, and failures converge on resetAllStatus and undoGatewayConfigCauseFail.
 */
package com.galnorex.mesh.ui.activitys.gateway;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.NetworkSearchBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductKey;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.add.device.ProcessC000Manager;
import com.galnorex.mesh.managers.add.device.SCProviderCompat;
import com.galnorex.mesh.managers.common.SubordinationManager;
import com.galnorex.mesh.managers.enumeration.SyncState;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.interfaces.SubordinationListener;
import com.galnorex.mesh.managers.interfaces.SyncLocalFromCloudListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.device.DeviceRemoveManger;
import com.galnorex.mesh.managers.remove.device.ResetDeviceTimerScheduleManager;
import com.galnorex.mesh.managers.sync.SyncLocalFromCloud;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.HomeActivity;
import com.galnorex.mesh.ui.activitys.voicecontrol.VoiceControlItemPickActivity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.ScreenUtils;
import com.galnorex.mesh.utils.SpUtils;
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.project.DeviceIdUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilderWithoutClearData;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfigGatewayFailDialog;
import com.galnorex.mesh.view.ConfigGatewayProgressDialog;
import com.galnorex.mesh.view.ConfigGatewaySuccessDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.ConnectSmartLifeDialog;
import com.galnorex.mesh.view.PasswordEditText;
import com.squareup.otto.Subscribe;
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayConfigActivity extends BaseActivity {
    /**
     * Fixed mesh device id passed to Association.associateDevice in pairNet; it equals the did the
     * gateway entity is forced to after the cloud join.
     */
    private static final int DEVICE_ID = GlobalBean.GATEWAY_BLE_DEFAULT_DID;

    /**
     * Which guide page is visible; set by the show methods and read by clickBackProcess and
     * onResume. STEP_IDLE appears only as the initial value and is shown as EZ step 1 by showStep.
     */
    enum ConfigStep {
        STEP_IDLE, STEP_EZ_1, STEP_EZ_2, STEP_EZ_2_A, STEP_EZ_3, STEP_AP_1, STEP_AP_2, STEP_HELP, STEP_WIFI, STEP_EZ_RESET
    }

    /**
     * Which gateway data point is being polled; the dp listeners drop updates that do not belong
     * to this step, and the reset paths return it to STEP_IDLE.
     */
    enum CommandSendStep {
        STEP_IDLE, STEP_103, STEP_104, STEP_107
    }

    /**
     * Guide pages in a fixed order that the show methods index directly: 0 EZ step 1, 1 EZ step 2,
     * 2 EZ step 3, 3 AP step 1, 4 AP step 2, 5 help, 6 Wi-Fi input, 7 EZ reset help, 8 EZ step 2a.
     * Reordering the adds in initFinds changes which page every show method displays.
     */
    private ArrayList<View> viewList = new ArrayList<>();
    private View viewEzStep1, viewEzStep2, viewEzStep3, viewApStep1, viewApStep2,
            viewHelp, viewInputWifi, viewEzStep2a, viewEzResetHelp;
    private ImageView ivLeft, ivRight;
    private TextView tvTitle;
    private LinearLayout llClickUpEZ, llClickDownAP;
    private CheckBox cbEzMode, cbApMode;
    private EditText etWifiName;
    private PasswordEditText etWifiPassword;
    private Button btnWifiConfig;
    private TextView tvContactPhone, tvInstructions, tvGatewayStepWifi;
    /**
     * SSID prefix of the gateway's own hotspot. When the phone is on such a network, AP activation
     * can proceed, while in EZ step 1 it triggers a prompt to switch networks first.
     */
    private static final String AP_MODE_WIFI_KEY_WORD = GlobalBean.AP_CONFIG_KEY_WORD;

    /**
     * Scan result whose MAC matched the 103 reply; pairNet associates it and pairComplete copies
     * its UUID, MAC and appearance name into the new entity.
     */
    NetworkSearchBean blueDeviceBean;
    ConfigGatewayFailDialog configGatewayFailDialog;
    ConfigGatewayProgressDialog configGatewayProgressDialog;
    ConfigGatewaySuccessDialog configGatewaySuccessDialog;
    private ConfirmDialog ezConfigFailDialog;

    /**
     * Activator token for the current home, filled by both the AP and the EZ token requests and
     * passed to whichever activator is built.
     */
    private String apToken;
    /**
     * Wi-Fi gateway returned by the activator; used to exclude it when deleting other gateways and
     * removed again by undoGatewayConfigCauseFail.
     */
    private DeviceBean currentWifiDeviceBean;
    /**
     * Entity built in pairComplete; its name is the default shown in the success dialog and the
     * value a typed name is compared against.
     */
    private DeviceEntity mTempEntity;
    /**
     * Cloud id of the joined BLE node, taken from the join-mesh reply; target of the remark
     * property write and of both renames.
     */
    private String cloudDevId;

    /**
     * Handle on the Wi-Fi gateway used to publish data points 103, 104 and 107; one registered
     * listener at a time receives the replies.
     */
    private ITuyaDevice mDevice;
    private ITuyaActivator mApActivator;
    private ITuyaActivator mEzActivator;

    /**
     * Local record of the joined BLE gateway; replaced by the saved copy after the database write
     * and removed by undoGatewayConfigCauseFail on failure.
     */
    private DeviceEntity bleDeviceEntity = null;
    /**
     * Other gateways still to delete, consumed from the front one at a time by
     * processHandlerRemoveDevice.
     */
    private List<DeviceBean> needRemoveDevice = new ArrayList<>();

    /**
     * Home devices that are not gateway products; processGroupIndex only encodes local entities
     * whose node id matches one of these.
     */
    List<DeviceBean> subordinationBeans = new ArrayList<>();

    /**
     * Outgoing 104 frames, each a content chunk followed by its two-character index; map104Send
     * holds the same frames keyed by that index until the gateway acknowledges them.
     */
    private ArrayList<String> send104List = new ArrayList<>();
    private Map<String, String> map104Send = new HashMap<>();
    /**
     * Holds at most one entry, the concatenated PPT states sent as data point 107.
     */
    private ArrayList<String> send107List = new ArrayList<>();

    /**
     * Gate for the 104 step: processGroupIndex only starts sending frames when this is true, and
     * otherwise goes straight to the 107 check.
     */
    private boolean IS_NEED_SEND_104 = false;

    /**
     * Association timeouts seen so far; timeoutEvent retries while the incremented count stays
     * below 10.
     */
    int blePairNetCount = 0;

    /**
     * Latches once the first gateway with a known MAC is filed, so the found-gateway handling in
     * updateBleGatewayInfo runs once per search.
     */
    private boolean isHaveGateway = false;
    /**
     * Set by startSearch and cleared right after configAllEntry runs, so activation starts only
     * when a search asked for it and only once.
     */
    private boolean flagNeedConfig = false;
    /**
     * Scan results keyed by UUID hash, created from appearance events and completed by UUID
     * events.
     */
    private HashMap<Integer, NetworkSearchBean> searchBeanHashMap = new HashMap<>();
    /**
     * Fully known gateways keyed by upper-case MAC without colons, the same form mac103Response
     * takes, so the 103 reply can be looked up directly.
     */
    private HashMap<String, NetworkSearchBean> allGatewayBeans = new HashMap<>();

    /**
     * Set when an activator starts; onResume checks them so returning to the activity during
     * activation does not restart the flow.
     */
    boolean flagIsApConfiging = false;
    boolean flagIsEzConfiging = false;

    /**
     * When true, process104Response ignores every dp update; set by allDone and the reset paths
     * and cleared again by configAllEntry.
     */
    boolean flagShutDeviceResponse = false;
    /**
     * Keeps a repeated 107 acknowledgment from calling allDone a second time.
     */
    boolean isProcess107Response = false;

    /**
     * Frame that Process104Task republishes on every tick; process104Response moves it to a
     * remaining unacknowledged frame.
     */
    String current104Send = "";
    /**
     * Remaining ticks for the 104 and 107 tasks; each tick decrements the count, and when it
     * reaches zero the step fails.
     */
    int send104TimeoutCount = 0;
    int send107TimeoutCount = 0;

    /**
     * Gateway Bluetooth MAC from the 103 reply, at most 12 characters; empty after a reset.
     */
    private String mac103Response = "";
    /**
     * Request id of the pending association, or -100 when none is pending; timeoutEvent retries
     * only when the timed-out id matches it.
     */
    private int associateDeviceRequestId = -100;

    /**
     * Handler created with the activity and shared by the 60-second search timeout and the 103
     * wait timeout.
     */
    private Handler searchTimeoutHandler = new Handler();
    /**
     * Fires 60 seconds after startSearch unless a gateway is found first; it stops discovery and
     * rolls the setup back on the UI thread.
     */
    private Runnable searchTimeoutRunnable = () -> {
        stopSearch();
        runOnUiThread(() -> {
            dismissConfigProgressDialog();
            resetAllStatus();
            undoGatewayConfigCauseFail();
            System.out.println("网关查找超时");
            ToastUtils.showToast(R.string.toast_config_gateway_ble_not_found);
        });
    };

    /**
     * 103 wait timeout; posted by startWaiting103Timeout and removed in onDestroy.
     */
    private Runnable wait103TimeoutRunnable = () -> {
        runOnUiThread(() -> {
            dismissAllDialog();
            undoGatewayConfigCauseFail();
            System.out.println("等待103超时");
            ToastUtils.showToast(R.string.dialog_config_wifi_post_103_time_out);
        });
    };

    /**
     * Ticks of Send103Task; the task gives up once 30 ticks have run.
     */
    int send103Count = 0;
    /**
     * Keeps startSend103Task from scheduling a second 103 timer while one is running.
     */
    private boolean flag103TaskStart = false;

    /**
     * A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice, so each
     * stop method nulls the timer and its task and each start method creates fresh ones.
     */
    Timer timer;
    Send103Task send103Task;

    /**
     * Set once a usable 103 reply arrives; the 103 listener then ignores further updates and
     * Send103Task stops publishing.
     */
    boolean flagIs103Response = false;
    /**
     * Set when the success dialog is reached; from then on undoGatewayConfigCauseFail returns at
     * once, so a late failure cannot remove the new gateway.
     */
    private boolean flagIsConfigSuccess = false;

    /**
     * Set at the end of onDestroy; dialog and rollback methods check it so they do nothing on a
     * finished activity.
     */
    boolean flagIsDestroy = false;

    /**
     * lastStep is where clickBackProcess returns from the help page, because showHelp updates only
     * currentStep.
     */
    private ConfigStep currentStep = ConfigStep.STEP_IDLE, lastStep = ConfigStep.STEP_IDLE;
    private CommandSendStep sendStep = CommandSendStep.STEP_IDLE;

    private Timer timer104, timer107;
    private Process104Task task104;
    private Process107Task task107;

    /**
     * Views must be found before showEzStep1 and the listeners use them. Discovery starts at once
     * when the mesh service is up, so gateway advertisements may already be collected before the
     * user reaches the Wi-Fi page. Registering on App.bus is what routes MeshResponseEvent to
     * onEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_way_config);

        initFinds();

        showEzStep1();
        initView();
        initEditTextListener();
        initCheckBoxListener();
        initWifiName();

        if (MeshLibraryManager.getInstance() != null && !MeshLibraryManager.getInstance().isMServiceNull()) {
            Association.discoverDevices(true);
            System.out.println("配网，进来，开始搜索了");
        } else {
            System.out.println("配网，进来，没有搜索");
        }

        App.bus.register(this);
    }

    /**
     * Bus callback for mesh events: association timeouts, UUID and appearance advertisements for
     * the gateway scan, and association completion.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case TIMEOUT:
                timeoutEvent(event);
                break;

            case DEVICE_UUID:
                updateBleGatewayInfo(true, event);
                break;

            case DEVICE_APPEARANCE:
                // Received Appearance, this time is given us by the appearance
                updateBleGatewayInfo(false, event);

                break;
            case DEVICE_ASSOCIATED:
                pairComplete(event);
                break;
            default:
                break;
        }
    }

    /**
     * Runs once the gateway is associated. It loads every local device, picks a random hardware id
     * none of them uses, and builds the gateway entity from the event's source id, UUID hash and
     * reset key plus the matched scan result. It then hands the entity to requestAddSelf2Cloud; a
     * database error rolls the setup back.
     */
    private void pairComplete(MeshResponseEvent event) {
        System.out.println("蓝牙配置成功");
        associateDeviceRequestId = -100;
        addDispose(DeviceRepository.getInstance().getAllObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    // Pairs with the switchProvider call made in pairNet before association.
                    SCProviderCompat.getInstance().rollbackProvider();

                    List<Integer> totalDid = DeviceIdUtils.createTotal();
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        // The Integer cast selects remove(Object): a used id of 5 removes the
                        // value 5 from the list rather than the element at index 5.
                        totalDid.remove((Integer) deviceEntity.getHardwareId());
                    }
                    DeviceEntity deviceEntity = new DeviceEntity();

                    int UUIDSRC = event.data.getInt("DeviceIdSrc");
                    int uuidHash = event.data.getInt("UUIDHASH31");
                    byte[] dmKey = event.data.getByteArray("EXTRA_RESET_KEY");

                    // Math.random() times the list size, truncated, gives an index from 0 to
                    // size-1, so every free id is equally likely.
                    int deviceId = totalDid.get((int) (Math.random() * (totalDid.size())));
                    deviceEntity.setDid(deviceId);
                    deviceEntity.setHardwareId(deviceId);
                    deviceEntity.setUuidHash(uuidHash);
                    deviceEntity.setDmKey(dmKey);
                    deviceEntity.setUuidMsg(blueDeviceBean.getUuid());
                    deviceEntity.setMac(blueDeviceBean.getMac());
                    deviceEntity.setHardwareName(blueDeviceBean.getAppearance().getShortName());
                    deviceEntity.setIcon(DeviceUiMap.initDeviceIcon(deviceEntity.getHardwareName()));
                    // Default name is the UI map's label for the device icon followed by a space
                    // and the event's source id.
                    deviceEntity.setName(DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).selectedNameStr + " " + UUIDSRC);

                    // Kept for the success dialog's default name and for comparing the name the
                    // user types.
                    mTempEntity = deviceEntity;
                    requestAddSelf2Cloud(deviceEntity);

                }, error -> {
                    System.out.println("处理GroupIndex操作数据库失败 = " + error.getMessage());
                    resetAllStatus();
                    undoGatewayConfigCauseFail();
                }));
    }

    /**
     * Registers the BLE node as a sig mesh sub-device in the cloud. The body carries the mesh id,
     * the place passphrase as devKey, the dash-free UUID as both uuid and mac, the did as four
     * lower-case hex digits (did 300 gives 012c) and the product key for the hardware name.
     * Nothing is sent unless NortazoManager.gatewayBean holds a gateway with a dev id.
     */
    private void requestAddSelf2Cloud(DeviceEntity tempEntity) {
        bleDeviceEntity = tempEntity;
        System.out.println("配网成功，开始把mesh添加到云端");
        if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getDevId() != null) {
            String devKey = App.get().getCurrentPlace().getPassphrase();
            String uuid = tempEntity.getUuidMsg().replace("-", "");
            // LinkedHashMap keeps the keys in insertion order in the request body.
            Map<String, Object> options = new LinkedHashMap<>();
            options.put("isFK", false);
            Map<String, Object> hashMap = new LinkedHashMap<>();
            hashMap.put("meshId", NortazoManager.sigMeshBean.getMeshId());
            hashMap.put("devKey", devKey);
            hashMap.put("uuid", uuid);
            hashMap.put("options", options);
            hashMap.put("mac", uuid);
            hashMap.put("ver", "0.1");
            hashMap.put("nodeId", String.format("%04x", tempEntity.getDid()).toLowerCase());
            hashMap.put("productKey", ProductKey.getInstance().getProductKey(tempEntity.getHardwareName()));
            try {
                TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiJoinMesh, GlobalBean.VerJoinMesh, hashMap, String.class, new ITuyaDataCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        System.out.println("添加云端设备成功 = " + result);
                        if (result != null) {
                            // Success needs a JSON reply that carries devId; a null body, a null
                            // map or a missing devId all reset and roll back with a toast.
                            Map map = JSON.parseObject(result, Map.class);
                            if (map == null || map.get("devId") == null) {
                                resetAllStatus();
                                undoGatewayConfigCauseFail();
                                ToastUtils.showToast(getString(R.string.toast_gatewy_ble_cloud_fail) + "null");
                            } else {
                                System.out.println("上云成功，开始准备改属性吧");
                                cloudDevId = (String) map.get("devId");
                                System.out.println("上云成功 ，配网成功之后的 currentDeviceBean.getDevId() = " + currentWifiDeviceBean.getDevId());
                                System.out.println("上云成功 ，拿到的DevId = " + cloudDevId);
                                requestSavePropertyAndSaveLocal(tempEntity);
                            }
                        } else {
                            resetAllStatus();
                            undoGatewayConfigCauseFail();
                            ToastUtils.showToast(getString(R.string.toast_gatewy_ble_cloud_fail) + "null");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        System.out.println("添加云端设备失败 = " + errorMessage);
                        resetAllStatus();
                        undoGatewayConfigCauseFail();
                        ToastUtils.showToast(getString(R.string.toast_gatewy_ble_cloud_fail) + errorMessage);
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Saves the gateway entity locally with the gateway icon and the fixed gateway did, then
     * writes the saved copy, serialized by the builder, into the cloud device's remark property.
     * Success continues to requestRename; a failed write rolls everything back.
     */
    private void requestSavePropertyAndSaveLocal(DeviceEntity tempEntity) {
        System.out.println("开始请求修改云上属性");
        // The did is replaced only now, after the cloud join, so the node id sent to the cloud
        // reflects the random id from pairComplete while the local record uses the fixed gateway
        // did.
        tempEntity.setIcon("Gateway");
        tempEntity.setDid(GlobalBean.GATEWAY_BLE_DEFAULT_DID);
        addDispose(DeviceRepository.getInstance().createOrUpdate(tempEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bleDeviceEntity -> {
                    this.bleDeviceEntity = bleDeviceEntity;

                    String values = NortazoBeanTuyaBuilderWithoutClearData.builderDevice(bleDeviceEntity);
                    System.out.println("修改的属性 values = " + values);
                    Map<String, Object> hashMap = new LinkedHashMap<>();
                    hashMap.put("bizType", 0);
                    hashMap.put("devId", cloudDevId);
                    hashMap.put("code", "remark");
                    hashMap.put("value", values);
                    try {
                        TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty, GlobalBean.VerSaveProperty, hashMap, String.class, new ITuyaDataCallback<String>() {

                            @Override
                            public void onSuccess(String result) {
                                System.out.println("修改属性成功 result = " + result);
                                requestRename(cloudDevId, tempEntity.getName());
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                dismissAllDialog();
                                undoGatewayConfigCauseFail();
                                ToastUtils.showToast(getString(R.string.toast_config_gateway_save_property_error) + errorMessage);
                                System.out.println("修改属性失败 errorCode = " + errorMessage);
                            }
                        });
                    } catch (Exception ex) {
                    }
                }));
    }

    /**
     * Renames the cloud sub-device through the sig mesh instance, then continues to
     * requestHomeAllDeviceList; an error rolls the setup back.
     */
    private void requestRename(String mDevId, String name) {
        System.out.println("开始修改蓝牙名称");
        try {
            TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId()).renameMeshSubDev(mDevId, name, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    dismissAllDialog();
                    undoGatewayConfigCauseFail();
                    ToastUtils.showToast(getString(R.string.toast_config_gateway_rename_error) + error);
                    System.out.println("开始修改蓝牙名称 失败 error = " + error);
                }

                @Override
                public void onSuccess() {
                    System.out.println("开始修改蓝牙名称 成功");
                    requestHomeAllDeviceList();
                }
            });
        } catch (Exception ex) {
        }
    }


    /**
     * Fetches the home detail, whose device list drives both the deletion of other gateways and
     * the attachment of the remaining devices.
     */
    private void requestHomeAllDeviceList() {
        System.out.println("开始请求HomeList ");
        try {
            TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    System.out.println("开始请求HomeList 成功 = " + bean.getDeviceList().size());
                    requestRemoveOtherGateway(bean);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dismissAllDialog();
                    undoGatewayConfigCauseFail();
                    ToastUtils.showToast(getString(R.string.toast_config_gateway_request_home_list_error) + errorMsg);
                    System.out.println("开始请求HomeList 失败 = " + errorMsg);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * True for a Wi-Fi gateway product other than the one just activated.
     */
    private boolean isOtherWifiGateway(DeviceBean device) {
        return (device.getProductId().equals("3sqq8siv") || device.getProductId().equals("miya1gpb"))
                && !device.getDevId().equals(currentWifiDeviceBean.getDevId());
    }

    /**
     * True for a BLE gateway product other than the node just joined.
     */
    private boolean isOtherBleGateway(DeviceBean device) {
        return (device.getProductId().equals("awpf6wip") && !device.getDevId().equals(cloudDevId));
    }

    /**
     * Collects every other gateway in the home and deletes them one at a time before attaching
     * devices; with none found it moves straight to attachment.
     */
    private void requestRemoveOtherGateway(HomeBean bean) {
        needRemoveDevice.clear();
        List<DeviceBean> allDevice = bean.getDeviceList();
        for (DeviceBean device : allDevice) {
            if (isOtherWifiGateway(device) || isOtherBleGateway(device)) {
                needRemoveDevice.add(device);
            }
        }

        for (DeviceBean ghostGateway : needRemoveDevice) {
            System.out.println("需要刪除的設備總 = " + ghostGateway.getProductId() + ", devId = " + ghostGateway.getDevId());
        }

        if (needRemoveDevice.size() > 0) {
            processHandlerRemoveDevice(bean);
        } else {
            requestSubordinationGateway(bean);
        }
    }

    /**
     * Deletes the head of the queue locally and in the cloud and calls itself again from either
     * callback, so deletions run strictly in sequence and one failed deletion does not stop the
     * rest. When the queue is empty it continues to requestSubordinationGateway.
     */
    private void processHandlerRemoveDevice(HomeBean bean) {
        if (needRemoveDevice.size() > 0) {
            DeviceBean deviceBean = needRemoveDevice.remove(0);
            if (deviceBean != null) {
                try {
                    System.out.println("開始刪除的設備總 = " + deviceBean.getProductId());
                    // The local delete runs in the background without being awaited; an error
                    // there is only logged.
                    removeLocalDevice(deviceBean.getNodeId());
                    TuyaHomeSdk.newDeviceInstance(deviceBean.getDevId()).removeDevice(new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            System.out.println("删除设备失败 code = " + code + " / error = " + error + " / productId() = " + deviceBean.getProductId());
                            processHandlerRemoveDevice(bean);
                        }

                        @Override
                        public void onSuccess() {
                            System.out.println("删除设备成功 = " + deviceBean.getProductId());
                            processHandlerRemoveDevice(bean);
                        }
                    });
                } catch (Exception ex) {
                }
            } else {
                requestSubordinationGateway(bean);
            }
        } else {
            requestSubordinationGateway(bean);
        }
    }

    /**
     * Deletes the local record with this node id on the io scheduler; success does nothing
     * further.
     */
    private void removeLocalDevice(String nodeId) {
        addDispose(DeviceRepository.getInstance().deleteByNodeId(nodeId).subscribeOn(Schedulers.io())
                .subscribe(s -> {
                }, e -> {
                    System.out.println("传的nodeId有问题");
                }));
    }

    /**
     * Attaches every home device that is not a gateway product to the new gateway. Success and
     * failure both continue to processGroupIndex; with no such device, or no device list, it skips
     * ahead to the 107 check.
     */
    private void requestSubordinationGateway(HomeBean bean) {
        System.out.println("开始关联设备 ");
        if (bean == null || bean.getDeviceList() == null || bean.getDeviceList().size() <= 0) {
            judgeIsNeedSeed107();
        } else {
            subordinationBeans.clear();
            for (DeviceBean deviceBean : bean.getDeviceList()) {
                System.out.println("关联的设备 getParentId() = " + deviceBean.getParentId());
                System.out.println("关联的设备 getProductId() = " + deviceBean.getProductId());
                if (!deviceBean.getProductId().equals("3sqq8siv")
                        && !deviceBean.getProductId().equals("miya1gpb")
                        && !deviceBean.getProductId().equals("awpf6wip")) {
                    subordinationBeans.add(deviceBean);
                }
            }

            if (subordinationBeans.size() > 0) {
                SubordinationManager subordinationManager = new SubordinationManager();
                subordinationManager.startSubordination(bean, new SubordinationListener() {
                    @Override
                    public void onSuccess() {
                        processGroupIndex();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        System.out.println("开始关联设备 失败 errorMessage = " + errorMessage);
                        processGroupIndex();
                    }
                });
            } else {
                judgeIsNeedSeed107();
            }
        }
    }

    /**
     * Publishes one 104 frame and ignores the result; Process104Task calls it on every tick, so a
     * lost frame is simply sent again.
     */
    private void request104SendSingleGroupIndex(String value) {
        if (value != null && !value.isEmpty()) {
            String mCommand = KxDevice.getGatewayCommandsByDps("104", value);
            mDevice.publishDps(mCommand, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    System.out.println("发送104失败 error = " + error);
                }

                @Override
                public void onSuccess() {
                    System.out.println("发送104成功 内容 = " + value);
                }
            });
        }
    }

    /**
     * Sends queued 104 frames one after another, each successful publish triggering the next. An
     * empty frame or an empty queue moves on to the 107 check, and any publish error fails the
     * setup.
     */
    private void request104SendGroupIndex() {
        System.out.println("请求104");
        if (send104List.size() > 0) {
            map104Send.keySet().iterator();
            String value = send104List.remove(0);
            if (value == null || value.isEmpty()) {
                judgeIsNeedSeed107();
            } else {
                String mCommand = KxDevice.getGatewayCommandsByDps("104", value);
                mDevice.publishDps(mCommand, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        System.out.println("发送104失败 error = " + error);
                        resetAllStatus();
                        undoGatewayConfigCauseFail();
                        ToastUtils.showToast(getString(R.string.dialog_config_wifi_post_104_error) + error);
                    }

                    @Override
                    public void onSuccess() {
                        System.out.println("发送104成功");
                        request104SendGroupIndex();
                    }
                });
            }
        } else {
            judgeIsNeedSeed107();
        }
    }

    /**
     * Builds the 104 and 107 payloads from local devices that are also attached cloud devices.
     * Each match adds its two-byte id, low byte first, and its group index string to one buffer;
     * PPT devices also add their id, high byte first, with their state to a second buffer. The
     * first buffer is cut into 504-character chunks, each tagged with an index, and the second
     * becomes the single 107 entry.
     */
    private void processGroupIndex() {
        System.out.println("开始处理GroupIndex");
        addDispose(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io()).subscribe(deviceEntities -> {
            StringBuffer content = new StringBuffer("");
            StringBuffer pptSteps = new StringBuffer("");

            for (DeviceEntity deviceEntity : deviceEntities) {
                if (DeviceBlackList.isApplianceTypeCouldChangePowerStatusList(deviceEntity.getHardwareName())) {
                    // 如果是电器列表，同时可以改变电源开关状态，则可以追加的
                } else if (DeviceBlackList.isApplianceList(deviceEntity.getHardwareName())) {
                    // 如果是黑名单列表则不用追加的。
                    continue;
                }
                for (DeviceBean subordinationBean : subordinationBeans) {
                    // Matches by comparing the node id derived from the local did with the cloud
                    // node id in upper case.
                    if (subordinationBean.getNodeId() != null && LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())
                            .equals(subordinationBean.getNodeId().toUpperCase())) {

                        // For did 0x0102, id1 is 0x02 and id2 is 0x01, so the 104 id is written
                        // low byte first and the PPT id below high byte first.
                        byte id1 = (byte) (deviceEntity.getDid() & 0xff);
                        byte id2 = (byte) ((deviceEntity.getDid() >> 8) & 0xFF);
                        String cutId = BinaryUtils.bytesToHexString(new byte[]{id1, id2});

                        content.append(cutId).append(LUtils.groupIndex2String(deviceEntity));
                        System.out.println("104，id = " + cutId + " , buffer = " + LUtils.groupIndex2String(deviceEntity));

                        PopType popType = PopType.getByName(deviceEntity.getHardwareName());
                        if (PopType.PPT.equals(popType)) {
                            byte[] lowFirst1 = new byte[]{id2, id1};
                            pptSteps.append(BinaryUtils.bytesToHexString(lowFirst1))
                                    .append(LUtils.pptStateString(deviceEntity));
                        }
                    }
                }
            }

            List<String> list = new ArrayList<>();
            byte index = 0;
            // Chunk count is the length divided by 504, rounded up: 1000 characters give 1 + 1 = 2
            // chunks, 1008 give 3 - 1 = 2, and an empty buffer gives 0.
            int indexAdd = content.length() / 504 + 1;
            if (content.length() % 504 == 0) {
                indexAdd -= 1;
            }
            if (indexAdd > 0) {
                if (indexAdd == 1) {
                    list.add(content.toString());
                } else {
                    // Every chunk except the last is exactly 504 characters; the last takes the
                    // rest, e.g. characters 504 to 1000 for a length of 1000.
                    for (int i = 0; i < indexAdd; i++) {
                        if (i == (indexAdd - 1)) {
                            list.add(content.substring(i * 504));
                        } else {
                            list.add(content.substring(i * 504, (i + 1) * 504));
                        }
                    }
                }
            }

            for (int i = 0; i < list.size(); i++) {
                // Indices start at 1 and get a leading zero, so the first chunk ends in 01 and the
                // second in 02. The same suffix is the map104Send key that a 104 acknowledgment
                // names.
                index = (byte) ((i + 1) & 0xFF);
                String tempIndex1 = String.valueOf(index);
                StringBuffer tempBuffer = new StringBuffer(list.get(i));

                if (i < 10) {
                    tempIndex1 = ("0" + tempIndex1).toUpperCase();
                }
                tempBuffer.append(tempIndex1);

                list.set(i, tempBuffer.toString());
                map104Send.put(tempIndex1, list.get(i));
                System.out.println("处理的帧数序号： " + i + " / 值 = " + list.get(i));
            }

            send104List.clear();
            send104List.addAll(list);

            send107List.clear();
            if (pptSteps.length() > 0) {
                send107List.add(pptSteps.toString());
            }

            // Frames go out only when there is content and the flag is set; otherwise the flow
            // continues to the 107 check.
            if (send104List.size() > 0 && content.length() > 0 && IS_NEED_SEND_104) {
                current104Send = send104List.get(0);
                startSend104Task();
            } else {
                judgeIsNeedSeed107();
            }
        }, error -> {
            System.out.println("处理GroupIndex操作数据库失败 = " + error.getMessage());
            resetAllStatus();
            undoGatewayConfigCauseFail();
        }));
    }

    /**
     * Runs the 107 step when a PPT payload exists. It first stops the 103 and 104 tasks, discovery
     * and the search timeout, and adds 10 to the progress dialog's time. Without a payload it
     * finishes with allDone.
     */
    private void judgeIsNeedSeed107() {
        if (send107List.size() > 0) {
            stopSend103Task();
            stopSend104Task();
            stopSearch();
            cancelSearchTimeout();
            if (configGatewayProgressDialog != null) {
                System.out.println("107增加计时 = " + 10);
                configGatewayProgressDialog.addTime(10);
            }
            startSend107Task();
        } else {
            allDone();
        }
    }

    /**
     * Final stage: stops every task and discovery, mutes dp handling, swaps the dialogs for a
     * loading view and syncs local data from the cloud. Both sync outcomes continue to
     * resetTimerSchedules; on failure the home data is also reloaded on a new thread.
     */
    private void allDone() {
        flagShutDeviceResponse = true;
        stopSend103Task();
        stopSend104Task();
        stopSend107Task();

        stopSearch();
        cancelSearchTimeout();

        dismissAllDialog();
        showLoading();
        SyncLocalFromCloud syncLocalFromCloud = new SyncLocalFromCloud();
        syncLocalFromCloud.startSyncAndReorder(new SyncLocalFromCloudListener() {
            @Override
            public void onFail(SyncState state, String msg) {
                new Thread(() -> HomeActivity.Companion.loadTYData()).start();
                dismissLoading();
                resetTimerSchedules();
                System.out.println("请求List失败：" + msg);
            }

            @Override
            public void onSuccess() {
                System.out.println("请求List成功");
                dismissLoading();
                resetTimerSchedules();
            }
        });
    }

    /**
     * Only a timeout for expected message 102 whose internal id equals the pending association id
     * counts. It clears the pending id and calls pairNet again. Because the count is incremented
     * before the check, the first nine timeouts retry and the tenth fails the setup, so
     * association is tried ten times.
     */
    private void timeoutEvent(MeshResponseEvent event) {
        // The -1 default cannot match, because the pending id is required to be non-negative
        // before the comparison.
        final int internalId = event.data.getInt("INTERNALREQUESTID", -1);
        int timeoutResp = event.data.getInt("_EXPECTEDMESSAGE");
        if (102 == timeoutResp) {
            if (associateDeviceRequestId >= 0) {
                if (associateDeviceRequestId == internalId) {
                    runOnUiThread(() -> {
                        associateDeviceRequestId = -100;
                        if (++blePairNetCount < 10) {
                            System.out.println("配置蓝牙计数 = " + blePairNetCount);
                            pairNet();
                        } else {
                            resetAllStatus();
                            undoGatewayConfigCauseFail();
                            ToastUtils.showToast(R.string.toast_config_gateway_pair_ble_timeout);
                        }
                    });
                }
            }
        }
    }

    /**
     * Collects gateways in two steps. An appearance event whose short name maps to a gateway
     * product creates or fills the bean for its UUID hash. A later UUID event for a known hash
     * adds UUID, RSSI, TTL and the MAC derived from the UUID, and only then files the bean by MAC.
     * The first filing cancels the search timeout and, if a search asked for it, starts
     * activation.
     */
    private void updateBleGatewayInfo(boolean isFromUUID, MeshResponseEvent event) {
        byte[] appearance = event.data.getByteArray("APPEARANCE");
        String shortname = event.data.getString("SHORTNAME");
        int uuidHash = event.data.getInt("UUIDHASH31");
        ParcelUuid pu = event.data.getParcelable("UUID");
        int rssi = event.data.getInt("RSSI");
        int ttl = event.data.getInt("TTL");

        System.out.println("查找网关 : isFromUUid = " + isFromUUID + " / shortName =" + shortname);
        if (isFromUUID) {
            // UUID events for hashes never seen with a gateway appearance are ignored.
            NetworkSearchBean searchBean = searchBeanHashMap.get(uuidHash);
            if (searchBean != null) {
                searchBean.setUuid(pu.toString().toUpperCase());
                searchBean.setRssi(rssi);
                searchBean.setUuidHash(uuidHash);
                searchBean.setTtl(ttl);
                // Upper case without colons, so the bean can be found with the MAC from the 103
                // reply.
                searchBean.setMac(LUtils.getMacByUuid(searchBean.getUuid()).replace(":", "").toUpperCase());
                allGatewayBeans.put(searchBean.getMac(), searchBean);
            }
        } else {
            if (shortname != null && ProductType.getByGatewayName(shortname) == ProductType.GATEWAY) {
                NetworkSearchBean searchBean = searchBeanHashMap.get(uuidHash);

                if (searchBean == null) {
                    searchBean = new NetworkSearchBean();
                    searchBeanHashMap.put(uuidHash, searchBean);
                }

                // Only the first appearance seen for a hash is stored.
                if (searchBean.getAppearance() == null) {
                    searchBean.setUuidHash(uuidHash);
                    searchBean.setAppearance(new AppearanceDevice(appearance, StringUtils.clearNull(shortname)));
                    searchBean.update();
                }
            }
        }

        if (allGatewayBeans.size() > 0 && !isHaveGateway) {
            isHaveGateway = true;
            cancelSearchTimeout();
            System.out.println("网关找到了");
            if (flagNeedConfig) {
                configAllEntry();
                flagNeedConfig = false;
            }
        }
    }

    /**
     * Clears per-attempt counters and flags, including re-enabling dp handling, then starts
     * activation for whichever mode is checked.
     */
    private void configAllEntry() {
        sendStep = CommandSendStep.STEP_IDLE;
        bleDeviceEntity = null;
        flagShutDeviceResponse = false;
        flagIs103Response = false;
        blePairNetCount = 0;

        send104TimeoutCount = 0;
        send107TimeoutCount = 0;
        isProcess107Response = false;

        if (cbApMode.isChecked()) {
            startApConfig();
        } else if (cbEzMode.isChecked()) {
            startEzConfig();
        }
    }

    /**
     * Gets an activator token for the current home. On success it shows the dialog asking the user
     * to connect to the gateway hotspot, and the flow resumes in onResume when the user returns. A
     * home id of zero or less fails at once.
     */
    private void requestApConfigToken() {
        showLoading();
        if (NortazoManager.homeID > 0) {
            try {
                TuyaHomeSdk.getActivatorInstance().getActivatorToken(NortazoManager.homeID, new ITuyaActivatorGetToken() {
                    @Override
                    public void onSuccess(String token) {
                        dismissLoading();
                        showApConnectSmartWifiDialog();
                        System.out.println("Ap拿到了Token");
                        apToken = token;
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        resetAllStatus();
                        undoGatewayConfigCauseFail();
                        ToastUtils.showToast(R.string.fail_get_token);
                    }
                });
            } catch (Exception ex) { }
        } else {
            resetAllStatus();
            undoGatewayConfigCauseFail();
            ToastUtils.showToast(R.string.fail_get_token);
        }
    }

    /**
     * Same token request for EZ mode, but success shows the progress dialog and starts the gateway
     * search directly; activation begins once a gateway is found.
     */
    private void requestEzConfigToken() {
        showLoading();
        if (NortazoManager.homeID > 0) {
            try {
                TuyaHomeSdk.getActivatorInstance().getActivatorToken(NortazoManager.homeID, new ITuyaActivatorGetToken() {
                    @Override
                    public void onSuccess(String token) {
                        System.out.println("Ez拿到了Token");
                        dismissLoading();
                        apToken = token;
                        showConfigProgressDialog();
                        startSearch();
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        resetAllStatus();
                        undoGatewayConfigCauseFail();
                        ToastUtils.showToast(R.string.fail_get_token);
                    }
                });
            } catch (Exception ex) { }
        } else {
            resetAllStatus();
            undoGatewayConfigCauseFail();
            ToastUtils.showToast(R.string.fail_get_token);
        }
    }

    // Ez配网
    private void startEzConfig() {
        // Builds an EZ activator with the entered SSID and password, the fetched token and
        // setTimeOut(100). A successful activation with an accepted product id continues to 103
        // polling; an error, a null device or another product fails the setup.
        if (cbEzMode.isChecked()) {
            try {
                System.out.println("EZ 配网 etWifiName = " + etWifiName.getText().toString());

                flagIsEzConfiging = true;
                ActivatorBuilder builder = new ActivatorBuilder().setContext(this)
                        .setSsid(etWifiName.getText().toString())
                        .setPassword(etWifiPassword.getText().toString())
                        .setActivatorModel(ActivatorModelEnum.TY_EZ)
                        .setTimeOut(100)
                        .setToken(apToken)
                        .setListener(new ITuyaSmartActivatorListener() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                System.out.println("EZ 配网失败errorMsg = " + errorMsg);
                                resetAllStatus();
                                undoGatewayConfigCauseFail();
                                ToastUtils.showToast(getString(R.string.ez_config_fail) + errorMsg);
                            }

                            @Override
                            public void onActiveSuccess(DeviceBean devResp) {
                                System.out.println("EZ 配网成功 = " + (devResp == null ? null : devResp.getDevId()));
                                if (devResp == null) {
                                    resetAllStatus();
                                    undoGatewayConfigCauseFail();
                                    ToastUtils.showToast(getString(R.string.ez_config_fail) + getString(R.string.toast_error_devResp_null));
                                } else {
                                    // A device with any other product id fails the configuration.
                                    if (devResp.getProductId().equals("3sqq8siv") || devResp.getProductId().equals("miya1gpb")) {

                                        // Stored both here and in NortazoManager.gatewayBean, which
                                        // requestAddSelf2Cloud checks.
                                        currentWifiDeviceBean = devResp;
                                        NortazoManager.gatewayBean = devResp;
                                        System.out.println("EZ配网成功  devResp.nodeId = " + devResp.getNodeId());
                                        request103AndRegisterDeviceListener(devResp);
                                    } else {
                                        resetAllStatus();
                                        undoGatewayConfigCauseFail();
                                        ToastUtils.showToast(R.string.ez_config_fail);
                                    }
                                }
                            }

                            @Override
                            public void onStep(String step, Object data) {
                                System.out.println("EZ 配网onStep  = " + step);
                            }
                        });
                mEzActivator = TuyaHomeSdk.getActivatorInstance().newActivator(builder);
                mEzActivator.start();
            } catch (Exception ex) { }
        }
    }

    private void stopEzConfig() {
        if (mEzActivator != null) {
            mEzActivator.stop();
        }
    }

    // AP配网
    private void startApConfig() {
        // AP activation needs the phone on the gateway hotspot. When the current SSID has the
        // hotspot prefix, it starts the AP activator with the entered home network credentials;
        // otherwise it shows the connect dialog again.
        if (cbApMode.isChecked()) {
            try {
                flagIsApConfiging = true;
                System.out.println("AP 配网 etWifiName = " + etWifiName.getText().toString());
                if (getWifiName().startsWith(AP_MODE_WIFI_KEY_WORD)) {
                    ActivatorBuilder builder = new ActivatorBuilder()
                            .setContext(this)
                            .setSsid(etWifiName.getText().toString())
                            .setPassword(etWifiPassword.getText().toString())
                            .setActivatorModel(ActivatorModelEnum.TY_AP)
                            .setTimeOut(100)
                            .setToken(apToken)
                            .setListener(new ITuyaSmartActivatorListener() {
                                @Override
                                public void onError(String errorCode, String errorMsg) {
                                    System.out.println("AP配网失败errorMsg = " + errorMsg);
                                    resetAllStatus();
                                    undoGatewayConfigCauseFail();
                                    ToastUtils.showToast(getString(R.string.ap_config_fail) + errorMsg);
                                }

                                @Override
                                public void onActiveSuccess(DeviceBean devResp) {
                                    System.out.println("ap配网成功 = " + (devResp == null ? null : devResp.getDevId()));
                                    if (devResp == null) {
                                        resetAllStatus();
                                        undoGatewayConfigCauseFail();
                                        ToastUtils.showToast(getString(R.string.ap_config_fail) + getString(R.string.toast_error_devResp_null));
                                    } else {
                                        // Same product-id rule as in EZ mode; any other id fails
                                        // the configuration.
                                        if (devResp.getProductId().equals("3sqq8siv") || devResp.getProductId().equals("miya1gpb")) {
                                            currentWifiDeviceBean = devResp;
                                            NortazoManager.gatewayBean = devResp;
                                            System.out.println("ap配网成功  devResp.nodeId = " + devResp.getNodeId());
                                            System.out.println("ap配网成功  devResp.getMeshId = " + devResp.getMeshId());
                                            System.out.println("ap配网成功  devResp.getParentId = " + devResp.getParentId());
                                            System.out.println("ap配网成功  devResp.getDevId = " + devResp.getDevId());

                                            request103AndRegisterDeviceListener(devResp);
                                        } else {
                                            resetAllStatus();
                                            undoGatewayConfigCauseFail();
                                            ToastUtils.showToast(R.string.ap_config_fail);
                                        }
                                    }
                                }

                                @Override
                                public void onStep(String step, Object data) {
                                    System.out.println("AP配网onStep  = " + step);
                                }
                            });
                    mApActivator = TuyaHomeSdk.getActivatorInstance().newActivator(builder);
                    mApActivator.start();
                } else {
                    showApConnectSmartWifiDialog();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Opens the activated gateway, installs a listener that takes the Bluetooth MAC from data
     * point 103, and starts polling 103. The listener is replaced by register104107Listener when
     * the 104 or 107 step begins.
     */
    private void request103AndRegisterDeviceListener(DeviceBean deviceBean) {

        try {
            System.out.println("WIFI配网结束，开始请求网关蓝牙地址 devId = " + deviceBean.getDevId());
            mDevice = TuyaHomeSdk.newDeviceInstance(deviceBean.getDevId());

            mDevice.registerDevListener(new IDevListener() {
                @Override
                public void onDpUpdate(String devId, String dpStr) {
                    System.out.println("onDpUpdate = " + devId + " / dpStr = " + dpStr);
                    // Only the first usable reply during the 103 step is taken.
                    if (!flagIs103Response && sendStep == CommandSendStep.STEP_103) {

                        if (dpStr == null || !dpStr.contains("103")) {
                            return;
                        }

                        try {
                            JSONObject dpJson = new JSONObject(dpStr);
                            // Returns when the update also carries a non-null 104 value; only
                            // updates without one are parsed for 103.
                            if (!dpStr.contains("104") || dpJson.optString("104", null) == null) {
                            } else {
                                return;
                            }
                            String result103 = dpJson.getString("103");
                            System.out.println("103 解析到的mac = " + result103);
                            // An empty 103 value leaves the flag clear, so polling goes on.
                            if (result103.isEmpty()) {
                            } else {
                                // Longer values are cut to their first 12 characters and
                                // upper-cased; values of 12 characters or fewer are kept as sent.
                                if (result103.length() > 12) {
                                    mac103Response = result103.substring(0, 12).toUpperCase();
                                    System.out.println("103截取的MAC = " + mac103Response);
                                    flagIs103Response = true;
                                    waitingStartPairNet();
                                } else {
                                    System.out.println("103不用截取得到的Mac = " + result103);
                                    mac103Response = result103;
                                    flagIs103Response = true;
                                    waitingStartPairNet();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRemoved(String devId) {
                    System.out.println("103接收 onRemoved = " + devId);
                }

                @Override
                public void onStatusChanged(String devId, boolean online) {
                    System.out.println("103接收 onStatusChanged = " + online);
                }

                @Override
                public void onNetworkStatusChanged(String devId, boolean status) {
                    System.out.println("103接收 onNetworkStatusChanged = " + devId);
                }

                @Override
                public void onDevInfoUpdate(String devId) {
                    System.out.println("103接收 onDevInfoUpdate = " + devId);
                }
            });

            // Clearing the start flag lets this attempt schedule a fresh 103 task.
            send103Count = 0;
            flag103TaskStart = false;
            startSend103Task();
        } catch (Exception e) { }
    }

    /**
     * Replaces the current listener with one that feeds every update to both the 104 and 107
     * handlers; each handler checks sendStep, so only the active step reacts.
     */
    private void register104107Listener() {
        mDevice.unRegisterDevListener();
        mDevice = TuyaHomeSdk.newDeviceInstance(currentWifiDeviceBean.getDevId());
        mDevice.registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
                System.out.println("onDpUpdate 104 = " + devId + " / dpStr = " + dpStr);
                process104Response(dpStr);
                process107Response(dpStr);
            }

            @Override
            public void onRemoved(String devId) {
                System.out.println("104接收 onRemoved = " + devId);
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                System.out.println("104接收 onStatusChanged = " + online);
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
                System.out.println("104接收 onNetworkStatusChanged = " + devId);
            }

            @Override
            public void onDevInfoUpdate(String devId) {
                System.out.println("104接收 onDevInfoUpdate = " + devId);
            }
        });
    }

    /**
     * An acknowledgment reads 01 followed by a frame index: a reply of 0102 removes frame 02 from
     * map104Send, while unknown indices are ignored. While frames remain, one of the remaining
     * frames, in HashMap iteration order, becomes the frame Process104Task resends. Once none
     * remain, the flow moves to the 107 check.
     */
    private void process104Response(String dpStr) {
        if (flagShutDeviceResponse || sendStep != CommandSendStep.STEP_104) {
            return;
        }
        if (dpStr != null && dpStr.contains("104")) {
            System.out.println("104收到");
            try {
                JSONObject dpJson = new JSONObject(dpStr);
                String result104 = dpJson.getString("104");
                System.out.println("104 解析到的结果 = " + result104);

                if (!result104.isEmpty()) {
                    if (result104.startsWith("01") && result104.length() >= 4) {
                        String currentKey = result104.substring(2, 4);
                        System.out.println("104 Key = " + currentKey);

                        if (map104Send.get(currentKey) == null) {

                        } else {
                            System.out.println("104 不为空");
                            map104Send.remove(currentKey);
                            Iterator<String> iterator = map104Send.keySet().iterator();
                            if (iterator.hasNext()) {
                                current104Send = map104Send.get(iterator.next());
                                System.out.println("104 还有下一个");
                            } else {
                                judgeIsNeedSeed107();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any 107 value starting with 01 during the 107 step completes the setup through allDone;
     * isProcess107Response makes that happen once.
     */
    private void process107Response(String dpStr) {
        if (sendStep != CommandSendStep.STEP_107) {
            return;
        }
        if (dpStr != null && dpStr.contains("107")) {
            if (!isProcess107Response) {
                System.out.println("107收到");
                try {
                    JSONObject dpJson = new JSONObject(dpStr);
                    String result107 = dpJson.getString("107");
                    System.out.println("107 解析到的结果 = " + result107);
                    if (!result107.isEmpty()) {
                        if (result107.startsWith("01")) {
                            isProcess107Response = true;
                            allDone();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clickEzStep2aNext(View view) {
        showEzStep2();
    }

    /**
     * Timer-thread task that republishes the current 104 frame every tick while ticks remain. Once
     * they are spent, it stops itself and rolls back on the UI thread. With the post-decrement a
     * budget of 20 gives 20 sends before failure.
     */
    class Process104Task extends TimerTask {

        @Override
        public void run() {
            System.out.println("104定时任务计数 = " + send104TimeoutCount);
            if (send104TimeoutCount-- > 0) {
                request104SendSingleGroupIndex(current104Send);
            } else {
                stopSend104Task();
                runOnUiThread(() -> {
                    undoGatewayConfigCauseFail();
                    ToastUtils.showToast(getString(R.string.dialog_config_wifi_post_104_error));
                });
            }
        }
    }


    /**
     * Same pattern for 107: ten sends of the PPT payload, five seconds apart, then failure if no
     * acknowledgment arrived.
     */
    class Process107Task extends TimerTask {

        @Override
        public void run() {
            System.out.println("107定时任务计数 = " + send107TimeoutCount);
            if (send107TimeoutCount-- > 0) {
                request107SendPPTState(send107List.get(0));
            } else {
                stopSend107Task();
                runOnUiThread(() -> {
                    undoGatewayConfigCauseFail();
                    ToastUtils.showToast(getString(R.string.dialog_config_wifi_post_107_time_out));
                });
            }
        }
    }

    /**
     * Allows ten ticks per frame, e.g. 2 frames give 20 ticks, and extends the progress dialog by
     * ticks times 5 (100 here), matching the 5-second period. The first send comes after 100 ms.
     */
    private void startSend104Task() {
        // Re-registered because the 103 listener drops everything outside the 103 step.
        register104107Listener();
        sendStep = CommandSendStep.STEP_104;
        send104TimeoutCount = map104Send.size() * 10;

        if (configGatewayProgressDialog != null) {
            System.out.println("104增加计时 = " + send104TimeoutCount);
            configGatewayProgressDialog.addTime(send104TimeoutCount * 5);
        }

        System.out.println("104超时计数 = " + send104TimeoutCount);

        if (timer104 == null) {
            timer104 = new Timer();
        }
        if (task104 == null) {
            task104 = new Process104Task();
        }
        timer104.schedule(task104, 100, 5 * 1000);
    }

    private void stopSend104Task() {
        if (timer104 != null && task104 != null) {
            timer104.cancel();
            timer104 = null;
            task104 = null;
        }
    }

    private void request107SendPPTState(String value) {
        if (value != null && !value.isEmpty()) {
            String mCommand = KxDevice.getGatewayCommandsByDps("107", value);
            mDevice.publishDps(mCommand, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    System.out.println("发送107失败 error = " + error);
                }

                @Override
                public void onSuccess() {
                    System.out.println("发送107成功 内容 = " + value);
                }
            });
        }
    }

    /**
     * Re-registers the shared listener, switches to the 107 step and allows ten ticks at the same
     * 5-second period as 104.
     */
    private void startSend107Task() {
        register104107Listener();
        sendStep = CommandSendStep.STEP_107;
        send107TimeoutCount = 10;

        System.out.println("107超时计数 = " + send107TimeoutCount);
        if (timer107 == null) {
            timer107 = new Timer();
        }
        if (task107 == null) {
            task107 = new Process107Task();
        }
        timer107.schedule(task107, 100, 5 * 1000);
    }

    private void stopSend107Task() {
        if (timer107 != null && task107 != null) {
            timer107.cancel();
            timer107 = null;
            task107 = null;
        }
    }

    /**
     * Pairs only when the 103 MAC matches a scanned gateway. If it is not scanned yet it just
     * returns, and Send103Task calls it again on each later tick until the match appears or the 30
     * ticks run out.
     */
    private void waitingStartPairNet() {
        for (NetworkSearchBean networkSearchBean : allGatewayBeans.values()) {
            System.out.println("搜索到的蓝牙集合 name = " + networkSearchBean.getAppearance().getShortName() + " / mac = " + networkSearchBean.getMac());
        }

        blueDeviceBean = allGatewayBeans.get(mac103Response);
        if (blueDeviceBean != null) {
            stopSend103Task();
            System.out.println("找到103，开始配网吧");
            pairNet();
        } else {
            System.out.println("还没有找到本地的MAC");
        }
    }

    /**
     * After a 100 ms pause off the UI thread, marks the manager online with a gateway, switches
     * the provider on the UI thread and starts association. The returned request id lets
     * timeoutEvent recognize this request's timeout.
     */
    private void pairNet() {
        new Thread(() -> {
            try {
                Thread.sleep(100);
                NortazoManager.isOnline = true;
                NortazoManager.isHaveGateway = true;
                runOnUiThread(() -> {
                    SCProviderCompat.getInstance().switchProvider();
                    if (blueDeviceBean != null) {
                        associateDeviceRequestId = Association.associateDevice(blueDeviceBean.getUuidHash(), -1, false, DEVICE_ID);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void unregisterDevice() {
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    private void stopApConfig() {
        if (mApActivator != null) {
            mApActivator.stop();
        }
    }

    /**
     * Clears the activation flags and the found latch, starts discovery and arms the 60-second
     * timeout; flagNeedConfig makes the first gateway found start activation.
     */
    private void startSearch() {
        flagNeedConfig = true;
        isHaveGateway = false;
        flagIsApConfiging = false;
        flagIsEzConfiging = false;
        Association.discoverDevices(true);
        searchTimeoutHandler.postDelayed(searchTimeoutRunnable, 60 * 1000);
    }

    /**
     * sendStep is set even when a task is already running, so the listener accepts 103 replies.
     * The task runs every 2 s after a 1 s delay, so 30 ticks span about a minute.
     */
    private void startSend103Task() {
        sendStep = CommandSendStep.STEP_103;
        if (flag103TaskStart) {
            return;
        }
        send103Count = 0;
        flag103TaskStart = true;
        if (timer == null) {
            timer = new Timer();
        }
        if (send103Task == null) {
            send103Task = new Send103Task();
        }
        timer.schedule(send103Task, 1 * 1000, 2 * 1000);
    }

    /**
     * Acts only when a task was started and leaves flag103TaskStart set, so a later
     * startSend103Task does not schedule again until request103AndRegisterDeviceListener clears
     * the flag.
     */
    private void stopSend103Task() {
        if (timer != null && send103Task != null && flag103TaskStart) {
            timer.cancel();
            timer = null;
            send103Task = null;
        }
    }

    /**
     * Posts the 103 wait timeout on the shared handler, 60 seconds out.
     */
    private void startWaiting103Timeout() {
        searchTimeoutHandler.postDelayed(wait103TimeoutRunnable, 60 * 1000);
    }

    private void stopWaiting103Timeout() {
        searchTimeoutHandler.removeCallbacks(wait103TimeoutRunnable);
    }

    private void cancelSearchTimeout() {
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable);
    }

    private void stopSearch() {
        Association.discoverDevices(false);
    }

    /**
     * Prefills the SSID from the current connection and the password saved under that SSID by
     * clickWifiInputNext; the next button shows only when both are non-empty.
     */
    private void initWifiName() {
        if (!getWifiName().isEmpty()) {
            etWifiName.setText(getWifiName());
        }
        etWifiPassword.setText(SpUtils.getString(etWifiName.getText().toString(), ""));
        if (etWifiName.getText().toString().length() > 0 && etWifiPassword.getText().toString().length() > 0) {
            btnWifiConfig.setVisibility(View.VISIBLE);
        } else {
            btnWifiConfig.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the connected SSID without the surrounding quotes WifiInfo adds, or an empty string
     * when Wi-Fi is off or gives no connection info.
     */
    private String getWifiName() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiManager.isWifiEnabled()) {
            return wifiInfo.getSSID().replace("\"", "");
        }
        return "";
    }


    private void showApConnectSmartWifiDialog() {
        if (flagIsDestroy) return;
        runOnUiThread(() -> new ConnectSmartLifeDialog().show(GatewayConfigActivity.this));
    }

    /**
     * The dialog's callback resets and rolls back the setup on the UI thread.
     */
    private void showConfigProgressDialog() {
        if (flagIsDestroy) return;
        runOnUiThread(() -> {
            configGatewayProgressDialog = new ConfigGatewayProgressDialog();
            configGatewayProgressDialog.show(GatewayConfigActivity.this, () -> {
                runOnUiThread(() -> {
                    resetAllStatus();
                    undoGatewayConfigCauseFail();
                });
            });
        });
    }

    private void dismissEzConfigFailDialog() {
        if (ezConfigFailDialog != null && ezConfigFailDialog.isShowing()) {
            ezConfigFailDialog.dismiss();
            ezConfigFailDialog = null;
        }
    }

    private void dismissConfigProgressDialog() {
        if (configGatewayProgressDialog != null && configGatewayProgressDialog.isShowing()) {
            configGatewayProgressDialog.dismiss();
            configGatewayProgressDialog = null;
        }
    }

    /**
     * Rolls back a failed setup. It clears the online and gateway flags, removes the Wi-Fi
     * gateway, then removes the BLE gateway entity whatever the first removal's outcome, and
     * finally shows the failure dialog for the checked mode. It does nothing after destruction or
     * once success was reached.
     */
    private void undoGatewayConfigCauseFail() {
        if (flagIsDestroy) return;
        if (flagIsConfigSuccess) return;

        showLoading();
        NortazoManager.isOnline = false;
        NortazoManager.isHaveGateway = false;

        DeviceRemoveManger deviceRemoveManger = new DeviceRemoveManger();
        deviceRemoveManger.remove(currentWifiDeviceBean, new OperationListener() {
            @Override
            public void onSuccess() {
                System.out.println("撤消Gateway 成功");
                DeviceRemoveManger deviceRemoveManger1 = new DeviceRemoveManger();
                deviceRemoveManger1.remove(bleDeviceEntity, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        System.out.println("撤消GatewayBle 成功");
                        showTwoFailDialogDependOnMode();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        System.out.println("撤消GatewayBle 失败");
                        showTwoFailDialogDependOnMode();
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println("撤消Gateway 失败");
                DeviceRemoveManger deviceRemoveManger1 = new DeviceRemoveManger();
                deviceRemoveManger1.remove(bleDeviceEntity, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        System.out.println("撤消GatewayBle 成功");
                        showTwoFailDialogDependOnMode();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        System.out.println("撤消GatewayBle 失败");
                        showTwoFailDialogDependOnMode();
                    }
                });
            }
        });
    }

    /**
     * Mutes dp handling and stops all polling tasks before the dialog, so no late reply moves the
     * flow on.
     */
    private void showTwoFailDialogDependOnMode() {
        flagShutDeviceResponse = true;
        sendStep = CommandSendStep.STEP_IDLE;
        stopSend103Task();
        stopSend104Task();
        stopSend107Task();
        if (cbApMode.isChecked()) {
            showConfigFailDialog();
        } else {
            showEzConfigFailDialog();
        }
    }

    /**
     * AP failure dialog: help opens the help page, cancel closes the activity, retry resets and
     * opens the EZ reset help page.
     */
    private void showConfigFailDialog() {
        runOnUiThread(() -> {
            configGatewayFailDialog = new ConfigGatewayFailDialog();
            configGatewayFailDialog.show(GatewayConfigActivity.this, new ConfigGatewayFailDialog.GatewayConfigFail() {
                @Override
                public void onClickHelp() {
                    showHelp();
                }

                @Override
                public void onClickCancel() {
                    finish();
                }

                @Override
                public void onClickRetry() {
                    resetAllStatus();
                    showEzResetHelp();
                }
            });
        });
    }

    /**
     * EZ failure dialog. Try again ends with EZ checked and step 1 shown, because showEzStep1 sets
     * both boxes after the AP toggle; close broadcasts RegisterWifiSuccess and finishes.
     */
    private void showEzConfigFailDialog() {
        runOnUiThread(() -> {
            dismissAllDialog();
            ezConfigFailDialog = new ConfirmDialog(GatewayConfigActivity.this);
            ezConfigFailDialog.show();
            ezConfigFailDialog.setConfirmTitle(R.string.dialog_title_ez_config_fail);
            ezConfigFailDialog.setCancel(R.string.dialog_action_close);
            ezConfigFailDialog.setOk(R.string.dialog_action_try_again);
            ezConfigFailDialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
                @Override
                public void onOk() {
                    cbApMode.setChecked(false);
                    cbApMode.setChecked(true);
                    showEzStep1();
                }

                @Override
                public void onCancel() {
                    RxBus.get().send(new RxEvents.RegisterWifiSuccess());
                    GatewayConfigActivity.this.finish();
                }
            });
        });
    }

    /**
     * Stops every task, activator, device listener, search timeout, discovery and dialog and
     * clears the MAC and the filed gateways, so a retry starts from an empty gateway list. Beans
     * keyed by hash in searchBeanHashMap are kept.
     */
    private void resetAllStatus() {
        flagShutDeviceResponse = true;
        sendStep = CommandSendStep.STEP_IDLE;
        stopSend103Task();
        stopSend104Task();
        stopSend107Task();

        mac103Response = "";
        allGatewayBeans.clear();
        isHaveGateway = false;
        flagNeedConfig = false;
        if (cbApMode.isChecked()) {
            stopApConfig();
        }
        if (cbEzMode.isChecked()) {
            stopEzConfig();
        }
        blueDeviceBean = null;
        unregisterDevice();

        cancelSearchTimeout();
        stopSearch();
        dismissAllDialog();
    }

    /**
     * Posts to the UI thread so timer and callback threads can call it.
     */
    private void dismissAllDialog() {
        runOnUiThread(() -> {
            dismissEzConfigFailDialog();
            dismissLoading();
            dismissConfigProgressDialog();
            dismissFailDialog();
            dismissSuccessDialog();
            AlertTipDialog.getInstance().dismiss();
        });
    }

    private void dismissFailDialog() {
        if (configGatewayFailDialog != null && configGatewayFailDialog.isShowing()) {
            configGatewayFailDialog.dismiss();
            configGatewayFailDialog = null;
        }
    }

    /**
     * Resets device timer schedules and then runs the C000 step; a reset failure does not stop the
     * flow.
     */
    private void resetTimerSchedules() {
        showLoading();
        System.out.println("进入重置Timers ");
        ResetDeviceTimerScheduleManager resetDeviceTimerScheduleManager = new ResetDeviceTimerScheduleManager(this);
        resetDeviceTimerScheduleManager.startReset(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println("进入重置Timers 成功");
                processC000();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println("进入重置Timers 失败msg =" + msg);
                processC000();
            }
        });
    }

    /**
     * The success dialog is shown whether or not every device passed the C000 step; failures are
     * only logged by name.
     */
    private void processC000() {
        ProcessC000Manager processC000Manager = new ProcessC000Manager();
        processC000Manager.startProcess(new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                System.out.println("发送C000全部成功");
                dismissLoading();
                showConfigSuccessDialog();
            }

            @Override
            public void onFail(List<DeviceEntity> list, String code, String msg) {
                System.out.println("发送C000失败");
                for (DeviceEntity entity : list) {
                    System.out.println("失败的设备名称 = " + entity.getName());
                }
                dismissLoading();
                showConfigSuccessDialog();
            }
        });

    }

    /**
     * Marks success before the destroy check, so rollback is disabled even if the dialog is not
     * shown. The typed name is rejected when empty, accepted as is when it equals the default, and
     * otherwise saved by saveNewName.
     */
    private void showConfigSuccessDialog() {
        flagIsConfigSuccess = true;
        if (flagIsDestroy) return;
        runOnUiThread(() -> {
            configGatewaySuccessDialog = new ConfigGatewaySuccessDialog();
            configGatewaySuccessDialog.show(GatewayConfigActivity.this,s -> {
                if (s.isEmpty()){
                    ToastUtils.showToast(R.string.name_can_not_be_empty);
                }else if (s.equals(mTempEntity.getName())) {
                    configGatewaySuccessDialog.dismiss();
                    showLinkVoiceControlDialog();
                } else {
                    saveNewName(s);
                }
            });
            configGatewaySuccessDialog.setDefaultName(mTempEntity.getName());
        });
    }

    /**
     * Both answers broadcast RegisterWifiSuccess and finish; yes also opens the voice control
     * picker.
     */
    private void showLinkVoiceControlDialog() {
        runOnUiThread(() -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(GatewayConfigActivity.this);
            confirmDialog.show();
            confirmDialog.setConfirmTitle(R.string.dialog_is_need_link_voice_control);
            confirmDialog.setOk(R.string.yes);
            confirmDialog.setCancel(R.string.dialog_action_not_now);
            confirmDialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
                @Override
                public void onOk() {
                    RxBus.get().send(new RxEvents.RegisterWifiSuccess());
                    GatewayConfigActivity.this.finish();
                    startActivity(new Intent(GatewayConfigActivity.this, VoiceControlItemPickActivity.class));

                }

                @Override
                public void onCancel() {
                    RxBus.get().send(new RxEvents.RegisterWifiSuccess());
                    GatewayConfigActivity.this.finish();
                }
            });
        });
    }

    /**
     * Saves the new name locally under the fixed gateway did, then renames the cloud sub-device.
     * Only a successful cloud rename closes the success dialog and moves to the voice control
     * question; errors leave the dialog open with a toast.
     */
    private void saveNewName(String inputName) {
        try {
            showLoading();
            System.out.println("要保存的新名字 = " + inputName);
            bleDeviceEntity.setName(inputName);
            bleDeviceEntity.setDid(GlobalBean.GATEWAY_BLE_DEFAULT_DID);
            addDispose(DeviceRepository.getInstance().createOrUpdate(bleDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bleDeviceEntity -> {
                        System.out.println("数据库保存后的名字 = " + bleDeviceEntity.getName());
                        ITuyaBlueMeshDevice blueMeshDevice = TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId());
                        if (blueMeshDevice != null && cloudDevId != null && inputName != null && !inputName.isEmpty()) {
                            blueMeshDevice.renameMeshSubDev(cloudDevId, inputName, new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {
                                    dismissLoading();
                                    ToastUtils.showToast(getString(R.string.toast_config_gateway_rename_error) + error);
                                    System.out.println("开始修改蓝牙名称 失败 error = " + error);
                                }

                                @Override
                                public void onSuccess() {
                                    System.out.println("名字修改成功");
                                    dismissLoading();
                                    if (configGatewaySuccessDialog != null) {
                                        configGatewaySuccessDialog.dismiss();
                                    }
                                    showLinkVoiceControlDialog();
                                }
                            });
                        } else {
                            dismissLoading();
                            ToastUtils.showToast(getString(R.string.toast_config_gateway_rename_error));
                            System.out.println("开始修改蓝牙名称 失败，因为请求的对象为空 ");
                        }
                    }));
        } catch (Exception ex) {
            dismissLoading();
            ToastUtils.showToast(getString(R.string.toast_config_gateway_rename_error) + ex.getMessage());
            System.out.println("开始修改蓝牙名称 失败 error = " + ex.getMessage());
        }
    }

    private void dismissSuccessDialog() {
        runOnUiThread(() -> {
            if (configGatewaySuccessDialog != null && configGatewaySuccessDialog.isShowing()) {
                configGatewaySuccessDialog.dismiss();
                configGatewaySuccessDialog = null;
            }
        });
    }

    /**
     * Re-entry point for AP mode: once the user is back on the Wi-Fi page after connecting to the
     * hotspot in system settings, it shows progress and starts the search if both fields are
     * filled and no AP activation is running. In EZ mode it only refreshes the SSID and password
     * when no EZ activation is running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AlertTipDialog.getInstance().onResume();
        if (cbEzMode.isChecked() && currentStep == ConfigStep.STEP_WIFI) {
            if (flagIsEzConfiging) {
                return;
            }
            initWifiName();
        } else if (cbApMode.isChecked() && currentStep == ConfigStep.STEP_WIFI) {
            if (flagIsApConfiging) {
                return;
            }
            if (!etWifiName.getText().toString().isEmpty() && !etWifiPassword.getText().toString().isEmpty()) {
                showConfigProgressDialog();
                flagNeedConfig = true;
                startSearch();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertTipDialog.getInstance().onPause();
    }

    /**
     * Stops timers, handler callbacks, discovery, the bus registration, the device listener and
     * dialogs. flagIsDestroy is set last and blocks later dialogs and rollbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSearch();
        stopSend103Task();
        stopSend104Task();
        stopSend107Task();
        cancelSearchTimeout();
        stopWaiting103Timeout();
        App.bus.unregister(this);
        unregisterDevice();
        dismissAllDialog();
        if (mApActivator != null) {
            mApActivator.onDestroy();
        }
        flagIsDestroy = true;
    }

    /**
     * Runs every 2 s on the timer thread for at most 30 ticks. Before a 103 reply it publishes an
     * empty 103 request; after one it retries the MAC match on the UI thread. After 30 ticks it
     * resets and rolls back, and the toast tells whether the reply or the scanned gateway was
     * missing.
     */
    class Send103Task extends TimerTask {

        @Override
        public void run() {
            if (send103Count++ < 30) {
                if (!flagIs103Response) {
                    String mCommand = KxDevice.getGatewayCommandsByDps("103", "");
                    mDevice.publishDps(mCommand, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            System.out.println("发送103失败 error = " + error);
                        }

                        @Override
                        public void onSuccess() {
                            System.out.println("发送103成功");
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        // A tick from a task that was already stopped or replaced no longer
                        // matches send103Task, so it cannot start pairing.
                        if (send103Task == Send103Task.this) {
                            waitingStartPairNet();
                        }
                    });
                }
            } else {
                resetAllStatus();
                stopSend103Task();
                runOnUiThread(() -> {
                    undoGatewayConfigCauseFail();
                    if (!flagIs103Response) {
                        ToastUtils.showToast(R.string.dialog_config_wifi_post_103_time_out);
                    } else {
                        ToastUtils.showToast(R.string.toast_config_gateway_ble_not_found);
                    }
                });
            }
        }
    }

    /**
     * Keeps exactly one mode checked: checking one box unchecks the other, and unchecking the only
     * checked box checks it again. When a box is unchecked from the other's listener, the other is
     * already checked, so it does not bounce back.
     */
    private void initCheckBoxListener() {

        cbEzMode.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                cbApMode.setChecked(false);
            } else {
                if (!cbApMode.isChecked()) {
                    cbEzMode.setChecked(true);
                }
            }
        });

        cbApMode.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                cbEzMode.setChecked(false);
            } else {
                if (!cbEzMode.isChecked()) {
                    cbApMode.setChecked(true);
                }
            }
        });
    }

    boolean flagNameNotEmpty, flagPasswordNotEmpty;

    /**
     * The next button shows only when both fields are non-empty; each watcher updates its own flag
     * and then checks both.
     */
    private void initEditTextListener() {
        etWifiName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    flagNameNotEmpty = true;
                } else {
                    flagNameNotEmpty = false;
                }
                if (flagNameNotEmpty && flagPasswordNotEmpty) {
                    btnWifiConfig.setVisibility(View.VISIBLE);
                } else {
                    btnWifiConfig.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etWifiPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    flagPasswordNotEmpty = true;
                } else {
                    flagPasswordNotEmpty = false;
                }
                if (flagNameNotEmpty && flagPasswordNotEmpty) {
                    btnWifiConfig.setVisibility(View.VISIBLE);
                } else {
                    btnWifiConfig.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The back arrow and system back both go through clickBackProcess, the question mark opens
     * help, and tapping a mode's description row checks its box.
     */
    private void initView() {
        initImmersionBar();
        tvTitle.setText(R.string.title_gateway_config);
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.icon_question_mark);
        ivLeft.setOnClickListener(view -> clickBackProcess());
        ivRight.setOnClickListener(view -> showHelp());
        llClickUpEZ.setOnClickListener(view -> {
            cbEzMode.setChecked(true);
        });
        llClickDownAP.setOnClickListener(view -> {
            cbApMode.setChecked(true);
        });

        ScreenUtils.hideKeybroad(GatewayConfigActivity.this,etWifiName);
        ScreenUtils.hideKeybroad(GatewayConfigActivity.this,etWifiPassword);
    }

    // 点击回退
    private void clickBackProcess() {
        // Back navigation per step: help returns to lastStep, EZ step 1 and unknown steps finish
        // with RegisterWifiSuccess, and the Wi-Fi page returns to AP step 1 or EZ reset help by
        // mode. The other steps go to their previous page.
        if (currentStep == ConfigStep.STEP_HELP) {
            showStep(lastStep);
        } else if (currentStep == ConfigStep.STEP_EZ_1) {
            RxBus.get().send(new RxEvents.RegisterWifiSuccess());
            finish();
        } else if (currentStep == ConfigStep.STEP_EZ_2_A) {
            showEzStep1();
        } else if (currentStep == ConfigStep.STEP_EZ_2) {
            showEzStep2a();
        } else if (currentStep == ConfigStep.STEP_EZ_3) {
            showEzStep2();
        } else if (currentStep == ConfigStep.STEP_WIFI) {
            if (cbApMode.isChecked()) {
                showApStep1();
            } else if (cbEzMode.isChecked()) {
                showEzResetHelp();
            }
        } else if (currentStep == ConfigStep.STEP_AP_1) {
            showEzStep2();
        } else if (currentStep == ConfigStep.STEP_AP_2) {
            showApStep1();
        } else if (currentStep == ConfigStep.STEP_EZ_RESET) {
            showEzStep2();
        } else {
            RxBus.get().send(new RxEvents.RegisterWifiSuccess());
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        clickBackProcess();
    }

    /**
     * Restores a remembered step; STEP_IDLE shows EZ step 1.
     */
    private void showStep(ConfigStep step) {
        switch (step) {
            case STEP_AP_1:
                showApStep1();
                break;
            case STEP_AP_2:
                showApStep2();
                break;
            case STEP_EZ_2_A:
                showEzStep2a();
                break;
            case STEP_EZ_1:
            case STEP_IDLE:
                showEzStep1();
                break;
            case STEP_EZ_2:
                showEzStep2();
                break;
            case STEP_EZ_3:
                showEzStep3();
                break;
            case STEP_HELP:
                showHelp();
                break;
            case STEP_WIFI:
                showWifi();
                break;
            case STEP_EZ_RESET:
                showEzResetHelp();
                break;
        }
    }

    private void initFinds() {
        viewEzStep1 = findViewById(R.id.include_gateway_step_1);
        viewEzStep2 = findViewById(R.id.include_gateway_step_2);
        viewEzStep2a = findViewById(R.id.include_gateway_step_2_a);
        viewEzStep3 = findViewById(R.id.include_gateway_step_3);
        viewApStep1 = findViewById(R.id.include_ap_step_1);
        viewApStep2 = findViewById(R.id.include_ap_step_2);
        viewInputWifi = findViewById(R.id.include_gateway_input_wifi);
        tvGatewayStepWifi = findViewById(R.id.tv_gateway_step_wifi);
        viewEzResetHelp = findViewById(R.id.include_ez_reset_help);
        viewHelp = findViewById(R.id.include_gateway_help);
        etWifiName = findViewById(R.id.et_wifi_name);
        etWifiPassword = findViewById(R.id.et_wifi_password);
        btnWifiConfig = findViewById(R.id.btn_wifi_input_next);
        cbEzMode = findViewById(R.id.cb_ez_mode);
        cbApMode = findViewById(R.id.cb_ap_mode);
        tvTitle = findViewById(R.id.mainTitleTv);
        ivLeft = findViewById(R.id.leftIv);
        ivRight = findViewById(R.id.rightIv);
        llClickUpEZ = findViewById(R.id.ll_ez_text_des);
        llClickDownAP = findViewById(R.id.ll_ap_text_des);
        tvContactPhone = findViewById(R.id.tv_geteway_help_contact_phone);
        tvInstructions = findViewById(R.id.tv_geteway_help_instructions);

        // The add order fixes the indexes the show methods use.
        viewList.add(viewEzStep1);
        viewList.add(viewEzStep2);
        viewList.add(viewEzStep3);
        viewList.add(viewApStep1);
        viewList.add(viewApStep2);
        viewList.add(viewHelp);
        viewList.add(viewInputWifi);
        viewList.add(viewEzResetHelp);
        viewList.add(viewEzStep2a);

        tvContactPhone.setText(Html.fromHtml(getString(R.string.tv_gateway_help_13)));

        tvInstructions.setText(Html.fromHtml(getString(R.string.tv_gateway_help_1)));
        tvInstructions.setOnClickListener(v -> {
            startActivity(new Intent(this, ResetGatewayInstructionActivity.class));
        });
    }

    /**
     * Besides showing page 0, resets the mode to EZ and clears both activation flags.
     */
    private void showEzStep1() {
        cbEzMode.setChecked(true);
        cbApMode.setChecked(false);
        flagIsEzConfiging = false;
        flagIsApConfiging = false;
        currentStep = ConfigStep.STEP_EZ_1;
        lastStep = ConfigStep.STEP_EZ_1;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(0).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_gateway_config);
        ivRight.setVisibility(View.VISIBLE);
    }

    private void showEzStep2() {
        currentStep = ConfigStep.STEP_EZ_2;
        lastStep = ConfigStep.STEP_EZ_2;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(1).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_gateway_config);
        ivRight.setVisibility(View.VISIBLE);
    }

    private void showEzStep2a() {
        currentStep = ConfigStep.STEP_EZ_2_A;
        lastStep = ConfigStep.STEP_EZ_2_A;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(8).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_gateway_config);
        ivRight.setVisibility(View.VISIBLE);
    }

    private void showEzStep3() {
        currentStep = ConfigStep.STEP_EZ_3;
        lastStep = ConfigStep.STEP_EZ_3;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(2).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_gateway_config);
        ivRight.setVisibility(View.VISIBLE);
    }

    private void showApStep1() {
        currentStep = ConfigStep.STEP_AP_1;
        lastStep = ConfigStep.STEP_AP_1;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(3).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_gateway_config);
        ivRight.setVisibility(View.VISIBLE);
    }

    private void showApStep2() {
        currentStep = ConfigStep.STEP_AP_2;
        lastStep = ConfigStep.STEP_AP_2;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(4).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_gateway_config);
        ivRight.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves lastStep unchanged so back returns to the page help was opened from, and closes any
     * dialog.
     */
    private void showHelp() {
        currentStep = ConfigStep.STEP_HELP;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(5).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.help);
        ivRight.setVisibility(View.INVISIBLE);
        dismissAllDialog();
    }

    /**
     * The page title follows the checked mode.
     */
    private void showWifi() {
        currentStep = ConfigStep.STEP_WIFI;
        lastStep = ConfigStep.STEP_WIFI;
        if (cbEzMode.isChecked()) {
            tvGatewayStepWifi.setText(getString(R.string.gateway_step3_title));
        } else if (cbApMode.isChecked()) {
            tvGatewayStepWifi.setText(getString(R.string.gateway_step4_title));
        }
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(6).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_gateway_config);
        ivRight.setVisibility(View.VISIBLE);
    }

    private void showEzResetHelp() {
        currentStep = ConfigStep.STEP_EZ_RESET;
        lastStep = ConfigStep.STEP_EZ_RESET;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(7).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_gateway_config);
        ivRight.setVisibility(View.VISIBLE);
    }

    /**
     * If the phone is already on a gateway hotspot, asks the user to switch networks first; OK
     * opens Wi-Fi settings and cancel jumps to EZ step 2.
     */
    public void clickEzStep1Next(View view) {
        if (getWifiName().startsWith(AP_MODE_WIFI_KEY_WORD)) {
            showWifiStartSmartLifeKeyDialog();
        } else {
            showEzStep2a();
        }
    }

    private void showWifiStartSmartLifeKeyDialog() {
        if (flagIsDestroy) return;
        runOnUiThread(() -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(GatewayConfigActivity.this);
            confirmDialog.show();

            confirmDialog.setConfirmTitle(R.string.dialog_config_gateway_connect_wifi);
            confirmDialog.setOk(R.string.dialog_action_ok);
            confirmDialog.setCancel(R.string.dialog_action_cancel);
            confirmDialog.setOkListener(() -> {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
            confirmDialog.setCancelListener(this::showEzStep2);
        });
    }

    /**
     * Sets EZ mode before showWifi so the page title matches it.
     */
    public void clickEzResetHelpYes(View view) {
        cbApMode.setChecked(false);
        cbEzMode.setChecked(true);
        showWifi();
    }

    public void clickEzResetHelpNo(View view) {
        showHelp();
    }

    public void clickEzStep2No(View view) {
        showEzResetHelp();
    }

    public void clickEzStep2Yes(View view) {
        showApStep1();
    }

    public void clickEzStep3Next(View view) {
        showWifi();
    }

    /**
     * Sets AP mode before showWifi so the page title matches it.
     */
    public void clickApStepNext1(View view) {
        cbApMode.setChecked(true);
        cbEzMode.setChecked(false);
        showWifi();
    }

    public void clickApStepNext2(View view) {
        requestApConfigToken();
    }

    /**
     * AP mode clears flagNeedConfig and fetches a token, leaving the search to onResume; EZ mode
     * fetches a token whose success starts the search. The password is stored under the SSID for
     * initWifiName to restore.
     */
    public void clickWifiInputNext(View view) {
        String name = etWifiName.getText().toString();
        String password = etWifiPassword.getText().toString();
        if (name.isEmpty() || password.isEmpty()) {
            ToastUtils.showToast(R.string.ssid_code_empty);
        } else {
            if (cbApMode.isChecked()) {
                flagNeedConfig = false;
                requestApConfigToken();
            } else if (cbEzMode.isChecked()) {
                requestEzConfigToken();
            }
            SpUtils.put(etWifiName.getText().toString(), etWifiPassword.getText().toString());
        }
    }


    /**
     * True unless AP mode is checked and the phone is not on a gateway hotspot.
     */
    private boolean checkAPCanNext() {
        if (cbApMode.isChecked()) {
            if (getWifiName().startsWith(AP_MODE_WIFI_KEY_WORD)) {

                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

}
