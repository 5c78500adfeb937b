/*
 * Collects BLE and MCU firmware versions for a list of devices, querying them one at a time over
 * the mesh and giving all results to the listener at the end. configAllEntry takes the next device
 * from mTempList and picks the first step by product type: PANGU starts at the MCU query, all
 * others at the BLE query. It then starts the polling timer. A matching reply in onEvent, or a
 * timeout in onTimeUp, moves on to the MCU step or to the next device. Versions are written onto
 * the device entities, and bleMap, mcuMap and responseMap record which ids answered. Once the
 * queue is empty, the maps are wrapped in a VersionResultBean and delivered on the handler.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.respose.VersionListItem;
import com.galnorex.mesh.managers.bean.VersionResultBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.GetDeviceVersionListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类处理 EA有限监听的 查找版本信息的 获取ble 和 mcu版本
 */
public class GetVersionManager extends RxBusBaseManager {

    /**
     * The whole device list; replies are matched against it by hardware id.
     */
    private List<DeviceEntity> mData = new ArrayList<>();
    /**
     * Queue of devices still to query; configAllEntry removes entries from the front.
     */
    private List<DeviceEntity> mTempList = new ArrayList<>();
    /**
     * mcuMap and bleMap use the device id as both key and value, so they act as sets of ids that
     * answered each query.
     */
    private Map<Integer, Integer> mcuMap = new HashMap<>();
    private Map<Integer, Integer> bleMap = new HashMap<>();
    /**
     * Device id to entity, filled only by BLE replies.
     */
    private Map<Integer, DeviceEntity> responseMap = new HashMap<>();
    private DeviceEntity mDeviceEntity;
    private GetDeviceVersionListener listener;
    /**
     * Set only by the three-argument startGet, which uses it to mark isHaveMcu before any query.
     */
    private List<VersionListItem> lists;
    private Step step = Step.idle;


    private ProductType productType;


    /**
     * The MCU check runs before the queue is filled, so a device's first BLE timeout can already
     * move on to the MCU step.
     */
    public void startGet(List<VersionListItem> lists, List<DeviceEntity> deviceEntities, GetDeviceVersionListener listener) {
        this.listener = listener;
        this.mData = deviceEntities;
        this.lists = lists;
        registerBus();
        //初始化 检测mcu
        initCheckIsHaveMcuFromNetworkBean();
        if (initHandler()) {
            mTempList.addAll(mData);
            configAllEntry();
        } else {
            onFail("", "");
        }
    }

    /**
     * A device is marked as having an MCU when any version list item of the same product type has
     * MCU_info; for each device, the search stops at the first such item.
     */
    private void initCheckIsHaveMcuFromNetworkBean() {
        for (DeviceEntity deviceEntity : mData) {
            for (VersionListItem item : lists) {
                if (ProductType.getByName(deviceEntity.getHardwareName()) == ProductType.getByName(item.Device_model)) {
                    if (item.MCU_info != null) {
                        deviceEntity.isHaveMcu = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Without the version list, isHaveMcu comes only from BLE replies or from values the entities
     * already carry.
     */
    public void startGet(List<DeviceEntity> list, GetDeviceVersionListener listener) {
        this.listener = listener;
        this.mData = list;
        registerBus();

        if (initHandler()) {
            mTempList.addAll(mData);

            configAllEntry();

        } else {
            onFail("", "");
        }
    }


    /**
     * Called once per device and once more after the last: with three devices it runs four times,
     * and the fourth call builds the result.
     */
    private void configAllEntry() {
        if (mTempList.size() > 0) {
            mDeviceEntity = mTempList.remove(0);
            Log.e(TAG, "configAllEntry: 取值deviceId = " + mDeviceEntity.getDid());
            productType = ProductType.getByName(mDeviceEntity.getHardwareName());
            if (productType != ProductType.PANGU) {
                step = Step.getBle;
            } else {
                step = Step.getMcu;
            }
            configLocal();
        } else {
            if (listener != null) {
                VersionResultBean resultBean = new VersionResultBean();
                resultBean.setBleMap(bleMap);
                resultBean.setMcuMap(mcuMap);
                resultBean.setResponseMap(responseMap);
                if (handler != null) {
                    handler.post(() -> {
                        Log.e(TAG, "");
                        listener.onResult(resultBean);
                        // Base success follows the listener call inside the same posted task.
                        super.onSuccess();
                    });
                }
            }
        }

    }

    private void configLocal() {
        setTimerCount(5);
        startTimer(10);
        // For gateways, the hardware id is replaced with the default gateway did, and queries are
        // addressed to that hardware id.
        if (ProductType.GATEWAY == ProductType.getByName(mDeviceEntity.getHardwareName())) {
            //网关设备需要重新赋值
            mDeviceEntity.setHardwareId(GlobalBean.GATEWAY_BLE_DEFAULT_DID);
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + count);
        // Both steps send to the hardware id, not the did; the BLE step uses the three-byte query.
        if (step == Step.getBle) {
            byte[] tempData = {(byte) 0x88, (byte) 0x01, (byte) 0x00
            };
            DataModel.sendData(mDeviceEntity.getHardwareId(), tempData, false);
        } else if (step == Step.getMcu) {
            byte[] tempData = {
            };
            DataModel.sendData(mDeviceEntity.getHardwareId(), tempData, false);
        }
    }


    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 step = " + step);
        // A BLE timeout does not fail the run: it moves to the MCU step when the device is marked
        // as having an MCU, or else to the next device. An MCU timeout always moves to the next
        // device, leaving that id out of mcuMap.
        if (step == Step.getBle) {
            if (!mDeviceEntity.isHaveMcu) {
                configAllEntry();
            } else {
                step = Step.getMcu;
                startTimer(10);
            }
        } else if (step == Step.getMcu) {
            configAllEntry();
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        int deviceId = meshResponseEvent.data.getInt("DeviceIdSrc");
        byte[] opcodes = meshResponseEvent.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        Log.e(TAG, "" + BinaryUtils.bytesToHexString(opcodes));
        Log.e(TAG, "onEvent: 收到了回复 当前Id == " + mDeviceEntity.getDid());
        // Reply layout depends on product type: non-PANGU devices answer with 0xA8 0x08 for BLE
        // and 0xEB 0x35 for MCU, while PANGU answers only with a longer 0xEB 0x35.
        if (ProductType.PANGU != ProductType.getByName(mDeviceEntity.getHardwareName())) {
            if (opcodes != null && (deviceId == mDeviceEntity.getDid()) &&
                    ((opcodes[0] & 0xFF) == 0xA8) && (opcodes[1] & 0xFF) == 0x08 && !bleMap.containsKey(deviceId)) {
                cancelTimerInterval();
                for (DeviceEntity deviceEntity : mData) {
                    if (deviceEntity.getHardwareId() == deviceId) {
                        // A byte 7 value of 0x02 marks an MCU and byte 8 is the BLE version.
                        // mDeviceEntity is also updated directly, since the search by hardware id
                        // may find no entity.
                        if (opcodes[7] == 0x02 || mDeviceEntity.isHaveMcu) {
                            deviceEntity.isHaveMcu = true;
                            mDeviceEntity.isHaveMcu = true;
                        }
                        deviceEntity.bleSoftWareVersion = opcodes[8];
                        mDeviceEntity.bleSoftWareVersion = opcodes[8];
                        Log.e(TAG, "" + deviceEntity.bleSoftWareVersion);
                        responseMap.put(deviceId, deviceEntity);
                        bleMap.put(deviceId, deviceId);
                        break;
                    }
                }

                // The MCU step follows only when the device has an MCU, whether from the version
                // list, an earlier value or byte 7 of this reply.
                if (mDeviceEntity.isHaveMcu) {
                    step = Step.getMcu;
                    startTimer(10);
                } else {
                    configAllEntry();
                }

                // Returning stops the same reply from also being tested as an MCU reply.
                return;
            }
            if (opcodes != null && (deviceId == mDeviceEntity.getDid()) &&
                    ((opcodes[0] & 0xFF) == 0xEB) && (opcodes[1] & 0xFF) == 0x35 &&
                    !mcuMap.containsKey(deviceId)) {
                cancelTimerInterval();
                for (DeviceEntity deviceEntity : mData) {
                    if (deviceEntity.getHardwareId() == deviceId) {
                        // Byte 4 is the MCU version; the device counts as done even if no entity
                        // matched.
                        deviceEntity.mcuSoftWareVersion = opcodes[4];
                        mDeviceEntity.mcuSoftWareVersion = opcodes[4];
                        Log.e(TAG, "onEvent: 35指令版本 --> " + deviceEntity.mcuSoftWareVersion);
                        mcuMap.put(deviceId, deviceId);
                        break;
                    }
                }
                configAllEntry();
                return;
            }
        } else {
            // PANGU replies need at least 10 bytes because bytes 2 to 9 are read.
            if (opcodes != null && (deviceId == mDeviceEntity.getDid()) &&
                    ((opcodes[0] & 0xFF) == 0xEB) && (opcodes[1] & 0xFF) == 0x35 && opcodes.length >= 10 &&
                    !mcuMap.containsKey(deviceId)) {
                cancelTimerInterval();
                for (DeviceEntity deviceEntity : mData) {
                    if (deviceEntity.getHardwareId() == deviceId) {
                        // The text lists four labelled versions: interface container from bytes 5
                        // and 4, host container from bytes 7 and 6, radio from bytes 2 and 3, and
                        // host from bytes 9 and 8.
                        final StringBuilder meshVersionStr = new StringBuilder();
                        meshVersionStr.append(App.get().getString(R.string.plexy_interface_container_version) + ": ");
                        meshVersionStr.append(LUtils.getIntByByte(opcodes[5], opcodes[4]) + "\n");
                        meshVersionStr.append(App.get().getString(R.string.plexy_host_container_version) + ": ");
                        meshVersionStr.append((LUtils.getIntByByte(opcodes[7], opcodes[6])) + "\n");
                        meshVersionStr.append(App.get().getString(R.string.plexy_radio_version) + ": ");
                        meshVersionStr.append((opcodes[2] >> 6) + ".");
                        meshVersionStr.append((Integer.parseInt(String.format("",
                                Byte.valueOf(opcodes[2]))) & 0x3f) + ".");
                        meshVersionStr.append(("" + opcodes[3]) + "\n");
                        meshVersionStr.append(App.get().getString(R.string.plexy_host_version) + ": ");
                        meshVersionStr.append((LUtils.getIntByByte(opcodes[9], opcodes[8])));
                        Log.e(TAG, "onEvent: 35指令版本 --> " + meshVersionStr.toString());
                        mDeviceEntity.panguVersion = meshVersionStr.toString();
                        mcuMap.put(deviceId, deviceId);
                        break;
                    }
                }
                // The next device is taken whether or not an entity matched the hardware id.
                configAllEntry();
                return;
            }
        }
    }

    /**
     * idle is the value only before the first device is taken, and onTimerRun and onTimeUp send or
     * change nothing in it.
     */
    enum Step {
        idle, getBle, getMcu
    }

}
