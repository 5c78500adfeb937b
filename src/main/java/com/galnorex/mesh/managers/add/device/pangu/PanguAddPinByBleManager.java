/*
 * Sends a PIN string to one mesh device over BLE as numbered packages of six bytes, waiting for
 * each one to be echoed before sending the next. startConfig registers on the bus, and
 * compareCloud turns the PIN into UTF-8 bytes that initSendData splits into pageMap. configLocal
 * then starts at package 0. For each package, processAllSendEntry starts a timer whose onTimerRun
 * sends header plus chunk and records the expected echo. onEvent matches a reply from the same
 * device and moves on, and onTimeUp fails the transfer. When no package is left, the listener gets
 * success.
 */
package com.galnorex.mesh.managers.add.device.pangu;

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

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PanguAddPinByBleManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;
    private String pin;
    private byte[] sendBytes;
    /**
     * Written into header byte 2 with a byte cast, so only its low 8 bits reach the device.
     */
    private int packageCnt = 0;
    /**
     * Maps package index to a chunk of exactly dataLen bytes; a short final chunk is padded with
     * zeros.
     */
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    private int currentIndex = 0;
    private final int dataLen = 6;
    /**
     * Hex of the reply expected for the current package, compared against incoming data in
     * onEvent.
     */
    private String currentSend = "";

    public void startConfig(DeviceEntity mDeviceEntity, String pin, OperationListener operationListener){
        listener = operationListener;
        this.mDeviceEntity = mDeviceEntity;
        this.pin = pin;
        Log.e(TAG, "startConfig: 配置的pin = " + this.pin);
        // Registering before anything is sent means no echo can arrive before this manager is
        // listening.
        registerBus();
        compareCloud();
    }

    private void compareCloud() {
        try {
            // A null pin throws here and is reported through onFail.
            sendBytes = pin.getBytes( StandardCharsets.UTF_8);
            initSendData();
            configLocal();
        }catch (Exception e){
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", e.getMessage());
        }
    }

    /**
     * An 8-byte PIN gives 8/6+1 = 2 packages, since 8%6 = 2: bytes 0–5, then bytes 6–7 plus four
     * zeros. A 6-byte PIN gives 2, reduced to 1 full package. An empty PIN gives 0 packages, so
     * pageMap stays empty and the transfer succeeds at once.
     */
    private void initSendData() {
        if (sendBytes != null){
            pageMap.clear();
            packageCnt = sendBytes.length / dataLen + 1;
            if (sendBytes.length % dataLen == 0){
                packageCnt -= 1;
            }
            if (packageCnt > 0){
                // Same rule as the last package of the loop below, applied at offset 0.
                if (packageCnt == 1) {
                    byte[] itemData = new byte[dataLen];
                    if (sendBytes.length % dataLen == 0){
                        System.arraycopy(sendBytes, 0, itemData, 0, dataLen);
                    }else {
                        System.arraycopy(sendBytes, 0, itemData, 0, sendBytes.length % dataLen);
                    }
                    pageMap.put(0, itemData);
                }else {
                    for (int i = 0;i < packageCnt;i++){
                        if (i == packageCnt - 1){
                            byte[] itemData = new byte[dataLen];
                            if (sendBytes.length % dataLen == 0){
                                System.arraycopy(sendBytes, i * dataLen, itemData, 0, dataLen);
                            }else {
                                System.arraycopy(sendBytes, i * dataLen, itemData, 0, sendBytes.length % dataLen);
                            }
                            pageMap.put(i + 0, itemData);
                        }else {
                            byte[] itemData = new byte[dataLen];
                            System.arraycopy(sendBytes, i * dataLen, itemData, 0, dataLen);
                            pageMap.put(i + 0, itemData);
                        }
                    }
                }
            }
        }
    }

    private void configLocal(){
        currentIndex = 0;
        processAllSendEntry();
    }

    /**
     * A missing entry at currentIndex marks the end of the packages. Otherwise a base-class timer
     * drives sending the current package.
     */
    private void processAllSendEntry() {
        if (pageMap.get(currentIndex) != null){
            startTimer(10);
        }else {
            super.onSuccess();
        }
    }

    @Override
    protected void onTimerRun(int count, long second) {
        Log.e(TAG, "onTimerRun: 运行中 pin = " + pin);
        // header: marker, package count, package index
        byte[] header = new byte[4];

        header[0] = (byte) 0xEA;
        header[1] = (byte) 0xAA;
        header[2] = (byte) packageCnt;
        header[3] = (byte) currentIndex;

        // Each package is the 4 header bytes plus a 6-byte chunk, 10 bytes in all.
        byte[] toSendBytes = new byte[ Objects.requireNonNull(pageMap.get(currentIndex)).length + 4];
        System.arraycopy(header, 0, toSendBytes, 0, 4);
        System.arraycopy(Objects.requireNonNull(pageMap.get(currentIndex)), 0, toSendBytes, 4, Objects.requireNonNull(pageMap.get(currentIndex)).length);


        DataModel.sendData(mDeviceEntity.getDid(), toSendBytes, false);
        // the device echoes the package with the first byte changed to 0xEB
        toSendBytes[0] = (byte) 0xEB;
        // Stored as hex so onEvent can compare the whole reply in one equals call.
        currentSend = BinaryUtils.bytesToHexString(toSendBytes);
    }

    @Override
    protected void onTimeUp(int count) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + count);
        // A timeout on any package fails the whole transfer; no later package is sent.
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case DATA_RECEIVE_BLOCK: {
                // Holds the reply's source device id, checked against the target below.
                int DeviceIdDest = event.data.getInt("DeviceIdSrc");
                byte[] DatagramOctets = event.data.getByteArray("DatagramOctets");
                String value = BinaryUtils.bytesToHexString(DatagramOctets);
                Log.e(TAG, "onEvent: 收到了回复 deviceId = " + DeviceIdDest + " , value = " + value);
                // Replies from other devices, or replies without data, are ignored.
                if (DatagramOctets != null && DeviceIdDest == mDeviceEntity.getDid()) {
                    // A reply advances only if it matches the expected echo for the current index
                    // and that index is not already in reqMap, so a repeated echo cannot skip a
                    // package.
                    if (DatagramOctets[0] == (byte) 0xEB && DatagramOctets[1] == (byte) 0xAA
                            && (DatagramOctets[3] == currentIndex)
                            && currentSend.equals(value)
                            && !reqMap.contains(currentIndex)) {
                        reqMap.add(currentIndex);
                        // The timer is cancelled before moving on so it cannot time out a package
                        // that was already acknowledged.
                        cancelTimerInterval();
                        currentIndex++;
                        processAllSendEntry();
                    }
                }
                break;
            }
        }
    }

}
