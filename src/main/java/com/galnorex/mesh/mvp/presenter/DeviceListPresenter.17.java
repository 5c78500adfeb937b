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
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.respose.DayLightSensorResponse;
import com.galnorex.mesh.bean.respose.ThermostatRealTimeResponse;
import com.galnorex.mesh.bean.respose.ThermostatResponse;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Static, so every presenter instance shares the view last assigned.
     */
    private static GridViewpagerContract.View view;
    private Context mContext;
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();
    private ThermostatBottomUiBean thermostatBottomUiBean;
    /**
     * Indexes rightdatabaseEntitys.
     */
    private int bottomPopDataIndex = 0;

    private View touchView = null;
    private LargeListItemUiBean uiBean = new LargeListItemUiBean();
    public boolean isLeftData = true;

    /**
     * thermostat继电器响应
     */
    private void thermostatResponse(ThermostatResponse responseEventBean) {
        ArrayList<DeviceEntity> tempdatabaseEntitys;
        ArrayList<LargeListItemUiBean> tempuidatas;
        LargeListItemUiBean tempuiBean = null;
        tempdatabaseEntitys = leftdatabaseEntitys;
        tempuidatas = leftuidatas;

        //遍历获取更新ui的数据
        if (tempuidatas != null && tempuidatas.size() > 0) {
            for (int i = 0; i < leftuidatas.size(); i++) {
                if (responseEventBean.deviceId == leftuidatas.get(i).hardwareId) {
                    tempuiBean = leftuidatas.get(i);
                    break;
                }
            }
        }

        // An entity is updated only when the left UI list also holds an item with the same
        // hardware id.
        if (tempdatabaseEntitys != null && tempdatabaseEntitys.size() > 0 && tempuiBean != null) {
            //遍历更新相应的数据
            for (int j = 0; j < tempdatabaseEntitys.size(); j++) {
                DeviceEntity tempEntity = tempdatabaseEntitys.get(j);
                if (tempEntity.getHardwareId() == responseEventBean.deviceId) {
                    boolean isChanged = false;
                    if (tempEntity.getPower() != responseEventBean.power) {
                        isChanged = true;
                        tempEntity.setPower(responseEventBean.power);
                    }
                    if (tempEntity.getMode() != responseEventBean.mode) {
                        isChanged = true;
                        tempEntity.setMode(responseEventBean.mode);
                    }
                    if (tempEntity.getSpeed() != responseEventBean.speed) {
                        isChanged = true;
                        tempEntity.setSpeed(responseEventBean.speed);
                    }
                    if (tempEntity.getTargetTemperature() != responseEventBean.temperature) {
                        isChanged = true;
                        tempEntity.setTargetTemperature(responseEventBean.temperature);
                    }

                    // The UI, database and upload steps run only when at least one of the four
                    // fields differed. A repeated identical report writes nothing.
                    if (isChanged) {
                        //更新ui
                        tempuiBean.isOn = responseEventBean.power == 1;
                        // Lookups always use the left lists. isLeftData only chooses which list is
                        // redrawn.
                        if (isLeftData)
                            view.showDatas(leftuidatas);
                        else
                            view.showRightDatas(rightuidatas);

                        //保存数据库
                        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(tempEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(deviceEntity -> {
                                    if (LUtils.isRemote()) {
                                        new PropertyUploadManager().startUpload(deviceEntity);
                                    }
                                }));

                        // The bottom bean is created on the first response. Later responses
                        // overwrite its fields.
                        if (thermostatBottomUiBean == null) {
                            thermostatBottomUiBean = new ThermostatBottomUiBean();
                        }
                        thermostatBottomUiBean.fanSpeedBottomSelect = responseEventBean.speed;
                        thermostatBottomUiBean.modeBottomSelect = responseEventBean.mode;
                        thermostatBottomUiBean.targetTemperature = responseEventBean.temperature;
                        thermostatBottomUiBean.isOn = (responseEventBean.power == 1);

                        view.setThermastatUpdateUi();
                    }

                    break;
                }
            }
        }
    }

    /**
     * 实时更新温度
     */
    private void thermostatRealTimeResponse(ThermostatRealTimeResponse responseEventBean) {
        ArrayList<DeviceEntity> tempdatabaseEntitys;
        ArrayList<LargeListItemUiBean> tempuidatas;
        LargeListItemUiBean tempuiBean = null;
        tempdatabaseEntitys = leftdatabaseEntitys;
        tempuidatas = leftuidatas;

        //遍历获取更新ui的数据
        if (tempuidatas != null && tempuidatas.size() > 0) {
            for (int i = 0; i < leftuidatas.size(); i++) {
                if (responseEventBean.deviceId == leftuidatas.get(i).hardwareId) {
                    tempuiBean = leftuidatas.get(i);
                    break;
                }
            }
        }

        if (tempdatabaseEntitys != null && tempdatabaseEntitys.size() > 0 && tempuiBean != null) {
            //遍历更新相应的数据
            for (int j = 0; j < tempdatabaseEntitys.size(); j++) {
                DeviceEntity tempEntity = tempdatabaseEntitys.get(j);
                if (tempEntity.getHardwareId() == responseEventBean.deviceId) {
                    // Unlike thermostatResponse, every real-time report is written and uploaded,
                    // even if the temperature is unchanged.
                    tempEntity.setCurrentTemperature(responseEventBean.temperature);
                    //保存数据库
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(tempEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(deviceEntity -> {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                            }));

                    if (thermostatBottomUiBean == null) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                    }
                    thermostatBottomUiBean.currentTemperature = responseEventBean.temperature;

                    view.setThermastatUpdateUi();

                    break;
                }
            }
        }
    }

    private DeviceEntity remoteDeviceEntity = null;

    DeviceEntity deviceEntity;
    private boolean isBindOrUnBind = false;
    private int deleteCurrentPage = 0;
    private int currentPage = 0;
    private String currentPageName = "";

    /**
     * 光照传感器的响应
     */
    private void dayLightSensorResponse(DayLightSensorResponse dayLightSensorResponse) {

        Log.e("dayLightSensorResponse", "isBindOrUnBind：" + isBindOrUnBind);
        // Also returns when the right list is empty, because 0 is greater than size minus one
        // (which is -1).
        if (bottomPopDataIndex > (rightdatabaseEntitys.size() - 1))
            return;

        // Responses are ignored once onMultiviewCtrlLinkTo has set this flag.
        if (isBindOrUnBind)
            return;

        ArrayList<DeviceEntity> tempdatabaseEntitys;
        ArrayList<LargeListItemUiBean> tempuidatas;
        LargeListItemUiBean tempuiBean = null;
        tempdatabaseEntitys = rightdatabaseEntitys;
        tempuidatas = rightuidatas;

        //遍历获取更新ui的数据
        if (tempuidatas != null && tempuidatas.size() > 0) {
            for (int i = 0; i < rightuidatas.size(); i++) {
                if (dayLightSensorResponse.deviceId == rightuidatas.get(i).hardwareId) {
                    tempuiBean = rightuidatas.get(i);
                    break;
                }
            }
        }

        if (tempdatabaseEntitys != null && tempdatabaseEntitys.size() > 0 && tempuiBean != null) {
            //遍历更新相应的数据
            for (int j = 0; j < tempdatabaseEntitys.size(); j++) {
                DeviceEntity tempEntity = tempdatabaseEntitys.get(j);
                if (tempEntity.getHardwareId() == dayLightSensorResponse.deviceId) {
                    //保存数据库
                    if (dayLightSensorResponse.state == 1) {
                        List<MulBindType> mulBindMsgBak = tempEntity.getMulBindMsg();
                        MulBindType bindType = new MulBindType();

                        // On success the first binding is replaced by a fresh MulBindType, or one
                        // is added when the list is empty. Any other bindings are kept.
                        if (mulBindMsgBak.size() == 0) {
                            mulBindMsgBak.add(bindType);
                        } else {
                            mulBindMsgBak.set(0, bindType);
                        }

                        // The unbind-success toast appears only after the database write
                        // completes.
                        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(tempEntity)
                                .compose(RxGenericHelper.<DeviceEntity>subIoObMain())
                                .subscribe((deviceEntity) -> {
                                    //解绑成功后
                                    ToastUtils.showToast(R.string.unbind_success);
                                    if (LUtils.isRemote()) {
                                        new PropertyUploadManager().startUpload(deviceEntity);
                                    }
                                }));
                    } else {
                        // Any state other than 1 counts as a failed unbind, and nothing is saved.
                        ToastUtils.showToast(R.string.unbind_fail);
                    }
                    break;
                }
            }
        }
    }


    /**
     * 保存设备属性
     */
    public void saveDeviceProperty(DeviceBean device, DeviceEntity currentDeviceEntity) {
        //显示tip
        view.showRb02Tip(false);

        // The property save runs off the main thread. The tip is hidden on the main thread 2
        // seconds later whether or not the save was attempted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is saved when the device, its MAC or the entity is null, but the tip is
                // still hidden afterwards.
                if (device != null && device.getMac() != null && currentDeviceEntity != null) {
                    String deviceDbString = NortazoBeanTuyaBuilder.builderDevice(currentDeviceEntity);
                    // LinkedHashMap keeps the keys in insertion order. The serialized entity is
                    // stored under the "remark" code.
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("bizType", 0);
                    map.put("devId", device.getDevId());
                    map.put("code", "remark");
                    map.put("value", deviceDbString);
                    Log.e(device.getName(), deviceDbString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).saveProperty(map, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorCode) {
                            ToastUtils.showToast(mContext, errorCode);
                        }
                    });
                }

                //解除提示
                compositeDisposable.add(Observable.just("ui thread")
                        .subscribeOn(Schedulers.io())
                        .delay(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((stations) -> {
                            view.hideRb02Tip();
                        }));

            }
        }).start();
    }

    @Override
    public void onMultiviewSetting() {
        Log.e("onMultiviewSetting", "onMultiviewSetting");
        startSetting();
    }

    @Override
    public void onMultiviewSave() {
    }

    @Override
    public void onMultiviewCtrlDelete() {
        Log.e("onMultiviewCtrlDelete", "onMultiviewCtrlDelete");
    }

    @Override
    public void onMultiviewCtrlLinkTo(int dataIndex, View v) {
        if (!LUtils.isAdminCanDo(mContext))
            return;
        Log.e("onMultiviewCtrlLinkTo", "dataIndex：" + dataIndex);

        isBindOrUnBind = true;

        //拿到当前的ui数据
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;

        RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_multiview";
        ArrayList<Integer> arrayList = new ArrayList<>();
        addToSelectTypeContent.entityIds = arrayList;
        addToSelectTypeContent.dataIndex = this.bottomPopDataIndex;
        addToSelectTypeContent.presenter = this;
        addToSelectTypeContent.view = this.touchView;
        addToSelectTypeContent.holePosition = dataIndex;
        // If several bindings share the hole, the last one wins. If none match, bindID keeps its
        // default.
        for (MulBindType mulBindType : remoteDeviceEntity.getMulBindMsg()) {
            if (mulBindType.bindHole == dataIndex) {
                addToSelectTypeContent.bindID = mulBindType.dst_address;
            }
        }
        // entityIds holds only this device's did.
        arrayList.add(remoteDeviceEntity.getDid());

        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto");
    }

    @Override
    public void onMultiviewDeletePage(int dataIndex, int totlePage) {
    }

    private void multiviewDeletePageSave() {
        if (!LUtils.isAdminCanDo(mContext))
            return;
        pirAction.cancelTimeOut();
        view.hideRb02Tip();

        view.updateMultiviewPage();

        // All bindings on the deleted page are dropped into a new list. The original list object
        // is not modified.
        List<MulBindType> mulBindMsgBak = deviceEntity.getMulBindMsg();
        List<MulBindType> mulBindMsgLast = new ArrayList<>();
        for (MulBindType mulBindType : mulBindMsgBak) {
            if (mulBindType.currentPage != deleteCurrentPage) {
                mulBindMsgLast.add(mulBindType);
            }
        }
        deviceEntity.setMulBindMsg(mulBindMsgLast);
        refreshMultiviewUI(mulBindMsgLast);
    }

    @Override
    public void onMultiviewAddPage(int dataIndex, int totlePage) {

    }

    @Override
    public void onMultiviewPageName(int currentPage, int totlePage, String pageName) {
        if (!LUtils.isAdminCanDo(mContext))
            return;

        startRb02PopTimeout(false);

        //发送页面名称
        this.currentPageName = pageName;
        this.currentPage = currentPage;
        final byte[] pageNameBytes = pageName.getBytes();
        // The frame length is the six header bytes plus the encoded name. The name is encoded with
        // the platform default charset, so a multibyte character takes more than one byte. For
        // example, "Hall" gives a 10-byte frame.
        int pageDataLenght = 6 + pageNameBytes.length;
        final byte[] datas = new byte[pageDataLenght];

        datas[0] = (byte) 0xEA;
        datas[1] = 0x4D;
        datas[2] = 0x01;

        datas[3] = (byte) currentPage;
        // Byte 4 is the page count times four and byte 5 is the first slot of the current page,
        // counting from 1. For page 2 of 3 that gives 12 and 5. The byte cast keeps only the low 8
        // bits.
        datas[4] = (byte) (totlePage * 4);
        datas[5] = (byte) ((currentPage - 1) * 4 + 1);

        System.arraycopy(pageNameBytes, 0, datas, 6, pageNameBytes.length);

        compositeDisposable.add(Observable.just("sub thread")
                .subscribeOn(Schedulers.io())
                .subscribe((stations) -> {
                    // The frame goes out on an io thread and reads deviceEntity at send time, not
                    // at call time.
                    DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                }));
    }

    private void multiviewPageNameSave() {
        if (!LUtils.isAdminCanDo(mContext))
            return;
        pirAction.cancelTimeOut();
        view.hideRb02Tip();

        List<MulBindType> tempMulBindMsgs = deviceEntity.getMulBindMsg();

        // Every binding on the current page gets the new name.
        for (MulBindType mulBindType : tempMulBindMsgs) {
            if (mulBindType.currentPage == currentPage) {
                mulBindType.pageName = currentPageName;
            }
        }
        deviceEntity.setMulBindMsg(tempMulBindMsgs);

        //update ui
        refreshMultiviewUI(tempMulBindMsgs);
    }

    @Override
    public void onMultiviewfindMe() {

    }

    private void processMultiViewSelect(RxEvents.MultiViewSelect multiViewSelect) {
        GlobalBean.getInstance().isMultiViewLongClickIn = false;
        MultiviewControlUiBean controlUiBean = new MultiviewControlUiBean();
        controlUiBean.imageResOn = uiBean.imageResOn;
        controlUiBean.modelId = deviceEntity.getHardwareId();
        controlUiBean.multiviewCode = deviceEntity.getHardwareId();
        controlUiBean.multiviewName = deviceEntity.getName();
        controlUiBean.deviceEntity = deviceEntity;

        view.showMultiviewPop(new View(mContext), controlUiBean, this);
        //按绑定孔位排序
        view.setMultiviewUpdateUi(sortedCopy(GlobalBean.getInstance().mvConfigMap.values(),
                (a, b) -> a.bindHole - b.bindHole));
    }

    /**
     * Sorts a copy, so the source collection's order is left untouched.
     */
    private static <T> ArrayList<T> sortedCopy(Collection<T> values, Comparator<? super T> comparator) {
        ArrayList<T> list = new ArrayList<>(values);
        Collections.sort(list, comparator);
        return list;
    }

    private void processSixInputSelect(RxEvents.SixInputSelect sixInputSelect) {
        view.showSixInputControlPop(false, new View(mContext), deviceEntity);
        view.setSixInputUpdateUi(sixInputSelect.sixInputAutomationBeans);
    }

    @Override
    public void onT3CCTStartSetting() {
        startSetting();
    }

    @Override
    public void onT3CCTTouchUp(int pos) {
        //Up
        t3cctDo(pos, 0, 1, true, true, false);
    }

    @Override
    public void onT3CCTTouchDown(int position) {
        //Down
        t3cctDo(position, 0, 1, true, false, false);
    }

    @Override
    public void onT3CCTClick(int position, int count) {
        //Click
        Log.e("点击的次数", "count:" + count);
        t3cctDo(position, 0, count, false, false, false);

    }


    @Override
    public void onT3CCTTemperature(int position) {
        // Position 11 carries a brightness value in L_H.
        t3cctDo(11, position, 1, false, false, true);
    }

    @Override
    public void onT3CCTFlash() {
        //flash
        t3cctDo(3, 0, 1, false, false, false);
    }

    private void t3cctDo(int position, int L_H, int count, boolean isLongpress, boolean isUp, boolean isBrightNess) {
        //拿到当前的ui数据
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // The frame is a three-byte header, then the position, then an action byte, then a
        // two-byte little-endian value. The action byte is 3 for brightness, 1 for long-press up,
        // 2 for long-press down and 0 for a click carrying its count.
        byte[] addTimeDatas = new byte[7];
        addTimeDatas[0] = (byte) 0xB6;
        addTimeDatas[1] = (byte) 0x05;
        addTimeDatas[2] = (byte) 0x12;
        addTimeDatas[3] = (byte) position;
        if (isBrightNess) {
            addTimeDatas[4] = 3;
            // The value goes low byte first. A brightness of 300 is sent as 0x2C then 0x01, and
            // anything above 0xFFFF loses its high bits.
            addTimeDatas[5] = (byte) (L_H & 0xFF);
            addTimeDatas[6] = (byte) ((L_H >> 8) & 0xFF);

        } else if (isLongpress) {
            // Long-press up sends 1 and down sends 2, with a zero value.
            addTimeDatas[4] = (byte) (isUp ? 1 : 2);
            addTimeDatas[5] = 0;
            addTimeDatas[6] = 0;
        } else {

            addTimeDatas[4] = 0;
            addTimeDatas[5] = (byte) (count & 0xFF);
            addTimeDatas[6] = (byte) ((count >> 8) & 0xFF);
        }
        // The gateway path is used only when the app is online and a gateway exists. Otherwise the
        // full frame goes straight to the mesh by hardware id.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (deviceBean != null) {
                // Only bytes 3 to 6 go through the gateway. The three-byte header is sent only on
                // the direct mesh path.
                String dpsHex = BinaryUtils.bytesToHexString(new byte[]{addTimeDatas[3], addTimeDatas[4], addTimeDatas[5], addTimeDatas[6]});
                String dps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", dpsHex);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), dps, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                    }
                });
            } else {
                // When the node id has no gateway device, the command is dropped with a toast and
                // not sent over the mesh.
                ToastUtils.showToast(mContext, "fail");
            }

        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), addTimeDatas, false);
        }
    }


    /**
     * Resends a mesh frame for a while and reports a timeout to the listener if nothing cancels it
     * first.
     */
    public static class RemoteAction {
        static final int Remote_ACTION_UNBIND_DEVICE = 0x00;
        static final int Remote_ACTION_ADD_TIMER_SAVE = 0x01;
        static final int Remote_ACTION_ADD_TIMER_ENABLE = 0x02;
        static final int Multiview_ACTION_DEL_PAGE = 0x03;

        int currentRemoteAction = 0x00;

        Disposable start_requst;
        Disposable lastingSendDisposable;
        RemoteActionTimeoutListener listener;

        public RemoteAction(RemoteActionTimeoutListener listener) {
            this.listener = listener;
        }

        public void startTimeOut(DeviceEntity deviceEntity, byte[] datas, int delay_second) {
            // Pending work is cancelled first, so each RemoteAction runs at most one timeout and
            // one resend series at a time.
            cancelTimeOut();

            if (deviceEntity != null) {
                // Resends fire every 2 seconds, at most 5 times (at 2, 4, 6, 8 and 10 s). No copy
                // is sent immediately.
                lastingSendDisposable = Observable.interval(2, 2, TimeUnit.SECONDS)
                        .take(5)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((index) -> {
                            Log.e("DeviceListPresenter", "startTimeOut: 定时器里面的i = " + index);
                            DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                        });
            }

            // The timeout fires after delay_second seconds. If that is under 10, it cuts off the
            // resend series early.
            start_requst = Observable.just("start requst")
                    .subscribeOn(Schedulers.io())
                    .delay(delay_second, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        // Remaining resends are disposed only when a listener is set. Without one
                        // they run to the end. A null deviceEntity skips the resends, but the
                        // timeout still fires with null.
                        if (listener != null) {
                            listener.onTimeout(deviceEntity, datas);
                            if (lastingSendDisposable != null && !lastingSendDisposable.isDisposed()) {
                                lastingSendDisposable.dispose();
                            }
                        }
                    });
        }

        public void cancelTimeOut() {
            if (start_requst != null && !start_requst.isDisposed()) {
                start_requst.dispose();
            }

            if (lastingSendDisposable != null && !lastingSendDisposable.isDisposed()) {
                lastingSendDisposable.dispose();
            }
        }
    }

    public interface RemoteActionTimeoutListener {
        void onTimeout(DeviceEntity tempRemoteDeviceEntity, byte[] addTimeDatas);
    }

}
