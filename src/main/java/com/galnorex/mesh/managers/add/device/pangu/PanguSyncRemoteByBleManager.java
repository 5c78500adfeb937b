/*
 * Sends the selected and deselected remotes of a device to that device over the mesh in numbered
 * 10-byte frames, then saves their grant flags and uploads its properties. startConfig packs four
 * bytes per remote into sendBytes, and initSendData cuts that into 6-byte pages in pageMap. For
 * each page, configLocal and processAllSendEntry start a timer whose onTimerRun builds and sends
 * the frame. onEvent moves to the next page only after the device echoes that frame exactly, with
 * 0xEB as the first byte. After the last page, onLocalSuccess updates and saves the entity, while
 * onTimeUp or a packing error ends the run through onLocalFail.
 */
package com.galnorex.mesh.managers.add.device.pangu;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.uimap.PlexyRemoteSelectUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanguSyncRemoteByBleManager extends RxBusBaseManager {

    /**
     * Target of every frame; replies from any other device id are ignored. Its sub-device list is
     * updated and saved once all pages are confirmed.
     */
    private DeviceEntity panguEntity;

    private List<PlexyRemoteSelectUiBean> targetList = new ArrayList<>();

    /**
     * Only errMsg is filled in before failing; errCode is passed on as the empty string it starts
     * with.
     */
    private String errCode = "";
    private String errMsg = "";


    /**
     * Unpaged payload of four bytes per remote, in targetList order.
     */
    private byte[] sendBytes;

    /**
     * Page count, which also goes into byte 2 of every frame header.
     */
    private int packageCnt = 0;

    /**
     * Keys run from 0 to packageCnt - 1 with no gaps, so processAllSendEntry treats a missing
     * currentIndex as the end of the data.
     */
    private Map<Integer, byte[]> pageMap = new HashMap<>();

    private final int dataLen = 6;

    /**
     * Index of the page in flight; it advances only when the matching echo arrives.
     */
    private int currentIndex = 0;

    /**
     * Hex of the reply expected for the page in flight, which is the sent frame with its first
     * byte set to 0xEB.
     */
    private String currentSend = "";

    /**
     * addAll appends to any remotes already held, so calling this twice on one instance sends the
     * remotes of both calls. The timer settings must be in place before the first page is sent.
     */
    public void startConfig(DeviceEntity entity, List<PlexyRemoteSelectUiBean> list, OperationListener operationListener) {
        this.listener = operationListener;
        this.panguEntity = entity;
        this.targetList.addAll(list);

        setTimerPeriod(2000);
        setTimerCount(5);

        // Registered before any frame goes out, so the echo of page 0 can reach onEvent.
        registerBus();

        allBleAddEntry();
    }

    private void allBleAddEntry() {
        try {
            // Each remote takes 4 bytes: did low byte, did high byte, button count, selected flag.
            // For example, did 0x0203 with 4 buttons and selected gives 03 02 04 01.
            sendBytes = new byte[4 * targetList.size()];
            for (int i = 0; i < targetList.size(); i++) {
                sendBytes[i * 4 + 0] = (byte) (targetList.get(i).entity.getDid() & 0xff);
                sendBytes[i * 4 + 1] = (byte) ((targetList.get(i).entity.getDid() >> 8) & 0xff);
                sendBytes[i * 4 + 2] = (byte) (LUtils.getRemoteButtons(targetList.get(i).entity));
                sendBytes[i * 4 + 3] = (byte) (targetList.get(i).isSelected ? 1 : 0);
            }
            initSendData();
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            errMsg = e.getMessage();
            onLocalFail();
        }
    }

    private void initSendData() {
        if (sendBytes != null) {
            pageMap.clear();
            // Rounds up. For example, 8 bytes gives 8/6+1 = 2 pages, while 12 bytes gives 3 minus
            // 1 = 2 pages. With no remotes, 0 bytes gives 1 minus 1 = 0 pages.
            packageCnt = sendBytes.length / dataLen + 1;
            if (sendBytes.length % dataLen == 0) {
                packageCnt = packageCnt - 1;
            }

            // With zero pages pageMap stays empty, so processAllSendEntry reports success without
            // sending anything.
            if (packageCnt > 0) {
                if (packageCnt == 1) {
                    // Every page is 6 bytes long, and a short final page is padded with zeros. For
                    // example, 2 remotes give page 1 as bytes 6 and 7 followed by four zero bytes.
                    byte[] itemSend = new byte[dataLen];
                    if (sendBytes.length % dataLen == 0) {
                        System.arraycopy(sendBytes, 0 * dataLen, itemSend, 0, dataLen);
                    } else {
                        System.arraycopy(sendBytes, 0 * dataLen, itemSend, 0, sendBytes.length % dataLen);

                    }
                    pageMap.put(0 + 0, itemSend);
                } else {
                    for (int i = 0; i < packageCnt; i++) {

                        if (i == packageCnt - 1) {
                            // 最后一次发送
                            byte[] itemSend = new byte[dataLen];
                            if (sendBytes.length % dataLen == 0) {
                                System.arraycopy(sendBytes, i * dataLen, itemSend, 0, dataLen);
                            } else {
                                System.arraycopy(sendBytes, i * dataLen, itemSend, 0, sendBytes.length % dataLen);

                            }
                            pageMap.put(i + 0, itemSend);
                        } else {
                            byte[] itemSend = new byte[dataLen];
                            System.arraycopy(sendBytes, i * dataLen, itemSend, 0, dataLen);
                            pageMap.put(i + 0, itemSend);
                        }

                    }
                }
            }
        }
    }

    private void configLocal() {

        currentIndex = 0;

        // Clears the set of confirmed pages so that echoes from an earlier run cannot count for
        // this one.
        reqMap.clear();

        processAllSendEntry();
    }

    private void processAllSendEntry() {

        if (pageMap.get(currentIndex) != null) {
            Log.e(TAG, "processAllSendEntry: 开始发送下一帧");
            // Starts timer type 10; each onTimerRun call builds and sends the frame for
            // currentIndex again.
            startTimer(10);
        } else {
            Log.e(TAG, "processAllSendEntry: 全部发送完了");
            onLocalSuccess();
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中, 当前帧号 = " +currentIndex);
        // Header is EA AC, the page count and the page index, each cut to one byte.
        byte[] headerBytes = {(byte) 0xEA, (byte) 0xAC, (byte) packageCnt, (byte) currentIndex};

        // This local array shadows the field, which keeps the full payload. Each frame is 4 header
        // bytes plus 6 page bytes.
        byte[] sendBytes = new byte[4 + pageMap.get(currentIndex).length];

        System.arraycopy(headerBytes, 0, sendBytes, 0, headerBytes.length);
        System.arraycopy(pageMap.get(currentIndex), 0, sendBytes, 4, pageMap.get(currentIndex).length);

        DataModel.sendData(panguEntity.getDid(), sendBytes, false);

        // Changed only after sending, so the frame goes out starting with EA while the stored
        // expected echo starts with EB.
        sendBytes[0] = (byte) 0xEB;

        currentSend = BinaryUtils.bytesToHexString(sendBytes);


    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);

        errMsg = App.get().getString(R.string.time_out);

        onLocalFail();

    }

    @Subscribe
    public void onEvent(MeshResponseEvent response) {

        // A reply counts only if it is a block receive from panguEntity with EB AC, the current
        // page index in byte 3, and a hex string equal to currentSend.
        if (response.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int did = response.data.getInt("DeviceIdSrc");
            byte[] data = response.data.getByteArray("DatagramOctets");

            String value = BinaryUtils.bytesToHexString(data);
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did + " , value = " + value);

            if (data != null) {
                if (did == panguEntity.getDid()) {

                    if (data[0] == (byte) 0xEB && data[1] == (byte) 0xAC) {

                        if (data[3] == currentIndex) {

                            if (currentSend.equals(value)) {

                                // A repeated echo for the same page is ignored, so one page cannot
                                // advance currentIndex twice.
                                if (!reqMap.contains(currentIndex)) {

                                    reqMap.add(currentIndex);

                                    // Stops the resends for this page before the next page's timer
                                    // is started.
                                    cancelTimerInterval();

                                    // Last page when index + 1 equals the page count. For example,
                                    // with 2 pages, the echo of index 1 finishes the run.
                                    if (pageMap.size() == currentIndex + 1) {
                                        Log.e(TAG, "onEvent: 收到最后一帧的处理结果， 成功");
                                        onLocalSuccess();
                                    } else {
                                      currentIndex = currentIndex + 1;
                                      processAllSendEntry();
                                    }

                                }

                            }

                        }

                    }
                }
            }
        }

    }


    private void onLocalFail() {
        super.onFail(errCode, errMsg);
    }

    /**
     * Every remote sent is written, selected or not, to the first sub-device with a matching id,
     * so a deselected remote loses its stored grant as the device does.
     */
    private void processDatabase() {
        for (PlexyRemoteSelectUiBean bean : targetList) {
            // 更新子设备授权状态
            for (PanguSubDeviceBean deviceBean : panguEntity.getPanguSubDevices()) {
                if (deviceBean.devId == bean.entity.getDid()) {
                    deviceBean.isAuth = bean.isSelected;
                    break;
                }
            }
        }
    }

    /**
     * If the property upload fails, its message is only logged, and onFail receives whatever
     * errMsg currently holds.
     */
    private void onLocalSuccess() {

        processDatabase();

        // Saved on an io thread and handled on the main thread. The lambda's panguEntity is the
        // saved entity that is emitted, and it shadows the field.
        addDispose(DeviceRepository.getInstance().createOrUpdate(panguEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(panguEntity -> {

            if (isOffLine()) {
                super.onSuccess();
            } else {
                new PropertyUploadManager().startUpload(panguEntity, new UploadListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 更新属性成功");
                        PanguSyncRemoteByBleManager.super.onSuccess();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "onFail: 更新属性失败" + msg);
                        onLocalFail();
                    }
                });
            }

        }));

    }
}
