package com.galnorex.mesh.mvp.presenter;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.StringUtils;

import java.util.ArrayList;

/**
 * Presenter for the schedule flow that turns the tapped device into the matching bottom-pop bean
 * and hands it to the view. The pop type is chosen from the device's hardware name. A hardware
 * name that matches none of the branches shows nothing.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private CurtainBottomUiBean curtainBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private FanControlItemBean fanControlItemBean;
    private int currentClickPosition = 0;
    private DeviceEntity currentDeviceEntity = null;
    boolean isClickPPT = false;
    private AllModuleTypeSummaryContract.View view;

    public void showDevicePop() {
        // currentClickPosition must be a valid index into deviceEntities. With the list empty or
        // the position out of range, ArrayList.get throws IndexOutOfBoundsException before any pop
        // is built.
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        StringUtils.clearNull(deviceEntity.getHardwareName());
        // The branch below is picked only from this value. Two types that share a branch
        // (SWITCH/SLIMRELAY, TDS_1..3, TSS_1..3) get the same pop.
        PopType popType = PopType.getByName(deviceEntity.getHardwareName());

        if (PopType.FAN.equals(popType)) {
            fanControlItemBean = new FanControlItemBean();
            fanControlItemBean.modelId = deviceEntity.getHardwareId();
            fanControlItemBean.isOn = deviceEntity.isLampSwitch();
            fanControlItemBean.hardwareId = deviceEntity.getHardwareId();
            fanControlItemBean.name = deviceEntity.getName();
            fanControlItemBean.lampSwitchIsEnabled = deviceEntity.isLampIsEnabled();
            fanControlItemBean.funSwitch = deviceEntity.isFanSwitch();
            // The speed is copied only while the fan is switched on. When it is off, speedVlaue
            // keeps whatever the new bean starts with.
            if (deviceEntity.isFanSwitch()) {
                fanControlItemBean.speedVlaue = deviceEntity.getFanLastSwitch();
            }
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            fanControlItemBean.imageResOn = deviceUiMap.onResId;
            // A first-set value of 0 disables the lamp footer layout. Any other value, including
            // negatives, enables it.
            if (deviceEntity.getFanIsFristSet() == 0) {
                fanControlItemBean.lampFootLayoutIsEnabled = false;
            } else {
                fanControlItemBean.lampFootLayoutIsEnabled = true;
            }
            currentDeviceEntity = deviceEntity;
            // Only the fan branch asks the mesh for the device state before showing its pop.
            LightModel.getState(deviceEntity.getHardwareId());
            view.popFanControlPop(fanControlItemBean, deviceEntity);
        } else if (PopType.RGB_CW.equals(popType)) {
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            // Any non-zero power counts as on here. The thermostat and T3 dimmer branches count
            // only power == 1 as on. For example, power 2 shows as on in this pop but as off in
            // theirs.
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() != 0;
            rgbcwBottomUiBean.ColorTemperature = deviceEntity.getColorTemperature();
            rgbcwBottomUiBean.Supports = deviceEntity.getSupports();
            rgbcwBottomUiBean.Red = deviceEntity.getRed();
            rgbcwBottomUiBean.Green = deviceEntity.getGreen();
            rgbcwBottomUiBean.Blue = deviceEntity.getBlue();
            rgbcwBottomUiBean.Level = deviceEntity.getLevel();
            rgbcwBottomUiBean.speedSb = deviceEntity.getSpeed();

            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            rgbcwBottomUiBean.imageResOn = deviceUiMap.onResId;
            rgbcwBottomUiBean.name = deviceEntity.getName();
            rgbcwBottomUiBean.rightTvResId = R.string.save;
            view.showBuldPop(rgbcwBottomUiBean);
        } else if (PopType.CCT_DOWN_LIGHT.equals(popType)) {
            // CCT downlights reuse the RGBCW bean with the same fields and differ only in which
            // view method shows them.
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() != 0;
            rgbcwBottomUiBean.ColorTemperature = deviceEntity.getColorTemperature();
            rgbcwBottomUiBean.Supports = deviceEntity.getSupports();
            rgbcwBottomUiBean.Red = deviceEntity.getRed();
            rgbcwBottomUiBean.Green = deviceEntity.getGreen();
            rgbcwBottomUiBean.Blue = deviceEntity.getBlue();
            rgbcwBottomUiBean.Level = deviceEntity.getLevel();
            rgbcwBottomUiBean.speedSb = deviceEntity.getSpeed();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            rgbcwBottomUiBean.imageResOn = deviceUiMap.onResId;
            rgbcwBottomUiBean.name = deviceEntity.getName();
            rgbcwBottomUiBean.rightTvResId = R.string.save;
            view.showCctDownlightPop(rgbcwBottomUiBean);
        } else if (PopType.DRY_CONTACT.equals(popType)) {
            // The dry-contact type is mapped to a string resource for the mode label. The plain
            // switch branch passes 0 in the same field.
            int dryType = deviceEntity.getDryType();
            int inUseNameRes = DryContactBottomUiBean.state2NameRes(dryType);
            // Dry contacts share the switch pop and its bean, so this branch must stay ahead of
            // the SWITCH check only if their pop types could ever overlap.
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() != 0;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            switchBottomUiBean.dryModeNameRes = inUseNameRes;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType)) {
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() != 0;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            switchBottomUiBean.dryModeNameRes = 0;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.DIMMER.equals(popType)) {
            dimmerBottomUiBean = new DimmerBottomUiBean();
            dimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            dimmerBottomUiBean.isOn = deviceEntity.getPower() != 0;
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            dimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            dimmerBottomUiBean.name = deviceEntity.getName();
            dimmerBottomUiBean.Level = deviceEntity.getLevel();
            dimmerBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            dimmerBottomUiBean.rightTvResId = R.string.save;
            view.showDimmerPop(dimmerBottomUiBean);
        } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            powerpointBottomUiBean.imageResOn = deviceUiMap.onResId;
            powerpointBottomUiBean.name = deviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.rightTvResId = R.string.save_cap;
            powerpointBottomUiBean.isNeedShowSelectUi = true;
            // This lets the lock and power states of both sides be selected in the schedule pop.
            // The four states below seed those selections from the entity.
            powerpointBottomUiBean.isLockCanSelectPower = true;
            powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
            powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
            powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();
            // The powerpoint click flag is reset each time a socket or powerpoint pop opens.
            isClickPPT = false;
            currentDeviceEntity = deviceEntity;
            view.showVertivalScoketPop(powerpointBottomUiBean);
        } else if (PopType.PPT.equals(popType)) {
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            powerpointBottomUiBean.imageResOn = deviceUiMap.onResId;
            powerpointBottomUiBean.name = deviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.rightTvResId = R.string.save_cap;
            powerpointBottomUiBean.isNeedShowSelectUi = true;
            powerpointBottomUiBean.isLockCanSelectPower = true;
            powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
            powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
            powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();
            isClickPPT = false;
            currentDeviceEntity = deviceEntity;
            view.showPowerpointPop(powerpointBottomUiBean);
        } else if (PopType.CURTAIN.equals(popType)) {
            curtainBottomUiBean = new CurtainBottomUiBean();
            curtainBottomUiBean.modelId = deviceEntity.getHardwareId();
            curtainBottomUiBean.isRightVisible = true;
            curtainBottomUiBean.rightTvResId = R.string.save_cap;
            // Unlike every other branch, the curtain icon is looked up by hardware name rather
            // than by the device's icon field.
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
            curtainBottomUiBean.imageResOn = deviceUiMap.onResId;
            curtainBottomUiBean.name = deviceEntity.getName();
            if (deviceEntity.isConfig()) {
                curtainBottomUiBean.step = 4;
            } else {
                curtainBottomUiBean.step = 4;
            }
            currentDeviceEntity = deviceEntity;
            view.showCurtainPop(curtainBottomUiBean);
        } else if (PopType.TEMPERATURE.equals(popType)) {
            thermostatBottomUiBean = new ThermostatBottomUiBean();
            thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
            thermostatBottomUiBean.rightTvResId = R.string.save_cap;
            thermostatBottomUiBean.name = deviceEntity.getName();
            thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
            thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
            thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
            thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
            thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();
            // Only power == 1 counts as on for thermostats.
            thermostatBottomUiBean.isOn = deviceEntity.getPower() == 1;
            currentDeviceEntity = deviceEntity;
            view.showThermostatPop(thermostatBottomUiBean);
        } else if (PopType.TDS_1.equals(popType) || PopType.TDS_2.equals(popType) || PopType.TDS_3.equals(popType)) {
            t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
            t3DimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3DimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
            t3DimmerBottomUiBean.name = deviceEntity.getName();
            t3DimmerBottomUiBean.isOn = deviceEntity.getPower() == 1;

            currentDeviceEntity = deviceEntity;
            // This marks the pop as opened from a scene or schedule.
            t3DimmerBottomUiBean.isSceneSchedule = true;
            // getPanelModeData must not return null, or the channel-flag writes below throw
            // NullPointerException.
            t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            // All three channels start disabled in the schedule pop, whatever the object held
            // before.
            t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3DimmerPop(t3DimmerBottomUiBean, deviceEntity);
        } else if (PopType.TSS_1.equals(popType) || PopType.TSS_2.equals(popType) || PopType.TSS_3.equals(popType)) {
            // Unlike the T3 dimmer branch, name and isOn are not set here, so they keep the new
            // bean's defaults.
            t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
            t3SwitchBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3SwitchBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3SwitchBottomUiBean.rightTvResId = R.string.save_cap;
            currentDeviceEntity = deviceEntity;
            t3SwitchBottomUiBean.isSceneSchedule = true;
            t3SwitchBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            t3SwitchBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3SwitchBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3SwitchPop(t3SwitchBottomUiBean, deviceEntity);
        }

    }

    /**
     * This takes the last entry of the list as the current device and requests its state. A null
     * list, an empty list or a null last entry leaves currentDeviceEntity unchanged and sends no
     * request.
     */
    private void getServiceDataByDeviceID(ArrayList<DeviceEntity> lampsDatas) {
        if (lampsDatas != null) {
            if (lampsDatas.size() > 0) {
                DeviceEntity deviceEntity = lampsDatas.get(lampsDatas.size() - 1);
                if (deviceEntity != null) {
                    currentDeviceEntity = deviceEntity;
                    LightModel.getState((deviceEntity.getHardwareId()));
                }
            }
        }
    }
}
