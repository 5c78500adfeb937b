package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.DeviceEditUiBean;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.ui.fragments.device.DeviceEditFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;
import com.tuya.smart.sdk.bean.DeviceBean;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for a device grid split into left and right lists. bottomPopDataIndex indexes the list
 * chosen by isLeftData. Each command goes either through the gateway, when NortazoManager is online
 * with a gateway, or straight over the mesh.
 */
public class DeviceListPresenter implements GridViewpagerContract.Presenter {

    /**
     * Static, so every instance shares the same view reference.
     */
    private static GridViewpagerContract.View view;
    private Context mContext;
    private PirBottomUiBean pirBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();
    /**
     * The entity lists run parallel to the UI lists and are indexed by the same
     * bottomPopDataIndex.
     */
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();
    private int bottomPopDataIndex = 0;
    private View touchView = null;
    private LargeListItemUiBean uiBean = new LargeListItemUiBean();
    PublishSubject<Integer> delaySubject = PublishSubject.create();
    public boolean isLeftData = true;
    private DeviceEntity remoteDeviceEntity = null;
    DeviceEntity deviceEntity = null;
    private boolean isBindOrUnBind = false;
    private int panguUnSyncCount = 0;
    int indexFind=0;
    @Override
    public void onPirCtrlLinkTo() {
        if (!LUtils.isAdminCanDo(mContext))return;
        // Marks the bind flow. onPirCtrlDelete clears the flag.
        isBindOrUnBind = true;
        RxEvents.AddToSelectType selectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent selectTypeContent = new RxEvents.AddToSelectTypeContent();
        selectType.addToSelectTypeContent = selectTypeContent;
        selectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        selectTypeContent.entityIds = new ArrayList<>();
        selectTypeContent.dataIndex = bottomPopDataIndex;
        selectTypeContent.presenter = DeviceListPresenter.this;
        selectTypeContent.view = touchView;
        selectTypeContent.holePosition = 1;
        // The remote is always taken from the right-hand list, whatever isLeftData says.
        // bottomPopDataIndex must therefore be a valid index there, or get throws.
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        selectTypeContent.entityIds.add(remoteDeviceEntity.getDid());
        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(selectTypeContent), "device rb02 linkto");
    }


    @Override
    public void onPirCtrlDelete() {
        if (!LUtils.isAdminCanDo(mContext))return;
        isBindOrUnBind = false;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Index 1 is the same slot that onPirCtrlLinkTo opens with holePosition 1 and that is
        // cleared below. The delete is refused while its add-timer is enabled, but
        // remoteDeviceEntity has already been reassigned by then.
        if (pirBottomUiBean.addTimeSets.get(1).addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);
            return;
        }
        rb02.currentRemoteAction = 0;
        // Byte 1 (0x06) equals the count of bytes after it. The gateway path sends only bytes 3 to
        // 7 under dp "103", so it leaves out byte 2.
        byte[] deleteRc = {(byte) 0x9b, (byte) 0x06, (byte) 0x01, (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
        List<MulBindType> mls = remoteDeviceEntity.getMulBindMsg();
        MulBindType mls1 = mls.get(1);
        mls1.rc_index = (byte) 0;
        mls1.rc_index_bit = (byte) 0;
        mls1.dst_address = (byte) 0;
        startRb02PopTimeout(false);
        // With a gateway online the command goes only through the gateway and the method returns.
        // If the device has no gateway mapping, only "fail" is shown and nothing is sent over the
        // mesh either.
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if(deviceBean!=null){
                String values=BinaryUtils.bytesToHexString(new byte[]{deleteRc[3], deleteRc[4], deleteRc[5], deleteRc[6], deleteRc[7]});
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "103",values);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed",value+",error:"+errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else{
                ToastUtils.showToast(mContext,"fail");
            }
            return;
        }
        DataModel.sendData(remoteDeviceEntity.getHardwareId(), deleteRc, true);
    }

    @Override
    public void onT3DimmerStartSetting() {
        startSetting();
    }

    @Override
    public void onT3DimmerSwitch(boolean on, int ch, int level) {
        // Unlike startSetting, there is no bounds check here. An index outside the chosen list
        // throws.
        DeviceEntity cacheDeviceEntity=null ;
        if(isLeftData){
            cacheDeviceEntity= leftdatabaseEntitys.get(bottomPopDataIndex);
        }else{
            cacheDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        }
        final DeviceEntity deviceEntity=cacheDeviceEntity;
        byte dchannel = (byte) ch;
        byte dswitch = (byte) (on ? 1 : 0);
        // The pop-up's panel state is copied onto the entity before the update, so the stored row
        // matches what the pop-up shows.
        deviceEntity.setPanelModeData(t3DimmerBottomUiBean.panelModeData);
        // Byte 1 (0x05) equals the number of bytes after it. Byte 4 is 0x01 for a switch command,
        // with byte 5 carrying on/off. The level is cast to a byte, so only its low 8 bits
        // survive: 300 becomes 44.
        final byte[] toSend = {(byte) 0x51, (byte) 0x05, dchannel, (byte) 0x01, (byte) 0x01, dswitch, (byte) level};
        // The database write runs on the io scheduler, in parallel with the command sent below.
        // Upload happens only when LUtils.isRemote() is true. Keeping the subscription in
        // compositeDisposable lets it be disposed together with the others.
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity1 -> {
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(deviceEntity1);
                            }
                        })
        );
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                // The gateway payload drops the first two bytes and sends the remaining five as
                // hex under dp "105". For channel 2, on, level 80 the array is 51 05 02 01 01 01
                // 50, so the bytes sent are 02 01 01 01 50.
                String values=BinaryUtils.bytesToHexString(new byte[]{toSend[2], toSend[3], toSend[4], toSend[5], toSend[6]});
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "105",values);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed",value+",error:"+errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else{
                ToastUtils.showToast(mContext,"fail");
            }
            return;
        }
        DataModel.sendData(deviceEntity.getHardwareId(), toSend, false);
    }

    @Override
    public void onT3DimmerLevel(int ch, int level) {


        Log.e("onT3DimmerSwitch", "通道"+ch+",亮度："+level);
        DeviceEntity cacheDeviceEntity=null ;
        if(isLeftData){
            cacheDeviceEntity= leftdatabaseEntitys.get(bottomPopDataIndex);
        }else{
            cacheDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        }
        final DeviceEntity deviceEntity=cacheDeviceEntity;


        byte dchannel = (byte) ch;
        deviceEntity.setPanelModeData(t3DimmerBottomUiBean.panelModeData);
        // Same layout as the switch command, except byte 4 is 0x02 and byte 5 is fixed at 0x01, so
        // only the level in byte 6 changes the device.
        final byte[] toSend = {(byte) 0x51, (byte) 0x05, dchannel, (byte) 0x01, (byte) 0x02, (byte) 0x01, (byte) level};
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity1 -> {
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(deviceEntity1);
                            }
                        })
        );
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                String values=BinaryUtils.bytesToHexString(new byte[]{toSend[2], toSend[3], toSend[4], toSend[5], toSend[6]});
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "105",values);

                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else{
                ToastUtils.showToast(mContext,"fail");
            }
            return;
        }
        DataModel.sendData(deviceEntity.getHardwareId(), toSend, false);
    }

    @Override
    public void onT3SwitchStartSetting() {
        startSetting();
    }

    @Override
    public void onT3Switch(boolean open, int ch) {
        Log.e("onT3Switch", "通道"+ch+",开关："+open);
        DeviceEntity cacheDeviceEntity=null ;
        if(isLeftData){
            cacheDeviceEntity= leftdatabaseEntitys.get(bottomPopDataIndex);
        }else{
            cacheDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        }
        final DeviceEntity deviceEntity=cacheDeviceEntity;
        byte dchannel = (byte) ch;
        byte dswitch = (byte) (open ? 1 : 0);
        deviceEntity.setPanelModeData(t3SwitchBottomUiBean.panelModeData);
        // Plain switches reuse the dimmer frame with a level byte of 0.
        final byte[] toSend = {(byte) 0x51, (byte) 0x05, dchannel, (byte) 0x01, (byte) 0x01, dswitch,(byte) 0};
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity1 -> {
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(deviceEntity1);
                            }
                        })
        );
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                String values=BinaryUtils.bytesToHexString(new byte[]{toSend[2], toSend[3], toSend[4], toSend[5], toSend[6]});
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "105",values);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else{
                ToastUtils.showToast(mContext,"fail");
            }
            return;
        }
        DataModel.sendData(deviceEntity.getHardwareId(), toSend, false);
    }

    @Override
    public void onFindMe() {
        Log.e("onFindMe", "");
       final ConfirmDialog confirmDialog = new ConfirmDialog(App.get().mActivity);
       confirmDialog.show();
       confirmDialog.setCancelable(false);
       String findMeContent=App.get().mActivity.getString(R.string.find_me_data);
       // The first call offers find_me_data with a device_find button. Every later call shows
       // find_me_enabled with resume. The counter rises even when the dialog is cancelled, and
       // this class never resets it.
       if(indexFind>0){
           confirmDialog.setConfirmTitle(App.get().mActivity.getString(R.string.find_me_enabled));
           confirmDialog.setOk(App.get().mActivity.getString(R.string.resume));
       }else{
           confirmDialog.setConfirmTitle(findMeContent);
           confirmDialog.setOk(App.get().mActivity.getString(R.string.device_find));
       }
       indexFind++;
       confirmDialog.setCancel(App.get().mActivity.getString(R.string.cancel));
       confirmDialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
           @Override
           public void onOk() {
               confirmDialog.dismiss();
               findMeData();
           }
       });
        confirmDialog.setCancelListener(new ConfirmDialog.OnDialogCancelClickListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    private void findMeData() {
        DeviceEntity cacheDeviceEntity=null ;
        if(isLeftData){
            cacheDeviceEntity= leftdatabaseEntitys.get(bottomPopDataIndex);
        }else{
            cacheDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        }
        final DeviceEntity deviceEntity=cacheDeviceEntity;
        // Byte 1 (0x02) equals the number of bytes after it. On the gateway path dp "106" is
        // published with an empty value. An unmapped device gets no toast and no mesh fallback.
        byte[] findMe = {(byte) 0xb6, (byte) 0x02, (byte) 20, (byte) 0x00};
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "106","");
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
            return;
        }
        DataModel.sendData(deviceEntity.getHardwareId(), findMe, false);
    }

    private void startSetting() {
        if (!LUtils.isAdminCanDo(mContext))return;
        // The entity is looked up only while the field is null. Once set, later calls reuse it
        // even if bottomPopDataIndex has changed, because this class never clears it. If the index
        // is out of range, the field stays null and the edit fragment receives null.
        if (deviceEntity==null){
            if (isLeftData) {
                if (bottomPopDataIndex < leftdatabaseEntitys.size())
                    deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
            } else {
                if (bottomPopDataIndex < rightdatabaseEntitys.size())
                    deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
            }
        }

        DeviceEditUiBean deviceEditUiBean = new DeviceEditUiBean();
        deviceEditUiBean.presenter = this;
        deviceEditUiBean.setDeviceEntity(deviceEntity);
        deviceEditUiBean.devicePresenterView = touchView;
        deviceEditUiBean.dataIndex = bottomPopDataIndex;
        deviceEditUiBean.setPanguUnSyncCount(panguUnSyncCount);
        view.mStartFragment(
                DeviceEditFragment.newInstance(deviceEditUiBean), null);
    }

    private void onPower(boolean isOn, final DeviceEntity deviceEntity) {

        // the new power state is the opposite of the current one
        final int newPower = !isOn ? 1 : 0;
        // Example: isOn true gives newPower 0, which gives OFF.
        final PowerState Power = newPower != 0 ? PowerState.ON : PowerState.OFF;
        deviceEntity.setPower(newPower);


        final ProductType hardwareName = ProductType.getByName(deviceEntity.getHardwareName());
        // Dry contacts with a non-zero dry type ignore isOn. They are always driven ON and stored
        // with power 1, which overrides the value set above before the final update persists it.
        if (ProductType.DRY_CONTACT.equals(hardwareName) && deviceEntity.getDryType() != 0) {

            view.dialogPower(true);

            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }

            deviceEntity.setPower(1);
            if (LUtils.isAllowRemote()) {
                requestCloudPowerOnOff(true,deviceEntity);
            } else {
                PowerModel.setState(deviceEntity.getHardwareId(), PowerState.ON, true);
            }

        } else if (ProductType.DALI_DIMMER.equals(hardwareName) && uiBean.isDaliBindScene) {
            if(uiBean.isOn)return;
            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            // Emits the row index for subscribers of delaySubject.
            delaySubject.onNext(bottomPopDataIndex);
            if (LUtils.isAllowRemote()) {
                requestCloudPowerOnOff(newPower != 0,deviceEntity);
            } else {
                PowerModel.setState(deviceEntity.getHardwareId(), PowerState.ON, true);
            }
        } else if (ProductType.TEMPERATURE.equals(hardwareName)) {
            view.dialogPower(newPower != 0);
            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            deviceEntity.setPower(newPower);

            // The thermostat pop-up bean is built only once, from this entity. Later calls change
            // only isOn, so its other fields keep their first values.
            if (thermostatBottomUiBean == null) {
                thermostatBottomUiBean = new ThermostatBottomUiBean();
                thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                thermostatBottomUiBean.name = deviceEntity.getName();
                thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
                thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
                thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
                thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
                thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();
            }
            thermostatBottomUiBean.isOn = newPower != 0;
            thermostatDo(bottomPopDataIndex);
        } else {
            view.dialogPower(newPower != 0);
            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            deviceEntity.setPower(newPower);
            if (LUtils.isAllowRemote()) {
                if (ProductType.FAN.equals(hardwareName)) {
                    requestCloudPowerFun(newPower != 0,deviceEntity);
                } else {
                    requestCloudPowerOnOff(newPower != 0,deviceEntity);
                }
            } else {
                PowerModel.setState(deviceEntity.getHardwareId(), Power, true);
            }
        }
        if (ProductType.TEMPERATURE.equals(hardwareName)) {
            deviceEntity.setPower(newPower);
        }
        // On three-channel panels all three channel states follow the single power value.
        // getPanelModeData must not return null here.
        if (
                ProductType.TDS_1.equals(hardwareName) || ProductType.TDS_2.equals(hardwareName) || ProductType.TDS_3.equals(hardwareName)
                        || ProductType.TSS_1.equals(hardwareName) || ProductType.TSS_2.equals(hardwareName) || ProductType.TSS_3.equals(hardwareName)
        ) {
            PanelModeData panelModeData = deviceEntity.getPanelModeData();
            if (newPower != 0) {
                panelModeData.powerStateFirst = (byte) (1);
                panelModeData.powerStateSecond = (byte) (1);
                panelModeData.powerStateThird = (byte) (1);
            } else {
                panelModeData.powerStateFirst = 0;
                panelModeData.powerStateSecond = 0;
                panelModeData.powerStateThird = 0;
            }
        }

        // This runs after every branch except the early DALI return, so the stored power is
        // whatever the branch left.
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity1 -> {
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(deviceEntity1);
                            }
                        })
        );
    }

    private void requestCloudPowerOnOff(boolean nowIsOn, final DeviceEntity deviceEntity){
        // When not online with a gateway, or when the device is unmapped, nothing is sent and no
        // error is shown.
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                Log.e("Power","设备从网关点击："+deviceBean.getName()+",id:"+deviceBean.getDevId()+",parentID:"+deviceBean.getParentId());
                // dp "1" carries the boolean power state directly.
                final String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "1",nowIsOn);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed",value+",error:"+errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        }
    }

    private void requestCloudPowerFun(boolean nowIsOn, DeviceEntity deviceEntity){
        int lampSwitch = 0;
        byte fanSwitch = (byte) 0;
        byte flampLastSwitch = 0;
        if (nowIsOn) {
            // Turning on restores the fan speed as fanLastSwitch minus 1, so 3 gives 2. A value of
            // 0 or less gives 0. Turning off sends 00 00 00.
            if(deviceEntity.getFanLastSwitch()>0){
                fanSwitch = (byte) (deviceEntity.getFanLastSwitch()-1);
            }
            lampSwitch = 1;
            flampLastSwitch = 1;
            // The entity's lamp and fan flags change before publishing and are not rolled back on
            // error.
            deviceEntity.setLampSwitch(true);
            deviceEntity.setFanSwitch(true);
        } else {
            deviceEntity.setLampSwitch(false);
            deviceEntity.setFanSwitch(false);
        }
        // Unlike requestCloudPowerOnOff, this checks only for a device mapping, not the online or
        // gateway flags.
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
        if(deviceBean!=null){
            // The payload is three bytes, in the order lamp, fan speed, last-switch flag,
            // published under dp "104".
            String values= BinaryUtils.bytesToHexString(new byte[]{(byte)lampSwitch,fanSwitch,flampLastSwitch});
            final String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "104",values);
            Log.e("requestCloudPowerFun","设备从网关点击："+deviceBean.getName()+",id:"+deviceBean.getDevId()+",parentID:"+deviceBean.getParentId());
            NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                @Override
                public void onError(String errorCode) {
                    ToastUtils.showToast(mContext, errorCode);
                    Log.e("requestCloudPowerFun",value+","+errorCode);

                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }
}
