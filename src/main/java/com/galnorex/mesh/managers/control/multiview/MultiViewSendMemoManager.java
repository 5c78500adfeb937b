/*
 * Sends a string to a mesh device as UTF-8 in numbered six-byte chunks, one chunk at a time,
 * waiting for each to be acknowledged. Payloads shorter than one chunk are zero-padded first.
 * startConfig stores the device and listener, registers for bus events and splits the bytes into
 * pageMap, keyed from 1. processAllSendEntry starts the inherited timer, onTimerRun frames and
 * sends the current page, and onEvent moves to the next page when the device echoes its index. The
 * operation succeeds once no page is left and fails if a page times out.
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

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MultiViewSendMemoManager extends RxBusBaseManager {


    private DeviceEntity mDeviceEntity;
    private String path;
    //一共发送多少个包
    private int packageCnt = 0;
    //一个包多少个字节
    private final int dataLen = 6;
    private byte[] sendBytes;
    /**
     * Pages are keyed 1..packageCnt; the key is also the page index sent in header byte 3.
     */
    private Map<Integer, byte[]> pageMap = new HashMap<>();

    private int currentIndex = 1;


    /**
     * The bus is registered before the first page goes out, so acknowledgements reach onEvent.
     */
    public void startConfig(DeviceEntity deviceEntity, String path, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.path = path;
        Log.e(TAG, "startConfig: " + "配置的pathName= " + path);
        registerBus();

        compareCloud();


    }

    /**
     * Failures in encoding or splitting are passed to onFail with the exception message instead of
     * being thrown.
     */
    private void compareCloud() {
        try {
            sendBytes = path.getBytes(StandardCharsets.UTF_8);
            initSendData();
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: " + "对比云端数据解析异常 = " + e.getMessage());
            onFail("", e.getMessage());
        }
    }


    private void initSendData() {
        if (sendBytes != null) {
            //必须补齐6个字节
            if (sendBytes.length < 6) {
                // Payloads shorter than six bytes, including an empty string, are zero-padded to
                // one full page, so at least one 6-byte page is always sent: "ab" becomes a, b and
                // four zeros.
                byte[] dates = new byte[6];
                System.arraycopy(sendBytes, 0, dates, 0, sendBytes.length);
                sendBytes = dates;
            }
            // 8 bytes gives 8/6+1 = 2 packets; 12 bytes gives 3, cut to 2 by the exact-multiple
            // check. After padding, a non-null array never leads to the empty branch below.
            packageCnt = sendBytes.length / dataLen + 1;
            if (sendBytes.length % dataLen == 0) {
                packageCnt = packageCnt - 1;
            }
            if (packageCnt <= 0) {
                //空数据
            } else if (packageCnt == 1) {
                //一包数据
                pageMap.put(1, sendBytes);
            } else {
                //多包数据
                for (int i = 0; i < packageCnt; i++) {
                    if (i == (packageCnt - 1)) {
                        //最后一包
                        byte[] page = new byte[dataLen];
                        if (sendBytes.length % dataLen == 0) {
                            System.arraycopy(sendBytes, i * dataLen, page, 0, dataLen);
                        } else {
                            // The last page is zero-filled past the real data: with 8 bytes, page
                            // 2 holds bytes 6–7 and four zeros.
                            System.arraycopy(sendBytes, i * dataLen, page, 0, sendBytes.length % dataLen);
                        }
                        pageMap.put(i + 1, page);
                    } else {
                        byte[] page = new byte[dataLen];
                        System.arraycopy(sendBytes, i * dataLen, page, 0, dataLen);
                        pageMap.put(i + 1, page);
                    }
                }
            }
        }
    }


    private void configLocal() {
        // Every transfer begins at page 1.
        currentIndex = 1;
        processAllSendEntry();

    }


    /**
     * A missing page at currentIndex means all pages were acknowledged, so the operation ends with
     * success.
     */
    private void processAllSendEntry() {
        //遍历map，发送
        if (pageMap.get(currentIndex) != null) {
            startTimer(10);
        } else {
            super.onSuccess();
        }
    }


    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 path = " + path);
        // The header is 0xEA, 0x65, the total packet count and the current index, each cast to a
        // byte, followed by the 6-byte page.
        byte[] baseDate = new byte[4];
        baseDate[0] = (byte) 0xEA;
        baseDate[1] = 0x65;
        baseDate[2] = (byte) packageCnt;
        baseDate[3] = (byte) currentIndex;
        byte[] pageByte = pageMap.get(currentIndex);

        byte[] sendByte = new byte[baseDate.length + pageByte.length];
        //控制指令
        System.arraycopy(baseDate, 0, sendByte, 0, baseDate.length);
        //数据
        System.arraycopy(pageMap.get(currentIndex), 0, sendByte, 4, pageMap.get(currentIndex).length);
        // Each timer callback resends the same page until onEvent cancels the timer or onTimeUp
        // ends the transfer.
        DataModel.sendData(mDeviceEntity.getDid(), sendByte, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // One unacknowledged page fails the whole transfer, with the time-out string as the
        // message.
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent responseEvent) {
        int did = responseEvent.data.getInt("DeviceIdSrc");
        byte[] soreRate = responseEvent.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
        // Only replies that carry data and come from the target device are considered.
        if (soreRate != null && did == mDeviceEntity.getDid()) {
            byte device = soreRate[0];
            // currentIndex is cast to a byte, so the check matches the truncated value written
            // into header byte 3; index 200, for example, is compared as the same byte that was
            // sent.
            if (device == (byte) 0xEB &&
                    soreRate[1] == 0x65 && soreRate[3] == (byte) currentIndex) {
                // reqMap keeps a repeated acknowledgement from moving the index forward twice.
                if (!reqMap.contains(currentIndex)) {
                    reqMap.add(currentIndex);
                    cancelTimerInterval();
                    currentIndex = currentIndex + 1;
                    processAllSendEntry();
                }
            }
        }

    }


}
