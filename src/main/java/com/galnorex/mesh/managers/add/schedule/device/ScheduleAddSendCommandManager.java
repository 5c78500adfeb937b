/*
 * Adds one schedule to a mesh device. It packs the schedule's dates, times, repeat mode and
 * device-specific event into a byte packet, sends it over the mesh and waits for the device's
 * reply. A startAdd overload first resolves the stored ScheduleItemState. The static
 * lastInitEntryTime then spaces runs 2500 ms apart, initLogicEntry fills the packet fields in a
 * fixed order, and the send is posted to the main looper. Send confirmations, replies and timeouts
 * arrive through the Otto onEvent handler and drive resends or the final onSuccess/onFail. PPT
 * hardware instead sends one packet per selected channel in turn, and if a later channel fails,
 * the channels already confirmed are removed before failure is reported.
 */
package com.galnorex.mesh.managers.add.schedule.device;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveMultiSendCommandManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance holds the state of one add: the packet fields, retry counters and channel queue.
 * The two spacing timestamps are static and shared by every instance.
 */
public class ScheduleAddSendCommandManager extends RxBusBaseManager {

    /**
     * 基本信息
     * 每个发送指令类都有各自的属性标志
     * true：为普通单通道设备
     * false：为多通道设备
     */
    private boolean isNormalDevice = true;

    /////////////////////////////////////////////////////
    /**
     * 正常的一个对象的属性
     */
    // 列表界面传递的值
    private ScheduleTotalBean scheduleTotalBean;
    // 传递的当前操作的设备
    private DeviceEntity currentEntity;
    // 当前需要发送的指令包
    private byte[] sendDate;
    // Schedule设备部分信息
    private ScheduleItemState scheduleItemState = null;

    /////////////////////////////////////////////////////
    /**
     * 多通道情况下的属性
     */
    private Map<Integer, byte[]> mulSendMap = new HashMap<>();

    /**
     * 指令中的内容
     */
    private byte idIndexLow;
    /**
     * Together with idIndexLow this holds the schedule id low byte first, e.g. id 0x0203 is sent
     * as 0x03 then 0x02.
     */
    private byte idIndexHeight;
    /**
     * 是否启用该日程
     */
    private byte enable = 0;
    /**
     * 星期循环的控制，非星期循环时为0
     */
    private byte repeat = 0;
    /**
     * 非循环且结束日期与开始日期不同时为1，其余情况为0
     */
    private byte switchOff = 0;
    /**
     * 开始时间
     */
    private byte startY;
    /**
     * With startY these form the start date and time: year minus 2000, month, day, 24-hour hour
     * and minute; startS is always 0.
     */
    private byte startM;
    private byte startD;
    private byte startH;
    private byte startMin;
    private byte startS = 0;
    /**
     * 结束时间
     */
    private byte endY;
    /**
     * init3TypeData sets endH, endMin and endS to -1 (0xFF) in every branch, so the stop hour and
     * minute read from the bean are never sent; only the end date can survive.
     */
    private byte endM;
    private byte endD;
    private byte endH;
    private byte endMin;
    private byte endS = 0;
    /**
     * 事件类型
     */
    private byte type;
    /**
     * 事件参数
     */
    private byte d0;
    /**
     * d0 to d3 start as the stored event parameters. The curtain, fan and temperature handlers may
     * overwrite type and some of these before the packet is built.
     */
    private byte d1;
    private byte d2;
    private byte d3;


    ///////////////////////////////////////////////////////////////////////////
    // 简单控制过程中的值
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 当前多通道的索引
     */
    private int currentMultiMapIndex = 0;
    /**
     * 当前通道
     */
    private byte currentChannel = 0;
    /**
     * 重置，删除当前设备上已经成功的日程
     */
    private List<Integer> successChannels = new ArrayList<>();


    // 上一条指令发送的时间
    private long sendTimeStamp;
    // 上一次进入初始化的时间戳
    private static long lastInitEntryTime = 0;


    // ##################################
    // 多通道的控制变量
    private final int NORMAL_TIME_STEP = 1000;
    /**
     * Both steps are 1000 ms, so PPT/T3 devices and other devices currently get the same timer
     * period.
     */
    private final int MUL_TIME_STEP = 1000;


    /**
     * Like lastInitEntryTime, this reserves the next free 2500 ms slot, here for multi-channel
     * packets across all instances.
     */
    private static long lastMulSendTime = 0;

    // 重试次数
    private final int RETRY_TIMES = 5;
    /**
     * RETRY_TIMES is only passed as the timer count; RESEND_TIMES is the value both retry counters
     * are reset to for each channel.
     */
    private final int RESEND_TIMES = 3;
    /**
     * Consumed by onTimeUp. The post-decrement test means a start value of 3 allows three resends
     * before failing.
     */
    int retrySendTime = 3;

    /**
     * Consumed by TIMEOUT events that arrive within 19 s of the last send; counted separately from
     * retrySendTime.
     */
    int retryTimeout = 3;

    /**
     * 发起添加的接口
     */
    public void startAdd(ScheduleTotalBean scheduleTotalBean, DeviceEntity currentEntity, OperationListener listener) {
        this.listener = listener;
        this.currentEntity = currentEntity;
        this.scheduleTotalBean = scheduleTotalBean;

        // Continues the whole flow: item lookup, then either failure, the gateway shortcut, or the
        // spaced start.
        judgeItemBeanExist();
    }


    /**
     * 发起添加的接口，group 场景专有
     */
    public void startAdd(ScheduleTotalBean scheduleTotalBean, DeviceEntity currentDevice, SceneItemState sceneItemState, OperationListener listener) {
        this.listener = listener;
        this.currentEntity = currentDevice;
        this.scheduleTotalBean = scheduleTotalBean;

        // The scene overload takes the item from the SceneItemState through LUtils instead of
        // searching stored items; a sid of 0 counts as not found.
        scheduleItemState = LUtils.getScheduleItemStateFromSceneItem(sceneItemState);

        if (scheduleItemState.sid == 0) {
            Log.e(TAG, "获取Device保存的ScheduleItem为空");
            super.onFail("", "");

        } else {
            // gateway 不需要走网路
            if (isGateway()) {
                // When isGateway() is true, success is reported without sending any packet or
                // registering on the bus.
                super.onSuccess();
                return;
            }

            // 判断是否可以进行下一步的操作
            initJudgeLastInitTimeEntry();
        }
    }




    /**
     * 通过传递过来的scheduleTotalBean判断是否含有ScheduleItemBean对象
     */
    private void judgeItemBeanExist() {

        // DeviceType 1 searches the device's own items, 2 the first group entity and 3 the first
        // scene entity; the first sid equal to scheduleId wins. Any other DeviceType leaves
        // scheduleItemState as it was.
        if (scheduleTotalBean.DeviceType == 1) {
            for (ScheduleItemState scheduleItemState : currentEntity.getScheduleItems()) {
                if (scheduleItemState.sid == scheduleTotalBean.scheduleId) {
                    this.scheduleItemState = scheduleItemState;
                    break;
                }
            }

        } else if (scheduleTotalBean.DeviceType == 2) {

            for (ScheduleItemState scheduleItemState : scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getScheduleItems()) {
                if (scheduleItemState.sid == scheduleTotalBean.scheduleId) {
                    this.scheduleItemState = scheduleItemState;
                    break;
                }
            }

        } else if (scheduleTotalBean.DeviceType == 3) {
            for (ScheduleItemState scheduleItemState : scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleItems()) {
                if (scheduleItemState.sid == scheduleTotalBean.scheduleId) {
                    this.scheduleItemState = scheduleItemState;
                    break;
                }
            }
        }

        if (scheduleItemState == null) {
            Log.e(TAG, "获取Device保存的ScheduleItem为空");
            super.onFail("", "");

        } else {

            // gateway 不需要走网路
            if (isGateway()) {
                super.onSuccess();
            } else {
                // 判断是否可以进行下一步的操作
                initJudgeLastInitTimeEntry();
            }
        }

    }

    /**
     * 判断距上一个设备进入初始化是否已经超过 2500ms
     */
    private void initJudgeLastInitTimeEntry() {
        long currentTime = System.currentTimeMillis();
        long timeOff = currentTime - lastInitEntryTime;
        // Slots are reserved even when the run is delayed. Example: entries at t=10000, 10400 and
        // 10600 set lastInitEntryTime to 10000, 12500 and 15000. The third entry gets timeOff
        // -1900 and waits 2500+1900 = 4400 ms, so it runs at 15000.
        if (timeOff < 2500) {
            Log.e(TAG, "initJudgeLastInitTimeEntry: 和上一个设备时间间离距没有2.5秒");

            // 没有超过，推迟到满2500ms
            new Handler(Looper.getMainLooper()).postDelayed(this::initLogicEntry, 2500 - timeOff);
        } else {
            // 超过，则直接执行
            initLogicEntry();
        }

        // 重要：不论之前是否有超过2500ms，都需要更新上一次的更新时间
        lastInitEntryTime = Math.max(currentTime, lastInitEntryTime + 2500);
    }

    /**
     * 执行的入口函数
     */
    private void initLogicEntry() {
        // 初始化相关的参数
        // 判断设备是否PPT，在多通道的指令集中有些不一样
        if (isT3DimerSwitch(currentEntity) || ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT) {
            // Both branches currently set the same period and count. Only the hardware type chosen
            // later decides single or multi-channel sending.
            setTimerPeriod(MUL_TIME_STEP);
            setTimerCount(RETRY_TIMES);
        } else {
            setTimerPeriod(NORMAL_TIME_STEP);
            setTimerCount(RETRY_TIMES);
        }

        // 初始化基本数据
        initCommonSendValue();

        // 初始化日程类型相关的数据
        init3TypeData();

        // 判断设备的类型，准备
        initDeviceType();

        // 注册BUS
        registerBus();
    }


    /**
     * 初始化基本数据
     */
    private void initCommonSendValue() {
        // Must run before init3TypeData and the device handlers, which overwrite the end fields
        // and the event fields set here.
        idIndexLow = (byte) (scheduleTotalBean.scheduleId & 0xff);
        idIndexHeight = (byte) ((scheduleTotalBean.scheduleId >> 8) & 0xff);
        enable = 0;
        repeat = 0;
        switchOff = 0;
        // Years are sent as an offset from 2000, e.g. 2024 becomes 24.
        startY = (byte) (scheduleTotalBean.startYmd.year - 2000);
        startM = (byte) scheduleTotalBean.startYmd.month;
        startD = (byte) scheduleTotalBean.startYmd.day;
        // The bean stores 12-hour values with an AM/PM flag; LUtils.hour11ToHour24 turns them into
        // the 24-hour value sent.
        startH = (byte) LUtils.hour11ToHour24(scheduleTotalBean.startHm.h, scheduleTotalBean.startHm.amOrPm);
        startMin = (byte) scheduleTotalBean.startHm.m;
        startS = 0;
        endY = (byte) (scheduleTotalBean.stopYmd.year - 2000);
        endM = (byte) scheduleTotalBean.stopYmd.month;
        endD = (byte) scheduleTotalBean.stopYmd.day;
        endH = (byte) LUtils.hour11ToHour24(scheduleTotalBean.stopHm.h, scheduleTotalBean.stopHm.amOrPm);
        endMin = (byte) scheduleTotalBean.stopHm.m;
        endS = 0;
        type = scheduleItemState.eveType;
        d0 = scheduleItemState.eveD0;
        d1 = scheduleItemState.eveD1;
        d2 = scheduleItemState.eveD2;
        d3 = scheduleItemState.eveD3;
    }


    /**
     * 初始化逻辑控制的工具类
     * 设备类型的控制
     */
    private void initDeviceType() {
        // Only PPT takes the multi-channel path. Curtain, fan, temperature and vertical socket
        // patch the single packet, and any other type sends the stored event values unchanged.
        ProductType type = ProductType.getByName(currentEntity.getHardwareName());
        if (type == ProductType.PPT) {
            isNormalDevice = false;
            //初始化多控制器的发送数据
            initMultiChannelSendDate();

            // 设置起始的分发坐标
            currentMultiMapIndex = 0;
            processMultiChannelAllEntry();
        } else {

            if (type == ProductType.CURTAIN) {
                // 添加窗帘的发码方式
                initCurtainSendData();
            } else if (type == ProductType.FAN) {
                // 添加风扇的发码方式
                initFanSendData();
            } else if (type == ProductType.TEMPERATURE) {
                // 添加温控仪的发码方式
                initTemperatureSendData();
            }else if (type == ProductType.VERTICAL_SOCKET) {
                // 添加竖式插座的发码方式
                initVerticalSocketSendData();
            }

            // The packet is built after the handlers so their type and d values are included.
            sendDate = getSendByteNormalDevice();
            startSendData();
        }

    }

    /**
     * 处理Vertical Socket兼容伪发码
     */
    private void initVerticalSocketSendData() {

        // 右侧的数据需要特殊处理
        if (scheduleItemState.isRightPowerSelect) {
            // Only the right outlet's state is used here: on sends type 0x10, off sends 0x11.
            // Without right selection the stored type stays.
            type = (byte) (scheduleItemState.powerpointRightPowerOnOff ? 0x10 : 0x11);
        }
    }


    /**
     * 处理温控面板的指令组合
     */
    private void initTemperatureSendData() {
        // The temperature handler overwrites all four parameters, so none of the stored d values
        // reach the device.
        type = 0x21;
        d0 = (byte) scheduleItemState.mode;
        // The target temperature is split high byte first, e.g. 0x0123 gives d1 0x01 and d2 0x23.
        d1 = (byte) (scheduleItemState.targetTemperature >> 8);
        d2 = (byte) (scheduleItemState.targetTemperature & 0xff);
        d3 = (byte) scheduleItemState.speed;
    }

    /**
     * 处理风扇的逻辑封装
     */
    private void initFanSendData() {
        type = 0x20;
        d0 = (byte) (scheduleItemState.fanSwitch ? 1 : 0);
        // The speed is stored from 1 and sent from 0, e.g. stored 3 is sent as 2; d3 keeps its
        // stored value.
        d1 = (byte) (scheduleItemState.fanSpeedVlaue - 1);
        d2 = (byte) (scheduleItemState.fanLightPower ? 1 : 0);
    }

    /**
     * 处理窗帘的逻辑封装
     */
    private void initCurtainSendData() {
        // Action 1 sends type 0x10 and action 2 sends 0x11; any other action keeps the stored
        // type.
        if (scheduleItemState.curtainAction == 1) {
            type = 0x10;
        } else if (scheduleItemState.curtainAction == 2) {
            type = 0x11;
        }
    }

    /**
     * 开始发码的函数
     */
    private void startSendData() {
        // Each resend posts the same sendDate unchanged. sendTimeStamp is taken when the post
        // runs, and the TIMEOUT branch measures its 19 s limit from it.
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
            DataModel.sendData(currentEntity.getDid(), sendDate, true);
            sendTimeStamp = System.currentTimeMillis();
        });
    }


    /**
     * 计时器运行中的回调
     */
    @Override
    protected void onTimerRun(int type, long count) {
        // Only logs; resends and failure are handled in onTimeUp.
        Log.e(TAG, "onTimerRun: 运行中  count = " + count + " / name = " + currentEntity.getName());
    }

    /**
     * 多通道设备从这里开始执行
     */
    private void processMultiChannelAllEntry() {
        // A fresh iterator is taken on each call. sendMulDeviceLogicEntry removes every packet it
        // sends, so the map shrinks by one per confirmed channel. An empty map means every
        // selected channel succeeded, or that no channel was selected at all.
        Iterator<byte[]> iterator = mulSendMap.values().iterator();
        if (iterator.hasNext()) {
            long currentTime = System.currentTimeMillis();
            long timeOff = currentTime - lastMulSendTime;
            // Same slot scheme as initJudgeLastInitTimeEntry, but shared through the static
            // lastMulSendTime.
            if (timeOff < 2500) {
                // 没有超过，推迟到满2500ms
                new Handler(Looper.getMainLooper()).postDelayed(() -> sendMulDeviceLogicEntry(iterator), 2500 - timeOff);
            } else {
                sendMulDeviceLogicEntry(iterator);
            }
            lastMulSendTime = Math.max(currentTime, lastMulSendTime + 2500);
        } else {
            cancelTimerInterval();
            super.onSuccess();
        }
    }

    private void sendMulDeviceLogicEntry(Iterator<byte[]> iterator) {
        // Both counters are reset for every channel, so each channel gets its own three timer
        // resends and three timeout resends.
        retrySendTime = RESEND_TIMES;
        retryTimeout = RESEND_TIMES;
        // The first channel makes this 1. processTimeoutAndError reads 1 as "nothing succeeded
        // yet", and processBlockReceive keys reqMap by it.
        currentMultiMapIndex++;
        sendDate = iterator.next();
        iterator.remove();
        // Byte 3 is the channel byte set in initPPTSendData (0x2 left, 0x1 right); the reply must
        // echo it in its own byte 3.
        currentChannel = sendDate[3];
        startSendData();
    }

    /**
     * 普通设备拼凑数据的函数
     */
    private byte[] getSendByteNormalDevice() {
        // Two header bytes come first, then the 22 common bytes at offsets 2 to 23, which fill the
        // array exactly.
        byte[] data = new byte[24];
        data[0] = (byte) 0x83;
        data[1] = (byte) 0x16;
        System.arraycopy(getCommonBytes(), 0, data, 2, getCommonBytes().length);
        return data;
    }

    /**
     * 共封装
     */
    private byte[] getCommonBytes() {
        // Both packet formats share this field order, e.g. repeat sits at offset 9 and switchOff
        // at offset 15 of the block. enable is always 0 in this class.
        return new byte[]{
                idIndexLow,
                idIndexHeight,
                enable,
                startY,
                startM,
                startD,
                startH,
                startMin,
                startS,
                repeat,
                type,
                d0,
                d1,
                d2,
                d3,
                switchOff,
                endY,
                endM,
                endD,
                endH,
                endMin,
                endS,
        };
    }


    /**
     * 初始化 三种不同的日程类型
     */
    private void init3TypeData() {
        // Repeat 比 custom 要高一些
        if (scheduleTotalBean.repeat > 0) {
            // Repeat takes priority over a date range. The end year is pushed 99 years ahead, e.g.
            // 24 becomes 123.
            repeat = scheduleTotalBean.repeat;
            switchOff = 0;
            endY += 99;
            endH = -1;
            endMin = -1;
            endS = -1;
        } else if (scheduleTotalBean.stopYmd.year != 0 && scheduleTotalBean.stopYmd.month != 0 && scheduleTotalBean.stopYmd.day != 0 &&
                (scheduleTotalBean.startYmd.year != scheduleTotalBean.stopYmd.year ||
                        scheduleTotalBean.startYmd.month != scheduleTotalBean.stopYmd.month ||
                        scheduleTotalBean.startYmd.day != scheduleTotalBean.stopYmd.day)
        ) {
            // Applies only when the stop date is fully set and differs from the start date; the
            // end date from the bean is kept.
            repeat = 0;
            switchOff = 1;
            endH = -1;
            endMin = -1;
            endS = -1;
        } else {
            repeat = 0;
            switchOff = 0;
            // Otherwise the end date is forced to the start date, so the schedule ends on the day
            // it starts.
            endY = (byte) (scheduleTotalBean.startYmd.year - 2000);
            endM = (byte) scheduleTotalBean.startYmd.month;
            endD = (byte) scheduleTotalBean.startYmd.day;
            endH = -1;
            endMin = -1;
            endS = -1;
        }

    }


    /**
     * #MARK: 多通道的发码函数
     * 对多控制器的控制
     */
    private void initMultiChannelSendDate() {

        ProductType type = ProductType.getByName(currentEntity.getHardwareName());

        if (type == ProductType.PPT || type == ProductType.VERTICAL_SOCKET) {
            initPPTSendData();
        }
    }


    /**
     * 多通道设备和PPT设备使用
     * PPT
     */
    private void initPPTSendData() {
        if (scheduleItemState.isLeftPowerSelect) {
            // Layout: 0x50, 0x18, 0x1, the channel byte, then the 22 common bytes at offsets 4 to
            // 25. A selected left outlet goes under map key 1 with channel 0x2.
            byte[] data = new byte[26];
            data[0] = 0x50;
            data[1] = 0x18;
            data[2] = 0x1;
            data[3] = 0x2;
            // type is set before getCommonBytes so this packet carries the left outlet's code. The
            // field keeps whichever value was assigned last.
            type = (byte) (scheduleItemState.powerpointLeftPowerOnOff ? 0x10 : 0x11);
            System.arraycopy(getCommonBytes(), 0, data, 4, getCommonBytes().length);
            mulSendMap.put(1, data);
        }
        if (scheduleItemState.isRightPowerSelect) {
            // A selected right outlet goes under map key 2 with channel byte 0x1.
            byte[] data = new byte[26];
            data[0] = 0x50;
            data[1] = 0x18;
            data[2] = 0x1;
            data[3] = 0x1;
            type = (byte) (scheduleItemState.powerpointRightPowerOnOff ? 0x10 : 0x11);
            System.arraycopy(getCommonBytes(), 0, data, 4, getCommonBytes().length);
            mulSendMap.put(2, data);
        }

    }


    @Override
    protected void onTimeUp(int count) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + count);
        // Example: retrySendTime 3 resends at 3, 2 and 1, then fails when the value read is 0.
        if (retrySendTime-- > 0) {
            startSendData();
        } else {
            processTimeoutAndError();
        }
    }


    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        switch (event.what) {

            case DATA_SENT:
                Log.e(TAG, "onEvent: onTi DATA_SENT deviceId = " + deviceId);
                if (deviceId == currentEntity.getDid()) {
                    cancelTimerInterval();
                    // Every DATA_SENT from this device, resends included, cancels the running
                    // timer and starts it again with startTimer(10).
                    startTimer(10);
                }
                break;

            case DATA_RECEIVE_BLOCK:
                if (deviceId == currentEntity.getDid()) {
                    // Only replies whose source is the current device reach the packet checks.
                    processBlockReceive(event);
                }
                break;

            // A timeout names the device it was sent to as DESTDEVICEID, not as DeviceIdSrc.
            case TIMEOUT:
                if (event.data.getInt("DESTDEVICEID") != currentEntity.getDid()) {
                    break;
                }
                // 超过了19秒，认定设备已经不在线了
                if (System.currentTimeMillis() - sendTimeStamp > 19 * 1000) {
                    Log.e(TAG, "onEvent: onTi TIMEOUT 判定为设备不在线，直接失败");
                    processTimeoutAndError();
                } else {
                    Log.e(TAG, "onEvent: onTi TIMEOUT判定为MESH拥堵，重发");
                    // Post-decrement again: a start of 3 allows three timeout resends.
                    if (retryTimeout-- > 0) {

                        startSendData();
                    } else {
                        processTimeoutAndError();
                    }
                }
                break;
        }
    }

    /**
     * 对撤销事件的标准化处理
     */
    private void processTimeoutAndError() {
        // The timer is cancelled before any failure is reported.
        cancelTimerInterval();
        if (isNormalDevice) {
            super.onFail("", "");
        } else {
            // Index 1 means the first channel failed. A channel only advances after a success, so
            // any higher index guarantees successChannels has something to roll back.
            if (currentMultiMapIndex == 1) {
                super.onFail("", "");
            } else {
                Log.e(TAG, "onTimeUp: 有通道失败，开始重置");
                // 清除成功的日程
                unRegisterBus();
                // successChannels holds the channel bytes echoed in successful replies, so only
                // confirmed channels are removed. Both outcomes still end in onFail: a successful
                // removal reports empty code and message, and a failed one passes the remove
                // manager's code and message on.
                new ScheduleRemoveMultiSendCommandManager().startRemove(scheduleTotalBean.scheduleId, currentEntity, successChannels, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 重置成功");
                        ScheduleAddSendCommandManager.super.onFail("", "");
                    }

                    @Override
                    public void onFail(String code, String errorMsg) {
                        Log.e(TAG, "onFail: 重置失败， msg = " + errorMsg);
                        ScheduleAddSendCommandManager.super.onFail(code, errorMsg);
                    }
                });
            }
        }
    }

    /**
     * 处理来回复的信息数据
     */
    private void processBlockReceive(MeshResponseEvent event) {

        final String RECEIVE_DATE = "DatagramOctets";

        int deviceId = event.data.getInt("DeviceIdSrc");
        // The reply payload is read from the "DatagramOctets" entry of the event bundle.
        byte[] data = event.data.getByteArray(RECEIVE_DATE);
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId + " / data = " + BinaryUtils.bytesToHexString(data));


        /**
         * 普通的单通道设备
         */
        if (isNormalDevice) {
            if (deviceId == currentEntity.getDid()) {
                // 判断没有来过这里
                if (!reqMap.contains(deviceId) && data != null) {
                    // A single-channel reply starts 0xa3, 0x03. Byte 4 equal to 1 means success,
                    // and any other value fails with the resource message. Other headers are
                    // ignored, and the timer keeps running.
                    if (data[0] == (byte) 0xa3 && data[1] == 0x03) {
                        cancelTimerInterval();
                        reqMap.add(deviceId);
                        if (data[4] == 0x1) {
                            super.onSuccess();
                        } else {
                            super.onFail("", App.get().getString(R.string.fail_device_response_not_success));
                        }
                    }
                }
            }
        }
        /**
         * 多通道
         */
        else {
            Log.e(TAG, "onEvent: currentChannel = " + currentChannel);
            if (deviceId == currentEntity.getDid()) {
                // A multi-channel reply must be 0x50, 0x05, 0x02 followed by the current channel
                // byte. reqMap is keyed by currentMultiMapIndex so each channel's reply counts
                // once.
                if (!reqMap.contains(currentMultiMapIndex) && data[0] == (byte) 0x50 && data[1] == 0x5 && data[2] == 0x2 && data[3] == currentChannel) {
                    reqMap.add(currentMultiMapIndex);
                    cancelTimerInterval();
                    if (data[6] == 0x1) {
                        // 当前通道成功
                        successChannels.add((int) data[3]);
                        processMultiChannelAllEntry();
                    } else {
                        processTimeoutAndError();
                    }
                }
            }
        }
    }

}
