/*
 * Runs a multi-part firmware update for one device as a chain of asynchronous callbacks. It reads
 * the device's BLE version, then its MCU, icon and font versions, then fetches the server version
 * list. From that list it picks the entry for this hardware and flags each part whose device
 * version is lower than the server's. Flagged parts are sent one at a time. After each send a
 * result check clears that part's flag and calls the dispatcher again, until no flag is left.
 * Progress goes only to the listener; failures and the normal finish go to the listener and then
 * to the base manager.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.respose.VersionListItem;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.control.multiview.bean.MultiViewUpdateBean;
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewUpdateListener;
import com.galnorex.mesh.managers.edit.device.GetBleVersionManager;
import com.galnorex.mesh.managers.edit.device.GetMcuEaVersionManager;
import com.galnorex.mesh.managers.interfaces.OperationGetBleVersionListener;
import com.galnorex.mesh.managers.interfaces.OperationGetMcuVersionListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.net.NetworkApi;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;

import java.util.List;

/**
 * MultiViewUpdateManager
 *
 * 先本地获取版本信息
 * 后网络获取版本信息
 */
public class MultiViewUpdateManager extends RxBusBaseManager {

    /**
     * May be null; each notify helper checks it before use.
     */
    private OperationMultiViewUpdateListener listener;
    private DeviceEntity mDeviceEntity;

    /**
     * Holds the device versions, the server download paths and the four need-update flags for the
     * whole run; processAllEntry reads the flags and checkUpdateResult clears them.
     */
    private MultiViewUpdateBean multiViewUpdateBean = new MultiViewUpdateBean();

    /**
     * Stores the device and listener that every later step reads, then starts step one; the bean
     * is not recreated here.
     */
    public void startConfig(DeviceEntity deviceEntity, OperationMultiViewUpdateListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        requestGetBleVersion();
    }

    /**
     * 第一步请求获取版本
     */
    private void requestGetBleVersion() {
        onProgress("", App.get().getString(R.string.firm_update_getting_version));
        new GetBleVersionManager().startFind(mDeviceEntity, new OperationGetBleVersionListener() {
            @Override
            public void onSuccess(int ble) {
                Log.e(TAG, "onSuccess: 获取蓝牙版本 = "+ ble);
                // The MCU read starts only from this success callback, so any BLE failure ends the
                // chain through onLocalFail before anything else runs.
                requestGetMcuVersion();
                multiViewUpdateBean.bleVersion = ble;
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                Log.e(TAG, "onFail: 获取蓝牙版本失败，msg = " + errorMsg);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * 第二步请求获取MCU
     */
    private void requestGetMcuVersion() {
        new GetMcuEaVersionManager().startFind(mDeviceEntity, new OperationGetMcuVersionListener() {
            @Override
            public void onSuccess(int mcu, int icon, int font) {
                Log.e(TAG, "onSuccess: mcu = "+mcu+" / icon = "+icon+" / font = " +font);

                multiViewUpdateBean.mcuVersion = mcu;
                multiViewUpdateBean.iconVersion = icon;
                multiViewUpdateBean.fontVersion = font;
                // The network step starts only after all three local versions are stored, since
                // initUpdateBean compares against them.
                requestNetworkList();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 获取Mcu版本失败, msg = "+ msg);
                onLocalFail(code, msg);
            }
        });
    }

    /**
     * 第三步请求网络版本列表
     */
    private void requestNetworkList() {
        onProgress("", App.get().getString(R.string.firmware_update_getting_network_version));
        // The request runs on an IO thread and its result is handled on the main thread;
        // addDispose hands the subscription to the base manager. Errors are reported with a
        // generic network-error message, not the throwable text.
        addDispose(NetworkApi.getAPI().getVersionList()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(this::getVersionItem, throwable -> {
                    Log.e(TAG, "requestNetworkList: 请求网络列表失败" + throwable.getMessage());
                    onLocalFail("", App.get().getString(R.string.firmware_update_network_error));
                    throwable.printStackTrace();
                }));
    }

    /**
     * An exact Device_model match wins and ends the search; otherwise the last entry whose
     * ProductType equals the device's is kept. For example, with entries X1 and X2 of the device's
     * type and no exact match, X2 is used, and an exact match later in the list would replace it.
     * With no match the run finishes through onDone and nothing is updated.
     */
    private void getVersionItem(List<VersionListItem> versionLists) {
        VersionListItem versionItem = null;
        for (VersionListItem item : versionLists) {
            // 全匹配
            if (mDeviceEntity.getHardwareName().equals(item.Device_model)) {
                versionItem = item;
                break;
            }
            // 类型匹配
            if (ProductType.getByName(mDeviceEntity.getHardwareName()) == ProductType.getByName(item.Device_model)) {
                versionItem = item;
            }
        }
        if (versionItem != null) {
            initUpdateBean(versionItem);
        } else {
            onDone();
        }
    }

    /**
     * Flags a part only when the device version is strictly lower than the server's; an equal or
     * higher version leaves the flag unchanged.
     */
    private void initUpdateBean(VersionListItem versionItem) {
        multiViewUpdateBean.blePath = versionItem.Download_address;
        multiViewUpdateBean.mcuPath = versionItem.MCU_info.MCU_download_address;
        multiViewUpdateBean.iconPath = versionItem.ICON_info.ICON_download_address;
        multiViewUpdateBean.fontPath = versionItem.FONT_info.FONT_download_address;

        //校验是否更新
        int netMCU = LUtils.hex2Int(versionItem.MCU_info.MCU_software_version);
        if (multiViewUpdateBean.mcuVersion < netMCU) {
            multiViewUpdateBean.isNeedMcuUpdate = true;
        }
        // Font and icon server versions are parsed as hexadecimal, so "1A" compares as 26, while
        // the BLE version below is parsed as decimal, so "26" is 26.
        if (multiViewUpdateBean.fontVersion < Integer.valueOf(versionItem.FONT_info.FONT_software_version, 16)) {
            multiViewUpdateBean.isNeedFontUpdate = true;
        }
        if (multiViewUpdateBean.iconVersion < Integer.valueOf(versionItem.ICON_info.ICON_software_version, 16)) {
            multiViewUpdateBean.isNeedIconUpdate = true;
        }
        if (multiViewUpdateBean.bleVersion < Integer.parseInt(versionItem.Ble_software_version)) {
            multiViewUpdateBean.isNeedBleUpdate = true;
        }
        processAllEntry();
    }

    /**
     * Starts exactly one part per call, checked in the order icon, font, MCU, BLE, and runs again
     * after each part's result is confirmed. For example, with icon and MCU flagged, the first
     * call sends the icon, the next sends the MCU, and the third finds no flag and finishes with
     * onDone.
     */
    private void processAllEntry() {
        Log.e(TAG, "processAllEntry: icon, font, mcu, ble分别是否更新="+
                multiViewUpdateBean.isNeedIconUpdate+","+
                multiViewUpdateBean.isNeedFontUpdate+","+
                multiViewUpdateBean.isNeedMcuUpdate+","+
                multiViewUpdateBean.isNeedBleUpdate
        );
        if (multiViewUpdateBean.isNeedIconUpdate) {
            requestSendIcon();
        } else if (multiViewUpdateBean.isNeedFontUpdate) {
            requestSendFont();
        } else if (multiViewUpdateBean.isNeedMcuUpdate) {
            requestSendMcu();
        } else if (multiViewUpdateBean.isNeedBleUpdate) {
            // For hardware named H5MSMBV1 the BLE path is not sent; the BLE update is handed to
            // the listener instead.
            if(mDeviceEntity.getHardwareName().equals("H5MSMBV1")){
                processBleUpdate();
            }else {
                requestSendBle();
            }
        } else {
            onDone();
        }
    }

    /**
     * Ends this run successfully without listener.onDone; the listener gets the bean, including
     * blePath, to perform the BLE update itself.
     */
    private void processBleUpdate() {
        Log.e(TAG, "processBleUpdate: 开始蓝牙更新");
        if(listener!=null){
            listener.onStartGaiaUpdate(multiViewUpdateBean);
        }
        super.onSuccess();
    }


    /**
     * 发送BLE路径升级
     */
    private void requestSendBle() {
        onProgress("", App.get().getString(R.string.multi_view_progress_start_ble_update));
        new MultiViewSendBlePathManager().startConfig(mDeviceEntity, multiViewUpdateBean.blePath, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 发送BLE路径成功");
                MultiViewUpdateManager.this.onProgress("", App.get().getString(R.string.multi_view_progress_ble_update_success));
                // The BLE flag is cleared only after the type 4 result check succeeds, not on a
                // successful send.
                checkUpdateResult(4);
            }

            @Override
            public void onFail(String code, String errorMsg) {
                Log.e(TAG, "onFail: 发送BLE路径失败, msg= "+ errorMsg);
                onLocalFail(code, errorMsg);
            }
        });
    }

    /**
     * 发送MCU路径升级
     */
    private void requestSendMcu() {
        onProgress("", App.get().getString(R.string.multi_view_progress_start_mcu_update));
        new MultiViewSendMcuPathManager().startConfig(mDeviceEntity, multiViewUpdateBean.mcuPath, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 发送MCU路径成功");
                MultiViewUpdateManager.this.onProgress("", App.get().getString(R.string.multi_view_progress_mcu_update_success));
                checkUpdateResult(1);
            }

            @Override
            public void onFail(String code, String errorMsg) {
                Log.e(TAG, "onFail: 发送MCU路径失败, msg= "+ errorMsg);
                onLocalFail(code, errorMsg);
            }
        });
    }

    /**
     * 发送FONT路径升级
     */
    private void requestSendFont() {
        onProgress("", App.get().getString(R.string.multi_view_progress_start_font_update));
        new MultiViewSendFontPathManager().startConfig(mDeviceEntity, multiViewUpdateBean.fontPath, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 发送字体路径成功");
                MultiViewUpdateManager.this.onProgress("", App.get().getString(R.string.multi_view_progress_font_update_success));
                checkUpdateResult(2);
            }
            @Override
            public void onFail(String code, String errorMsg) {
                Log.e(TAG, "onFail: 发送字体路径失败, msg= "+ errorMsg);
                onLocalFail(code, errorMsg);
            }
        });
    }

    /**
     * 发送ICON路径升级
     */
    private void requestSendIcon() {
        onProgress("", App.get().getString(R.string.multi_view_progress_start_icon_update));
        new MultiViewSendIconPathManager().startConfig(mDeviceEntity, multiViewUpdateBean.iconPath, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 发送图标路径成功");
                MultiViewUpdateManager.this.onProgress("", App.get().getString(R.string.multi_view_progress_icon_update_success));
                checkUpdateResult(3);
            }

            @Override
            public void onFail(String code, String errorMsg) {
                Log.e(TAG, "onFail: 发送图标路径失败, msg= "+ errorMsg);
                onLocalFail(code, errorMsg);
            }
        });
    }

    /**
     * 轮询更新结果
     * type: 1 = MCU, 2 = 字体, 3 = 图标, 4 = BLE
     */
    private void checkUpdateResult(final int type) {
        onProgress("", App.get().getString(R.string.multi_view_progress_icon_update_result));
        // A confirmed part clears only its own flag, and processAllEntry then picks the next
        // flagged part.
        new MultiViewCheckUpdateResultManager().startConfig(mDeviceEntity, type, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 更新成功, type = "+ type);
                if (type == 1) {
                    multiViewUpdateBean.isNeedMcuUpdate = false;
                } else if (type == 2) {
                    multiViewUpdateBean.isNeedFontUpdate = false;
                } else if (type == 3) {
                    multiViewUpdateBean.isNeedIconUpdate = false;
                } else if (type == 4) {
                    multiViewUpdateBean.isNeedBleUpdate = false;
                }
                processAllEntry();
            }

            @Override
            public void onFail(String code, String errorMsg) {
                Log.e(TAG, "onFail: 更新失败， type = "+  type +" / msg =" + errorMsg);
                // A fail callback with code "PROGRESS" carries an interim status message, so it is
                // forwarded as progress and the run is not ended; any other code ends the run.
                if(code.equals("PROGRESS")){
                    MultiViewUpdateManager.this.onProgress("", errorMsg);
                }else {
                    onLocalFail(code, errorMsg);
                }
            }
        });
    }

    /**
     * Every failure in the chain passes through here: the listener hears it first, then the base
     * manager's onFail.
     */
    private void onLocalFail(String code, String msg) {
        if(listener!=null){
            listener.onFail(code, msg);
        }
        super.onFail(code, msg);
    }

    /**
     * The base manager is not told about progress.
     */
    private void onProgress(String code, String msg) {
        if(listener!=null){
            listener.onProgress(code, msg);
        }
    }

    /**
     * Normal finish, used both when nothing needs updating and when no server entry matches.
     */
    private void onDone() {
        if(listener!=null){
            listener.onDone();
        }
        super.onSuccess();
    }

}
