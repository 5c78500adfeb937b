/*
 * Sends a page name to a mesh device in 4-byte packets, one packet per acknowledgement, then
 * stores the name in the device entity, uploads it and saves it locally. startConfig passes the
 * name through LUtils.subStr with 16 and sends at once, without any cloud lookup. initSendData
 * splits the UTF-8 bytes into pageMap, and the timer sends packet currentIndex again until onEvent
 * sees the matching reply. When pageMap has no entry left, updateCloudProperty writes the name
 * into linkPageNames at pageIndex.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiViewPageNameManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;

    private byte[] sendBytes;

    private int packageCnt = 0;
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    private int currentIndex = 1;

    /**
     * Payload bytes per packet; dataLen + 1 also sets the minimum length of linkPageNames in
     * updateCloudProperty.
     */
    private final int dataLen;

    private String pageName;
    /**
     * Used directly as the list index in updateCloudProperty and sent as pageIndex + 1 in the
     * header.
     */
    private int pageIndex;


    public MultiViewPageNameManager() {
        dataLen = 4;
    }

    public void startConfig(DeviceEntity deviceEntity,
                            int pageNum,
                            String pageName,
                            OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        // The value returned here, not the caller's string, is what gets sent and stored.
        this.pageName = LUtils.subStr(pageName, 16);
        this.pageIndex = pageNum;
        Log.e(TAG, "startConfig: 配置的pageName= " + this.pageName);


        // Registers for replies before the first packet goes out.
        registerBus();
        sendBytes = this.pageName.getBytes(StandardCharsets.UTF_8);
        initSendData();
        //开始发送数据
        this.currentIndex = 1;
        processAllSendEntry();

    }


    /**
     * Splits sendBytes into dataLen-byte payloads, rounding the count up. A 10-byte name gives
     * 10/4 = 2, plus 1, so 3 packets, and the last holds 2 bytes and 2 zeros. An 8-byte name has
     * remainder 0 and gives exactly 2 packets. A name under 4 bytes, including an empty one, is
     * zero-padded into a single packet.
     */
    private void initSendData() {
        if (sendBytes == null) {
            return;
        }

        if (sendBytes.length < dataLen) {
            //不足的话 补零
            byte[] temp = new byte[dataLen];
            System.arraycopy(sendBytes, 0, temp, 0, sendBytes.length);
            sendBytes = temp;
        }
        //得到发送的包的总数量
        int x = sendBytes.length / dataLen;
        packageCnt = x + 1;
        if (sendBytes.length % dataLen == 0) {
            packageCnt--;
        }
        if (packageCnt <= 0) {
            return;
        }
        //只有一包
        if (packageCnt == 1) {
            // A count of 1 only happens when sendBytes is exactly dataLen bytes long.
            pageMap.put(1, sendBytes);
            return;
        }
        for (int i = 0; i < packageCnt; i++) {
            if (i == packageCnt - 1) {
                byte[] sendByte = new byte[dataLen];
                if (sendBytes.length % dataLen == 0) {
                    System.arraycopy(sendBytes, i * dataLen, sendByte, 0, dataLen);
                } else {
                    System.arraycopy(sendBytes, i * dataLen, sendByte, 0, sendBytes.length % dataLen);
                }
                pageMap.put(i + 1, sendByte);
            } else {
                byte[] sendByte = new byte[dataLen];
                System.arraycopy(sendBytes, i * dataLen, sendByte, 0, dataLen);
                pageMap.put(i + 1, sendByte);

            }

        }

    }

    private void processAllSendEntry() {
        if (pageMap.get(currentIndex) != null) {
            // Each timer tick sends packet currentIndex again; onTimeUp reports a timeout if no
            // reply arrives.
            startTimer(10);
        } else {
            // Every packet has been acknowledged.
            resetCount();
            updateCloudProperty();
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + pageName + " / count = " + count);
        // Header: two fixed bytes, 0x00, the page number, the total packet count and this packet's
        // index; the payload starts at offset 6.
        byte[] header = {
                (byte) 0xEA,
                0x4D,
                0x00,
                (byte) (pageIndex + 1),
                (byte) packageCnt,
                (byte) currentIndex};
        byte[] allSendData = new byte[6 + pageMap.get(currentIndex).length];
        System.arraycopy(header, 0, allSendData, 0, header.length);
        System.arraycopy(pageMap.get(currentIndex), 0, allSendData, 6, pageMap.get(currentIndex).length);
        DataModel.sendData(mDeviceEntity.getDid(), allSendData, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        byte[] bytes = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        if (bytes != null && deviceId == mDeviceEntity.getDid()) {
            if (bytes[0] == (byte) 0xEB
                    && bytes[1] == (byte) 0x4D
                    && bytes[5] == currentIndex
            ) {
                // A repeated reply for an index already acknowledged is ignored.
                if (!reqMap.contains(currentIndex)) {
                    reqMap.add(currentIndex);
                } else {
                    return;
                }

                cancelTimerInterval();
                currentIndex++;
                //继续下一条
                processAllSendEntry();
            }
        }

    }

    private void updateCloudProperty() {
        Log.e(TAG, "");
        // Pads and updates the list read from the entity's multiview settings before the entity is
        // uploaded and saved.
        List<String> linkPageNames = mDeviceEntity.getMultiviewSettingBean().linkPageNames;
        // Short lists are padded with empty names to exactly 5 entries: with 2 entries, k = 5 - 2
        // % 5 = 3, giving 5.
        if (linkPageNames.size() < dataLen + 1) {
            int k = dataLen + 1 - linkPageNames.size() % (dataLen + 1);
            for (int i = 0; i < k; i++) {
                linkPageNames.add("");
            }
        }
        // An index past the end of the list leaves the names unchanged, and the upload still runs.
        if (linkPageNames.size() > pageIndex) {
            linkPageNames.set(pageIndex, pageName);
        }

        PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
        propertyUploadManager.startUpload(mDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                // Success is reported only after the local save has finished and been observed on
                // the main thread.
                addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(mDeviceEntity).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库成功");
                            MultiViewPageNameManager.super.onSuccess();
                        }));
            }

            @Override
            public void onFail(String code, String msg) {
                // A retry runs the padding again, which changes nothing once the list has 5
                // entries, and then repeats the assignment.
                if (retryCount-- > 0) {
                    updateCloudProperty();
                } else {
                    MultiViewPageNameManager.super.onFail(code, msg);
                }
            }
        });
    }

}
