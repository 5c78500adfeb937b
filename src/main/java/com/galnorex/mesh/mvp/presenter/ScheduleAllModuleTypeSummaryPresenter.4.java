package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Presenter for picking devices, groups or scenes for a schedule. currentListClick picks the list
 * (0 devices, 1 groups, anything else scenes in onSwitchStartSetting, groups in the power
 * methods). currentClickPosition indexes the UI list and its entity list in parallel, so both must
 * stay in the same order.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();
    private int currentClickPosition = 0;
    private int currentListClick=0;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private AllModuleTypeSummaryContract.View view;
    /**
     * taskMap keys are the device id for devices, the group category for groups and the scene id
     * for scenes.
     */
    public ScheduleTotalBean scheduleTotalBean;

    @Override
    public void onSwitchStartSetting() {
        ScheduleItemState state;

        if (currentListClick == 0){
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);

            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // The schedule id is added only once, so repeated calls leave one copy in the list.
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            boolean isContain = false;
            state = null;

            List<ScheduleItemState> states = deviceEntity.getScheduleItems();
            // The loop does not stop at the first match; if several entries share the sid, the
            // last one is the one edited.
            for (ScheduleItemState item : states) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    isContain = true;
                    state = item;
                }
            }
            // An existing entry is edited in place and a new one is appended only after its fields
            // are set, so each call leaves at most one new entry per sid.
            if (!isContain) {
                state = new ScheduleItemState();
                state.sid = scheduleTotalBean.scheduleId;
            }
            // eveType is 16 when the switch is on and 17 when it is off.
            if(switchBottomUiBean.isOn){
                state.eveType = 16;
            }else {
                state.eveType = 17;
            }
            // An on/off event carries no data, so all four data fields are cleared, including any
            // left from an earlier choice.
            state.eveD0 = 0;
            state.eveD1 = 0;
            state.eveD2 = 0;
            state.eveD3 = 0;
            if (!isContain) {
                states.add(state);
            }

            if(!GlobalBean.offLineMode){
                // online
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = deviceBean.getDevId();
                // Reusing the stored map keeps keys already set for this device in this schedule.
                // LinkedHashMap keeps keys in insertion order.
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(devId);
                 if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", switchBottomUiBean.isOn);
                map.put("101", deviceBean.getParentId());
                scheduleTotalBean.taskMap.put(devId, map);
            }
        }else if (currentListClick==1){
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);

            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            boolean isContain = false;
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            state = null;

            List<ScheduleItemState> states = groupEntity.getScheduleItems();
            for (ScheduleItemState item : states) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    isContain = true;
                    state = item;
                }
            }
            if (!isContain) {
                state = new ScheduleItemState();
                state.sid = scheduleTotalBean.scheduleId;
            }

            // Every module-specific field follows the switch, so each module type in the group
            // reads the same choice. curtainAction is 1 for on and 2 for off.
            if(switchBottomUiBean.isOn){
                state.eveType = 16;
                state.powerpointLeftPowerOnOff = true;
                state.powerpointRightPowerOnOff = true;
                state.fanSwitch  = true;
                state.fanLightPower = true;
                state.curtainAction = 1;
            }else {
                state.eveType = 17;
                state.powerpointLeftPowerOnOff = false;
                state.powerpointRightPowerOnOff = false;
                state.fanSwitch  = false;
                state.fanLightPower = false;
                state.curtainAction = 2;
            }
            // Both outlets are marked selected so both sides follow the group setting.
            state.isLeftPowerSelect = true;
            state.isRightPowerSelect = true;

            state.eveD0 = 0;
            state.eveD1 = 0;
            state.eveD2 = 0;
            state.eveD3 = 0;
            state.isFanCheckLocalSpeedValue = true;
            if (!isContain) {
                states.add(state);
            }

            if(!GlobalBean.offLineMode){
                // online
                HashMap<String, Object> map = new LinkedHashMap<>();
                GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBeanBean != null && scheduleTotalBean != null) {
                    map = scheduleTotalBean.taskMap.get(groupBeanBean.getCategory());
                    if (map == null) {
                        map = new LinkedHashMap<>();
                    }
                }
                map.put("1", switchBottomUiBean.isOn);
                map.put("101", "clniiasn");
                scheduleTotalBean.taskMap.put(groupBeanBean.getCategory(), map);
            }
        }else {
            // Unlike devices and groups, scenes get no schedule id added to an id list. Only their
            // schedule entries change.
            SceneEntity sceneEntity = sceneEntities.get(currentClickPosition);
            boolean isContain = false;
            state = null;
            List<ScheduleItemState> states = sceneEntity.getScheduleItems();
            for (ScheduleItemState item : states) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    isContain = true;
                    state = item;
                }
            }
            if (!isContain) {
                state = new ScheduleItemState();
                state.sid = scheduleTotalBean.scheduleId;
            }

            if(switchBottomUiBean.isOn){
                state.eveType = 16;
                state.powerpointLeftPowerOnOff = true;
                state.powerpointRightPowerOnOff = true;
            }else {
                state.eveType = 17;
                state.powerpointLeftPowerOnOff = false;
                state.powerpointRightPowerOnOff = false;
            }

            state.eveD0 = 0;
            state.eveD1 = 0;
            state.eveD2 = 0;
            state.eveD3 = 0;
            if (!isContain) {
                states.add(state);
            }
            if(!GlobalBean.offLineMode){
                SceneBean sceneBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getSceneBeanByName(sceneEntity.getName());
                HashMap<String, Object> map;
                // The scene goes into taskMap only if a scene with this name is found and
                // scheduleTotalBean is set. Otherwise only the local entry changes.
                if (sceneBeanBean != null) {
                    map = new LinkedHashMap<>();
                    if (scheduleTotalBean != null) {
                        map = scheduleTotalBean.taskMap.get(sceneBeanBean.getId());
                        if (map == null) {
                            map = new LinkedHashMap<>();
                        }
                        map.put("1", switchBottomUiBean.isOn);
                        scheduleTotalBean.taskMap.put(sceneBeanBean.getId(), map);
                    }
                }
            }
        }
    }

    @Override
    public void onSwitchPower(boolean status) {
        status = !status;
        view.dialogPower(status);
        switchBottomUiBean.isOn = status;
        PowerState state;
        if (status ){
            state = PowerState.ON;
        }else {
            state = PowerState.OFF;
        }
        if (currentListClick==0){
            if(GlobalBean.offLineMode){
                // offline
                int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                ProductType productType = ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName());
                // A dry contact with a non-zero dry type is always sent ON, and the dialog and
                // bean are forced on whatever the toggle gave.
                if (productType == ProductType.DRY_CONTACT && deviceEntities.get(currentClickPosition).getDryType() != 0){
                    view.dialogPower(true);
                    switchBottomUiBean.isOn = true;
                    PowerModel.setState(hardwareId, PowerState.ON, false);
                }else{
                    PowerModel.setState(hardwareId, state, false);
                }
                devices.get(currentClickPosition).isOn = status;
            }else{
                // online
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                // If the device is not found by node id, devId stays empty and the map is stored
                // under the "" key.
                String devId = "";
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(devId);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", status);
                map.put("101", deviceBean.getParentId());
                // Commands are published through the cloud only when online with a gateway.
                // Otherwise they go over the mesh with PowerModel, even outside offline mode.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    ProductType productType = ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName());
                    if (productType == ProductType.DRY_CONTACT && deviceEntities.get(currentClickPosition).getDryType() != 0){
                        // This override comes after the map was filled, so the map keeps the
                        // toggled value and only the published command is forced on.
                        status = true;
                    }
                    String sendPageDpsStr = KxDevice.getCommandsByDps(deviceBean.productId, "1",status);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), sendPageDpsStr, new DeviceCallBack() {});
                }else{
                    int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                    ProductType productType = ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName());
                    if (productType == ProductType.DRY_CONTACT && deviceEntities.get(currentClickPosition).getDryType() != 0){
                        view.dialogPower(true);
                        switchBottomUiBean.isOn = true;
                        PowerModel.setState(hardwareId, PowerState.ON, false);
                    }else{
                        PowerModel.setState(hardwareId, state, false);
                    }
                }
                devices.get(currentClickPosition).isOn = status;
                scheduleTotalBean.taskMap.put(devId, map);
            }
        }else {
            if(GlobalBean.offLineMode){
                groups.get(currentClickPosition).isOn = status;
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
            }else{
                GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                // The category stays empty when no group matches the name, and the map is then
                // stored under "".
                String category = "";
                 if (groupBeanBean != null) {
                     category = groupBeanBean.getCategory();
                 }
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(category);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", status);
                map.put("101", "clniiasn");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String sendPageDpsStr = KxDevice.getCommandsByDps("clniiasn", "1", status);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBean, sendPageDpsStr, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }
                        @Override
                        public void onSuccess() {

                        }
                    });
                }else {
                    PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
                }
                groups.get(currentClickPosition).isOn = status;
                scheduleTotalBean.taskMap.put(category, map);
            }
        }
    }

    /**
     * A change in supported features always resets speedSb to -1.
     */
    @Override
    public void onSupport(int support) {
        rgbcwBottomUiBean.Supports = support;
        rgbcwBottomUiBean.speedSb = -1;
    }

    @Override
    public void onRgbcwPower(boolean status) {
        status = !status;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = status;
        view.dialogPower(status);
        PowerState state;
        if (status ){
            state = PowerState.ON;
        }else {
            state = PowerState.OFF;
        }
        if (currentListClick==0) {
            // In offline mode only the mesh command is sent. The isOn flag in the devices list is
            // not updated here.
            if (GlobalBean.offLineMode) {
                int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                PowerModel.setState(hardwareId, state, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(devId);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", status);
                map.put("101", deviceBean.getParentId());

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String sendPageDpsStr = KxDevice.getCommandsByDps(deviceBean.productId, "1", status);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), sendPageDpsStr, new DeviceCallBack() {});
                } else {
                    int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                    PowerModel.setState(hardwareId, state, false);
                }
                devices.get(currentClickPosition).isOn = status;
                scheduleTotalBean.taskMap.put(devId, map);
            }
        }else {
            // In offline mode only the mesh command is sent. The isOn flag in the groups list is
            // not updated here.
            if (GlobalBean.offLineMode) {
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
            } else {
                GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (groupBeanBean != null) {
                    category = groupBeanBean.getCategory();
                }
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(category);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", status);
                map.put("101", "clniiasn");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The command uses the productId of the group's first device, so the group
                    // needs at least one device in its device list.
                    String sendPageDpsStr = KxDevice.getCommandsByDps(groupBeanBean.getDeviceBeans().get(0).productId, "1", status);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBean, sendPageDpsStr, new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {

                                }
                                @Override
                                public void onSuccess() {

                                }
                            });
                } else {
                    PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
                }
                groups.get(currentClickPosition).isOn = status;
                scheduleTotalBean.taskMap.put(category, map);
            }
        }
    }
}
