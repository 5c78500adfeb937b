/*
 * Switches one timer on or off across a mesh group with nine-byte packets: a single group send,
 * then direct sends to each member that has not replied, with outcomes passed to a listener.
 * startEnableDisable copies the inputs, derives the packet bytes from the timer entity and target
 * time, registers for mesh responses and starts the inherited timer. On each tick onTimerRun
 * either broadcasts (tick 0), builds the queue of silent devices (tick 1) or sends to the next
 * queued device, adjusting the time fields as it goes. Replies fill the success and fail lists
 * through onEvent, and onLocalResult closes the run by failing every device left without a reply.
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

public class TimerEnableGroupNorSendCommandManager extends RxBusBaseManager {

    private int groupId;
    private int targetTime;
    private boolean isEnable;
    private TimerEntity timerEntity;
    private HaveProgressAndResultListener listener;
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Keyed by did so a reply's source id finds its device; a did repeated in the input keeps only
     * the last entity.
     */
    private HashMap<Integer, DeviceEntity> normalSet = new HashMap<>();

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

        // For a group of eight or more the inherited timer count becomes the device count plus
        // five, e.g. 9 devices give 14.
        if (deviceEntities.size() >= 8) {
            setTimerCount(deviceEntities.size() + 5);
        }

        // initCommonBytes must run before intiSendData, which reads its fields; registerBus
        // precedes startTimer so a reply to the tick-0 group send is not missed.
        initMaps();
        initCommonBytes();
        intiSendData();
        registerBus();
        startTimer(10);
    }

    /**
     * Collects the dids already answered, then queues every device not among them; because it runs
     * only on tick 1, a late reply to the group send does not take a device out of the queue.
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
     * Pops the head of the queue into currentEntity; when nothing is left it cancels the timer and
     * schedules onLocalResult on the main looper after 1000 ms, leaving a second for the last
     * direct send to be answered.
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
                sendDate = getSendByteNormalDevice();
                Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
                DataModel.sendData(currentEntity.getDid(),sendDate,false);
            }else{
                processNeedSingleSendAllEntry();
                if (currentEntity == null) {
                    return;
                }
                // Seconds count down once per later tick and never go below zero: a target of 7260
                // s sends 2 h 1 min 0 s at tick 0, 2 h 0 min 59 s at tick 1, then 58 s at tick 2;
                // a target with 0 minutes keeps 0 s throughout.
                if (startS != 0) {
                    startS--;
                }
                sendDate = getSendByteNormalDevice();
                Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
                DataModel.sendData(currentEntity.getDid(),sendDate,false);
            }
        }
    }

    private void intiSendData() {
        sendDate = getSendByteNormalDevice();
    }

    private void initMaps() {
        for (DeviceEntity e : deviceEntities) {
            normalSet.put(e.getDid(), e);
        }
    }


    private void initCommonBytes() {
        // Low byte first: a tid of 0x0305 becomes idIndexLow 0x05 and idIndexHeight 0x03.
        idIndexLow = (byte) (timerEntity.getTid() & 0xFF);
        idIndexHeight = (byte) (timerEntity.getTid() >> 8 & 0xFF);
        state = (byte) (timerEntity.isDeviceOn() ? 1 : 0);
        startH = (byte) (targetTime / 3600);
        // Minutes are the minutes past the hour: 7260 s gives startH 2 and startMin 1.
        startMin = (byte) (targetTime / 60 % 60);
    }

    /**
     * Addresses the group id, so the tick-0 packet goes to all members at once.
     */
    private void startSendData() {
        Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
        DataModel.sendData(groupId, sendDate, false);
    }

    /**
     * 非mul模式的设备根据计时器设置开关
     * [0]     0x89 命令
     * [1]     0x07 长度
     * [2]     timer id 低字节
     * [3]     timer id 高字节
     * [4]     小时
     * [5]     分钟
     * [6]     秒
     * [7]     state 开/关
     * [8]     启用/禁用
     */
    private byte[] getSendByteNormalDevice() {
        // Reads the current time fields on each call, which is why onTimerRun rebuilds sendDate
        // after changing startMin or startS.
        return new byte[]{
                (byte) 0x89,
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

    @Subscribe
    public void onEvent(MeshResponseEvent e) {
        // Reacts only to DATA_RECEIVE_BLOCK; "DeviceIdSrc" in the event bundle names the replying
        // device.
        if (e.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int dev = e.data.getInt("DeviceIdSrc");
            processBlockReceive(e, dev);
        }
    }

    private void processBlockReceive(MeshResponseEvent e, int dev) {
        byte[] response = e.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + dev + " , data = " + BinaryUtils.bytesToHexString(response));
        // Ignores replies from devices outside normalSet, from devices already in the inherited
        // reqMap, and with a null payload, so a device is recorded once.
        if (normalSet.get(dev) == null) {
            return;
        }
        if (reqMap.contains(dev)) {
            return;
        }
        if (response == null) {
            return;
        }
        // The byte casts are needed because Java bytes are signed: without them 0xA9 is the int
        // 169 and never equals a byte. A match adds the device to reqMap; byte 4 equal to 1 is
        // success, anything else failure.
        if (response[0] == (byte) 0xA9 && response[1] == (byte) 0x03) {
            reqMap.add(dev);
            if (response[4] == 0x01) {
                onLocalSuccessProgress(normalSet.get(dev));
            } else {
                errMsg = App.get().getString(R.string.fail_device_response_not_success);
                onLocalFailProgress(normalSet.get(dev));
            }
        }
    }


    /**
     * 汇总发送结果，未回复的设备记为失败，并回调监听器
     */
    private void onLocalResult() {
        cancelTimerInterval();
        // Silent devices become failures here through onLocalFailProgress, so the listener gets
        // onFailProgress for each before onResult; errMsg changes only on a failing reply, so pure
        // timeouts leave it empty.
        Set<Integer> dids = new HashSet<>();
        for (DeviceEntity e : mSuccessList) {
            dids.add(e.getDid());
        }
        for (DeviceEntity e : mFailList) {
            dids.add(e.getDid());
        }
        for (DeviceEntity e : deviceEntities) {
            if (!dids.contains(e.getDid())) {
                onLocalFailProgress(normalSet.get(e.getDid()));
            }
        }

        Log.e(TAG, "onLocalResult: 发送成功数 = " + mSuccessList.size() + " / 失败数 = " + mFailList.size());
        if (listener != null) {
            listener.onResult("", errMsg, mSuccessList, mFailList);
        }
        super.onSuccess();
    }


    /**
     * Keeps the fail list free of repeats by DeviceEntity equality while still calling
     * onFailProgress every time.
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
     * Same for successes: the list gains the device once, the listener hears of every call.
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
