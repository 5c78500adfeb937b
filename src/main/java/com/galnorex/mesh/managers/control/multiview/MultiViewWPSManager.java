/*
 * Sends a configuration command to one mesh device and, once the device confirms it, records the
 * device as configured in the cloud and in the local database. Online, it first loads the home
 * through the Tuya SDK and looks for the cloud device whose node ID matches the device's did;
 * offline, it goes straight to the local step. The command is sent from base-class timer
 * callbacks, and the reply arrives on the event bus. A success reply cancels the timer and starts
 * the property upload and database save.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MultiViewWPSManager extends RxBusBaseManager {


    private DeviceEntity mDeviceEntity;
    /**
     * Set only on the online path; passed to the property upload.
     */
    private HomeBean mHomeBean;
    /**
     * The cloud device matched in compareCloud; configLocal fails when none matched.
     */
    private DeviceBean mDeviceBean;

    public void startConfig(DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        Log.e(TAG, "startConfig");
        // Registration comes before any command is sent so that replies reach onEvent.
        registerBus();

        if (isOffLine()) {
            localEntry();
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * 物联网获取设备列表
     */
    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(final HomeBean bean) {
                mHomeBean = bean;
                compareCloud(bean);
            }
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求DeviceList失败"+ errorMsg);
                MultiViewWPSManager.super.onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * 对比数据
     */
    private void compareCloud(HomeBean bean) {
        try {
            List<DeviceBean> deviceList = bean.getDeviceList();
            for (DeviceBean entity : deviceList) {
                // Cloud node IDs are hex strings. For example, "1A" matches did 26. Entries whose
                // node ID cannot be parsed are skipped; a null list is caught and reported as
                // PARAMETER_NULL.
                try {
                    if (mDeviceEntity.getDid() == Integer.valueOf(entity.getNodeId(), 16)) {
                        mDeviceBean = entity;
                        break;
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + entity.getNodeId());
                }
            }
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = "+ e.getMessage());
            onFail("PARAMETER_NULL", e.getMessage());
        }
    }

    private void configLocal() {
        if (mDeviceBean != null) {
            localEntry();
        } else {
            onFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }

    /**
     * These values go to the base-class timer as they stand; the command is sent from onTimerRun
     * and a timeout is reported from onTimeUp.
     */
    private void localEntry() {
        // 开始调用本地接口
        setTimerPeriod(12000);
        setTimerCount(2);
        startTimer(10);
    }


    @Override
    protected void onTimerRun(int index, long count) {
        Log.e(TAG, "onTimerRun");
        // 发送给设备的请求，回复在 onEvent 中处理
        byte[] data = {-22, 93, 0};
        DataModel.sendData(mDeviceEntity.getDid(), data, false);
    }

    @Override
    protected void onTimeUp(int index) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + index);
        onFail("TIMEOUT", App.get().getString(R.string.time_out));
    }


    /**
     * 监听返回数据
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {

        int deviceId = event.data.getInt("DeviceIdSrc");
        byte[] data = event.data.getByteArray("DatagramOctets");

        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);

        // Only replies from this device starting with bytes -21 and 93 are handled; the third byte
        // is the result, where 0 means success and anything else fails with CONFIG_FAIL.
        if (null != data && deviceId == mDeviceEntity.getDid()) {
            if (data[0] == -21 && data[1] == 93) {
                // reqMap stops a repeated reply from being handled twice, so it neither restarts
                // the upload nor reports a second result; the timer is cancelled before the result
                // is acted on.
                if (!reqMap.contains(deviceId)) {
                    reqMap.add(deviceId);
                    cancelTimerInterval();
                    if (data[2] == 0) {
                        resetCount();
                        updateCloudProperty();
                    }
                    else {
                        onFail("CONFIG_FAIL", App.get().getString(R.string.time_out));
                    }
                }
            }
        }
    }


    /**
     * 更新云端状态
     */
    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // Set before the upload so the entity passed to it, and later saved, already has config
        // set.
        mDeviceEntity.setConfig(true);
        new PropertyUploadManager().startUpload(mHomeBean, mDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(mDeviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库成功");
                            // The outer class's super is named because a plain onSuccess() here
                            // would call this UploadListener's own onSuccess.
                            MultiViewWPSManager.super.onSuccess();
                        }));
            }

            @Override
            public void onFail(String code, String errorMsg) {
                // retryCount is tested and then decremented, so a count of 2 gives two retries: 2
                // > 0 retries and leaves 1, 1 > 0 retries and leaves 0, and the next failure goes
                // to the base onFail. The qualified super call avoids this listener's own onFail.
                if (retryCount-- > 0) {
                    updateCloudProperty();
                } else {
                    MultiViewWPSManager.super.onFail(code, errorMsg);
                }
            }
        });
    }


}
