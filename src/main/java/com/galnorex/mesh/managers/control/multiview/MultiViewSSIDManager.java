/*
 * Sends a string to one mesh device by splitting its UTF-8 bytes into 6-byte packages and sending
 * each with a 4-byte header, one package at a time. startConfig stores the device and listener,
 * registers on the bus, and fills pageMap with keys starting at 1. processAllSendEntry starts the
 * base timer for the current index, and onTimerRun builds and sends that package. onEvent accepts
 * a matching reply from the same device, cancels the timer, advances currentIndex and repeats.
 * When no package is left, onSuccess is reported; a timer expiry ends the transfer through onFail.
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

/***
 * 发送SSID
 * **/
public class MultiViewSSIDManager extends RxBusBaseManager {

    /**
     * Target device; its getDid() value addresses every sent frame and is compared against the
     * reply source in onEvent.
     */
    private DeviceEntity mDeviceEntity;
    private String ssid;
    private byte[] sendBytes;
    /**
     * Total package count, written into header byte 2 of every frame.
     */
    private int packageCnt = 0;
    /**
     * Packages keyed from 1 to packageCnt; finding no entry for currentIndex is what ends the
     * transfer.
     */
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    /**
     * 1-based index of the package being sent and awaiting its reply.
     */
    private int currentIndex = 1;

    public void startConfig(DeviceEntity dev, String config, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = dev;
        ssid = config;
        Log.e(TAG, "startConfig: 配置的SSID = " + ssid);

        // The bus is registered before any frame goes out so that a reply to the first package can
        // reach onEvent.
        registerBus();
        init();
    }

    private void init() {
        try {
            String json = ssid;
            // A null ssid throws here, and the catch below reports it through onFail.
            sendBytes = json.getBytes(StandardCharsets.UTF_8);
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
            // pad short payloads to one full 6-byte package
            if (sendBytes.length < 6) {
                byte[] lastSendBt = new byte[6];
                System.arraycopy(sendBytes, 0, lastSendBt, 0, sendBytes.length);
                sendBytes = lastSendBt;
            }

            // Ceiling division: 14 bytes gives 14/6+1 = 3 packages, while 12 bytes gives 3 and
            // then drops to 2 because nothing is left over.
            packageCnt = sendBytes.length / 6 + 1;
            if (sendBytes.length % 6 == 0) {
                packageCnt = packageCnt - 1;
            }

            if (packageCnt > 0) {
                if (packageCnt == 1) {
                    // Because of the padding, a single package here is exactly 6 bytes; for
                    // example, a 4-byte string becomes 4 bytes plus 2 zeros, giving 6/6+1-1 = 1
                    // package.
                    pageMap.put(1, sendBytes);
                } else {
                    for (int i = 0; i < packageCnt; i++) {
                        if (i == packageCnt - 1) {
                            byte[] temp = new byte[6];
                            if (sendBytes.length % 6 == 0) {
                                System.arraycopy(sendBytes, i * 6, temp, 0, 6);
                            } else {
                                // The last package keeps only the remainder and leaves the rest
                                // zero; 14 bytes puts 2 bytes into package 3, followed by 4 zeros.
                                System.arraycopy(sendBytes, i * 6, temp, 0, sendBytes.length % 6);
                            }
                            pageMap.put(i + 1, temp);
                        } else {
                            byte[] temp = new byte[6];
                            System.arraycopy(sendBytes, i * 6, temp, 0, 6);
                            pageMap.put(i + 1, temp);
                        }
                    }
                }
            }
        }
    }

    private void configLocal() {
        // Starting at 1 matches the first key of pageMap.
        currentIndex = 1;
        processAllSendEntry();
    }

    private void processAllSendEntry() {
        // Once the reply for the last package moves currentIndex past packageCnt, the lookup is
        // null and success is reported.
        if (pageMap.get(currentIndex) != null) {
            startTimer(10);
        } else {
            super.onSuccess();
        }
    }

    @Override
    protected void onTimerRun(int time, long num) {

        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + ssid + " / count = " + num);
        // The frame is the header [-22, 0x78, packageCnt, currentIndex] followed by the current
        // package; the count and the index each keep only their low 8 bits.
        byte[] head = new byte[4];
        head[0] = -22;
        head[1] = (byte) 0x78;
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
        // Reports failure with the localized time_out text.
        onFail("", App.get().getString(R.string.time_out));
    }


    @Subscribe
    public void onEvent(MeshResponseEvent busMassage) {
        Bundle bundle = busMassage.data;
        int deviceId = bundle.getInt("DeviceIdSrc");
        byte[] d = bundle.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        // Only block data events with a payload count; the reply must also come from the same
        // device, carry -21 and 0x78 in bytes 0 and 1, and carry the current index in byte 3.
        if (busMassage.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK && d != null) {
            if (deviceId == mDeviceEntity.getDid()) {
                if (d[0] == -21 && d[1] == (byte) 0x78) {
                    if (d[3] == currentIndex) {
                        // reqMap records answered indices, so a repeated reply for the same
                        // package cannot advance currentIndex twice.
                        if (!reqMap.contains(currentIndex)) {
                            reqMap.add(currentIndex);
                            // The running timer is cancelled before moving on, so the next package
                            // gets a fresh timer from processAllSendEntry.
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
