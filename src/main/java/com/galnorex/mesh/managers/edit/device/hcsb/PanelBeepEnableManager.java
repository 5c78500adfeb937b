/*
 * Turns a panel's key beep on or off for one mesh device and then records it. startConfig stores
 * the inputs and starts the resend timer, and onTimerRun sends a six-byte packet carrying 1 or 0.
 * onEvent accepts only a data-block event from the target whose datagram starts 0x65 0x02 0x01
 * 0x34. updateCloudProperty then stores the beep flag, uploading it when online, and saves it
 * locally before reporting success. Unlike its sibling managers, it does not retry a failed
 * upload.
 */
package com.galnorex.mesh.managers.edit.device.hcsb;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PanelBeepEnableManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private boolean isEnable;

    /**
     * This must run first, because the timer callbacks and onEvent read mDeviceEntity. Joining the
     * bus before the timer starts lets the first reply be seen.
     */
    public void startConfig(DeviceEntity deviceEntity, boolean isEnable, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        this.isEnable = isEnable;
        registerBus();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int what, long s) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum =  / count = " + s);
        byte[] sendData = new byte[6];
        sendData[0] = (byte) 0x65;
        sendData[1] = (byte) 4;
        sendData[2] = (byte) 0;
        sendData[3] = (byte) 0x34;
        // isEnable becomes 1 or 0 in byte 4. Byte 3 is 0x34, the slot where the other panel
        // managers use 0x31, 0x32 or 0x33.
        sendData[4] = isEnable ? (byte) 1 : 0;
        sendData[5] = (byte) 0;
        DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
    }

    @Override
    protected void onTimeUp(int s) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + s);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // Only DATA_RECEIVE_BLOCK events are examined; other response types are skipped before
        // their data bundle is read.
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int deviceId = event.data.getInt("DeviceIdSrc");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
            byte[] data = event.data.getByteArray("DatagramOctets");

            // Once reqMap holds this device id, every later event from it is dropped before its
            // bytes are inspected, so the save is not started twice.
            if (deviceId != mDeviceEntity.getDid() || data == null || reqMap.contains(deviceId)) {
                return;
            }

            // All four leading reply bytes must match, unlike the managers that check only byte 0.
            // A reply that differs in any of them leaves the timer resending.
            if ((data[0] == 0x65 && data[1] == 0x2 && data[2] == 1 && data[3] == 0x34)) {
                reqMap.add(deviceId);
                cancelTimerInterval();
                resetCount();
                updateCloudProperty();
            }
        }
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // The flag is stored on the caller's entity as an int: 1 for on and 0 for off.
        mDeviceEntity.setBeep(isEnable ? 1 : 0);
        if (GlobalBean.offLineMode) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(id -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        super.onSuccess();
                    }));
        } else {
            new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(id -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                PanelBeepEnableManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    // Any upload failure goes straight to the manager's onFail with the upload's
                    // code and message; retryCount is not consulted here.
                    PanelBeepEnableManager.super.onFail(code, msg);
                }
            });
        }
    }

}
