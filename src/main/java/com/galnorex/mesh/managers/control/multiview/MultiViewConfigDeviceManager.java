/*
 * Pushes a set of Multi View display settings to one mesh device, one setting id at a time, and
 * collects which ids succeeded and which failed. processAllEntry takes the next id from the set
 * and starts a timer, and each tick of onTimerRun resends that id's value. A matching reply in
 * onEvent records success and moves on; onTimeUp records failure and moves on. Id 7 is sent once
 * per key through processAllKeyBackLight before its result is recorded. When the set is empty, the
 * device entity is saved, its properties are uploaded and both lists go to the listener.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewConfigDeviceListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：多屏设备参数配置
 */
public class MultiViewConfigDeviceManager extends RxBusBaseManager {
    /**
     * Id currently being sent; onTimerRun, onTimeUp and onEvent all act on it rather than on the
     * timer's type argument.
     */
    private int configId = -1;
    /**
     * Key index for id 7. It starts at -1 and is only ever incremented, so that id's first frame
     * carries key byte (byte) -1, which is 0xFF, followed by keys 0 to 4.
     */
    private int keyId = -1;
    /**
     * Set once any key replies during id 7; it decides whether id 7 counts as a success.
     */
    private boolean keyAcked = false;
    /**
     * Ids still to send; processAllEntry removes each one as it starts it.
     */
    private HashSet<Integer> configIds = new HashSet<>();

    private DeviceEntity deviceEntity;
    private OperationMultiViewConfigDeviceListener listener;

    private List<Integer> successList = new ArrayList<>();
    private List<Integer> failList = new ArrayList<>();

    /**
     * Message of the last id whose value was built, passed to the listener when that id fails.
     */
    private String failMsg = "";

    public void startConfig(HashSet<Integer> configIds, DeviceEntity deviceEntity, OperationMultiViewConfigDeviceListener listener) {
        // The caller's set is copied, so removing ids here leaves the caller's set untouched.
        this.configIds.addAll(configIds);
        this.listener = listener;
        this.deviceEntity = deviceEntity;
        init();
        processAllEntry();
    }

    private void init() {
        registerBus();
        setTimerPeriod(1000);
        // Each id gets a period of 1000 and a count of 3 before onTimeUp fires.
        setTimerCount(3);
    }

    private void processAllEntry() {
        Iterator<Integer> iterator = configIds.iterator();
        // HashSet order is unspecified, so ids are not sent in numeric order.
        if (iterator.hasNext()) {
            configId = iterator.next();
            iterator.remove();
            Log.e(TAG, "processAllEntry: 开始配置的Id = " + configId);
            startTimer(configId);
        } else {
            onLocalSuccess();
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 type =" + type);
        int configKind = 1;
        if (configId == 7) {
            configKind = 6;
        }
        // Ids outside 0 to 11 keep -1, which is sent as byte 0xFF, and they keep the previous
        // failMsg.
        int configValue = -1;
        switch (configId) {
            case 0:
                configValue = deviceEntity.getMultiviewSettingBean().scBrightness;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_brightness);
                break;
            case 1:
                configValue = deviceEntity.getMultiviewSettingBean().sleepTimer;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_sleep_timer);
                break;
            case 2:
                configValue = deviceEntity.getMultiviewSettingBean().dateFormat;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_date_format);
                break;
            case 3:
                configValue = deviceEntity.getMultiviewSettingBean().dayFormat;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_day_format);
                break;
            case 4:
                configValue = deviceEntity.getMultiviewSettingBean().timeFormat;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_time_format);
                break;
            case 5:
                configValue = deviceEntity.getMultiviewSettingBean().tempFormat;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_temperature_format);
                break;
            case 6:
                configValue = deviceEntity.getMultiviewSettingBean().language;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_language);
                break;
            case 7:
                // For id 7, each tick resends the current key's frame without advancing keyId.
                processAllKeyBackLight(false);
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_back_light);
                break;
            case 8:
                configValue = deviceEntity.getMultiviewSettingBean().scCloseTimer;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_screen_lock);
                break;
            case 9:
                configValue = deviceEntity.getMultiviewSettingBean().buttonBeep;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_button_beep);
                break;
            case 10:
                configValue = deviceEntity.getMultiviewSettingBean().proximitySensor;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_sensor_state);
                break;
            case 11:
                configValue = deviceEntity.getMultiviewSettingBean().font;
                failMsg = App.get().getString(R.string.error_message_fail_mv_config_font);
                break;
            default:
                break;
        }
        // Frame is 0xEA, 0x4B, id, kind, value. The value is cast to one byte, so 300 would go out
        // as 44.
        if (configId != 7) {
            byte[] dataBytes = new byte[5];
            dataBytes[0] = (byte) 0xEA;
            dataBytes[1] = 0x4B;
            dataBytes[2] = (byte) configId;
            dataBytes[3] = (byte) configKind;
            dataBytes[4] = (byte) configValue;
            DataModel.sendData(deviceEntity.getDid(), dataBytes, false);
        }
    }

    private void processAllKeyBackLight(boolean needPlus) {
        // Advancing starts a new timer for the next key, and the frame below is also sent at once.
        // Ticks of that timer then resend it through onTimerRun.
        if (needPlus) {
            this.keyId += 1;
            if (this.keyId < 5) {
                startTimer(this.keyId);
            }
        }
        Log.e(TAG, "processAllKeyBackLight: 当前处理的keyId = " + this.keyId);
        // Key frame is 0xEA, 0x4B, id, 6, key index, then colour id, brightness and r, g, b from
        // the device's settings.
        if (this.keyId < 5) {
            byte[] btLightBytes = new byte[10];
            btLightBytes[0] = (byte) 0xEA;
            btLightBytes[1] = 0x4B;
            btLightBytes[2] = (byte) this.configId;
            btLightBytes[3] = 6;
            btLightBytes[4] = (byte) this.keyId;
            btLightBytes[5] = (byte) deviceEntity.getMultiviewSettingBean().color_id;
            btLightBytes[6] = (byte) deviceEntity.getMultiviewSettingBean().brightness;
            btLightBytes[7] = (byte) deviceEntity.getMultiviewSettingBean().r;
            btLightBytes[8] = (byte) deviceEntity.getMultiviewSettingBean().g;
            btLightBytes[9] = (byte) deviceEntity.getMultiviewSettingBean().b;
            DataModel.sendData(deviceEntity.getDid(), btLightBytes, false);
        } else {
            // Id 7 goes into successList only if at least one key replied. A key timeout just
            // advances to the next key.
            if (keyAcked) {
                onProgressSuccess();
            } else {
                onLocalFail();
            }
            // No timer is started once keyId reaches 5, so control passes to the next id here.
            processAllEntry();
        }
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 超时了 configId = " + this.configId);
        if (this.configId != 7) {
            onLocalFail();
            processAllEntry();
        } else {
            processAllKeyBackLight(true);
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int deviceId = event.data.getInt("DeviceIdSrc");
            byte[] payload = event.data.getByteArray("DatagramOctets");
            // The reply's key is not checked, so for id 7 any matching reply counts for the key
            // currently being sent.
            if (deviceId == deviceEntity.getDid() && payload != null && payload[0] == (byte) 0xEB && payload[1] == 0x4B && payload[2] == (byte) configId) {
                // The timer is stopped before moving on, because the next step starts a new one
                // for the next id or key.
                cancelTimerInterval();
                if (this.configId != 7) {
                    onProgressSuccess();
                    processAllEntry();
                } else {
                    keyAcked = true;
                    processAllKeyBackLight(true);
                }
            }
        }
    }

    private void onProgressSuccess() {
        successList.add(configId);
        if (listener != null) {
            listener.onSuccessProgress(configId);
        }
    }

    private void onLocalFail() {
        failList.add(configId);
        if (listener != null) {
            listener.onFailProgress(configId, this.failMsg);
        }
    }

    private void onLocalSuccess() {
        // Runs even when some ids failed. The entity is saved on the io scheduler, and only after
        // the save emits do the upload, the listener result and the base success run.
        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(entity -> {
                    new PropertyUploadManager().startUpload(deviceEntity);
                    if (listener != null) {
                        listener.onResult(this.successList, this.failList);
                    }
                    super.onSuccess();
                }));
    }
}
