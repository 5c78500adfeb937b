/*
 * Synchronizes a Pangu gateway's sub-device list with the local device database. startConfig
 * records the gateway's sub-device ids, and init compares them with every non-Pangu local device
 * to build the add and remove lists. When either list is non-empty, the gateway's connection state
 * and IP are checked. If the phone is on the same subnet, the sync goes over HTTP; otherwise a
 * dialog lets the user open Wi-Fi settings or fall back to BLE, where adding runs before removing.
 * Per-device progress and the combined success and fail lists go to the caller's listener, and
 * onResume retries the IP check after a trip to Wi-Fi settings.
 */
package com.galnorex.mesh.managers.edit.device.pangu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.add.device.pangu.PanguAddDeviceByBleManager;
import com.galnorex.mesh.managers.add.device.pangu.PanguAddDeviceByHttpManager;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.edit.device.DeviceGetIpAddressManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OnResultDeviceEntityListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.remove.device.pangu.PanguRemoveDeviceByBleManager;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfigGatewayProgressDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.ProgressTipDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 同步，逻辑有点复杂。首先通过当前设备列表和盘古的子设备列表进行对比，找出未添加的设备和未移除的设备，然后调用相应接口去处理
 */
public class PanguSyncDeviceManager extends RxBusBaseManager {
    /**
     * Used to start the Wi-Fi settings activity; the FLAG_ACTIVITY_NEW_TASK flag set there lets
     * the launch work from a non-activity context.
     */
    private Context context;
    private DeviceEntity panguEntity;
    private HaveProgressAndResultListener listener;
    /**
     * Both result lists collect entries from whichever path runs (HTTP, or BLE add then remove)
     * and are handed to the listener in onLocalResult.
     */
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    /**
     * Local non-Pangu devices whose did is not among the gateway's sub-device ids.
     */
    private List<DeviceEntity> needAddList = new ArrayList<>();
    /**
     * Gateway sub-device ids with no matching local non-Pangu device, wrapped in placeholder
     * entities built in init.
     */
    private List<DeviceEntity> needRemoveList = new ArrayList<>();
    /**
     * Every local non-Pangu device; the HTTP path sends this whole list, not just the difference.
     */
    private List<DeviceEntity> allDeviceEntity = new ArrayList<>();
    /**
     * Passed unchanged to listener.onResult; nothing in this class reassigns them.
     */
    private String errCode = "", errMsg = "";
    // 当前盘古的子设备集合
    private HashSet<Integer> currentSubSet = new HashSet<>();
    // 全部设备集合
    private HashSet<Integer> allDevicesSet = new HashSet<>();

    /**
     * Both progress dialogs come from setters and are null-checked before every use.
     */
    private ConfigGatewayProgressDialog configGatewayProgressDialog;
    private ProgressTipDialog loadingProgressDialog;
    // 是否展示提示框
    private boolean isShowConfirmDialog = false;
    /**
     * Set and cleared inside posted runnables, so it changes only when the main looper runs them.
     */
    private boolean isShowProgress = false;
    /**
     * When this is null, showConnectWifiDialog returns without showing anything, so neither the
     * Wi-Fi nor the BLE branch is started.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Stays false until startConfig runs, which keeps onResume from retrying before a sync has
     * begun.
     */
    private boolean isStartCall = false;
    // 是否已跳转到wifi设置页
    private boolean isGoWifiSetting = false;

    public PanguSyncDeviceManager(Context context) {
        this.context = context;
    }

    /**
     * Expects panguEntity.getPanguSubDevices() to return a non-null list. Duplicate ids collapse
     * in the set, and the rest of the work continues asynchronously in init.
     */
    public void startConfig(DeviceEntity panguEntity, HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.panguEntity = panguEntity;
        isStartCall = true;

        List<PanguSubDeviceBean> list = panguEntity.getPanguSubDevices();
        for (PanguSubDeviceBean bean : list) {
            currentSubSet.add(bean.devId);
        }
        init();
    }

    private void init() {
        // The database is queried on the IO scheduler and the result is handled on the main
        // thread. Example: local non-Pangu dids 1, 2, 3 and gateway ids 2, 5 give needAdd {1, 3}
        // and needRemove {5}.
        Disposable disposable = DeviceRepository.getInstance().getAllObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        // Pangu gateways are skipped, including the one being synced, so they are
                        // never added as their own sub-devices.
                        if (ProductType.getByName(deviceEntity.getHardwareName()) != ProductType.PANGU) {
                            allDevicesSet.add(deviceEntity.getDid());
                            allDeviceEntity.add(deviceEntity);
                            if (currentSubSet.contains(deviceEntity.getDid())) {
                                continue;
                            }
                            needAddList.add(deviceEntity);
                        }
                    }

                    // By this point allDevicesSet holds every local non-Pangu did, so any gateway
                    // id missing from it has no local device.
                    for (Integer integer : currentSubSet) {
                        if (allDevicesSet.contains(integer)) continue;
                        // The placeholder carries only the id, as both did and hardwareId, plus a
                        // display name such as the device string followed by " 5".
                        DeviceEntity deviceEntity = new DeviceEntity();
                        deviceEntity.setDid(integer);
                        deviceEntity.setHardwareId(integer);
                        deviceEntity.setName(App.get().getString(R.string.device) + " " + integer);
                        needRemoveList.add(deviceEntity);
                    }

                    // When nothing differs, the listener gets empty lists at once and no gateway
                    // communication happens.
                    if (needAddList.size() <= 0 && needRemoveList.size() <= 0){
                        onLocalResult();
                        return;
                    }
                    processGetConnectionState();
                });
        // Registers the subscription with the base manager's disposables.
        addDispose(disposable);
    }

    private void processGetConnectionState() {
        new PanguSyncConnectionManager()
                .startSync(panguEntity, new OnResultDeviceEntityListener() {
                    @Override
                    public void onResult(DeviceEntity deviceEntity) {
                        int connectionState = deviceEntity.getConnectState();
                        // A non-zero state moves on to the IP check. A zero state or a failed
                        // query falls back to the Wi-Fi prompt.
                        if (connectionState != 0) {
                            processGetIpAddressByBle();
                        } else {
                            // 提示连接wifi
                            showConnectWifiDialog();
                        }
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        // 提示连接wifi
                        showConnectWifiDialog();
                    }
                });
    }

    private void processGetIpAddressByBle() {
        Log.e(TAG, "processGetIpAddressByBle: 开始请求IP地址");
        DeviceGetIpAddressManager manager = new DeviceGetIpAddressManager();
        manager.startSync(panguEntity, new OnResultDeviceEntityListener() {
            @Override
            public void onResult(DeviceEntity deviceEntity) {
                Log.e(TAG, "onResult: 请求IP成功");
                byte[] customerByte = LUtils.getWifiInsideIpAddressByte(App.get());
                if (customerByte[0] != deviceEntity.ipAddress[0] ||
                        customerByte[1] != deviceEntity.ipAddress[1] ||
                        customerByte[2] != deviceEntity.ipAddress[2]) {
                    showConnectWifiDialog();
                } else {
                    processAddDeviceByHttp();
                }
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 请求IP失败, msg = " + msg);
                showConnectWifiDialog();
            }
        });
    }

    private void showConnectWifiDialog() {
        // Posted to the main looper because it shows dialogs and changes the flags that onResume
        // reads.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (confirmDialog == null) return;

            // While the dialog is up, this flag keeps onResume from starting a second IP check.
            isShowConfirmDialog = true;
            confirmDialog.show();
            confirmDialog.setConfirmTitle(R.string.dialog_plexy_connect_same_wifi);
            confirmDialog.setOk(R.string.dialog_action_jump_setting);
            confirmDialog.setCancel(R.string.dialog_action_use_ble);
            confirmDialog.setOkListener(() -> {
                isShowConfirmDialog = false;
                // Marks the trip to settings so that the next onResume retries the IP check.
                isGoWifiSetting = true;
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });
            confirmDialog.setCancelListener(() -> {
                isShowConfirmDialog = false;
                // The BLE fallback runs add and then remove under a progress indicator.
                showProgress();
                processAddSyncByBle();
            });
            // This is posted to the same main looper as showProgress, so the two runnables run in
            // the order they were posted.
            hideProgress();
        });
    }

    private void processAddDeviceByHttp() {
        Log.e(TAG, "processAddDeviceByHttp: 开始通过Http同步数据");
        PanguAddDeviceByHttpManager panguAddDeviceByHttpManager = new PanguAddDeviceByHttpManager();
        // One HTTP call covers the whole device list, so success or failure places every entry of
        // allDeviceEntity into a single list. This path has no separate remove step.
        panguAddDeviceByHttpManager.startConfig(panguEntity, allDeviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 同步成功");
                mSuccessList.addAll(allDeviceEntity);
                onLocalResult();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 同步失败， msg = " + msg);
                mFailList.addAll(allDeviceEntity);
                onLocalResult();
            }
        });
    }

    /**
     * 开始处理通过蓝牙的方式去添加盘古的子设备
     */
    private void processAddSyncByBle() {
        Log.e(TAG, "processAddSyncByBle: 处理未添加的设备, 数量 = " + needAddList.size());
        PanguAddDeviceByBleManager panguAddDeviceByBleManager = new PanguAddDeviceByBleManager();
        // Per-device progress is passed straight through, and removal starts only from this
        // onResult, so add and remove never overlap.
        panguAddDeviceByBleManager.startConfig(panguEntity, needAddList, new HaveProgressAndResultListener() {
            @Override
            public void onSuccessProgress(DeviceEntity deviceEntity) {
                onLocalSuccessProgress(deviceEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity deviceEntity) {
                onLocalFailProgress(deviceEntity);
            }

            @Override
            public void onResult(String code, String msg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                mSuccessList.addAll(successList);
                mFailList.addAll(failList);
                processRemoveSync();
            }
        });
    }

    /**
     * 开始处理通过蓝牙的方式去移除盘古的子设备
     */
    private void processRemoveSync() {
        Log.e(TAG, "processRemoveSync: 处理未移除的设备, 数量 = " + needRemoveList.size());
        PanguRemoveDeviceByBleManager panguRemoveDeviceByBleManager = new PanguRemoveDeviceByBleManager();
        // Its onResult ends the BLE path and merges the removal results with those of the add
        // step.
        panguRemoveDeviceByBleManager.startConfig(panguEntity, needRemoveList, new HaveProgressAndResultListener() {
            @Override
            public void onSuccessProgress(DeviceEntity deviceEntity) {
                onLocalSuccessProgress(deviceEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity deviceEntity) {
                onLocalFailProgress(deviceEntity);
            }

            @Override
            public void onResult(String code, String msg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                mSuccessList.addAll(successList);
                mFailList.addAll(failList);
                onLocalResult();
            }
        });
    }

    /**
     * Both progress relays tolerate a null listener.
     */
    private void onLocalFailProgress(DeviceEntity currentEntity) {
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity currentEntity) {
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }

    /**
     * Reached from three places: an empty diff, the HTTP callbacks, and the end of BLE removal.
     * The base manager is notified before the listener receives the accumulated lists.
     */
    private void onLocalResult() {
        super.onSuccess();
        listener.onResult(errCode, errMsg, mSuccessList, mFailList);
    }

    public void onResume() {
        // Retries the IP check when the screen returns from Wi-Fi settings. This happens only
        // after startConfig has run and the user left for Wi-Fi settings from the dialog, and not
        // while the dialog or the progress is shown.
        if (isShowConfirmDialog || isShowProgress || !isStartCall || !isGoWifiSetting) return;

        // Cleared before retrying, so the next resume does nothing unless the user opens settings
        // from the dialog again.
        isGoWifiSetting = false;
        showProgress();
        // The retry either proceeds to the HTTP sync or, if the subnet still differs, shows the
        // dialog again.
        processGetIpAddressByBle();
    }

    public void setConfirmDialog(ConfirmDialog confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    public void setConfigGatewayProgressDialog(ConfigGatewayProgressDialog configGatewayProgressDialog) {
        this.configGatewayProgressDialog = configGatewayProgressDialog;
    }

    public void setLoadingProgressDialog(ProgressTipDialog loadingProgressDialog) {
        this.loadingProgressDialog = loadingProgressDialog;
    }

    private void showProgress() {
        // Sets isShowProgress before showing, so onResume is suppressed while the loading dialog
        // is visible. The isShowing check avoids a second show call.
        new Handler(Looper.getMainLooper()).post(() -> {
            isShowProgress = true;
            if (configGatewayProgressDialog != null) {
                configGatewayProgressDialog.onResume();
            }
            if (loadingProgressDialog != null && !loadingProgressDialog.isShowing()) {
                loadingProgressDialog.show();
            }
        });
    }

    private void hideProgress() {
        // Mirrors showProgress. The flag is cleared and the loading dialog is dismissed only if it
        // is currently showing.
        new Handler(Looper.getMainLooper()).post(() -> {
            isShowProgress = false;
            if (configGatewayProgressDialog != null) {
                configGatewayProgressDialog.onPause();
            }
            if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                loadingProgressDialog.dismiss();
            }
        });
    }
}
