/*
 * Reads a multi-view device's settings one item at a time and stores them on its DeviceEntity.
 * startSyncLocal configures the inherited timer and starts with item 0. onTimerRun sends a query
 * for configId; a matching reply in onEvent, or a time-out in onTimeUp, picks the next id and
 * restarts the timer. Replies are collected into multiViewConfigBean. When the sequence ends,
 * saveLocal merges the values into the entity's setting bean, persists it on an IO thread, starts
 * a property upload and reports the bean to the listener. The query order is 0 through 7, then 9,
 * then 10 and 11 unless the hardware is V1, which stops after 9.
 */
package com.galnorex.mesh.managers.control.multiview;

import android.util.Log;

import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.mesh.bean.MultiviewSettingBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.control.multiview.bean.BackLightColour;
import com.galnorex.mesh.managers.control.multiview.bean.MultiViewConfigBean;
import com.galnorex.mesh.managers.control.multiview.listener.MultiViewSyncLocalListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;

import io.reactivex.schedulers.Schedulers;

/**
 * 获取配置的多 console 配置信息
 */
public class MultiViewSyncFromDeviceManager extends RxBusBaseManager {

    /**
     * The id of the item now being queried; -1 means the sequence has finished, and no timer is
     * restarted.
     */
    private int configId = -1;

    private DeviceEntity deviceEntity;
    private MultiViewSyncLocalListener listener;

    private MultiViewConfigBean multiViewConfigBean = new MultiViewConfigBean();

    /**
     * This is set for the hardware name checked in startSyncLocal; that model ends the sequence
     * after item 9.
     */
    private boolean isV1 = false;

    /**
     * The timer period (1000) and count (3) are set before init, so the first query already uses
     * them.
     */
    public void startSyncLocal(DeviceEntity deviceEntity, MultiViewSyncLocalListener listener) {
        this.listener = listener;
        this.deviceEntity = deviceEntity;
        if (deviceEntity.getHardwareName().equals("H5MSMBV1")) {
            isV1 = true;
        }

        registerBus();
        setTimerPeriod(1000);
        setTimerCount(3);
        init();
    }

    private void init() {
        configId = 0;
        // The timer type argument mirrors configId, but onTimerRun reads configId itself when it
        // builds the query.
        startTimer(0);

    }


    @Subscribe
    public void onEvent(MeshResponseEvent responseEvent) {
        // Only block data events are handled; other MeshResponseEvent kinds are ignored.
        if (responseEvent.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int did = responseEvent.data.getInt("DeviceIdSrc");
            byte[] soreRate = responseEvent.data.getByteArray("DatagramOctets");
            if (soreRate != null && did == deviceEntity.getDid()) {
                byte device = soreRate[0];
                byte function = soreRate[1];
                // The reply layout is byte 0 = 0xEB, byte 1 = 76, byte 2 = item id and byte 4 =
                // value; requiring a length above 4 means byte 4 exists.
                if (device == (byte) 0xEB && function == (byte) 76 && soreRate.length > 4) {
                    Log.e(TAG, "onEvent: 进入了onEvent");
                    // The next id follows the id in the reply, not configId, so a reply for item 3
                    // moves on to item 4 whatever was being queried.
                    switch (soreRate[2]) {
                        case 0://屏幕亮度
                            configId = 1;
                            multiViewConfigBean.setScBrightness(soreRate[4]);
                            break;
                        case 1://休眠时间
                            configId = 2;
                            multiViewConfigBean.setSleepTimer(soreRate[4]);
                            break;
                        case 2://日期格式
                            configId = 3;
                            multiViewConfigBean.setDataFormat(soreRate[4]);
                            break;
                        case 3://日周格式
                            configId = 4;
                            multiViewConfigBean.setDayFormat(soreRate[4]);
                            break;
                        case 4://时间格式
                            configId = 5;
                            multiViewConfigBean.setTimeFormat(soreRate[4]);
                            break;
                        case 5://温度格式
                            configId = 6;
                            multiViewConfigBean.setTempFormat(soreRate[4]);
                            break;
                        case 6://语言
                            configId = 7;
                            multiViewConfigBean.setLanguage(soreRate[4]);
                            break;
                        case 7://背光颜色
                            // Colour replies carry the colour id in byte 5; if that byte is absent
                            // the backlight entry stays unset. The next query skips id 8 and goes
                            // to 9.
                            configId = 9;
                            if (soreRate.length > 5) {
                                BackLightColour backLightColour = new BackLightColour();
                                backLightColour.setColor_id(soreRate[5]);
                                multiViewConfigBean.setBackLightColour(backLightColour);
                            }
                            break;
                        case 8://熄屏时间
                            // Ids that end the sequence set configId to -1 and save at once; for
                            // item 8 this happens only if such a reply arrives, since the order
                            // never queries 8.
                            configId = -1;
                            multiViewConfigBean.setScCloseTimer(soreRate[4]);
                            saveLocal();
                            break;
                        case 9://按钮提示音
                            // V1 stops at the button beep; other models go on to the proximity
                            // sensor and the font.
                            if (isV1) {
                                configId = -1;
                                multiViewConfigBean.setButtonBeep(soreRate[4]);
                                saveLocal();
                            } else {
                                configId = 10;
                                multiViewConfigBean.setButtonBeep(soreRate[4]);

                            }
                            break;
                        case 10://靠近传感器
                            configId = 11;
                            multiViewConfigBean.setProximitySensor(soreRate[4]);
                            break;
                        case 11://字体
                            configId = -1;
                            multiViewConfigBean.setFont(soreRate[4]);
                            saveLocal();
                            break;
                    }
                    // The timer for the answered item is cancelled before the next one starts, so
                    // only one query repeats at a time.
                    cancelTimerInterval();
                    if (configId > 0) {
                        startTimer(configId);
                    }
                }
            }
        }
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 超时了, configId = " + configId);
        switch (configId) {
            case 0:
                configId = 1;
                break;
            case 1:
                configId = 2;
                break;
            case 2:
                configId = 3;
                break;
            case 3:
                configId = 4;
                break;
            case 4:
                configId = 5;
                break;
            case 5:
                configId = 6;
                break;
            case 6:
                configId = 7;
                break;
            case 7:
                configId = 9;
                break;
            case 8:
                configId = -1;
                saveLocal();
                break;
            case 9:
                if (isV1) {
                    configId = -1;
                    saveLocal();
                } else {
                    configId = 10;
                }
                break;
            case 10:
                configId = 11;
                break;
            case 11:
                configId = -1;
                saveLocal();
                break;
        }
        // Only positive ids restart the timer; -1 leaves it stopped once saveLocal has been
        // called.
        if (configId > 0) {
            startTimer(configId);
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 configId =" + configId);
        // The query frame is three bytes, 0xEA, 76 and the item id, e.g. {0xEA, 76, 5} for item 5.
        DataModel.sendData(deviceEntity.getDid(), new byte[]{(byte) 0xEA, (byte) 76, (byte) configId}, false);
    }


    private void saveLocal() {
        // The entity's existing setting bean is reused, or a new one is created and attached, so
        // values not received in this sync keep what was stored.
        MultiviewSettingBean settingBean = deviceEntity.getMultiviewSettingBean();
        if (settingBean == null) {
            settingBean = new MultiviewSettingBean();
            deviceEntity.setMultiviewSettingBean(settingBean);
        }
        // -1 marks a value that was not received; only received values overwrite the stored ones.
        if (multiViewConfigBean.getScBrightness() != -1) {
            settingBean.scBrightness = multiViewConfigBean.getScBrightness();
        }
        if (multiViewConfigBean.getSleepTimer() != -1) {
            settingBean.sleepTimer = multiViewConfigBean.getSleepTimer();
        }
        if (multiViewConfigBean.getDataFormat() != -1) {
            settingBean.dateFormat = multiViewConfigBean.getDataFormat();
        }
        if (multiViewConfigBean.getDayFormat() != -1) {
            settingBean.dayFormat = multiViewConfigBean.getDayFormat();
        }
        if (multiViewConfigBean.getTimeFormat() != -1) {
            settingBean.timeFormat = multiViewConfigBean.getTimeFormat();
        }
        if (multiViewConfigBean.getTempFormat() != -1) {
            settingBean.tempFormat = multiViewConfigBean.getTempFormat();
        }
        if (multiViewConfigBean.getLanguage() != -1) {
            settingBean.language = multiViewConfigBean.getLanguage();

        }
        if (multiViewConfigBean.getButtonBeep() != -1) {
            settingBean.buttonBeep = multiViewConfigBean.getButtonBeep();
        }
        if (multiViewConfigBean.getFont() != -1) {
            settingBean.font = multiViewConfigBean.getFont();
        }
        if (multiViewConfigBean.getProximitySensor() != -1) {
            settingBean.proximitySensor = multiViewConfigBean.getProximitySensor();
        }
        // The colour fields are copied as a group once a colour id has arrived. Brightness and r,
        // g, b come from a BackLightColour on which this class only set the colour id.
        if (multiViewConfigBean.getBackLightColour() != null && multiViewConfigBean.getBackLightColour().getColor_id() != -1) {
            settingBean.color_id = multiViewConfigBean.getBackLightColour().getColor_id();
            settingBean.brightness = multiViewConfigBean.getBackLightColour().getBrightness();
            settingBean.r = multiViewConfigBean.getBackLightColour().getR();
            settingBean.g = multiViewConfigBean.getBackLightColour().getG();
            settingBean.b = multiViewConfigBean.getBackLightColour().getB();
        }
        // The write runs on the IO scheduler. The upload and the result follow only after the
        // repository emits the saved entity, and the subscription is handed to addDispose.
        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(deviceEntity1 -> {
                    PropertyUploadManager uploadManager = new PropertyUploadManager();
                    // The upload uses the entity returned by the repository.
                    uploadManager.startUpload(deviceEntity1);

                    onResult(multiViewConfigBean);
                }));
    }

    private void onResult(MultiViewConfigBean multiViewConfigBean) {
        if (listener != null) {
            // The listener callback is posted through handler rather than called in the save
            // callback; onSuccess runs directly in that callback, after the post is queued.
            handler.post(() -> listener.onResult(multiViewConfigBean));
        }
        super.onSuccess();
    }
}
