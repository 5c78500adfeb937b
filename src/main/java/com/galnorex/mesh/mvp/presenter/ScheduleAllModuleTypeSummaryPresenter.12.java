package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Presenter that drives the schedule summary screen.
 * Handles the three-channel switch state: it builds the channel command bytes,
 * sends them to the selected device or group, and updates the list of selected items.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    public ScheduleTotalBean scheduleTotalBean;
    private AllModuleTypeSummaryContract.View view;
    private int sn = 0;

    /**
     * Stores the current three-channel switch state in the schedule task map
     * and updates the selection, without sending anything to the device.
     */
    private void t3SwitchMap() {
        boolean isOnSelect = false;
        byte[] cmdBytes = new byte[0];
        byte powerStateFirst =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerStateSecond =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerStateThird =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        // Each channel takes a pair of bytes: its state byte, then 0x00. A disabled channel gets
        // 0xff in place of its state, and the fourth pair is always 0xff, 0x00. For example, with
        // the first and third channels enabled, first on and third off, the result is
        // {1,0,0xff,0,0,0,0xff,0}.
        if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        }
        // This reads the stored power states of all three channels, enabled or not, so a disabled
        // channel left at 1 still marks the row as selected.
        if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1
                || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1
                || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
            isOnSelect = true;
        }
        String devId = "";
        // A currentListClick of 0 means the device list; any other value means the group list.
        if (currentListClick == 0) {
            // In offline mode only the row selection changes; the schedule task map is not
            // written.
            if (GlobalBean.offLineMode) {
                devices.get(currentClickPosition).isSelected = isOnSelect;
                view.showDevice(devices);
            } else {

                DeviceBean bean =
                        NortazoManager.allDeviceByNodeID.get(
                                LUtils.getNodeIdWithDeviceId(
                                        deviceEntities.get(currentClickPosition).getDid()));
                if (bean != null) {
                    // If no bean is found for the node id, devId keeps its initial value and the
                    // entry is filed under that key.
                    devId = bean.getDevId();
                }

                HashMap<String, Object> stringDTSchedulerHashMap =
                        scheduleTotalBean.taskMap.get(devId);
                // A newly created map is not yet part of taskMap, so the put further down is
                // needed for it to be kept. The LinkedHashMap keeps the "107" then "101" insertion
                // order for new entries.
                if (stringDTSchedulerHashMap == null) {
                    stringDTSchedulerHashMap = new LinkedHashMap<>();
                }
                stringDTSchedulerHashMap.put("107", BinaryUtils.bytesToHexString(cmdBytes));
                stringDTSchedulerHashMap.put("101", "acqhrjul");
                scheduleTotalBean.taskMap.put(devId, stringDTSchedulerHashMap);
                devices.get(currentClickPosition).isSelected = isOnSelect;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {
                groups.get(currentClickPosition).isSelected = isOnSelect;
                view.showGroup(groups);
            } else {
                GroupBean groupBeanBeanByName =
                        NortazoManager.getInstance(App.get().getApplicationContext())
                                .getGroupBeanBeanByName(
                                        groupEntities.get(currentClickPosition).getName());
                if (groupBeanBeanByName != null) {
                    // Groups are keyed in taskMap by the group bean's category rather than by a
                    // device id.
                    devId = groupBeanBeanByName.getCategory();
                }

                HashMap<String, Object> stringDTSchedulerHashMap =
                        scheduleTotalBean.taskMap.get(devId);
                if (stringDTSchedulerHashMap == null) {
                    stringDTSchedulerHashMap = new LinkedHashMap<>();
                }
                stringDTSchedulerHashMap.put("107", BinaryUtils.bytesToHexString(cmdBytes));
                stringDTSchedulerHashMap.put("101", "acqhrjul");
                scheduleTotalBean.taskMap.put(devId, stringDTSchedulerHashMap);
                groups.get(currentClickPosition).isSelected = isOnSelect;
                view.showGroup(groups);
            }
        }
    }

    /**
     * Returns the first device whose group id list contains the group's gid. If either list is
     * null or nothing matches, it returns a new DeviceEntity, so the result is never null.
     */
    private DeviceEntity getDeviceEntityByGid(GroupEntity groupEntity) {
        DeviceEntity deviceEntity = new DeviceEntity();
        if (deviceEntities == null || groupEntities == null) {
            return deviceEntity;
        }
        // Devices with a null group id list are skipped rather than failing the contains check.
        for (DeviceEntity entity : deviceEntities) {
            if (entity.getGroupIds() != null
                    && entity.getGroupIds().contains(groupEntity.getGid())) {
                deviceEntity = entity;
                break;
            }
        }
        return deviceEntity;
    }

    /**
     * Switches one channel of a three-channel switch on or off and records the
     * resulting channel states in the schedule task map.
     *
     * @param isOpen  whether the channel is switched on
     * @param postion the channel position
     */
    @Override
    public void onT3Switch(boolean isOpen, int postion) {
        int state;
        // Only positions 1, 2 and 4 take isOpen into account; any other position sends state 0,
        // which means off.
        switch (postion) {
            case 1:
                state = isOpen ? 1 : 0;
                break;
            case 2:
                state = isOpen ? 1 : 0;
                break;
            case 4:
                state = isOpen ? 1 : 0;
                break;
            default:
                state = 0;
                break;
        }
        // The action frame carries the position and state. For example, position 2 with isOpen
        // true gives {0x51,0x05,0x02,0x01,0x01,0x01,0x00}.
        byte[] buffer_action = new byte[]{
            (byte) 0x51,
            (byte) 0x05,
            (byte) postion,
            (byte) 0x01,
            (byte) 0x01,
            (byte) state,
            (byte) 0x00
        };
        int moduleId;
        byte[] cmdBytes = new byte[0];
        // cmdBytes and isOnSelect are built from panelModeData, not from isOpen, so the stored
        // schedule reflects whatever panelModeData holds when this is called.
        byte powerStateFirst =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerStateSecond =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerStateThird =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        boolean isOnSelect = false;
        if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1
                       || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1
                       || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
            isOnSelect = true;
        } else {
            isOnSelect = false;
        }
        // This uses the same 8-byte channel layout as t3SwitchMap: a state or 0xff in each even
        // slot, 0x00 in each odd slot, and a fixed 0xff in the fourth pair.
        if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        }
        sn++;
        // The mesh address is the device's hardware id for the device list and the group's gid for
        // the group list.
        if (currentListClick == 0) {

            // currentClickPosition indexes deviceEntities and devices in parallel, so the two
            // lists must stay index-aligned.
            moduleId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {

            moduleId = groupEntities.get(currentClickPosition).getGid();
        }
        String devId = "";
        if (currentListClick == 0) {
            // In offline mode the frame always goes over the mesh and taskMap is not touched.
            if (GlobalBean.offLineMode) {
                DataModel.sendData(moduleId, buffer_action, false);
                devices.get(currentClickPosition).isSelected = isOnSelect;
                view.showDevice(devices);
            } else {

                DeviceBean bean =
                        NortazoManager.allDeviceByNodeID.get(
                                LUtils.getNodeIdWithDeviceId(
                                        deviceEntities.get(currentClickPosition).getDid()));
                // The gateway path below also requires this bean; without it the command falls
                // back to the mesh.
                if (bean != null) {
                    devId = bean.getDevId();
                }

                HashMap<String, Object> stringDTSchedulerHashMap =
                        scheduleTotalBean.taskMap.get(devId);
                if (stringDTSchedulerHashMap == null) {
                    stringDTSchedulerHashMap = new LinkedHashMap<>();
                }
                stringDTSchedulerHashMap.put("107", BinaryUtils.bytesToHexString(cmdBytes));
                stringDTSchedulerHashMap.put("101", "acqhrjul");
                // Through the gateway when it is reachable, otherwise over the mesh
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway && bean != null) {
                    // The gateway payload is the action frame without its first two bytes. For
                    // position 2 switched on, that is {0x02,0x01,0x01,0x01,0x00}.
                    String dpsValue = BinaryUtils.bytesToHexString(
                            new byte[]{(byte) postion, 1, 1, (byte) state, 0});
                    String commandsByDps = KxDevice.getCommandsByDps(bean.productId, "105", dpsValue);
                    // The empty DeviceCallBack means the result of the gateway publish is not
                    // acted on here.
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(bean.getDevId(), commandsByDps, new DeviceCallBack() {});
                } else {
                    DataModel.sendData(moduleId, buffer_action, false);
                }
                // The task entry is stored after the command is dispatched. The local map was
                // already updated above, so the order does not change what is stored.
                scheduleTotalBean.taskMap.put(devId, stringDTSchedulerHashMap);
                devices.get(currentClickPosition).isSelected = isOnSelect;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(moduleId, buffer_action, false);
                groups.get(currentClickPosition).isSelected = isOnSelect;
                view.showGroup(groups);
            } else {
                // The group bean is looked up by the group entity's name, so two groups with the
                // same name resolve to the same bean.
                GroupBean groupBeanBeanByName =
                        NortazoManager.getInstance(App.get().getApplicationContext())
                                .getGroupBeanBeanByName(
                                        groupEntities.get(currentClickPosition).getName());
                if (groupBeanBeanByName != null) {
                    devId = groupBeanBeanByName.getCategory();
                }

                HashMap<String, Object> stringDTSchedulerHashMap =
                        scheduleTotalBean.taskMap.get(devId);
                if (stringDTSchedulerHashMap == null) {
                    stringDTSchedulerHashMap = new LinkedHashMap<>();
                }
                stringDTSchedulerHashMap.put("107", BinaryUtils.bytesToHexString(cmdBytes));
                stringDTSchedulerHashMap.put("101", "acqhrjul");
                // Through the gateway when it is reachable, otherwise over the mesh
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // Group commands are built with a fixed product id instead of one read from a
                    // device bean.
                    String commandsByDps = KxDevice.getCommandsByDps("fybufemo", "105",
                            BinaryUtils.bytesToHexString(
                                    new byte[]{(byte) postion, 1, 1, (byte) state, 0}));
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBeanByName,
                                    commandsByDps, new IResultCallback() {
                                        // Errors and successes from the group publish are both
                                        // ignored, and the row selection is updated either way.
                                        @Override
                                        public void onError(String code, String error) {}

                                        @Override
                                        public void onSuccess() {}
                                    });
                } else {
                    DataModel.sendData(moduleId, buffer_action, false);
                }
                scheduleTotalBean.taskMap.put(devId, stringDTSchedulerHashMap);
                groups.get(currentClickPosition).isSelected = isOnSelect;
                view.showGroup(groups);
            }
        }
    }

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity databaseEntity) {}

    @Override
    public void onBindClick() {}

    @Override
    public void onDimmerBottomLeft() {}

    @Override
    public void onFindMe() {}

    @Override
    public void onLeftListener() {}

    @Override
    public void onMultiViewClickOk() {}

    @Override
    public void onPowerPointBottomLeftListener() {}

    @Override
    public void onRgbcwLeftClick() {}

    @Override
    public void onSingleSelectDialogItemClick(int position) {}

    @Override
    public void onSwitchBottomLeftListener() {}

    @Override
    public void onT3CCTClick(int postion, int clickCount) {}

    @Override
    public void onT3CCTFlash() {}

    @Override
    public void onT3CCTStartSetting() {}

    @Override
    public void onT3CCTTemperature(int rotation) {}

    @Override
    public void onT3CCTTouchDown(int postion) {}

    @Override
    public void onT3CCTTouchUp(int postion) {}

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isOpen) {}

    @Override
    public void onTouchPanelAddTimerSave() {}

    @Override
    public void onTouchPanelCtrlDelete() {}

    @Override
    public void onTouchPanelCtrlLinkTo() {}

    @Override
    public void onTouchPanelStartSetting() {}

    @Override
    public void onUnBindClick() {}

    @Override
    public void setDataIds(ArrayList<Integer> ids) {}

    @Override
    public void setPirPosition(int pirPosition) {}

    @Override
    public void setTimerEditMode(boolean isEditMode) {}

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {}

    @Override
    public void setTimerName(String timerName) {}

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> datas) {}

    /**
     * This is the row index into the list chosen by currentListClick, used for both the UI bean
     * list and the entity list.
     */
    private int currentClickPosition = 0;
    private int currentListClick = 0;
}
