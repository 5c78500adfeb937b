/*
 * Sends a path string to one mesh device as UTF-8 bytes cut into 6-byte packages, each sent behind
 * a 4-byte header whose command byte is 0x5c. startConfig stores the device and listener,
 * registers on the bus, and fills pageMap from key 1. processAllSendEntry starts the base timer
 * for the current index, and onTimerRun sends that package. A reply from the same device echoing
 * 0x5c and the index cancels the timer and advances to the next package. Success is reported when
 * no package remains, and a timer expiry reports a time-out through onFail.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.os.Bundle;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MultiViewSendIconPathManager extends RxBusBaseManager {

    /**
     * Device whose getDid() value addresses each frame and filters replies.
     */
    private DeviceEntity mDeviceEntity;
    private String path;
    /**
     * Payload bytes per package.
     */
    private final int dataLen = 6;
    private byte[] sendBytes;
    /**
     * Package count, written into header byte 2.
     */
    private int packageCnt = 0;
    /**
     * Packages keyed 1..packageCnt; a missing key for currentIndex ends the transfer with success.
     */
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    private int currentIndex = 1;

    public void startConfig(DeviceEntity dev, String config, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = dev;
        path = config;
        Log.e(TAG, "startConfig: 配置的pathName= " + path);

        // Registering first lets a reply to the first frame reach onEvent.
        registerBus();
        compareCloud();
    }

    private void compareCloud() {
        try {
            // A null path throws here and is reported through onFail by the catch.
            sendBytes = path.getBytes(StandardCharsets.UTF_8);
            initSendData();
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", e.getMessage());
        }
    }

    /***
     * 拆包数据
     * **/

    private void initSendData() {

        if (sendBytes != null) {
            // Ceiling division: 14 bytes gives 3 packages, 12 bytes gives 2, and an empty path
            // gives 0, which leaves pageMap empty and reports success immediately.
            packageCnt = sendBytes.length / dataLen + 1;
            if (sendBytes.length % dataLen == 0) {
                packageCnt = packageCnt - 1;
            }

            if (packageCnt > 0) {
                if (packageCnt == 1) {
                    // Short payloads are not padded; a 4-byte path is one 4-byte package inside an
                    // 8-byte frame.
                    pageMap.put(1, sendBytes);
                } else {
                    for (int i = 0; i < packageCnt; i++) {
                        if (i == packageCnt - 1) {
                            byte[] temp = new byte[dataLen];
                            if (sendBytes.length % dataLen == 0) {
                                System.arraycopy(sendBytes, i * dataLen, temp, 0, dataLen);
                            } else {
                                // The final package holds the remainder, zero-filled to dataLen;
                                // 14 bytes leaves 2 bytes in package 3.
                                System.arraycopy(sendBytes, i * dataLen, temp, 0, sendBytes.length % dataLen);
                            }
                            pageMap.put(i + 1, temp);
                        } else {
                            byte[] temp = new byte[dataLen];
                            System.arraycopy(sendBytes, i * dataLen, temp, 0, dataLen);
                            pageMap.put(i + 1, temp);
                        }
                    }
                }
            }
        }
    }

    private void configLocal() {
        // Starts at 1 to match the first key in pageMap.
        currentIndex = 1;
        processAllSendEntry();
    }

    private void processAllSendEntry() {
        // The lookup turns null once the last reply moves currentIndex past packageCnt.
        if (pageMap.get(currentIndex) != null) {
            startTimer(10);
        } else {
            super.onSuccess();
        }
    }

    @Override
    protected void onTimerRun(int time, long num) {

        Log.e(TAG, "onTimerRun: 运行中 path = " + path);
        // The frame is [-22, 0x5c, packageCnt, currentIndex] plus the current package; the count
        // and the index each keep only their low 8 bits.
        byte[] head = new byte[4];
        head[0] = -22;
        head[1] = (byte) 0x5c;
        head[2] = (byte) packageCnt;
        head[3] = (byte) currentIndex;
        byte[] sendData = new byte[head.length + pageMap.get(currentIndex).length];
        System.arraycopy(head, 0, sendData, 0, head.length);
        System.arraycopy(pageMap.get(currentIndex), 0, sendData, head.length, pageMap.get(currentIndex).length);
        DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
    }

    @Override
    protected void onTimeUp(int time) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + time);
        // Fails with the localized time_out text.
        onFail("", App.get().getString(R.string.time_out));
    }


    @Subscribe
    public void onEvent(MeshResponseEvent busMassage) {
        Bundle bundle = busMassage.data;
        int deviceId = bundle.getInt("DeviceIdSrc");
        byte[] d = bundle.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        // Any event type with a payload is checked; the reply must come from the same device,
        // carry -21 and 0x5c in bytes 0 and 1, and carry the current index in byte 3.
        if (d != null) {
            if (deviceId == mDeviceEntity.getDid()) {
                if (d[0] == -21 && d[1] == (byte) 0x5c) {
                    if (d[3] == currentIndex) {
                        // reqMap holds indices already answered, so a duplicate reply cannot skip
                        // a package.
                        if (!reqMap.contains(currentIndex)) {
                            reqMap.add(currentIndex);
                            // Cancelled before advancing so the next package starts its own timer.
                            cancelTimerInterval();
                            currentIndex++;
                            processAllSendEntry();
                        }
                    }
                }
            }
        }
    }
}
