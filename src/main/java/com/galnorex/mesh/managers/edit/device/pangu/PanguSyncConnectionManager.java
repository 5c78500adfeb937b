/*
 * Reads a device's connection state over the mesh and stores it when it has changed. startSync
 * records the state the entity held at the start and starts a timer whose runs resend a three-byte
 * query. The first matching reply stops the timer and supplies the new state. If the state
 * differs, it is saved locally in offline mode, or uploaded and then saved. If it matches, the
 * sync succeeds with nothing written. Results pass through onLocalSuccess and onLocalFail, which
 * notify this class's own listener before calling the base class.
 */
package com.galnorex.mesh.managers.edit.device.pangu;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OnResultDeviceEntityListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PanguSyncConnectionManager extends RxBusBaseManager {

    private byte srcConnectState;
    private byte connection;
    private DeviceEntity mDeviceEntity;
    /**
     * This field hides the base class's listener field, so the base class cannot reach this one.
     * It is called only from onLocalSuccess and onLocalFail.
     */
    private OnResultDeviceEntityListener listener;

    public void startSync(DeviceEntity deviceEntity, OnResultDeviceEntityListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        // This snapshot is compared with the reply to decide whether anything needs saving.
        this.srcConnectState = deviceEntity.getConnectState();
        Log.e(TAG, "startConfig: 开始同步");
        registerBus();
        // Both branches start the same timer, because configLocal does nothing besides startTimer.
        if (isOffLine()) {
            startTimer(10);
        } else {
            configLocal();
        }
    }

    private void configLocal() {
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum =  / count = " + count);
        byte[] bytes = new byte[]{ (byte)0xea,0x77,0x07};
        DataModel.sendData(mDeviceEntity.getDid(), bytes,false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // Goes through onLocalFail, so the result listener hears about the timeout as well as the
        // base class.
        onLocalFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int idSrc = event.data.getInt("DeviceIdSrc");
            byte[] data = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + idSrc);
            // A valid reply needs at least four bytes: three header bytes and the state byte read
            // below.
            if (data == null || idSrc != mDeviceEntity.getDid() || data.length <= 3) return;
            if (   data[0] != (byte)0xeb
                    || data[1] != (byte)0x77
                    || data[2] != 0x07) return;
            // A duplicate reply from the same device is ignored, so the save or upload runs at
            // most once.
            if (reqMap.contains(idSrc)) return;
            reqMap.add(idSrc);
            cancelTimerInterval();
            // The connection state follows the three header bytes
            connection = data[3];
            resetCount();
            updateCloudProperty();
        }
    }

    private void updateCloudProperty() {
        // For example, if the stored state was 0 and the reply carries 1, the entity is updated
        // and saved. If both are 1, nothing is written and success is reported.
        if (srcConnectState != connection) {
            Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
            // Updated before branching, so both the offline save and the upload carry the new
            // state.
            mDeviceEntity.setConnectState(connection);
            if (GlobalBean.offLineMode) {
                addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(mDeviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库成功");
                            onLocalSuccess();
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
                                    onLocalSuccess();
                                }));
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        // Upload failure is not retried, and the entity was updated in memory but
                        // not saved to the database.
                        onLocalFail(code, msg);
                    }
                });
            }
        } else {
            Log.e(TAG, "updateCloudProperty: Pangu连接状态没有变化，直接返回");
            onLocalSuccess();
        }
    }

    private void onLocalSuccess() {
        if (listener != null) {
            // The listener gets the entity after any save, so it sees the state just read.
            listener.onResult(mDeviceEntity);
        }
        super.onSuccess();
    }

    /**
     * The listener receives onFail only, so a failed sync never goes on as a read state.
     */
    private void onLocalFail(String errorCode,String errorMsg) {
        if (listener != null) {
            listener.onFail(errorCode, errorMsg);
        }
        super.onFail(errorCode, errorMsg);
    }
}
