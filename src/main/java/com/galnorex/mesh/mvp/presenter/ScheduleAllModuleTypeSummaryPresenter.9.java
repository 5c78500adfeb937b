package com.galnorex.mesh.mvp.presenter;
import android.os.Bundle;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Schedule-editing presenter. Fan and lamp taps go to the selected device or group at once and are
 * also recorded in scheduleTotalBean.taskMap. Mesh replies from currentDeviceEntity are written
 * back into the UI beans, the entity and the database.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private AllModuleTypeSummaryContract.View view;

    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();

    private FanControlItemBean fanControlItemBean;
    private CurtainBottomUiBean curtainBottomUiBean;

    public ScheduleTotalBean scheduleTotalBean;
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();

    private int currentListClick = 0; //0:单灯 1:分组

    /**
     * Index into deviceEntities when currentListClick is 0, otherwise into groupEntities; both the
     * entity lookup and the node id rely on this pairing.
     */
    private int currentClickPosition = 0;
    /**
     * Sequence counter for the last byte of each 0x9C frame. It is pre-incremented per command and
     * the byte cast keeps only the low 8 bits, so 255 goes out as 0xFF and 256 as 0x00.
     */
    private int sn = 0;
    private DeviceEntity currentDeviceEntity = null;

    /**
     * Holds the database write subscriptions started from mesh replies.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * Lamp toggle. The frame carries fan and lamp together, so the current fan speed from
     * fanControlItemBean is resent with the new lamp state.
     */
    @Override
    public void onLightSwitchSetting(boolean isOn) {
        int fan = 0;              //0关 1开
        int level = 0;
        int switchOn = 0;         //0关 1开
        DeviceEntity localDeviceEntity;
        if (currentListClick == 0) {
            localDeviceEntity = deviceEntities.get(currentClickPosition);
        } else {
            localDeviceEntity = getDeviceEntityByGid(groupEntities.get(currentClickPosition));
        }

        // The stored lamp state becomes the opposite of the argument; every lamp byte and entity
        // flag below follows this new value, not isOn.
        fanControlItemBean.isOn = !isOn;
        if (!fanControlItemBean.isOn) {
            switchOn = 0;
            localDeviceEntity.setLampSwitch(false);
            localDeviceEntity.eveD2 = 0;
        } else {
            switchOn = 1;
            localDeviceEntity.setLampSwitch(true);
            localDeviceEntity.eveD2 = 1;
        }

        localDeviceEntity.eveType = 20;
        // Speed 0 is off, and speeds 1 to 3 give fan 1 with level 0 to 2. For example, speed 3
        // gives fan=1, level=2, eveD0=1, eveD1=2. Any other value is treated like 0. The last fan
        // speed is kept only for nonzero speeds, so the previous speed survives turning the fan
        // off.
        if (fanControlItemBean.speedVlaue == 0) {
            fan = 0;
            level = 0;
            localDeviceEntity.eveD0 = 0;
            localDeviceEntity.eveD1 = 0;

            localDeviceEntity.setFanSwitch(false);
        } else if (fanControlItemBean.speedVlaue == 1) {
            fan = 1;
            level = 0;
            localDeviceEntity.eveD0 = 1;
            localDeviceEntity.eveD1 = 0;

            localDeviceEntity.setFanSwitch(true);
            localDeviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else if (fanControlItemBean.speedVlaue == 2) {
            fan = 1;
            level = 1;
            localDeviceEntity.eveD0 = 1;
            localDeviceEntity.eveD1 = 1;
            localDeviceEntity.setFanSwitch(true);
            localDeviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else if (fanControlItemBean.speedVlaue == 3) {
            fan = 1;
            level = 2;
            localDeviceEntity.eveD0 = 1;
            localDeviceEntity.eveD1 = 2;
            localDeviceEntity.setFanSwitch(true);
            localDeviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else {
            fan = 0;
            level = 0;
            localDeviceEntity.eveD0 = 0;
            localDeviceEntity.eveD1 = 0;

            localDeviceEntity.setFanSwitch(false);
        }

        // Three fixed header bytes, then fan on/off, level, lamp on/off and sequence. Example:
        // speed 2 with the lamp on and sn becoming 8 gives 9C 05 01 01 01 01 08.
        byte[] bytes = new byte[]{(byte) 0x9C, (byte) 0x05, (byte) 0x01, (byte) fan, (byte) level, (byte) switchOn, (byte) ++sn};
        // Single devices are addressed by hardware id, groups by gid.
        int nodeId;
        if (currentListClick == 0) {
            nodeId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            nodeId = groupEntities.get(currentClickPosition).getGid();
        }

        String devId = "";
        if (currentListClick == 0) {
            // Offline mode only sends over the mesh and leaves taskMap unchanged.
            if (GlobalBean.offLineMode) {
                DataModel.sendData(nodeId, bytes, false);
                fanControlItemBean.hardwareId = nodeId;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }

                // The existing task entry is reused so other dps already recorded under this key
                // are kept; a new entry is a LinkedHashMap, which keeps insertion order.
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(devId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap();
                }

                // Dp "104" holds the same three state bytes as frame positions 3 to 5, as hex
                // text.
                byte[] temp = new byte[]{(byte) fan, (byte) level, (byte) switchOn};
                String s = BinaryUtils.bytesToHexString(temp);

                hashMap.put("104", s);
                hashMap.put("101", "tb7prezu");

                //wifi mode,send data
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    // With the cloud and a gateway available the command goes through the cloud
                    // instead of the mesh; otherwise the mesh frame is sent directly. Either way
                    // the task entry is stored.
                    String cmd = KxDevice.getCommandsByDps(deviceBean.productId, "104", s);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(nodeId, bytes, false);
                }
                fanControlItemBean.hardwareId = nodeId;

                // Written back after every tap, so the latest state replaces the earlier one for
                // this key.
                scheduleTotalBean.taskMap.put(devId, hashMap);

            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(nodeId, bytes, false);
                fanControlItemBean.hardwareId = nodeId;
            } else {
                // Groups are looked up by name, and their task entry is keyed by the group's
                // category.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(devId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap();
                }

                byte[] temp = new byte[]{(byte) fan, (byte) level, (byte) switchOn};
                String s = BinaryUtils.bytesToHexString(temp);

                hashMap.put("104", s);
                hashMap.put("101", "tb7prezu");

                //wifi mode,send data
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    // The command is built from the first member device's product id, so every
                    // member has to accept the same dps.
                    String cmd = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", s);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, cmd, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } else {
                    DataModel.sendData(nodeId, bytes, false);
                }
                fanControlItemBean.hardwareId = nodeId;

                scheduleTotalBean.taskMap.put(devId, hashMap);
            }
        }
    }

    /**
     * Fan speed tap. fanType 0 is off and 1 to 3 are speeds; other values are sent as off. The
     * lamp byte repeats the current lamp state, so changing speed leaves the lamp as it is.
     */
    @Override
    public void onFanSwitchSetting(int fanType) {
        int mFanType = 0;
        int level = 0;
        int onOff;
        int lamp = 0;   //0关 1开
        if (fanControlItemBean.isOn) {
            lamp = 1;
        }

        // Stored before the mapping, so an out-of-range fanType stays in speedVlaue even though it
        // is sent as off.
        fanControlItemBean.speedVlaue = fanType;
        if (fanType == 0) {
            mFanType = 0;
            fanControlItemBean.funSwitch = false;
        } else if (fanType == 1) {
            mFanType = 1;
            level = 0;
            fanControlItemBean.funSwitch = true;
        } else if (fanType == 2) {
            mFanType = 1;
            level = 1;
            fanControlItemBean.funSwitch = true;
        } else if (fanType == 3) {
            mFanType = 1;
            level = 2;
            fanControlItemBean.funSwitch = true;
        } else {
            fanControlItemBean.funSwitch = false;
            mFanType = 0;
        }

        // The on/off byte equals the fan flag: 1 for speeds 1 to 3, 0 otherwise.
        onOff = mFanType;
        byte[] bytes = new byte[]{(byte) 0x9C, (byte) 0x05, (byte) 0x01, (byte) onOff, (byte) level, (byte) lamp, (byte) ++sn};

        int nodeId;
        if (currentListClick == 0) {
            nodeId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            nodeId = groupEntities.get(currentClickPosition).getGid();
        }

        String devId = "";
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(nodeId, bytes, false);
                fanControlItemBean.hardwareId = nodeId;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(devId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap();
                }

                byte[] temp = new byte[]{(byte) mFanType, (byte) level, (byte) lamp};
                String s = BinaryUtils.bytesToHexString(temp);

                hashMap.put("104", s);
                hashMap.put("101", deviceBean.getParentId());

                //wifi mode,send data
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(deviceBean.productId, "104", s);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(nodeId, bytes, false);
                }
                fanControlItemBean.hardwareId = nodeId;

                scheduleTotalBean.taskMap.put(devId, hashMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(nodeId, bytes, false);
                fanControlItemBean.hardwareId = nodeId;
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(devId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap();
                }

                byte[] temp = new byte[]{(byte) mFanType, (byte) level, (byte) lamp};
                String s = BinaryUtils.bytesToHexString(temp);

                hashMap.put("104", s);
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                //wifi mode,send data
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", s);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, cmd, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } else {
                    DataModel.sendData(nodeId, bytes, false);
                }
                fanControlItemBean.hardwareId = nodeId;

                scheduleTotalBean.taskMap.put(devId, hashMap);
            }
        }
    }

    /**
     * Mesh replies only matter when they come from currentDeviceEntity; replies from other nodes,
     * or while no device is current, are dropped.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event == null) {
            return;
        }

        Bundle data = event.data;
        switch (event.what) {
            // State reports go to the fan or dry-contact handler by product type; other product
            // types are ignored.
            case LIGHT_STATE:
                int deviceIdSrc = data.getInt("DeviceIdSrc");

                if (currentDeviceEntity != null && deviceIdSrc == currentDeviceEntity.getHardwareId()) {
                    if (ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        fanControlPowerState(data);
                    } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

                        switchPowerState(data);
                    }
                }
                break;

            // Fan blocks must start with 0x9D, dry contacts take any block, and only the two named
            // curtain models are parsed as curtain messages.
            case DATA_RECEIVE_BLOCK:
                deviceIdSrc = event.data.getInt("DeviceIdSrc");
                // WAS THIS FROM THE CURRENT DEVICE?

                byte[] octets = event.data.getByteArray("DatagramOctets");

                if (currentDeviceEntity != null && deviceIdSrc == currentDeviceEntity.getHardwareId()) {
                    if (ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))
                            && octets[0] == (byte) 0x9D) {
                        fanControlStateMsg(data);
                    } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

                        switchStateMsg(data);
                    } else {
                        if (currentDeviceEntity.getHardwareName().equals("C300IB") || currentDeviceEntity.getHardwareName().equals("C300IBH")) {
                            curtainMsg(data);
                        }
                    }
                }
        }
    }

    /**
     * Curtain setup progress. Only frames with 0x02 and 0x05 in bytes 1 and 2 count; byte 3 values
     * 1, 2 and 3 map to steps 1 to 3, and 0xFF maps to step 4.
     */
    private void curtainMsg(Bundle data) {
        byte[] body = data.getByteArray("DatagramOctets");
        int deviceIdSrc = data.getInt("DeviceIdSrc");

        if (body[1] == 0x02 && body[2] == 0x05) {
            if (curtainBottomUiBean != null) {
                if (deviceIdSrc == currentDeviceEntity.getHardwareId()) {
                    if (body[3] == 0x01) {
                        curtainBottomUiBean.step = 1;
                        view.curtainUpdateStep();

                    } else if (body[3] == 0x02) {
                        curtainBottomUiBean.step = 2;
                        view.curtainUpdateStep();

                    } else if (body[3] == 0x03) {
                        curtainBottomUiBean.step = 3;
                        view.curtainUpdateStep();

                    } else if (body[3] == (byte) 0xFF) {
                        curtainBottomUiBean.step = 4;
                        view.curtainUpdateStep();
                        // Step 4 is the only step that is persisted: the entity is marked
                        // configured and written on the io scheduler.
                        currentDeviceEntity.setConfig(true);


                        DeviceRepository.getInstance().update(currentDeviceEntity)
                                .subscribeOn(Schedulers.io())
                                .subscribe();
                    }

                }
            }
        }

    }

    /**
     * The entity is updated in place from the parsed "Power" value, shown, then written.
     */
    private void switchPowerState(Bundle data) {
        DeviceEntity updateDeviceEntity = currentDeviceEntity;

        // Get Power state?
        int power = data.getInt("Power");

        // Update power state
        updateDeviceEntity.setPower(power);

        // Update UI
        view.observeSwitchlDeviceUpdates(updateDeviceEntity);

        // Write device
        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(updateDeviceEntity)
                .subscribe());
    }

    private void switchStateMsg(Bundle data) {
        byte[] octets = data.getByteArray("DatagramOctets");

        DeviceEntity updateDeviceEntity = currentDeviceEntity;

        // Byte 4 is read only when present; a shorter block leaves power unchanged, but the entity
        // is still shown and written.
        if (octets != null && octets.length > 4) {

            if (octets[4] == 0x01) {
                updateDeviceEntity.setPower(1);
            } else {
                updateDeviceEntity.setPower(0);
            }

        }
        // Update UI
        view.observeSwitchlDeviceUpdates(updateDeviceEntity);

        // Insert updated device entity
        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(updateDeviceEntity)
                .subscribe());

    }

    /**
     * Level 1 gives speed 1, 127 gives 2, 255 gives 3, and anything else gives 0. "Supports" equal
     * to 1 means the lamp is on.
     */
    private void fanControlPowerState(Bundle data) {

        // Get Supports state
        int supportsPower = data.getInt("Supports");

        // Get Level
        int levelPower = data.getInt("Level");

        // Get Power state
        int power = data.getInt("Power");

        boolean lampSwitchOn = false;
        boolean fanSwitchOn = false;
        int speed = 0;
        // When power is not 1, the bean's speed and fan flag stay as they were, yet the entity is
        // saved with the fan off.
        if (power == 1) {
            if (levelPower == 1) {
                speed = 1;
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
                fanSwitchOn = true;

            } else if (levelPower == 127) {
                speed = 2;
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
                fanSwitchOn = true;

            } else if (levelPower == 255) {
                speed = 3;
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
                fanSwitchOn = true;

            } else {

                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
                fanSwitchOn = false;
                speed = 0;
            }
        }

        if (supportsPower == 1) {
            fanControlItemBean.isOn = true;
            lampSwitchOn = true;
        } else {
            fanControlItemBean.isOn = false;
        }


        int newDeviceIdSrc = data.getInt("DeviceIdSrc");
        DeviceEntity updateDeviceEntity = currentDeviceEntity;
        // The entity is written only when the reply's source still matches it and it is a fan.
        if (updateDeviceEntity.getHardwareId() == newDeviceIdSrc && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

            updateDeviceEntity.setLampSwitch(lampSwitchOn);
            updateDeviceEntity.setFanSwitch(fanSwitchOn);

            // The last speed is saved only while the fan is on, so an off report keeps the speed
            // to restore.
            if (fanSwitchOn) {
                updateDeviceEntity.setFanLastSwitch(speed);
            }

            // Update UI
            view.observeFanControlDeviceUpdates(updateDeviceEntity);

            // Insert updated device entity
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(updateDeviceEntity)
                    .subscribe());

        }
    }

    /**
     * Byte 2 is fan on/off, byte 3 is level 0 to 2 mapped to speed 1 to 3 (the reverse of the
     * level sent in 0x9C frames), and byte 4 is lamp on/off.
     */
    private void fanControlStateMsg(Bundle data) {
        byte[] octets = data.getByteArray("DatagramOctets");
        boolean isOnTemp = false;
        boolean fanSwitchOn = false;
        int speed = 0;

        // A block of 5 bytes or fewer leaves the bean untouched and saves the entity with lamp and
        // fan off.
        if (octets != null && octets.length > 5) {
            if (octets[2] == 0x01) {

                if (octets[3] == 0x00) {
                    //低
                    fanControlItemBean.speedVlaue = 1;
                    fanControlItemBean.funSwitch = true;
                    fanSwitchOn = true;
                    speed = 1;
                } else if (octets[3] == 0x01) {
                    fanControlItemBean.speedVlaue = 2;
                    fanControlItemBean.funSwitch = true;
                    fanSwitchOn = true;
                    speed = 2;
                } else if (octets[3] == 0x02) {
                    fanControlItemBean.speedVlaue = 3;
                    fanControlItemBean.funSwitch = true;
                    fanSwitchOn = true;
                    speed = 3;
                } else {
                    fanControlItemBean.speedVlaue = 0;
                    fanControlItemBean.funSwitch = false;
                    fanSwitchOn = false;
                    speed = 0;
                }
            } else {
                // Fan off here keeps speedVlaue as it was, unlike an unknown level, which resets
                // it to 0.
                fanControlItemBean.funSwitch = false;
                fanSwitchOn = false;
                speed = 0;
            }

            if (octets[4] == 0x01) {
                fanControlItemBean.isOn = true;
                isOnTemp = true;
            } else {
                fanControlItemBean.isOn = false;
            }
        }

        int newDeviceIdSrc = data.getInt("DeviceIdSrc");
        DeviceEntity updateDeviceEntity = currentDeviceEntity;
        if (updateDeviceEntity.getHardwareId() == newDeviceIdSrc && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

            updateDeviceEntity.setLampSwitch(isOnTemp);
            updateDeviceEntity.setFanSwitch(fanSwitchOn);

            if (fanSwitchOn) {
                updateDeviceEntity.setFanLastSwitch(speed);
            }

            // Update UI
            view.observeFanControlDeviceUpdates(updateDeviceEntity);

            // Insert updated device entity
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(updateDeviceEntity)
                    .subscribe());

        }
    }


}
