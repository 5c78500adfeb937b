/*
 * Broadcasts a clock sync to one mesh device through BroadTime on a timer and reports the result.
 * startSync fails at once when initHandler() returns false. Because startSync clears
 * isProcessResponse, configLocal takes the single-tick branch, and reaching time-up then counts as
 * success, so the sync is reported done even without a reply; a matching reply only ends it
 * sooner.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.project.BroadTime;
import com.squareup.otto.Subscribe;

public class SyncClockBleDeviceManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;

    public void startSync(DeviceEntity ble, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = ble;
        isProcessResponse = false;
        registerBus();
        if (initHandler()) {
            configLocal();
        } else {
            onFail("", "");
        }
    }


    private void configLocal() {
        if (isProcessResponse) {
            setTimerCount(10);
            startTimer(10);
        } else {
            setTimerCount(1);
            startTimer(1);
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + count);
        BroadTime.run(mDeviceEntity.getDid());
    }

    /**
     * With isProcessResponse true, time-up would be a timeout failure; with it false, as startSync
     * leaves it, reaching the end is a success.
     */
    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        if (isProcessResponse) {
            super.onFail("", App.get().getString(R.string.time_out));
        } else {
            super.onSuccess();
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int did = event.data.getInt("DeviceIdSrc");
        byte[] dataCom = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
        // A reply from this did that starts with 0xb6 0x12 and has 21 at index 2 ends the sync
        // early as a success.
        if (dataCom != null && did == mDeviceEntity.getDid() && dataCom[0] == (byte) 0xb6 && dataCom[1] == 0x12 && dataCom[2] == 21) {
            reqMap.add(did);
            cancelTimerInterval();
            super.onSuccess();
        }
    }
}
