/*
 * Turns one automation case on or off on a mesh device. startConfig stores the device, the case
 * number and the flag, registers for bus events and starts the inherited timer, and onTimerRun
 * resends the frame on each tick. onEvent ends the exchange on the first matching reply from that
 * device and reports success or failure from its status byte. onTimeUp reports a timeout failure.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

public class CaseEnableByBleManager extends RxBusBaseManager {


    private boolean isEnable;
    private int caseNum;
    private DeviceEntity mDeviceEntity;

    public void startConfig(DeviceEntity entity, int caseNum, boolean isEnable, OperationListener operationListener) {
        this.listener = operationListener;
        mDeviceEntity = entity;
        this.caseNum = caseNum;
        this.isEnable = isEnable;
        // The fields above must be set first, since onTimerRun reads them as soon as the timer
        // runs.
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
        // The frame is three fixed bytes, the case number, 1 for enable or 0 for disable, and a
        // trailing zero byte.
        byte[] data = {
                (byte) 0x66,
                (byte) 0x03,
                (byte) 0x14,
                (byte) caseNum,
                (byte) (isEnable ? 1 : 0),
                0,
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
                    || data[2] != (byte) 0x15) {
                return;
            }
            reqMap.add(clientId);
            cancelTimerInterval();
            // In the status byte, 1 succeeds and any other value fails with CONFIG_FAIL; the timer
            // is cancelled in both cases before the outcome is reported.
            if(data[4]==1){
                super.onSuccess();
            }else {
                super.onFail("CONFIG_FAIL",App.get().getString(R.string.fail_device_response_not_success));
            }
        }
    }
}
