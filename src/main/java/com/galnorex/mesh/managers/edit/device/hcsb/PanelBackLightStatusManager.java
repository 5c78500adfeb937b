/*
 * Sets a panel's backlight status for one mesh device and then records the brightness. startConfig
 * stores the inputs and starts the resend timer, onTimerRun sends a six-byte packet, and onEvent
 * accepts the first reply from the target whose first byte is 0x65. updateCloudProperty then saves
 * the value, uploading it first when online. The device only learns whether brightness is zero or
 * not, through a button mask, while the full brightness value is what gets stored.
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

public class PanelBackLightStatusManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private int brightness = 0;

    /**
     * brightness is kept unchanged for storage; only getBrightnessByte reduces it to a mask. The
     * bus is joined before the timer starts so a reply to the first packet is not missed.
     */
    public void startConfig(DeviceEntity deviceEntity, int brightness, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        this.brightness = brightness;

        Log.e(TAG, "startConfig: 配置的按钮数 buttonsNum = " + this.brightness);

        registerBus();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int what, long s) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + brightness + " / count = " + s);
        byte[] sendData = new byte[6];
        sendData[0] = (byte) 0x65;
        sendData[1] = (byte) 4;
        sendData[2] = (byte) 0;
        // Byte 3 holds 0x33 in this packet. The other panel managers put 0x31, 0x32 or 0x34 there
        // with the same surrounding bytes.
        sendData[3] = (byte) 0x33;
        sendData[4] = getBrightnessByte();
        sendData[5] = (byte) 0;
        DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
    }

    /**
     * For nonzero brightness the active button index picks the mask: 1→0x1, 2→0x3, 3→0x7, 4→0xf,
     * 5→0x1f, 6→0x3f. Zero brightness always sends 0.
     */
    private byte getBrightnessByte() {
        // Unlike the enable manager, the mask depends only on getActiveButtonIdx, never on the
        // hardware name. The brightness amount itself is not sent: on a four-button index,
        // brightness 10 and brightness 90 both produce 0xf.
        switch (mDeviceEntity.getActiveButtonIdx()) {
            case 1:
                if (brightness == 0) {
                    return 0;
                }
                return 0x1;
            case 2:
                if (brightness == 0) {
                    return 0;
                }
                return 0x3;
            case 3:
                if (brightness == 0) {
                    return 0;
                }
                return 0x7;
            case 4:
                if (brightness == 0) {
                    return 0;
                }
                return 0xf;
            case 5:
                if (brightness == 0) {
                    return 0;
                }
                return 0x1f;
            case 6:
                if (brightness == 0) {
                    return 0;
                }
                return 0x3f;
        }
        // Any other unlisted index lands here and sends 0, the same as zero brightness.
        return 0;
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

        // Filters out replies from other devices and events that carry no datagram.
        if (data == null || deviceId != mDeviceEntity.getDid()) {
            return;
        }

        // Only byte 0 of the reply is tested. reqMap limits the save to the first acknowledgement
        // from this device.
        if (data[0] == 0x65 && !reqMap.contains(deviceId)) {
            reqMap.add(deviceId);
            cancelTimerInterval();
            resetCount();
            updateCloudProperty();
        }
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // The raw brightness, not the mask, is written to the caller's entity and then persisted.
        mDeviceEntity.setBackLightBrightness(brightness);
        if (GlobalBean.offLineMode) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(id -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        super.onSuccess();
                    }));
        } else {
            // When online, the code uploads first, then saves locally, then reports success. Each
            // upload failure reruns this method while retryCount, checked before its decrement, is
            // above 0, so a count of 1 allows exactly one retry.
            new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(id -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                // The qualified super reaches the manager's onSuccess instead of
                                // the anonymous listener's own method.
                                PanelBackLightStatusManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    if (retryCount-- > 0) {
                        updateCloudProperty();
                    } else {
                        PanelBackLightStatusManager.super.onFail(code, msg);
                    }
                }
            });
        }
    }

}
