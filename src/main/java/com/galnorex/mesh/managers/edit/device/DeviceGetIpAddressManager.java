/*
 * Asks one mesh device for its IP address and hands back the entity with the address filled in.
 * startSync registers for mesh replies and starts a 10-count timer whose ticks send a three-byte
 * query; the offline and online branches both reach the same timer start. The first long-enough
 * reply from that device stops the timer, copies four address bytes into the entity and reports
 * it, while a time-out reports failure.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OnResultDeviceEntityListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

public class DeviceGetIpAddressManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    /**
     * This field hides the inherited listener, so the caller's OnResultDeviceEntityListener is
     * reached only through onLocalSuccess and onLocalFail.
     */
    private OnResultDeviceEntityListener listener;
    private byte[] ip = new byte[4];

    public DeviceGetIpAddressManager() {
    }

    public void startSync(DeviceEntity deviceEntity, OnResultDeviceEntityListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        Log.e(TAG, "startConfig: 开始同步");
        registerBus();
        if (isOffLine()) {
            this.startTimer(10);
        } else {
            configLocal();
        }
    }

    private void configLocal() {
        this.startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = "  + " / count = " + count);
        byte[] data = new byte[3];
        data[0] = (byte) 0xEA;
        data[1] = (byte) 0x77;
        data[2] = (byte) 0x01;
        DataModel.sendData(mDeviceEntity.getDid(), data, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onLocalFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int did = event.data.getInt("DeviceIdSrc");
            final byte[] data = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
            if (data != null && did == mDeviceEntity.getDid()) {
                if (data[0] == (byte) 0xEB && data[1] == (byte) 0x77 && data[2] == (byte)0x01) {
                    if (!reqMap.contains(did)) {
                        // A reply of seven bytes or fewer is ignored without being recorded, so
                        // the timer keeps resending. For a longer reply, data[3] to data[6] become
                        // ip[0] to ip[3].
                        if (data.length > 6) {
                            reqMap.add(did);
                            cancelTimerInterval();
                            ip[0] = data[3];
                            ip[1] = data[4];
                            ip[2] = data[5];
                            ip[3] = data[6];
                            resetCount();
                            updateCloudProperty();
                        }
                    }
                }
            }
        }
    }

    private void updateCloudProperty() {
        // The entity gets this manager's own ip array, not a copy, so later writes to ip would
        // show in the entity.
        mDeviceEntity.ipAddress = ip;
        onLocalSuccess();
    }

    private void onLocalSuccess() {
        if (listener != null) {
            listener.onResult(mDeviceEntity);
        }
        super.onSuccess();
    }

    /**
     * On failure the listener hears onFail and then onResult with the entity, whose address this
     * run has not set.
     */
    private void onLocalFail(String errorCode, String errorMsg) {
        if (listener != null) {
            listener.onFail(errorCode, errorMsg);
        }
        if (listener != null) {
            listener.onResult(mDeviceEntity);
        }
        super.onFail(errorCode, errorMsg);
    }
}
