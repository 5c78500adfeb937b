/*
 * Sends one automation case's active time window to a mesh device and waits for its
 * acknowledgement. startConfig stores the device, the automation bean and the enable flag, turns
 * the start and stop times into bytes, registers for bus events and starts the inherited timer.
 * Each onTimerRun call resends the same frame to the device id. onEvent accepts only a matching
 * reply from that id, cancels the timer and reports success or failure from the status byte, while
 * onTimeUp reports a timeout failure.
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
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

public class CaseAddActiveTimeByBleManager extends RxBusBaseManager {


    private boolean isEnable;
    private SixInputAutomationBean bean;
    private DeviceEntity mDeviceEntity;

    /**
     * Start and stop times are held as bytes so onTimerRun can place them straight into the frame;
     * initTime fills them once per startConfig.
     */
    private byte startHour;
    private byte startMin;

    private byte stopHour;
    private byte stopMin;

    public void startConfig(DeviceEntity entity, SixInputAutomationBean bean, boolean isEnable, OperationListener operationListener) {
        this.listener = operationListener;
        mDeviceEntity = entity;
        this.bean = bean;
        this.isEnable = isEnable;
        // This must run before the timer starts, because onTimerRun reads the four time bytes on
        // every send.
        initTime();
        registerBus();
        if (initHandler()) {
            configLocal();
        } else {
            // When the handler cannot be set up, no frame is sent and failure is reported through
            // onFail with an empty code and message.
            onFail("", "");
        }
    }

    private void initTime() {
        // Hours pass through LUtils.hour11ToHour24 with the bean's am/pm field, and the byte cast
        // keeps only the low eight bits of each value.
        startHour = (byte) LUtils.hour11ToHour24(bean.startHour, bean.startAmPm);
        startMin = (byte) bean.startMin;

        stopHour = (byte) LUtils.hour11ToHour24(bean.stopHour, bean.stopAmPm);
        stopMin = (byte) bean.stopMin;
    }

    private void configLocal() {
        setTimerCount(5);
        setTimerPeriod(2000);
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int ConfigState, long millisUntilFinished) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + millisUntilFinished);
        // After the three fixed bytes the frame holds the case number, start hour, start minute,
        // stop hour, stop minute, the bean's repeat byte, and then 1 for enabled or 0 for
        // disabled.
        byte[] data = {
                (byte) 0x66,
                (byte) 0x08,
                (byte) 0x16,
                (byte) bean.caseNum,
                startHour,
                startMin,
                stopHour,
                stopMin,
                bean.repeat,
                (byte) (isEnable?1:0),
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
            if (data == null
                    || clientId != mDeviceEntity.getDid()
                    || data.length < 5
                    || data[0] != 0x66
                    || data[1] != 0x03
                    || data[2] != (byte) 0x17) {
                return;
            }
            reqMap.add(clientId);
            cancelTimerInterval();
            // data[4] is the device's status: 1 is success and any other value fails with
            // CONFIG_FAIL. The length check above guarantees that this index exists.
            if(data[4]==1){
                super.onSuccess();
            }else {
                super.onFail("CONFIG_FAIL",App.get().getString(R.string.fail_device_response_not_success));
            }
        }
    }
}
