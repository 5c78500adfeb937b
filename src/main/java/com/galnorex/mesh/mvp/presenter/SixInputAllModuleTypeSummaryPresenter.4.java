package com.galnorex.mesh.mvp.presenter;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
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
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.StringUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Presenter for the summary screen. It opens a control pop for the tapped device, sends
 * right-outlet power commands to a device or group, and records trigger choices.
 */
public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    /**
     * Index of the tapped row in deviceEntities or groupEntities, depending on currentListClick.
     */
    private int currentClickPosition = 0;
    /**
     * 0 selects the device list; any other value selects the group list.
     */
    private int currentListClick = 0;
    private FanControlItemBean fanControlItemBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private DeviceEntity currentDeviceEntity = null;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    /**
     * Reset when a powerpoint pop opens and set once the user toggles an outlet.
     */
    boolean isClickPPT = false;
    /**
     * Selected option index from the single-select dialog, from 0 to 2.
     */
    private int rc_index_bit;//选择值
    /**
     * Device category code set by onSingleSelectDialogItemClick, with values 1, 2, 3 or 5.
     */
    private int deviceType = 0;
    private SwitchBottomUiBean switchBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private AllModuleTypeSummaryContract.View view;
    public void showDevicePop() {
        // Throws if currentClickPosition is outside deviceEntities. A hardware name that matches
        // no branch shows nothing.
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        StringUtils.clearNull(deviceEntity.getHardwareName());
        // The pop layout is chosen by PopType from the hardware name, and each branch fills its
        // own bean.
        PopType popType = PopType.getByName(deviceEntity.getHardwareName());
        if (PopType.FAN.equals(popType)) {
            fanControlItemBean = new FanControlItemBean();
            fanControlItemBean.modelId = deviceEntity.getHardwareId();
            fanControlItemBean.isOn = deviceEntity.isLampSwitch();
            fanControlItemBean.hardwareId = deviceEntity.getHardwareId();
            fanControlItemBean.name = deviceEntity.getName();
            fanControlItemBean.lampSwitchIsEnabled = deviceEntity.isLampIsEnabled();
            //风扇
            fanControlItemBean.funSwitch = deviceEntity.isFanSwitch();
            if (deviceEntity.isFanSwitch()) {
                // The speed is copied only while the fan is on. Otherwise speedVlaue keeps the new
                // bean's default.
                fanControlItemBean.speedVlaue = deviceEntity.getFanLastSwitch();
            }
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            fanControlItemBean.imageResOn = deviceUiMap.onResId;
            // The lamp footer is disabled only when getFanIsFristSet() is 0. Any other value
            // enables it.
            if (deviceEntity.getFanIsFristSet() == 0) {
                fanControlItemBean.lampFootLayoutIsEnabled = false;
            } else {
                fanControlItemBean.lampFootLayoutIsEnabled = true;
            }
            currentDeviceEntity = deviceEntity;
            // Requests the device's current light state before the fan pop is shown.
            LightModel.getState(deviceEntity.getHardwareId());
            view.popFanControlPop(fanControlItemBean, deviceEntity);
        } else if (PopType.RGB_CW.equals(popType)) {
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            // Any non-zero power value counts as on.
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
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
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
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
            // Filled exactly like the RGB_CW branch; only the pop shown differs.
            view.showCctDownlightPop(rgbcwBottomUiBean);
        } else if (PopType.DRY_CONTACT.equals(popType)) {
            int dryType = deviceEntity.getDryType();
            // The dry-contact mode text is derived from the stored dryType.
            int nameRes = DryContactBottomUiBean.state2NameRes(dryType);
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            switchBottomUiBean.dryModeNameRes = nameRes;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType)) {
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            // 0 means a plain switch or slim relay shows no dry-contact mode name.
            switchBottomUiBean.dryModeNameRes = 0;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.DIMMER.equals(popType)) {
            dimmerBottomUiBean = new DimmerBottomUiBean();
            dimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            dimmerBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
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
            powerpointBottomUiBean.isLockCanSelectPower = true;
            powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
            powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
            powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();
            // The pop opens with isClickPPT false. It becomes true only after the user toggles an
            // outlet.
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
            // This branch looks up the icon by hardware name; the other branches use getIcon().
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
            curtainBottomUiBean.imageResOn = deviceUiMap.onResId;
            curtainBottomUiBean.name = deviceEntity.getName();
            if (deviceEntity.isConfig()) {
                // Both branches set the step to 4, so isConfig() does not change the step.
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
            // Unlike most branches, the thermostat counts as on only when power is exactly 1. Any
            // other non-zero value shows as off.
            thermostatBottomUiBean.isOn = deviceEntity.getPower() == 1 ? true : false;
            currentDeviceEntity = deviceEntity;
            view.showThermostatPop(thermostatBottomUiBean);
        } else if (PopType.TDS_1.equals(popType)
                || PopType.TDS_2.equals(popType)
                || PopType.TDS_3.equals(popType)) {
            t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
            t3DimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3DimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
            t3DimmerBottomUiBean.name = deviceEntity.getName();
            // As with the thermostat, only power == 1 counts as on here.
            t3DimmerBottomUiBean.isOn = deviceEntity.getPower() == 1;
            currentDeviceEntity = deviceEntity;
            t3DimmerBottomUiBean.isSceneSchedule = true;

            t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            // All three channel-enable flags are cleared on the object returned by
            // getPanelModeData() before the pop opens, whatever they held before.
            t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3DimmerPop(t3DimmerBottomUiBean, deviceEntity);

        } else if (PopType.TSS_1.equals(popType)
                || PopType.TSS_2.equals(popType)
                || PopType.TSS_3.equals(popType)) {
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

    @Override
    public void onPowerpointRightPower() {
        // Toggling is refused while the right child lock is on. The flag is flipped and the UI
        // refreshed before any command is sent, so the screen shows the new state even if sending
        // fails.
        if (!powerpointBottomUiBean.rightLockOn) {
            isClickPPT = true;
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            byte rightPower = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
            // Seven-byte mesh payload for the right outlet. Only index 5 changes, holding 1 for on
            // and 0 for off; the other bytes are fixed.
            byte[] bytes = new byte[]{0x51, 0x05, 0x01, 0x01, 0x01, rightPower, 0x00};
            // currentListClick 0 means the device list and any other value means the group list.
            // currentClickPosition is used as the index into whichever list that is.
            if (currentListClick == 0) {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), bytes, false);
                } else {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    if (null != deviceBean) {
                        deviceBean.getDevId();
                    }
                    HashMap<String, Object> vertMap = new LinkedHashMap<>();
                    // The value for key "107" is two bytes, the new right power state followed by
                    // 0x02.
                    String hexValue = BinaryUtils.bytesToHexString(new byte[]{rightPower, 0x02});
                    //查询属性是不是有
                    Object dps6 = vertMap.get("107");
                    if (null != dps6) {
                        byte[] bytes1 = BinaryUtils.hexStringToBytes(dps6.toString());
                        if (null != bytes1 && bytes1.length == 2) {
                            hexValue = BinaryUtils.bytesToHexString(new byte[]{rightPower, bytes1[1]});
                        }
                    }
                    vertMap.put("107", hexValue);
                    vertMap.put("101", "xdddhvid");
                    // The command goes through NortazoManager only when online with a gateway.
                    // Otherwise the same payload is sent over the mesh by hardware id.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(deviceBean.productId, "107", hexValue);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(),
                                commandsByDps, new DeviceCallBack() {
                                });
                    } else {
                        DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), bytes, false);
                    }
                }
            } else {
                if (GlobalBean.offLineMode) {
                    // Offline group control addresses the mesh by group id (getGid) rather than by
                    // a device's hardware id.
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), bytes, false);
                } else {
                    GroupBean groupBeanBeanByName = NortazoManager.getInstance(App.get().getApplicationContext()).
                            getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());

                    HashMap<String, Object> vertMap = new LinkedHashMap<>();
                    String hexValue = BinaryUtils.bytesToHexString(new byte[]{rightPower, 0x02});
                    //查询属性是不是有
                    Object dps6 = vertMap.get("107");
                    if (null != dps6) {
                        byte[] bytes1 = BinaryUtils.hexStringToBytes(dps6.toString());
                        if (null != bytes1 && bytes1.length == 2) {
                            hexValue = BinaryUtils.bytesToHexString(new byte[]{rightPower, bytes1[1]});
                        }
                    }
                    vertMap.put("107", hexValue);
                    vertMap.put("101", "xdddhvid");
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // The product id for the group command comes from the first device in the
                        // group, so the group must contain at least one device.
                        String commandsByDps = KxDevice.getCommandsByDps(groupBeanBeanByName.getDeviceBeans().get(0).productId, "107",
                                hexValue);

                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                groupBeanBeanByName, commandsByDps, new IResultCallback() {
                                    @Override
                                    public void onError(String s, String s1) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                    } else {
                        DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), bytes, false);
                    }
                }
            }
        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    @Override
    public void onSingleSelectDialogItemClick(int which) {
        // Dispatch here uses ProductType rather than PopType. Single-channel TDS_1 and TSS_1 fall
        // through to the default type 1.
        ProductType popType = ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName());
        if (ProductType.CURTAIN.equals(popType)) {
            // deviceType codes: 3 for curtain, 2 for fan, 5 for two- and three-channel panels, 1
            // for everything else.
            deviceType = 3;
            // rc_index_bit copies which for 0 to 2. Any other value leaves the previous selection
            // unchanged.
            if (which == 0) {
                rc_index_bit = 0;
            } else if (which == 1) {
                rc_index_bit = 1;
            } else if (which == 2) {
                rc_index_bit = 2;
            }
        } else if (ProductType.FAN.equals(popType)) {
            deviceType = 2;
            if (which == 0) {
                rc_index_bit = 0;
            } else if (which == 1) {
                rc_index_bit = 1;

            } else if (which == 2) {
                rc_index_bit = 2;
            }
        } else if (ProductType.TDS_2.equals(popType)
                || ProductType.TSS_2.equals(popType)
                || ProductType.TDS_3.equals(popType)
                || ProductType.TSS_3.equals(popType)) {
            deviceType = 5;
            if (which == 0) {
                rc_index_bit = 0;
            } else if (which == 1) {
                rc_index_bit = 1;

            } else if (which == 2) {
                rc_index_bit = 2;
            }
        } else {
            deviceType = 1;
            if (which == 0) {
                rc_index_bit = 0;
            } else if (which == 1) {
                rc_index_bit = 1;

            } else if (which == 2) {
                rc_index_bit = 2;
            }
        }
        // Runs only after deviceType and rc_index_bit are set for this choice.
        showTriggerActionTypePickDialog();
    }

    /**
     * @param deviceEntitys 请求列表中最后一个设备的灯光状态
     */
    private void getServiceDataByDeviceID(ArrayList<DeviceEntity> deviceEntitys) {
        // A null or empty list does nothing.
        if (deviceEntitys != null && deviceEntitys.size() > 0) {
            // Only the last device in the list is queried, and it becomes currentDeviceEntity.
            DeviceEntity deviceEntity = deviceEntitys.get(deviceEntitys.size() - 1);
            if (deviceEntity != null) {
                currentDeviceEntity = deviceEntity;
                LightModel.getState(deviceEntity.getHardwareId());
            }
        }
    }


}
