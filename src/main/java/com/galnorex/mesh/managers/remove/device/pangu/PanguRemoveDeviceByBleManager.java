/*
 * Removes a batch of sub-devices from a gateway over the mesh by packing their ids into paged
 * frames and sending the pages one at a time. startConfig packs each device into three bytes and
 * splits the bytes into six-byte pages. The timer callback then sends the current page. A matching
 * echo in onEvent or a timeout in onTimeUp records both devices of that page as removed or failed
 * and moves to the next page. These callbacks share currentIndex, pageMap, currentSend and reqMap,
 * and the next page starts only after the current one is answered or times out. When the pages run
 * out, successful removals are saved on the gateway record and, when online, uploaded before the
 * listener gets the final lists.
 */
package com.galnorex.mesh.managers.remove.device.pangu;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PanguRemoveDeviceByBleManager extends RxBusBaseManager {
    private DeviceEntity panguEntity;
    private HaveProgressAndResultListener listener;
    /**
     * Devices reported failed; onLocalFailProgress adds each entity at most once, but the packing
     * exception path adds all requested devices without that check.
     */
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    /**
     * Every device requested in startConfig; also used to mark the whole batch failed when packing
     * throws or the property upload fails.
     */
    private List<DeviceEntity> needProcess = new ArrayList<>();

    /**
     * 处理完成的结论
     */
    private String errCode = "";
    /**
     * Stays empty unless packing throws or a page times out; the last such message goes out with
     * the result.
     */
    private String errMsg = "";
    private byte[] sendBytes;
    /**
     * Maps the two-byte id read back out of a page to its entity; a zero padding entry is found
     * only if a real device has id 0.
     */
    private Map<Integer, DeviceEntity> deviceEntityMap = new HashMap<>();
    /**
     * Number of pages, sent in byte 2 of every frame header.
     */
    private int packageCnt = 0;
    /**
     * Page size in bytes, which is two three-byte device entries per page.
     */
    private final int dataLen = 6;
    /**
     * Page index to page bytes; a missing key at currentIndex ends the run.
     */
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    private int currentIndex = 0;
    /**
     * Hex of the echo expected for the page in flight.
     */
    private String currentSend = "";
    /**
     * needProcess is only appended to, so a second call on the same instance would also resend the
     * earlier devices. The bus is registered before sending so replies can reach onEvent.
     */
    public void startConfig(DeviceEntity entity, List<DeviceEntity> deviceEntities, HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.panguEntity = entity;
        needProcess.addAll(deviceEntities);
        registerBus();
        allBleAddEntry();
    }

    /**
     * 把待删除的设备打包成发送数据，每个设备3个字节，数量为奇数时补齐
     */
    private void allBleAddEntry() {
        try {
            if (needProcess.size() > 0) {
                // An odd count gets one zeroed three-byte entry so the total is a multiple of six;
                // for example, three devices give 12 bytes and two pages.
                if (needProcess.size() % 2 == 1) {
                    sendBytes = new byte[(needProcess.size() + 1) * 3];
                } else {
                    sendBytes = new byte[needProcess.size() * 3];
                }
                for (int j = 0; j < needProcess.size(); j++) {
                    DeviceEntity allBleDeviceTEntity = needProcess.get(j);
                    deviceEntityMap.put(allBleDeviceTEntity.getDid(), allBleDeviceTEntity);
                    // Entry layout is id low byte, id high byte, then 1.
                    sendBytes[j * 3] = (byte) (allBleDeviceTEntity.getDid() & 0xff);
                    sendBytes[j * 3 + 1] = (byte) ((allBleDeviceTEntity.getDid() >> 8) & 0xff);
                    sendBytes[j * 3 + 2] = 1;
                }
                initSendData();
                configLocal();
            } else {
                // With nothing to remove, the result is reported at once with empty lists.
                onLocalResult();
            }
        } catch (Exception e) {
            // Any exception here marks every requested device failed and still reports a result.
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            errMsg = e.getMessage();
            mFailList.addAll(needProcess);
            onLocalResult();
        }
    }

    /**
     * 初始化数据
     */
    private void initSendData() {
        if (sendBytes != null) {
            pageMap.clear();
            // Ceiling of length divided by six: 12 bytes gives 12/6+1 = 3, then 12%6 == 0 brings
            // it back to 2.
            packageCnt = sendBytes.length / dataLen + 1;
            if (sendBytes.length % dataLen == 0) {
                packageCnt -= 1;
            }
            /**
             * 1、判断有几页包体
             * 2、把每一页的数据都给分开
             */
            if (packageCnt > 0) {
                if (packageCnt == 1) {
                    // A single page is the whole array itself, with no copy.
                    pageMap.put(0, sendBytes);
                } else {
                    for (int i = 0; i < packageCnt; i++) {
                        if (i == packageCnt - 1) {
                            byte[] tempSend = new byte[dataLen];
                            if (sendBytes.length % dataLen == 0) {
                                System.arraycopy(sendBytes, i * dataLen, tempSend, 0, dataLen);
                            } else {
                                // Lengths from allBleAddEntry are multiples of six, so the last
                                // page is normally full; otherwise the tail is left zero-filled.
                                System.arraycopy(sendBytes, i * dataLen, tempSend, 0, sendBytes.length % dataLen);
                            }
                            pageMap.put(i + 0, tempSend);
                        } else {
                            byte[] tempSend = new byte[dataLen];
                            System.arraycopy(sendBytes, i * dataLen, tempSend, 0, dataLen);
                            pageMap.put(i + 0, tempSend);
                        }
                    }
                }
            }
        }
    }

    private void configLocal() {
        currentIndex = 0;
        // reqMap comes from the base class and records pages already answered; clearing it lets
        // page indices count again from zero.
        reqMap.clear();
        processAllSendEntry();

    }

    private void processAllSendEntry() {
        //最后一条也发出去了，那么就处理结果
        if (pageMap.get(currentIndex) != null) {
            // Sending happens in onTimerRun, and the wait ends in onEvent or onTimeUp.
            startTimer(10);
        } else {
            // currentIndex is past the last page, so the final result is reported.
            onLocalResult();
        }
    }

    @Override
    protected void onTimerRun(int type, long progress) {
        Log.e(TAG, "onTimerRun: 运行中");
        // Frame is 0xEA, 0xA9, page count, page index, then the page bytes; for example, page 1 of
        // 2 starts EA A9 02 01.
        byte[] head = new byte[4];
        head[0] = (byte) 0xEA;
        head[1] = (byte) 0xA9;
        head[2] = (byte) packageCnt;
        head[3] = (byte) currentIndex;
        byte[] configByte = new byte[Objects.requireNonNull(pageMap.get(currentIndex)).length + head.length];
        System.arraycopy(head, 0, configByte, 0, head.length);
        System.arraycopy(Objects.requireNonNull(pageMap.get(currentIndex)), 0, configByte, head.length, Objects.requireNonNull(pageMap.get(currentIndex)).length);
        DataModel.sendData(panguEntity.getDid(), configByte, false);
        // 期望的回复与发送内容相同，只是首字节为0xEB
        configByte[0] = (byte) 0xEB;
        // Stored as hex so onEvent can compare the whole reply, not just the header.
        currentSend = BinaryUtils.bytesToHexString(configByte);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // A timed-out page sets the timeout message, which stays even if later pages succeed.
        errMsg = App.get().getString(R.string.time_out);
        try {
            byte[] currentByte = pageMap.get(currentIndex);
            if (currentByte != null) {
                // Both entries of the page are marked failed; bytes 0-1 and 3-4 hold the two ids.
                int deviceId = getIntByByte(currentByte[0], currentByte[1]);
                Log.e(TAG, "onTimeUp: 失败的DeviceId = " + deviceId);
                // requireNonNull throws for an id not in deviceEntityMap, such as the zero padding
                // entry; the catch below still advances to the next page, after the first entry
                // was already marked.
                onLocalFailProgress(Objects.requireNonNull(deviceEntityMap.get(deviceId)));
                if (currentByte.length > 3) {
                    deviceId = getIntByByte(currentByte[3], currentByte[4]);
                    Log.e(TAG, "onTimeUp: 失败的DeviceId = " + deviceId);
                    onLocalFailProgress(Objects.requireNonNull(deviceEntityMap.get(deviceId)));
                }
                currentIndex++;
                processAllSendEntry();
            } else {
                currentIndex++;
                processAllSendEntry();
            }
        } catch (Exception e) {
            Log.e(TAG, "onTimeUp: 超时取Device失败");
            currentIndex++;
            processAllSendEntry();
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // Only block data replies are handled; other mesh events are ignored.
        if (event.what != MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            return;
        }
        int did = event.data.getInt("DeviceIdSrc");
        byte[] datagramOctets = event.data.getByteArray("DatagramOctets");
        String msg = BinaryUtils.bytesToHexString(datagramOctets);
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did + " , value = " + msg);
        // Replies from other devices are ignored, as is any reply whose header, page index or full
        // content differs from the frame last sent.
        if (datagramOctets != null && did == panguEntity.getDid()) {
            if (datagramOctets[0] == (byte) 0xEB && datagramOctets[1] == (byte) 0xA9 && datagramOctets[3] == currentIndex && currentSend.equals(msg)) {
                // Repeated echoes for the same page are dropped, so the page is counted once and
                // the index is not advanced twice.
                if (reqMap.contains(currentIndex)) {
                    return;
                } else {
                    reqMap.add(currentIndex);
                }
                // Stops the base-class timer for this page before advancing.
                cancelTimerInterval();
                try {
                    byte[] currentByte = pageMap.get(currentIndex);
                    if (currentByte != null) {
                        int deviceId = getIntByByte(currentByte[0], currentByte[1]);
                        Log.e(TAG, "onEvent: 成功的DeviceId = " + deviceId);
                        // The null check skips the zero padding entry of an odd-sized batch.
                        if (deviceEntityMap.get(deviceId) != null) {
                            onLocalSuccessProgress(Objects.requireNonNull(deviceEntityMap.get(deviceId)));
                        }
                        if (currentByte.length > 3) {
                            deviceId = getIntByByte(currentByte[3], currentByte[4]);
                            Log.e(TAG, "onEvent: 成功的DeviceId = " + deviceId);
                            if (deviceEntityMap.get(deviceId) != null) {
                                onLocalSuccessProgress(Objects.requireNonNull(deviceEntityMap.get(deviceId)));
                            }
                        }
                        currentIndex++;
                        processAllSendEntry();
                    } else {
                        currentIndex++;
                        processAllSendEntry();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onEvent: 处理onEvent异常");
                    currentIndex++;
                    processAllSendEntry();
                }
            }
        }
    }

    private void onLocalFailProgress(DeviceEntity entity) {
        // Duplicates are not stored, but the listener is told every time.
        if (!mFailList.contains(entity)) {
            mFailList.add(entity);
        }
        if (listener != null) {
            listener.onFailProgress(entity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity entity) {
        if (!mSuccessList.contains(entity)) {
            mSuccessList.add(entity);
            // A removed device is also dropped from the gateway's own sub-device list, which
            // onLocalResult saves.
            List<PanguSubDeviceBean> panguSubDeviceBeanList = panguEntity.getPanguSubDevices();
            Iterator iterator = panguSubDeviceBeanList.iterator();
            while (iterator.hasNext()) {
                PanguSubDeviceBean panguSubDeviceBean = (PanguSubDeviceBean) iterator.next();
                if (panguSubDeviceBean.devId == entity.getDid()) {
                    iterator.remove();
                }
            }
        }
        if (listener != null) {
            listener.onSuccessProgress(entity);
        }
    }

    private void onLocalResult() {
        // Base-class onSuccess runs before the result is saved or delivered.
        PanguRemoveDeviceByBleManager.super.onSuccess();
        // The gateway record is persisted only when at least one device was removed.
        if (mSuccessList.size() > 0) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(panguEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceEntity -> {
                        // Offline, the saved record is enough and the result is reported straight
                        // away; online, the updated gateway properties are uploaded first.
                        if(isOffLine()) {
                            if (listener != null)
                                listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                        }else{
                            PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
                            propertyUploadManager.startUpload(deviceEntity, new UploadListener() {
                                @Override
                                public void onSuccess() {
                                    Log.e(TAG, "onSuccess: 更新属性成功");
                                    if (listener != null)
                                        listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                                }

                                @Override
                                public void onFail(String errCode, String errMsg) {
                                    Log.e(TAG, "onFail: 更新属性失败" + errMsg);
                                    // A failed upload turns the whole batch into failures, and the
                                    // upload's own error code and message replace the fields in
                                    // the report.
                                    mSuccessList.clear();
                                    mFailList.clear();
                                    mFailList.addAll(needProcess);
                                    if (listener != null)
                                        listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                                }
                            });
                        }
                    }));
        } else {
            // With no success nothing changed on the gateway, so the lists are reported without
            // saving.
            listener.onResult(errCode, errMsg, mSuccessList, mFailList);
        }

    }

    /**
     * Little-endian, so bytes 0x34 and 0x12 give 0x1234 = 4660.
     */
    private int getIntByByte(byte b1, byte b2) {
        return (b1 & 0xff) + ((b2 & 0xff) << 8);
    }
}
