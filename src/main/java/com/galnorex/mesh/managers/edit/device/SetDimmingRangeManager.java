/*
 * Writes one bound of a device's dimming range, the maximum or the minimum, by resending a command
 * on a timer until the device confirms that same bound. startSet takes a percentage and scales it
 * to 0–255, while startTureSendValue sends the value unchanged; both register on the bus and start
 * the timer. A confirming reply stops the timer and reports success through the base class, and
 * running out of ticks reports a timeout.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

public class SetDimmingRangeManager extends RxBusBaseManager {

    private boolean isMax;
    private DeviceEntity mDeviceEntity;
    private int value;

    public void startSet(boolean isMax, int value, DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        this.isMax = isMax;
        // Converts a percentage to the byte range: 50 gives round(127.5) = 128, and 100 gives 255,
        // which the cast in the packet sends as 0xFF.
        this.value = Math.round(value / 100f * 255f);
        this.mDeviceEntity = deviceEntity;
        registerBus();
        configLocal();
    }

    public void startTureSendValue(boolean isMax, int value, DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        this.isMax = isMax;
        // No scaling here, and the later byte cast keeps only the low 8 bits, so 300 would go out
        // as 44.
        this.value = value;
        this.mDeviceEntity = deviceEntity;
        registerBus();
        configLocal();
    }

    private void configLocal() {
        setTimerCount(5);
        setTimerPeriod(2000);
        startTimer(5);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + count);
        byte[] cmdChangeMin = {(byte) 0xEA, 0x20, 1, 3, (byte) value};
        // Index 3 selects the bound, 3 for the maximum and 1 for the minimum. onEvent looks for
        // the same value at index 3 of the reply.
        if (!isMax) {
            cmdChangeMin[3] = 1;
        }
        DataModel.sendData(mDeviceEntity.getDid(), cmdChangeMin, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int did = event.data.getInt("DeviceIdSrc");
        byte[] dataCom = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
        // The length check guards the read of index 3. The device is added to reqMap only once a
        // 0xEB 0x20 reply names the requested bound, so a reply naming the other bound does not
        // stop later replies from being handled.
        if (dataCom != null && did == mDeviceEntity.getDid() && dataCom.length >= 5) {
            if (dataCom[0] == (byte) 0xEB && dataCom[1] == 0x20) {
                if (!reqMap.contains(did)) {
                    if (isMax) {
                        if (dataCom[3] == 3) {
                            reqMap.add(did);
                            cancelTimerInterval();
                            super.onSuccess();
                        }
                    } else {
                        if (dataCom[3] == 1) {
                            reqMap.add(did);
                            cancelTimerInterval();
                            super.onSuccess();
                        }
                    }
                }
            }
        }
    }
}
