/*
 * Sets how long a panel's backlight stays on for one mesh device and then records the value.
 * startConfig stores the inputs and starts the resend timer, and onTimerRun sends a five-byte
 * packet that ends with the time. onEvent accepts a reply only if it comes from the target and
 * echoes the same time in byte 4. updateCloudProperty then stores the time, uploading it when
 * online, and saves it locally before reporting success; a timer expiry reports a time-out
 * failure.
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

public class PanelBackLightTimeoutManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private int sleepTime;

    public void startConfig(DeviceEntity deviceEntity, int time, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        this.sleepTime = time;
        Log.e(TAG, "startConfig: 配置的时间 = " + this.sleepTime);
        // Joining the bus before the timer starts lets onEvent catch a reply to the first packet.
        registerBus();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int what, long s) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + sleepTime + " / count = " + s);
        // This packet has five bytes and a different header from the sibling panel managers, which
        // send six bytes starting 0x65. The last byte is the time.
        byte[] sendData = new byte[5];
        sendData[0] = (byte) 0xea;
        sendData[1] = (byte) 0x4b;
        sendData[2] = (byte) 0x01;
        sendData[3] = (byte) 0x01;
        sendData[4] = getSendBytes();
        DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
    }

    /**
     * Only the low eight bits of sleepTime are sent: 60 stays 60, while 300 wraps to 44.
     */
    private byte getSendBytes() {
        return (byte) sleepTime;
    }

    @Override
    protected void onTimeUp(int s) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + s);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        byte[] data = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);

        if (data == null || deviceId != mDeviceEntity.getDid()) {
            return;
        }

        // The length test guards every read up to data[4]. The reply must start 0xEB 0x4B 0x01
        // (byte 3 is not checked), and byte 4 must equal (byte) sleepTime, so a reply echoing a
        // different time keeps the timer resending. Because the cast truncates the same way as the
        // send, a time of 300 matches an echoed 44.
        if (data.length > 4 && data[0] == (byte) 0xEB && data[1] == (byte) 0x4B && data[2] == (byte) 0x01
                && data[4] == (byte) sleepTime
                && !reqMap.contains(deviceId)) {
            reqMap.add(deviceId);
            cancelTimerInterval();
            resetCount();
            updateCloudProperty();
        }
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 更新云端属性成功");
        // The full int is stored, so an out-of-range time is saved as given even though the device
        // received only its low byte.
        mDeviceEntity.setBackLightTimeout(sleepTime);

        if (GlobalBean.offLineMode) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(id -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        super.onSuccess();
                    }));
        } else {
            // Each upload failure reruns this method while retryCount, tested before its
            // decrement, is positive. After that, the failure goes to the manager's onFail through
            // the qualified super.
            new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(id -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                PanelBackLightTimeoutManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    if (retryCount-- > 0) {
                        updateCloudProperty();
                    } else {
                        PanelBackLightTimeoutManager.super.onFail(code, msg);
                    }
                }
            });
        }
    }

}
