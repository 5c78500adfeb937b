/*
 * Polls a mesh device for the result of an update it is running, and reports the outcome to its
 * own OperationListener and to the base manager. startConfig registers for bus events and starts a
 * repeating timer, and every tick sends a query frame carrying the type. onEvent matches replies
 * from the same device and type: progress states go to the listener while the timer keeps running,
 * and success or a final failure stops the timer. If no final reply arrives before the timer's
 * count runs out, onTimeUp reports a timeout.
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
 * 描述：Multi View查询更新结果
 */
public class MultiViewCheckUpdateResultManager extends RxBusBaseManager {

    /**
     * Target device; its id addresses each query and filters the replies.
     */
    private DeviceEntity mDeviceEntity;

    /**
     * Update type, sent as the third byte of each query and expected in the same place in replies.
     */
    private int type;

    private OperationListener listener;

    public void startConfig(DeviceEntity device, int type, OperationListener operationListener) {
        this.listener = operationListener;
        mDeviceEntity = device;
        this.type = type;
        Log.e(TAG, "startConfig: 配置的类型= " + this.type);
        registerBus();
        // The tick count depends on type: 1 and 4 give 60, 2 gives 96 and 3 gives 36. Any other
        // type leaves the count as the base class holds it.
        if (type == 1) {
            setTimerCount(60);
        } else if (type == 2) {
            setTimerCount(60 + 36);
        } else if (type == 3) {
            setTimerCount(30 + 6);
        } else if (type == 4) {
            setTimerCount(60);
        }
        setTimerPeriod(10 * 1000);
        startTimer(type);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 count = " + count);
        // Query frame is 0xEA, 0x5A, then the type as one byte.
        byte[] sendBytes = {(byte) 0xEA, 0x5A, (byte) this.type};
        DataModel.sendData(mDeviceEntity.getDid(), sendBytes, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onLocalFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        byte[] payload = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        // Having the type in reqMap marks a final result as already handled, so repeated replies
        // after success or a final failure are ignored.
        if (payload != null && deviceId == mDeviceEntity.getDid() && payload[0] == (byte) 0xEB && payload[1] == 0x5A && payload[2] == this.type && !reqMap.contains(this.type)) {
            if (payload[3] == 1) {
                // 表示成功
                reqMap.add(this.type);
                cancelTimerInterval();
                onLocalSuccess();
            } else {
                // 未成功，payload[4] 为进度或失败原因
                Log.e(TAG, "onEvent: 更新失败，原因 = " + payload[4]);
                // Codes 2, 6 and 4 are progress: they carry code "PROGRESS", so only the listener
                // hears them, the timer keeps polling and the type stays out of reqMap. Codes 3,
                // 1, 5 and 7 are final failures, and any other code is ignored.
                if (payload[4] == 2) {
                    onLocalFail("PROGRESS", App.get().getString(R.string.msg_multi_view_update_downloading));
                } else if (payload[4] == 6) {
                    onLocalFail("PROGRESS", App.get().getString(R.string.msg_multi_view_update_installing));
                } else if (payload[4] == 4) {
                    onLocalFail("PROGRESS", App.get().getString(R.string.msg_multi_view_update_verifying));
                } else if (payload[4] == 3) {
                    reqMap.add(this.type);
                    cancelTimerInterval();
                    onLocalFail("", App.get().getString(R.string.error_multi_view_update_download_fail));
                } else if (payload[4] == 1) {
                    reqMap.add(this.type);
                    cancelTimerInterval();
                    onLocalFail("", App.get().getString(R.string.error_multi_view_update_network_fail));
                } else if (payload[4] == 5) {
                    reqMap.add(this.type);
                    cancelTimerInterval();
                    onLocalFail("", App.get().getString(R.string.error_multi_view_update_verify_fail));
                } else if (payload[4] == 7) {
                    reqMap.add(this.type);
                    cancelTimerInterval();
                    onLocalFail("", App.get().getString(R.string.error_multi_view_update_install_fail));
                }
            }
        }
    }

    private void onLocalFail(String code, String msg) {
        // "PROGRESS" results go only to this class's listener. An empty code, as used for timeouts
        // and final failures, also ends the operation through the base onFail.
        if (code.contains("PROGRESS")) {
            if (listener != null) {
                listener.onFail(code, msg);
            }
        } else {
            if (listener != null) {
                listener.onFail(code, msg);
            }
            super.onFail(code, msg);
        }
    }

    private void onLocalSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
        // The listener is notified before the base manager finishes the operation.
        super.onSuccess();
    }
}
