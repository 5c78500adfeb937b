/*
 * Reads one device's backlight on/off state over the mesh, then saves it locally and, when online,
 * uploads it to the cloud. startGet registers for bus events, then either starts the polling timer
 * right away (when isOffLine) or first loads the home detail from the cloud SDK and finds the
 * cloud device whose hex node id equals the entity's did. Each timer tick sends the query; onEvent
 * accepts a reply from that device in either of two frame forms, records type and isEnable, stops
 * polling and calls updateCloudProperty. Every result goes through onLocalSuccess or onLocalFail,
 * and isCallback lets only the first of them reach the listener.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GetCommonDeviceBackLightStatusManager extends RxBusBaseManager {

    private OperationBackLightStatusListener listener;

    /**
     * Set by the first onLocalSuccess or onLocalFail, so a later timeout, error or retry cannot
     * report a second result.
     */
    private boolean isCallback = false;
    private boolean isEnable;
    private DeviceEntity mDeviceEntity;
    /**
     * Stays null unless compareCloud finds a matching node id, and configLocal treats null as
     * failure.
     */
    private DeviceBean mDeviceBean;
    /**
     * Kept from getHomeDetail for PropertyUploadManager; it stays null when startGet skipped the
     * cloud lookup.
     */
    private HomeBean mHomeBean;
    /**
     * 2 when the reply came as a 0x91 frame, 1 for an 0xEB 0x51 frame; passed to the listener with
     * isEnable.
     */
    private int type;


    public void startGet(DeviceEntity deviceEntity, OperationBackLightStatusListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        // Registration comes first so onEvent can receive replies as soon as the query goes out.
        registerBus();
        if (isOffLine()) {
            startTimer(10);
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * With no listener nothing happens, not even the base onFail; the base class is told before
     * the listener.
     */
    private void onLocalFail(String code, String msg) {
        if (this.listener != null && !isCallback) {
            isCallback = true;
            super.onFail("", "");
            this.listener.onFail(code, msg);
        }
    }

    private void onLocalSuccess() {
        if (this.listener != null && !isCallback) {
            isCallback = true;
            super.onSuccess();
            this.listener.onSuccess(type, isEnable);
        }
    }


    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        // SDK errors pass their code and message straight to onLocalFail; success moves on to
        // compareCloud.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID)
                .getHomeDetail(new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        mHomeBean = bean;
                        compareCloud(bean);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Log.e(TAG, "onError: 请求DeviceList失败" + errorMsg);
                        onLocalFail(errorCode, errorMsg);
                    }
                });
    }

    private void compareCloud(HomeBean bean) {
        try {
            // Cloud node ids are hex strings: a node id "1A" parses to 26 and matches an entity
            // whose did is 26. Ids that fail to parse are skipped rather than ending the search.
            for (DeviceBean bean1 : bean.getDeviceList()) {
                int nodeIdFromCloud;
                try {
                    nodeIdFromCloud = Integer.valueOf(bean1.getNodeId(), 16);
                } catch (NumberFormatException ignored) {
                    continue;
                }
                if (mDeviceEntity.getDid() == nodeIdFromCloud) {
                    mDeviceBean = bean1;
                    break;
                }
            }
            configLocal();
        } catch (Exception e) {
            Log.e(TAG , ""+e.getMessage() );
            onLocalFail("", e.getMessage());
        }
    }

    private void configLocal() {
        if (mDeviceBean != null) {
            startTimer(10);
        } else {
            onLocalFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        if (count % 2 == 0) {
            // Each tick resends the query to the entity's did until a reply cancels the timer.
            DataModel.sendData(mDeviceEntity.getDid(), new byte[]{}, false);
        } else {
            DataModel.sendData(mDeviceEntity.getDid(), new byte[]{}, false);
        }
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // Ignored if a result was already reported.
        onLocalFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        switch (meshResponseEvent.what) {
            case DATA_RECEIVE_BLOCK:
                int deviceId = meshResponseEvent.data.getInt("DeviceIdSrc");
                byte[] opcodes = meshResponseEvent.data.getByteArray("DatagramOctets");
                Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId );
                // A 0x91 reply carries the state in byte 2 and an 0xEB 0x51 reply carries it in
                // byte 4; only the value 0x01 means enabled. Example: {0x91, x, 0x01} gives type 2
                // and isEnable true. reqMap holds ids already answered, so a repeated reply cannot
                // start a second update.
                if (opcodes != null && (deviceId == mDeviceEntity.getDid()) && (opcodes[0] & 0xFF) == 0x91 && !reqMap.contains(deviceId)) {
                    type = 2;
                    isEnable = (opcodes[2] == 0x01);
                    reqMap.add(deviceId);
                    cancelTimerInterval();
                    resetCount();
                    updateCloudProperty();
                }else if (opcodes != null && (deviceId == mDeviceEntity.getDid())&& (opcodes[0] & 0xFF) == 0xEB && (opcodes[1] & 0xFF) ==0X51 && !reqMap.contains(deviceId)){
                    type = 1;
                    isEnable = (opcodes[4] == 0x01);
                    reqMap.add(deviceId);
                    cancelTimerInterval();
                    resetCount();
                    updateCloudProperty();
                }
                break;
        }
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        mDeviceEntity.setBackLightEnabled(isEnable);
        // In offline mode only the local database is written; otherwise the cloud upload must
        // succeed first. In both paths success is reported only after the local save completes.
        if (GlobalBean.offLineMode) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        onLocalSuccess();
                    }));
        } else {
            new PropertyUploadManager().startUpload(mHomeBean, mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(value -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                onLocalSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    // Each failure decrements retryCount and reruns the whole update while the old
                    // value was positive: with retryCount 2, two failures retry and the third
                    // reaches onLocalFail.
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
