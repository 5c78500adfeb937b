/*
 * Sends one enable or disable command for a schedule index to a single mesh device and waits for
 * its acknowledgement. startEnable stores the index bytes and the flag, and initEntry builds the
 * packet once and starts the base timer, whose ticks resend it. The first matching reply stops
 * resending and reports success or failure from its status byte. If no reply stops the timer
 * first, onTimeUp reports a timeout.
 */
package com.galnorex.mesh.managers.edit.schedule;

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

public class ScheduleEnableNormalSendCommandManager extends RxBusBaseManager {
    private DeviceEntity currentEntity;
    private byte[] sendDate;
    private byte idIndexLow;
    private byte idIndexHeight;
    private boolean isEnable;

    public void startEnable(int indexId,
                            DeviceEntity entity, boolean isEnable, OperationListener listener) {
        this.currentEntity = entity;
        this.listener = listener;
        // The index is split into a low and a high byte, e.g. 300 (0x012C) gives 0x2C and 0x01.
        this.idIndexLow = (byte) (indexId &0xFF);
        this.idIndexHeight = (byte) ((indexId >> 8)&0xFF);
        this.isEnable = isEnable;
        initEntry();
    }

    private void initEntry() {
        registerBus();
        setTimerPeriod(2000);
        setTimerCount(10);
        // Built before the timer starts, so every tick sends the same bytes.
        sendDate = getSendByteNormalDevice();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode = " + " count = " + count);
        DataModel.sendData(currentEntity.getDid(), sendDate, false);
    }

    private byte[] getSendByteNormalDevice() {
        // Layout is header 0x84 0x03, index low, index high, then 1 to enable or 0 to disable.
        return new byte[]{
                ((byte) 0x84), 0x03, idIndexLow, idIndexHeight, (byte) (isEnable ? 1 : 0)
        };
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // Reached when no accepted reply cancelled the timer; failure code is TIMEOUT.
        onFail("TIMEOUT", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int devId = event.data.getInt("DeviceIdSrc");
            byte[] data = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + devId + " / data = " + BinaryUtils.bytesToHexString(data));
            if (data != null && devId == currentEntity.getDid()
                    && !reqMap.contains(devId)
                    && data[0] == ((byte) 0xA4) && data[1] == 0x03) {
                // Accepted replies come from this device with header 0xA4 0x03; the device id goes
                // into reqMap so later duplicates are skipped.
                cancelTimerInterval();
                reqMap.add(devId);
                // Byte 4 is the status: 0x01 reports success, and any other value fails with an
                // empty code and message.
                if (data[4] == 0x01) {
                    onSuccess();
                } else {
                    onFail("", "");
                }
            }
        }
    }
}
