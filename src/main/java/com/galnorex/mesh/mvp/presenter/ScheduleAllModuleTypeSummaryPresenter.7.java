package com.galnorex.mesh.mvp.presenter;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.ble.R;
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

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter{

    private CurtainBottomUiBean curtainBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private FanControlItemBean fanControlItemBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private AllModuleTypeSummaryContract.View view;

    private int currentClickPosition = 0;
    private int currentListClick = 0;
    private DeviceEntity currentDeviceEntity = null;

    public void showGroupPop() {
        final GroupEntity groupEntity = groupEntities.get(currentClickPosition);
        compositeDisposable.add(DeviceRepository.getInstance().getByGid(groupEntity.getGid()).compose(RxGenericHelper.subIoObMain())
                .subscribe(groupEntityDeviceEntities -> {
                    // When online, sync the group's devices with the in-memory device list
                    if(!GlobalBean.offLineMode) {
                        groupEntityDeviceEntities = LUtils.syncDeviceGroupIndex(groupEntityDeviceEntities, deviceEntities, groupEntity);
                    }
                    PopType popType = GroupUtil.judgePopTypeByDevice(groupEntityDeviceEntities);
                    if (PopType.FAN.equals(popType)) {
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

                        compositeDisposable.add(DeviceRepository.getInstance().getByGid(groupEntity.getGid()).compose(RxGenericHelper.subIoObMain())
                                .subscribe(deviceEntities -> getServiceDataByDeviceID(deviceEntities)));

                    } else if (PopType.RGB_CW.equals(popType)) {
                        rgbcwBottomUiBean = new RgbcwBottomUiBean();
                        rgbcwBottomUiBean.modelId = groupEntity.getGid();
                        rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                        rgbcwBottomUiBean.ColorTemperature = 0;
                        rgbcwBottomUiBean.Supports = 0;
                        rgbcwBottomUiBean.Red = 0xff;
                        rgbcwBottomUiBean.Green = 0x00;
                        rgbcwBottomUiBean.Blue = 0x00;
                        rgbcwBottomUiBean.Level = 0x7d;
                        rgbcwBottomUiBean.speedSb = -1;

                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        rgbcwBottomUiBean.imageResOn = groupUiMap.onResId;
                        rgbcwBottomUiBean.name = groupEntity.getName();
                        rgbcwBottomUiBean.rightTvResId = R.string.save;

                        view.showBuldPop(rgbcwBottomUiBean);
                    } else if(PopType.CCT_DOWN_LIGHT.equals(popType)){
                        rgbcwBottomUiBean = new RgbcwBottomUiBean();
                        rgbcwBottomUiBean.modelId = groupEntity.getGid();
                        rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                        rgbcwBottomUiBean.ColorTemperature = 0;
                        rgbcwBottomUiBean.Supports = 0;
                        rgbcwBottomUiBean.Red = 0xff;
                        rgbcwBottomUiBean.Green = 0x00;
                        rgbcwBottomUiBean.Blue = 0x00;
                        rgbcwBottomUiBean.Level = 0x7d;
                        rgbcwBottomUiBean.speedSb = -1;

                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        rgbcwBottomUiBean.imageResOn = groupUiMap.onResId;
                        rgbcwBottomUiBean.name = groupEntity.getName();
                        rgbcwBottomUiBean.rightTvResId = R.string.save;

                        view.showCctDownlightPop(rgbcwBottomUiBean);
                    } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType)) {
                        switchBottomUiBean = new SwitchBottomUiBean();
                        switchBottomUiBean.modelId = groupEntity.getGid();
                        switchBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                        switchBottomUiBean.isLeftVisiable = false;
                        switchBottomUiBean.name = groupEntity.getName();

                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        switchBottomUiBean.imageResOn = groupUiMap.onResId;
                        switchBottomUiBean.rightTvResId = R.string.save;

                        view.showSwitchPop(switchBottomUiBean);

                    } else if (PopType.DIMMER.equals(popType)) {
                        dimmerBottomUiBean = new DimmerBottomUiBean();
                        dimmerBottomUiBean.modelId = groupEntity.getGid();
                        dimmerBottomUiBean.isOn = groupEntity.getGroupState().isOn;

                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        dimmerBottomUiBean.imageResOn = groupUiMap.onResId;
                        dimmerBottomUiBean.name = groupEntity.getName();
                        dimmerBottomUiBean.Level = 0x7d;
                        dimmerBottomUiBean.rightTvResId = R.string.save;
                        view.showDimmerPop(dimmerBottomUiBean);
                    } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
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
                        if(largeListItemUiBean != null){
                            powerpointBottomUiBean.leftLockOn = largeListItemUiBean.powerpointLeftLockOnOff;
                            powerpointBottomUiBean.leftPowerOn = largeListItemUiBean.powerpointLeftPowerOnOff;
                            powerpointBottomUiBean.rightLockOn = largeListItemUiBean.powerpointRightLockOnOff;
                            powerpointBottomUiBean.rightPowerOn = largeListItemUiBean.powerpointRightPowerOnOff;
                        }
                        view.showVertivalScoketPop(powerpointBottomUiBean);
                    }
                    else if (PopType.PPT.equals(popType)) {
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
                        if(largeListItemUiBean != null){
                            powerpointBottomUiBean.leftLockOn = largeListItemUiBean.powerpointLeftLockOnOff;
                            powerpointBottomUiBean.leftPowerOn = largeListItemUiBean.powerpointLeftPowerOnOff;
                            powerpointBottomUiBean.rightLockOn = largeListItemUiBean.powerpointRightLockOnOff;
                            powerpointBottomUiBean.rightPowerOn = largeListItemUiBean.powerpointRightPowerOnOff;
                        }
                        view.showPowerpointPop(powerpointBottomUiBean);

                    }
                    else if (PopType.CURTAIN.equals(popType)) {
                        curtainBottomUiBean = new CurtainBottomUiBean();

                        curtainBottomUiBean.modelId = groupEntity.getGid();

                        curtainBottomUiBean.isRightVisible = true;
                        curtainBottomUiBean.rightTvResId = R.string.save_cap;

                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        curtainBottomUiBean.imageResOn = groupUiMap.onResId;
                        curtainBottomUiBean.name = groupEntity.getName();
                        curtainBottomUiBean.step = 4;
                        view.showCurtainPop(curtainBottomUiBean);
                    } else if (PopType.TEMPERATURE.equals(popType)) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = groupEntity.getGid();

                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = groupUiMap.onResId;
                        thermostatBottomUiBean.rightTvResId = R.string.save_cap;
                        thermostatBottomUiBean.name = groupEntity.getName();

                        view.showThermostatPop(thermostatBottomUiBean);
                    } else if (PopType.TDS_1.equals(popType) || PopType.TDS_2.equals(popType) || PopType.TDS_3.equals(popType)) {
                        t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
                        t3DimmerBottomUiBean.modelId = groupEntity.getGid();
                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        t3DimmerBottomUiBean.imageResOn = groupUiMap.onResId;
                        t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
                        t3DimmerBottomUiBean.name = groupEntity.getName();
                        currentDeviceEntity = groupEntityDeviceEntities.get(0);

                        t3DimmerBottomUiBean.isSceneSchedule = true;
                        t3DimmerBottomUiBean.panelModeData = groupEntityDeviceEntities.get(0).getPanelModeData();
                        t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
                        t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
                        t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;

                        view.showT3DimmerPop(t3DimmerBottomUiBean, groupEntityDeviceEntities.get(0));
                    } else if (PopType.TSS_1.equals(popType) || PopType.TSS_2.equals(popType) || PopType.TSS_3.equals(popType)) {
                        t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
                        t3SwitchBottomUiBean.modelId = groupEntity.getGid();
                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());

                        t3SwitchBottomUiBean.imageResOn = groupUiMap.onResId;
                        t3SwitchBottomUiBean.rightTvResId = R.string.save_cap;
                        currentDeviceEntity = groupEntityDeviceEntities.get(0);

                        t3SwitchBottomUiBean.isSceneSchedule = true;
                        t3SwitchBottomUiBean.panelModeData = groupEntityDeviceEntities.get(0).getPanelModeData();
                        t3SwitchBottomUiBean.panelModeData.firstChannelEnabel = false;
                        t3SwitchBottomUiBean.panelModeData.secondChannelEnabel = false;
                        t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel = false;

                        view.showT3SwitchPop(t3SwitchBottomUiBean, groupEntityDeviceEntities.get(0));
                    }
                }));
    }

    @Override
    public void onCurtainStepOneTouchDownClick() {

        curtainBottomUiBean.curtainAction = 2;
        DataModel.sendData(currentListClick == 0 ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);

    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        DataModel.sendData(currentListClick == 0 ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);

    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        DataModel.sendData(currentListClick == 0 ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);

    }

    @Override
    public void onCurtainPauseClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
    }

    @Override
    public void onCurtainStepBeginClick() {

        if (MeshLibraryManager.checkAvailability(App.get().getApplicationContext())) {
            onCurtainStepBegin();
        } else {
            RxBus.get().toObservable(RxEvents.ReConnectSuccess.class).subscribe(this::reConnectSuccess);
            BlueTYUtils blueTYUtils = new BlueTYUtils(App.get().mActivity);
            blueTYUtils.enableBt();
        }
    }

    private void reConnectSuccess(RxEvents.ReConnectSuccess reConnectSuccess) {
        onCurtainStepBegin();
    }

    public void onCurtainStepBegin() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, true);
    }

    @Override
    public void onCurtainStepOneTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
    }

}
