package com.galnorex.mesh.mvp.presenter;


import android.os.Bundle;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private AllModuleTypeSummaryContract.View view;
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private CurtainBottomUiBean curtainBottomUiBean;
    private int currentClickPosition = 0;
    private int currentListClick = 0;
    private DeviceEntity currentDeviceEntity = null;
    private int sn = 0;
    private FanControlItemBean fanControlItemBean;

    @Override
    public void onCurtainOpenClick() {
        curtainBottomUiBean.curtainAction = 1;
        if(currentListClick == 0) {
            if(GlobalBean.offLineMode){
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(),new byte[]{}, false);
                devices.get(currentClickPosition).isOn = true;
            } else {
                com.tuya.smart.sdk.bean.DeviceBean tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String productId = "";
                if (tuyaDevice != null) {
                    productId = tuyaDevice.getDevId();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("105", "02");
                linkedHashMap.put("101", tuyaDevice.getParentId());
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(tuyaDevice.productId,"105","02");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(tuyaDevice.getDevId(),  command, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(),new byte[]{}, false);
                }
                devices.get(currentClickPosition).isOn = true;
            }

        } else {
            if(GlobalBean.offLineMode){
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(),new byte[]{}, false);
                groups.get(currentClickPosition).isOn = true;
            } else {
                com.tuya.smart.sdk.bean.GroupBean tuyaGroup = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (tuyaGroup != null) {
                    tuyaGroup.getCategory();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("105", "02");
                linkedHashMap.put("101", tuyaGroup.getDeviceBeans().get(0).productId);
                String command = KxDevice.getCommandsByDps(tuyaGroup.getDeviceBeans().get(0).productId,"105","02");
                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),tuyaGroup, command, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway){

                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(),new byte[]{}, false);
                }
                groups.get(currentClickPosition).isOn = true;
            }

        }
    }

    @Override
    public void onCurtainP25Click() {
        curtainBottomUiBean.curtainAction = 5;
        LightModel.setLevel(currentListClick==0? deviceEntities.get(currentClickPosition).getHardwareId():groupEntities.get(currentClickPosition).getGid(), (int)Math.round(255 * 0.75),true);

    }
    @Override
    public void onCurtainP50Click() {
        curtainBottomUiBean.curtainAction = 4;
        LightModel.setLevel(currentListClick==0? deviceEntities.get(currentClickPosition).getHardwareId():groupEntities.get(currentClickPosition).getGid(), (int)Math.round(255 * 0.5),true);


    }
    @Override
    public void onCurtainP75Click() {
        curtainBottomUiBean.curtainAction = 3;
        LightModel.setLevel(currentListClick==0? deviceEntities.get(currentClickPosition).getHardwareId():groupEntities.get(currentClickPosition).getGid(), (int)Math.round(255 * 0.25),true);

    }

    @Override
    public void onCurtainStartSetting() {
        if(currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            boolean isOn = curtainBottomUiBean.curtainAction == 1?true:(curtainBottomUiBean.curtainAction==2?false:false);
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
            onActionTriggerSetting(3,isOn,deviceEntity.getDid(),deviceEntity.getName(), devices.get(currentClickPosition).imageResOn,1,0);
        } else if(currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            boolean isOn = curtainBottomUiBean.curtainAction == 1?true:(curtainBottomUiBean.curtainAction==2?false:false);
            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(3,isOn,groupEntity.getGid(),groupEntity.getName(), groups.get(currentClickPosition).imageResOn,2,0);
        } else if(currentListClick == 2) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isOn = curtainBottomUiBean.curtainAction == 1?true:(curtainBottomUiBean.curtainAction==2?false:false);
            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(3,isOn,roomEntity.getRid(),roomEntity.getName(), rooms.get(currentClickPosition).imageResOn,3,0);
        }
    }

    @Override
    public void onFanControlStartSetting() {
        if(currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            boolean isOn = fanControlItemBean.isOn;
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
            onActionTriggerSetting(2,fanControlItemBean.isOn,deviceEntity.getDid(),deviceEntity.getName(), devices.get(currentClickPosition).imageResOn,1,0);
        } else if(currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            boolean isOn = fanControlItemBean.isOn;
            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(2,fanControlItemBean.isOn,groupEntity.getGid(),groupEntity.getName(), groups.get(currentClickPosition).imageResOn,2,0);
        } else if(currentListClick == 2 ) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isOn = fanControlItemBean.isOn;
            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(2,fanControlItemBean.isOn,roomEntity.getRid(),roomEntity.getName(), rooms.get(currentClickPosition).imageResOn,3,0);
        }

    }

    @Override
    public void onLightSwitchSetting(boolean isOn) {
        DeviceEntity deviceEntity = null;
        if(currentListClick == 0) {
            deviceEntity = deviceEntities.get(currentClickPosition);
        } else {
            deviceEntity = getDeviceEntityByGid(groupEntities.get(currentClickPosition));
        }
        fanControlItemBean.isOn = !isOn;                              //lightSwitch
        int lightSwitch = 0;
        if(!fanControlItemBean.isOn) {
            deviceEntity.setLampSwitch(false);
            deviceEntity.eveD2 = 0;
            lightSwitch = 0;
        } else {
            deviceEntity.setLampSwitch(true);
            deviceEntity.eveD2 = 1;
            lightSwitch = 1;
        }
        deviceEntity.eveType = 20;
        int fanSwitch = 0;
        int fanLevel = 0;
        if(fanControlItemBean.speedVlaue == 0) {
            deviceEntity.eveD0 = 0;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(false);
            fanSwitch = 0;
            fanLevel = 0;
        } else if(fanControlItemBean.speedVlaue == 1){
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            fanSwitch = 1;
            fanLevel = 0;
        } else if(fanControlItemBean.speedVlaue == 2) {
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 1;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            fanSwitch = 1;
            fanLevel = 1;
        } else if(fanControlItemBean.speedVlaue == 3) {
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 2;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            fanSwitch = 1;
            fanLevel = 2;
        } else {
            deviceEntity.eveD0 = 0;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(false);
            fanSwitch = 0;
            fanLevel = 0;
        }
        //0x9c 0x05 0x01
        //D0:[1,0]、D1:[1,0,2]、D2:[1,0]
        byte[] data = new byte[]{
                (byte) 0x9c,
                (byte) 0x05,
                (byte) 0x01,
                (byte) fanSwitch,
                (byte) fanLevel,
                (byte) lightSwitch,
                (byte) (++sn)
        };

        int hardwareId = 0;
        if(currentListClick == 0) {
            hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardwareId = groupEntities.get(currentClickPosition).getGid();
        }
        if(currentListClick == 0) {
            if(GlobalBean.offLineMode){
                DataModel.sendData(hardwareId,data, false);
                fanControlItemBean.hardwareId = hardwareId;
            } else {

                com.tuya.smart.sdk.bean.DeviceBean tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String productId = "";
                if (tuyaDevice != null) {
                    productId = tuyaDevice.getDevId();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                String strND = BinaryUtils.bytesToHexString(new byte[]{(byte)fanSwitch,(byte)fanLevel,(byte) lightSwitch});
                linkedHashMap.put("104", strND);
                linkedHashMap.put("101","");
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(tuyaDevice.productId,"104",strND);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(tuyaDevice.getDevId(),  command, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(hardwareId,data, false);
                }
                fanControlItemBean.hardwareId = hardwareId;
            }

        } else {
            if(GlobalBean.offLineMode){
                DataModel.sendData(hardwareId,data, false);
                fanControlItemBean.hardwareId = hardwareId;
            } else {
                GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                GroupBean tuyaGroup = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntity.getName());
                if (tuyaGroup != null) {
                    tuyaGroup.getCategory();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                String strND = BinaryUtils.bytesToHexString(new byte[]{(byte)fanSwitch,(byte)fanLevel,(byte) lightSwitch});
                linkedHashMap.put("104", strND);
                linkedHashMap.put("101","");
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(tuyaGroup.getDeviceBeans().get(0).productId,"104",strND);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),tuyaGroup, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(hardwareId,data, false);
                }
                fanControlItemBean.hardwareId = hardwareId;
            }

        }
    }

    @Override
    public void onFanSwitchSetting(int speedValue) {
        int lightSwitch = 0;
        if(fanControlItemBean.isOn){
            lightSwitch = 1;
        } else {
            lightSwitch = 0;
        }
        fanControlItemBean.speedVlaue = speedValue;
        int fanSwitch = 0;
        int fanLevel = 0;
        if(speedValue == 0){
            fanControlItemBean.funSwitch = false;
            fanSwitch = 0;
            fanLevel = 0;
        } else if(speedValue == 1){
            fanControlItemBean.funSwitch = true;
            fanSwitch = 1;
            fanLevel = 0;
        } else if(speedValue == 2) {
            fanControlItemBean.funSwitch = true;
            fanSwitch = 1;
            fanLevel = 1;
        } else if(speedValue == 3) {
            fanControlItemBean.funSwitch = true;
            fanSwitch = 1;
            fanLevel = 2;
        } else {
            fanControlItemBean.funSwitch = false;
            fanSwitch = 0;
            fanLevel = 0;
        }
        //0x9c 0x05 0x01
        //D0:[1,0]、D1:[1,0,2]、D2:[1,0]
        byte[] data = new byte[]{
                (byte) 0x9c,
                (byte) 0x05,
                (byte) 0x01,
                (byte) fanSwitch,
                (byte) fanLevel,
                (byte) lightSwitch,
                (byte) (++sn)
        };

        int hardwareId = 0;
        if(currentListClick == 0) {
            hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardwareId = groupEntities.get(currentClickPosition).getGid();
        }
        if(currentListClick == 0) {
            if(GlobalBean.offLineMode){
                DataModel.sendData(hardwareId,data, false);
                fanControlItemBean.hardwareId = hardwareId;
            } else {

                com.tuya.smart.sdk.bean.DeviceBean tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String productId = "";
                if (tuyaDevice != null) {
                    productId = tuyaDevice.getDevId();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                String strND = BinaryUtils.bytesToHexString(new byte[]{(byte)fanSwitch,(byte)fanLevel,(byte) lightSwitch});
                linkedHashMap.put("104", strND);
                linkedHashMap.put("101",tuyaDevice.getParentId());
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(tuyaDevice.productId,"104",strND);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(tuyaDevice.getDevId(),  command, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(hardwareId,data, false);
                }
                fanControlItemBean.hardwareId = hardwareId;
            }

        } else {
            if(GlobalBean.offLineMode){
                DataModel.sendData(hardwareId,data, false);
                fanControlItemBean.hardwareId = hardwareId;
            } else {

                GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                GroupBean tuyaGroup = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntity.getName());
                if (tuyaGroup != null) {
                    tuyaGroup.getCategory();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                String strND = BinaryUtils.bytesToHexString(new byte[]{(byte)fanSwitch,(byte)fanLevel,(byte) lightSwitch});
                linkedHashMap.put("104", strND);
                linkedHashMap.put("101",tuyaGroup.getDeviceBeans().get(0).productId);
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(tuyaGroup.getDeviceBeans().get(0).productId,"104",strND);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),tuyaGroup, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(hardwareId,data, false);
                }
                fanControlItemBean.hardwareId = hardwareId;
            }

        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        if(meshResponseEvent == null) {
            return;
        }
        Bundle bundle = meshResponseEvent.data;
        switch(meshResponseEvent.what){
            case LIGHT_STATE:

                int did = bundle.getInt("DeviceIdSrc");
                if(currentDeviceEntity != null) {
                    if(did == currentDeviceEntity.getHardwareId()) {
                        if(ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                            fanControlPowerState(bundle);
                        } else if(ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))){
                            switchPowerState(bundle);
                        }
                    }
                }


                break;
            case DATA_RECEIVE_BLOCK:

                int deviceIdSrc = meshResponseEvent.data.getInt("DeviceIdSrc");
                byte[] DatagramOctets = meshResponseEvent.data.getByteArray("DatagramOctets");
                if(currentDeviceEntity != null) {
                    if(deviceIdSrc == currentDeviceEntity.getHardwareId()) {
                        if(ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName())) && DatagramOctets[0] == (byte) 0x9d) {
                            fanControlStateMsg(bundle);
                        } else if(ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))){
                            switchStateMsg(bundle);
                        } else if(currentDeviceEntity.getHardwareName().equals("")) {
                            // devices without a hardware name are handled as curtains
                            curtainMsg(bundle);
                        }
                    }
                }


                break;
        }
    }

    private void curtainMsg(Bundle bundle){
        byte[] data = bundle.getByteArray("DatagramOctets");
        int did = bundle.getInt("DeviceIdSrc");
        if(data[1] == (byte)0x02 && data[2] == (byte)0x05) {
            if(curtainBottomUiBean == null){
                return;
            }
            if(did == currentDeviceEntity.getHardwareId()) {
                if(data[3] == 1) {
                    curtainBottomUiBean.step = 1;
                    view.curtainUpdateStep();
                } else if(data[3] == 2) {
                    curtainBottomUiBean.step = 2;
                    view.curtainUpdateStep();
                } else if(data[3] == 3) {
                    curtainBottomUiBean.step = 3;
                    view.curtainUpdateStep();
                } else if(data[3] == (byte)0xFF) {
                    curtainBottomUiBean.step = 4;
                    view.curtainUpdateStep();
                    currentDeviceEntity.setConfig(true);
                    DeviceRepository.getInstance().update(currentDeviceEntity).subscribeOn(Schedulers.io()).subscribe();
                }

            }
        }

    }

    private void switchPowerState(Bundle bundle) {
        int Power = bundle.getInt("Power");
        DeviceEntity deviceEntity = currentDeviceEntity;
        deviceEntity.setPower(Power);
        view.observeSwitchlDeviceUpdates(deviceEntity);
        compositeDisposable.add(DeviceRepository.getInstance()
                .createOrUpdate(deviceEntity)
                .subscribe());
    }

    private void switchStateMsg(Bundle bundle){
        byte[] data = bundle.getByteArray("DatagramOctets");
        DeviceEntity deviceEntity = currentDeviceEntity;
        if(data!= null && data.length>4) {
            if(data[4] == 1) {
                deviceEntity.setPower(1);
            } else {
                deviceEntity.setPower(0);
            }
        }
        view.observeSwitchlDeviceUpdates(deviceEntity);
        compositeDisposable.add(DeviceRepository.getInstance()
                .createOrUpdate(deviceEntity)
                .subscribe());
    }

}
