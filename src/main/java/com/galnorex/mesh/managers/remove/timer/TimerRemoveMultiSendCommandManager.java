/*
 * Removes one timer from a single mesh device, one channel at a time. For each channel a five-byte
 * command is sent on the inherited timer until the device acknowledges it. The next channel is
 * sent only after that; when none are left, the inherited onSuccess reports success. Gateway
 * devices succeed at once without sending, and a timeout fails the whole removal.
 */
package com.galnorex.mesh.managers.remove.timer;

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

public class TimerRemoveMultiSendCommandManager extends RxBusBaseManager {

    /**
     * Payload for the current channel, rebuilt per channel and resent by onTimerRun.
     */
    private byte[] sendDate;
    private DeviceEntity currentEntity;
    private List<Integer> channels = new ArrayList<>();

    private byte idIndexLow;

    private byte idIndexHeight;

    private int currentChannel;

    public TimerRemoveMultiSendCommandManager() {
    }

    /**
     * Keeps the device, the channel queue and the listener, then either succeeds straight away for
     * a gateway or starts sending.
     */
    public void startRemove(int timerId, DeviceEntity entity, List<Integer> _channels, OperationListener _listener) {
        currentEntity = entity;
        channels.addAll(_channels);
        listener = _listener;
        if (isGateway()) {
            super.onSuccess();
        } else {
            // The timer id is split little-endian: 300 (0x12C) gives a low byte 0x2C and a high
            // byte 0x01.
            idIndexLow = (byte) (timerId & 0xFF);
            idIndexHeight = (byte) (timerId >> 8 & 0xFF);
            initEntry();
        }
    }

    private void initEntry() {
        registerBus();
        setTimerPeriod(1000);
        setTimerCount(5);
        processAllEntry();
    }

    private void processAllEntry() {
        if (channels.size() > 0) {
            // Channels are taken from the front in the order the caller built them, duplicates
            // included.
            currentChannel = channels.remove(0);
            sendDate = new byte[]{87, 3, (byte) currentChannel, idIndexLow, idIndexHeight};
            startTimer(10);
        } else {
            //发送结束
            super.onSuccess();
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode =  count = " + count);
        DataModel.sendData(currentEntity.getDid(), sendDate, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // One timeout fails the device as a whole, and the remaining channels are never sent.
        super.onFail("TIMEOUT", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int src = event.data.getInt("DeviceIdSrc");
            byte[] opcodes = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + src);
            if (src == currentEntity.getDid()) {
                if (opcodes != null) {
                    // Only replies from the current device count. A reply is taken either as an
                    // echo naming the current channel at byte 3, only while that channel isn't in
                    // reqMap, or as the other acknowledgement form naming the current channel at
                    // byte 3.
                    if ((!reqMap.contains(currentChannel) && opcodes[0] == 0x58 && opcodes[1] == 0x04 && opcodes[3] == currentChannel)
                            || (opcodes[0] == 0x50 && opcodes[1] == 0x05 && opcodes[2] == 0x58 && opcodes[3] == currentChannel)) {
                        // Retries stop before the next channel is queued, and the channel is
                        // recorded so that a later echo naming it is not accepted again.
                        cancelTimerInterval();
                        reqMap.add(currentChannel);
                        processAllEntry();
                    }

                }

            }
        }
    }
}
