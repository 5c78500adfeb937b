/*
 * Sends one timer enable-or-disable packet to a mesh group, then re-sends it device by device to
 * every member that did not answer, and reports per-device and overall results to a listener.
 * startEnableDisable stores the inputs, builds the packet from the timer id, target time and
 * on/off state, subscribes to mesh responses and starts the inherited timer. onTimerRun drives the
 * sends: tick 0 broadcasts to the group, tick 1 collects the still-silent devices, and each later
 * tick sends to the next one. onEvent records replies into the success and fail lists, and
 * onLocalResult turns the rest into failures once the queue runs dry.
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
import java.util.Set;

public class TimerEnableGroupMulSendCommandManager extends RxBusBaseManager {

    private int groupId;
    private int targetTime;
    private boolean isEnable;
    private TimerEntity timerEntity;
    private HaveProgressAndResultListener listener;
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Maps each did to its device so replies can be matched by source id; if the input repeats a
     * did, the last entity wins.
     */
    private HashMap<Integer, DeviceEntity> mulSet = new HashMap<>();

    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    private List<DeviceEntity> mSingleSendList = new ArrayList<>();
    private byte idIndexLow;
    private byte idIndexHeight;
    private byte state = 0;
    private byte startH;
    private byte startMin;
    private byte startS = 0;
    private byte[] sendDate;
    private String errMsg = "";
    private DeviceEntity currentEntity;


    public void startEnableDisable(TimerEntity timerEntity,
                                 int groupId, int targetTime,
                                 List<DeviceEntity> deviceEntities,
                                 boolean isEnable,
                                 HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.deviceEntities.addAll(deviceEntities);
        this.groupId = groupId;
        this.timerEntity = timerEntity;
        this.isEnable = isEnable;
        this.targetTime = targetTime;

        // Eight or more devices set the inherited timer count to size plus five, so twelve devices
        // give 17; smaller groups keep the base-class default.
        if (deviceEntities.size() >= 8) {
            setTimerCount(deviceEntities.size() + 5);
        }

        // Order matters: the id and time bytes must exist before intiSendData builds the packet,
        // and the bus is registered before the timer starts so replies to the first group send
        // reach onEvent.
        initMaps();
        initCommonBytes();
        intiSendData();
        registerBus();
        startTimer(10);
    }

    /**
     * Queues each device that has neither a success nor a fail record for a direct send; it runs
     * only on tick 1, so a device that answers later stays queued.
     */
    private void judgeNeedSingleSendDevices() {
        Set<Integer> dids = new HashSet<>();
        for (DeviceEntity e : mSuccessList) {
            dids.add(e.getDid());
        }
        for (DeviceEntity e : mFailList) {
            dids.add(e.getDid());
        }
        for (DeviceEntity e : deviceEntities) {
            if (!dids.contains(e.getDid())) {
                mSingleSendList.add(e);
            }
        }
    }

    /**
     * Takes the next queued device as currentEntity; on an empty queue it stops the timer and runs
     * onLocalResult on the main thread one second later, so replies arriving within that second
     * still count.
     */
    private void processNeedSingleSendAllEntry(){
        if(mSingleSendList.size() > 0){
            Log.e(TAG, "需要单独发送的设备数 = " + mSingleSendList.size());
            currentEntity = mSingleSendList.remove(0);
        }else{
            //全部已经发送完毕
            currentEntity = null;
            cancelTimerInterval();
            new Handler(Looper.getMainLooper()).postDelayed(this::onLocalResult,1000);
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: count = " + count );
        if(count == 0){
            startSendData();
        }else{
            if(count == 1){
                //到上一次是否发送成功的判定
                judgeNeedSingleSendDevices();
                processNeedSingleSendAllEntry();
                //所有设备都已回复，无需单独发送
                if (currentEntity == null) {
                    return;
                }
                //分钟减1，秒数设为59
                if (startMin != 0) {
                    startMin --;
                    startS = 59;
                }
                sendDate = getSendByteMulDevice();
                Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
                DataModel.sendData(currentEntity.getDid(),sendDate,false);
            }else{
                processNeedSingleSendAllEntry();
                if (currentEntity == null) {
                    return;
                }
                // Each later tick lowers the seconds by one, stopping at zero: with 59 set on tick
                // 1, tick 2 sends 58 and tick 3 sends 57; if startMin was already 0 on tick 1 the
                // seconds stay 0 throughout.
                if (startS != 0) {
                    startS--;
                }
                sendDate = getSendByteMulDevice();
                Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
                DataModel.sendData(currentEntity.getDid(),sendDate,false);
            }
        }
    }

    private void intiSendData() {
        sendDate = getSendByteMulDevice();
    }

    private void initMaps() {
        for (DeviceEntity e : deviceEntities) {
            mulSet.put(e.getDid(), e);
        }
    }


    private void initCommonBytes() {
        // Splits the timer id into two bytes, low first: tid 0x0102 gives idIndexLow 0x02 and
        // idIndexHeight 0x01.
        idIndexLow = (byte) (timerEntity.getTid() & 0xFF);
        idIndexHeight = (byte) (timerEntity.getTid() >> 8 & 0xFF);
        state = (byte) (timerEntity.isDeviceOn() ? 1 : 0);
        // startMin holds the minutes past the hour: 3690 s gives startH 1 and startMin 1.
        startH = (byte) (targetTime / 3600);
        startMin = (byte) (targetTime / 60 % 60);
    }

    private void startSendData() {
        Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
        // Tick 0 addresses the group id rather than a device id, so a single packet reaches every
        // member.
        DataModel.sendData(groupId, sendDate, false);
    }


    /**
     * Builds a ten-byte packet: 0x53, 0x08, 0x07, then the timer id low and high bytes, hours,
     * minutes, seconds, on/off state and 1 for enable or 0 for disable; it reads the current
     * fields, so onTimerRun rebuilds it after each time change.
     */
    private byte[] getSendByteMulDevice() {
        return new byte[]{
                (byte) 0x53,
                (byte) 0x08,
                (byte) 0x07,
                idIndexLow,
                idIndexHeight,
                startH,
                startMin,
                startS,
                state,
                (byte) (isEnable ? 1 : 0)
        };
    }

    /**
     * Only DATA_RECEIVE_BLOCK events are handled; the replying device id comes from the
     * "DeviceIdSrc" key of the event bundle.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent e) {
        if (e.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int dev = e.data.getInt("DeviceIdSrc");
            processBlockReceive(e, dev);
        }
    }

    /**
     * Drops replies from devices outside this group, from devices already in the inherited reqMap,
     * and with no payload, so each device is counted at most once.
     */
    private void processBlockReceive(MeshResponseEvent e, int dev) {
        byte[] response = e.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + dev + " / data = " + BinaryUtils.bytesToHexString(response));
        if (mulSet.get(dev) == null) {
            return;
        }
        if (reqMap.contains(dev)) {
            return;
        }
        if (response == null) {
            return;
        }
        // A reply starting 0x54, 0x04 marks the device as answered; byte 5 equal to 1 counts as
        // success, any other value as failure and sets errMsg.
        if (response[0] == 0x54 && response[1] == 0x04) {
            reqMap.add(dev);
            if (response[5] == 0x01) {
                onLocalSuccessProgress(mulSet.get(dev));
            } else {
                errMsg = App.get().getString(R.string.fail_device_response_not_success);
                onLocalFailProgress(mulSet.get(dev));
            }
        }
    }


    /**
     * 汇总发送结果，未回复的设备记为失败，并回调监听器
     */
    private void onLocalResult() {
       cancelTimerInterval();
        // Every device with no recorded reply is reported as failed here, so the listener gets
        // onFailProgress for each before onResult; errMsg is set only by a failing reply, so when
        // devices merely stay silent the result carries an empty message.
        Set<Integer> dids = new HashSet<>();
        for (DeviceEntity e : mSuccessList) {
            dids.add(e.getDid());
        }
        for (DeviceEntity e : mFailList) {
            dids.add(e.getDid());
        }
        for (DeviceEntity e : deviceEntities) {
            if (!dids.contains(e.getDid())) {
                onLocalFailProgress(mulSet.get(e.getDid()));
            }
        }

        Log.e(TAG, "onLocalResult: 发送成功数 = " + mSuccessList.size() + " / 失败数 = " + mFailList.size());
        if (listener != null) {
            listener.onResult("", errMsg, mSuccessList, mFailList);
        }
        super.onSuccess();
    }


    /**
     * Adds the device to the fail list once, relying on DeviceEntity equality, but notifies the
     * listener on every call.
     */
    private void onLocalFailProgress(DeviceEntity entity) {
        if (!mFailList.contains(entity)) {
            mFailList.add(entity);
        }
        if (listener != null) {
            listener.onFailProgress(entity);
        }
    }

    /**
     * Same pattern for successes: the list gains the device once, while onSuccessProgress fires on
     * each call.
     */
    private void onLocalSuccessProgress(DeviceEntity entity) {
        if (!mSuccessList.contains(entity)) {
            mSuccessList.add(entity);
        }
        if (listener != null) {
            listener.onSuccessProgress(entity);
        }
    }
}
