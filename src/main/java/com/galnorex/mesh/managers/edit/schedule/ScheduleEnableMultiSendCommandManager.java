/*
 * Enables or disables one schedule on a mesh device for several channels, one channel at a time.
 * startEnable stores the schedule id bytes and queues the channels. processAllEntry then takes the
 * next channel, builds its packet and starts the base timer, whose ticks resend that packet. A
 * matching reply either moves on to the next channel or fails the operation, and an empty queue
 * reports success.
 */
package com.galnorex.mesh.managers.edit.schedule;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEnableMultiSendCommandManager extends RxBusBaseManager {
    // 记录最后一次同步期时间(解决 时间轮询太快的解决)
    private static long lastTime = 0L;
    private DeviceEntity currentEntity;
    private byte[] sendDate;
    private byte idIndexLow;
    private byte idIndexHeight;
    private boolean isEnable;
    /**
     * Queue of channels still to send; the front one is removed as its packet is built.
     */
    private List<Integer> channels = new ArrayList<>();
    private int currentChannel;

    /**
     * 开始进行设置开关
     */
    public void startEnable(int scheduleId,DeviceEntity entity, List<Integer> tempChannels, boolean enable, OperationListener listener) {
        this.currentEntity = entity;
        this.channels.addAll(tempChannels);
        this.isEnable = enable;
        this.listener = listener;
        // The schedule id is split into a low and a high byte, e.g. 0x0123 gives 0x23 and 0x01;
        // bits above 16 are dropped.
        this.idIndexLow = (byte) (scheduleId &0xFF);
        this.idIndexHeight = (byte) ((scheduleId >> 8)&0xFF);
        initEntry();
    }

    private void initEntry() {
        registerBus();
        setTimerPeriod(2000);
        setTimerCount(10);
        processAllEntry();
    }

    /**
     * 处理通道
     */
    private void processAllEntry() {
        if (channels.size() > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            long t = currentTimeMillis - lastTime;
            // lastTime is static, so this spacing holds across all instances: if the previous
            // start was 500 ms ago, the next one is posted to the main thread after 1500 ms.
            if (t < 2000) {
                // 需要等待的时间 = 2秒 - 误差时间
                long waitTime = 2000 - t;
                new Handler(Looper.getMainLooper()).postDelayed(
                        this::startTimerLogicEntry, waitTime);
            } else {
                startTimerLogicEntry();
            }
            // Recorded when the start is scheduled, not when a delayed start actually runs.
            lastTime = System.currentTimeMillis();
        } else {
            // Reached with an empty queue, either on the first call or after the last channel's
            // reply.
            onSuccess();
        }
    }

    private void startTimerLogicEntry() {
        currentChannel = channels.remove(0);
        // Packet layout is three header bytes, the channel, the id low then high byte, and 1 to
        // enable or 0 to disable.
        sendDate = new byte[]{
                0x50, 0x05, 0x05, (byte) currentChannel,idIndexLow, idIndexHeight, (byte) (isEnable ? 1 : 0)
        };
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode = " + " count = " + count);
        DataModel.sendData(currentEntity.getDid(), sendDate, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("TIMEOUT", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int devId = event.data.getInt("DeviceIdSrc");
            byte[] data = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + devId + " / data = " + BinaryUtils.bytesToHexString(data));
            // 当前回执 对应的地址与开关一致、当前回执 是新回执
            if (devId == currentEntity.getDid() && !reqMap.contains(currentChannel) &&
                    data != null && data[0] == 0x50 && data[1] == 0x05 && data[2] == 0x06 && data[3] == currentChannel) {
                // Only a reply from this device starting 0x50 0x05 0x06 plus the current channel
                // gets here, and only once per channel because of reqMap; resending stops.
                cancelTimerInterval();
                reqMap.add(currentChannel);
                // Byte 6 is the status: 0x01 continues with the next channel, and anything else
                // fails the whole operation.
                if (data[6] == 0x01) {
                    processAllEntry();
                } else {
                    onFail("", "");
                }
            }
        }
    }

}
