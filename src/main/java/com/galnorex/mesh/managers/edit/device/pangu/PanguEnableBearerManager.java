/*
 * Turns a device's bearer setting on or off. startConfig sets the timer period and starts the
 * timer, and each run resends the enable or disable frame to the device. A reply that echoes the
 * request marks the device done and stops the resends. The new bearer value is then written into
 * the entity and saved locally in offline mode. Otherwise it is uploaded to the cloud first and
 * saved only after the upload succeeds.
 */
package com.galnorex.mesh.managers.edit.device.pangu;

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

public class PanguEnableBearerManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private boolean isEnable;

    public void startConfig(DeviceEntity deviceEntity, boolean isEnable, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.isEnable = isEnable;
        registerBus();
        // Set before startTimer, so the first run already uses this period.
        setTimerPeriod(2000);
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum =  / count = " + count);
        // Ten-byte frame whose fourth byte is 1 to enable and 0 to disable. The remaining bytes
        // are zero padding.
        byte[] bytes = new byte[]{ (byte)0xea, (byte)0xab, 0x01,(byte)(isEnable ? 1 : 0),0x00,0x00,0x00,0x00,0x00,0x00, };
        DataModel.sendData(mDeviceEntity.getDid(), bytes,false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int idSrc = event.data.getInt("DeviceIdSrc");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + idSrc);
            byte[] data = event.data.getByteArray("DatagramOctets");
            // The reply must hold at least four bytes, so data[3] below is in bounds.
            if (idSrc != mDeviceEntity.getDid() || data == null || data.length <= 3) return;
            if (reqMap.contains(idSrc)) return;
            // Apart from its first byte, the reply must repeat the request's first four bytes,
            // including the same enable flag. A reply for the opposite setting is therefore
            // rejected.
            if(   data[0] == (byte)0xeb
                    && data[1] == (byte)0xab
                    && data[2] == (byte)0x01
                    && data[3] == (byte)(isEnable ? 1 : 0)
            ) {
                // The device is recorded only on a matching reply. An unrelated packet from it
                // does not block a later valid acknowledgement.
                reqMap.add(idSrc);
            }else return;
            cancelTimerInterval();
            resetCount();
            updateCloudProperty();
        }
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // Set before branching, so both the offline save and the upload carry the new bearer
        // value.
        mDeviceEntity.setBearer(isEnable ? 1 : 0);
        if (GlobalBean.offLineMode) {
            addDispose(DeviceRepository.getInstance()
                    .createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        // Inside a lambda, super still refers to this manager's base class. The
                        // anonymous listener below needs the qualified form instead.
                        super.onSuccess();
                    }));
        } else {
            new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance()
                            .createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                PanguEnableBearerManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    // There is no retry here. An upload failure is reported to the listener at
                    // once, and the local database keeps the old bearer.
                    PanguEnableBearerManager.super.onFail(code, msg);
                }
            });
        }
    }
}
