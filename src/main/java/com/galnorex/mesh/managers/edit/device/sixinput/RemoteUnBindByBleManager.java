/*
 * Clears the binding of one switch index on a remote by sending the bind frame with zeroed target
 * fields, repeated on each timer tick until the remote answers or the timer ends. unbind stores
 * the remote and switch index, registers on the bus and starts the timer. onEvent cancels the
 * timer on a matching reply and reports success or failure from the status byte, and onTimeUp
 * reports a timeout.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

public class RemoteUnBindByBleManager extends RxBusBaseManager {
    private DeviceEntity remoteEntity;
    private int swIndex;

    public void unbind(DeviceEntity remote, int swIndex, OperationListener listener) {
        this.listener = listener;
        remoteEntity = remote;
        this.swIndex = swIndex;
        registerBus();
        if (initHandler()) {
            configLocal();
        } else {
            onFail("", "");
        }
    }

    private void configLocal() {
        setTimerCount(5);
        setTimerPeriod(2000);
        startTimer(10 + 0);
    }

    @Override
    protected void onTimerRun(int type, long currentTimerCount) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + currentTimerCount);
        // The layout is the same 0x9B 0x06 0x01 frame as in RemoteBindByBleManager, with both
        // rcIndex bytes and both destination bytes set to zero.
        byte[] bytes = new byte[]{(byte)0x9B, (byte)0x06, (byte)0x01, (byte)swIndex, (byte)0x00, (byte)0x00,(byte)0x00,(byte)0x00};
        DataModel.sendData(remoteEntity.getDid(), bytes, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        super.onFail("", App.get().getString(R.string.time_out));
    }


    @Subscribe
    public void onEvent(MeshResponseEvent response) {
        if (response.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            //获取设备ID
            int deviceID = response.data.getInt("DeviceIdSrc");
            //获取DATA
            byte[] DatagramOctets = response.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceID);
            if (DatagramOctets == null || deviceID != remoteEntity.getDid()) {
                return;
            }
            if (DatagramOctets.length < 4) {
                return;
            }
            // Replies are matched exactly as in RemoteBindByBleManager, by header 0xB0 0x02 with
            // the status at index 3, so a bind reply and an unbind reply from the same remote look
            // the same here.
            if (DatagramOctets[0] == (byte)0xB0 && DatagramOctets[1] == 0x02) {
                reqMap.add(deviceID);
                cancelTimerInterval();
                if (DatagramOctets[3] == (byte) 1) {
                    super.onSuccess();
                } else {
                    super.onFail("CONFIG_FAIL", App.get().getString(R.string.fail_device_response_not_success));
                }
            }
        }
    }

}
