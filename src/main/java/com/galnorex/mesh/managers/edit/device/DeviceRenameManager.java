/*
 * Renames a device and keeps the mesh, cloud and local records in step. In offline mode the entity
 * is only saved to the local database. Online, the home's device list is searched for the cloud
 * device whose node id matches the mesh did; the first overload fetches that list, the second
 * receives it. That device is renamed through the SIG mesh SDK with retries, its properties are
 * uploaded using mHomeBean, and only then is the entity saved locally and success reported. A
 * failure at any step ends in onFail.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class DeviceRenameManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private DeviceBean mDeviceBean;
    private HomeBean mHomeBean;
    /**
     * Shared across rename retries; configLocal resets it to 3 before each rename run.
     */
    int retryCount = 3;

    public DeviceRenameManager() {
    }

    public void startRename(DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        // A null entity fails at once with the parameter message. The new name is read from the
        // entity later, in renameDeviceBean.
        if (deviceEntity != null) {
            if (isOffLine()) {
                // An offline rename never touches the cloud; success is reported when the local
                // save completes.
                addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(entity -> {
                    super.onSuccess();
                }));
            } else {
                requestDeviceListInit();
            }
        } else {
            super.onFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }


    /**
     * This overload takes the home data from the caller and skips the home detail request, so
     * homeBean must be the home that holds the device, both for matching and for the later upload.
     */
    public void startRename(HomeBean homeBean, DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.mHomeBean = homeBean;
        if (deviceEntity != null) {
            if (isOffLine()) {
                addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(entity -> {
                    super.onSuccess();
                }));
            } else {
                compareCloud(homeBean);
            }
        } else {
            super.onFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }

    /**
     * Fetches home details for NortazoManager.homeID and keeps the result in mHomeBean for the later
     * property upload.
     */
    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        long currentHomeId = NortazoManager.homeID;
        // The request is asynchronous: success continues in compareCloud, and an error reports
        // failure with the SDK's code and message.
        TuyaHomeSdk.newHomeInstance(currentHomeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean = bean;
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求DeviceList失败" + errorMsg);
                onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Parses each cloud node id as hex and compares it with the mesh did. For example, "1A"
     * matches did 26. The first match wins. An unparsable id is skipped; a null list ends in the
     * catch and fails.
     */
    private void compareCloud(HomeBean result) {
        try {
            List<DeviceBean> deviceList = result.getDeviceList();
            for (DeviceBean item : deviceList) {
                try {
                    if (mDeviceEntity.getDid() == Integer.valueOf(item.getNodeId(), 16)) {
                        mDeviceBean = item;
                        break;
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + item.getNodeId());
                }
            }
            // configLocal runs whether or not a match was found, and it decides what to do from
            // mDeviceBean.
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            super.onFail("", e.getMessage());
        }
    }

    private void configLocal() {
        if (mDeviceBean != null) {
            retryCount = 3;
            renameDeviceBean();
        } else {
            onFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }

    private void renameDeviceBean() {
        TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId())
                .renameMeshSubDev(mDeviceBean.devId, mDeviceEntity.getName(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, "onError: 开始修改名称 失败 error = " + error);
                // With retryCount at 3, the post-decrement test passes for 3, 2 and 1, so the
                // rename is tried up to four times in all before the error is reported.
                if(retryCount -- > 0){
                    renameDeviceBean();
                }else{
                    DeviceRenameManager.super.onFail(code, error);
                }
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 开始修改蓝牙名称 成功");
                uploadProperty();
            }
        });
    }

    /**
     * The upload uses mHomeBean from either overload. On success the entity is saved locally and
     * the inherited success is reported; an upload failure is passed straight on without retry.
     */
    private void uploadProperty() {
        PropertyUploadManager manager = new PropertyUploadManager();
        manager.startUpload(mHomeBean, mDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(entity -> {
                    DeviceRenameManager.super.onSuccess();
                }));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                DeviceRenameManager.super.onFail(errorCode, errorMsg);
            }
        });
    }

}
