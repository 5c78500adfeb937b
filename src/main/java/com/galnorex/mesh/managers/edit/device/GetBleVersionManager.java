/*
 * Reads the firmware version of a mesh device, or of the gateway's own BLE node, by polling it
 * with a three-byte query. Both start methods register for replies, initialise the handler and run
 * a 5-count timer. The first matching reply stops the timer and passes the parsed version to the
 * listener, while a time-out reports failure.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationGetBleVersionListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

public class GetBleVersionManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    /**
     * This field hides the inherited listener, so results reach it only through onLocalSuccess and
     * onLocalFail, each of which then calls the base method.
     */
    private OperationGetBleVersionListener listener;
    private boolean isGateway = false;

    public GetBleVersionManager() {
    }

    public void startFind(DeviceEntity deviceEntity, OperationGetBleVersionListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        registerBus();
        initHandler();
        configLocal();
    }

    public void startGatewayVersion(OperationGetBleVersionListener listener) {
        this.listener = listener;
        this.isGateway = true;
        // The gateway has no stored entity, so a fresh one carries only the default gateway did,
        // used both for sending and for matching replies.
        this.mDeviceEntity = new DeviceEntity();
        mDeviceEntity.setDid(GlobalBean.GATEWAY_BLE_DEFAULT_DID);
        registerBus();
        initHandler();
        configLocal();
    }

    private void onLocalFail(String errorCode, String errorMsg) {
        if (listener != null) {
            listener.onFail(errorCode, errorMsg);
        }
        super.onFail(errorCode, errorMsg);
    }

    private void onLocalSuccess(int bleVersion) {
        if (listener != null) {
            listener.onSuccess(bleVersion);
        }
        super.onSuccess();
    }

    private void configLocal() {
        setTimerCount(5);
        startTimer(5);
    }

    @Override
    protected void onTimerRun(final int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 " + " count = " + count);
        byte[] Data = {(byte) 0x88, (byte) 0x01, (byte) 0x00};
        DataModel.sendData(mDeviceEntity.getDid(), Data, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onLocalFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int did = event.data.getInt("DeviceIdSrc");
            final byte[] data = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
            if (data != null && did == mDeviceEntity.getDid()) {
                // The reply must have at least 8 bytes (9 for the gateway) and the two expected
                // header bytes before it is parsed.
                if (data.length > (isGateway ? 8 : 7) && data[0] == (byte) 0xA8 && data[1] == (byte) 0x08) {
                    // reqMap lets only the first qualifying reply from this did report a version.
                    if (!reqMap.contains(did)) {
                        reqMap.add(did);
                        cancelTimerInterval();
                        try {
                            if (isGateway) {
                                // The gateway version is the raw signed byte at index 8, so a
                                // value above 0x7F arrives negative.
                                onLocalSuccess(data[8]);
                            } else {

                                // The byte is printed in hex and read back as decimal, so 0x12
                                // gives 12. A byte with hex letters, such as 0x1A, fails to parse
                                // and falls through to the catch.
                                String version = Integer.toHexString(data[4] & 0xFF);
                                Log.e(TAG, "onEvent: 处理的版本字符型= " + version);
                                int versionNum = Integer.parseInt(version);
                                onLocalSuccess(versionNum);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onEvent: 处理版本出错了，e = " + e.getMessage());
                            // The fallback passes the raw signed byte, so 0x1A becomes 26 and 0xA0
                            // becomes -96.
                            onLocalSuccess(data[4]);
                        }
                    }
                }
            }
        }
    }

}
