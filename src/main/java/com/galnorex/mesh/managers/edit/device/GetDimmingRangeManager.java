/*
 * Reads a device's dimming range over the mesh in two steps, first the max bound and then the min
 * bound, and passes both to the listener. The timer resends the read frame for the current step.
 * onEvent accepts an 0xEB 0x20 reply from the device whose byte 3 matches the step and keeps byte
 * 4 as the value. It then either switches to the min step with a restarted timer or reports both
 * bounds. If the timer runs out in either step, the request fails with the time-out message.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationGetDimmingRangeListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import java.util.HashSet;

public class GetDimmingRangeManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;
    private OperationGetDimmingRangeListener listener;
    /**
     * Holds the max bound between the two steps until the min reply arrives.
     */
    int max = 0;

    /**
     * Steps already answered, so a duplicate reply for a finished step is ignored.
     */
    private HashSet<Step> hashSet = new HashSet<>();

    enum Step {
        max, min
    }

    private Step step = Step.max;


    public void startGet(DeviceEntity deviceEntity, OperationGetDimmingRangeListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        registerBus();
        configLocal();
    }


    private void onLocalFail(String code, String msg) {
        if (this.listener != null) {
            this.listener.onFail(code, msg);
        }
        super.onFail(code, msg);
    }

    private void onLocalSuccess(int max, int min) {
        if (this.listener != null) {
            this.listener.onSuccess(max, min);
        }
        super.onSuccess();
    }


    private void configLocal() {
        setTimerCount(5);
        setTimerPeriod(2000);
        startTimer(5);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + count);
        // The read form of the frame SetDimmingRangeManager writes: byte 3 names the bound the
        // reply carries (0x04 max, 0x02 min, as onEvent reads them).
        byte[] tempData = {(byte) 0xEA, 0x20, 0x00, 0x04};
        if (step == Step.min) {
            tempData[3] = 0x02;
        }
        DataModel.sendData(mDeviceEntity.getDid(), tempData, false);
    }


    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onLocalFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        int deviceId = meshResponseEvent.data.getInt("DeviceIdSrc");
        byte[] opcodes = meshResponseEvent.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        // The length of at least 5 is needed because byte 4 is read; that byte goes through
        // LUtils.getIntByByte with 0 as the second byte.
        if (opcodes != null && (deviceId == mDeviceEntity.getDid()) && opcodes.length >= 5 && ((opcodes[0] & 0xFF) == 0xEB) && (opcodes[1] & 0xFF) == 0x20 && !hashSet.contains(step)) {
            if (step == Step.max && opcodes[3] == 0x04) {
                max = LUtils.getIntByByte(opcodes[4], (byte) 0);
                hashSet.add(step);
                cancelTimerInterval();
                // Switching to min before restarting the timer makes the next ticks send the 0x02
                // form of the frame.
                step = Step.min;
                startTimer(10);
            } else if (step == Step.min && opcodes[3] == 0x02) {
                hashSet.add(step);
                cancelTimerInterval();
                int min = LUtils.getIntByByte(opcodes[4], (byte) 0);
                // Reached only after the max step has set max, since step becomes min only in the
                // branch above.
                onLocalSuccess(max, min);
            }
        }
    }


}
