/*
 * Deletes one output entry from a case on a six-input device by sending a delete frame on every
 * timer tick until the device answers or the timer expires. startConfig stores the target, case
 * index and output number, registers on the bus and starts the timer. onEvent matches the reply
 * and ends the operation, and onTimeUp reports a timeout. The reply it expects has the same header
 * and status position as in OutputConfigByBleManager.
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

public class OutputDelByBleManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private int caseIndex;
    private int outputNum;

    /**
     * Fields are set before registerBus and the timer because onTimerRun and onEvent read them; a
     * failed initHandler sends nothing and calls onFail with empty strings.
     */
    public void startConfig(DeviceEntity deviceEntity, int caseIndex, int outputNum, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        this.outputNum = outputNum;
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
        startTimer(10 + 0);
    }

    @Override
    protected void onTimerRun(int type, long currentTimerCount) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + currentTimerCount);
        // The header is the same 0x66 0x08 0x04 as the config frame, but it is followed only by
        // case index, output number and 0x00. The config frame has 0x01 in that last position,
        // followed by the action data.
        byte[] bytes = new byte[]{(byte)0x66, (byte)0x08, (byte)0x04, (byte)caseIndex, (byte)outputNum,(byte)0x00};
        DataModel.sendData(mDeviceEntity.getDid(), bytes, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        super.onFail("", App.get().getString(R.string.time_out));
    }


    @Subscribe
    public void onEvent(MeshResponseEvent response) {
        if (response.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            //获取设备ID
            int deviceID = response.data.getInt("DeviceIdSrc");
            //获取DATA
            byte[] DatagramOctets = response.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceID);
            if (DatagramOctets == null || deviceID != mDeviceEntity.getDid()) {
                return;
            }
            if (DatagramOctets.length < 6) {
                return;
            }
            // Byte 5 equal to 1 means success and any other value fails, which is why at least 6
            // bytes are required.
            if (DatagramOctets[0] == 0x66 && DatagramOctets[1] == 0x04 && DatagramOctets[2] == 0x05) {
                // Cancelling here stops further delete frames as soon as any matching reply
                // arrives, including one that reports failure.
                reqMap.add(deviceID);
                cancelTimerInterval();
                if (DatagramOctets[5] == (byte) 1) {
                    super.onSuccess();
                } else {
                    super.onFail("CONFIG_FAIL", App.get().getString(R.string.fail_device_response_not_success));
                }
            }
        }
    }


}
