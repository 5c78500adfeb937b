package com.galnorex.mesh.mvp.presenter;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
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

public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    @Override
    public void onCurtainP75Click() {
        curtainBottomUiBean.curtainAction = 3;
        if (currentListClick == 0) {
            LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), (int) Math.round(63.75), true);
        } else {
            LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), (int) Math.round(63.75), true);
        }
    }

    @Override
    public void onCurtainP50Click() {
        curtainBottomUiBean.curtainAction = 4;
        if (currentListClick == 0) {
            LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), (int) Math.round(127.5), true);
        } else {
            LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), (int) Math.round(127.5), true);
        }
    }

    @Override
    public void onCurtainP25Click() {
        curtainBottomUiBean.curtainAction = 5;
        if (currentListClick == 0) {
            LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), (int) Math.round(191.25), true);
        } else {
            LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), (int) Math.round(191.25), true);
        }


    }

    @Override
    public void onCurtainOpenClick() {

        curtainBottomUiBean.curtainAction = 1;
        final String devId;
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), new byte[]{}, false);
                devices.get(currentClickPosition).isOn = true;

            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (null == deviceBean) {
                    devId = "";
                } else {
                    devId = deviceBean.getDevId();
                }

                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) taskMap = new LinkedHashMap<>();
                taskMap.put("", "");
                taskMap.put("", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String dps = KxDevice.getCommandsByDps(deviceBean.productId, "", "");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), dps, new DeviceCallBack() {

                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), new byte[]{}, false);
                }
                devices.get(currentClickPosition).isOn = true;
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);
                groups.get(currentClickPosition).isOn = true;

            } else {
                String groupId = "";
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (null != groupBean) {
                    groupId = groupBean.getCategory();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(groupId);
                if (taskMap == null) taskMap = new LinkedHashMap<>();
                taskMap.put("", "");
                taskMap.put("", groupBean.getDeviceBeans().get(0).productId);
                String dps = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "", "");
                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, dps, new IResultCallback() {
                    @Override
                    public void onError(String s, String s1) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);
                }
                groups.get(currentClickPosition).isOn = true;
                scheduleTotalBean.taskMap.put(groupId, taskMap);
            }
        }
    }

    @Override
    public void onCurtainCloseClick() {
        curtainBottomUiBean.curtainAction = 2;
        final String devId;
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), new byte[]{}, false);
                devices.get(currentClickPosition).isOn = false;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (null == deviceBean) {
                    devId = "";
                } else {
                    devId = deviceBean.getDevId();
                }

                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) taskMap = new LinkedHashMap<>();
                taskMap.put("", "");
                taskMap.put("", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String dps = KxDevice.getCommandsByDps(deviceBean.productId, "", "");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), dps, new DeviceCallBack() {

                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), new byte[]{}, false);
                }
                devices.get(currentClickPosition).isOn = false;
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);
                groups.get(currentClickPosition).isOn = false;

            } else {
                String groupId = "";
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (null != groupBean) {
                    groupId = groupBean.getCategory();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(groupId);
                if (taskMap == null) taskMap = new LinkedHashMap<>();
                taskMap.put("", "");
                taskMap.put("", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String dps = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "", "");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, dps, new IResultCallback() {
                        @Override
                        public void onError(String s, String s1) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);
                }
                groups.get(currentClickPosition).isOn = false;
                scheduleTotalBean.taskMap.put(groupId, taskMap);
            }
        }
    }

    @Override
    public void onCurtainStartSetting() {
        if (currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItems = deviceEntity.getScheduleItems();
            ScheduleItemState scheduleItemState = null;
            boolean needAdd = false;
            for (ScheduleItemState s : scheduleItems) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (null == scheduleItemState) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                needAdd = true;
            }
            scheduleItemState.curtainAction = curtainBottomUiBean.curtainAction;
            if (needAdd) scheduleItems.add(scheduleItemState);
        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItems = groupEntity.getScheduleItems();
            ScheduleItemState scheduleItemState = null;
            boolean needAdd = false;
            for (ScheduleItemState s : scheduleItems) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (null == scheduleItemState) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                needAdd = true;
            }
            scheduleItemState.curtainAction = curtainBottomUiBean.curtainAction;
            if (needAdd) scheduleItems.add(scheduleItemState);

        }
    }

    @Override
    public void onFanControlStartSetting() {
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItems = deviceEntity.getScheduleItems();
            ScheduleItemState scheduleItemState = null;
            boolean needAdd = false;
            for (ScheduleItemState s : scheduleItems) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (null == scheduleItemState) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                needAdd = true;
            }
            scheduleItemState.fanLightPower = fanControlItemBean.isOn;
            scheduleItemState.fanSwitch = fanControlItemBean.funSwitch;
            scheduleItemState.fanSpeedVlaue = fanControlItemBean.speedVlaue;
            if (needAdd) scheduleItems.add(scheduleItemState);

            if (GlobalBean.offLineMode) {
                if (null != scheduleTotalBean) {
                    devices.get(currentClickPosition).isOn = false;
                    if (!fanControlItemBean.isOn) {
                        deviceEntity.setLampSwitch(false);
                    } else {
                        devices.get(currentClickPosition).isOn = true;
                        deviceEntity.setLampSwitch(true);
                    }
                    if (fanControlItemBean.speedVlaue == 0) {
                        deviceEntity.setFanSwitch(false);
                    } else if (fanControlItemBean.speedVlaue == 1) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                    } else {
                        deviceEntity.setFanSwitch(false);
                    }
                    devices.get(currentClickPosition).isSelected = true;
                    view.showDevice(devices);
                }
            } else {
                if (null != scheduleTotalBean) {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(deviceBean.getDevId());
                    if (taskMap == null) taskMap = new LinkedHashMap<>();
                    devices.get(currentClickPosition).isOn = false;
                    byte data;
                    int fanlight;
                    if (!fanControlItemBean.isOn) {
                        deviceEntity.setLampSwitch(false);
                        fanlight = 0;
                    } else {
                        devices.get(currentClickPosition).isOn = true;
                        deviceEntity.setLampSwitch(true);
                        fanlight = 1;
                    }
                    // speed 1..3 is sent as level 0..2 with the fan switched on
                    int fanSwitch;
                    if (fanControlItemBean.speedVlaue == 0) {
                        deviceEntity.setFanSwitch(false);
                        fanSwitch = 0;
                        data = 0;
                    } else if (fanControlItemBean.speedVlaue == 1) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                        data = 0;
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                        data = 1;
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                        data = 2;
                    } else {
                        data = (byte) fanControlItemBean.speedVlaue;
                        deviceEntity.setFanSwitch(false);
                        fanSwitch = 0;
                    }


                    taskMap.put("", BinaryUtils.bytesToHexString(new byte[]{(byte) fanSwitch, data, (byte) fanlight}));
                    taskMap.put("", "");
                    scheduleTotalBean.taskMap.put(deviceBean.getDevId(), taskMap);
                    Log.e("", taskMap.toString());
                    devices.get(currentClickPosition).isSelected = true;
                    view.showDevice(devices);
                }

            }
        } else if (currentListClick == 1) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItems = groupEntity.getScheduleItems();
            ScheduleItemState scheduleItemState = null;
            boolean needAdd = false;
            for (ScheduleItemState s : scheduleItems) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (null == scheduleItemState) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                needAdd = true;
            }
            scheduleItemState.fanLightPower = fanControlItemBean.isOn;
            scheduleItemState.fanSwitch = fanControlItemBean.funSwitch;
            scheduleItemState.fanSpeedVlaue = fanControlItemBean.speedVlaue;
            scheduleItemState.isFanCheckLocalSpeedValue = false;

            if (needAdd) scheduleItems.add(scheduleItemState);

            if (GlobalBean.offLineMode) {
                if (null != scheduleTotalBean) {

                    groups.get(currentClickPosition).isOn = false;
                    if (fanControlItemBean.isOn) {
                        groups.get(currentClickPosition).isOn = true;
                    }
                    if (fanControlItemBean.speedVlaue == 1) {
                        groups.get(currentClickPosition).isOn = true;
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        groups.get(currentClickPosition).isOn = true;
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        groups.get(currentClickPosition).isOn = true;
                    }
                    groups.get(currentClickPosition).isSelected = true;
                    view.showGroup(groups);
                }
            } else {

                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (null != groupBean && null != scheduleTotalBean) {

                    HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                    if (taskMap == null) taskMap = new LinkedHashMap<>();

                    groups.get(currentClickPosition).isOn = false;
                    byte data;
                    int fanlight;
                    if (!fanControlItemBean.isOn) {
                        fanlight = 0;
                    } else {
                        groups.get(currentClickPosition).isOn = true;
                        fanlight = 1;
                    }
                    // speed 1..3 is sent as level 0..2 with the fan switched on
                    int fanSwitch;
                    if (fanControlItemBean.speedVlaue == 0) {
                        data = 0;
                        fanSwitch = 0;
                    } else if (fanControlItemBean.speedVlaue == 1) {
                        data = 0;
                        groups.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        data = 1;
                        groups.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        data = 2;
                        groups.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                    } else {
                        data = (byte) fanControlItemBean.speedVlaue;
                        fanSwitch = 0;
                    }
                    taskMap.put("", BinaryUtils.bytesToHexString(new byte[]{(byte) fanSwitch, data, (byte) fanlight}));


                    taskMap.put("", "");
                    Log.e("", taskMap.toString());


                    scheduleTotalBean.taskMap.put(groupBean.getCategory(), taskMap);

                    groups.get(currentClickPosition).isSelected = true;
                    view.showGroup(groups);
                }

            }
        }
    }

    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private CurtainBottomUiBean curtainBottomUiBean;
    private int currentClickPosition = 0;
    private int currentListClick = 0;
    private FanControlItemBean fanControlItemBean;
    private AllModuleTypeSummaryContract.View view;
    public ScheduleTotalBean scheduleTotalBean;
}
