/*
 * Sets whether an automation case's conditions combine by AND or OR on a mesh device. startConfig
 * maps the case number to an address, registers for bus events and starts the inherited timer.
 * onTimerRun resends the frame until onEvent sees a reply from the same device with the expected
 * header. That reply cancels the timer and reports success without reading a status byte, and
 * onTimeUp reports a timeout.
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

public class CaseAndOrByBleManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private int caseNum;
    private boolean andOr;
    /**
     * initAddress derives this from caseNum, and it goes into the fourth frame byte.
     */
    private int address;

    public void startConfig(DeviceEntity deviceEntity, int caseNum, boolean andOr, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.caseNum = caseNum;
        this.andOr = andOr;
        initAddress();
        registerBus();
        if (initHandler()) {
            configLocal();
        } else {
            onFail("", "");
        }
    }

    /**
     * Each case from 1 to 10 maps to caseNum + 4; for example, case 3 gives address 7. Any other
     * caseNum leaves address unchanged, so it stays 0 on a fresh instance or keeps the previous
     * call's value when the instance is reused.
     */
    private void initAddress() {
        switch (caseNum) {
            case 1:
                address = 5;
                break;
            case 2:
                address = 6;
                break;
            case 3:
                address = 7;
                break;
            case 4:
                address = 8;
                break;
            case 5:
                address = 9;
                break;
            case 6:
                address = 10;
                break;
            case 7:
                address = 11;
                break;
            case 8:
                address = 12;
                break;
            case 9:
                address = 13;
                break;
            case 10:
                address = 14;
                break;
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
        // This frame starts with 0x65 rather than the 0x66 used by the case and condition
        // managers. true is sent as 1 and false as 0, followed by a zero byte.
        byte[] data = {
                (byte) 0x65,
                (byte) 0x04,
                (byte) 0x00,
                (byte) address,
                (byte) (andOr ? 1 : 0),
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
            // The reply check needs only four bytes, because no byte after the header is read.
            if (data == null
                    || clientId != mDeviceEntity.getDid()
                    || data.length < 4
                    || data[0] != 0x65
                    || data[1] != 0x02
                    || data[2] != (byte) 0x01) {
                return;
            }
            reqMap.add(clientId);
            cancelTimerInterval();
            super.onSuccess();
        }
    }
}
