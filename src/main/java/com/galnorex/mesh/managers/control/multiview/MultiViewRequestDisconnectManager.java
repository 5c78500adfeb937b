/*
 * Polls a mesh device with empty messages until it replies, then reports the result that the reply
 * carries. startDisconnect registers for replies and starts the timer with 10, without setting a
 * timer count first, and each tick sends an empty payload to the device's did. onEvent takes the
 * first reply from that device that starts with 0xEB 0x77 0x08, stops the timer and reads byte 3.
 * If no reply arrives in time, onTimeUp reports a timeout.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

public class MultiViewRequestDisconnectManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;

    public void startDisconnect(DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        registerBus();
        init();
    }

    private void init() {
        try {
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            onFail("", e.getMessage());
        }
    }


    private void configLocal() {
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中" + count);
        // Every tick sends the same empty payload.
        DataModel.sendData(mDeviceEntity.getDid(), new byte[]{}, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        byte[] bytes = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        if (bytes != null && deviceId == mDeviceEntity.getDid()) {
            if (bytes[0] == (byte) 0xEB
                    && bytes[1] == (byte) 0x77
                    && bytes[2] == 0x08
            ) {
                // Keyed by deviceId, so any later matching reply is ignored.
                if (!reqMap.contains(deviceId)) {
                    reqMap.add(deviceId);
                } else {
                    return;
                }
                cancelTimerInterval();
                // 0x01 means success, and 0x00 means failure with an empty code and message; any
                // other value stops the timer without calling either.
                if (bytes[3] == 0x01) {
                    super.onSuccess();
                } else if (bytes[3] == 0x00) {
                    super.onFail("", "");
                }
            }
        }

    }


}
