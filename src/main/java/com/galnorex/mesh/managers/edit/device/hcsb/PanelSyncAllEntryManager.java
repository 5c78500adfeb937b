/*
 * Reads a chosen set of panel settings from one mesh device, one index at a time, then uploads the
 * updated entity and saves it locally. startSync queues the indices, maps each one to the bytes to
 * send, and registers for bus events. processSyncAllEntry pops the next index and starts the
 * base-class timer, whose onTimerRun callback sends that index's bytes to the device. A matching
 * reply in onEvent, or onTimeUp, moves on to the next index. Once the queue is empty, at least one
 * accepted reply leads to updateCloudProperty, and no accepted reply leads to onLocalFail with the
 * timeout message.
 */
package com.galnorex.mesh.managers.edit.device.hcsb;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OnResultDeviceEntityListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelSyncAllEntryManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    //定义存储字节数组的 Map
    private Map<Integer, byte[]> pageMap = new HashMap<>();
    private OnResultDeviceEntityListener listener;
    /**
     * Bytes for the index now being requested; set by processSyncAllEntry and read by onTimerRun
     * on each send.
     */
    private byte[] sendData;
    /**
     * Index last popped from needSync; onEvent uses it as the key in reqMap, so each popped index
     * accepts at most one reply.
     */
    private int currentIndex = 0;

    //需要更新的内容的 Index
    private List<Integer> needSync = new ArrayList<>();
    //是否同步到一项的标志位
    private boolean isGetSuccessOverOne = false;

    public void startSync(DeviceEntity deviceEntity, List<Integer> needSync,
                           OnResultDeviceEntityListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        // Appended, not replaced: indices left from an earlier call stay queued, and a duplicate
        // index is requested again. After the first reply reqMap already holds that index, so the
        // second request can only end through onTimeUp.
        this.needSync.addAll(needSync);
        Log.e(TAG, "");
        // The bus is registered before the first request goes out so that onEvent can receive its
        // reply, and the map is filled before processSyncAllEntry reads it.
        registerBus();
        // 先初始化
        initSendData();
        //开始监听属性变化
        processSyncAllEntry();
    }

    /**
     * Each branch stores a new array under its index; an index outside 1 to 6 is skipped, and a
     * repeated index just overwrites its entry.
     */
    private void initSendData() {
        for (Integer needPage : needSync) {
            if (needPage == 1) {
                pageMap.put(needPage, new byte[]{});
            } else if (needPage == 2) {
                pageMap.put(needPage, new byte[]{});
            } else if (needPage == 3) {
                pageMap.put(needPage, new byte[]{});
            } else if (needPage == 4) {
                pageMap.put(needPage, new byte[]{});
            } else if (needPage == 5) {
                pageMap.put(needPage, new byte[]{});
            } else if (needPage == 6) {
                pageMap.put(needPage, new byte[]{});
            }
        }
    }

    /**
     * Called once from startSync and again after each accepted reply or timeout, so each queued
     * index gets one timer run. Example: with needSync [1, 3] and a reply only for index 3, index
     * 1 ends by onTimeUp, index 3 sets isGetSuccessOverOne, and the empty queue then leads to the
     * upload. If neither index got a reply, the flag stays false and the caller gets the timeout
     * failure.
     */
    private void processSyncAllEntry() {
        if (needSync.size() > 0) {
            Log.e(TAG, "processSyncAllEntry: 取发送值");
            // The int literal 0 selects List.remove(int), so this takes the first queued index
            // rather than removing the value 0.
            currentIndex = needSync.remove(0);
            sendData = pageMap.get(currentIndex);
            startTimer(10);
        } else if (isGetSuccessOverOne) {//至少有一项同步成功，更新云端数据，反之报错
            updateCloudProperty();
        } else {
            onLocalFail("", App.get().getString(R.string.time_out));
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + " / count = " + count);
        // Resends the current index's bytes on each timer callback; cancelTimerInterval in onEvent
        // is what stops these sends after an accepted reply.
        DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // A timeout does not fail the whole sync; it only gives up on the current index and moves
        // to the next one.
        processSyncAllEntry();
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // Each branch below needs the reply to come from this entity's device id, to be longer
        // than four bytes, and to arrive while the current index is not yet in reqMap; byte 4 is
        // the value stored. The branch is chosen by the reply's bytes alone, not by currentIndex,
        // so whichever reply passes first is credited to the index now pending.
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            // Extract details from event
            int deviceId = event.data.getInt("DeviceIdSrc");
            byte[] datagramOctets = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
            // Any nonzero byte 4 counts as enabled; for example, 0x02 gives true and 0x00 gives
            // false.
            if (datagramOctets != null && deviceId == mDeviceEntity.getDid() && datagramOctets.length > 4 && datagramOctets[0] == 101
                    && datagramOctets[3] == 0x31 && !reqMap.contains(currentIndex)) {
                //标记已经同步过了，会拿过来显示。
                reqMap.add(currentIndex);
                // The timer is stopped before processSyncAllEntry starts the next one, so the old
                // request is not sent again.
                cancelTimerInterval();
                isGetSuccessOverOne = true;
                boolean backLightEnabled = datagramOctets[4] != 0x00;
                mDeviceEntity.setBackLightEnabled(backLightEnabled);
                processSyncAllEntry();
            } else if (deviceId == mDeviceEntity.getDid() && datagramOctets.length > 4 && datagramOctets[0] == 101
                    && datagramOctets[3] == 0x33 && !reqMap.contains(currentIndex)) {
                //标记已经同步过了，会拿过来显示。
                reqMap.add(currentIndex);
                cancelTimerInterval();
                isGetSuccessOverOne = true;
                // Brightness is reduced to two levels: a nonzero byte 4 gives 10 and 0x00 gives 0.
                int brightness = datagramOctets[4] != 0x00 ? 10 : 0;
                mDeviceEntity.setBackLightBrightness(brightness);
                processSyncAllEntry();
            } else if (deviceId == mDeviceEntity.getDid() && datagramOctets.length > 4 && datagramOctets[0] == 101
                    && datagramOctets[3] == 0x30 && !reqMap.contains(currentIndex)) {
                //标记已经同步过了，会拿过来显示。
                reqMap.add(currentIndex);
                cancelTimerInterval();
                isGetSuccessOverOne = true;
                // Java bytes are signed, so a value above 0x7F is passed on as negative; for
                // example, 0x80 becomes -128.
                byte activeButtonsIdx = datagramOctets[4];
                mDeviceEntity.setActiveButtonIdx(activeButtonsIdx);
                processSyncAllEntry();
            } else if (deviceId == mDeviceEntity.getDid() && datagramOctets.length > 4 && datagramOctets[0] == 101
                    && datagramOctets[3] == 0x32 && !reqMap.contains(currentIndex)) {
                //标记已经同步过了，会拿过来显示。
                reqMap.add(currentIndex);
                cancelTimerInterval();
                isGetSuccessOverOne = true;
                byte colorIdx = datagramOctets[4];
                mDeviceEntity.setBackLightColorId(colorIdx);
                processSyncAllEntry();
            } else if (deviceId == mDeviceEntity.getDid() && datagramOctets.length > 4 && datagramOctets[0] == 101
                    && datagramOctets[3] == 0x34 && !reqMap.contains(currentIndex)) {
                //标记已经同步过了，会拿过来显示。
                reqMap.add(currentIndex);
                cancelTimerInterval();
                isGetSuccessOverOne = true;
                byte beep = datagramOctets[4];
                mDeviceEntity.setBeep(beep);
                processSyncAllEntry();
            } else if (deviceId == mDeviceEntity.getDid() && datagramOctets.length > 4 && datagramOctets[0] == -21 &&
                    datagramOctets[1] == 0x4B && datagramOctets[2] == 0x01 && !reqMap.contains(currentIndex)) {
                //标记已经同步过了，会拿过来显示。
                reqMap.add(currentIndex);
                cancelTimerInterval();
                isGetSuccessOverOne = true;
                // This branch checks bytes 0 to 2 instead of byte 3; -21 is how the byte 0xEB
                // compares as a signed Java byte.
                byte timeout = datagramOctets[4];
                mDeviceEntity.setBackLightTimeout(timeout);
                processSyncAllEntry();
            }
        }
    }

    /**
     * Each attempt creates a new PropertyUploadManager. The local database is written only after
     * the upload succeeds, on the io scheduler, with the result handled on the main thread. On
     * failure, retryCount is post-decremented: if it were 2, the second and third attempts run,
     * and the third failure reaches onLocalFail.
     */
    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
        propertyUploadManager.startUpload(mDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(mDeviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库成功");
                            onLocalSuccess();
                        }));
            }

            @Override
            public void onFail(String errCode, String msg) {
                if (retryCount-- > 0) {
                    updateCloudProperty();
                    return;
                }
                onLocalFail(errCode, msg);
            }
        });
    }

    /**
     * The listener gets the updated entity before the base class's onSuccess runs.
     */
    private void onLocalSuccess() {
        if (listener != null) {
            listener.onResult(mDeviceEntity);
        }
        super.onSuccess();
    }

    /**
     * The listener gets onFail and then onResult with the entity, which keeps any values that
     * accepted replies wrote into it, before the base class's onFail runs.
     */
    private void onLocalFail(String errCode, String msg) {
        if (listener != null) {
            listener.onFail(errCode, msg);
        }
        if (listener != null) {
            listener.onResult(mDeviceEntity);
        }
        super.onFail(errCode, msg);
    }
}
