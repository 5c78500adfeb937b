/*
 * Turns the timer of one switch index on a remote on or off, sending a short frame again on each
 * timer tick until the remote answers or the timer ends. set stores the remote, switch index and
 * enable value, registers on the bus and starts the timer. onEvent ends with success on the first
 * matching reply, and onTimeUp reports a timeout.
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

public class RemoteEnableTimerByBleManager extends RxBusBaseManager {
    private DeviceEntity remoteEntity;
    private int swIndex;
    private int enable;

    public void set(DeviceEntity remote, int swIndex, int enable, OperationListener listener) {
        this.listener = listener;
        remoteEntity = remote;
        this.swIndex = swIndex;
        this.enable = enable;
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
        // Layout after the 0xB6 0x03 0x03 header: switch index, then enable; both ints are cut to
        // their low byte.
        byte[] bytes = new byte[]{(byte)0xB6, (byte)0x03, (byte)0x03, (byte)swIndex, (byte)enable};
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
            // A matching reply must have at least five bytes, though only the first three are
            // compared.
            if (DatagramOctets.length < 5) {
                return;
            }
            // No status byte is read: any reply with header 0xB6 0x03 0x04 counts as success.
            // onFail is reached only through a failed initHandler or the timeout.
            if (DatagramOctets[0] == (byte)0xB6 && DatagramOctets[1] == 0x03 && DatagramOctets[2] == 0x04) {
                reqMap.add(deviceID);
                cancelTimerInterval();
                super.onSuccess();
            }
        }
    }

}
