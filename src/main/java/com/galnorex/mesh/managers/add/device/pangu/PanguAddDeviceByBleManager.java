/*
 * Sends each device's id, type and name to the pangu device over the mesh in numbered 6-byte
 * frames, one device and one frame at a time, and records which devices it accepted. startConfig
 * queues the devices, allBleAddEntry builds each device's payload, and initSendData splits it into
 * pageMap. onTimerRun then resends the current frame on each tick until onEvent sees the matching
 * echo or onTimeUp gives up on the device. Accepted devices are added to the pangu entity's
 * sub-device list and failed ones are removed from it. After the last device, onLocalResult saves
 * the pangu entity and, when online, uploads it before reporting both lists.
 */
package com.galnorex.mesh.managers.add.device.pangu;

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
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PanguAddDeviceByBleManager extends RxBusBaseManager {

    /**
     * The device whose frames are being sent; panguEntity receives every frame.
     */
    private DeviceEntity mDeviceEntity;

    private DeviceEntity panguEntity;
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    /**
     * Queue of devices still to send; allBleAddEntry takes from the front.
     */
    private List<DeviceEntity> targetList = new ArrayList<>();

    private String errCode = "";
    private String errMsg = "";
    /**
     * sendBytes, packageCnt, pageMap and currentIndex all describe the current device and are
     * rebuilt for each one.
     */
    private byte[] sendBytes;
    private int packageCnt = 0;
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    private int currentIndex = 0;

    /**
     * Payload bytes per frame; each frame also carries a 4-byte header.
     */
    private final int dataLen = 6;
    private HaveProgressAndResultListener listener;

    public void startConfig(DeviceEntity data, List<DeviceEntity> successList, HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.panguEntity = data;
        targetList.addAll(successList);
        // Timer settings used by startTimer for each frame: onTimerRun resends on each tick and
        // onTimeUp fails the device.
        setTimerPeriod(2000);
        setTimerCount(5);
        registerBus();
        allBleAddEntry();
    }

    private void allBleAddEntry() {
        try {
            if (targetList.size() > 0) {
                mDeviceEntity = targetList.remove(0);
                // Worked example: did 0x8012 named "Lamp" gives the 8 bytes 12 80 t 04 4C 61 6D
                // 70, where t is the type byte.
                byte[] bytes = mDeviceEntity.getName().getBytes(StandardCharsets.UTF_8);
                //did(2) + 类型(1) + 名称长度(1) + 名称
                sendBytes = new byte[2 + 1 + 1 + bytes.length];
                sendBytes[0] = (byte) (mDeviceEntity.getDid() & 0xFF);
                // Low byte first, then bits 8 to 15.
                sendBytes[1] = (byte) (mDeviceEntity.getDid() >> 8 & 0xFF);
                sendBytes[2] = (byte) LUtils.getPanguType(mDeviceEntity);
                // The length is stored in one byte, so only its low 8 bits are sent.
                sendBytes[3] = (byte) bytes.length;
                System.arraycopy(bytes, 0, sendBytes, 4, bytes.length);
                initSendData();
                configLocal();
            } else {
                onLocalResult();
            }
        } catch (Exception e) {
            // Any exception while building the payload, such as a null name, fails this device and
            // moves on to the next.
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            errMsg = e.getMessage();
            onLocalFailProgress(mDeviceEntity);
            allBleAddEntry();
        }
    }

    private void initSendData() {
        if (sendBytes == null) {
            return;
        }
        pageMap.clear();
        // packageCnt is the length divided by 6, rounded up: 8 bytes give 8/6+1 = 2 frames, while
        // 12 bytes give 12/6+1-1 = 2.
        packageCnt = sendBytes.length / dataLen + 1;
        if (sendBytes.length % dataLen == 0) {
            packageCnt -= 1;
        }
        // This guard matters only for an empty array; payloads built here always have at least 4
        // bytes.
        if (packageCnt <= 0) {
            return;
        }
        // Gives the same single frame the loop would: one 6-byte page padded with zeros.
        if (packageCnt == 1) {
            byte[] pageByte = new byte[dataLen];
            if (sendBytes.length % dataLen == 0) {
                System.arraycopy(sendBytes, 0, pageByte, 0, dataLen);
            } else {
                System.arraycopy(sendBytes, 0, pageByte, 0, sendBytes.length % dataLen);
            }
            pageMap.put(0, pageByte);
            return;
        }
        for (int i = 0; i < packageCnt; i++) {
            if (i == packageCnt - 1) {
                //最后一页 处理特殊情况
                byte[] pageByte = new byte[dataLen];
                // The last page is always 6 bytes; in the 8-byte example it holds bytes 6 and 7
                // followed by four zero bytes.
                if (sendBytes.length % dataLen == 0) {
                    System.arraycopy(sendBytes, i * dataLen, pageByte, 0, dataLen);
                } else {
                    System.arraycopy(sendBytes, i * dataLen, pageByte, 0, sendBytes.length % dataLen);
                }
                pageMap.put(i, pageByte);
            } else {
                byte[] pageByte = new byte[dataLen];
                System.arraycopy(sendBytes, i * dataLen, pageByte, 0, dataLen);
                pageMap.put(i, pageByte);
            }
        }
    }

    private void configLocal() {
        // Each device starts at frame 0 with an empty reqMap, so frame indexes can be reused
        // across devices.
        currentIndex = 0;
        reqMap.clear();
        processAllSendEntry();
    }

    private void processAllSendEntry() {
       // A missing page means every frame of this device has been acknowledged.
       if (pageMap.get(currentIndex) != null) {
           //还有没处理完的任务
           Log.e(TAG, "processAllSendEntry: 开始发送下一帧");
           // The frame is not sent here; onTimerRun sends it on each timer tick.
           startTimer(10);
       } else {
           //已经处理完了此设备的任务
           Log.e(TAG, "processAllSendEntry: 开始处理下一个设备");
           allBleAddEntry();
       }
    }

    /**
     * Hex of the expected reply for the current frame; onEvent compares whole replies against it.
     */
    private String currentSend = "";

    @Override
    protected void onTimerRun(int type, long count) { //发送单条count 信息
        Log.e(TAG, "onTimerRun: 运行中");
        byte[] head = new byte[4];
        head[0] = (byte) 0xea;
        head[1] = (byte) 0xa8;
        // Count and index are cast to bytes, so they are sent modulo 256.
        head[2] = (byte) packageCnt; //总包数
        head[3] = (byte) currentIndex; //当前包数
        byte[] send = new byte[head.length + Objects.requireNonNull(pageMap.get(currentIndex)).length];
        System.arraycopy(head, 0, send, 0, head.length);
        System.arraycopy(Objects.requireNonNull(pageMap.get(currentIndex)), 0, send, head.length, Objects.requireNonNull(pageMap.get(currentIndex)).length);
        // The frame goes to the pangu device, not to the device being added.
        DataModel.sendData(panguEntity.getDid(), send, false);
        // The expected reply is the same frame with the first byte changed from 0xea to 0xeb, so
        // ea a8 02 00 ... is answered by eb a8 02 00 ...
        send[0] = (byte) 0xeb;
        currentSend = BinaryUtils.bytesToHexString(send);
    }

    @Override
    protected void onTimeUp(int type) { //操作失败
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // A frame without a valid reply fails the whole device, and sending continues with the
        // next device rather than the next frame.
        errMsg = App.get().getString(R.string.time_out);
        onLocalFailProgress(mDeviceEntity);
        allBleAddEntry();
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            //实时通信
            int id = event.data.getInt("DeviceIdSrc");
            byte[] value = event.data.getByteArray("DatagramOctets");
            String result = BinaryUtils.bytesToHexString(value);
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + id + " , value = " + result);
            // The index byte and the full-hex match both tie the reply to the current frame;
            // replies from other devices or frames are ignored while the timer keeps resending.
            if (value != null && id == panguEntity.getDid() && value[0] == (byte) 0xeb && value[1] == (byte) 0xa8 && value[3] == currentIndex && currentSend.equals(result)) {
                // A duplicate reply cannot advance currentIndex twice.
                if (!reqMap.contains(currentIndex)) {
                    reqMap.add(currentIndex);
                    cancelTimerInterval();
                    // pageMap holds one entry per frame, so with 2 frames the reply for index 1 is
                    // the last.
                    if (pageMap.size() == currentIndex + 1) {
                        //最后一帧
                        Log.e(TAG, "onEvent: 收到最后一帧的处理结果， 成功");
                        onLocalSuccessProgress(mDeviceEntity);
                    }
                    currentIndex++;
                    // currentIndex is advanced after the success call, so the next lookup either
                    // finds the next frame or finishes the device.
                    processAllSendEntry();
                }
            }
        }
    }

    private void onLocalFailProgress(DeviceEntity entity) {
        // A device is listed only once, but the listener is told on every call.
        if (!mFailList.contains(entity)) {
            mFailList.add(entity);
            //删除关联列表
            Iterator<PanguSubDeviceBean> iterator = panguEntity.getPanguSubDevices().iterator();
            while (iterator.hasNext()) {
               // Every entry with this device's did is removed, not only the first.
               if (iterator.next().devId == entity.getDid()) {
                   iterator.remove();
               }
            }
        }
        if (this.listener != null) {
            this.listener.onFailProgress(entity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity deviceEntity) {
        if (!mSuccessList.contains(deviceEntity)) {
            boolean isRelate = false;
            // The sub-device entry is added only if the did is not already linked, so repeats
            // create no duplicates.
            for (PanguSubDeviceBean bean : panguEntity.getPanguSubDevices()) {
                if (bean.devId == deviceEntity.getDid()) {
                    isRelate = true;
                    break;
                }
            }
            if (!isRelate) {
                panguEntity.getPanguSubDevices().add(new PanguSubDeviceBean(deviceEntity.getDid()));
            }
            mSuccessList.add(deviceEntity);
        }
        if (this.listener != null) {
            this.listener.onSuccessProgress(deviceEntity);
        }
    }

    private void onLocalResult() {
        // The base onSuccess runs before the save and upload, whose outcome reaches the listener
        // only through onResult.
        super.onSuccess();
        // With no successes nothing is saved, so sub-device removals made for failed devices stay
        // only in memory.
        if (this.mSuccessList.size() > 0) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(this.panguEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity entity) throws Exception {
                            // When offline, the saved entity is reported without being uploaded.
                            if (isOffLine()) {
                                if (listener != null) {
                                    listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                                }
                            } else {
                                new PropertyUploadManager().startUpload(entity, new UploadListener() {
                                    @Override
                                    public void onSuccess() {
                                        Log.e(TAG, "onSuccess: 更新属性成功");
                                        if (listener != null) {
                                            listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                                        }
                                    }

                                    @Override
                                    public void onFail(String code, String msg) {
                                        //更新属性失败
                                        Log.e(TAG, "onFail: 更新属性失败" + msg);
                                        // A failed upload turns every accepted device into a
                                        // failure, and the upload's code and message are reported
                                        // instead of errCode and errMsg.
                                        mFailList.addAll(mSuccessList);
                                        mSuccessList.clear();
                                        if (listener != null) {
                                            listener.onResult(code, msg, mSuccessList, mFailList);
                                        }
                                    }
                                });
                            }
                        }
                    }));
        } else if (listener != null) {
            listener.onResult(errCode, errMsg, mSuccessList, mFailList);
        }
    }
}
