/*
 * Sets the back light of one mesh device on or off, then records the new state on the device
 * entity. Both start methods store the target, register for mesh replies and start a 10-count
 * timer whose ticks send the command frame. The first matching reply from that device stops the
 * timer and runs updateCloudProperty, which saves the entity locally in offline mode, or uploads
 * it first and saves it on success. A time-out, or an upload that still fails after its retries,
 * ends in the inherited onFail.
 */
package com.galnorex.mesh.managers.edit.device;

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

public class BackLightEnableManager extends  RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private boolean isEnable;
    private int channel;
    private boolean isVertical = false;

    public BackLightEnableManager() {
    }

    public void startConfig(DeviceEntity deviceEntity, int channel,boolean isEnable, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.isEnable = isEnable;
        this.channel = channel;
        registerBus();
        startTimer(10);
    }

    /**
     * Vertical mode always sends on channel 1, but later records the result in the left back light
     * field.
     */
    public void startConfigVertical(DeviceEntity deviceEntity, boolean isEnable, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.isEnable = isEnable;
        this.isVertical = true;
        this.channel = 1;
        registerBus();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = "  + " / count = " + count);
        // The frame is five bytes: two fixed header bytes, the channel, a constant 1, then 1 to
        // enable or 0 to disable. For example, channel 2 enabled sends EA 51 02 01 01.
        byte[] data = new byte[5];
        data[0] = (byte) 0xEA;
        data[1] = (byte) 0x51;
        data[2] = (byte) channel;
        data[3] = 0X01;
        data[4] = getBrightnessByte();
        DataModel.sendData(mDeviceEntity.getDid(), data, false);
    }
    private byte getBrightnessByte() {
        return (byte) (isEnable ? 0X01 : 0X00);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int did = event.data.getInt("DeviceIdSrc");
        final byte[] data = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
        // Only replies from the configured device that start with EB 51 count, and reqMap stops a
        // second copy of the reply from starting another update.
        if (data != null && did == mDeviceEntity.getDid()) {
            if (data[0] == (byte) 0xEB && data[1] == (byte) 0x51) {
                if (!reqMap.contains(did)) {
                    reqMap.add(did);
                    cancelTimerInterval();
                    resetCount();
                    updateCloudProperty();
                }
            }
        }
    }

    /**
     * The mode decides which field changes: vertical always sets the left light; otherwise channel
     * 2 sets the left light and channel 1 the right. Any other channel changes neither field but
     * is still saved and uploaded.
     */
    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        if(isVertical){
            mDeviceEntity.setLeftBackLight(isEnable ? 1 : 0);
        }else{
            if(channel == 2){
                mDeviceEntity.setLeftBackLight(isEnable ? 1 : 0);
            }else if(channel == 1){
                mDeviceEntity.setRightBackLight(isEnable ? 1 : 0);
            }
        }
        if(GlobalBean.offLineMode){
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(entity -> {
                Log.e(TAG, "onSuccess: 保存本地数据库成功" );
                super.onSuccess();
            }));
        }else{
            PropertyUploadManager manager = new PropertyUploadManager();
            manager.startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(entity -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功" );
                        BackLightEnableManager.super.onSuccess();
                    }));
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    // Each upload failure decrements retryCount and reruns the whole update while
                    // the value before the decrement was above zero, so a start value of n allows
                    // n extra attempts before failing.
                    if(retryCount -- > 0){
                        updateCloudProperty();
                    }else{
                        BackLightEnableManager.super.onFail(errorCode,errorMsg);
                    }
                }
            });
        }
    }

}
