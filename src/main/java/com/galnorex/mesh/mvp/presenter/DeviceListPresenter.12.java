package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean;
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rsibh5BottomUiBean;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the device grid's bottom pop-ups (PIR, rsibh5, touch panel). Every device command
 * goes one of two ways: published as a dps value through NortazoManager when online with a gateway,
 * otherwise sent whole through DataModel.sendData.
 */
public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private static GridViewpagerContract.View view;

    /**
     * Holds the database subscriptions started here so they can be disposed together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    //保存房间设备
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<DeviceEntity>();
    private PirBottomUiBean pirBottomUiBean;
    private Rsibh5BottomUiBean rsibh5BottomUiBean;
    private TouchPanelControlUiBean touchPanelControlUiBean;

    /**
     * 底部弹窗中数据的索引
     */
    private int bottomPopDataIndex = 0;
    /**
     * 保存设备item中的控件的引用
     */
    private View touchView = null;
    /**
     * The device the latest bottom pop-up action targets. Every action re-reads it from
     * rightdatabaseEntitys at bottomPopDataIndex, which must be in range or get() throws.
     */
    private DeviceEntity remoteDeviceEntity = null;
    DeviceEntity deviceEntity = null;
    private boolean isBindOrUnBind = false;
    private Context mContext;

    boolean remoteAddTimerEnabled = false;

    /**
     * Only the enable flag changes here. Hour, minute and on/off are taken from the confirmed
     * values, and the tmp copies are reset to them, so unsaved edits are dropped.
     */
    @Override
    public void onPirAddTimerEnableClick(boolean isChecked) {
        // Non-admins return before any state changes or anything is sent.
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        pirAction.currentRemoteAction = 2;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        byte[] rb02Stauts = new byte[]{(byte) 0xB6, 0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00};
        // Key id byte is 0x01 for SETTING_HOLD_A1 and 0x02 for any other hole.
        if (pirBottomUiBean.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {//如果是1号键才赋值
            pirBottomUiBean.addTimeSetA1.tmpHour = pirBottomUiBean.addTimeSetA1.hour;
            pirBottomUiBean.addTimeSetA1.tmpMinute = pirBottomUiBean.addTimeSetA1.minute;
            pirBottomUiBean.addTimeSetA1.tmpAddTimerOnOff = pirBottomUiBean.addTimeSetA1.addTimerOnOff;
            rb02Stauts[3] = 0x01;
            rb02Stauts[4] = (byte) pirBottomUiBean.addTimeSetA1.hour;
            rb02Stauts[5] = (byte) pirBottomUiBean.addTimeSetA1.minute;
            rb02Stauts[7] = (byte) pirBottomUiBean.addTimeSetA1.addTimerOnOff;
            // Records the requested state before sending. A failed send does not roll it back.
            remoteAddTimerEnabled = isChecked;
            if (isChecked) rb02Stauts[8] = 1;
            else rb02Stauts[8] = 0;
        } else {//如果是2号键才赋值
            pirBottomUiBean.addTimeSetA2.tmpHour = pirBottomUiBean.addTimeSetA2.hour;
            pirBottomUiBean.addTimeSetA2.tmpMinute = pirBottomUiBean.addTimeSetA2.minute;
            pirBottomUiBean.addTimeSetA2.tmpAddTimerOnOff = pirBottomUiBean.addTimeSetA2.addTimerOnOff;
            rb02Stauts[3] = 0x02;
            rb02Stauts[4] = (byte) pirBottomUiBean.addTimeSetA2.hour;
            rb02Stauts[5] = (byte) pirBottomUiBean.addTimeSetA2.minute;
            rb02Stauts[7] = (byte) pirBottomUiBean.addTimeSetA2.addTimerOnOff;
            remoteAddTimerEnabled = isChecked;
            if (isChecked) rb02Stauts[8] = 1;
            else rb02Stauts[8] = 0;
        }
        // The timeout starts before sending so both failure paths below can cancel it and hide the
        // tip.
        pirAction.startTimeOut(remoteDeviceEntity, rb02Stauts, 15);
        view.showRb02Tip(false);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId((int) remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                // The gateway takes only bytes 3..9 of the frame. For key 1 at 7:30, on/off 1,
                // enabled, that is 01 07 1E 00 01 01 00.
                byte[] data = new byte[]{rb02Stauts[3], rb02Stauts[4], rb02Stauts[5], rb02Stauts[6], rb02Stauts[7], rb02Stauts[8], rb02Stauts[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                // No gateway device is known for this node, so nothing was sent; the pending
                // timeout and tip are cleared at once.
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Stauts, false);
        }
    }

    /**
     * 点击了rsibh5上的完成按钮，将设备的config设置为true
     */
    @Override
    public void onRsibh5FirstDoneClick() {
        // The config flag is set on the shared entity before the database write, so the list shows
        // it even if the write is slow.
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity.setConfig(true);
        compositeDisposable.add(DeviceRepository.getInstance()
            .update(remoteDeviceEntity)
            .subscribeOn(Schedulers.io())
            .subscribe(deviceEntity -> {
                // The property upload runs only in remote mode, after the local update has
                // emitted.
                if (LUtils.isRemote()) {
                    new PropertyUploadManager().startUpload(deviceEntity);
                }
            }));
    }

    /**
     * 进入rsibh5的设置界面
     */
    @Override
    public void onRsibh5StartSetting() {
        startSetting();
    }

    /**
     * Save sends the edited tmp values. The enable toggle sends the confirmed ones.
     */
    @Override
    public void onRsibh5AddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(rsibh5BottomUiBean.settingHole);
        // A 0:00 duration is rejected before the timeout starts or any bytes are sent.
        if (keyConfig.tmpHour == 0 && keyConfig.tmpMinute == 0) {
            ToastUtils.showToast(R.string.time_can_not_be_zero);
            return;
        }
        pirAction.currentRemoteAction = 1;

        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        //rb02Status必须为10个字节，要么全为0，要么有值（不能为null）
        byte[] rb02Status = new byte[]{(byte) 0xb6, 0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00};
        // settingHole is zero-based and also indexes keyConfigs. Hole 0 is sent as key 1.
        rb02Status[3] = (byte) (rsibh5BottomUiBean.settingHole + 1); //+1是因为键id是从1开始的
        rb02Status[4] = (byte) keyConfig.tmpHour;
        rb02Status[5] = (byte) keyConfig.tmpMinute;
        rb02Status[7] = (byte) keyConfig.tmpAddTimerOnOff;
        // addTimerEnable is sent unchanged; only time and on/off come from the edit.
        rb02Status[8] = (byte) keyConfig.addTimerEnable;
        pirAction.startTimeOut(remoteDeviceEntity, rb02Status, 15);
        view.showRb02Tip(false);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId((int) remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                byte[] data = new byte[]{rb02Status[3], rb02Status[4], rb02Status[5], rb02Status[6], rb02Status[7], rb02Status[8], rb02Status[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Status, false);
        }
    }

    /**
     * rsibh5点击addtimerenble
     */
    @Override
    public void onRsibh5AddTimerEnable(boolean isChecked) {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(rsibh5BottomUiBean.settingHole);
        pirAction.currentRemoteAction = 2;
        //rb02Status必须为10个字节，要么全为0，要么有值（不能为null）
        byte[] rb02Status = new byte[]{(byte) 0xB6, 0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00};
        // Resets pending edits to the stored values, so a later Save starts from what the device
        // has.
        keyConfig.tmpHour = keyConfig.hour;
        keyConfig.tmpMinute = keyConfig.minute;
        keyConfig.tmpAddTimerOnOff = keyConfig.addTimerOnOff;
        rb02Status[3] = (byte) (rsibh5BottomUiBean.settingHole + 1);//+1是因为键id是从1开始的
        rb02Status[4] = (byte) keyConfig.hour;
        rb02Status[5] = (byte) keyConfig.minute;
        rb02Status[7] = (byte) keyConfig.addTimerOnOff;
        remoteAddTimerEnabled = isChecked;
        if (isChecked) rb02Status[8] = 1;
        else rb02Status[8] = 0;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        pirAction.startTimeOut(remoteDeviceEntity, rb02Status, 15);
        view.showRb02Tip(false);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId((int) remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                byte[] data = new byte[]{rb02Status[3], rb02Status[4], rb02Status[5], rb02Status[6], rb02Status[7], rb02Status[8], rb02Status[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Status, false);
        }
    }

    /**
     * rsibh5点击link to
     */
    @Override
    public void onRsibh5LinkTo() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        // Marks a bind in progress. onRsibh5BindDelete clears it.
        isBindOrUnBind = true;
        RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        ArrayList<Integer> entityIds = new ArrayList<>();
        // The index and hole travel with the fragment so the selection page acts on the same
        // device and key.
        addToSelectTypeContent.dataIndex = bottomPopDataIndex;
        addToSelectTypeContent.presenter = this;
        addToSelectTypeContent.view = touchView;
        addToSelectTypeContent.entityIds = entityIds;
        addToSelectTypeContent.holePosition = rsibh5BottomUiBean.settingHole;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // The list starts with this remote's own did.
        entityIds.add((int) remoteDeviceEntity.getDid());

        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent), "device rb02 linkto");
    }

    /**
     * rsibh5点击toggle mode
     */
    @Override
    public void onRsibh5ToggleClick(final ArrayList<ItemRsibh5ToggleBean> datas) {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Frame is two header bytes then one mode byte per key at indices 2..9. Unused keys stay
        // 0.
        byte[] rb02Status = new byte[10];
        rb02Status[0] = (byte) 0xEA;
        rb02Status[1] = (byte) 0x53;
        List<MulBindType> list = remoteDeviceEntity.getMulBindMsg();
        if (list.size() != 5) {//5是等于键数
            list.add(new MulBindType());
            list.add(new MulBindType());
            list.add(new MulBindType());
            list.add(new MulBindType());
            list.add(new MulBindType());
        }
        // datas may hold at most 8 entries to fit the frame, and list must be at least as long as
        // datas. Toggle, momentary, toggle gives mode bytes 00 01 00.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isToggleMode == true) {
                rb02Status[i + 2] = 0;//0表示toggle模式
            } else {
                rb02Status[i + 2] = 1;//1表示momentary模式
            }
            // The mode is mirrored into the stored bind list so it persists with the entity.
            list.get(i).isToggleMode = datas.get(i).isToggleMode;
        }

        // Looked up before the async chain because the lambda below captures it.
        com.tuya.smart.sdk.bean.DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId((int) remoteDeviceEntity.getDid()));
        remoteDeviceEntity.setConfig(true);
        remoteDeviceEntity.setMulBindMsg(list);
        // The database write runs on the io thread. The upload is issued on the main thread after
        // the update emits, and only when a gateway device id exists. The device send below does
        // not wait for it.
        compositeDisposable.add(Observable.just("ui thread")
            .subscribeOn(Schedulers.io())
            .flatMap(s -> DeviceRepository.getInstance()
                .update(remoteDeviceEntity))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(entity -> {
                if (deviceBean != null && deviceBean.getDevId() != null) {
                    GlobalBean.getInstance().setOverWriteUpgrade(false);
                    DeviceUploadManager uploadManager = new DeviceUploadManager(App.get().mActivity);
                    uploadManager.requestSavePropertyAndSaveLocal(deviceBean.getDevId(), entity);
                }
            }));
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (deviceBean != null) {
                // The gateway gets the eight mode bytes, indices 2..9, without the two header
                // bytes.
                byte[] data = new byte[]{rb02Status[2], rb02Status[3], rb02Status[4], rb02Status[5], rb02Status[6], rb02Status[7], rb02Status[8], rb02Status[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Status, false);
        }
    }

    /**
     * rsibh5点击删除任务
     */
    @Override
    public void onRsibh5BindDelete() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        isBindOrUnBind = false;
        Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(rsibh5BottomUiBean.settingHole);
        // Deleting a binding is refused while the add timer is enabled on this key; the user must
        // disable it first.
        if (keyConfig.addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Resets the action and starts the pop-up timeout before sending, the same order as the
        // timer paths.
        rb02.currentRemoteAction = 0;
        startRb02PopTimeout(false);
        byte[] rb02_linkto = new byte[]{(byte) 0x9B, 0x06, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00};

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId((int) remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                // The gateway gets bytes 3..7 of the link frame.
                byte[] data = new byte[]{rb02_linkto[3], rb02_linkto[4], rb02_linkto[5], rb02_linkto[6], rb02_linkto[7]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "103", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        // This error path only reports the failure; no timeout is cancelled here.
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02_linkto, true);
        }
    }

    /**
     * touchpanel点击start setting， 进入touchpanel的设置界面
     */
    @Override
    public void onTouchPanelStartSetting() {
        startSetting();
    }

    /**
     * touchpanel点击save
     */
    @Override
    public void onTouchPanelAddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        // The panel must have exactly six add-timer entries, because settingHole indexes into
        // them. Otherwise the call does nothing.
        if(touchPanelControlUiBean == null || touchPanelControlUiBean.addTimeSets == null || touchPanelControlUiBean.addTimeSets.size() != 6){
            return;
        }
        // A 0:00 duration is rejected before anything is sent.
        if (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpHour == 0 && touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpMinute == 0) {
            ToastUtils.showToast(R.string.time_can_not_be_zero);
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        pirAction.currentRemoteAction = 1;
        byte[] rb02Status = new byte[]{(byte) 0xB6, 0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00};
        int touchbtnid = touchPanelControlUiBean.settingHole;
        ProductType productType = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        // Triollo CCT/RGB/RGBW keys are numbered after the first six. Hole 2 becomes touchbtnid 8
        // and key byte 9; on other panels it is key byte 3.
        if (ProductType.TRIOLLO_CCT.equals(productType) || ProductType.TRIOLLO_RGB.equals(productType) || ProductType.TRIOLLO_RGBW.equals(productType)) {
            touchbtnid += 6;
        }
        rb02Status[3] = (byte) (touchbtnid + 0x01);
        // The time bytes still read from addTimeSets at settingHole, not the shifted touchbtnid.
        rb02Status[4] = (byte) touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpHour;
        rb02Status[5] = (byte) touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpMinute;
        rb02Status[7] = (byte) touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpAddTimerOnOff;
        rb02Status[8] = (byte) touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerEnable;
        pirAction.startTimeOut(remoteDeviceEntity, rb02Status, 15);
        view.showRb02Tip(false);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId((int) remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                byte[] data = new byte[]{rb02Status[3], rb02Status[4], rb02Status[5], rb02Status[6], rb02Status[7], rb02Status[8], rb02Status[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Status, true);
        }
    }

    /**
     * touchpanel点击LINK TO 跳转到点击绑定界面
     */
    @Override
    public void onTouchPanelCtrlLinkTo() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);

        isBindOrUnBind = true;
        // Same selection page as rsibh5. presentFlag is overridden below for Triollo and
        // KD1RSB–KD6RSB types.
        RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (ProductType.TRIOLLO_CCT.equals(productType) || ProductType.TRIOLLO_RGB.equals(productType) || ProductType.TRIOLLO_RGBW.equals(productType)) {
            addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_t3cct";
        } else if (ProductType.KD1RSB.equals(productType) || ProductType.KD2RSB.equals(productType)
            || ProductType.KD3RSB.equals(productType) || ProductType.KD4RSB.equals(productType)
            || ProductType.KD5RSB.equals(productType) || ProductType.KD6RSB.equals(productType))
            addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_d8product";
        ArrayList<Integer> entityIds = new ArrayList<>();
        addToSelectTypeContent.dataIndex = bottomPopDataIndex;
        addToSelectTypeContent.presenter = this;
        addToSelectTypeContent.view = touchView;
        addToSelectTypeContent.entityIds = entityIds;
        // The hole is passed unshifted; the Triollo offset is applied only when building timer
        // frames.
        addToSelectTypeContent.holePosition = touchPanelControlUiBean.settingHole;
        entityIds.add((int) remoteDeviceEntity.getDid());
        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent), "device rb02 linkto");
    }
}
