/*
 * Sends a scene-removal command to a single-channel device over the mesh and waits for its reply
 * on the event bus. The same frame is resent on each timer tick until a reply with the expected
 * leading bytes comes back from that device, which reports success. If the timer runs out first,
 * the listener gets a TIMEOUT failure. In gateway mode it reports success without sending.
 */
package com.galnorex.mesh.managers.remove.scene;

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

public class SceneRemoveNormalSendCommandManager extends RxBusBaseManager {

    private byte[] sendDate;
    private byte idIndexHeight;
    private byte idIndexLow;
    private DeviceEntity currentEntity;

    public SceneRemoveNormalSendCommandManager() {
    }

    public void startRemove(int sceneId, DeviceEntity currentEntity, OperationListener listener) {
        this.currentEntity = currentEntity;
        this.listener = listener;
        if (isGateway()) {
            super.onSuccess();
        } else {
            // The scene id is split low byte first, as in the multi-channel sender: id 258
            // (0x0102) gives a low byte of 0x02 and a high byte of 0x01.
            idIndexLow = (byte) (sceneId & 0xFF);
            idIndexHeight = (byte) ((sceneId >> 8) & 0xFF);
            initEntry();
        }
    }

    private void initEntry() {
        registerBus();
        setTimerPeriod(1000);
        setTimerCount(5);
        // The frame is built once, before the timer starts, and every resend reuses it.
        sendDate = getSendByteNormalDevice();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode =  count = " + count);
        DataModel.sendData(currentEntity.getDid(), sendDate, true);
    }

    private byte[] getSendByteNormalDevice() {
        // Unlike the multi-channel frame, this one has no channel byte: two fixed bytes, then the
        // scene id's low and high bytes.
        return new byte[]{(byte) 0x98, 0x02, idIndexLow, idIndexHeight};
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // The failure code is the fixed string TIMEOUT, and the message comes from the app's
        // string resources.
        super.onFail("TIMEOUT", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case DATA_RECEIVE_BLOCK:
                int deviceId = event.data.getInt("DeviceIdSrc");
                byte[] data = event.data.getByteArray("DatagramOctets");
                Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId + " / data = " + BinaryUtils.bytesToHexString(data));
                // Null data is checked first, so a reply with no payload is skipped. reqMap holds
                // the device id, so a repeated reply after success does not report success twice.
                if (data != null && deviceId == currentEntity.getDid() && !reqMap.contains(deviceId)) {
                    if (data[0] == (byte) 0x99 && data[1] == (byte) 0x03) {
                        cancelTimerInterval();
                        reqMap.add(deviceId);
                        super.onSuccess();
                    }
                }

                break;
        }
    }


}
