/*
 * Sends a condition's duration, in seconds or in minutes, together with an enable flag to a mesh
 * device and waits for the acknowledgement. A zero duration skips the exchange and reports success
 * at once. Otherwise startConfig registers for bus events and starts the inherited timer, and
 * onTimerRun resends the frame on each tick. onEvent finishes on a reply that matches both the
 * header and the case number, and onTimeUp reports a timeout failure.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

public class ConditionDurationByBleManager extends RxBusBaseManager {


    private boolean isEnable;
    private SixInputAutomationBean.Trigger trigger;
    private DeviceEntity mDeviceEntity;

    private int caseNum;


    public void startConfig(DeviceEntity entity, int caseNum, SixInputAutomationBean.Trigger trigger, boolean isEnable, OperationListener operationListener) {
        this.listener = operationListener;
        mDeviceEntity = entity;
        this.trigger = trigger;
        this.caseNum = caseNum;
        this.isEnable = isEnable;
        // With a zero duration the listener's onSuccess is called directly, without registering
        // for events or starting the timer, so nothing is sent to the device.
        if (trigger.duration == 0) {
            operationListener.onSuccess();
        } else {
            registerBus();
            if (initHandler()) {
                configLocal();
            } else {
                onFail("", "");
            }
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
        byte second = 0;
        byte minute = 0;
        // Only one unit byte carries the duration and the other stays 0; for example, 90 with
        // isMinutes false sends second 90 and minute 0. The byte cast keeps the low eight bits, so
        // 300 would go out as 44.
        if (trigger.isMinutes) {
            minute = (byte) trigger.duration;
        } else {
            second = (byte) trigger.duration;
        }
        // The frame is three fixed bytes, the case number, the condition number, seconds, minutes,
        // and then 1 for enabled or 0 for disabled.
        byte[] data = {
                (byte) 0x66,
                (byte) 0x06,
                (byte) 0x18,
                (byte) caseNum,
                (byte) trigger.conditionNum,
                second,
                minute,
                (byte) (isEnable ? 1 : 0),
        };
        DataModel.sendData(mDeviceEntity.getDid(), data, false);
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
            // Unlike the other managers, this check also compares data[3] with the case number. A
            // reply for another case therefore returns before cancelTimerInterval, and the timer
            // keeps running.
            if (data == null
                    || clientId != mDeviceEntity.getDid()
                    || data.length < 6
                    || data[0] != 0x66
                    || data[1] != 0x04
                    || data[2] != (byte) 0x19
                    || data[3] != (byte) caseNum) {
                return;
            }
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
