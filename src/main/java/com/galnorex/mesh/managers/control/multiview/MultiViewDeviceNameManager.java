/*
 * Sends a new name to one port of a Multi View device as a run of fixed-size pages, waiting for
 * each page's acknowledgement before sending the next. startConfig shortens the name, compareCloud
 * encodes it as UTF-8, and initSendData splits the bytes into 5-byte pages in pageMap, keyed from
 * 1. processAllSendEntry then starts a timer for the current page. Each tick resends that page,
 * and a matching reply advances currentIndex. When no page is left, the base success is reported;
 * a timeout on any page fails the whole operation.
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
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 描述：Multi View网关名称更新
 */
public class MultiViewDeviceNameManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private String deviceName;
    /**
     * Zero-based port; frames carry it plus one.
     */
    private int bindHole;
    private int packageCnt = 0;
    private byte[] sendBytes;
    /**
     * Pages are keyed 1 to packageCnt, and each is exactly dataLen bytes.
     */
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    private final int dataLen = 5;
    /**
     * One-based index of the page being sent and awaited.
     */
    private int currentIndex = 1;

    public void startConfig(DeviceEntity device, int bindHole, String deviceName, OperationListener
            operationListener) {
        this.listener = operationListener;
        mDeviceEntity = device;
        // The name is cut by LUtils.subStr with 12 before encoding, so the page count follows that
        // result's UTF-8 length, not its character count.
        this.deviceName = LUtils.subStr(deviceName, 12);
        this.bindHole = bindHole;
        Log.e(TAG, "startConfig: 配置的deviceName= " + this.deviceName);
        registerBus();
        compareCloud();
    }

    private void compareCloud() {
        // Any exception while encoding or paging is reported through onFail with its message.
        try {
            sendBytes = this.deviceName.getBytes(StandardCharsets.UTF_8);
            initSendData();
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", e.getMessage());
        }
    }

    private void initSendData() {
        if (sendBytes != null) {
            // Short names are zero-padded to 5 bytes, so an empty name still yields one page of
            // zeros.
            if (sendBytes.length < dataLen) {
                byte[] bytes = new byte[dataLen];
                System.arraycopy(sendBytes, 0, bytes, 0, sendBytes.length);
                sendBytes = bytes;
            }
            // The page count is the ceiling of length over 5. For 12 bytes, 12/5+1 = 3 with
            // remainder 2, so the pages hold bytes 0-4, 5-9, and 10-11 plus three zeros. For 10
            // bytes, 3 minus 1 gives 2 full pages.
            packageCnt = sendBytes.length / dataLen + 1;
            if (sendBytes.length % dataLen == 0) {
                packageCnt = packageCnt - 1;
            }
            if (packageCnt > 0) {
                if (packageCnt == 1) {
                    pageMap.put(1, sendBytes);
                } else {
                    for (int i = 0; i < packageCnt; i++) {
                        if (i == packageCnt - 1) {
                            byte[] lastBytes = new byte[dataLen];
                            if (sendBytes.length % dataLen == 0) {
                                System.arraycopy(sendBytes, i * dataLen, lastBytes, 0, dataLen);
                            } else {
                                int len = sendBytes.length % dataLen;
                                System.arraycopy(sendBytes, i * dataLen, lastBytes, 0, len);
                            }
                            pageMap.put(i + 1, lastBytes);
                        } else {
                            byte[] pageBytes = new byte[dataLen];
                            System.arraycopy(sendBytes, i * dataLen, pageBytes, 0, dataLen);
                            pageMap.put(i + 1, pageBytes);
                        }
                    }
                }

            }
        }

    }

    private void configLocal() {
        this.currentIndex = 1;
        processAllSendEntry();
    }

    private void processAllSendEntry() {
        // Once currentIndex passes the last page, the lookup returns null and the operation ends
        // in success.
        if (pageMap.get(this.currentIndex) != null) {
            startTimer(10);
        } else {
            super.onSuccess();
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + deviceName + " / 绑定口 = " + this.bindHole);
        // Frame is 0xEA, 0x7D, port+1, page count, page index, then the 5 page bytes, 10 bytes in
        // all.
        byte[] headerTmpBytes = new byte[5];
        headerTmpBytes[0] = (byte) 0xEA;
        headerTmpBytes[1] = 0x7D;
        headerTmpBytes[2] = (byte) (this.bindHole + 1);
        headerTmpBytes[3] = (byte) packageCnt;
        headerTmpBytes[4] = (byte) currentIndex;
        byte[] pageBytes = new byte[headerTmpBytes.length + Objects.requireNonNull(pageMap.get(this.currentIndex)).length];
        System.arraycopy(headerTmpBytes, 0, pageBytes, 0, headerTmpBytes.length);
        System.arraycopy(pageMap.get(this.currentIndex), 0, pageBytes, headerTmpBytes.length, pageMap.get(this.currentIndex).length);
        DataModel.sendData(mDeviceEntity.getDid(), pageBytes, false);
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
        // The page index is read from the reply's fifth byte. reqMap stops a repeated ack for the
        // same page from advancing twice.
        if (payload != null && deviceId == mDeviceEntity.getDid() && payload[0] == (byte) 0xEB && payload[1] == 0x7D
                && payload[4] == this.currentIndex && !reqMap.contains(this.currentIndex)) {
            reqMap.add(this.currentIndex);
            cancelTimerInterval();
            currentIndex += 1;
            processAllSendEntry();
        }
    }
}
