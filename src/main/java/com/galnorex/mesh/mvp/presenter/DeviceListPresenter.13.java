package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.bean.DeviceBean;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private static GridViewpagerContract.View view;


    private TouchPanelControlUiBean touchPanelControlUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList();
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();


    private int bottomPopDataIndex = 0;

    private Context mContext;



    @Override
    public void onTouchPanelCtrlDelete() {

        if (!LUtils.isAdminCanDo(mContext)) return;
        isBindOrUnBind = false;
        // A hole cannot be deleted while its add-timer is enabled. The user has to switch the
        // timer off first.
        if (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);

            return;
        }
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;


        rb02.currentRemoteAction = 0;
        startRb02PopTimeout(false);
        // The second byte equals the number of bytes after it: 8 - 2 = 6. This holds for every
        // frame here (0xb6 frames: 10 - 2 = 8; thermostat: 9 - 2 = 7), so keep it in step if a
        // frame grows.
        byte[] data = new byte[]{(byte) 0x9b, 0x06, 0x01, 0, 0, 0, 0, 0};

        int position = touchPanelControlUiBean.settingHole;
        // Triollo models address their buttons after the first six holes
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (ProductType.TRIOLLO_CCT.equals(productType) || ProductType.TRIOLLO_RGB.equals(productType) || ProductType.TRIOLLO_RGBW.equals(productType)) {
            position = position + 6;
        }
        // For touch panels, byte 3 holds a 1-based button number. Triollo models shift it by six
        // first, so hole 0 goes out as 7 and hole 2 as 9. R5sbh frames put the 0-based hole index
        // here, with no +1.
        data[3] = (byte) (position + 1);


        // The binding slot is indexed by the raw settingHole, not the Triollo-shifted position. It
        // is cleared locally before any command goes out, on every route.
        List<MulBindType> mulBindMsg = deviceEntity.getMulBindMsg();

        mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index = 0;
        mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index_bit = 0x00;
        mulBindMsg.get(touchPanelControlUiBean.settingHole).dst_address = 0x00;
        mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyBind = false;
        // With a gateway online, the command goes through the gateway by node ID. Otherwise it
        // goes straight over the mesh. If the node is not in the gateway list, only a "fail" toast
        // is shown and no mesh send happens.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device1 = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (device1 != null) {
                // On the gateway route, the timeout and the tip are dropped as soon as the device
                // is found, before the publish result arrives.
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                {
                    // The gateway gets data[3..7] under dp "103". Header bytes 0 to 2 are not
                    // sent.
                    String hex = BinaryUtils.bytesToHexString(new byte[]{data[3], data[4], data[5], data[6], data[7]});
                    final String value = KxDevice.getCommandsByDps(device1.getProductId(), "103", hex);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(device1.getDevId(), value, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorMessage) {
                            rb02.cancelTimeOut();
                            view.hideRb02Tip();
                            ToastUtils.showToast(mContext, errorMessage);
                            Log.e("executeDevice failed", value + ",error:" + errorMessage);
                        }
                    });
                }
            } else {
                rb02.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(deviceEntity.getHardwareId(), data, true);
        }

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isChecked) {
        if (!LUtils.isAdminCanDo(mContext)) return;
        pirAction.currentRemoteAction = 2;

        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;


        byte[] data = new byte[]{(byte) 0xb6, 0x08, 0x01, 0, 0, 0x00, 0x00, 0x00, 0x00, 0x00};
        int position = touchPanelControlUiBean.settingHole;
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (ProductType.TRIOLLO_CCT.equals(productType) || ProductType.TRIOLLO_RGB.equals(productType) || ProductType.TRIOLLO_RGBW.equals(productType)) {
            position = position + 6;
        }
        // The tmp fields are reset to the saved values, so a later save starts from what this call
        // sends.
        touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpHour = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).hour;
        touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpMinute = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).minute;
        touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpAddTimerOnOff = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerOnOff;
        data[3] = (byte) (position + 1);
        data[4] = (byte) (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).hour);
        data[5] = (byte) (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).minute);
        data[7] = (byte) (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerOnOff);


        remoteAddTimerEnabled = isChecked;
        if (isChecked) {
            data[8] = 0x01;
        } else {
            data[8] = 0x00;
        }

        // The 15 timeout starts before routing. It is cancelled again on the gateway path once the
        // device is found.
        pirAction.startTimeOut(deviceEntity, data, 15);
        view.showRb02Tip(false);


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device1 = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (device1 != null) {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                {
                    String hex = BinaryUtils.bytesToHexString(new byte[]{data[3], data[4], data[5], data[6], data[7],
                            data[8], data[9]});
                    final String value = KxDevice.getCommandsByDps(device1.getProductId(), "104", hex);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(device1.getDevId(), value, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorMessage) {
                            pirAction.cancelTimeOut();
                            view.hideRb02Tip();
                            ToastUtils.showToast(mContext, errorMessage);
                            Log.e("executeDevice failed", value + ",error:" + errorMessage);
                        }
                    });
                }
            } else {
                ToastUtils.showToast(mContext, "fail");
            }

        } else {
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        }

    }

    @Override
    public void onR5sbhStartSetting() {
        startSetting();
    }

    @Override
    public void onR5sbhAddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }
        // Exactly six timer sets are required, because settingHole indexes them directly as 0 to
        // 5.
        if (r5bshControlUiBean == null || r5bshControlUiBean.addTimeSets == null || r5bshControlUiBean.addTimeSets.size() != 6) {
            return;
        }
        // A timer of 00:00 is rejected before anything is sent.
        if (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpHour == 0 && r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpMinute == 0) {
            ToastUtils.showToast(R.string.time_can_not_be_zero);
            return;
        }
        pirAction.currentRemoteAction = 1;
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);

        byte[] data = new byte[]{(byte) 0xb6, 0x08, 0x01, 0x00, 0, 0x00, 0x00, 0x00, 0x00, 0x00};
        // position = 0, 1, 2, 3, 4, 5
        data[3] = (byte) (r5bshControlUiBean.settingHole);
        // The save sends the edited tmp values, but takes the enable flag from the stored
        // addTimerEnable.
        data[4] = (byte) r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpHour;
        data[5] = (byte) r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpMinute;
        data[7] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpAddTimerOnOff);
        data[8] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerEnable);
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);


        Log.e("request", "data:" + BinaryUtils.bytesToHexString(data));
        pirAction.startTimeOut(deviceEntity, data, 15);
        view.showRb02Tip(true);


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device1 = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (device1 != null) {

                String hex = BinaryUtils.bytesToHexString(new byte[]{data[3], data[4], data[5], data[6], data[7],
                        data[8], data[9]});
                final String value = KxDevice.getCommandsByDps(device1.getProductId(), "104", hex);
                NortazoManager.getInstance(mContext).publishDpsByDevice(device1.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String errorMessage) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                    }
                });

            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), data, false);
        }

    }

    @Override
    public void onR5sbhCtrlLinkTo() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }
        // Marks the pending remote action as a bind. The delete handlers set it to false.
        isBindOrUnBind = true;
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;

        // The selection screen receives this presenter, the touch view, the list index and the
        // hole. entityIds holds only this device's did.
        final RxEvents.AddToSelectType addSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        final RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addSelectType.addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        addSelectType.addToSelectTypeContent.entityIds = new ArrayList();
        addSelectType.addToSelectTypeContent.dataIndex = bottomPopDataIndex;
        addSelectType.addToSelectTypeContent.presenter = this;
        addSelectType.addToSelectTypeContent.view = touchView;
        addSelectType.addToSelectTypeContent.holePosition = r5bshControlUiBean.settingHole;

        addToSelectTypeContent.entityIds.add(deviceEntity.getDid());
        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addSelectType.addToSelectTypeContent), "device rb02 linkto");
    }

    @Override
    public void onR5sbhCtrlDelete() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        isBindOrUnBind = false;
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }
        // As with touch panels, deleting is refused while this hole's add-timer is enabled.
        if (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);
            return;
        }
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;
        rb02.currentRemoteAction = 0;
        startRb02PopTimeout(true);

        byte[] data = new byte[]{(byte) 0x9b, 0x06, 0x01, 0, 0, 0, 0, 0};

        // R5sbh holes go out 0-based, with no Triollo-style offset.
        data[3] = (byte) (r5bshControlUiBean.settingHole);

        List<MulBindType> mulBindMsg = deviceEntity.getMulBindMsg();

        mulBindMsg.get(r5bshControlUiBean.settingHole).rc_index = 0;
        mulBindMsg.get(r5bshControlUiBean.settingHole).rc_index_bit = 0x00;
        mulBindMsg.get(r5bshControlUiBean.settingHole).dst_address = 0x00;
        mulBindMsg.get(r5bshControlUiBean.settingHole).isAlreadyBind = false;
        Log.e("request", "data:" + BinaryUtils.bytesToHexString(data));
        // R5sbh delete is always sent over the mesh and has no gateway route. The Bluetooth check
        // above is therefore a precondition.
        DataModel.sendData(deviceEntity.getHardwareId(), data, true);
    }

    @Override
    public void onR5sbhAddTimerEnableClick(boolean isChecked) {
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }
        pirAction.currentRemoteAction = 2;

        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;

        byte[] data = new byte[]{(byte) 0xb6, 0x08, 0x01, 0, 0, 0x00, 0x00, 0x00, 0x00, 0x00};
        int position = r5bshControlUiBean.settingHole;

        r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpHour = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).hour;
        r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpMinute = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).minute;
        r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpAddTimerOnOff = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerOnOff;
        data[3] = (byte) (position);
        data[4] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).hour);
        data[5] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).minute);
        data[7] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerOnOff);

        remoteAddTimerEnabled = isChecked;
        if (isChecked) {
            data[8] = 0x01;
        } else {
            data[8] = 0x00;
        }
        Log.e("request", "data:" + BinaryUtils.bytesToHexString(data));

        pirAction.startTimeOut(deviceEntity, data, 15);
        view.showRb02Tip(true);
        // The R5sbh enable toggle also has no gateway route and always goes straight over the
        // mesh.
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
    }

    @Override
    public void onThermostatSetting() {
        startSetting();
    }

    @Override
    public void onThermostatPower(boolean powerOn) {
        // The argument is the current state. The inverted value is used for the dialog, the entity
        // (1 = on, 0 = off) and the bean.
        view.dialogPower(!powerOn);
        deviceEntity.setPower(!powerOn ? 1 : 0);

        // The bean is filled from the entity only on first use. Later calls keep its values and
        // change only isOn.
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
        thermostatBottomUiBean.isOn = !powerOn;


        thermostatDo(bottomPopDataIndex);
    }

    @Override
    public void onThermostatTargetTempSet(int setTemp) {
        thermostatDo(bottomPopDataIndex);
    }

    @Override
    public void onThermostatMode(int mode) {
        thermostatDo(bottomPopDataIndex);
    }
    @Override
    public void onThermostatFanSpeed(int level) {
        thermostatDo(bottomPopDataIndex);
    }

    private void thermostatDo(int postion) {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        int mode = 0;
        byte[] data = new byte[9];
        // This is a 9-byte frame. Byte 1 (7) counts the bytes that follow, and data[8] carries the
        // counter.
        data[0] = (byte) 0x9e;
        data[1] = (byte) 0x07;
        data[2] = (byte) 0x01;
        data[3] = (byte) 0x01;
        // the device swaps the meaning of modes 1 and 2
        mode = thermostatBottomUiBean.modeBottomSelect;
        if (mode == 1) {
            mode = 2;
        } else if (mode == 2) {
            mode = 1;
        }
        // Power sits in bit 0 and the mode in the bits above it, after the 1/2 swap. Example: UI
        // mode 1 with power on becomes mode 2, so 1 + 2 * 2 = 0x05. UI mode 0 with power off gives
        // 0x00.
        data[4] = (byte)((thermostatBottomUiBean.isOn ? 0x01 : 0x00) + mode * 2);
        // The target temperature goes out big-endian over two bytes, high byte first. Example: 250
        // gives 0x00, 0xFA. Only the low 16 bits survive.
        data[5] = (byte) (thermostatBottomUiBean.targetTemperature >> 8);
        data[6] = (byte) (thermostatBottomUiBean.targetTemperature & 0xff);
        data[7] = (byte) (thermostatBottomUiBean.fanSpeedBottomSelect);
        LargeListItemUiBean largeListItemUiBean = new LargeListItemUiBean();
        // The counter comes from whichever list is active, so left and right items keep separate
        // counts.
        if (isLeftData) {
           largeListItemUiBean = leftuidatas.get(bottomPopDataIndex);
        } else {
            largeListItemUiBean = rightuidatas.get(bottomPopDataIndex);
        }
        // Each list item keeps its own request counter, wrapped from 255 back to 0 so it fits the
        // single unsigned byte in data[8]. For example, 255 + 1 goes out as 0.
        largeListItemUiBean.thermostatReq ++;
        if (largeListItemUiBean.thermostatReq > 255) {
            largeListItemUiBean.thermostatReq = 0;
        }
        data[8] = (byte) (largeListItemUiBean.thermostatReq);
        Log.e("thermostatDo", BinaryUtils.bytesToHexString(data));
        // The entity is written on the io scheduler before either send starts, whatever the send's
        // outcome. The upload happens only when LUtils.isRemote() is true. The disposable is
        // tracked in compositeDisposable.
        compositeDisposable.add(
                DeviceRepository.getInstance()
                        .update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(c -> {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(c);
                            }
                        })
        );
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device1 = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (device1 != null) {
                Log.e("温控器", "设备从网关点击：" + device1.getName() + ",id:" + device1.getDevId() + ",parentID:" + device1.getParentId());
                // The gateway path sends only bytes 4 to 7 (power/mode, temperature, fan speed) as
                // dp "104". The header and the counter byte are used on the mesh path only.
                String hex = BinaryUtils.bytesToHexString(new byte[]{data[4], data[5], data[6], data[7]});
                final String value = KxDevice.getCommandsByDps(device1.getProductId(), "104", hex);
                NortazoManager.getInstance(mContext).publishDpsByDevice(device1.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(mContext, errorMessage);
                        Log.e("executeDevice failed", value + ",error:" + errorMessage);
                    }
                });
            } else {
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }
        } else {
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
            // This emits only after a direct mesh send. The gateway path never feeds this subject.
            thermostatSeqDebounceSubject.onNext(0);
        }
    }

    /**
     * This emits 0 once for each direct mesh thermostat send.
     */
    PublishSubject<Integer> thermostatSeqDebounceSubject = PublishSubject.create();

    @Override
    public void topSortClick() {
        view.topSort();
    }

    public boolean isLeftData = true;
    private DeviceEntity remoteDeviceEntity = null;
    private TouchPanelControlUiBean r5bshControlUiBean;
    DeviceEntity deviceEntity = null;
    private View touchView = null;
    private boolean isBindOrUnBind = false;
    boolean remoteAddTimerEnabled = false;
 }
