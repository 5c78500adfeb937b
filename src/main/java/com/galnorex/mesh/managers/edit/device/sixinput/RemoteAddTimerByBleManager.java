/*
 * Adds a timer to one switch index of a remote over the mesh, resending a fixed frame on each
 * timer tick until the remote answers or the timer ends. add stores the remote and timer settings,
 * registers on the bus and starts the timer. onEvent cancels the timer on a matching reply and
 * reports success when the status byte is 1, failure otherwise, and onTimeUp reports a timeout.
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

public class RemoteAddTimerByBleManager extends RxBusBaseManager {
    private DeviceEntity remoteEntity;
    private int swIndex;
    private int hour;
    private int min;
    private int state;
    private int enable;

    /**
     * hour, min, state and enable are stored as ints, and each is cut to its low byte when the
     * frame is built, so only values within 0..255 are sent unchanged.
     */
    public void add(DeviceEntity remote, int swIndex, int hour, int min, int state, int enable, OperationListener listener) {
        this.listener = listener;
        remoteEntity = remote;
        this.swIndex = swIndex;
        this.hour = hour;
        this.min = min;
        this.state = state;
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
        // Layout after the 0xB6 0x08 0x01 header: switch index, hour, minute, a zero byte, state,
        // enable and a final zero byte.
        byte[] bytes = new byte[]{(byte)0xB6, (byte)0x08, (byte)0x01, (byte)swIndex, (byte)hour,(byte)min,(byte)0x00,(byte)state,(byte)enable,(byte)0x00};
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
            // The status sits at index 3, so four bytes are the minimum and shorter replies are
            // ignored.
            if (DatagramOctets.length < 4) {
                return;
            }
            if (DatagramOctets[0] == (byte)0xB6 && DatagramOctets[1] == 0x02 && DatagramOctets[2] == 0x02) {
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
