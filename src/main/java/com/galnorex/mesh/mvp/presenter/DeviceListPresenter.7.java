package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rb02BottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.StringUtils;
import com.tuya.smart.sdk.bean.DeviceBean;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * This presenter handles the device list bottom popups. Each action updates the selected
 * DeviceEntity, saves it, and sends the command through the gateway when online with one, or over
 * the mesh otherwise.
 */
public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    /**
     * This list is static, so every presenter instance shares it.
     */
    static final ArrayList<DeviceEntity> allDatabaseEntitys = new ArrayList<>();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    /**
     * Rows for the left column. leftuidatas must stay index-aligned with this list, because both
     * are read with bottomPopDataIndex.
     */
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();
    private View touchView = null;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * This is static, so the view last assigned is the one every instance uses.
     */
    private static GridViewpagerContract.View view;
    private Context mContext;
    /**
     * Selects whether bottomPopDataIndex refers to the left or the right list.
     */
    public boolean isLeftData = true;//左右两个item
    /**
     * This is valid only as an index into the list the current popup was opened from.
     */
    private int bottomPopDataIndex = 0;//对应position
    private DeviceEntity remoteDeviceEntity = null;//rb02使用
    /**
     * This is true for a link-to and false for a delete.
     */
    private boolean isBindOrUnBind = false;


    @Override
    public void onRb02StartSetting() {
        startSetting();
    }


    @Override
    public void onRb02LinkTo() {
        // Non-admin users return silently, with no message.
        if(!LUtils.isAdminCanDo(mContext)){
            return;
        }
        // The flow continues when Bluetooth is on or when deviceEntity is an AC_RB02. Otherwise it
        // only asks the user to enable Bluetooth.
        if(BleMeshManager.getInstance().isBleEnabled() || ProductType.AC_RB02.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
            isBindOrUnBind = true;
            RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
            RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
            addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
            addToSelectType.addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
            addToSelectType.addToSelectTypeContent.entityIds = new ArrayList<>();
            addToSelectType.addToSelectTypeContent.dataIndex = bottomPopDataIndex;
            addToSelectType.addToSelectTypeContent.presenter = DeviceListPresenter.this;
            addToSelectType.addToSelectTypeContent.view = touchView;
            // The selected row is kept in remoteDeviceEntity for later steps. The id list holds
            // only its did.
            remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
            addToSelectType.addToSelectTypeContent.entityIds.add(remoteDeviceEntity.getDid());
            view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto");
        }else {
            BleMeshManager.getInstance().requestEnableBle(true);
        }


    }
    @Override
    public void onRb02Delete() {
        if(!LUtils.isAdminCanDo(mContext)){
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Deletion is refused while addTimerEnable is 1. remoteDeviceEntity has already been
        // updated by this point, even on refusal.
        if (rb02BottomUiBean.addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);
            return;
        }
        isBindOrUnBind = false;
        // The command proceeds when Bluetooth is on or when deviceEntity is an AC_RB02. Otherwise
        // it only asks the user to enable Bluetooth.
        if(BleMeshManager.getInstance().isBleEnabled() || ProductType.AC_RB02.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
            rb02.currentRemoteAction = 0;
            // A REMOTE device gets the remote variant of the tip. Every other type gets the
            // default one.
            if (ProductType.REMOTE.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))) {
                startRb02PopTimeout(true);
            } else {
                startRb02PopTimeout(false);
            }

            byte[] customData = new byte[]{
                    (byte) 0x9B,
                    0x06,
                    0x01,
                    0x01,
                    0x00,
                    0x00, (byte) 0x00, (byte) 0x00
            };
            // The gateway route is taken only when the app is online, a gateway exists and the
            // selected row is an AC_RB02. All other cases go over the mesh with customData.
            if(NortazoManager.isOnline && NortazoManager.isHaveGateway && ProductType.AC_RB02.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))){
                String nodeID=LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null){

                    // The gateway receives only bytes 3 to 7 of customData. The first three bytes
                    // go out only on the mesh path.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{customData[3], customData[4], customData[5], customData[6], customData[7]});
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "103", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            // On failure, the tip is hidden and the error shown, so the popup does
                            // not stay up waiting.
                            pirAction.cancelTimeOut();
                            view.hideRb02Tip();
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }else{
                    // No gateway device matches this node id, so nothing is sent. The tip is
                    // dismissed immediately.
                    pirAction.cancelTimeOut();
                    view.hideRb02Tip();
                    ToastUtils.showToast( mContext, "fail");
                }
            }else{
                // The mesh send uses the true flag here. The fan and dry-contact sends pass false.
                DataModel.sendData(remoteDeviceEntity.getHardwareId(),customData,true);
                startCheckACRb02VersionTimeout(remoteDeviceEntity,customData);
            }

        }else{
            BleMeshManager.getInstance().requestEnableBle(true);
        }



    }
    /**
     * This must be set before onRb02Delete runs, since it is read without a null check.
     */
    private Rb02BottomUiBean rb02BottomUiBean;

    @Override
    public void onLightSwitchSetting(boolean isCheck) {
        if(fanControlItemBean!=null) {
            int lampOn = 0;
            DeviceEntity entity = leftdatabaseEntitys.get(bottomPopDataIndex);
            // This reads the state before the toggle. lampOn and the saved lamp switch are the
            // new, inverted state.
            if (fanControlItemBean.isOn) {
                lampOn = 0;
                entity.setLampSwitch(false);
            } else {
                lampOn = 1;
                entity.setLampSwitch(true);
            }

            // The popup bean and the list item at the same index are flipped together, so both
            // show the new lamp state.
            fanControlItemBean.isOn = !fanControlItemBean.isOn;
            leftuidatas.get(bottomPopDataIndex).isOn = fanControlItemBean.isOn;
            int fanOn = 0;
            byte fanSpeed = 0;
            if( entity.isFanSwitch()&&fanControlItemBean.speedVlaue!=0){
                // Speed values 1, 2 and 3 map to fanSpeed 0, 1 and 2 with fanOn 1. Any other
                // non-zero value sends fanOn 0 with the raw value as speed. If the fan is off or
                // the speed is 0, fanOn and fanSpeed stay 0.
                if (fanControlItemBean.speedVlaue== 1) {
                    fanOn = 1;
                    fanSpeed = 0;
                    entity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                } else if (fanControlItemBean.speedVlaue == 2) {
                    fanOn = 1;
                    fanSpeed = 1;
                    entity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                } else if (fanControlItemBean.speedVlaue == 3) {
                    fanOn = 1;
                    fanSpeed = 2;
                    entity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                }else{
                    fanOn = 0;
                    fanSpeed = (byte) fanControlItemBean.speedVlaue;
                }

            }
            // The row is saved on the io scheduler and is not awaited, so the command below can go
            // out before the save finishes. The upload runs only when LUtils.isRemote().
            compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
            // The gateway path is used when online with a gateway. If the node id has no
            // DeviceBean, nothing is sent and no message appears.
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null) {

                    // Same three values, in the same order, as the fourth to sixth bytes of the
                    // mesh frame built in the else branch.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{(byte) fanOn, fanSpeed, (byte) lampOn});
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }
            }else{
                // The last byte is the incremented sn, cast to a byte, so it wraps after 255 (256
                // becomes 0x00). The three state bytes follow the same order as in the gateway
                // payload.
                byte[] sendBytes = new byte[]{(byte) 0x9C, 0x05, 0x01, (byte) fanOn, fanSpeed, (byte) lampOn, (byte) (++sn)};
                DataModel.sendData(fanControlItemBean.hardwareId, sendBytes, false);
            }

        }


    }
    /**
     * A counter that is incremented into the last byte of fan and lamp mesh frames.
     */
    private int sn = 0;

    @Override
    public void onFanSwitchSetting(int position) {
        if(fanControlItemBean!=null) {
            DeviceEntity entity = leftdatabaseEntitys.get(bottomPopDataIndex);
            int fanOn = 0;
            byte fanSpeed = 0;
            int lampOn = 0;
            if (fanControlItemBean.isOn) {
                lampOn = 1;
            } else {
                lampOn = 0;
            }
            // The lamp state is resent unchanged from fanControlItemBean.isOn, so a fan command
            // never toggles the lamp.
            entity.setLampSwitch(fanControlItemBean.isOn);

            sn++;
            if (position == 1) {
                fanOn = 1;
                fanSpeed = 0;
                entity.setFanSwitch(true);
                entity.setFanLastSwitch(position);
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
            } else if (position == 2) {
                fanOn = 1;
                fanSpeed = 1;
                entity.setFanSwitch(true);
                entity.setFanLastSwitch(position);
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
            } else if (position == 3) {
                fanOn = 1;
                fanSpeed = 2;
                entity.setFanSwitch(true);
                entity.setFanLastSwitch(position);
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
            } else {
                fanOn = 0;
                if (fanControlItemBean.speedVlaue > 0) {
                    // Turning the fan off still reports the last speed index, so speedVlaue 3
                    // sends fanSpeed 2. speedVlaue is cleared only after the value is read.
                    fanSpeed = (byte) (fanControlItemBean.speedVlaue - 1);
                } else {
                    fanSpeed = 0;
                }

                entity.setFanSwitch(false);
                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
            }
            compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null) {

                    // Same fanOn, fanSpeed, lampOn triple and order as the fourth to sixth bytes
                    // of the mesh frame below.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{(byte) fanOn, fanSpeed, (byte) lampOn});
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", s);
                        }
                    });
                }
            }else{
                // sn was already advanced once at the top of this method, so frames sent from here
                // step the counter by two. The cast keeps only the low 8 bits, so 255 is followed
                // by 0.
                byte[] sendBytes = new byte[]{(byte) 0x9C, 0x05, 0x01, (byte) fanOn, fanSpeed, (byte) lampOn, (byte) (++sn)};
                DataModel.sendData(fanControlItemBean.hardwareId, sendBytes, false);
            }


    }
    }

    @Override
    public void onFanControlStartSetting() {
        startSetting();
    }

    /**
     * Shows the waiting tip and starts a timeout of 15 units. Failure paths hide the tip early.
     */
    private void startRb02PopTimeout(boolean isRemote) {
        rb02.startTimeOut(null, null,  15);
        view.showRb02Tip(isRemote);
    }

    @Override
    public void onSwitchStartSetting() {
        startSetting();
    }

    @Override
    public void onSwitchPower(boolean isChecked) {
        DeviceEntity entity = allDatabaseEntitys.get(bottomPopDataIndex);
        // Which list bottomPopDataIndex indexes depends on isLeftData.
        DeviceEntity deviceEntity = isLeftData ? leftdatabaseEntitys.get(bottomPopDataIndex) : rightdatabaseEntitys.get(bottomPopDataIndex);
        onPower(isChecked, deviceEntity);
    }
    @Override
    public void onPowerClick(boolean checked) {
        // Power clicks always address the right-hand list.
        onPower(checked, rightdatabaseEntitys.get(bottomPopDataIndex));

    }

    DeviceEntity deviceEntity = null;

    /**
     * This must be set before the powerpoint handlers run, since they read it without a null
     * check.
     */
    private PowerpointBottomUiBean powerpointBottomUiBean;

    @Override
    public void onConfirmClick(DryContactBottomUiBean dryContactBottomUiBean) {
        if (dryContactBottomUiBean != null) {
            DeviceEntity entity =  rightdatabaseEntitys.get(bottomPopDataIndex);
            entity.setDryType(dryContactBottomUiBean.currentState);
            // An empty icon keeps the existing one.
            if(!StringUtils.isEmpty(dryContactBottomUiBean.currentIcon)){
                entity.setIcon(dryContactBottomUiBean.currentIcon);
            }
            // Saving from this dialog always marks the row as configured.
            entity.setConfig(true);
            compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null){
                    // This renders the state as uppercase hex with at least two digits: 3 gives
                    // "03" and 10 gives "0A". Values above 255 produce more digits.
                    String toHexString = String.format("%02x", Integer.valueOf(dryContactBottomUiBean.currentState)).toUpperCase();
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", toHexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }
            }else{
                // The state is cast to a byte, so only its low 8 bits reach the device.
                byte[] sendBytes = new byte[]{(byte) 0xEA, (byte) 0x72, (byte) dryContactBottomUiBean.currentState};
            DataModel.sendData(fanControlItemBean.hardwareId, sendBytes, false);
        }
        }

    }


    private FanControlItemBean fanControlItemBean = new FanControlItemBean();
    @Override
    public void onDryStartSetting() {
        startSetting();
    }

    @Override
    public void onDimmerStartSetting() {
        startSetting();
    }

    @Override
    public void onDimmerLightSb(int sb) {
        onLightsb(sb);
    }

    @Override
    public void onDimmerPower(boolean isChecked) {
        // The dimmer always addresses the left-hand list.
        onPower(isChecked, leftdatabaseEntitys.get(bottomPopDataIndex));
    }

    @Override
    public void onSupport(int supportPosition) {
        // The supports value is only saved and uploaded. No command is sent to the device.
        DeviceEntity entity = leftdatabaseEntitys.get(bottomPopDataIndex);
        entity.setSupports(supportPosition);
        compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                    @Override
                    public void accept(DeviceEntity deviceEntity) throws Exception {
                        if (LUtils.isRemote()) {
                            new PropertyUploadManager().startUpload(deviceEntity);
                        }
                    }
                }));
    }

    @Override
    public void onPowerpointStartSetting() {
        startSetting();
    }

    @Override
    public void onPowerpointLeftPower() {
        // While the child lock is on, the state is not toggled and nothing is sent; only a toast
        // appears. Otherwise the bean is flipped and the UI refreshed before any command.
        if (!powerpointBottomUiBean.leftLockOn) {
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi();
            DeviceEntity entity =   rightdatabaseEntitys.get(bottomPopDataIndex);
            // 0x01 means on and 0x00 means off, taken from the already-toggled state.
            byte leftSwitch = (byte) (powerpointBottomUiBean.leftPowerOn ? 0x01 : 0x00);
            entity.setPowerpointLeftPowerOnOff(powerpointBottomUiBean.leftPowerOn);
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null){

                    // The left outlet puts its switch byte second, after 0x02. The right outlet
                    // uses the reverse order.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{0x02,leftSwitch });
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }

                compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                            @Override
                            public void accept(DeviceEntity deviceEntity) throws Exception {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                            }
                        }));

            }else {
                // This differs from the right-outlet mesh frame only in the third byte, 0x02 here
                // and 0x01 there.
                byte[]sendBytes2 = new byte[]{(byte) 0x51, 0x05, 0x02, 0x01, 0x01, leftSwitch, (byte) 0};
                DataModel.sendData(entity.getHardwareId(), sendBytes2, false);
            }

        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    @Override
    public void onPowerpointRightPower() {
        if (!powerpointBottomUiBean.rightLockOn) {
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            DeviceEntity entity ;
            // Unlike the left outlet, the row here depends on isLeftData.
            if (isLeftData) {
                entity = leftdatabaseEntitys.get(bottomPopDataIndex);
            } else {
                entity = rightdatabaseEntitys.get(bottomPopDataIndex);
            }
            byte rightSwitch = (byte) (powerpointBottomUiBean.rightPowerOn ? 0X01 : 0X00);
            entity.setPowerpointRightPowerOnOff(powerpointBottomUiBean.rightPowerOn);
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null){
                    // The right outlet puts its switch byte first, followed by 0x02. The left
                    // outlet uses the reverse order.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{rightSwitch, 0X02});
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }

                compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                            @Override
                            public void accept(DeviceEntity deviceEntity) throws Exception {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                            }
                        }));
            }else {
                byte[]sendBytes2 = new byte[]{(byte) 0x51, 0x05, 0x01, 0x01, 0x01, rightSwitch, (byte) 0};
                DataModel.sendData(entity.getHardwareId(), sendBytes2, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                            @Override
                            public void accept(DeviceEntity deviceEntity) throws Exception {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                            }
                        }));
            }

        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.rightLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    @Override
    public void onPirStartSetting() {
        startSetting();
    }

    /**
     * PIR sensors reuse the rb02 link-to flow.
     */
    @Override
    public void onPirSensorLinkTo() {
        if(!LUtils.isAdminCanDo(mContext)){
            return;
        }
        isBindOrUnBind = true;
        RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addToSelectType.addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        addToSelectType.addToSelectTypeContent.entityIds = new ArrayList<>();
        addToSelectType.addToSelectTypeContent.dataIndex = bottomPopDataIndex;
        addToSelectType.addToSelectTypeContent.presenter = DeviceListPresenter.this;
        addToSelectType.addToSelectTypeContent.view = touchView;
        // holePosition is set to 0 for the PIR flow. onRb02LinkTo leaves it unset.
        addToSelectType.addToSelectTypeContent.holePosition = 0;
        // bottomPopDataIndex must be a valid index into rightdatabaseEntitys.
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        addToSelectType.addToSelectTypeContent.entityIds.add(remoteDeviceEntity.getDid());
        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto");
    }


    @Override
    public void onPirSensorDelete() {
        if(!LUtils.isAdminCanDo(mContext)){
            return;
        }
        isBindOrUnBind = false;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        rb02.currentRemoteAction = 0;
        startRb02PopTimeout(false);

        byte[] customData = new byte[]{
                (byte) 0x9B,
                0x06,
                0x01,
                0x01,
                0x00,
                0x00, (byte) 0x00, (byte) 0x00
        };
        // customData is the same frame that onRb02Delete sends.
        List<MulBindType> mulBindTypeList = remoteDeviceEntity.getMulBindMsg();
        // The first binding slot is cleared in memory before the delete command goes out.
        // getMulBindMsg() must return a non-empty list, or get(0) throws.
        mulBindTypeList.get(0).rc_index = 0x00;
        mulBindTypeList.get(0).rc_index_bit = 0x00;
        mulBindTypeList.get(0).dst_address = 0x00;
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            String nodeID=LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
            if(deviceBean!=null){
                // As in onRb02Delete, only the last five bytes of customData go to the gateway.
                String hexString = BinaryUtils.bytesToHexString(new byte[]{customData[3], customData[4], customData[5], customData[6], customData[7]});
                String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "103", hexString);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String s) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast( mContext, s);
                        Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                    }
                });
            }else{
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast( mContext, "fail");
            }
        }else{
            DataModel.sendData(remoteDeviceEntity.getHardwareId(),customData,true);
        }



    }


}
