/*
 * Requests a heartbeat period from one mesh device and waits for the answer on the event bus. The
 * timer resends the request until a reply from the same device starts with 0x69 0x03 0x04. Bytes 3
 * and 4 of that reply are combined by LUtils.getIntByByte and passed to the GetHeartbeatListener.
 * A time-out reports failure through both the base onFail and this listener.
 */
package com.galnorex.mesh.managers.edit.device.heartbeat;

import android.os.Bundle;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.GetHeartbeatListener;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

/**
 * 获取心跳周期
 */
public class GetHeartbeatPeriodSendCommandByBleManager extends RxBusBaseManager {

    private int deviceId;
    private GetHeartbeatListener listener;

    public void startConfig(int deviceId, GetHeartbeatListener listener) {
        this.listener = listener;
        this.deviceId = deviceId;
        setTimerCount(3);
        setTimerPeriod(2000);
        registerBus();
        // The bus is registered before the timer starts, so a reply to the first send is not lost.
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum =  / count = " + count);
        byte[] value = new byte[]{
        };
        DataModel.sendData(deviceId, value, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
        if(listener != null){
            listener.onFail("", App.get().getString(R.string.time_out));
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent rEvent) {
                if (rEvent.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            Bundle data = rEvent.data;
            int deviceId = data.getInt("DeviceIdSrc");
            byte[] bytes = data.getByteArray("DatagramOctets");

            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId + " value = " + BinaryUtils.bytesToHexString(bytes));

            // The length must be at least 5 because bytes 3 and 4 are read. reqMap stops a
            // repeated reply from being reported twice.
            if (deviceId == this.deviceId && bytes != null && !reqMap.contains(deviceId) && bytes.length >= 5) {
                if (bytes[0] == 0x69 && bytes[1] == 0x03 && bytes[2] == 0x04) {
                    reqMap.add(deviceId);
                    // Cancelling the timer here stops further resends once a matching reply has
                    // been accepted.
                    cancelTimerInterval();
                    onSuccess();
                    if(listener != null){
                        listener.onSuccess(LUtils.getIntByByte(bytes[3], bytes[4]), 0);
                    }
                }
            }
        }
    }
}
