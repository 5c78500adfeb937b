/*
 * Configures one output action on a six-input device over the mesh. startConfig stores the device,
 * case index and action, registers for bus events and starts a repeating timer. On each onTimerRun
 * tick the same configuration frame is rebuilt and sent again, so the request is retried until a
 * matching reply arrives or the timer runs out. onEvent accepts only a reply from the same device
 * with the expected header, cancels the timer and reports success or failure from the status byte,
 * while onTimeUp reports a timeout through the listener.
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

public class OutputConfigByBleManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private int caseIndex;
    private SixInputAutomationBean.Action action;

    /**
     * The listener and fields are set before registerBus and the timer because onTimerRun and
     * onEvent read them; if initHandler fails, nothing is sent and onFail gets an empty code and
     * message.
     */
    public void startConfig(DeviceEntity deviceEntity, int caseIndex, SixInputAutomationBean.Action action, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        this.caseIndex = caseIndex;
        this.action = action;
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
        // The destination address is sent as two bytes, low byte first: 0x1234 gives 0x34 then
        // 0x12, and any bits above 16 are dropped.
        byte dst_address0 = (byte)(action.dst_address & 0xff);
        byte dst_address1 = (byte)(action.dst_address>>8 & 0xff);
        int perce = 0;
        // For activeType 1 with deviceType 1, rc_index_bit 1 gives 2 and 0 gives 3, while
        // deviceTypes 2 and 3 map 0 to 2 and 1 to 3; rc_index_bit 2 gives 4 for all three, any
        // other rc_index_bit leaves perce at 0, and any other deviceType gives 1.
        if (action.activeType == 1) {
            if (action.deviceType == 1) {
                if (action.rc_index_bit == 1) {
                    perce = 2;
                } else if (action.rc_index_bit == 0) {
                    perce = 3;
                } else if (action.rc_index_bit == 2) {
                    perce = 4;
                }
            } else if (action.deviceType == 2) {
                if (action.rc_index_bit == 0) {
                    perce = 2;
                } else if (action.rc_index_bit == 1) {
                    perce = 3;
                } else if (action.rc_index_bit == 2) {
                    perce = 4;
                }
            } else if (action.deviceType == 3) {
                if (action.rc_index_bit == 0) {
                    perce = 2;
                } else if (action.rc_index_bit == 1) {
                    perce = 3;
                } else if (action.rc_index_bit == 2) {
                    perce = 4;
                }
            } else {
                perce = 1;
            }
        } else if (action.activeType == 2 || action.activeType == 3) {
            perce = 32;
        } else if (action.activeType == 4) {
            perce = 64;
        }else {
            perce = 0;
        }
        byte clickType = (byte) action.clickType;
        // Layout after the 0x66 0x08 0x04 header: case index, condition number, a constant 0x01,
        // perce, the two address bytes and click type; each int is cut to its low byte by the
        // casts.
        byte[] bytes = new byte[]{(byte)0x66, (byte)0x08, (byte)0x04, (byte)caseIndex, (byte)action.conditionNum,(byte)0x01,(byte)perce,dst_address0,dst_address1,clickType};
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
            // Index 5 is read below, so replies shorter than six bytes are ignored and the timer
            // keeps resending.
            if (DatagramOctets.length < 6) {
                return;
            }
            if (DatagramOctets[0] == 0x66 && DatagramOctets[1] == 0x04 && DatagramOctets[2] == 0x05) {
                // The timer is cancelled before the callback, so no further frames go out once the
                // device has answered, whether it reports success or not.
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
