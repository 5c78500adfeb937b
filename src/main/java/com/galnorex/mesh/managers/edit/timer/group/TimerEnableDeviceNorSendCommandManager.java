/*
 * Sends a timer enable or disable command to a group of mesh devices and sorts their replies into
 * success and failure lists. startEnableDisable computes the timer id bytes and start time, builds
 * a packet without a channel byte, registers onEvent on the bus and starts the inherited timer.
 * onTimerRun sends to the first device on tick 0, then from tick 1 sends to one device per tick
 * from the devices still silent at tick 1. When none remain, onLocalResult fails the silent
 * devices and hands both lists to the listener.
 */
package com.galnorex.mesh.managers.edit.timer.group;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TimerEnableDeviceNorSendCommandManager
        extends RxBusBaseManager {

    /**
     * Copy of the caller's list; defines the devices expected to reply and those failed at the
     * end.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    private TimerEntity timerEntity;
    private int targetTime;
    private byte idIndexLow;
    private byte idIndexHeight;
    private DeviceEntity currentEntity;
    private byte[] sendDate;
    private byte state = (byte) (0);
    private byte startH;
    private byte startMin;
    private byte startS = (byte) (0);
    private boolean isEnable = false;
    /**
     * Device id to entity map used to drop replies from devices outside this batch.
     */
    private HashMap<Integer, DeviceEntity> normalSet = new HashMap<>();
    private HaveProgressAndResultListener listener;
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    /**
     * Filled once at tick 1, drained one device per tick.
     */
    private List<DeviceEntity> mSingleSendList = new ArrayList<>();
    /**
     * Last negative reply's message, or empty; passed to onResult.
     */
    private String errMsg = "";

    /**
     * The list must not be empty, as its first device is read directly.
     */
    public void startEnableDisable(TimerEntity timerEntity, int targetTime,
                                   List<DeviceEntity> deviceEntities, boolean isEnable,
                                   HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.deviceEntities.addAll(deviceEntities);
        this.timerEntity = timerEntity;
        this.isEnable = isEnable;
        this.targetTime = targetTime;

        // More than ten devices sets the inherited tick count to the device count; otherwise it is
        // left unchanged.
        if (deviceEntities.size() > 10) {
            //设置stime数
            setTimerCount(deviceEntities.size());
        }

        currentEntity = deviceEntities.get(0);
        // initCommonBytes must run before intiSendData, which packs its bytes, and registerBus
        // before startTimer so the tick-0 reply reaches onEvent.
        initMaps();
        initCommonBytes();
        intiSendData();
        registerBus();
        startTimer(10);
    }


    /**
     * 判断自身时候还有没有回复的设备 如果有的话 则自己单独发送
     */
    private void judgeNeedSingleSendDevices() {
        // Includes failures too, so only devices that sent no counted reply get queued.
        HashSet<Integer> successset = new HashSet<>();
        for (DeviceEntity device : mSuccessList) {
            successset.add(device.getDid());
        }
        for (DeviceEntity device : mFailList) {
            successset.add(device.getDid());
        }

        for (DeviceEntity dev : deviceEntities) {
            if (!successset.contains(dev.getDid())) {
                //如果自己没有回复
                mSingleSendList.add(dev);
            }
        }

    }

    /**
     * Moves the next queued device into currentEntity; on an empty queue it stops the timer and
     * runs onLocalResult on the main thread 1000 ms later.
     */
    private void processNeedSingleSendAllEntry() {
        if (mSingleSendList.size() > 0) {
            Log.e(TAG, "需要单独发送的设备数 = " + mSingleSendList.size());
            currentEntity = mSingleSendList.remove(0);
        } else {
            cancelTimerInterval();
            new Handler(Looper.getMainLooper()).postDelayed(this::onLocalResult, 1000);
        }
    }

    @Override
    protected void onTimerRun(int mTimerType, long count) {
        Log.e(TAG, "onTimerRun: count = " + count);
        if (count == 0) {
            startSendData();
        } else {
            if (count == 1) {
                judgeNeedSingleSendDevices();
                // Empty queue at tick 1 means all devices answered the first packet, so the run
                // ends without sending.
                if (mSingleSendList.isEmpty()) {
                    processNeedSingleSendAllEntry();
                    return;
                }
                processNeedSingleSendAllEntry();

                // Example: targetTime 5400 gives 1 h 30 min; tick 1 sends 1 h 29 min 59 s, then
                // each tick lowers the seconds by one.
                if (startMin != 0) {
                    startMin--;
                    startS = (byte) (59);
                }
                sendDate = getSendByteNormalDevice();
                Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
                DataModel.sendData(currentEntity.getDid(), sendDate, false);
            } else {
                if (mSingleSendList.isEmpty()) {
                    processNeedSingleSendAllEntry();
                    return;
                }
                processNeedSingleSendAllEntry();

                // Seconds stop at 0 and do not borrow from the minute.
                if (startS != 0) {
                    startS--;
                }
                sendDate = getSendByteNormalDevice();
                Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
                DataModel.sendData(currentEntity.getDid(), sendDate, false);
            }
        }
    }

    private void intiSendData() {
        sendDate = getSendByteNormalDevice();
    }

    /**
     * 初始化normalSet
     */
    private void initMaps() {
        for (DeviceEntity dev : deviceEntities) {
            normalSet.put(dev.getDid(), dev);
        }
    }

    /**
     * 初始化公用的bye
     */
    private void initCommonBytes() {
        // Little-endian split of the tid; bits above 16 are lost.
        idIndexLow = (byte) (timerEntity.getTid() & 0xFF);
        idIndexHeight = (byte) ((timerEntity.getTid() >> 8) & 0xFF);
        state = (byte) (timerEntity.isDeviceOn() ? 1 : 0);

        // Seconds of targetTime are dropped; e.g. 3725 s gives startH 1, startMin 2, startS 0.
        startH = (byte) (targetTime / 3600);
        startMin = (byte) ((targetTime % 3600) / 60);
    }

    /**
     * 开始发包
     */
    private void startSendData() {
        Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
        DataModel.sendData(currentEntity.getDid(), sendDate, false);
    }

    /**
     * Nine bytes: 0x89 and 7, tid low and high, hour, minute, second, 1 when
     * timerEntity.isDeviceOn() else 0, and the enable flag.
     */
    private byte[] getSendByteNormalDevice() {
        byte index = (byte) 0x89;
        byte type = (byte) 7;
        return new byte[]{index, type, idIndexLow, idIndexHeight, startH, startMin, startS, state, (byte) (isEnable ? 0x1 : 0x0)};
    }

    @Subscribe
    public void onEvent(MeshResponseEvent mEvent) {
        switch (mEvent.what) {
            case DATA_RECEIVE_BLOCK:
                processBlockReceive(mEvent, mEvent.data.getInt("DeviceIdSrc"));
                break;
        }
    }

    private void processBlockReceive(MeshResponseEvent mEvent, int deviceId) {
        byte[] data = mEvent.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId +
                " , data = " + BinaryUtils.bytesToHexString(data));
        //如果不在normalSet中，则直接return
        if (normalSet.get(deviceId) == null) {
            return;
        }

        // The inherited reqMap holds devices already counted, so later replies from them are
        // ignored.
        if (reqMap.contains(deviceId)) {
            return;
        }

        // Only replies starting 0xA9, 3 count; byte 4 equal to 1 is success, anything else
        // failure. Other packets leave the device unanswered.
        if (data != null) {
            if (data[0] == (byte) 0xA9 && data[1] == (byte) 3) {
                reqMap.add(deviceId);
                //成功了
                if (data[4] == (byte) 1) {
                    onLocalSuccessProgress(normalSet.get(deviceId));
                } else {
                    errMsg = App.get().getString(R.string.fail_device_response_not_success);
                    onLocalFailProgress(normalSet.get(deviceId));
                }
            }
        }
    }

    /**
     * 本地回调
     */
    private void onLocalResult() {
        cancelTimerInterval();
        HashSet<Integer> successset = new HashSet<>();
        for (DeviceEntity device : mSuccessList) {
            successset.add(device.getDid());
        }
        for (DeviceEntity device : mFailList) {
            successset.add(device.getDid());
        }

        // Each device without a counted reply is failed here before the result is reported.
        for (DeviceEntity dev : deviceEntities) {
            if (!successset.contains(dev.getDid())) {
                onLocalFailProgress(normalSet.get(dev.getDid()));
            }
        }


        Log.e(TAG, "onLocalResult: 发送成功数 = " + mSuccessList.size() +
                " / 失败数 = " +
                mFailList.size());
        if (listener != null) {
            listener.onResult("", errMsg,mSuccessList, mFailList);
        }


        // Called whether or not any device failed; the outcome per device goes only to the
        // listener.
        super.onSuccess();
    }


    /**
     * Adds only if List.contains finds the device absent, yet notifies the listener each call;
     * onLocalSuccessProgress mirrors this for successes.
     */
    private void onLocalFailProgress(DeviceEntity dres) {
        if (!mFailList.contains(dres)) {
            mFailList.add(dres);
        }
        if (listener != null) {
            listener.onFailProgress(dres);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity dres) {
        if (!mSuccessList.contains(dres)) {
            mSuccessList.add(dres);
        }
        if (listener != null) {
            listener.onSuccessProgress(dres);
        }
    }
}
