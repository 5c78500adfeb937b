/*
 * Reads two panel values from a mesh device in sequence, a backlight on or off flag and then a
 * brightness level, and uploads and saves them together. syncStep drives both the timer callbacks
 * and onEvent. startSync sets the enable step and starts the base-class timer; a reply whose byte
 * 3 is 0x31, or a timeout, moves to the brightness step and restarts the timer. A reply whose byte
 * 3 is 0x33 switches to idle and calls updateCloudProperty, while a timeout in the brightness step
 * ends with onLocalFail. The two isProcessStep flags let each step accept at most one reply.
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

public class PanelSyncEnableBrightnessManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;
    private OnResultDeviceEntityListener listener;
    /**
     * Only STEP_SYNC_BACK_LIGHT_ENABLE and STEP_SYNC_BRIGHTNESS make the timer callbacks act; in
     * STEP_IDLE both of them do nothing.
     */
    private SyncStep syncStep = SyncStep.STEP_IDLE;
    private boolean isProcessStep1 = false;
    private boolean isProcessStep2 = false;

    /**
     * Stays false if the enable step times out, and that false is the value updateCloudProperty
     * writes.
     */
    private boolean isEnable = false;
    /**
     * Either 10 or 0, taken from whether byte 4 of the brightness reply is nonzero.
     */
    private int brightness = 0;


    public void startSync(DeviceEntity deviceEntity, OnResultDeviceEntityListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        Log.e(TAG, "");
        registerBus();
        // The step must be set before startTimer, because onTimerRun sends only while a step is
        // active.
        syncStep = SyncStep.STEP_SYNC_BACK_LIGHT_ENABLE;
        //开始监听属性变化
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + " / count = " + count);
        if (syncStep == SyncStep.STEP_SYNC_BACK_LIGHT_ENABLE) {
            byte[] sendData = new byte[]{};
            DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
        } else if (syncStep == SyncStep.STEP_SYNC_BRIGHTNESS) {
            byte[] sendData = new byte[]{};
            DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
        }

    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // A missing enable reply is not fatal; the sync goes on to read brightness, with isEnable
        // still false.
        if (syncStep == SyncStep.STEP_SYNC_BACK_LIGHT_ENABLE) {
            syncStep = SyncStep.STEP_SYNC_BRIGHTNESS;
            startTimer(10);
        } else if (syncStep == SyncStep.STEP_SYNC_BRIGHTNESS) {
            onLocalFail("", App.get().getString(R.string.time_out));
        }

    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            // Extract details from event
            int deviceId = event.data.getInt("DeviceIdSrc");
            byte[] datagramOctets = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
            // The step check keeps a 0x33 reply from counting during the enable step, and a 0x31
            // reply from counting later. For example, a brightness reply that arrives first is
            // ignored, and only one received after the switch to the brightness step is taken.
            if (datagramOctets != null && !isProcessStep1 && deviceId == mDeviceEntity.getDid() && datagramOctets.length > 4 && datagramOctets[0] == 101
                    && datagramOctets[3] == 0x31 && syncStep == SyncStep.STEP_SYNC_BACK_LIGHT_ENABLE) {
                //标记已经同步过了，会拿过来显示。
                isProcessStep1 = true;
                reqMap.add(deviceId);
                cancelTimerInterval();
                // The step changes before startTimer, so the new timer's callbacks belong to the
                // brightness request.
                syncStep = SyncStep.STEP_SYNC_BRIGHTNESS;
                isEnable = datagramOctets[4] != 0x00;
                startTimer(10);
            } else if (!isProcessStep2 && deviceId == mDeviceEntity.getDid() && datagramOctets.length > 4 && datagramOctets[0] == 101
                    && datagramOctets[3] == 0x33 && syncStep == SyncStep.STEP_SYNC_BRIGHTNESS) {
                //标记已经同步过了，会拿过来显示。
                isProcessStep2 = true;
                cancelTimerInterval();
                // Going idle makes later timer callbacks do nothing and stops onEvent from
                // accepting more replies.
                syncStep = SyncStep.STEP_IDLE;
                brightness = datagramOctets[4] != 0x00 ? 10 : 0;
                resetCount();
                updateCloudProperty();
            }
        }
    }

    /**
     * Both fields are written before the upload, and a retry writes the same values again.
     * retryCount is post-decremented, so with a value of 1 one retry runs before onLocalFail.
     */
    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        mDeviceEntity.setBackLightEnabled(isEnable);
        mDeviceEntity.setBackLightBrightness(brightness);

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
     * The listener gets onFail and then onResult with the entity, which may already hold the
     * enable value, before the base class's onFail runs.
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

    enum SyncStep {
        STEP_IDLE,
        STEP_SYNC_COLOR,
        STEP_SYNC_BRIGHTNESS,
        STEP_SYNC_BACK_LIGHT_ENABLE
    }

}
