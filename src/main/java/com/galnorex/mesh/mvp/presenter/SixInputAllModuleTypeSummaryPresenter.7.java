package com.galnorex.mesh.mvp.presenter;
import android.os.Bundle;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Presenter for picking the devices, groups or rooms used in a six-input automation. Each UI list
 * has a matching entity list at the same indexes, so the two lists must be filled and reordered
 * together.
 */
public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private FanControlItemBean fanControlItemBean;
    private List<SixInputAutomationBean> sixInputAutomationBeanList;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Index into the list chosen by currentListClick. Nothing here checks it against the list
     * size.
     */
    private int currentClickPosition = 0;
    /**
     * 0 selects devices, 1 selects groups and 2 selects rooms. The thermostat and T3 dimmer send
     * paths treat any value other than 0 as a group.
     */
    private int currentListClick = 0;
    /**
     * The fan handlers read this without a null check, so it must be set before any fan state
     * arrives.
     */
    private DeviceEntity currentDeviceEntity = null;
    private AllModuleTypeSummaryContract.View view;

    /**
     * Applies a fan state report given as Bundle values. fanControlItemBean is updated for every
     * report. The stored entity changes only when the report comes from the current device and
     * that device is a FAN.
     */
    private void fanControlPowerState(Bundle data) {
        int supports = data.getInt("Supports");
        int level = data.getInt("Level");
        int power = data.getInt("Power");
        // Starts at 3 so the level 255 branch can leave it as is.
        int fanSpeed = 3;
        boolean lampOn = false;
        boolean fanOn;
        if (power == 1) {
            // level 1 / 127 / 255 map to fan speed 1 / 2 / 3
            if (level == 1) {
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
                fanOn = true;
                fanSpeed = 1;
            } else if (level == 127) {
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
                fanOn = true;
                fanSpeed = 2;
            } else if (level == 255) {
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
                fanOn = true;
            } else {
                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
                fanOn = false;
                fanSpeed = 0;
            }
        } else {
            // When power is not 1, fanControlItemBean keeps its previous speed and switch values;
            // only the local fan flags go off.
            fanOn = false;
            fanSpeed = 0;
        }
        // Supports == 1 is read as the lamp being on, whatever the power value.
        if (supports == 1) {
            fanControlItemBean.isOn = true;
            lampOn = true;
        } else {
            fanControlItemBean.isOn = false;
        }
        int deviceID = data.getInt("DeviceIdSrc");
        // Reports from other nodes, or for non-fan products, stop here and are neither shown nor
        // saved.
        if (currentDeviceEntity.getHardwareId() == deviceID
                && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
            currentDeviceEntity.setLampSwitch(lampOn);
            currentDeviceEntity.setFanSwitch(fanOn);
            // The last speed is only overwritten while the fan runs, so an off report keeps the
            // speed it had before turning off.
            if (fanOn) {
                currentDeviceEntity.setFanLastSwitch(fanSpeed);
            }
            view.observeFanControlDeviceUpdates(currentDeviceEntity);
            // The save subscription is held in compositeDisposable so it can be disposed together
            // with the presenter.
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(currentDeviceEntity).subscribe());
        }
    }

    /**
     * Applies a fan state taken from raw datagram bytes. Byte 2 == 1 means the fan is on, byte 3
     * is the speed and byte 4 == 1 means the lamp is on. A null datagram or one of 5 bytes or
     * fewer is treated as fan and lamp off, and fanControlItemBean is left unchanged.
     */
    private void fanControlStateMsg(Bundle data) {
        byte[] datagramOctets = data.getByteArray("DatagramOctets");
        boolean lampOn = false;
        int fanSpeed;
        boolean fanOn;
        if (datagramOctets != null && datagramOctets.length > 5) {
            // Preset to 2 so the byte 3 == 1 branch needs no assignment.
            fanSpeed = 2;
            if (datagramOctets[2] == 1) {
                // speed byte 0 / 1 / 2 maps to fan speed 1 / 2 / 3
                if (datagramOctets[3] == 0) {
                    fanControlItemBean.speedVlaue = 1;
                    fanControlItemBean.funSwitch = true;
                    fanSpeed = 1;
                    fanOn = true;
                } else if (datagramOctets[3] == 1) {
                    fanControlItemBean.speedVlaue = 2;
                    fanControlItemBean.funSwitch = true;
                    fanOn = true;
                } else if (datagramOctets[3] != 2) {
                    fanControlItemBean.speedVlaue = 0;
                    fanControlItemBean.funSwitch = false;
                    fanSpeed = 0;
                    fanOn = false;
                } else {
                    fanControlItemBean.speedVlaue = 3;
                    fanControlItemBean.funSwitch = true;
                    fanSpeed = 3;
                    fanOn = true;
                }
            } else {
                // speedVlaue keeps its old value when the fan is reported off.
                fanControlItemBean.funSwitch = false;
                fanSpeed = 0;
                fanOn = false;
            }
            if (datagramOctets[4] == 1) {
                fanControlItemBean.isOn = true;
                lampOn = true;
            } else {
                fanControlItemBean.isOn = false;
            }
        } else {
            fanSpeed = 0;
            fanOn = false;
        }
        int deviceID = data.getInt("DeviceIdSrc");
        if (currentDeviceEntity.getHardwareId() == deviceID
                && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
            currentDeviceEntity.setLampSwitch(lampOn);
            currentDeviceEntity.setFanSwitch(fanOn);
            if (fanOn) {
                currentDeviceEntity.setFanLastSwitch(fanSpeed);
            }
            view.observeFanControlDeviceUpdates(currentDeviceEntity);
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(currentDeviceEntity).subscribe());
        }
    }

    @Override
    public void onBindClick() {
        sendDataAndPop();
    }

    /**
     * The selection is posted before the view pops, so subscribers receive it while the screen is
     * still in place.
     */
    private void sendDataAndPop() {
        RxBus.get().send(new RxEvents.SixInputSelect(sixInputAutomationBeanList));
        view.popSelf();
    }

    /**
     * Marks the tapped item as selected and copies the thermostat power state into it. It then
     * records the action, passing 1, 2 or 3 for device, group or room. This path passes 4; the T3
     * dimmer path passes 5.
     */
    @Override
    public void onThermostatSetting() {
        if (currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            devices.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            view.showDevice(devices);
            onActionTriggerSetting(4, thermostatBottomUiBean.isOn, deviceEntity.getDid(), deviceEntity.getName(),
                    devices.get(currentClickPosition).imageResOn, 1, 0);
        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(4, thermostatBottomUiBean.isOn, groupEntity.getGid(), groupEntity.getName(),
                    groups.get(currentClickPosition).imageResOn, 2, 0);
        } else if (currentListClick == 2) {
            rooms.get(currentClickPosition).isSelected = true;
            rooms.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(4, thermostatBottomUiBean.isOn, roomEntity.getRid(), roomEntity.getName(),
                    rooms.get(currentClickPosition).imageResOn, 3, 0);
        }
    }

    /**
     * isOn is the state currently shown, and the state sent is its inverse. In offline mode, or
     * when online without a gateway, the new state goes out over the mesh through thermostatDo.
     * Otherwise it is published as dp "1".
     */
    @Override
    public void onThermostatPower(boolean isOn) {
        // toggles the current power state
        boolean newState = !isOn;
        view.dialogPower(newState);
        // Set before any branch so thermostatDo and later setters already see the new state.
        thermostatBottomUiBean.isOn = newState;
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                thermostatBottomUiBean.isOn = newState;
                thermostatDo();
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition)
                        .getDid()));
                if (deviceBean != null) {
                    deviceBean.getDevId();
                }
                HashMap<String, Object> datamap = new LinkedHashMap<>();
                datamap.put("1", newState);
                datamap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "1", newState);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {

                            });
                } else {
                    thermostatBottomUiBean.isOn = newState;
                    thermostatDo();
                }
            }
        } else if (GlobalBean.offLineMode) {
            thermostatBottomUiBean.isOn = newState;
            thermostatDo();
        } else {
            // Groups are found by name. The command is built from the first device's productId, so
            // the group must hold at least one device.
            GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext())
                    .getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
            if (groupBean != null) {
                groupBean.getCategory();
            }
            HashMap<String, Object> datamap = new LinkedHashMap<>();
            datamap.put("1", newState);
            datamap.put("101", groupBean.getDeviceBeans().get(0).productId);
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "1", newState);
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command,
                                new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
            } else {
                thermostatBottomUiBean.isOn = newState;
                thermostatDo();
            }
        }
    }

    /**
     * Each thermostat setter stores one field and then resends the whole state. Any one change
     * therefore also resends power, mode, temperature and fan speed.
     */
    @Override
    public void onThermostatTargetTempSet(int targetTemp) {
        thermostatBottomUiBean.targetTemperature = targetTemp;
        thermostatDo();
    }

    @Override
    public void onThermostatMode(int mode) {
        thermostatBottomUiBean.modeBottomSelect = mode;
        thermostatDo();
    }

    @Override
    public void onThermostatFanSpeed(int speed) {
        thermostatBottomUiBean.fanSpeedBottomSelect = speed;
        thermostatDo();
    }

    /**
     * Builds a 9-byte mesh packet: two header bytes, then 1 and 1, then a power/mode byte, a
     * big-endian target temperature, the fan speed and a trailing 0.
     */
    private void thermostatDo() {
        byte[] b = new byte[9];
        b[0] = (byte) 0x9e;
        b[1] = (byte) 0x07;
        b[2] = (byte) 1;
        b[3] = (byte) 1;
        int modeBottomSelect = thermostatBottomUiBean.modeBottomSelect;
        // UI modes 1 and 2 are swapped in the device protocol
        if (modeBottomSelect == 1) {
            modeBottomSelect = 2;
        } else if (modeBottomSelect == 2) {
            modeBottomSelect = 1;
        }
        // Power takes bit 0 and the protocol mode is shifted left one bit. For example, on with UI
        // mode 1 gives protocol mode 2, so 1 + 2*2 = 5.
        b[4] = (byte) ((thermostatBottomUiBean.isOn ? 1 : 0) + modeBottomSelect * 2);
        // The temperature is sent as 16 bits, high byte first. For example, 25 gives 0x00, 0x19
        // and 300 gives 0x01, 0x2C; bits above 16 are dropped.
        b[5] = (byte) (thermostatBottomUiBean.targetTemperature >> 8);
        b[6] = (byte) (thermostatBottomUiBean.targetTemperature & 0xff);
        b[7] = (byte) thermostatBottomUiBean.fanSpeedBottomSelect;
        b[8] = (byte) 0;
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition)
                        .getDid()));
                if (deviceBean != null) {
                    deviceBean.getDevId();
                }
                HashMap<String, Object> datamap = new LinkedHashMap<>();
                // The online path sends only bytes 4 to 7 as hex under dp "104", without the
                // header. For example, on, UI mode 1, 25 degrees and speed 2 give "05001902".
                String hex = BinaryUtils.bytesToHexString(new byte[]{b[4], b[5], b[6], b[7]});
                datamap.put("104", hex);
                datamap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "104", hex);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {

                            });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                }
            }
        } else if (GlobalBean.offLineMode) {
            // Offline, groups are addressed by gid while single devices are addressed by hardware
            // id.
            DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
        } else {
            GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext())
                    .getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
            if (groupBean != null) {
                groupBean.getCategory();
            }
            HashMap<String, Object> datamap = new LinkedHashMap<>();
            String hex = BinaryUtils.bytesToHexString(new byte[]{b[4], b[5], b[6], b[7]});
            datamap.put("104", hex);
            datamap.put("101", groupBean.getDeviceBeans().get(0).productId);
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", hex);
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command,
                                new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
            } else {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
            }
        }
    }

    /**
     * Builds an 8-byte payload of power/level pairs, one pair per channel, and the fourth pair is
     * always -1, 0. If all three channels are disabled, no branch matches and the payload stays
     * empty. The hex of the payload goes under dp "107".
     */
    private void t3DimmerMap() {
        byte[] b = new byte[0];
        // Any power state other than 1 is sent as 0.
        byte powerFirst = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerSecond = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerThird = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        // Levels are cut to 8 bits. For example, 200 becomes byte 0xC8, which Java shows as -56
        // but the hex keeps as C8.
        byte levelFirst = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecond = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThird = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        // disabled channels are sent as -1, 0
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{powerFirst, levelFirst, powerSecond, levelSecond, powerThird, levelThird, -1, 0};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{powerFirst, levelFirst, powerSecond, levelSecond, -1, 0, -1, 0};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{powerFirst, levelFirst, -1, 0, powerThird, levelThird, -1, 0};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{-1, 0, powerSecond, levelSecond, powerThird, levelThird, -1, 0};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{powerFirst, levelFirst, -1, 0, -1, 0, -1, 0};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{-1, 0, powerSecond, levelSecond, -1, 0, -1, 0};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{-1, 0, -1, 0, powerThird, levelThird, -1, 0};
        }
        // In offline mode this method sends nothing and builds no map.
        if (currentListClick == 0) {
            if (!GlobalBean.offLineMode) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition)
                        .getDid()));
                if (deviceBean != null) {
                    deviceBean.getDevId();
                }
                HashMap<String, Object> datamap = new LinkedHashMap<>();
                datamap.put("107", BinaryUtils.bytesToHexString(b));
                datamap.put("101", "fybufemo");
            }
        } else if (!GlobalBean.offLineMode) {
            GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext())
                    .getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
            if (groupBean != null) {
                groupBean.getCategory();
            }
            HashMap<String, Object> datamap = new LinkedHashMap<>();
            datamap.put("107", BinaryUtils.bytesToHexString(b));
            datamap.put("101", "fybufemo");
        }
    }

    /**
     * The tapped item counts as on when any of the three channel power states equals 1, and off
     * only when none does.
     */
    @Override
    public void onT3DimmerStartSetting() {
        if (currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            boolean isOn;
            if (t3DimmerBottomUiBean.panelModeData.powerStateFirst != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateSecond != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateThird != 1) {
                isOn = false;
            } else {
                isOn = true;
            }
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
            onActionTriggerSetting(5, isOn, deviceEntity.getDid(), deviceEntity.getName(),
                    devices.get(currentClickPosition).imageResOn, 1, 0);
        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            boolean isOn;
            if (t3DimmerBottomUiBean.panelModeData.powerStateFirst != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateSecond != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateThird != 1) {
                isOn = false;
            } else {
                isOn = true;
            }
            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(5, isOn, groupEntity.getGid(), groupEntity.getName(),
                    groups.get(currentClickPosition).imageResOn, 2, 0);
        } else if (currentListClick == 2) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isOn;
            if (t3DimmerBottomUiBean.panelModeData.powerStateFirst != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateSecond != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateThird != 1) {
                isOn = false;
            } else {
                isOn = true;
            }
            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(5, isOn, roomEntity.getRid(), roomEntity.getName(),
                    rooms.get(currentClickPosition).imageResOn, 3, 0);
        }
    }
}
