/*
 * Sends a four-byte delete command for one numbered entry to a single mesh device and resends it
 * on a timer until that device answers or the timer runs out. startRemove stores the device and
 * listener. When isGateway() is true it reports success at once; otherwise it splits the id into
 * two bytes, registers on the bus and starts the timer. Each tick resends the same bytes. A
 * matching reply cancels the timer and reports success, and expiry of the timer reports a TIMEOUT
 * failure.
 */
package com.galnorex.mesh.managers.remove.timer;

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

public class TimerRemoveNormalSendCommandManager extends RxBusBaseManager {

    private DeviceEntity currentEntity;
    private byte[] sendDate;

    private byte idIndexLow;
    private byte idIndexHeight;

    public void startRemove(int id, DeviceEntity currentEntity,OperationListener operationListener) {
        this.currentEntity = currentEntity;
        this.listener = operationListener;
        if (isGateway()) {
            super.onSuccess();
        } else {
            // The id goes low byte first, and bits above 16 are dropped: id 0x0102 gives low 0x02
            // and high 0x01.
            this.idIndexLow = (byte) (id & 0xFF);
            this.idIndexHeight = (byte) ((id >> 8) & 0xFF);
            initEntry();
        }
    }

    private void initEntry() {
        registerBus();
        setTimerPeriod(1000);
        setTimerCount(5);
        // The command is built after the id bytes are set, because getSendByteNormalDevice reads
        // them, and every tick resends this same array.
        sendDate = getSendByteNormalDevice();
        startTimer(10);
    }


    @Override
    protected void onTimerRun(int timerCount, long delay) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode =  count = " + delay);
        DataModel.sendData(currentEntity.getDid(), sendDate, true);
    }


    /* ---------- 普通灯控 开始位置 -------- */
    private byte[] getSendByteNormalDevice() {
        return new byte[]{(byte) 0x8D, (byte) 0x02, idIndexLow, idIndexHeight};//删除
    }

    /* ---------- 普通灯控 结束位置 -------- */


    @Override
    protected void onTimeUp(int timerCount) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + timerCount);
        super.onFail("TIMEOUT", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            //Get the ID of the device that send out this piece of data.
            int deviceId = event.data.getInt("DeviceIdSrc");
            byte[] responseData = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId + " / data = " + BinaryUtils.bytesToHexString(responseData));
            // Only a reply from the target device starting 0xAD 0x03 counts. Adding its id to
            // reqMap makes a repeated reply fail the contains check, so success is reported once.
            if (responseData != null && deviceId == currentEntity.getDid() && !reqMap.contains(deviceId) && responseData[0] == (byte) 0xAD && responseData[1] == (byte) 0x03) {
                cancelTimerInterval();
                reqMap.add(deviceId);
                super.onSuccess();
            }
        }
    }

}
