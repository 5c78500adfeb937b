/*
 * Sends a schedule delete command to one device once for each channel, in order, and reports
 * through the inherited OperationListener. Unless isGateway is true, startRemove splits the
 * schedule index into two bytes, registers on the bus and starts a timer for the first channel.
 * Each tick resends the pending channel's frame, and a matching reply cancels the timer and moves
 * on to the next channel. Success is reported once the list is exhausted, and a timeout on any
 * channel fails the whole removal.
 */
package com.galnorex.mesh.managers.remove.schedule;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemoveMultiSendCommandManager extends RxBusBaseManager {

    private List<Integer> channels = new ArrayList<>();
    private DeviceEntity currentEntity;
    private int currentChannel;
    private byte idIndexLow;
    private byte idIndexHeight;
    private byte[] sendDate;

    public void startRemove(int scheduleIndex, DeviceEntity deviceEntity, List<Integer> channels, OperationListener operationListener) {
        this.currentEntity = deviceEntity;
        this.channels.addAll(channels);
        this.listener = operationListener;
        if (isGateway()) {
            super.onSuccess();
        } else {
            // Index 300 (0x12C) gives low byte 44 and high byte 1.
            idIndexLow = (byte) (scheduleIndex & 0xFF);
            idIndexHeight = (byte) ((scheduleIndex >> 8) & 0xFF);
            initEntry();
        }
    }

    private void initEntry() {
        registerBus();
        setTimerPeriod(2000);
        setTimerCount(10);
        processAllEntry();
    }

    private void processAllEntry() {
        if (channels.size() > 0) {
            // Channels are consumed from the front, so only one channel is pending at a time, and
            // each one reuses timer code 10.
            currentChannel = channels.remove(0);
            // command header, channel, schedule id low/high byte
            sendDate = new byte[]{80, 4, 7, (byte) currentChannel, idIndexLow, idIndexHeight};
            startTimer(10);
        } else {
            super.onSuccess();
        }
    }

    @Override
    protected void onTimerRun(int code, long i) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode =  count = " + i);
        DataModel.sendData(currentEntity.getDid(), sendDate, false);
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
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + device);
            // reqMap records channels already confirmed, so a repeated reply cannot advance the
            // list twice; replies from other devices are ignored.
            if (device == currentEntity.getDid() && !reqMap.contains(currentChannel) && msg != null) {
                // The fourth byte must echo the pending channel, so a late reply for an earlier
                // channel does not count.
                if (msg[0] == 80 && msg[1] == 5 && msg[3] == currentChannel) {
                    cancelTimerInterval();
                    reqMap.add(currentChannel);
                    processAllEntry();
                }
            }
        }
    }

}
