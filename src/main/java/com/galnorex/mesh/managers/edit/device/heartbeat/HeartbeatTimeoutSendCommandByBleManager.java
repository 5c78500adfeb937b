/*
 * Writes two byte-sized counts to one mesh device and waits for the device to echo them back.
 * startConfig stores the device and counts, sets up the base timer, registers for bus events and
 * starts the timer. Each onTimerRun sends the five-byte command again, and onTimeUp reports a
 * time-out failure. onEvent ends the run with onSuccess once a matching echo arrives from the same
 * device.
 */
package com.galnorex.mesh.managers.edit.device.heartbeat;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

public class HeartbeatTimeoutSendCommandByBleManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;

    private byte rxTimes,txTimes;



    public void startConfig(DeviceEntity deviceEntity,int rxTimes,int txTimes, OperationListener listener){
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        // The int arguments are narrowed to bytes, so 200 is stored as -56. The reply check
        // compares against these stored bytes, so the echo still matches byte for byte.
        this.rxTimes = (byte)rxTimes;
        this.txTimes = (byte)txTimes;

        setTimerCount(3);
        setTimerPeriod(2000);
        registerBus();
        startTimer(10);
    }


    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum =  / count = "+count);
        byte [] bytes = new byte[]{0x69,0x03,(byte) 0x09,rxTimes,txTimes};
        DataModel.sendData(mDeviceEntity.getDid(),bytes,false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = "+type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent response){
        switch (response.what) {
            case DATA_RECEIVE_BLOCK:
                int toDeviceId = response.data.getInt("DeviceIdSrc");
                byte[] mIncomingDpData2 = response.data.getByteArray("DatagramOctets");

                Log.e(TAG, "onEvent: 收到了回复 deviceId = "+toDeviceId+" value = "+ BinaryUtils.bytesToHexString(mIncomingDpData2));

                // Adding the device id to reqMap stops a repeated reply from cancelling the timer
                // and reporting success a second time.
                if (toDeviceId==mDeviceEntity.getDid()&&mIncomingDpData2!=null&&!reqMap.contains(toDeviceId)){

                    // A match needs at least five bytes, the request's first two bytes, 0x0A where
                    // the request carries 0x09, and both counts echoed unchanged.
                    if (mIncomingDpData2.length>=5&&mIncomingDpData2[0]==0x69&&mIncomingDpData2[1]==0x03
                            &&mIncomingDpData2[2]==0x0A&&mIncomingDpData2[3]==rxTimes&&mIncomingDpData2[4]==txTimes
                    ){
                        reqMap.add(toDeviceId);
                        cancelTimerInterval();
                        onSuccess();
                    }
                }
                break;
        }
    }
}
