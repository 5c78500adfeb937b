package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Presenter for the schedule summary of devices and groups. It records per-schedule thermostat and
 * T3 dimmer states on the selected entity and fills scheduleTotalBean.taskMap with dp values per
 * cloud device or group category. Every action applies to the row at currentClickPosition in the
 * list chosen by currentListClick.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private AllModuleTypeSummaryContract.View view;
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private int currentClickPosition = 0;
    private int currentListClick = 0;//0-device ,1-group

    public ScheduleTotalBean scheduleTotalBean;

    //T3开关调光，开启计划操作
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;

    //thermostat
    private ThermostatBottomUiBean thermostatBottomUiBean;

    /**
     * thermostat
     **/
    @Override
    public void onThermostatSetting() {
        // currentListClick 0 selects the device list and 1 selects the group list. Any other value
        // changes nothing.
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // The schedule id is added only once, so repeated edits do not duplicate it.
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> deviceSchedules = deviceEntity.getScheduleItems();
            boolean isNull = false;
            ScheduleItemState scheduleItemState = null;
            // The loop runs to the end, so if several items share the sid the last one is updated.
            for (ScheduleItemState s : deviceSchedules) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isNull = true;
            }
            scheduleItemState.power = thermostatBottomUiBean.isOn ? 1 : 0;
            scheduleItemState.mode = thermostatBottomUiBean.modeBottomSelect;
            scheduleItemState.speed = thermostatBottomUiBean.fanSpeedBottomSelect;
            scheduleItemState.targetTemperature = thermostatBottomUiBean.targetTemperature;
            scheduleItemState.currentTemperature = thermostatBottomUiBean.currentTemperature;
            // An existing item is changed in place. Only a newly made one is appended, so each sid
            // appears once per call.
            if (isNull) {
                deviceSchedules.add(scheduleItemState);
            }
            // Only the list bean is flagged and redrawn here. Nothing is sent to the device in
            // this method.
            devices.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);
        } else if (currentListClick == 1) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItemStates = groupEntity.getScheduleItems();
            boolean isNull = false;
            ScheduleItemState scheduleItemState = null;
            for (ScheduleItemState s : scheduleItemStates) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isNull = true;
            }
            scheduleItemState.power = thermostatBottomUiBean.isOn ? 1 : 0;
            scheduleItemState.mode = thermostatBottomUiBean.modeBottomSelect;
            scheduleItemState.speed = thermostatBottomUiBean.fanSpeedBottomSelect;
            scheduleItemState.targetTemperature = thermostatBottomUiBean.targetTemperature;
            scheduleItemState.currentTemperature = thermostatBottomUiBean.currentTemperature;
            if (isNull) {
                scheduleItemStates.add(scheduleItemState);
            }
            groups.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);
        }
    }

    @Override
    public void onThermostatPower(boolean isOn) {
        // The argument is the state before the tap, so the stored and shown power is its inverse.
        boolean o = !isOn;
        view.dialogPower(o);
        thermostatBottomUiBean.isOn = o;
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                thermostatBottomUiBean.isOn = o;
                thermostatDo();
            } else {
                DeviceBean deviceBean = null;
                deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (!Objects.isNull(deviceBean)) {
                    devId = deviceBean.getDevId();
                }
                // Device tasks are keyed by devId, which stays an empty string when no cloud
                // device matches the node id.
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                // LinkedHashMap keeps put order, so the state dp comes before "101" in a newly
                // created map.
                taskMap.put("1", o);
                taskMap.put("101", deviceBean.getParentId());
                // With gateway access only the power dp is published. Otherwise power goes out
                // inside the full thermostat frame through thermostatDo.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(deviceBean.productId, "1", o);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    thermostatBottomUiBean.isOn = o;
                    thermostatDo();
                }
                // Written back every time so that a newly created task map is stored. For an
                // existing one this is a no-op.
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                thermostatBottomUiBean.isOn = o;
                thermostatDo();
            } else {
                // Group tasks are keyed by the group's category rather than by group, so groups
                // sharing a category write into the same task map.
                GroupBean tuyaGroupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (!Objects.isNull(tuyaGroupBean)) {
                    category = tuyaGroupBean.getCategory();
                }
                if (scheduleTotalBean != null) {
                    HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(category);
                    if (taskMap == null) {
                        taskMap = new LinkedHashMap<>();
                    }
                    taskMap.put("1", o);
                    // The group's first member supplies the product id, so the group must have at
                    // least one device.
                    taskMap.put("101", tuyaGroupBean.getDeviceBeans().get(0).productId);
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String cmd = KxDevice.getCommandsByDps(tuyaGroupBean.getDeviceBeans().get(0).productId, "1", o);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), tuyaGroupBean, cmd, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    } else {
                        thermostatBottomUiBean.isOn = o;
                        thermostatDo();
                    }
                    scheduleTotalBean.taskMap.put(category, taskMap);
                }
            }
        }
    }

    @Override
    public void onThermostatTargetTempSet(int temp) {
        thermostatBottomUiBean.targetTemperature = temp;
        thermostatDo();
    }

    @Override
    public void onThermostatMode(int mode) {
        thermostatBottomUiBean.modeBottomSelect = mode;
        thermostatDo();
    }

    @Override
    public void onThermostatFanSpeed(int fanSpeed) {
        thermostatBottomUiBean.fanSpeedBottomSelect = fanSpeed;
        thermostatDo();
    }

    /**
     * Builds one 9-byte frame from the whole current thermostat state, so every setter resends
     * mode, power, temperature and fan together. A device target sends by hardware id and a group
     * target by gid. Any currentListClick other than 0 is treated as a group.
     */
    private void thermostatDo() {
        byte[] data = new byte[9];
        data[0] = (byte) 0x9E;
        data[1] = 0x07;
        data[2] = 0x01;
        data[3] = 0x01;
        // UI options 1 and 2 are swapped to protocol values. Other mode values pass through
        // unchanged.
        int modeTemp = thermostatBottomUiBean.modeBottomSelect;
        //界面选项1和2与协议的值相反
        if (modeTemp == 1) {
            modeTemp = 2;
        } else if (modeTemp == 2) {
            modeTemp = 1;
        }
        // Mode and power share one byte as mode * 2 + power. For example, UI mode 1 becomes
        // protocol mode 2, and with power on the byte is 2 * 2 + 1 = 5.
        data[4] = (byte) (modeTemp * 2 + (thermostatBottomUiBean.isOn ? 1 : 0));
        // Target temperature is split big-endian over two bytes. For example, 260 gives data[5] =
        // 0x01 and data[6] = 0x04. Only the low 16 bits are kept.
        data[5] = (byte) (thermostatBottomUiBean.targetTemperature >> 8);
        data[6] = (byte) (thermostatBottomUiBean.targetTemperature & 0xFF);
        data[7] = (byte) thermostatBottomUiBean.fanSpeedBottomSelect;
        data[8] = (byte) 0;

        //设备
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), data, false);
            } else {
                DeviceBean deviceBean = null;
                deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (!Objects.isNull(deviceBean)) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                // The task value holds only the state bytes data[4..7], without the fixed header
                // bytes. For example, mode byte 5, temperature 260 and fan 3 give the bytes 05 01
                // 04 03.
                byte[] a = new byte[4];
                a[0] = data[4];
                a[1] = data[5];
                a[2] = data[6];
                a[3] = data[7];
                String str = BinaryUtils.bytesToHexString(a);

                taskMap.put("104", str);
                taskMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(deviceBean.productId, "104", str);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), data, false);
                }
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                // In offline mode the frame goes straight to the group id, and no task entry is
                // recorded.
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), data, false);
            } else {
                GroupBean tuyaGroupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (!Objects.isNull(tuyaGroupBean)) {
                    category = tuyaGroupBean.getCategory();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(category);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                byte[] a = new byte[4];
                a[0] = data[4];
                a[1] = data[5];
                a[2] = data[6];
                a[3] = data[7];
                String str = BinaryUtils.bytesToHexString(a);
                taskMap.put("104", str);
                taskMap.put("101", tuyaGroupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(tuyaGroupBean.getDeviceBeans().get(0).productId, "104", str);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), tuyaGroupBean, cmd, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), data, false);
                }
                scheduleTotalBean.taskMap.put(category, taskMap);
            }

        }
    }

    /**
     * T3开关调光，开启计划操作
     */
    private void t3DimmerMap() {
        // If no channel is enabled, no branch matches and the payload stays this empty array.
        byte[] datas = new byte[0];
        // Only a power state of exactly 1 counts as on; any other value is sent as 0.
        byte firstOnOff = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte secondOnOff = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte thirdOnOff = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        // The cast keeps only the low 8 bits of the level, so 300 would be sent as 44.
        byte firstValue = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte secondValue = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte thirdValue = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        //三路都开启
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            // Eight bytes hold four (power, level) pairs, channels one to three then a fixed 0xff,
            // 0x00 pair. A disabled channel's pair is also 0xff, 0x00.
            datas = new byte[]{firstOnOff, firstValue, secondOnOff, secondValue, thirdOnOff, thirdValue, (byte) 0xff, 0x00};
        }
        //双路
        else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{firstOnOff, firstValue, secondOnOff, secondValue, (byte) 0xff, 0x00, (byte) 0xff, 0x00};
        }
        //双路
        else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{firstOnOff, firstValue, (byte) 0xff, 0x00, thirdOnOff, thirdValue, (byte) 0xff, 0x00};
        }
        //双路
        else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{(byte) 0xff, 0x00, secondOnOff, secondValue, thirdOnOff, thirdValue, (byte) 0xff, 0x00};
        }
        //第一路
        else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{firstOnOff, firstValue, (byte) 0xff, 0x00, (byte) 0xff, 0x00, (byte) 0xff, 0x00};
        }
        //第二路
        else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{(byte) 0xff, 0x00, secondOnOff, secondValue, (byte) 0xff, 0x00, (byte) 0xff, 0x00};
        }
        //第三路
        else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{(byte) 0xff, 0x00, (byte) 0xff, 0x00, thirdOnOff, thirdValue, (byte) 0xff, 0x00};
        }

        //设备
        if (currentListClick == 0) {
            // In offline mode nothing is recorded for the T3 schedule.
            if (!GlobalBean.offLineMode) {
                DeviceBean deviceBean = null;
                deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (!Objects.isNull(deviceBean)) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                // Channel data is stored as a hex string of the 8-byte payload under dp "107".
                taskMap.put("107", BinaryUtils.bytesToHexString(datas));
                taskMap.put("101", "fybufemo");
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (!GlobalBean.offLineMode) {
                GroupBean tuyaGroupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (!Objects.isNull(tuyaGroupBean)) {
                    category = tuyaGroupBean.getCategory();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(category);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                taskMap.put("107", BinaryUtils.bytesToHexString(datas));
                taskMap.put("101", "fybufemo");
                scheduleTotalBean.taskMap.put(category, taskMap);
            }
        }
    }

    @Override
    public void onT3DimmerStartSetting() {
        // The T3 task entry is built only while taskMap is still empty. Once any device or group
        // has an entry, later T3 edits here do not rebuild it.
        if (scheduleTotalBean.taskMap.size() == 0) {
            t3DimmerMap();
        }
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> deviceSchedules = deviceEntity.getScheduleItems();
            boolean isNull = false;
            ScheduleItemState scheduleItemState = null;
            for (ScheduleItemState s : deviceSchedules) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isNull = true;
            }
            // The same panelModeData object is stored in the schedule item and the list bean, so
            // later changes to it show in both.
            scheduleItemState.panelModeData = t3DimmerBottomUiBean.panelModeData;

            if (isNull) {
                deviceSchedules.add(scheduleItemState);
            }
            devices.get(currentClickPosition).isSelected = true;
            devices.get(currentClickPosition).panelModeData = t3DimmerBottomUiBean.panelModeData;
            // The row counts as on when any of the three channels has power state 1.
            boolean isOn = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1;
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
        } else if (currentListClick == 1) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItemStates = groupEntity.getScheduleItems();
            boolean isNull = false;
            ScheduleItemState scheduleItemState = null;
            for (ScheduleItemState s : scheduleItemStates) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isNull = true;
            }
            scheduleItemState.panelModeData = t3DimmerBottomUiBean.panelModeData;

            if (isNull) {
                scheduleItemStates.add(scheduleItemState);
            }
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).panelModeData = t3DimmerBottomUiBean.panelModeData;
            boolean isOn = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1;
            groups.get(currentClickPosition).isOn = isOn;
            view.showGroup(groups);
        }
    }
}
