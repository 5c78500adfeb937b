/*
 * Binds one switch index of a remote to a target, which may be a device channel, a group or room,
 * or a scene. Each of the three entry points fills rcIndex and des_id in its own way. All three
 * then share the same bus registration, timer and frame, and onTimerRun sends the bind frame again
 * on every tick. onEvent ends the operation on the first reply from the remote with the expected
 * header, and onTimeUp reports a timeout.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

public class RemoteBindByBleManager extends RxBusBaseManager {
    private DeviceEntity remoteEntity;
    private int swIndex;
    private int des_id;
    private int rcIndex;

    public void bind2Device(DeviceEntity remote, DeviceEntity desEntity, int swIndex, int channel, OperationListener listener) {
        this.listener = listener;
        remoteEntity = remote;
        // The caller's channel is converted by LUtils.convert2LocalChannel using the target's
        // hardware name. A result of 0 is replaced by 1, so a device bind never sends rcIndex 0.
        rcIndex = LUtils.convert2LocalChannel(desEntity.getHardwareName(), channel);
        if (rcIndex == 0) {
            rcIndex = 1;
        }
        this.swIndex = swIndex;
        des_id = desEntity.getDid();
        registerBus();
        if (initHandler()) {
            configLocal();
        } else {
            onFail("", "");
        }
    }

    public void bind2GroupRoom(DeviceEntity remote, int des_id, int swIndex, OperationListener listener) {
        this.listener = listener;
        remoteEntity = remote;
        // Groups and rooms use the fixed rcIndex 32, with the group or room id as the destination.
        rcIndex = 32;
        this.swIndex = swIndex;
        this.des_id = des_id;
        registerBus();
        if (initHandler()) {
            configLocal();
        } else {
            onFail("", "");
        }
    }

    public void bind2Scene(DeviceEntity remote, int des_id, int swIndex, OperationListener listener) {
        this.listener = listener;
        remoteEntity = remote;
        // For a scene the id goes into rcIndex and the destination is 0, the reverse of the group
        // case.
        rcIndex = des_id;
        this.des_id = 0;
        this.swIndex = swIndex;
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
        // rcIndex and des_id are each sent as two bytes, taken by BinaryUtils.takeIntByte at
        // positions 0 and 1 in that order.
        byte rcByte1 = (byte) BinaryUtils.takeIntByte(rcIndex, 0);
        byte rcByte2 = (byte) BinaryUtils.takeIntByte(rcIndex, 1);
        byte desByte1 = (byte) BinaryUtils.takeIntByte(des_id, 0);
        byte desByte2 = (byte) BinaryUtils.takeIntByte(des_id, 1);
        // Layout after the 0x9b 0x06 0x01 header: switch index, the two rcIndex bytes, then the
        // two destination bytes.
        byte[] bytes = new byte[]{(byte) 0x9b, (byte) 0x06, (byte) 0x01, (byte) swIndex, rcByte1, rcByte2, desByte1, desByte2};
        DataModel.sendData(remoteEntity.getDid(), bytes, false);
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
            if (DatagramOctets == null || deviceID != remoteEntity.getDid()) {
                return;
            }
            if (DatagramOctets.length < 4) {
                return;
            }
            // Only the first two bytes form the match, so any 0xB0 0x02 reply from the remote ends
            // the operation; byte 3 is the status read below, hence the four-byte minimum.
            if (DatagramOctets[0] == (byte) 0xB0 && DatagramOctets[1] == 0x02) {
                reqMap.add(deviceID);
                cancelTimerInterval();
                if (DatagramOctets[3] == (byte) 1) {
                    super.onSuccess();
                } else {
                    super.onFail("CONFIG_FAIL", App.get().getString(R.string.fail_device_response_not_success));
                }
            }
        }
    }

}
