/*
 * Writes a heartbeat period to one device. startConfig splits the period into two bytes, and the
 * timer sends 0x69 0x03 0x01 followed by the low byte and then the high byte to the device's did.
 * A reply from that did that starts with 0x69 0x03 0x02 stops the timer, resets the count and
 * reports success; a time-out reports failure. EditHeartbeatPeriodLogicEntryManager creates one
 * instance per device.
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
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

/**
 * 发送心跳周期
 */
public class HeartbeatPeriodSendCommandByBleManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private byte idIndexLow, idIndexHeight;
    public void startConfig(DeviceEntity mDeviceEntity, int period, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = mDeviceEntity;
        // The low byte goes first: a period of 300 (0x012C) becomes idIndexLow 0x2C and
        // idIndexHeight 0x01. Only 16 bits are kept, so 70000 (0x11170) is sent as 0x70, 0x11.
        this.idIndexLow = (byte) (period & 0XFF);
        this.idIndexHeight = (byte) (period >> 8 & 0XFF);
        setTimerCount(3);
        setTimerPeriod(2000);
        registerBus();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum =  / count = " + count);
        byte[] value = new byte[]{
                (byte) 0x69,
                (byte) 0x03,
                (byte) 0x01,
                idIndexLow,
                idIndexHeight
        };
        DataModel.sendData(mDeviceEntity.getDid(), value, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent rEvent) {
                if (rEvent.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            Bundle data = rEvent.data;
            int deviceId = data.getInt("DeviceIdSrc");
            byte[] bytes = data.getByteArray("DatagramOctets");

            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId + " value = " + BinaryUtils.bytesToHexString(bytes));

            // The did check ignores replies from other nodes, and reqMap stops a second matching
            // reply from calling onSuccess again.
            if (deviceId == mDeviceEntity.getDid() && bytes != null && !reqMap.contains(deviceId) && bytes.length >= 3) {
                if (bytes[0] == 0x69 &&  bytes[1] == 0x03 && bytes[2] == 0x02) {
                    reqMap.add(deviceId);
                    cancelTimerInterval();
                    resetCount();
                    onSuccess();
                }
            }
        }
    }
}
