/*
 * Removes one condition from an automation case on a mesh device. Unlike the other managers it
 * takes a plain device id, which serves both as the send target and as the filter for replies.
 * startConfig stores the ids, registers for bus events and starts the inherited timer. onTimerRun
 * resends the frame until onEvent accepts a reply or onTimeUp reports a timeout.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.squareup.otto.Subscribe;

public class ConditionDelByBleManager extends RxBusBaseManager {
    /**
     * This is a raw mesh device id, so no DeviceEntity is needed for this request.
     */
    private int deviceId;
    private int caseIndex, conditionNum;

    public void startConfig(int deviceId, int caseIndex, int conditionNum, OperationListener listener) {
        this.listener = listener;
        this.deviceId = deviceId;
        this.conditionNum = conditionNum;
        this.caseIndex = caseIndex;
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
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int ConfigState, long millisUntilFinished) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + millisUntilFinished);
        // The frame has the same opening bytes, case index and condition number as
        // ConditionConfigByBleManager's frame, but carries 0 where that class sends 1 and nothing
        // after it.
        byte[] data = {
                (byte) 0x66,
                (byte) 0x08,
                (byte) 0x02,
                (byte) caseIndex,
                (byte) conditionNum,
                0,
        };
        DataModel.sendData(deviceId, data, false);
    }

    @Override
    protected void onTimeUp(int ConfigState) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + ConfigState);
        super.onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        if (meshResponseEvent.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int clientId = meshResponseEvent.data.getInt("DeviceIdSrc");
            byte[] data = meshResponseEvent.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + clientId);
            // Matches the same reply header as ConditionConfigByBleManager: data[5] equal to 1 means
            // success and any other value fails.
            if (data == null
                    || clientId != deviceId
                    || data.length < 6
                    || data[0] != 0x66
                    || data[1] != 0x04
                    || data[2] != (byte) 0x03) {
                return;
            }
            // The replying id is recorded and the timer cancelled before the outcome is reported,
            // so both success and failure stop the timer.
            reqMap.add(clientId);
            cancelTimerInterval();
            if (data[5] == 1) {
                super.onSuccess();
            } else {
                super.onFail("CONFIG_FAIL", App.get().getString(R.string.fail_device_response_not_success));
            }
        }
    }
}
