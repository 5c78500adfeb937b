/*
 * Adds one device, or one group's setting on a device, to a mesh scene by sending a scene command
 * packet and waiting for the device to acknowledge it. A start method captures the scene, UI bean
 * and listener. initCommonBytes fills the command bytes from the product type, and initLogicEntry
 * subscribes to mesh responses and arms a retrying timer that resends the current packet on every
 * tick. Single-channel devices get one packet. Power points and T3 dimmer switches get one packet
 * per selected channel, sent one after another. If a later channel fails, the channels that
 * already succeeded are removed before failure is reported.
 */
package com.galnorex.mesh.managers.add.scene.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.data2ui.SceneDataContent;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.remove.scene.SceneRemoveMultiSendCommandManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SceneAddSendCommandManager extends RxBusBaseManager {
    private DeviceEntity currentEntity;
    private SceneEntity sceneEntity;
    private SceneEditItemUiBean editItemUiBean;
    /**
     * Scene id split little-endian: sid 0x0123 gives idIndexLow 0x23 and idIndexHeight 0x01.
     */
    private byte idIndexLow;
    private byte idIndexHeight;
    /**data type*/
    private byte type;
    /**
     * These four payload bytes mean different things per product: light level and colour,
     * temperature mode/target/speed, or fan switch/speed/light.
     */
    private byte firstDataByte;
    private byte secondDataByte;
    private byte thirdDataByte;
    private byte fourthDataByte;
    /**
     * The packet currently being sent; onTimerRun resends it unchanged on each tick until a
     * matching reply cancels the timer.
     */
    private byte[] sendDate;
    /**
     * Cleared only when initMultiChannelSendDate recognises a multi-channel product; it selects
     * which reply format processBlockReceive expects.
     */
    private boolean isNormalDevice = true;
    /**
     * Keyed by channel number 1 to 3; entries are removed as they are sent, so what remains is the
     * channels still pending.
     */
    private Map<Integer, byte[]> mulSendMap = new HashMap<>();
    /**
     * Count of channel packets sent so far; 1 means the first channel is in flight and nothing has
     * succeeded yet.
     */
    private int currentMultiMapIndex = 0;
    /**
     * Channel byte of the packet in flight; replies for any other channel are ignored.
     */
    private byte currentChannel =  0x00;
    /**
     * Channels the device confirmed; they are rolled back if a later channel fails.
     */
    private List<Integer> successChannels = new ArrayList<>();
    private final int NORMAL_TIME_STEP = 1 * 1000;
    private final int MUL_TIME_STEP = 1 * 1000;
    private final int RETRY_TIMES = 5;


    /**
     * start add device to scene
     * @param sceneEntity current scene entity
     * @param uiBean scene edit item holding the device and its settings
     */
    public void startAddDeviceType(SceneEntity sceneEntity, SceneEditItemUiBean uiBean, OperationListener listener) {
        // For the device case the target device comes from the bean; the group case passes it in
        // separately.
        this.currentEntity = uiBean.deviceEntity;
        this.sceneEntity = sceneEntity;
        this.editItemUiBean = uiBean;
        this.listener = listener;
        initCommonBytes(true);
        initLogicEntry();
    }

    /**
     * 同步组信息
     */
    public void startAddGroupType(SceneEntity sceneEntity, SceneEditItemUiBean uiBean, DeviceEntity currentEntity, OperationListener listener) {
        this.currentEntity = currentEntity;
        this.sceneEntity = sceneEntity;
        this.editItemUiBean = uiBean;
        this.listener = listener;
        // false makes the default branch read the payload from the group's scene message instead
        // of the device's.
        initCommonBytes(false);
        initLogicEntry();

    }


    /**
     * 初始化相关公共属性
     */
    private void initCommonBytes(boolean isDeviceType) {
        idIndexLow = (byte) (sceneEntity.getSid() & 0xFF);
        idIndexHeight = (byte) (sceneEntity.getSid() >> 8 & 0xFF);
        // Curtains, fans, thermostats and vertical sockets build their payload from UI bean
        // fields. Every other product decodes the stored scene message, including multi-channel
        // products, whose type byte is then overridden per channel.
        ProductType type = ProductType.getByName(currentEntity.getHardwareName());
        if (type == ProductType.CURTAIN) {
            initCurtainSendData();
        } else if (type == ProductType.FAN) {
            initFanSendData();
        } else if (type == ProductType.TEMPERATURE) {
            initTemperatureSendData();
        } else if (type == ProductType.VERTICAL_SOCKET) {
            initVerticalSocketSendData();
        } else {
            if (isDeviceType) {
                SceneDataContent dataContent = new SceneDataContent(currentEntity.getSceneMsg());
                this.type = (byte) dataContent.getEve_type();
                this.firstDataByte = dataContent.getLightLevel();
                this.secondDataByte = dataContent.getR_cwlow();
                this.thirdDataByte = dataContent.getG_cwhigh();
                this.fourthDataByte = dataContent.getB();
            } else {
                SceneDataContent dataContent = new SceneDataContent(editItemUiBean.groupEntity.getSceneMsg());
                this.type = (byte) dataContent.getEve_type();
                this.firstDataByte = dataContent.getLightLevel();
                this.secondDataByte = dataContent.getR_cwlow();
                this.thirdDataByte = dataContent.getG_cwhigh();
                this.fourthDataByte = dataContent.getB();
            }

        }

    }

    /**
     * 垂直插座
     */
    private void initVerticalSocketSendData() {
        if (editItemUiBean.isRightPowerSelect) {
         // Only the type byte is set here, and only when the right outlet is selected; the data
         // bytes are not assigned by this branch.
         this.type = (byte) (editItemUiBean.powerpointRightPowerOnOff ? 0x10 : 0x11);
        }
    }

    /**
     * 温控面板
     */
    private void initTemperatureSendData() {
        this.type = 0x21;
        this.firstDataByte = (byte) editItemUiBean.mode;
        // Target temperature sent big-endian: 260 gives 0x01 then 0x04.
        this.secondDataByte = (byte) (editItemUiBean.targetTemperature >> 8);
        this.thirdDataByte = (byte) (editItemUiBean.targetTemperature & 0xFF);
        this.fourthDataByte = (byte) editItemUiBean.speed;
    }

    /**
     * 风扇
     */
    private void initFanSendData() {
        this.type = 0x20;
        this.firstDataByte = (byte) (editItemUiBean.fanSwitch ? 0x01 : 0x00);
        // The UI speed is 1-based and the packet 0-based: speed 3 is sent as 0x02.
        this.secondDataByte = (byte) (editItemUiBean.fanSpeedVlaue - 1);
        this.thirdDataByte = (byte) (editItemUiBean.fanLightPower ? 0x01 : 0x00);
    }

    /**
     * 窗帘
     */
    private void initCurtainSendData() {
        // If curtainAction is neither open nor close, type keeps its previous value.
        if (editItemUiBean.curtainAction == SceneEditItemUiBean.CURTAIN_OPEN) {
            this.type = 0x10;
        } else if (editItemUiBean.curtainAction == SceneEditItemUiBean.CURTAIN_CLOSE) {
            this.type = 0x11;
        }
    }

    /**
     * 初始化逻辑
     */
    private void initLogicEntry() {
        // Subscribes before any packet goes out, so an early reply is not missed.
        registerBus();
        // Both branches currently use equal period values; each retry count is RETRY_TIMES ticks
        // before onTimeUp fires.
        if (isT3DimerSwitch(currentEntity) || ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT) {
            setTimerPeriod(MUL_TIME_STEP);
            setTimerCount(RETRY_TIMES);
        } else {
            setTimerPeriod(NORMAL_TIME_STEP);
            setTimerCount(RETRY_TIMES);
        }
        initDeviceType();
    }

    /**
     * 记录设备是普通设备还是多路设备
     */
    private void initDeviceType() {
        // Returns true for power points and T3 switches even when no channel is selected. The
        // second call re-puts the same channel keys, so it replaces the entries rather than adding
        // to them.
        if (initMultiChannelSendDate()) {
            isNormalDevice = false;
            initMultiChannelSendDate();
            currentMultiMapIndex =  0;
            processMultiChannelAllEntry();
        } else {
            sendDate = getSendByteNormalDevice();
            startTimer(10);
        }
    }
    private void processMultiChannelAllEntry() {
        // A fresh iterator is taken on each call; since every sent entry was removed, it yields
        // only the pending channels. HashMap does not define the order. An empty map means every
        // selected channel succeeded, or none was selected, so success is reported at once.
        Iterator<byte[]> iterator = mulSendMap.values().iterator();
        if (iterator.hasNext()) {
            sendMulDeviceLogicEntry(iterator);
        } else {
            cancelTimerInterval();
            super.onSuccess();
        }
    }

    /**
     * 发送下一路的数据包
     */
    private void sendMulDeviceLogicEntry(Iterator<byte[]> iterator) {
        // Incremented before sending, so the first channel sent is index 1, which
        // processTimeoutAndError relies on.
        currentMultiMapIndex++;
        sendDate = iterator.next();
        iterator.remove();
        // Byte 2 of a multi-channel packet is the channel number, matched against byte 2 of the
        // reply.
        currentChannel = sendDate[2];
        startTimer(10);
    }

    private boolean initMultiChannelSendDate() {
        if (ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT) {
            if (editItemUiBean.isLeftPowerSelect) {
                if (editItemUiBean.powerpointLeftPowerOnOff) {
                    type = 0x10;
                } else {
                    type = 0x11;
                }
                // Layout: 0x59, 0x08, channel, scene id low/high, on/off type, four data bytes.
                byte[] bytes1 = {(byte) 0x59, (byte) 0x08, (byte) 0x01, idIndexLow, idIndexHeight, type, firstDataByte, secondDataByte, thirdDataByte, fourthDataByte};
                mulSendMap.put(1, bytes1);
            }
            if (editItemUiBean.isRightPowerSelect) {
                if (editItemUiBean.powerpointRightPowerOnOff) {
                    type = 0x10;
                } else {
                    type = 0x11;
                }
                byte[] bytes2 = {(byte) 0x59, (byte) 0x08, (byte) 0x02, idIndexLow, idIndexHeight, type, firstDataByte, secondDataByte, thirdDataByte, fourthDataByte};
                mulSendMap.put(2, bytes2);
            }
            return true;
        }
        else if (isT3DimerSwitch(currentEntity)) {
            if (editItemUiBean.panelModeData.firstChannelEnabel) {
                // A power state of 0 maps to 0x11 (off); any other value maps to 0x10 (on).
                if (editItemUiBean.panelModeData.powerStateFirst == 0) {
                    type = 0x11;
                } else {
                    type = 0x10;
                }
                byte[] bytes1 = {(byte) 0x59, (byte) 0x08, (byte) 0x01, idIndexLow, idIndexHeight, type, firstDataByte, secondDataByte, thirdDataByte, fourthDataByte};
                mulSendMap.put(1, bytes1);
            }
            if (editItemUiBean.panelModeData.secondChannelEnabel) {
                if (editItemUiBean.panelModeData.powerStateSecond == 0) {
                    type = 0x11;
                } else {
                    type = 0x10;
                }
                byte[] bytes2 = {(byte) 0x59, (byte) 0x08, (byte) 0x02, idIndexLow, idIndexHeight, type, firstDataByte, secondDataByte, thirdDataByte, fourthDataByte};
                mulSendMap.put(2, bytes2);
            }
            if (editItemUiBean.panelModeData.thirdChannelEnabel) {
                if (editItemUiBean.panelModeData.powerStateThird == 0) {
                    type = 0x11;
                } else {
                    type = 0x10;
                }
                byte[] bytes3 = {(byte) 0x59, (byte) 0x08, (byte) 0x03, idIndexLow, idIndexHeight, type, firstDataByte, secondDataByte, thirdDataByte, fourthDataByte};
                mulSendMap.put(3, bytes3);
            }

            return true;
        }
        return false;
    }

    private byte[] getSendByteNormalDevice() {
        // Layout: 0x93, 0x07, scene id low/high, type, four data bytes; it is answered with 0x94
        // 0x03.
        byte[] bytes = {(byte) 0x93, (byte) 0x07, idIndexLow, idIndexHeight, type, firstDataByte, secondDataByte, thirdDataByte, fourthDataByte};
        return bytes;
    }



    @Override
    protected void onTimerRun(int id, long count) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + count + " / name = " + currentEntity.getName());
        Log.e(TAG, "组成的包内容 = " + BinaryUtils.bytesToHexString(sendDate));
        DataModel.sendData(currentEntity.getDid(), sendDate, false);
    }

    @Override
    protected void onTimeUp(int id) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + id);
        // Retries are exhausted without an acknowledged reply, so this is treated like a negative
        // reply.
        processTimeoutAndError();
    }

    private void processTimeoutAndError() {
        cancelTimerInterval();
        if (isNormalDevice) {
           super.onFail("", "");
        } else {
            // With only the first channel tried, no channel has been added yet, so there is
            // nothing to roll back.
            if (currentMultiMapIndex == 1) {
                super.onFail("", "");
            } else {
                Log.e(TAG, "onTimeUp: 有通道失败，开始重置");
                // Unsubscribing hands the device over to the removal manager, so its replies no
                // longer reach this onEvent.
                unRegisterBus();
                SceneRemoveMultiSendCommandManager manager = new SceneRemoveMultiSendCommandManager();
                // Removes the scene only from the channels in successChannels, leaving the device
                // as it was before this add.
                manager.startRemove(sceneEntity.getSid(), currentEntity, successChannels, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 重置成功");
                        // Qualified super is needed because an unqualified onFail here would call
                        // this anonymous listener's own method. Even a successful rollback still
                        // reports the add as failed.
                        SceneAddSendCommandManager.super.onFail("", "");
                    }

                    @Override
                    public void onFail(String errCode, String errMsg) {
                        Log.e(TAG, "onFail: 重置失败， msg = " + errMsg);
                        SceneAddSendCommandManager.super.onFail(errCode, errMsg);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceIdSrc = event.data.getInt("DeviceIdSrc");
        // Only data blocks from the target device are handled; other mesh traffic is ignored.
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK && deviceIdSrc == currentEntity.getDid()) {
            processBlockReceive(event);
        }
    }

    private void processBlockReceive(MeshResponseEvent event) {
        int deviceIdSrc = event.data.getInt("DeviceIdSrc");
        byte[] block = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceIdSrc + " / data = " + BinaryUtils.bytesToHexString(block));
        if (isNormalDevice) {
            // reqMap guards against a duplicate or late reply being handled twice for the same
            // device.
            if (deviceIdSrc == currentEntity.getDid() && !reqMap.contains(deviceIdSrc)) {
                // Acknowledgement layout: 0x94 0x03, with byte 4 equal to 1 for success.
                if (block != null && block[0] == (byte) 0x94 && (block[1] == (byte) 0x03)) {
                    cancelTimerInterval();
                    reqMap.add(deviceIdSrc);
                    if (block[4] == 1) {
                        super.onSuccess();
                    } else {
                        super.onFail("", App.get().getString(R.string.fail_device_response_not_success));
                    }
                }
            }
        } else {
            Log.e(TAG, "onEvent: currentChannel = " + currentChannel);
            // Keyed by the step index rather than the device id, so each channel step accepts
            // exactly one reply.
            if (deviceIdSrc == currentEntity.getDid() && !reqMap.contains(currentMultiMapIndex)) {
                // Multi-channel acknowledgement: 0x5a 0x04, the channel at byte 2, and byte 5
                // equal to 0x01 for success.
                if (block != null && (block[0] == 0x5a) && (block[1] == 0x04) && block[2] == currentChannel) {
                    reqMap.add(currentMultiMapIndex);
                    cancelTimerInterval();
                    if (block[5] == 0x01) {
                        successChannels.add((int) block[2]);
                        processMultiChannelAllEntry();
                    } else if (currentMultiMapIndex == 1) {
                        super.onFail("", App.get().getString(R.string.fail_device_response_not_success));
                    } else {
                        // A negative reply after the first channel goes through the same rollback
                        // path as a timeout.
                        processTimeoutAndError();
                    }
                }
            }
        }
    }
}
