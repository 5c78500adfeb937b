/*
 * Writes one trigger condition of an automation case to a mesh device. startConfig stores the case
 * index and the trigger, registers for bus events and starts the inherited timer. On each tick
 * onTimerRun turns the trigger into a type code, a two-byte value and an event byte, and sends
 * them. onEvent finishes on the first reply from the same device with the expected header and
 * judges success by data[5], and onTimeUp reports a timeout.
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

public class ConditionConfigByBleManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private int caseIndex;
    private SixInputAutomationBean.Trigger trigger;

    public void startConfig(DeviceEntity deviceEntity, int caseIndex, SixInputAutomationBean.Trigger trigger, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.caseIndex = caseIndex;
        this.trigger = trigger;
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
        // The type code, the low and high value bytes and the event all start at 0, and these
        // zeros are what is sent when selectType is neither 1 nor 2.
        int trigger_type = 0;
        byte low = 0;
        byte high = 0;
        byte event = 0;
        // For selectType 1 the type is 90, low holds the terminal index and high stays 0; event
        // carries onOff only when the terminal type is 0.
        if (trigger.selectType == 1) {
            trigger_type = 90;
            low = (byte) trigger.terminal.index;
            if (trigger.terminal.type == 0) {
                event = trigger.terminal.onOff ? (byte) 1 : (byte) 0;
            }
        } else if (trigger.selectType == 2) {
            // For selectType 2, dst_address is split low byte first; for example, 0x1234 gives low
            // 0x34 and high 0x12.
            low = (byte) (trigger.dst_address & 0xff);
            high = (byte) ((trigger.dst_address >> 8) & 0xff);
           if(trigger.activeType==1){
                // For activeType 1 the code comes from rc_index_bit. Device type 1 maps bit 1 to
                // 2, bit 0 to 3 and bit 2 to 4, while device types 2 and 3 map 0 to 2, 1 to 3 and
                // 2 to 4. Any other device type gives 1, and an unlisted rc_index_bit leaves 0.
                if (trigger.deviceType == 1) {
                   if(trigger.rc_index_bit==1){
                       trigger_type = 2;
                   }else if(trigger.rc_index_bit==0){
                       trigger_type = 3;
                   }else if(trigger.rc_index_bit==2){
                       trigger_type = 4;
                   }
               } else if (trigger.deviceType == 2) {
                   if(trigger.rc_index_bit==0){
                       trigger_type = 2;
                   }else if(trigger.rc_index_bit==1){
                       trigger_type = 3;
                   }else if(trigger.rc_index_bit==2){
                       trigger_type = 4;
                   }
               } else if (trigger.deviceType == 3) {
                   if(trigger.rc_index_bit==0){
                       trigger_type = 2;
                   }else if(trigger.rc_index_bit==1){
                       trigger_type = 3;
                   }else if(trigger.rc_index_bit==2){
                       trigger_type = 4;
                   }
               } else {
                   trigger_type = 1;
               }

            }else if (trigger.activeType == 2 || trigger.activeType == 3) {
                // activeType 2 or 3 gives 32 and activeType 4 gives 64. Any other activeType
                // leaves the code at 0, while event still takes clickType.
                trigger_type = 32;
           }else if(trigger.activeType==4){
                trigger_type = 64;
            }
             event = (byte) trigger.clickType;
        }

        // The sixth byte is fixed at 1 here. ConditionDelByBleManager sends the same first three
        // bytes with 0 in that place and no trigger bytes after it.
        byte[] data = {
                (byte) 0x66,
                (byte) 0x08,
                (byte) 0x02,
                (byte) caseIndex,
                (byte) trigger.conditionNum,
                1,
                (byte) trigger_type,
                low,
                high,
                event,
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
                    || data.length < 6
                    || data[0] != 0x66
                    || data[1] != 0x04
                    || data[2] != (byte) 0x03) {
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
