/*
 * Sends a single schedule delete frame to one device and reports through the inherited
 * OperationListener. Unless isGateway is true, startRemove stores the schedule index as two bytes,
 * registers on the bus and starts a timer that resends the frame on each tick. The first matching
 * reply from the device cancels the timer and reports success, and running out of ticks reports
 * TIMEOUT.
 */
package com.galnorex.mesh.managers.remove.schedule;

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

public class ScheduleRemoveNormalSendCommandManager extends RxBusBaseManager {

    private DeviceEntity currentEntity;
    private byte idIndexLow;
    private byte idIndexHeight;
    private byte[] sendDate;

    public void startRemove(int scheduleIndex, DeviceEntity deviceEntity, OperationListener operationListener) {
        this.currentEntity = deviceEntity;
        this.listener = operationListener;
        if (isGateway()) {
            super.onSuccess();
        } else {
            // Low byte first: index 513 (0x201) gives low byte 1 and high byte 2.
            idIndexLow = (byte) (scheduleIndex & 0xFF);
            idIndexHeight = (byte) ((scheduleIndex >> 8) & 0xFF);
            initEntry();
        }
    }

    private void initEntry() {
        registerBus();
        setTimerPeriod(1500);
        setTimerCount(10);
        sendDate = getSendByteNormalDevice();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int code, long i) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode =  count = " + i);
        DataModel.sendData(currentEntity.getDid(), sendDate, true);
    }


    /**
     * The frame is a two-byte header followed by the low and high index bytes set in startRemove,
     * so it must be built after they are assigned.
     */
    private byte[] getSendByteNormalDevice() {
        return new byte[]{-123, 2, idIndexLow, idIndexHeight};
    }

    @Override
    protected void onTimeUp(int code) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + code);
        super.onFail("TIMEOUT", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent params) {
        if (params.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int device = params.data.getInt("DeviceIdSrc");
            byte[] msg = params.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + device + " / data = " + BinaryUtils.bytesToHexString(msg));
            if (msg != null) {
                // reqMap holds the device id once a reply has been accepted, so a duplicate reply
                // cannot report success a second time.
                if (device == currentEntity.getDid() && !reqMap.contains(device)) {
                    if (msg[0] == -91 && msg[1] == 3) {
                        cancelTimerInterval();
                        reqMap.add(device);
                        super.onSuccess();
                    }
                }
            }
        }
    }

}
