package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.DeviceSortManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.GridViewPagerFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private Context mContext;
    /**
     * Static, so all presenter instances share one view reference.
     */
    private static GridViewpagerContract.View view;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();
    /**
     * Static and shared across instances. It is cleared and rebuilt on every reorder save.
     */
    static final ArrayList<DeviceEntity> allDatabaseEntitys = new ArrayList<>();
    private ThermostatBottomUiBean thermostatBottomUiBean = null;
    private int bottomPopDataIndex = 0;
    PublishSubject<Integer> delaySubject = PublishSubject.create();


    public boolean isLeftData = true;
    long lastTime = 0;
    /**
     * Holds the dbIds in the order shown when a tab was last selected. On save, the i-th item in
     * the new order takes the i-th id, so ids swap rather than change. For example, ids [3, 7, 9]
     * with rows dragged to B, C, A give B=3, C=7, A=9.
     */
    private List<Integer> paixuID = new ArrayList<>();
    public boolean isReorder = false;
    DeviceEntity deviceEntity = null;
    boolean isJustProcessReorder = false;
    private int panguUnSyncCount = 0;
    private int sixInputUnSyncCount = 0;
    private int lastShowPager = 0;


    @Override
    public void reorderClick() {
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        if (isLeftData) view.reorder(isReorder);
        else view.reorderRight(isReorder);
        if (isReorder){
            unDisposableTY();
            allDatabaseEntitys.clear();
            if (isLeftData){
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // distinct() relies on LargeListItemUiBean equality. Streams need API 24, so
                    // below that the duplicate check is skipped entirely.
                    long lg_st = leftuidatas.stream().distinct().count();
                    boolean ishave = leftuidatas.size() > lg_st; // 有相同的
                    if (ishave) {
                        Log.e("reorderClick","有相同的");
                        // Returns before the flag flip at the end, so reorder mode stays active
                        // while duplicates remain.
                        return;
                    }
                }
                // Nothing is written unless the snapshot count matches the item count. The mode
                // still toggles off.
                if (paixuID.size() > 0 && paixuID.size() == leftuidatas.size()){
                    leftdatabaseEntitys.clear();
                    for (int i = 0; i < leftuidatas.size(); i++) {
                        DeviceEntity databaseEntity = leftuidatas.get(i).deviceEntity;
                        if(databaseEntity != null){
                            // 更新
                            databaseEntity.dbId = paixuID.get(i);
                            leftdatabaseEntitys.add(databaseEntity);
                            allDatabaseEntitys.add(databaseEntity);
                            int finalI = i;
                            compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity).subscribeOn(Schedulers.io()).subscribe(value -> {
                                // Refresh is tied to the update for the last index completing, not
                                // to every update completing. If the last item has no entity,
                                // nothing is subscribed for that index and refreshData is not
                                // called.
                                if (finalI == leftuidatas.size() - 1){
                                    if (LUtils.isRemote()) {
                                        view.showLoading();
                                        DeviceSortManager sortManager = new DeviceSortManager(null);
                                        // Remote accounts upload the order and refresh only on
                                        // success. On failure the local dbIds are already updated,
                                        // but the list is not re-sorted.
                                        sortManager.startSort(new UploadListener() {
                                            @Override
                                            public void onSuccess() {
                                                view.hideLoading();
                                                isJustProcessReorder = true;
                                                refreshData();
                                            }

                                            @Override
                                            public void onFail(String errorCode, String errorMsg) {
                                                view.hideLoading();
                                            }
                                        });
                                    }else {
                                        isJustProcessReorder = true;
                                        refreshData();
                                    }
                                }
                            }));
                        }
                    }

                    // The shared list gets both tabs so that it holds every device, with the left
                    // tab's entries first.
                    for (int i = 0; i < rightuidatas.size(); i++) {
                        DeviceEntity databaseEntity = rightuidatas.get(i).deviceEntity;
                        if(databaseEntity != null) allDatabaseEntitys.add(databaseEntity);
                    }
                }
            }else {
                if (paixuID.size() > 0 && paixuID.size() == rightuidatas.size()){
                    for (int i = 0; i < leftuidatas.size(); i++) {
                        DeviceEntity databaseEntity = leftuidatas.get(i).deviceEntity;
                        if(databaseEntity != null) allDatabaseEntitys.add(databaseEntity);
                    }
                    rightdatabaseEntitys.clear();
                    for (int i = 0; i < rightuidatas.size(); i++) {
                        DeviceEntity databaseEntity = rightuidatas.get(i).deviceEntity;
                        if(databaseEntity != null){
                            // 更新
                            databaseEntity.dbId = paixuID.get(i);
                            rightdatabaseEntitys.add(databaseEntity);
                            allDatabaseEntitys.add(databaseEntity);
                            int finalI = i;
                            compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity).subscribeOn(Schedulers.io()).subscribe(value -> {
                                if (finalI == rightuidatas.size() - 1){
                                    if (LUtils.isRemote()) {
                                        // This tab starts the upload without a listener and
                                        // refreshes straight away, whatever the upload result.
                                        DeviceSortManager sortManager = new DeviceSortManager(null);
                                        sortManager.startSort();
                                    }
                                    isJustProcessReorder = true;
                                    refreshData();
                                }
                            }));
                        }
                    }
                }
            }
        }
        isReorder = !isReorder;
    }

    private void refreshData() {
        // Ascending by dbId, matching the ids just written.
        Collections.sort(allDatabaseEntitys, new Comparator<DeviceEntity>() {
            @Override
            public int compare(DeviceEntity g1, DeviceEntity g2) {
                return g1.dbId - g2.dbId;// 升序排列
            }
        });
        if (isLeftData) {
            Collections.sort(leftuidatas, new Comparator<LargeListItemUiBean>() {
                @Override
                public int compare(LargeListItemUiBean g1, LargeListItemUiBean g2) {
                    return g1.deviceEntity.dbId - g2.deviceEntity.dbId;// 升序排列
                }
            });
            view.showDatas(leftuidatas);
        } else {
            Collections.sort(rightuidatas, new Comparator<LargeListItemUiBean>() {
                @Override
                public int compare(LargeListItemUiBean g1, LargeListItemUiBean g2) {
                    return g1.deviceEntity.dbId - g2.deviceEntity.dbId;// 升序排列
                }
            });
            view.showRightDatas(rightuidatas);
        }
    }

    @Override
    public void topLeftClick() {
        // Ignores taps within 200 ms. lastTime is shared with allOnClick, so an all-on tap within
        // 800 ms of a tab switch is dropped.
        if (System.currentTimeMillis() - lastTime < 200) return;
        isLeftData = true;
        view.clearView();
        lastTime = System.currentTimeMillis();
        Log.e("LeftClick", "LeftClick size:" + leftuidatas.size());
        view.topLeftOn();
        view.showDatas(leftuidatas);
        // Snapshot of the current order, taken before any dragging.
        paixuID.clear();
        for (LargeListItemUiBean uibean: leftuidatas) {
            if (uibean.deviceEntity != null)
                paixuID.add(uibean.deviceEntity.dbId);
        }
        getDeviceEchoState(lastShowPager);
        refreshAlertNum(rightuidatas);
    }

    @Override
    public void topRightClick() {
        if (System.currentTimeMillis() - lastTime < 200) return;
        isLeftData = false;
        view.clearView();
        lastTime = System.currentTimeMillis();
        Log.e("RightClick", "RightClick size:" + rightuidatas.size());
        view.topRightOn();
        view.showRightDatas(rightuidatas);
        paixuID.clear();
        int alertNum = 0;
        for (LargeListItemUiBean uibean: rightuidatas) {
            if (uibean.deviceEntity != null) {
                paixuID.add(uibean.deviceEntity.dbId);
                if (LUtils.isAlertDevice(uibean.deviceEntity)) alertNum++;
            }
        }
        // This count leaves out the unsynced devices and is replaced at once by refreshAlertNum.
        view.showAlertIcon(alertNum);
        getDeviceEchoState(lastShowPager);
        refreshAlertNum(rightuidatas);
    }

    /**
     * The badge counts alert devices in the right list plus unsynced devices, whichever tab is
     * shown. For example, 2 alert devices plus 1 and 0 unsynced shows 3.
     */
    private void refreshAlertNum(ArrayList<LargeListItemUiBean> rightuidatas) {
        int alertNum = 0;
        for (LargeListItemUiBean uibean: rightuidatas) {
            if (uibean.deviceEntity != null && LUtils.isAlertDevice(uibean.deviceEntity)) alertNum ++;
        }
        alertNum += (panguUnSyncCount + sixInputUnSyncCount);
        view.showAlertIcon(alertNum);
    }

    @Override
    public void addToClick() {
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        view.mStartFragment(GridViewPagerFragment.newInstance("fragment_type_device_add_to"), "device add to");
    }

    @Override
    public void allOnClick() {
        // Debounce of 800 ms, sharing lastTime with the tab clicks.
        if (System.currentTimeMillis() - lastTime < 800) return;
        lastTime = System.currentTimeMillis();
        view.allBtnAllOn();
        boolean isNetOk = Utils.netWorkCheck(mContext);
        // Cloud group command only when online, with a gateway, and with a network. Otherwise the
        // command goes over the mesh.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && isNetOk) {
            GroupBean groupBean = null;
            List<GroupBean> groupBeans = NortazoManager.homeBean.getGroupList();
            for (GroupBean groupBean1: groupBeans) {
                // Takes the first group whose local id is C000, ignoring case. The loop stops
                // there even if that group has no devices, which leaves groupBean null and uses
                // the per-device path.
                if (groupBean1.getLocalId() != null && groupBean1.getLocalId().toUpperCase().equals("C000")){
                    if (groupBean1.getDeviceBeans() != null && groupBean1.getDeviceBeans().size() > 0) groupBean = groupBean1;
                    break;
                }
            }
            List<Integer> ids = new ArrayList<>();
            // Indexes leftdatabaseEntitys by the position in leftuidatas, so both lists must be
            // the same length and in the same order.
            for(int i = 0; i < leftuidatas.size();i++){
                DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                // Blacklisted hardware is neither marked on nor written to the database.
                if(DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                    continue;
                }
                leftuidatas.get(i).isOn = true;
                ids.add(databaseEntity.dbId);
                databaseEntity.setPower( 1);
                if(ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    //这里设置不同的model一些属性
                    onCurtainOpenClick(databaseEntity);
                }else if(ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    //这里设置不同的model一些属性
                    if(thermostatBottomUiBean == null){
                        // Built once from the first thermostat found and then reused. Later
                        // thermostats only update isOn.
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = databaseEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = true;
                    thermostatDo(i);
                }else if(ProductType.PPT.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    databaseEntity.setPowerpointRightPowerOnOff(true);
                    databaseEntity.setPowerpointLeftPowerOnOff(true);
                }
                // A device with a cloud bean that is not a member of the group is not covered by
                // the group command, so it is switched on individually. Devices without a cloud
                // bean get neither here.
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(databaseEntity.getDid()));
                if (deviceBean != null && groupBean != null && groupBean.getDeviceBeans() != null) {
                    boolean isRun = false;
                    for (DeviceBean deviceBean1: groupBean.getDeviceBeans()) {
                        if (deviceBean1.getDevId() != null && deviceBean.getDevId() != null) {
                            if (deviceBean1.getDevId().equals(deviceBean.getDevId())) {
                                isRun = true;
                                break;
                            }
                        }
                    }
                    if (!isRun){
                        bottomPopDataIndex = i;
                        Log.e("allOnClick","没有添加到Group的设备：" + databaseEntity.getHardwareName());
                        onPower(false, databaseEntity);
                    }
                }
            }
            // One group command switches on all members. Errors are only logged, and local items
            // stay marked on.
            if (groupBean != null){
                String value = KxDevice.getCommandsByDps("clniiasn","1",true);
                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, value, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Log.e("allOnClick","onError:" + error);
                        Log.e("executeDevice failed",value+",error:"+error);
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("allOnClick","onSuccess");
                    }
                });
            } else {
                Log.e("allOnClick","null");
                for(int i = 0; i < leftuidatas.size();i++){
                    DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                    if(DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                        continue;
                    }
                    leftuidatas.get(i).isOn = true;
                    ids.add(databaseEntity.dbId);
                    databaseEntity.setPower( 1);
                    // Without a group, curtains and thermostats are marked on but receive no
                    // command in this loop.
                    if(ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))
                        || ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                        continue;
                    }else if(ProductType.PPT.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                        databaseEntity.setPowerpointRightPowerOnOff(true);
                        databaseEntity.setPowerpointLeftPowerOnOff(true);
                    }
                    onPower(false, databaseEntity);
                }
            }
            // Database power is written for the collected ids whatever the cloud result.
            DeviceRepository.getInstance().updateDevicesPower(ids,  1);
            // Redraws the visible tab, although only left items changed.
            if (isLeftData) view.showDatas(leftuidatas);
            else view.showRightDatas(rightuidatas);
        } else {
            List<Integer> ids = new ArrayList<>();
            for(int i = 0; i < leftuidatas.size();i++){
                DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                if(DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                    continue;
                }
                leftuidatas.get(i).isOn = true;
                ids.add(databaseEntity.dbId);
                databaseEntity.setPower( 1);
                if(ProductType.DALI_DIMMER.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    // Only DALI dimmers with a bound scene are queued, by their list index.
                    if (databaseEntity.isDaliBindScene()) delaySubject.onNext(i);
                }
            }
            DeviceRepository.getInstance().updateDevicesPower(ids,  1);
            if(isLeftData){
                view.showDatas(leftuidatas);
            }else {
                view.showRightDatas(rightuidatas);
            }
            // Both mesh sends go out with retry count 0. The count is 3 only briefly between them,
            // and the method ends by setting it to 3 so later mesh commands retry again.
            MeshLibraryManager.getInstance().setRetryCount(0);
            if(NortazoManager.isHaveGateway){
                PowerModel.setState(0xC000, PowerState.ON, false);
            }else {
                PowerModel.setState(1, PowerState.ON, false);
                MeshLibraryManager.getInstance().setRetryCount(3);
                SystemClock.sleep(10);
                MeshLibraryManager.getInstance().setRetryCount(0);
                PowerModel.setState(0xC000, PowerState.ON, false);
            }
            int index = 0;
            // Runs after the mesh broadcast. There is no blacklist check here, and index keeps
            // thermostatDo aligned with leftuidatas positions.
            for(DeviceEntity databaseEntity:leftdatabaseEntitys){
                if(ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    //这里设置不同的model一些属性
                    onCurtainOpenClick(databaseEntity);
                }else if(ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    //这里设置不同的model一些属性
                    if(thermostatBottomUiBean == null){
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = databaseEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = true;
                    thermostatDo(index);
                }
                index++;
            }
            MeshLibraryManager.getInstance().setRetryCount(3);
        }
    }
}
