/*
 * Asks a mesh device to add or remove an automation case by number and waits for a reply.
 * startConfig stores the target and the arguments, registers for bus events and starts the
 * inherited timer. onTimerRun resends a five-byte frame on each tick until onEvent sees the
 * matching reply, which cancels the timer and reports success.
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

public class CaseAddDelByBleManager extends RxBusBaseManager {


    private int caseNum;
    private DeviceEntity mDeviceEntity;

    /**
     * This value is sent unchanged as the last frame byte after a narrowing cast; this class gives
     * its values no meaning.
     */
    private int addOrDel;

    public void startConfig(DeviceEntity entity, int caseNum, int addOrDel, OperationListener operationListener) {
        this.listener = operationListener;
        mDeviceEntity = entity;
        this.caseNum = caseNum;
        this.addOrDel = addOrDel;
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
        // The frame is three fixed bytes, then the case number and the add-or-delete value, each
        // cast to a byte, so values above 255 keep only their low eight bits.
        byte[] data = {
                (byte) 0x66,
                (byte) 0x03,
                (byte) 0x00,
                (byte) caseNum,
                (byte) addOrDel,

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
                    || data[2] != 0x01) {
                return;
            }
            // Unlike the other case managers, no status byte is read here: any reply with this
            // header and at least five bytes counts as success.
            reqMap.add(clientId);
            cancelTimerInterval();
            super.onSuccess();
        }
    }
}
