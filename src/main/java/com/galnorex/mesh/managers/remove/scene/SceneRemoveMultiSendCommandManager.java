/*
 * Sends a scene-removal command to one multi-channel device over the mesh, one channel at a time.
 * Each channel's frame is resent on every timer tick until a matching reply arrives on the event
 * bus, and that reply advances to the next channel. Once the list runs out, the listener gets
 * success; a timeout on any channel reports failure. In gateway mode it reports success without
 * sending anything.
 */
package com.galnorex.mesh.managers.remove.scene;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SceneRemoveMultiSendCommandManager extends RxBusBaseManager {

    private int currentChannel;
    private List<Integer> channels;
    private byte[] sendDate;
    private byte idIndexHeight;
    private byte idIndexLow;
    private DeviceEntity currentEntity;

    public SceneRemoveMultiSendCommandManager() {
        channels = new ArrayList<>();
    }

    public void startRemove(int sceneId, DeviceEntity currentEntity, List<Integer> channels, OperationListener listener) {
        this.currentEntity = currentEntity;
        this.channels.addAll(channels);
        this.listener = listener;
        if (isGateway()) {
            super.onSuccess();
        } else {
            // The scene id is split low byte first: id 300 (0x012C) gives a low byte of 0x2C and a
            // high byte of 0x01.
            idIndexLow = (byte) (sceneId & 0xFF);
            idIndexHeight = (byte) ((sceneId >> 8) & 0xFF);
            initEntry();
        }
    }

    private void initEntry() {
        registerBus();
        setTimerPeriod(1000);
        setTimerCount(5);
        processAllEntry();
    }

    private void processAllEntry() {
        if (channels.size() > 0) {
            // The channel is taken off the list before it is sent, so each channel is tried once;
            // an empty list reports success.
            currentChannel = channels.remove(0);
            sendDate = getSendByteMuliDevice();
            startTimer(10);
        } else {
            super.onSuccess();
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode =  count = " + count);
        DataModel.sendData(currentEntity.getDid(), sendDate, false);
    }

    private byte[] getSendByteMuliDevice() {
        // The frame is two fixed leading bytes, then the channel, then the scene id's low and high
        // bytes.
        return new byte[]{(byte) 0x5D, 0x03, (byte) currentChannel, idIndexLow, idIndexHeight};
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // A timeout fails the whole device, and any channels still in the list are not sent.
        super.onFail("TIMEOUT", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case DATA_RECEIVE_BLOCK:
                int deviceId = event.data.getInt("DeviceIdSrc");
                byte[] data = event.data.getByteArray("DatagramOctets");
                Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
                // A reply counts only if it comes from this device, its channel has not already
                // been acknowledged in reqMap, and its third byte echoes the current channel, so
                // repeated replies do not advance twice.
                if (deviceId == currentEntity.getDid() && !reqMap.contains(currentChannel) && data != null) {
                    if (data[0] == (byte) 0x5e && data[1] == (byte) 0x04 && data[2] == currentChannel) {
                        cancelTimerInterval();
                        reqMap.add(currentChannel);
                        processAllEntry();
                    }
                }

                break;
        }
    }


}
