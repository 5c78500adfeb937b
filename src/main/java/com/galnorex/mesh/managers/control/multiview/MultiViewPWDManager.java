/*
 * Sends a password string to a mesh device in 6-byte packets, one at a time, then records the
 * configuration in the cloud and in the local database. startConfig either sends at once when the
 * device is offline, or first loads the home from the Tuya cloud and finds the matching device.
 * initSendData splits the UTF-8 bytes into pageMap. On every timer tick the current packet is sent
 * again, until onEvent sees a reply that carries its index and advances currentIndex. Once no page
 * is left, updateCloudProperty uploads and saves, while a timeout or a cloud error ends the run
 * through onFail.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MultiViewPWDManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;

    /**
     * UTF-8 bytes of the password, zero-padded by initSendData to at least 6 bytes.
     */
    private byte[] sendBytes;

    /**
     * Total number of packets; every header carries it.
     */
    private int packageCnt = 0;
    /**
     * Packet payloads keyed 1 to packageCnt; when no entry exists for currentIndex, every packet
     * has been acknowledged.
     */
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    /**
     * 1-based index of the packet being sent and awaited; only onEvent advances it.
     */
    private int currentIndex = 1;

    private String pwd;

    /**
     * Matched cloud device and home; both stay null on the offline path, where no cloud lookup
     * happens, and mHomeBean is later handed to the upload.
     */
    private DeviceBean mDeviceBean;
    private HomeBean mHomeBean;



    public void startConfig(DeviceEntity deviceEntity, String pwd, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.pwd = pwd;
        Log.e(TAG, "startConfig: 配置的pwd");
        // Registers before anything is sent, so that onEvent can receive the device's replies.
        registerBus();
        // Offline devices skip both the cloud lookup and the device-match check in configLocal.
        if (isOffLine()) {
            //设备没在线
            sendBytes = pwd.getBytes(StandardCharsets.UTF_8);
            initSendData();
            //开始发送数据
            this.currentIndex = 1;
            processAllSendEntry();
            return;
        }
        requestDeviceListInit();
    }

    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        // Loads the home for NortazoManager.homeID asynchronously; sending only starts from the
        // success callback.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean = bean;
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求DeviceList失败" + errorMsg);
                MultiViewPWDManager.super.onFail(errorCode, errorMsg);
            }
        });
    }

    private void compareCloud(HomeBean bean) {
        try {
            for (DeviceBean deviceBean : bean.getDeviceList()) {
                try {
                    // Node ids are parsed as hexadecimal, so node id "1A" matches did 26; ids that
                    // fail to parse are skipped rather than ending the loop.
                    if (mDeviceEntity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16)) {
                        mDeviceBean = deviceBean;
                        break;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            // Packets are built even when no device matched; configLocal then refuses to send
            // them.
            sendBytes = pwd.getBytes(StandardCharsets.UTF_8);
            initSendData();
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            onFail("", e.getMessage());
        }

    }


    /**
     * Splits sendBytes into 6-byte payloads. Input shorter than 6 bytes, including an empty
     * password, is zero-padded into one packet; otherwise the count is the length divided by 6,
     * rounded up. For 14 bytes: 14/6 = 2, plus 1 gives 3; packets 1 and 2 carry 6 bytes each and
     * packet 3 carries the last 2 bytes followed by 4 zeros. For 12 bytes the remainder is 0, so
     * the count drops back to 2.
     */
    private void initSendData() {
        if (sendBytes == null) {
            return;
        }

        if (sendBytes.length < 6) {
            //不足的话 补零
            byte[] temp = new byte[6];
            System.arraycopy(sendBytes, 0, temp, 0, sendBytes.length);
            sendBytes = temp;
        }
        //得到发送的包的总数量
        int x = sendBytes.length / 6;
        packageCnt = x + 1;
        if (sendBytes.length % 6 == 0) {
            packageCnt--;
        }
        // Cannot be reached after the padding above, because a length of at least 6 gives a count
        // of at least 1.
        if (packageCnt <= 0) {
            return;
        }
        //只有一包
        if (packageCnt == 1) {
            // A count of 1 only happens for exactly 6 bytes, so the array is stored as it is.
            pageMap.put(1, sendBytes);
            return;
        }
        for (int i = 0; i < packageCnt; i++) {
            // Every packet is 6 bytes long; only the last one can end in padding zeros.
            if (i == packageCnt - 1) {
                byte[] sendByte = new byte[6];
                if (sendBytes.length % 6 == 0) {
                    System.arraycopy(sendBytes, i * 6, sendByte, 0, 6);
                } else {
                    System.arraycopy(sendBytes, i * 6, sendByte, 0, sendBytes.length % 6);
                }
                pageMap.put(i + 1, sendByte);
            } else {
                byte[] sendByte = new byte[6];
                System.arraycopy(sendBytes, i * 6, sendByte, 0, 6);
                pageMap.put(i + 1, sendByte);

            }

        }

    }

    private void configLocal() {
        if (mDeviceBean != null) {
            //开始发送数据
            this.currentIndex = 1;
            processAllSendEntry();
        } else {
            // Without a matching cloud device, nothing is sent.
            onFail("", App.get().getString(R.string.parameter_can_not_null));
        }

    }


    private void processAllSendEntry() {
        if (pageMap.get(currentIndex) != null) {
            // Each tick of this timer sends packet currentIndex again through onTimerRun, until a
            // matching reply cancels it or onTimeUp fires.
            startTimer(10);
        } else {
            // No page at currentIndex means every packet has been acknowledged.
            resetCount();
            updateCloudProperty();
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 count = " + count);
        // Header: two fixed bytes, the total packet count and this packet's 1-based index, with
        // the payload from offset 4; the byte casts keep only the low 8 bits of each count.
        byte[] header = {(byte) 0xEA, 0x79, (byte) packageCnt, (byte) currentIndex};
        byte[] allSendData = new byte[4 + pageMap.get(currentIndex).length];
        System.arraycopy(header, 0, allSendData, 0, header.length);
        System.arraycopy(pageMap.get(currentIndex), 0, allSendData, 4, pageMap.get(currentIndex).length);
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
        Log.e(TAG, "" + BinaryUtils.bytesToHexString(bytes));
        // Only replies from this device count, and byte 3 must echo the index of the awaited
        // packet.
        if (bytes != null && deviceId == mDeviceEntity.getDid()) {
            if (bytes[0] == (byte) 0xEB
                    && bytes[1] == (byte) 0x79
                    && bytes[3] == currentIndex
            ) {
                // reqMap keeps the indexes already acknowledged, so a duplicate reply cannot
                // advance the same packet twice.
                if (!reqMap.contains(currentIndex)) {
                    reqMap.add(currentIndex);
                } else {
                    return;
                }

                // Stops sending this packet before moving on to the next one.
                cancelTimerInterval();
                currentIndex++;
                //继续下一条
                processAllSendEntry();
            }
        }
    }


    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // Set before the upload and the database save, both of which receive this entity.
        mDeviceEntity.setConfig(true);
        PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
        propertyUploadManager.startUpload(mHomeBean, mDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                // Saves the entity on an io thread and reports success on the main thread only
                // after the save has finished.
                addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(mDeviceEntity).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库成功");
                            MultiViewPWDManager.super.onSuccess();
                        }));
            }

            @Override
            public void onFail(String code, String msg) {
                // Each failure runs the whole upload again while retryCount is still positive;
                // after that, the last error is reported.
                if (retryCount-- > 0) {
                    updateCloudProperty();
                } else {
                    MultiViewPWDManager.super.onFail(code, msg);
                }
            }
        });
    }

}
