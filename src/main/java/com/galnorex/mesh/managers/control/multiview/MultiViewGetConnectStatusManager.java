/*
 * Asks a Multi View device whether it is connected to its gateway, resending the query on each
 * timer tick until a reply arrives. A reply with status 1 ends in the base success, and status 0
 * ends in a failure with code "MULTI_VIEW_DISCONNECTED". No reply before the timer ends gives a
 * timeout failure.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

/**
 * 描述：Multi View获取与网关连接状态
 */
public class MultiViewGetConnectStatusManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;

    public void startGet(DeviceEntity device, OperationListener operationListener) {
        this.listener = operationListener;
        mDeviceEntity = device;
        registerBus();
        init();
    }

    private void init() {
        try {
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", e.getMessage());
        }
    }

    private void configLocal() {
        // Started with 10 as the timer's type; the count and period are whatever the base class
        // holds.
        startTimer(2 * 5);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中" + count);
        // Query frame is 0xEA, 0x77, 0x07. The reply echoes 0xEB, 0x77, 0x07 with the status in
        // the fourth byte.
        byte[] sendBytes = new byte[]{(byte) 0xEA, 0x77, 0x07};
        DataModel.sendData(mDeviceEntity.getDid(), sendBytes, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        byte[] payload = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        if (payload != null && deviceId == mDeviceEntity.getDid() && payload[0] == (byte) 0xEB && payload[1] == 0x77
                && payload[2] == 0x07 && !reqMap.contains(deviceId)) {
            // Keyed by device id, so only the first matching reply is handled. A status other than
            // 0 or 1 still stops the timer and reports nothing.
            reqMap.add(deviceId);
            cancelTimerInterval();
            if (payload[3] == 1) {
                // 表示连接了
                super.onSuccess();
            } else if (payload[3] == 0) {
                // 未连接
                super.onFail("MULTI_VIEW_DISCONNECTED", "");
            }
        }
    }
}
