package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.BlueTYUtils;
import com.galnorex.mesh.utils.project.GroupUtil;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private AllModuleTypeSummaryContract.View view;
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();

    //Device Entity
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();

    //GroupEntity
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private int currentClickPosition = 0;
    private int currentListClick = 0;
    private DeviceEntity currentDeviceEntity = null;

    //popup model
    /**
     * Curtain
     */
    private CurtainBottomUiBean curtainBottomUiBean;

    private DimmerBottomUiBean dimmerBottomUiBean;
    private FanControlItemBean fanControlItemBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;

    //Three-channel switch
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;

    //Three-channel dimmer
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;

    private ThermostatBottomUiBean thermostatBottomUiBean;


    public void showGroupPop() {
        GroupEntity groupEntity = groupEntities.get(currentClickPosition);
        compositeDisposable.add(DeviceRepository.getInstance().getByGid(groupEntity.getGid()).compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntitys -> {

            if (!GlobalBean.offLineMode) {
                deviceEntitys = LUtils.syncDeviceGroupIndex(deviceEntitys, this.deviceEntities, groupEntity);
            }
            PopType lightType = GroupUtil.judgePopTypeByDevice(deviceEntitys);
            if (PopType.FAN.equals(lightType)) {
                //风扇灯
                fanControlItemBean = new FanControlItemBean();
                fanControlItemBean.modelId = groupEntity.getGid();
                fanControlItemBean.isOn = groupEntity.getGroupState().isOn;
                fanControlItemBean.hardwareId = groupEntity.getGid();
                fanControlItemBean.name = groupEntity.getName();
                fanControlItemBean.lampSwitchIsEnabled = true;
                fanControlItemBean.funSwitch = false;
                fanControlItemBean.speedVlaue = 0;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                fanControlItemBean.imageResOn = groupUiMap.onResId;
                fanControlItemBean.lampFootLayoutIsEnabled = true;
                view.popFanControlPop(fanControlItemBean);
                //如果是风扇灯后续会有更新
                compositeDisposable.add(DeviceRepository.getInstance().getByGid(groupEntity.getGid()).compose(RxGenericHelper.subIoObMain()).subscribe(d -> getServiceDataByDeviceID(d)));

            } else if (PopType.RGB_CW.equals(lightType)) {
                //RGB_CW 彩灯
                rgbcwBottomUiBean = new RgbcwBottomUiBean();
                rgbcwBottomUiBean.modelId = groupEntity.getGid();
                rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                rgbcwBottomUiBean.ColorTemperature = 0;
                rgbcwBottomUiBean.Supports = 0;
                rgbcwBottomUiBean.Red = 255;
                rgbcwBottomUiBean.Green = 0;
                rgbcwBottomUiBean.Blue = 0;
                rgbcwBottomUiBean.Level = 125;
                //风扇或彩灯的速度
                rgbcwBottomUiBean.speedSb = -1;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                rgbcwBottomUiBean.imageResOn = groupUiMap.onResId;
                rgbcwBottomUiBean.name = groupEntity.getName();
                rgbcwBottomUiBean.rightTvResId = R.string.save;
                view.showBuldPop(rgbcwBottomUiBean);

            } else if (PopType.CCT_DOWN_LIGHT.equals(lightType)) {
                //CCT,色温灯 目前色温灯和RGB_CW使用同一套popup
                rgbcwBottomUiBean = new RgbcwBottomUiBean();
                rgbcwBottomUiBean.modelId = groupEntity.getGid();
                rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                rgbcwBottomUiBean.ColorTemperature = 0;
                rgbcwBottomUiBean.Supports = 0;
                rgbcwBottomUiBean.Red = 255;
                rgbcwBottomUiBean.Green = 0;
                rgbcwBottomUiBean.Blue = 0;
                rgbcwBottomUiBean.Level = 125;
                //风扇或彩灯的速度
                rgbcwBottomUiBean.speedSb = -1;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                rgbcwBottomUiBean.imageResOn = groupUiMap.onResId;
                rgbcwBottomUiBean.name = groupEntity.getName();
                rgbcwBottomUiBean.rightTvResId = R.string.save;
                view.showCctDownlightPop(rgbcwBottomUiBean);

            } else if (PopType.SWITCH.equals(lightType) || PopType.SLIMRELAY.equals(lightType)) {
                //switch
                switchBottomUiBean = new SwitchBottomUiBean();
                switchBottomUiBean.modelId = groupEntity.getGid();
                switchBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                switchBottomUiBean.isLeftVisiable = false;
                switchBottomUiBean.name = groupEntity.getName();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                switchBottomUiBean.imageResOn = groupUiMap.onResId;
                switchBottomUiBean.rightTvResId = R.string.save;
                view.showSwitchPop(switchBottomUiBean);

            } else if (PopType.DIMMER.equals(lightType)) {
                //DIMMER
                dimmerBottomUiBean = new DimmerBottomUiBean();
                dimmerBottomUiBean.modelId = groupEntity.getGid();
                dimmerBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                dimmerBottomUiBean.imageResOn = groupUiMap.onResId;
                dimmerBottomUiBean.name = groupEntity.getName();
                dimmerBottomUiBean.Level = 125;
                dimmerBottomUiBean.rightTvResId = R.string.save;
                view.showDimmerPop(dimmerBottomUiBean);

            } else if (PopType.VERTICAL_SOCKET.equals(lightType)) {
                powerpointBottomUiBean = new PowerpointBottomUiBean();
                powerpointBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                powerpointBottomUiBean.imageResOn = groupUiMap.onResId;
                powerpointBottomUiBean.name = groupEntity.getName();
                powerpointBottomUiBean.isLeftVisiable = false;
                powerpointBottomUiBean.rightTvResId = R.string.save_cap;
                powerpointBottomUiBean.isNeedShowSelectUi = true;
                powerpointBottomUiBean.isLockCanSelectPower = true;
                LargeListItemUiBean largeListItemUiBean = groupEntity.getGroupState();
                if (largeListItemUiBean != null) {
                    powerpointBottomUiBean.leftLockOn = largeListItemUiBean.powerpointLeftLockOnOff;
                    powerpointBottomUiBean.leftPowerOn = largeListItemUiBean.powerpointLeftPowerOnOff;
                    powerpointBottomUiBean.rightLockOn = largeListItemUiBean.powerpointRightLockOnOff;
                    powerpointBottomUiBean.rightPowerOn = largeListItemUiBean.powerpointRightPowerOnOff;
                }
                view.showVertivalScoketPop(powerpointBottomUiBean);

            } else if (PopType.PPT.equals(lightType)) {

                powerpointBottomUiBean = new PowerpointBottomUiBean();
                powerpointBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                powerpointBottomUiBean.imageResOn = groupUiMap.onResId;
                powerpointBottomUiBean.name = groupEntity.getName();
                powerpointBottomUiBean.isLeftVisiable = false;
                powerpointBottomUiBean.rightTvResId = R.string.save_cap;
                powerpointBottomUiBean.isNeedShowSelectUi = true;
                powerpointBottomUiBean.isLockCanSelectPower = true;
                LargeListItemUiBean largeListItemUiBean = groupEntity.getGroupState();
                if (largeListItemUiBean != null) {
                    powerpointBottomUiBean.leftLockOn = largeListItemUiBean.powerpointLeftLockOnOff;
                    powerpointBottomUiBean.leftPowerOn = largeListItemUiBean.powerpointLeftPowerOnOff;
                    powerpointBottomUiBean.rightLockOn = largeListItemUiBean.powerpointRightLockOnOff;
                    powerpointBottomUiBean.rightPowerOn = largeListItemUiBean.powerpointRightPowerOnOff;
                }
                view.showPowerpointPop(powerpointBottomUiBean);

            } else if (PopType.CURTAIN.equals(lightType)) {
                curtainBottomUiBean = new CurtainBottomUiBean();
                curtainBottomUiBean.modelId = groupEntity.getGid();
                curtainBottomUiBean.isRightVisible = true;
                curtainBottomUiBean.rightTvResId = R.string.save_cap;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                curtainBottomUiBean.imageResOn = groupUiMap.onResId;
                curtainBottomUiBean.name = groupEntity.getName();
                curtainBottomUiBean.step = 4;
                view.showCurtainPop(curtainBottomUiBean);
            } else if (PopType.TEMPERATURE.equals(lightType)) {
                thermostatBottomUiBean = new ThermostatBottomUiBean();
                thermostatBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                thermostatBottomUiBean.imageResOn = groupUiMap.onResId;
                thermostatBottomUiBean.rightTvResId = R.string.save_cap;
                thermostatBottomUiBean.name = groupEntity.getName();
                view.showThermostatPop(thermostatBottomUiBean);
            } else if (PopType.TDS_1.equals(lightType) || PopType.TDS_2.equals(lightType) || PopType.TDS_3.equals(lightType)) {
                t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
                t3DimmerBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                t3DimmerBottomUiBean.imageResOn = groupUiMap.onResId;
                t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
                t3DimmerBottomUiBean.name = groupEntity.getName();
                currentDeviceEntity = deviceEntitys.get(0);
                t3DimmerBottomUiBean.isSceneSchedule = true;
                t3DimmerBottomUiBean.panelModeData = deviceEntitys.get(0).getPanelModeData();
                t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
                t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
                t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;
                view.showT3DimmerPop(t3DimmerBottomUiBean, deviceEntitys.get(0));
            } else if (PopType.TSS_1.equals(lightType) || PopType.TSS_2.equals(lightType) || PopType.TSS_3.equals(lightType)) {
                t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
                t3SwitchBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                t3SwitchBottomUiBean.imageResOn = groupUiMap.onResId;
                t3SwitchBottomUiBean.rightTvResId = R.string.save_cap;
                currentDeviceEntity = deviceEntitys.get(0);
                t3SwitchBottomUiBean.isSceneSchedule = true;
                t3SwitchBottomUiBean.panelModeData = deviceEntitys.get(0).getPanelModeData();
                t3SwitchBottomUiBean.panelModeData.firstChannelEnabel = false;
                t3SwitchBottomUiBean.panelModeData.secondChannelEnabel = false;
                t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel = false;
                view.showT3SwitchPop(t3SwitchBottomUiBean, deviceEntitys.get(0));
            }
        }));

    }


    @Override
    public void onCurtainStepOneTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(deviceEntity.getHardwareId(), action, false);
        } else {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(groupEntity.getGid(), action, false);
        }
    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(deviceEntity.getHardwareId(), action, false);

        } else {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(groupEntity.getGid(), action, false);
        }
    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(deviceEntity.getHardwareId(), action, false);
        } else {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(groupEntity.getGid(), action, false);
        }
    }

    @Override
    public void onCurtainPauseClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, false);
    }

    @Override
    public void onCurtainStepBeginClick() {
        boolean isOk = MeshLibraryManager.checkAvailability(App.get().getApplicationContext());
        if (isOk) {
            onCurtainStepBegin();
        } else {
            // wait for the mesh to reconnect, then start the step
            RxBus.get().toObservable(RxEvents.ReConnectSuccess.class).subscribe(this::reConnectSuccess);
            BlueTYUtils blueTYUtils = new BlueTYUtils(App.get().mActivity);
            blueTYUtils.enableBt();
        }
    }


    private void reConnectSuccess(RxEvents.ReConnectSuccess event) {
        onCurtainStepBegin();

    }

    public void onCurtainStepBegin() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, true);
    }


    @Override
    public void onCurtainStepOneTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, false);
    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, false);
    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, false);
    }


    @Override
    public void onCurtainCloseClick() {
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == 0) {//方案结构的设备
            if (GlobalBean.offLineMode) {
                DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
                byte[] action = new byte[]{};
                DataModel.sendData(deviceEntity.getHardwareId(), action, false);
                devices.get(currentClickPosition).isOn = false;
            } else {
                DeviceBean device = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                HashMap<String, Object> dps = new LinkedHashMap<>();
                dps.put("105", "01");
                dps.put("101", device.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(device.productId, "105", "01");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(device.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
                    byte[] action = new byte[]{};
                    DataModel.sendData(deviceEntity.getHardwareId(), action, false);
                }
                devices.get(currentClickPosition).isOn = false;
            }
        } else {//方案结构组的数据
            if (GlobalBean.offLineMode) {
                GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                byte[] action = new byte[]{};
                DataModel.sendData(groupEntity.getGid(), action, false);
                groups.get(currentClickPosition).isOn = false;
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                HashMap<String, Object> dps = new LinkedHashMap<>();
                dps.put("105", "01");
                dps.put("101", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", "01");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, cmd, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                    byte[] action = new byte[]{};
                    DataModel.sendData(groupEntity.getGid(), action, false);
                }
                groups.get(currentClickPosition).isOn = false;
            }
        }

    }


}
