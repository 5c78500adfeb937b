package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.bean.bootompop.DayLightSensorBottomUiBean;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.bean.bootompop.Rb02BottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.ui.activitys.sixinput.SixInputConfigNameActivity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.BindPopSelectStrUtils;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private Context mContext;
    /**
     * The view is static, so every presenter instance shares the last view assigned.
     */
    private static GridViewpagerContract.View view;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private int bottomPopDataIndex = 0;//记录是哪个bean popwindow
    private int currentPage = 0;

    private TouchPanelControlUiBean touchPanelControlUiBean;

    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();

    private LargeListItemUiBean uiBean = new LargeListItemUiBean();




    DeviceEntity deviceEntity = null;



    private void bindDayLightSensor(List<MulBindType> mulBindMsg, DayLightSensorBottomUiBean bean, View itemView, String fromWhere) throws Exception {
        // The binding is shown only when there is exactly one entry. With zero or several entries
        // the bean is shown as passed in.
        if (mulBindMsg.size() == 1) {
            for (int i = 0; i < mulBindMsg.size(); i++) {
                MulBindType mulBindType = mulBindMsg.get(i);
                if (mulBindType.rc_index == 1) {
                    DeviceEntity deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                    // A device id above zero counts as found. A missing device leaves the bean
                    // unbound.
                    if (deviceEntity.getDid() > 0) {
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                        bean.isBinded = true;
                        bean.bindedIcon = deviceUiMap.onResId;
                        bean.bindedName = deviceEntity.getName();
                    }


                } else if (mulBindType.rc_index == 2) {
                    GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                    if (groupEntity.getGid() > 0) {
                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        bean.isBinded = true;
                        bean.bindedIcon = groupUiMap.onResId;
                        bean.bindedName = groupEntity.getName();
                    }
                }

            }
        }


        view.showDayLightSensorPop(itemView,bean);
    }

    /**
     * Requires the deviceEntity field to be set. A finished setup opens the control pop; otherwise
     * the naming screen starts with the entity as an extra.
     */
    private void onSixInputLongClick(View view) {
        if (deviceEntity.getInput6SettingBean().setUpComplete) {
            this.view.showSixInputControlPop(true, view, deviceEntity);
        } else {
            Intent intent = new Intent(mContext, SixInputConfigNameActivity.class);
            intent.putExtra("DEVICE_ENTITY", deviceEntity);
            mContext.startActivity(intent);
        }
    }


    /**
     * Requires the deviceEntity field to be set before the long click.
     */
    private void onRsmbLongClick(View view) {

        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());

        touchPanelControlUiBean = new TouchPanelControlUiBean();
        touchPanelControlUiBean.modelId = deviceEntity.getHardwareId();
        touchPanelControlUiBean.isHorizontal = deviceEntity.isHorizontal();
        touchPanelControlUiBean.imageResOn = uiBean.imageResOn;
        touchPanelControlUiBean.name = deviceEntity.getName();
        touchPanelControlUiBean.currentPage = 0;

        // The two if chains are independent. A product type matched by neither keeps whatever
        // switchCount TouchPanelControlUiBean starts with.
        if (ProductType.KFRSMB1.equals(productType) ||
                ProductType.KERSMB1.equals(productType) ||
                ProductType.HRSMB1.equals(productType)) {
            touchPanelControlUiBean.switchCount = 1;
        } else if (ProductType.KFRSMB2.equals(productType) ||
                ProductType.KERSMB2.equals(productType) ||
                ProductType.HRSMB2.equals(productType)) {
            touchPanelControlUiBean.switchCount = 2;
        } else if (ProductType.KFRSMB3.equals(productType) ||
                ProductType.KERSMB3.equals(productType) ||
                ProductType.HRSMB3.equals(productType)) {
            touchPanelControlUiBean.switchCount = 3;
        }

        if (ProductType.KFRSMB4.equals(productType) ||
                ProductType.KERSMB4.equals(productType) ||
                ProductType.HRSMB4.equals(productType)) {
            touchPanelControlUiBean.switchCount = 4;
        } else if (ProductType.KFRSMB5.equals(productType) ||
                ProductType.KERSMB5.equals(productType) ||
                ProductType.HRSMB5.equals(productType)) {
            touchPanelControlUiBean.switchCount = 5;
        } else if (ProductType.KFRSMB6.equals(productType) ||
                ProductType.KERSMB6.equals(productType) ||
                ProductType.HRSMB6.equals(productType)) {
            touchPanelControlUiBean.switchCount = 6;
        }
        List<MulBindType> mulBindMsg = deviceEntity.getMulBindMsg();
        compositeDisposable.add(Observable.just("sub thread").subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    // Only up to six bindings are copied. With more than six, every slot keeps its
                    // defaults but the pop is still shown. addTimeSets must hold at least as many
                    // items as there are bindings.
                    if (mulBindMsg.size() <= 6) {
                        for (int i = 0; i < mulBindMsg.size(); i++) {
                            MulBindType mulBindType = mulBindMsg.get(i);
                            TouchPanelControlUiBean.AddTimeSet addTimeSet = touchPanelControlUiBean.addTimeSets.get(i);

                            addTimeSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            addTimeSet.tmpMinute = mulBindType.minute;
                            addTimeSet.tmpHour = mulBindType.hour;
                            addTimeSet.minute = mulBindType.minute;
                            addTimeSet.hour = mulBindType.hour;
                            addTimeSet.addTimerEnable = mulBindType.addTimerEnable;
                            addTimeSet.addTimerOnOff = mulBindType.addTimerOnOff;

                            if (mulBindType.rc_index == 1) {
                                // This local deviceEntity hides the field. The field is still the
                                // panel whose pop is opened below.
                                DeviceEntity deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                // A device id above zero counts as found. Otherwise the slot stays
                                // unbound.
                                if (deviceEntity.getDid() > 0) {
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                                    addTimeSet.isABind = true;
                                    if (ProductType.DALI_DIMMER.equals(ProductType.getByName(deviceEntity.getHardwareName())))
                                    {
                                        addTimeSet.hideAddTimerBtn = true;
                                    }
                                    // The dry contact check uses the panel's own productType, not
                                    // the bound device's. A bound device's dryType is copied only
                                    // when the panel itself is DRY_CONTACT; otherwise 0 is stored.
                                    if(ProductType.DRY_CONTACT.equals(productType)){
                                        addTimeSet.dryType = deviceEntity.getDryType();
                                    }else {
                                        addTimeSet.dryType = 0;
                                    }
                                    addTimeSet.aBindedIcon = deviceUiMap.onResId;
                                    addTimeSet.aBindedName = deviceEntity.getName();
                                    addTimeSet.a2PopSelectPositionStr = (BindPopSelectStrUtils.getStrByDeviceAndPopPosition(deviceEntity.getHardwareName(),mulBindType.popSelectPosition));
                                }


                            } else if (mulBindType.rc_index == 2) {
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0) {
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    addTimeSet.isABind = true;
                                    addTimeSet.aBindedIcon = groupUiMap.onResId;
                                    addTimeSet.aBindedName = groupEntity.getName();
                                }
                            } else if (mulBindType.rc_index == 3) {
                                // Unlike devices and groups, a bound scene is marked as bound
                                // without checking its id.
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                addTimeSet.isABind = true;
                                addTimeSet.aBindedIcon = sceneUiMap.onResId;
                                addTimeSet.aBindedName = sceneEntity.getName();
                            } else if (mulBindType.rc_index == 4) {
                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                RoomTypeProvider provider = new RoomTypeProvider();
                                String[] nameStr = App.get().getResources().getStringArray(provider.providerNamesId());
                                Integer[] icons = provider.providerIcons();
                                // indexR starts one past the end, so "not found" can be told apart
                                // from a match at 0. For example, with five room names and no
                                // match, it falls back to 0, the first icon.
                                int indexR = nameStr.length;
                                for (int j = 0; j < nameStr.length; j++) {
                                    if (nameStr[j].equals(roomEntity.getIcon())) {
                                        indexR = j;
                                        break;
                                    }
                                }
                                if (indexR >= nameStr.length) indexR = 0;

                                addTimeSet.isABind = true;
                                addTimeSet.aBindedIcon = icons[indexR];
                                addTimeSet.aBindedName = roomEntity.getName();
                            }
                        }
                    }

                    // This runs on the io scheduler thread, because this chain has no observeOn.
                    DeviceListPresenter.view.popRsmbControlPop(view, touchPanelControlUiBean, deviceEntity);
                }));

    }


    /**
     * 多功能
     *
     * @param itemView
     */
    private void onMultiViewLongClick(View itemView) {
        //初始化清除上一次的数据
        GlobalBean.getInstance().mvConfigMap.clear();
        // Global multiview state is reset before the pop opens, so configs from an earlier device
        // cannot leak into it.
        GlobalBean.getInstance().isMultiViewLongClickIn = true;
        GlobalBean.getInstance().lastMultiViewPage = 0;
        MultiviewControlUiBean multiviewControlUiBean = new MultiviewControlUiBean();
        multiviewControlUiBean.modelId = deviceEntity.getHardwareId();
        multiviewControlUiBean.imageResOn = uiBean.imageResOn;
        multiviewControlUiBean.multiviewCode = deviceEntity.getHardwareId();
        multiviewControlUiBean.multiviewName = deviceEntity.getName();
        multiviewControlUiBean.deviceEntity = (deviceEntity);
        // The pop opens before the key configs load. It is refreshed once they arrive on the main
        // thread.
        view.showMultiviewPop(itemView, multiviewControlUiBean, this);

        List<MulBindType> beanList = LUtils.getMultiViewMiniBindType(deviceEntity.getMulBindMsg());
        compositeDisposable.add(DeviceRepository.getInstance().getMultiViewKeyConfigs(beanList, new ArrayList<MultiviewControlUiBean.KeyConfig>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(keys -> {
                    for (MultiviewControlUiBean.KeyConfig key : keys) {
                        // Keys sharing a bindHole overwrite each other, so the last one wins.
                        GlobalBean.getInstance().mvConfigMap.put(key.bindHole, key);
                    }
                    view.setMultiviewUpdateUi(keys);
                }));
    }

    private void refreshMultiviewUI(List<MulBindType> mulBindTypes) {

        List<MultiviewControlUiBean.KeyConfig> addBindPageSets = new ArrayList<>();
        List<MulBindType> mulBindMsg;

        // With fewer than four bindings this pads the caller's own list in place with four more
        // entries, so two entries become six. All four padding entries are one shared MulBindType
        // object, so a field set on one shows on all four.
        if (mulBindTypes.size()<4){
            MulBindType mulBindType = new MulBindType();
            mulBindType.currentPage = 1;
            mulBindTypes.add(mulBindType);
            // Entries already in the list keep their currentPage; only the padding object gets
            // page 1.
            mulBindTypes.add(mulBindType);
            mulBindTypes.add(mulBindType);
            mulBindTypes.add(mulBindType);
            mulBindMsg = mulBindTypes;
            deviceEntity.setMulBindMsg(mulBindMsg);
        }else {
            // four keys per page
            List<MulBindType> beanList = new ArrayList<>();
            // Pages are numbered from 1 with four entries per page. For example, nine entries get
            // pages 1,1,1,1,2,2,2,2,3.
            int p = 1;
            int w = 0;
            for (MulBindType mulBindType : mulBindTypes) {

                if ( w == 4){
                    p++;
                    w = 0;
                }
                w++;
                mulBindType.currentPage = p;
                beanList.add(mulBindType);
            }
            mulBindMsg = beanList;

            deviceEntity.setMulBindMsg(mulBindMsg);
        }



        // Saving and the later rebuild are not ordered against each other. Upload happens only
        // when LUtils.isRemote() is true.
        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntity -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(deviceEntity);
                    }
                }));

        // This runs in parallel with the save above and reads the same mulBindMsg list.
        compositeDisposable.add(Observable.just("sub thread").subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    MultiviewControlUiBean.AddBindPageSet addBindPageSet = new MultiviewControlUiBean.AddBindPageSet();
                    List<MultiviewControlUiBean.KeyConfig> keyConfigs = addBindPageSet.keyConfigs;
                    int count  = 0;
                    for (int i = 0; i < mulBindMsg.size(); i++) {
                        MulBindType mulBindType = mulBindMsg.get(i);
                        // Every fourth entry starts a fresh AddBindPageSet, so count stays 0..3.
                        // keyConfigs.get(count) relies on each AddBindPageSet already holding at
                        // least four KeyConfig items.
                        if (count >= 4){
                            addBindPageSet = new MultiviewControlUiBean.AddBindPageSet();
                            keyConfigs = addBindPageSet.keyConfigs;
                            count = 0;
                        }

                        if (mulBindType.rc_index == 1) {
                            DeviceEntity deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                            if (deviceEntity.getDid() > 0) {
                                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                                keyConfigs.get(count).bindModelIconRes = deviceUiMap.onResId;
                                keyConfigs.get(count).bindModelName = deviceEntity.getName();
                            }


                        } else if (mulBindType.rc_index == 2) {
                            GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                            if (groupEntity.getGid() > 0) {
                                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                keyConfigs.get(count).bindModelIconRes = groupUiMap.onResId;
                                keyConfigs.get(count).bindModelName = groupEntity.getName();
                            }
                        } else if (mulBindType.rc_index == 3) {
                            SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                            SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                            keyConfigs.get(count).bindModelIconRes = sceneUiMap.onResId;
                            keyConfigs.get(count).bindModelName = sceneEntity.getName();
                        } else if (mulBindType.rc_index == 4) {
                            RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                            RoomTypeProvider provider = new RoomTypeProvider();
                            String[] nameStr = App.get().getResources().getStringArray(provider.providerNamesId());
                            Integer[] icons = provider.providerIcons();
                            int indexR = nameStr.length;
                            for (int j = 0; j < nameStr.length; j++) {
                                if (nameStr[j].equals(roomEntity.getIcon())) {
                                    indexR = j;
                                    break;
                                }
                            }
                            if (indexR >= nameStr.length) indexR = 0;

                            keyConfigs.get(count).bindModelIconRes = icons[indexR];
                            keyConfigs.get(count).bindModelName = roomEntity.getName();
                        }
                        // Each entry overwrites pageName, so the page set keeps the name of its
                        // last entry. Only the KeyConfig items are collected in addBindPageSets,
                        // not the page sets.
                        addBindPageSet.pageName = mulBindType.pageName;
                        keyConfigs.get(count).pageName = mulBindType.pageName;
                        keyConfigs.get(count).currentPage = mulBindType.currentPage;
                        addBindPageSets.add(keyConfigs.get(count));
                        count++;
                    }
                    // This is called on the io scheduler thread, because this chain has no
                    // observeOn.
                    view.setMultiviewUpdateUi(addBindPageSets);
                }));
    }


    private void updateCct(LargeListItemUiBean uiBean, DeviceEntity deviceEntity, boolean b) {
        RgbcwBottomUiBean rgbcwBottomUiBean = new RgbcwBottomUiBean();
        rgbcwBottomUiBean.modelId = (deviceEntity.getHardwareId());
        rgbcwBottomUiBean.isOn = (uiBean.isOn);
        rgbcwBottomUiBean.ColorTemperature = (uiBean.ColorTemperature);
        rgbcwBottomUiBean.Supports = (uiBean.Supports);
        rgbcwBottomUiBean.Red = (uiBean.Red);
        rgbcwBottomUiBean.Green = (uiBean.Green);
        rgbcwBottomUiBean.Blue = (uiBean.Blue);
        rgbcwBottomUiBean.Level = (uiBean.Level);
        rgbcwBottomUiBean.deiveDatabaseId = (deviceEntity.getDid());
        rgbcwBottomUiBean.hardwareId = (deviceEntity.getHardwareId());
        rgbcwBottomUiBean.imageResOn = (uiBean.imageResOn);
        rgbcwBottomUiBean.name = (uiBean.name);
        rgbcwBottomUiBean.speedSb = (uiBean.speed);
        rgbcwBottomUiBean.isLeftVisiable = false;

        // true opens the pop. false refreshes the dimmer, rgbcw and open pop views with the same
        // bean.
        if (b) {
            view.showCctDownLightPop(rgbcwBottomUiBean);
        }
        else
        {
            view.setDimmerUpdateUi();
            view.setRgbcwUpdateUi(rgbcwBottomUiBean);
            view.updateCctDownLightPop(rgbcwBottomUiBean);
        }
    }

    @Override
    public void onRgbcwStartSetting() {
        startSetting();
    }




    @Override
    public void onRgbcwLightSb(int progress) {
        onLightsb(progress);
    }

    @Override
    public void onRgbcwSpeedSb(int progress) {
        LargeListItemUiBean listItemUiBean = new LargeListItemUiBean();
        listItemUiBean.speed = progress;

        // bottomPopDataIndex must be a valid index into leftdatabaseEntitys. The entity is changed
        // and saved before anything is sent to the light.
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        deviceEntity.setSpeed(progress);
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(deviceEntity1 -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(deviceEntity1);
                    }
                }));
        // With gateway and online flags both set, the command goes through NortazoManager only. If
        // the device is not in allDeviceByNodeID, "fail" is shown and nothing goes over the mesh,
        // though the new value is already saved.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                // Two upper case hex digits, for example 10 becomes "0A". Values above 255 give
                // more digits.
                String s = String.format("%02x", progress).toUpperCase();
                String txCommands = KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", s);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), txCommands, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.showToast(mContext, errorMsg);
                        Log.e("executeDevice failed", txCommands + ",error:" + errorMsg);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else {
                Toast.makeText(mContext,"fail",Toast.LENGTH_LONG).show();
            }


        }else {

            // The cast keeps only the low 8 bits of progress, for example 300 is sent as 44.
            byte[] setSpeedPayload = new byte[]{(byte) 0x92, 1, (byte) progress};
            DataModel.sendData(deviceEntity.getHardwareId(), setSpeedPayload, false);
        }

    }

    @Override
    public void onRgbcwWhitePick(int value) {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        deviceEntity.setColorTemperature(value);
        // Setting a white value stores speed -1 before saving.
        deviceEntity.setSpeed(-1);
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(deviceEntity1 -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(deviceEntity1);
                    }
                }));
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                // Four upper case hex digits, for example 4000 becomes "0FA0".
                String s = String.format("%04x", value).toUpperCase();
                String txCommands = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", s);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), txCommands, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.showToast(mContext, errorMsg);
                        Log.e("executeDevice failed", txCommands + ",error:" + errorMsg);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else {
                Toast.makeText(mContext,"fail",Toast.LENGTH_LONG).show();
            }


        }else {
            LightModel.setColorTemperature(deviceEntity.getHardwareId(), value, 0);
        }

    }

    @Override
    public void onRgbcwColorPick(int rgbPixel) {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        // Picking a colour stores speed -1 along with the RGB channels before saving.
        deviceEntity.setSpeed(-1);
        deviceEntity.setRed(Color.red(rgbPixel));
        deviceEntity.setGreen(Color.green(rgbPixel));
        deviceEntity.setBlue(Color.blue(rgbPixel));
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(deviceEntity1 -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(deviceEntity1);
                    }
                }));

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                // Six hex digits in red, green, blue order, for example (255,128,0) becomes
                // "FF8000". The alpha channel is dropped.
                String s = String.format("%02x", Color.red(rgbPixel)).toUpperCase()
                        + String.format("%02x", Color.green(rgbPixel)).toUpperCase()
                        + String.format("%02x", Color.blue(rgbPixel)).toUpperCase();

                String txCommands = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", s);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), txCommands, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.showToast(mContext, errorMsg);
                        Log.e("executeDevice failed", txCommands + ",error:" + errorMsg);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            } else {
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }


        } else {
            // The mesh path gets the packed pixel unchanged, not the split channels stored above.
            LightModel.setRgb(deviceEntity.getHardwareId(), rgbPixel, 1, true);
        }
    }

    @Override
    public void onRgbcwPower(boolean isOn) {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        // Power changes from this pop also store speed -1 before onPower runs.
        deviceEntity.setSpeed(-1);
        onPower(isOn,deviceEntity);
    }

    private void showRb02Dl(View v, Rb02BottomUiBean rb02BottomUiBean) {
        view.showRemotePop(v, rb02BottomUiBean);
    }



}
