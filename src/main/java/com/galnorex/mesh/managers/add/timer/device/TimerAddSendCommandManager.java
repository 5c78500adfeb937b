/*
 * Sends a timer setting to one mesh device and waits for its reply, either as one packet or as one
 * packet per selected channel. Both entry points store their inputs, build the shared id and time
 * bytes, register on the bus, and then choose the mode. PPT, FAN and T3 dimmer switch devices get
 * a queue of per-channel packets; other devices get a single packet. onTimerRun sends the current
 * packet each time the base timer runs it, until a matching reply arrives through onEvent, and a
 * good reply either finishes the job or moves on to the next channel. If a timeout or rejection
 * comes after some channels succeeded, those channels are removed again before failure is
 * reported.
 */
package com.galnorex.mesh.managers.add.timer.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.remove.timer.TimerRemoveMultiSendCommandManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimerAddSendCommandManager extends RxBusBaseManager {

    /**
     * Starts true and is cleared only for per-channel devices; it decides which reply format
     * processBlockReceive expects and which failure path processTimeoutAndError takes.
     */
    private boolean isNormalDevice = true;

    private byte[] sendDate;
    /**
     * Maps a channel number to its packet; entries are removed as they are sent, so the map holds
     * only channels still waiting.
     */
    private Map<Integer, byte[]> mulSendMap = new HashMap<>();
    private byte state = 0;

    /**
     * Low and high bytes of the timer id, filled by initCommonBytes.
     */
    private byte idIndexLow;
    private byte idIndexHeight;
    private byte startH;
    private byte startMin;
    /**
     * Seconds are always sent as 0, and initCommonBytes drops leftover seconds, so times go out in
     * whole minutes.
     */
    private byte startS = 0;
    /**
     * Counts the channel packets taken from the map so far; while it is 1, no earlier channel has
     * been confirmed, and the failure paths then skip the rollback.
     */
    private int currentMultiMapIndex = 0;

    /**
     * Channel byte of the packet in flight, matched against byte 2 of each reply.
     */
    private byte currentChannel = 0;
    /**
     * Channels whose reply reported success; they are handed to the remover if a later channel
     * fails.
     */
    private List<Integer> successChannels = new ArrayList<>();


    private final int NORMAL_TIME_STEP = 1000;
    private final int MUL_TIME_STEP = 1000;
    private final int RETRY_TIMES = 5;

    private TimerEntity timerEntity;
    private DeviceEntity currentEntity;
    private TimerEditItemUiBean editItemUiBean;

    private boolean isEnable = false;
    //是不是添加
    private boolean isAddTypeEntry = true;

    /**
     * Time in seconds used instead of the entity's countdown in enable/disable mode.
     */
    private int targetTime;

    public TimerAddSendCommandManager() {

    }

    /**
     * Add mode: the enable byte is 0 and the time comes from the entity's countdown.
     */
    public void startAdd(TimerEntity timerEntity,
                         TimerEditItemUiBean editItemUiBean,
                         DeviceEntity deviceEntity,
                         OperationListener listener) {
        this.listener = listener;
        this.currentEntity = deviceEntity;
        this.timerEntity = timerEntity;
        this.editItemUiBean = editItemUiBean;
        this.isEnable = false;
        isAddTypeEntry = true;

        initCommonBytes();
        initLogicEntry();
    }



    /**
     * Enable/disable mode: isChecked becomes the enable byte and targetTime the time; every field
     * must be set before initCommonBytes, because it reads them.
     */
    public void startEnableDisable(TimerEntity timerEntity,
                                   int targetTime,
                                   TimerEditItemUiBean editItemUiBean,
                                   DeviceEntity deviceEntity,
                                   boolean isChecked,
                                   OperationListener listener) {
        this.listener = listener;
        this.currentEntity = deviceEntity;
        this.timerEntity = timerEntity;
        this.editItemUiBean = editItemUiBean;
        this.isEnable = isChecked;
        this.targetTime = targetTime;
        isAddTypeEntry = false;

        initCommonBytes();
        initLogicEntry();
    }

    private void initCommonBytes() {
        // Splits the id into two bytes; for example, tid 0x0123 gives low 0x23 and high 0x01, and
        // bits above 16 are dropped.
        idIndexLow = (byte) (timerEntity.getTid() & 0xff);
        idIndexHeight = (byte) ((timerEntity.getTid() >> 8) & 0xff);
        state = (byte) (timerEntity.isDeviceOn() ? 1 : 0);
        if (isAddTypeEntry) {
            // Converts seconds to hours and minutes: 5445 s gives 1 h (5445/3600) and 30 min
            // (1845/60), and the 45 s are dropped.
            startH = (byte) (timerEntity.getCountdownTime() / 3600);
            startMin = (byte) ((timerEntity.getCountdownTime() % 3600) / 60);
        } else {
            startH = (byte) (targetTime / 3600);
            startMin = (byte) ((targetTime % 3600) / 60);
        }
    }

    private void initLogicEntry() {
        // The bus is registered before any send, so onEvent is already listening when the first
        // packet goes out.
        registerBus();
        if (isT3DimerSwitch(currentEntity) ||
                ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT) {
            setTimerPeriod(NORMAL_TIME_STEP);
            setTimerCount(RETRY_TIMES);
        } else {
            setTimerPeriod(NORMAL_TIME_STEP);
            setTimerCount(RETRY_TIMES);
        }
        initDeviceType();
    }

    private void initDeviceType() {
        // True means this is a multi-channel type; the second call puts the same keys again, so
        // each selected channel still has exactly one entry.
        if (initMultiChannelSendDate()) {
            isNormalDevice = false;
            initMultiChannelSendDate();      //初始化sendByte的mul数据
            currentMultiMapIndex = 0;      //记录回复的index并开始发送第一个
            processMultiChannelAllEntry();
        } else {
            sendDate = getSendByteNormalDevice();
            // The single packet is built once and resent by onTimerRun until cancelTimerInterval
            // is called or the timer runs out.
            startTimer(10);
        }
    }


    @Override
    protected void onTimerRun(int type, long times) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + times + " / name = " + currentEntity.getName());
        Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
        // In multi-channel mode sendDate is the current channel's packet, so each retry repeats
        // only that channel.
        DataModel.sendData(currentEntity.getDid(), sendDate, false);
    }

    /**
     * 多通道全都完成
     */
    private void processMultiChannelAllEntry() {
        Iterator<byte[]> it = mulSendMap.values().iterator();
        // An empty map means every queued channel was confirmed, or none was selected, and success
        // is reported without waiting further.
        if (it.hasNext()) {
            sendMulDeviceLogicEntry(it);
        } else {
            cancelTimerInterval();
            super.onSuccess();
        }
    }

    private void sendMulDeviceLogicEntry(Iterator<byte[]> it) {
        // The index rises before the send, so it is 1 while the first channel is pending.
        currentMultiMapIndex++;
        sendDate = it.next();
        // Removing through the iterator drains the map, so the next call picks a different
        // channel.
        it.remove();
        // Byte 2 of every channel packet is the channel number.
        currentChannel = sendDate[2];
        startTimer(10);
    }

    /**
     * 单通道的字节组合
     *
     * @return
     */
    private byte[] getSendByteNormalDevice() {
        // Layout: two fixed header bytes, id low and high, hours, minutes, seconds, device-on
        // state, then the enable flag.
        return new byte[]{
                (byte) 0x89,
                0x07,
                idIndexLow, //id较低位
                idIndexHeight, //id较高位
                startH, startMin, startS, //时间设定
                state,
                (byte) (isEnable ? 1 : 0)        //开关的状态让用户进行调整
        };
    }

    /**
     * 多路输出需要在这里进行改
     */
    private boolean initMultiChannelSendDate() {
        // PPT and FAN take channels 1 and 2 from the left and right power flags and send the
        // enable flag; T3 dimmer switches take up to three channels and always send 0 as the last
        // byte. Both return true even when no channel is selected, which leaves the map empty.
        if (ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT
                || ProductType.getByName(currentEntity.getHardwareName()) == ProductType.FAN) {
            if (editItemUiBean.isLeftPowerSelect) {
                byte[] channel1 = {
                        (byte) 83,
                        8,
                        (byte) 1,
                        idIndexLow, //id较低位
                        idIndexHeight, //id较高位
                        startH, startMin, startS,
                        state, (byte) (isEnable ? 1 : 0)
                };
                mulSendMap.put(1, channel1);
            }
            if (editItemUiBean.isRightPowerSelect) {
                byte[] channel2 = {
                        (byte) 83,
                        8,
                        (byte) 2,
                        idIndexLow, //id较低位
                        idIndexHeight, //id较高位
                        startH, startMin, startS,
                        state, (byte) (isEnable ? 1 : 0)
                };
                mulSendMap.put(2, channel2);
            }
            return true;
        }
        if (isT3DimerSwitch(currentEntity)) {
            if (editItemUiBean.firstChannelEnabel) {
                byte[] channel1 = {
                        (byte) 83,
                        8,
                        (byte) 1,
                        idIndexLow, //id较低位
                        idIndexHeight, //id较高位
                        startH, startMin, startS,
                        state, 0
                };
                mulSendMap.put(1, channel1);
            }
            if (editItemUiBean.secondChannelEnabel) {
                byte[] channel2 = {
                        (byte) 83,
                        8,
                        (byte) 2,
                        idIndexLow, //id较低位
                        idIndexHeight, //id较高位
                        startH, startMin, startS,
                        state, 0
                };
                mulSendMap.put(2, channel2);
            }
            if (editItemUiBean.thirdChannelEnabel) {
                byte[] channel3 = {
                        (byte) 83,
                        8,
                        (byte) 3,
                        idIndexLow, //id较低位
                        idIndexHeight, //id较高位
                        startH, startMin, startS,
                        state, 0
                };
                mulSendMap.put(3, channel3);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        processTimeoutAndError();
    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        int deviceIdSrc = meshResponseEvent.data.getInt("DeviceIdSrc");
        // Only block data from the device being configured is processed.
        if (meshResponseEvent.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK &&
                deviceIdSrc == currentEntity.getDid()) {
            processBlockReceive(meshResponseEvent);
        }
    }

    /**
     * 需要在这里检查是不是有通道被添加成功
     */
    private void processTimeoutAndError() {
        // The timer is stopped first, so no further resends or timeouts fire during failure
        // handling.
        cancelTimerInterval();
        if (isNormalDevice) {
            super.onFail("", "");
        } else if (currentMultiMapIndex == 1) {
            /*
             * 一个通道都没添加上，属于失败了，不需要进行重置，重置的操作看ui的运行
             */
            super.onFail("", "");
        } else {
            Log.e(TAG, "onTimeUp: 有通道失败，开始重置");
            // Unregistering stops this manager's onEvent from handling replies while the removal
            // runs.
            unRegisterBus();
            TimerRemoveMultiSendCommandManager timerRemoveMultiSendCommandManager = new TimerRemoveMultiSendCommandManager();
            // Only channels in successChannels are removed. The outcome is reported as failure
            // either way, passing on the remover's codes when it fails too; super reaches the base
            // class listener calls from inside the anonymous listener.
            timerRemoveMultiSendCommandManager.startRemove(timerEntity.getTid(), currentEntity, successChannels, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TimerAddSendCommandManager.this.TAG, "onSuccess: 重置成功");
                    TimerAddSendCommandManager.super.onFail("", "");
                }

                @Override
                public void onFail(String msgCode, String msg) {
                    Log.e(TimerAddSendCommandManager.this.TAG, "onFail: 重置失败， msg = " + msg);
                    TimerAddSendCommandManager.super.onFail(msgCode, msg);
                }
            });
        }
    }

    private void processBlockReceive(MeshResponseEvent meshResponseEvent) {
        int deviceId = meshResponseEvent.data.getInt("DeviceIdSrc");
        byte[] responseBytes = meshResponseEvent.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId
                + " / data = " + BinaryUtils.bytesToHexString(responseBytes));
        if (isNormalDevice) {
            // Adding the device id to reqMap makes only the first matching 0xA9 0x03 reply count;
            // byte 4 equal to 1 is treated as success.
            if (deviceId == currentEntity.getDid() &&
                    !reqMap.contains(deviceId) &&
                    responseBytes != null &&
                    responseBytes[0] == (byte) 0xA9 &&
                    responseBytes[1] == (byte) 0x03) {
                cancelTimerInterval();
                reqMap.add(deviceId);
                if (responseBytes[4] == 1) {
                    super.onSuccess();
                } else {
                    super.onFail("", App.get().getString(R.string.fail_device_response_not_success));
                }
            }
        } else {
            Log.e(TAG, "onEvent: currentChannel = " + currentChannel);
            // Here reqMap is keyed by the send index, so each channel's reply is handled once, and
            // byte 2 must name the pending channel.
            if (deviceId == currentEntity.getDid() &&
                    !reqMap.contains(currentMultiMapIndex) &&
                    responseBytes != null &&
                    responseBytes[0] == (byte) 0x54 &&
                    responseBytes[1] == (byte) 0x04 &&
                    responseBytes[2] == currentChannel) {
                reqMap.add(currentMultiMapIndex);
                cancelTimerInterval();
                // Byte 5 equal to 1 records the channel and sends the next one. A rejection on the
                // first channel fails directly, while a later rejection goes through the rollback
                // in processTimeoutAndError.
                if (responseBytes[5] == 1) {
                    successChannels.add((int) responseBytes[2]);
                    processMultiChannelAllEntry();
                } else if (currentMultiMapIndex == 1) {
                    super.onFail("", App.get().getString(R.string.fail_device_response_not_success));
                } else {
                    processTimeoutAndError();
                }
            }
        }
    }
}
