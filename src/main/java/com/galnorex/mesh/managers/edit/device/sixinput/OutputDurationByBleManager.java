/*
 * Sets the duration and enable flag of one action in a six-input device case over the mesh.
 * startConfig either finishes at once or registers on the bus and starts a repeating timer. On
 * each onTimerRun tick a frame is sent again carrying the duration in seconds or minutes and the
 * enable flag. onEvent accepts only a reply from the same device for the same case number and ends
 * the operation from its status byte, and onTimeUp reports a timeout.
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

public class OutputDurationByBleManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private int caseNum;
    private SixInputAutomationBean.Action action;
    private boolean isEnable;

    public void startConfig(DeviceEntity deviceEntity, int caseNum, SixInputAutomationBean.Action action, boolean isEnable, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        this.action = action;
        this.caseNum = caseNum;
        this.isEnable = isEnable;
        // A zero duration calls listener.onSuccess directly: no bus registration, no timer and no
        // frame, so nothing is sent to the device.
        if (action.duration == 0) {
            listener.onSuccess();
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
        startTimer(10 + 0);
    }

    @Override
    protected void onTimerRun(int type, long currentTimerCount) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + currentTimerCount);
        byte durationS = 0x00;
        byte durationM = 0x00;
        // Only one of the two duration bytes is nonzero. The cast keeps the low 8 bits, so 90
        // seconds is sent as 90 but 300 is sent as 44.
        if (action.isMinutes) {
            durationM = (byte) action.duration;
        } else {
            durationS = (byte) action.duration;
        }
        // Layout after the 0x66 0x06 0x20 header: case number, condition number, seconds, minutes,
        // then 0x01 or 0x00 for isEnable.
        byte[] bytes = new byte[]{(byte) 0x66, (byte) 0x06, (byte) 0x20, (byte) caseNum, (byte) action.conditionNum, durationS, durationM, (byte) (isEnable ? 0x01 : 0x00)};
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
            // Besides the 0x66 0x04 0x21 header, byte 3 must equal caseNum, so a reply for another
            // case from the same device is ignored and the timer keeps running.
            if (DatagramOctets[0] == 0x66 && DatagramOctets[1] == 0x04 && DatagramOctets[2] == 0x21 && DatagramOctets[3] == (byte) caseNum) {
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
