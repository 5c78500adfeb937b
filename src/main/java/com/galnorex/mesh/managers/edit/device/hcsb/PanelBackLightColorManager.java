/*
 * Pushes a panel backlight color value to one mesh device and then records it. startConfig stores
 * the device, color and listener, joins the event bus and starts the base timer. Each onTimerRun
 * call sends a six-byte packet carrying the color. onEvent waits for a reply from that device
 * whose first byte is 0x65. updateCloudProperty then saves the color, uploading it first when
 * online, and reports success; if the timer runs out first, onTimeUp reports a time-out failure
 * through onFail.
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

public class PanelBackLightColorManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private int color;

    /**
     * Must be called before anything else, since onTimerRun and onEvent both read mDeviceEntity.
     * Joining the bus before the timer starts lets onEvent see a reply to the very first packet.
     */
    public void startConfig(DeviceEntity deviceEntity, int color, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        this.color = color;
        Log.e(TAG, "startConfig: 配置的颜色 = " + this.color);
        registerBus();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int what, long s) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + color + " / count = " + s);
        // Bytes 0 to 2 and 5 are fixed. Byte 3 holds 0x32, where the sibling panel managers put
        // 0x31, 0x33 or 0x34 in the same layout.
        byte[] sendData = new byte[6];
        sendData[0] = (byte) 0x65;
        sendData[1] = (byte) 4;
        sendData[2] = (byte) 0;
        sendData[3] = (byte) 0x32;
        sendData[4] = getSendBytes();
        sendData[5] = (byte) 0;
        DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
    }

    /**
     * Keeps only the low eight bits of color, so values above 255 wrap: 300 becomes 44 and 256
     * becomes 0.
     */
    private byte getSendBytes() {
        return (byte) color;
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

        // Ignores replies from other devices and events with no datagram, so this manager only
        // reacts to its own target.
        if (data == null || deviceId != mDeviceEntity.getDid()) {
            return;
        }

        // Only byte 0 of the reply is tested. reqMap makes the acknowledgement count once: later
        // 0x65 replies from the same device do nothing, so the upload and save are not run twice.
        if (data[0] == 0x65 && !reqMap.contains(deviceId)) {
            reqMap.add(deviceId);
            cancelTimerInterval();
            resetCount();
            updateCloudProperty();
        }
    }

    /**
     * The color is written into the caller's entity before it is persisted. Offline, the entity is
     * only saved locally. Online, it is uploaded first and saved locally only after the upload
     * succeeds, and success is reported after the local save.
     */
    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        mDeviceEntity.setBackLightColorId(color);
        if (GlobalBean.offLineMode) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(id -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        super.onSuccess();
                    }));
        } else {
            // On each upload failure the whole method runs again while retryCount is positive, and
            // the count is decremented after the test. Starting at 2, that gives two retries, and
            // a third failure goes to onFail.
            new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(id -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                // The qualified super is needed because, inside the anonymous
                                // listener, an unqualified onSuccess would call the listener's own
                                // method.
                                PanelBackLightColorManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    if (retryCount-- > 0) {
                        updateCloudProperty();
                    } else {
                        PanelBackLightColorManager.super.onFail(code, msg);
                    }
                }
            });
        }
    }

}
