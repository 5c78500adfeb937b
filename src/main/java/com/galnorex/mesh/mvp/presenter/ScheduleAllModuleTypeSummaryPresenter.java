package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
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
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Presenter for picking what a schedule acts on. A schedule targets either one or more devices, or
 * exactly one group, or exactly one scene, never a mix. Each UI list is kept index-aligned with
 * its entity list.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private static final int DEVICE_LIST = 0;
    private static final int GROUP_LIST = 1;
    private static final int SCENE_LIST = 2;

    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();

    private AllModuleTypeSummaryContract.View view;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private int currentClickPosition = 0; //点击的对象在list里的postion;
    private int currentListClick = 0;//0点击的是device,1点击的是group,2点击的是scene。
    private DeviceEntity currentDeviceEntity = null;
    boolean isClickPPT = false;
    private int sn = 0;

    public ScheduleTotalBean scheduleTotalBean;

    /**
     * Must be called before start(), because the list callbacks read
     * scheduleTotalBean.deviceGroupScene to mark entries already attached to the schedule.
     */
    public void setScheduleTotalBean(ScheduleTotalBean scheduleTotalBean) {
        this.scheduleTotalBean = scheduleTotalBean;
    }

    public ScheduleAllModuleTypeSummaryPresenter(AllModuleTypeSummaryContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        App.bus.register(this);
        view.showRightIv(false, 0);
        view.showRightTv(true, R.string.save);
        view.showMainTitle(true, R.string.add_contents);
        initDevice();
        initGroup();
        initScene();
    }

    @Override
    public void onDestroy() {
        App.bus.unregister(this);
        compositeDisposable.clear();
    }

    /**
     * Only the device and group lists carry on/off state. A scene click leaves this as a no-op.
     */
    public void refreshOnOff(boolean isOn) {
        if (currentListClick == 0) {
            devices.get(currentClickPosition).isOn = isOn;
        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isOn = isOn;
        }
    }

    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;
    private FanControlItemBean fanControlItemBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;


    /**
     * A device is added to both lists or to neither, so an index in devices always points at the
     * same entity in deviceEntities.
     */
    private void initDevice() {
        devices.clear();
        deviceEntities.clear();
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<DeviceEntity>>() {
            @Override
            public void accept(List<DeviceEntity> deviceEntityList) throws Exception {
                for (DeviceEntity deviceEntity : deviceEntityList) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                    allModuleTypeUiBean.imageResOn = deviceUiMap.onResId;
                    allModuleTypeUiBean.imageResSelected = deviceUiMap.selectedResId;
                    allModuleTypeUiBean.imageResOff = deviceUiMap.offResId;
                    allModuleTypeUiBean.imageResOffSelected = deviceUiMap.unSelectedResId;
                    // Any nonzero power value counts as on.
                    allModuleTypeUiBean.isOn = deviceEntity.getPower()==0?false:true;
                    allModuleTypeUiBean.isSchedule = true;
                    allModuleTypeUiBean.name = deviceEntity.getName();

                    // An entry counts as preselected when its did matches a device already stored
                    // on the schedule.
                    for (DeviceEntity obj : scheduleTotalBean.deviceGroupScene.deviceEntities) {
                        if (obj.getDid() == deviceEntity.getDid()) {
                            allModuleTypeUiBean.isSelected = true;
                            break;
                        }
                    }
                    // Blacklisted hardware is left out of both lists, which keeps the indices
                    // aligned.
                    if (!DeviceBlackList.isPartOutsideBlackList(deviceEntity.getHardwareName())) {
                        devices.add(allModuleTypeUiBean);
                        deviceEntities.add(deviceEntity);
                    }

                }
                view.showDevice(devices);
            }
        }));
    }

    private void initGroup() {
        groups.clear();
        groupEntities.clear();

        compositeDisposable.add(GroupRepository.getInstance().getAllExceptAllOnOff().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<GroupEntity>>() {
            @Override
            public void accept(List<GroupEntity> groupEntityList) throws Exception {
                for (GroupEntity groupEntity : groupEntityList) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                    // 根据iconId找每一组的数据
                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                    allModuleTypeUiBean.imageResOn = groupUiMap.onResId;
                    allModuleTypeUiBean.imageResSelected = groupUiMap.selectedResId;
                    allModuleTypeUiBean.imageResOff = groupUiMap.offResId;
                    allModuleTypeUiBean.imageResOffSelected = groupUiMap.unSelectedResId;
                    allModuleTypeUiBean.isOn = groupEntity.getGroupState().isOn;
                    allModuleTypeUiBean.isSchedule = true;
                    allModuleTypeUiBean.name = groupEntity.getName();
                    // Groups are matched by gid, the same way devices are matched by did.
                    for (GroupEntity obj : scheduleTotalBean.deviceGroupScene.groupEntities) {
                        if (obj.getGid() == groupEntity.getGid()) {
                            allModuleTypeUiBean.isSelected = true;
                            break;
                        }
                    }
                    groups.add(allModuleTypeUiBean);
                    groupEntities.add(groupEntity);
                }
                view.showGroup(groups);
            }
        }));
    }

    private void initScene() {
        scenes.clear();
        sceneEntities.clear();

        compositeDisposable.add(SceneRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<SceneEntity>>() {
            @Override
            public void accept(List<SceneEntity> sceneEntities) throws Exception {
                for (SceneEntity sceneEntity : sceneEntities) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();

                    SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                    // Scenes have no on/off state, so the off and unselected icons are used for
                    // their normal and selected looks.
                    allModuleTypeUiBean.imageResOn = sceneUiMap.offResId;
                    allModuleTypeUiBean.name = sceneEntity.getName();
                    allModuleTypeUiBean.imageResSelected = sceneUiMap.unSelectedResId;
                    allModuleTypeUiBean.isSchedule = false;
                    // Scenes are matched by sid.
                    for (SceneEntity obj : scheduleTotalBean.deviceGroupScene.sceneEntities) {
                        if (obj.getSid() == sceneEntity.getSid()) {
                            allModuleTypeUiBean.isSelected = true;
                            break;
                        }
                    }
                    scenes.add(allModuleTypeUiBean);
                    ScheduleAllModuleTypeSummaryPresenter.this.sceneEntities.add(sceneEntity);
                }
                view.showScene(scenes);
            }
        }));
    }

    long currentTime = 0;

    @Override
    public void onDeviceClick(int index) {
        // DeviceType is set before the debounce and the mixing checks, so a rejected click still
        // changes it.
        scheduleTotalBean.DeviceType = 1;
        // Clicks less than 500 ms after the last accepted device click are ignored. Only device
        // clicks are debounced.
        if ((System.currentTimeMillis() - currentTime) < 500) {
            return;
        }
        currentTime = System.currentTimeMillis();
        // Devices cannot be combined with a selected group or scene. Any number of devices may be
        // selected together.
        for (AllModuleTypeUiBean allModuleTypeUiBean : groups) {
            if (allModuleTypeUiBean.isSelected) {
                ToastUtils.showToast(R.string.must_cacel_group);
                return;
            }
        }

        for (AllModuleTypeUiBean allModuleTypeUiBean : scenes) {
            if (allModuleTypeUiBean.isSelected) {
                ToastUtils.showToast(R.string.must_cacel_scene);
                return;
            }
        }


        // A click on a selected device deselects it immediately. A click on an unselected device
        // only opens the popup, and the device is marked selected later in onDimmerStartSetting.
        if (devices.get(index).isSelected) {
            //说明是点的取消
            devices.get(index).isSelected = !devices.get(index).isSelected;
            view.showDevice(devices);
            DeviceEntity deviceEntity = deviceEntities.get(index);
            if(deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                // Integer.valueOf makes this List.remove(Object). A plain int would call
                // remove(index) and drop the wrong element or throw.
                deviceEntity.getScheduleId().remove(Integer.valueOf(scheduleTotalBean.scheduleId));

            }

            // Every ScheduleItemState for this schedule is dropped, not just the first one.
            Iterator<ScheduleItemState> itemStateIterator = deviceEntity.getScheduleItems().iterator();

            while (itemStateIterator != null && itemStateIterator.hasNext()) {
                if (itemStateIterator.next().sid == scheduleTotalBean.scheduleId) {
                    itemStateIterator.remove();
                }
            }

        } else {
            currentClickPosition = index;
            currentListClick = 0;
            showDevicePop();
        }
    }



    @Override
    public void onGroupClick(int index) {
        scheduleTotalBean.DeviceType = 2;
        for (AllModuleTypeUiBean allModuleTypeUiBean : devices) {
            if (allModuleTypeUiBean.isSelected) {
                ToastUtils.showToast(R.string.must_cancel_device);
                return;
            }
        }

        for (AllModuleTypeUiBean allModuleTypeUiBean : scenes) {
            if (allModuleTypeUiBean.isSelected) {
                ToastUtils.showToast(R.string.must_cacel_scene);
                return;
            }
        }

        // Only one group may be selected at a time. Clicking the selected group again is allowed,
        // so it can be deselected.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isSelected && i != index) {
                ToastUtils.showToast(R.string.must_cancel_group);
                return;
            }
        }


        GroupEntity groupEntity = groupEntities.get(index);
        // Same deselect and popup split as for devices.
        if (groups.get(index).isSelected) {
            groups.get(index).isSelected = !groups.get(index).isSelected;
            view.showGroup(groups);
            if(groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().remove(Integer.valueOf(scheduleTotalBean.scheduleId));
            }

            Iterator<ScheduleItemState> itemStateIterator = groupEntity.getScheduleItems().iterator();

            while (itemStateIterator != null && itemStateIterator.hasNext()) {
                if (itemStateIterator.next().sid == scheduleTotalBean.scheduleId) {
                    itemStateIterator.remove();
                }
            }
        } else {
            currentClickPosition = index;
            currentListClick = 1;
            showGroupPop();
        }
    }

    @Override
    public void onRoomClick(int index) {
        scheduleTotalBean.DeviceType = 2;
    }

    @Override
    public void onSceneClick(int index) {
        scheduleTotalBean.DeviceType = 3;
        for (AllModuleTypeUiBean allModuleTypeUiBean : devices) {
            if (allModuleTypeUiBean.isSelected) {
                ToastUtils.showToast(R.string.must_cancel_device);
                return;
            }
        }

        for (AllModuleTypeUiBean allModuleTypeUiBean : groups) {
            if (allModuleTypeUiBean.isSelected) {
                ToastUtils.showToast(R.string.must_cacel_group);
                return;
            }
        }

        // Only one scene may be selected at a time. Clicking the selected scene again is allowed.
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).isSelected && i != index) {
                ToastUtils.showToast(R.string.must_cacel_scene);
                return;
            }
        }

        // Scenes toggle right away with no popup. Selecting one adds the schedule id but no
        // ScheduleItemState; onDimmerStartSetting adds that.
        scenes.get(index).isSelected = !scenes.get(index).isSelected;
        view.showScene(scenes);

        if (scenes.get(index).isSelected) {
            SceneEntity sceneEntity = sceneEntities.get(index);
            if(!sceneEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                sceneEntity.getScheduleId().add(scheduleTotalBean.scheduleId);


            }

        } else {
            SceneEntity sceneEntity = sceneEntities.get(index);
            if(sceneEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                sceneEntity.getScheduleId().remove(Integer.valueOf(scheduleTotalBean.scheduleId));
            }

            Iterator<ScheduleItemState> stateIterable = sceneEntity.getScheduleItems().iterator();
            while (stateIterable.hasNext()) {
                if (stateIterable.next().sid == scheduleTotalBean.scheduleId) {
                    stateIterable.remove();
                }
            }
        }
    }

    @Override
    public void onLeftClick() {
        view.popSelf();
    }

    @Override
    public void onRightClick() {
        // The schedule's target lists are rebuilt from the current selection flags, so anything
        // deselected here is dropped.
        scheduleTotalBean.deviceGroupScene.deviceEntities.clear();
        scheduleTotalBean.deviceGroupScene.groupEntities.clear();
        scheduleTotalBean.deviceGroupScene.sceneEntities.clear();

        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).isSelected) {
                // Relies on devices and deviceEntities sharing indices.
                scheduleTotalBean.deviceGroupScene.deviceEntities.add(deviceEntities.get(i));
                deviceEntities.get(i).tmpIsLeftPowerSelect =devices.get(i).isLeftPowerSelect;
                deviceEntities.get(i).tmpIsRightPowerSelect =devices.get(i).isRightPowerSelect;
                deviceEntities.get(i).setPanelModeData(devices.get(i).panelModeData);
                // Each selected device is saved on the io scheduler without waiting. The event
                // below may be sent before these writes finish. Groups and scenes are not written
                // here.
                compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntities.get(i)).subscribeOn(Schedulers.io()).subscribe());
            }
        }

        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isSelected) {
                scheduleTotalBean.deviceGroupScene.groupEntities.add(groupEntities.get(i));
            }
        }


        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).isSelected) {
                scheduleTotalBean.deviceGroupScene.sceneEntities.add(sceneEntities.get(i));
            }
        }
        // Both branches send the same event and close the screen.
        if (scheduleTotalBean.isModifyMode) {
            RxEvents.ScheduleModifyDeviceFrag scheduleModifyDeviceFrag = new RxEvents.ScheduleModifyDeviceFrag();
            scheduleModifyDeviceFrag.scheduleTotalBean = scheduleTotalBean;
            RxBus.get().send(scheduleModifyDeviceFrag);
            view.popSelf();
        } else {
            RxEvents.ScheduleModifyDeviceFrag scheduleModifyDeviceFrag = new RxEvents.ScheduleModifyDeviceFrag();
            scheduleModifyDeviceFrag.scheduleTotalBean = scheduleTotalBean;
            RxBus.get().send(scheduleModifyDeviceFrag);
            view.popSelf();
        }
    }


    /**
     * Applies the dimmer popup result to the entry recorded in currentListClick and
     * currentClickPosition. It reuses this schedule's existing ScheduleItemState or creates one.
     */
    @Override
    public void onDimmerStartSetting() {
        DeviceEntity deviceEntity;
        GroupEntity groupEntity;
        SceneEntity sceneEntity = null;
        ScheduleItemState scheduleItemState = null;
        List<ScheduleItemState> scheduleItemStateList = null;
        if (currentListClick == DEVICE_LIST) {

            deviceEntity = deviceEntities.get(currentClickPosition);

            // The schedule id is added at most once per device or group. Scenes get theirs in
            // onSceneClick.
            if(!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }

            scheduleItemStateList = deviceEntity.getScheduleItems();

        } else if (currentListClick == GROUP_LIST) {
            groupEntity = groupEntities.get(currentClickPosition);


            if(!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            scheduleItemStateList = groupEntity.getScheduleItems();
        } else {
            sceneEntity = sceneEntities.get(currentClickPosition);

            scheduleItemStateList = sceneEntity.getScheduleItems();
        }

        boolean iNeedAdd = false;
        // There is no break, so if several items share this sid, the last one is updated.
        for (ScheduleItemState obj : scheduleItemStateList) {
            if (obj.sid == scheduleTotalBean.scheduleId) {
                scheduleItemState = obj;
            }
        }
        // A new item is appended further down only when none existed, so repeated settings never
        // duplicate it.
        if (scheduleItemState == null) {
            iNeedAdd = true;
            scheduleItemState = new ScheduleItemState();
            scheduleItemState.sid = scheduleTotalBean.scheduleId;
        }

        // 0x12: dimmer on with level, 0x11: dimmer off
        if (dimmerBottomUiBean.isOn) {
            // The event type and the data bytes below are written into the same object already in
            // the entity's list, so an existing item changes in place.
            scheduleItemState.eveType = 0x12;
        } else {
            scheduleItemState.eveType = 0x11;
        }
        // The cast keeps only the low 8 bits. A level of 200 is stored as the byte -56, with bit
        // pattern 0xC8.
        scheduleItemState.eveD0 = (byte) dimmerBottomUiBean.Level;
        scheduleItemState.eveD1 = 0;
        scheduleItemState.eveD2 = 0;
        scheduleItemState.eveD3 = 0;

        if (currentListClick == DEVICE_LIST) {
            if (iNeedAdd)
                scheduleItemStateList.add(scheduleItemState);

            // The device is marked selected only at this point, once a setting has been made.
            devices.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            if (iNeedAdd)
                scheduleItemStateList.add(scheduleItemState);
            groups.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);
        } else {
            if (iNeedAdd)
                scheduleItemStateList.add(scheduleItemState);

            // Scene task data is built only in online mode. It depends on a Nortazo scene with
            // exactly the same name as the local scene.
            if (!GlobalBean.offLineMode) {
                SceneBean sceneBean = NortazoManager.getInstance(App.get().getApplicationContext()).getSceneBeanByName(sceneEntity.getName());
                if (sceneBean != null && scheduleTotalBean != null) {

                    // taskMap is keyed by the Nortazo scene id. Any existing datapoint map is
                    // updated in place and then stored back.
                    HashMap<String, Object> datapoints = scheduleTotalBean.taskMap.get(sceneBean.getId());
                    if (datapoints == null) {
                        // LinkedHashMap keeps the datapoints in the order they were put.
                        datapoints = new LinkedHashMap<>();
                    }
                    if (dimmerBottomUiBean.Level > 0) {
                        // The level is written as two uppercase hex digits. For example, 10
                        // becomes "0A" and 255 becomes "FF"; values above 255 give more digits.
                        datapoints.put("104", String.format("%02x", dimmerBottomUiBean.Level).toUpperCase());
                        if (datapoints.get("1") != null) {
                            // A positive level replaces any off entry under "1", so the level
                            // setting stands on its own.
                            datapoints.remove("1");
                        }

                    } else {
                        // A zero level is sent as "1" = false. Any "104" entry already present is
                        // kept.
                        datapoints.put("1", false);

                    }

                    scheduleTotalBean.taskMap.put(sceneBean.getId(), datapoints);

                }
            }

        }

    }
}
