/*
 * Sets a mesh device's backlight on or off and reports the state that the device answers with.
 * startSet stores the device, the target and the listener and joins the event bus. When
 * isOffLine() is true it goes straight to the send timer; otherwise it first loads the home detail
 * and must find the matching cloud device before sending. Each timer tick sends one of two command
 * packets, and the first matching reply stops the timer, writes the reported state into the entity
 * and saves it, uploading it first unless GlobalBean.offLineMode is set. isCallback lets the
 * listener hear at most one outcome.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationBackLightStatusListener;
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

public class SetCommonDeviceBackLightStatusManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;
    //目标状态
    private boolean targetEnable;

    private OperationBackLightStatusListener listener;
    /**
     * Set by the first success or failure report, so any later report, such as a timeout arriving
     * after a reply, is dropped.
     */
    private boolean isCallback = false;

    /**
     * Registers on the bus before any packet goes out, so a reply can't arrive unheard. On the
     * offline path the cloud lookup is skipped and mDeviceBean is not set.
     */
    public void startSet(DeviceEntity de, boolean targetEnable, OperationBackLightStatusListener listener) {
        this.listener = listener;
        this.mDeviceEntity = de;
        this.targetEnable = targetEnable;

        registerBus();

        if (isOffLine()) {
            startTimer(10);
        } else {
            requestDeviceListInit();
        }
    }


    /**
     * Calls the base failure handler with empty strings and passes the real code and message only
     * to the listener. With no listener, nothing is reported at all, not even to the base class.
     */
    private void onLocalFail(String errorCode, String errorStr) {
        if (listener != null) {
            if (isCallback) {
                return;
            }
            isCallback = true;
            super.onFail("", "");
            listener.onFail(errorCode, errorStr);
        }
    }

    /**
     * Reports type and isEnable as onEvent set them, which is the state in the device's reply
     * rather than targetEnable.
     */
    private void onLocalSuccess() {
        if (listener != null) {
            if (isCallback) {
                return;
            }
            isCallback = true;
            super.onSuccess();
            listener.onSuccess(type, isEnable);
        }
    }


    /**
     * Kept from the home detail request and later handed to PropertyUploadManager. It is not set
     * when startSet takes the offline path.
     */
    private HomeBean mHomeBean;

    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean = bean;
                compareCloud(mHomeBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求DeviceList失败" + errorMsg);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * The cloud device whose node id matches the entity's did; it stays null if the list has no
     * match.
     */
    private DeviceBean mDeviceBean;

    private void compareCloud(HomeBean bean) {
        try {
            // 获取当前网络的所有设备
            List<DeviceBean> deviceBeans = bean.getDeviceList();
            // 遍历 在 找到 当前关注的设备 id
            for (DeviceBean deviceBean : deviceBeans) {
                int tempDid = mDeviceEntity.getDid();
                // Node ids are hex strings, so "1a" matches did 26. A device with a missing or
                // non-hex id is skipped. A null list throws, and the catch below reports it as a
                // failure.
                int nodeDid;
                try {
                    nodeDid = Integer.valueOf(deviceBean.getNodeId(), 16);
                } catch (NumberFormatException ignored) {
                    continue;
                }
                if (tempDid == nodeDid) {
                    mDeviceBean = deviceBean;
                    break;
                }
            }
            // Runs even when the loop found nothing, so a missing device ends in configLocal's
            // failure branch rather than in the catch.
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onLocalFail("", e.getMessage());
        }
    }

    /**
     * Starts sending only once the device is known in the cloud list; otherwise it fails with the
     * parameter message.
     */
    private void configLocal() {
        if (mDeviceBean != null) {
            startTimer(10);
        } else {
            onLocalFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        // Consecutive counts alternate between the 4-byte 0x8f packet (even) and the 5-byte 0xEA
        // 0x51 packet (odd), so counts 0, 1, 2 and 3 send 0x8f, 0xEA, 0x8f, 0xEA. Both packets
        // carry 1 or 0 from targetEnable.
        if (count % 2 == 0) {
            byte[] data = new byte[]{(byte) 0x8f, 2, (byte) (targetEnable ? 1 : 0), 1};
            DataModel.sendData(mDeviceEntity.getDid(), data, false);
        } else {
            byte[] data = new byte[]{(byte) 0xEA, (byte) 0x51, 1, 1, (byte) (targetEnable ? 1 : 0)};
            DataModel.sendData(mDeviceEntity.getDid(), data, false);
        }
    }

    /**
     * Fires only if no matching reply cancelled the timer first; onLocalFail ignores it if a
     * result was already reported.
     */
    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onLocalFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int did = event.data.getInt("DeviceIdSrc");
            byte[] dataCom = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
            // A 0x91 reply carries the state at index 2 and sets type 2, while a 0xEB 0x51 reply
            // carries it at index 4 and sets type 1. Both kinds must come from this device's did.
            if (dataCom != null && did == mDeviceEntity.getDid() && dataCom[0] == (byte) 0x91) {
                // reqMap makes only the first matching reply count. Cancelling the timer and
                // resetting its count stop further sends and the timeout before the save starts.
                if (!reqMap.contains(did)) {
                    type = 2;
                    isEnable = dataCom[2] == 1;
                    reqMap.add(did);
                    cancelTimerInterval();
                    resetCount();
                    updateCloudProperty();
                }
            } else if (dataCom != null && did == mDeviceEntity.getDid() && dataCom[0] == (byte) 0xEB && dataCom[1] == 0x51) {
                if (!reqMap.contains(did)) {
                    type = 1;
                    isEnable = dataCom[4] == 1;
                    reqMap.add(did);
                    cancelTimerInterval();
                    resetCount();
                    updateCloudProperty();
                }
            }
        }
    }

    /**
     * Device-reported state, set by onEvent before updateCloudProperty copies it into the entity.
     */
    private boolean isEnable;

    /**
     * Either 1 or 2 depending on which reply format arrived; it is passed to the listener together
     * with isEnable.
     */
    private int type;

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        mDeviceEntity.setBackLightEnabled(isEnable);
        // In offline mode only the local database is written; otherwise the cloud upload must
        // succeed before the same local save runs.
        if (GlobalBean.offLineMode) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                    //在io线程进行数据请求
                    .subscribeOn(Schedulers.io())
                    //在主线程进行数据更新
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceEntity -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        onLocalSuccess();
                    }));
        } else {
            // A new uploader is made on each attempt, because its onFail retries the whole upload
            // by calling this method again.
            PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
            propertyUploadManager.startUpload(mHomeBean, mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            //在io线程进行数据请求
                            .subscribeOn(Schedulers.io())
                            //在主线程进行数据更新
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(deviceEntity -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                onLocalSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    // retryCount is compared before it is decremented, so a value of 2 gives two
                    // retries, three uploads in all, before the failure is reported.
                    if (retryCount-- > 0) {
                        updateCloudProperty();
                    } else {
                        onLocalFail(code, msg);
                    }
                }
            });
        }
    }
}
