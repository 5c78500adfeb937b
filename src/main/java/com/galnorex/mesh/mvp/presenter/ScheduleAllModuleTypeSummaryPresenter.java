/*
 * Backs a screen where the user picks the devices, the group or the scene a schedule will act on,
 * and sets each one's target state. start loads the three lists from the repositories and
 * preselects entries already saved in scheduleTotalBean. A click stores currentListClick and
 * currentClickPosition and opens a product-specific pop; every later pop callback reads those two
 * fields and that pop's bean. Callbacks drive the hardware live, over the mesh or through
 * NortazoManager, and record the target in ScheduleItemState entries and, online, in
 * scheduleTotalBean.taskMap. onRightClick copies the selection into scheduleTotalBean and posts it
 * on RxBus.
 */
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import android.graphics.Color;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import android.util.Log;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.utils.StringUtils;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.utils.project.BlueTYUtils;
import com.galnorex.mesh.utils.project.GroupUtil;
import android.os.Bundle;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.squareup.otto.Subscribe;
import java.util.Objects;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;

public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    /**
     * Values of currentListClick, telling which of the three parallel list pairs the last click
     * came from. They are only compared, never used as indexes. The three-way branches further
     * down treat any value other than DEVICE_LIST or GROUP_LIST as the scene list. No code shown
     * here ever assigns SCENE_LIST to currentListClick.
     */
    private static final int DEVICE_LIST = 0;
    private static final int GROUP_LIST = 1;
    private static final int SCENE_LIST = 2;

    /**
     * UI rows and their entities are kept in parallel: devices.get(i) is the row for
     * deviceEntities.get(i), and the same holds for groups and scenes. Every handler reads the
     * entity at the row's index, so both lists of a pair must be appended and cleared together, or
     * a click would act on the wrong entity.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();

    private AllModuleTypeSummaryContract.View view;

    /**
     * Holds the repository queries, the device writes made on save and the reconnect wait.
     * onDestroy clears it, so results that arrive later no longer reach the view.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The pending one-shot wait for a mesh reconnect, started by onCurtainStepBeginClick. It is
     * kept in its own field so that a second tap can dispose the earlier wait before registering a
     * new one.
     */
    private Disposable reConnectDisposable;

    /**
     * Both fields are set by onDeviceClick and onGroupClick just before a pop opens. Every pop
     * callback reads them to find its row and entity, so they must stay unchanged while a pop is
     * open.
     */
    private int currentClickPosition = 0; //点击的对象在list里的postion;
    private int currentListClick = 0;//0点击的是device,1点击的是group,2点击的是scene。
    /**
     * The device whose mesh responses onEvent accepts. It is set when most device pops open, to
     * the first member when a three-channel group pop opens, and by getServiceDataByDeviceID for a
     * fan group. It stays null until then, and onEvent ignores every response while it is null.
     */
    private DeviceEntity currentDeviceEntity = null;
    /**
     * Cleared whenever a powerpoint or vertical-socket pop opens for a device, and set by either
     * channel's power tap. onPowerpointStartSetting refuses to save a powerpoint state the user
     * has not touched since the pop opened.
     */
    boolean isClickPPT = false;
    /**
     * Counter advanced by the fan and three-channel handlers. In the fan payloads it is cast to a
     * byte, so only its low eight bits travel: 200 goes out as 0xC8 and 256 as 0.
     */
    private int sn = 0;

    /**
     * Shared with the caller and changed in place. scheduleId picks this schedule's entries,
     * deviceGroupScene holds the saved selection, taskMap collects one datapoint map per cloud id,
     * and DeviceType records the kind of list clicked last.
     */
    public ScheduleTotalBean scheduleTotalBean;

    /**
     * Must be set before the repository results from start arrive, because each list builder reads
     * deviceGroupScene to preselect entries. Without it the first emission fails on a null
     * reference.
     */
    public void setScheduleTotalBean(ScheduleTotalBean scheduleTotalBean) {
        this.scheduleTotalBean = scheduleTotalBean;
    }

    /**
     * Only keeps the view; nothing is loaded or registered until start.
     */
    public ScheduleAllModuleTypeSummaryPresenter(AllModuleTypeSummaryContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Registering on App.bus routes mesh responses to onEvent; onDestroy unregisters it again.
        App.bus.register(this);
        view.showRightIv(false, 0);
        view.showRightTv(true, R.string.save);
        view.showMainTitle(true, R.string.add_contents);
        // The three loads run independently. Each clears its own lists now and refills them when
        // its repository query emits, so the lists may fill in any order.
        initDevice();
        initGroup();
        initScene();
    }

    @Override
    public void onDestroy() {
        // clear() disposes every held subscription but leaves the container usable, so a later
        // start can add new ones.
        App.bus.unregister(this);
        compositeDisposable.clear();
    }

    /**
     * Updates only the on flag of the last clicked device or group row. Scene rows are left alone,
     * and the view is not refreshed here; the next show call picks the change up.
     */
    public void refreshOnOff(boolean isOn) {
        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isOn = isOn;
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isOn = isOn;
        }
    }

    /**
     * State of the pop that is currently open. Opening a pop creates a fresh bean of its type, and
     * that type's callbacks read and write it. A callback reached before its pop was ever opened
     * finds the field null.
     */
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;
    private FanControlItemBean fanControlItemBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;


    private void initDevice() {
        // Clearing happens before the query is made, so a second call to start cannot leave
        // duplicate rows from the first.
        devices.clear();
        deviceEntities.clear();
        // Each emission appends to the lists, which are cleared only before subscribing. The
        // consumer then hands the whole device list to the view in one call.
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<DeviceEntity>>() {
            @Override
            public void accept(List<DeviceEntity> deviceEntityList) throws Exception {
                for (DeviceEntity deviceEntity : deviceEntityList) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                    // The stored icon selects four drawables: on, off, and a selected variant of
                    // each.
                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                    allModuleTypeUiBean.imageResOn = deviceUiMap.onResId;
                    allModuleTypeUiBean.imageResSelected = deviceUiMap.selectedResId;
                    allModuleTypeUiBean.imageResOff = deviceUiMap.offResId;
                    allModuleTypeUiBean.imageResOffSelected = deviceUiMap.unSelectedResId;
                    // Any non-zero power value counts as on.
                    allModuleTypeUiBean.isOn = deviceEntity.getPower()==0?false:true;
                    // isSchedule is true for device and group rows and false for scene rows.
                    allModuleTypeUiBean.isSchedule = true;
                    allModuleTypeUiBean.name = deviceEntity.getName();

                    // A row is preselected when the schedule already holds an entity with the same
                    // did. Matching by id means the saved entity need not be the same object the
                    // repository returns.
                    for (DeviceEntity obj : scheduleTotalBean.deviceGroupScene.deviceEntities) {
                        if (obj.getDid() == deviceEntity.getDid()) {
                            allModuleTypeUiBean.isSelected = true;
                            break;
                        }
                    }
                    // Row and entity are appended together only when
                    // DeviceBlackList.isPartOutsideBlackList is false for the hardware name. A
                    // filtered device thus disappears from both lists, and the indexes stay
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

        // Groups come from getAllExceptAllOnOff, and every returned group gets a row; there is no
        // hardware filter here.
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
                    // A group's on flag comes from its stored group state rather than from a power
                    // number.
                    allModuleTypeUiBean.isOn = groupEntity.getGroupState().isOn;
                    allModuleTypeUiBean.isSchedule = true;
                    allModuleTypeUiBean.name = groupEntity.getName();
                    // Preselection matches by gid against the groups already saved in the
                    // schedule.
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

        // All scenes are listed; none are filtered out.
        compositeDisposable.add(SceneRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<SceneEntity>>() {
            @Override
            public void accept(List<SceneEntity> sceneEntities) throws Exception {
                for (SceneEntity sceneEntity : sceneEntities) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();

                    SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                    // Scene rows get only an icon pair and a name. imageResOn takes the off
                    // drawable and imageResSelected the unselected one, and isOn keeps its
                    // default.
                    allModuleTypeUiBean.imageResOn = sceneUiMap.offResId;
                    allModuleTypeUiBean.name = sceneEntity.getName();
                    allModuleTypeUiBean.imageResSelected = sceneUiMap.unSelectedResId;
                    allModuleTypeUiBean.isSchedule = false;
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

    /**
     * Time of the last accepted device click, read by the 500 ms debounce in onDeviceClick.
     */
    long currentTime = 0;

    @Override
    public void onDeviceClick(int index) {
        // DeviceType is written before the debounce and exclusivity checks, so even a click that
        // is then rejected changes it.
        scheduleTotalBean.DeviceType = 1;
        // Only accepted clicks move currentTime. With clicks at 1000, 1300 and 1600 ms, the second
        // is dropped (300 ms gap) and the third accepted, since 600 ms have passed since 1000.
        if ((System.currentTimeMillis() - currentTime) < 500) {
            return;
        }
        currentTime = System.currentTimeMillis();
        // A schedule targets one kind of item: any selected group or scene blocks device clicks.
        // Several devices may be selected together, because nothing checks the other device rows.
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


        // A click on a selected row deselects it at once, without a pop. The row is cleared, the
        // view refreshed, and the entity loses this schedule's id and every ScheduleItemState
        // carrying it. A datapoint map already in taskMap is left as it is.
        if (devices.get(index).isSelected) {
            //说明是点的取消
            devices.get(index).isSelected = !devices.get(index).isSelected;
            view.showDevice(devices);
            DeviceEntity deviceEntity = deviceEntities.get(index);
            // The id is boxed before remove so that List.remove(Object) runs; passing the int
            // would call remove(int) and delete by position instead.
            if(deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().remove(Integer.valueOf(scheduleTotalBean.scheduleId));

            }

            // Removal goes through the iterator because deleting from the list inside a for-each
            // loop would throw ConcurrentModificationException. Every item with this schedule id
            // is removed, not only the first.
            Iterator<ScheduleItemState> itemStateIterator = deviceEntity.getScheduleItems().iterator();

            while (itemStateIterator != null && itemStateIterator.hasNext()) {
                if (itemStateIterator.next().sid == scheduleTotalBean.scheduleId) {
                    itemStateIterator.remove();
                }
            }

        } else {
            // An unselected row is not marked yet. The click only remembers which row it was and
            // opens the pop; the row becomes selected when that pop's save or control callback
            // marks it.
            currentClickPosition = index;
            currentListClick = DEVICE_LIST;
            showDevicePop();
        }
    }



    @Override
    public void onGroupClick(int index) {
        // Groups and scenes allow a single selection: any selected device or scene blocks the
        // click, and so does a different selected group.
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

        // The check skips the clicked index, so the one selected group can still be clicked to
        // deselect it.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isSelected && i != index) {
                ToastUtils.showToast(R.string.must_cancel_group);
                return;
            }
        }


        // Deselection mirrors onDeviceClick: the row flag is cleared, the schedule id is removed
        // from the group, and every ScheduleItemState with this schedule's sid is deleted.
        GroupEntity groupEntity = groupEntities.get(index);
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
            // A group pop is chosen from the group's member devices, which showGroupPop loads
            // asynchronously before showing anything.
            currentClickPosition = index;
            currentListClick = GROUP_LIST;
            showGroupPop();
        }
    }

    /**
     * Only records the list type; a room click selects nothing and opens no pop.
     */
    @Override
    public void onRoomClick(int index) {
        scheduleTotalBean.DeviceType = 2;
    }

    @Override
    public void onSceneClick(int index) {
        // Scenes are toggled directly on click. Unlike devices and groups, no pop opens and no
        // debounce applies.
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

        // Only one scene may be selected; the clicked one itself is skipped so it can be
        // deselected.
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).isSelected && i != index) {
                ToastUtils.showToast(R.string.must_cacel_scene);
                return;
            }
        }

        // The flag is flipped and shown first, then the entity is brought in line with the new
        // value.
        scenes.get(index).isSelected = !scenes.get(index).isSelected;
        view.showScene(scenes);

        if (scenes.get(index).isSelected) {
            SceneEntity sceneEntity = sceneEntities.get(index);
            // Selecting only adds the schedule id, at most once; no ScheduleItemState is created
            // here.
            if(!sceneEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                sceneEntity.getScheduleId().add(scheduleTotalBean.scheduleId);


            }

        } else {
            // Deselecting removes the id and every schedule item carrying this schedule's sid.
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
        // Leaving by the back action writes nothing into scheduleTotalBean. Schedule ids and items
        // already changed on the in-memory entities are not rolled back.
        view.popSelf();
    }

    @Override
    public void onRightClick() {
        // The saved selection is rebuilt from the rows, so anything deselected on this screen
        // drops out.
        scheduleTotalBean.deviceGroupScene.deviceEntities.clear();
        scheduleTotalBean.deviceGroupScene.groupEntities.clear();
        scheduleTotalBean.deviceGroupScene.sceneEntities.clear();

        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).isSelected) {
                // A selected device's entity also takes the row's powerpoint selection flags and
                // panel mode data, then is written through DeviceRepository on the io scheduler
                // with the result ignored. Groups and scenes are only added to the selection, not
                // written here.
                scheduleTotalBean.deviceGroupScene.deviceEntities.add(deviceEntities.get(i));
                deviceEntities.get(i).tmpIsLeftPowerSelect =devices.get(i).isLeftPowerSelect;
                deviceEntities.get(i).tmpIsRightPowerSelect =devices.get(i).isRightPowerSelect;
                deviceEntities.get(i).setPanelModeData(devices.get(i).panelModeData);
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
        // Both branches post the same ScheduleModifyDeviceFrag event carrying scheduleTotalBean
        // and close the screen; isModifyMode does not change what happens.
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


    @Override
    public void onDimmerStartSetting() {
        DeviceEntity deviceEntity;
        GroupEntity groupEntity;
        SceneEntity sceneEntity = null;
        ScheduleItemState scheduleItemState = null;
        List<ScheduleItemState> scheduleItemStateList = null;
        // Each branch only picks the item list; the encoding below is shared by all three kinds of
        // entity.
        if (currentListClick == DEVICE_LIST) {

            deviceEntity = deviceEntities.get(currentClickPosition);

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

        // The loop does not break, so if several items share this schedule's sid the last one is
        // reused.
        boolean iNeedAdd = false;
        for (ScheduleItemState obj : scheduleItemStateList) {
            if (obj.sid == scheduleTotalBean.scheduleId) {
                scheduleItemState = obj;
            }
        }
        if (scheduleItemState == null) {
            iNeedAdd = true;
            scheduleItemState = new ScheduleItemState();
            scheduleItemState.sid = scheduleTotalBean.scheduleId;
        }

        // 0x12: dimmer on with level, 0x11: dimmer off
        if (dimmerBottomUiBean.isOn) {
            scheduleItemState.eveType = 0x12;
        } else {
            scheduleItemState.eveType = 0x11;
        }
        // Level is cast to a byte, keeping its low eight bits: 200 is stored as the signed byte
        // -56, the same bits as 0xC8.
        scheduleItemState.eveD0 = (byte) dimmerBottomUiBean.Level;
        scheduleItemState.eveD1 = 0;
        scheduleItemState.eveD2 = 0;
        scheduleItemState.eveD3 = 0;

        if (currentListClick == DEVICE_LIST) {
            if (iNeedAdd)
                scheduleItemStateList.add(scheduleItemState);

            // The row shows the dimmer's on flag and becomes selected; from here a device clicked
            // earlier counts as chosen for onRightClick.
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
                        datapoints = new LinkedHashMap<>();
                    }
                    // A non-zero level goes under "104" as two uppercase hex digits, e.g. 125
                    // becomes "7D", and any "1" entry is dropped. Level 0 stores "1" as false and
                    // leaves an earlier "104" in place.
                    if (dimmerBottomUiBean.Level > 0) {
                        datapoints.put("104", String.format("%02x", dimmerBottomUiBean.Level).toUpperCase());
                        if (datapoints.get("1") != null) {
                            datapoints.remove("1");
                        }

                    } else {
                        datapoints.put("1", false);

                    }

                    scheduleTotalBean.taskMap.put(sceneBean.getId(), datapoints);

                }
            }

        }

    }

    /**
     * The bean keeps the raw slider value, but 0 is sent as 1, so dragging to zero dims rather
     * than switches off. From here on progress is at least 1, e.g. slider 0 sends level 1 and
     * records "01".
     */
    @Override
    public void onDimmerLightSb(int progress) {
        dimmerBottomUiBean.Level = progress;
        if (progress == 0) progress=1;
        dimmerBottomUiBean.isOn = true;

        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), progress, true);
            } else {
                if (scheduleTotalBean != null) {

                    // Online, the local did maps to a node id, which looks up the cloud
                    // DeviceBean. If none is found, nothing is sent or recorded for this move.
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    if (deviceBean != null) {
                        HashMap<String, Object> dps = scheduleTotalBean.taskMap.get(deviceBean.getDevId());
                        if (dps == null)
                            dps = new LinkedHashMap<>();
                        // Two uppercase hex digits for the level: 5 gives "05", 255 gives "FF".
                        String bri = String.format("%02x", progress).toUpperCase();
                        if (progress > 0) {
                            dps.put("104", bri);
                            if (dps.get("1") != null)
                                dps.remove("1");
                        } else {
                            dps.put("1", false);
                        }

                        // Key "101" records the cloud device's parent id next to the level.
                        dps.put("101", deviceBean.getParentId());

                        // With a gateway online the command goes through NortazoManager; otherwise
                        // it goes straight over the mesh, and the task is recorded either way.
                        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                            // The command string is built by KxDevice from the product id, the
                            // datapoint key and its value; the DeviceCallBack overrides nothing,
                            // so no result is acted on.
                            String commond = KxDevice.getCommandsByDps(deviceBean.productId, "104", bri);
                            NortazoManager.getInstance(App.get().getApplicationContext())
                                    .publishDpsByDevice(deviceBean.getDevId(), commond, new DeviceCallBack() {
                                    });
                        } else {
                            LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), progress, true);
                        }

                        // The map goes back under the cloud device id; for a newly created map
                        // this put is what adds it to taskMap.
                        scheduleTotalBean.taskMap.put(deviceBean.getDevId(), dps);

                    }
                }
            }

        } else {

            // Offline, a group is addressed on the mesh by its gid.
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), progress, true);
            } else {
                // Online, the local group is matched to a cloud group by name, and its datapoints
                // are keyed in taskMap by the group's category.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null && scheduleTotalBean != null) {

                    HashMap<String, Object> dps = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                    if (dps == null)
                        dps = new LinkedHashMap<>();
                    String bri = String.format("%02x", progress).toUpperCase();
                    if (progress > 0) {
                        dps.put("104", bri);
                        if (dps.get("1") != null)
                            dps.remove("1");
                    } else {
                        dps.put("1", false);
                    }

                    // For groups "101" takes the product id of the group's first device, so the
                    // cloud group must contain at least one device bean.
                    dps.put("101", groupBean.getDeviceBeans().get(0).productId);

                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commond = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", bri);
                        // Group commands are published with the mesh id from
                        // NortazoManager.sigMeshBean; both callbacks are empty, so neither success
                        // nor failure is reported.
                        NortazoManager.getInstance(App.get().getApplicationContext())
                                .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commond, new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                    } else {
                        LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), progress, true);
                    }

                    scheduleTotalBean.taskMap.put(groupBean.getCategory(), dps);

                }
            }
        }
    }

    /**
     * The argument is inverted before use, so passing true switches the dimmer off; the dialog and
     * the bean both get the inverted value.
     */
    @Override
    public void onDimmerPower(boolean isChecked) {
        isChecked = !isChecked;
        view.dialogPower(isChecked);
        dimmerBottomUiBean.isOn = isChecked;

        if (currentListClick == DEVICE_LIST) {
            // The power state is computed once and used by both the offline send and the mesh
            // fallback.
            PowerState powerState = (isChecked ? PowerState.ON : PowerState.OFF);
            if (GlobalBean.offLineMode) {
                PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(),
                        powerState,
                        false);
            } else {
                if (scheduleTotalBean != null) {

                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    if (deviceBean != null) {
                        HashMap<String, Object> dps = scheduleTotalBean.taskMap.get(deviceBean.getDevId());
                        if (dps == null)
                            dps = new LinkedHashMap<>();

                        // Power is stored under "1" as a boolean; an earlier "104" level entry
                        // stays in the map alongside it.
                        dps.put("1", isChecked);


                        dps.put("101", deviceBean.getParentId());

                        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                            String commond = KxDevice.getCommandsByDps(deviceBean.productId, "1", isChecked);
                            NortazoManager.getInstance(App.get().getApplicationContext())
                                    .publishDpsByDevice(deviceBean.getDevId(), commond, new DeviceCallBack() {
                                    });
                        } else {
                            PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(),
                                    powerState,
                                    false);
                        }

                        scheduleTotalBean.taskMap.put(deviceBean.getDevId(), dps);

                    }
                }
            }

        } else {

            // Offline a group is switched on the mesh by gid; nothing goes into taskMap in that
            // case.
            if (GlobalBean.offLineMode) {
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(),
                        (isChecked ? PowerState.ON : PowerState.OFF),
                        false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null && scheduleTotalBean != null) {

                    // The group's map is keyed by the cloud group's category, as in
                    // onDimmerLightSb.
                    HashMap<String, Object> dps = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                    if (dps == null)
                        dps = new LinkedHashMap<>();

                    dps.put("1", isChecked);


                    dps.put("101", groupBean.getDeviceBeans().get(0).productId);

                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commond = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "1", isChecked);
                        NortazoManager.getInstance(App.get().getApplicationContext())
                                .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commond, new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                    } else {
                        PowerModel.setState(groupEntities.get(currentClickPosition).getGid(),
                                (isChecked ? PowerState.ON : PowerState.OFF),
                                false);
                    }

                    scheduleTotalBean.taskMap.put(groupBean.getCategory(), dps);
                }
            }
        }
    }

    /**
     * Saves the RGBCW pop. The encoding depends on the bean: speedSb of 0 or more selects the
     * speed effect; otherwise Supports == 1 selects the colour-temperature encoding and any other
     * value the RGB encoding. Device and group branches also add the schedule id and mark the row
     * selected; the scene branch does neither.
     */
    @Override
    public void onRgbcwStartSetting() {

        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);


            // The schedule id is added at most once, so saving the same pop twice leaves one
            // entry.
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId))
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            List<ScheduleItemState> scheduleItemStates = deviceEntity.getScheduleItems();

            // Reuse this schedule's existing item, or create a new one
            ScheduleItemState item = null;
            for (ScheduleItemState itemState : scheduleItemStates) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    item = itemState;
                }
            }

            boolean isFirst = false;

            // A new item is created only when none carries this schedule's sid; otherwise the
            // existing one is overwritten field by field.
            if (item == null) {
                item = new ScheduleItemState();
                item.sid = scheduleTotalBean.scheduleId;
                isFirst = true;
            }

            // speedSb is reset to -1 by colour pick, white pick, power and support changes and set
            // by the speed slider, so the last of those actions decides the encoding. A device pop
            // starts from the entity's stored speed.
            if (rgbcwBottomUiBean.speedSb < 0) {
                // Colour-temperature encoding: type 25 when on and 27 when off, level in D0, and
                // two bytes of ColorTemperature, picked by BinaryUtils.takeIntByte with indexes 0
                // and 1, in D1 and D2.
                if (rgbcwBottomUiBean.Supports == 1) {
                    if (rgbcwBottomUiBean.isOn) {
                        item.eveType = 25;
                        item.power = 1;
                    } else {
                        item.eveType = 27;
                        item.power = 0;
                    }
                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 0);
                    item.eveD2 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 1);
                    item.eveD3 = (byte) 0;
                } else {
                    if (rgbcwBottomUiBean.isOn) {
                        // RGB encoding when on: all three channels and the level at 0 give type
                        // 16, a non-zero level gives 20, anything else 19; off gives 23. D0 holds
                        // the level and D1 to D3 red, green and blue, each cast to a byte.
                        if (rgbcwBottomUiBean.Red == 0 && rgbcwBottomUiBean.Green == 0 && rgbcwBottomUiBean.Blue == 0 && rgbcwBottomUiBean.Level == 0) {
                            item.eveType = 16;
                        } else {
                            if (rgbcwBottomUiBean.Level != 0) {
                                item.eveType = 20;
                            } else {
                                item.eveType = 19;
                            }
                        }
                        item.power = 1;
                    } else {
                        item.eveType = 23;
                        item.power = 0;
                    }

                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) rgbcwBottomUiBean.Red;
                    item.eveD2 = (byte) rgbcwBottomUiBean.Green;
                    item.eveD3 = (byte) rgbcwBottomUiBean.Blue;
                }
            } else {
                // Speed effect: type 28 with the speed in D0 and power 1. D1 is not written, so a
                // reused item keeps its previous D1 value.
                item.eveType = 28;
                item.eveD0 = (byte) rgbcwBottomUiBean.speedSb;
                item.eveD2 = 0;
                item.eveD3 = 0;
                item.power = 1;
            }

            // The item joins the entity's list only after every field is set.
            if (isFirst)
                scheduleItemStates.add(item);

        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);

            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId))
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            List<ScheduleItemState> scheduleItemStates = groupEntity.getScheduleItems();
            ScheduleItemState item = null;
            for (ScheduleItemState itemState : scheduleItemStates) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    item = itemState;
                }
            }

            boolean isFirst = false;

            if (item == null) {
                item = new ScheduleItemState();
                item.sid = scheduleTotalBean.scheduleId;
                isFirst = true;
            }

            if (rgbcwBottomUiBean.speedSb < 0) {
                if (rgbcwBottomUiBean.Supports == 1) {
                    if (rgbcwBottomUiBean.isOn) {
                        item.eveType = 25;
                        item.power = 1;
                    } else {
                        item.eveType = 27;
                        item.power = 0;
                    }
                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 0);
                    item.eveD2 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 1);
                    item.eveD3 = (byte) 0;
                } else {
                    if (rgbcwBottomUiBean.isOn) {
                        // The group variant also gives type 16 for red 255 with green, blue and
                        // level at 0. The group pop's defaults of red 255 and level 125 therefore
                        // give 20, as level is non-zero.
                        if ((rgbcwBottomUiBean.Red == 0 || rgbcwBottomUiBean.Red == 255) && (rgbcwBottomUiBean.Green == 0 && rgbcwBottomUiBean.Blue == 0 && rgbcwBottomUiBean.Level == 0)) {
                            item.eveType = 16;
                        } else {
                            if (rgbcwBottomUiBean.Level != 0) {
                                item.eveType = 20;
                            } else {
                                item.eveType = 19;
                            }
                        }
                        item.power = 1;
                    } else {
                        item.eveType = 23;
                        item.power = 0;

                    }

                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) rgbcwBottomUiBean.Red;
                    item.eveD2 = (byte) rgbcwBottomUiBean.Green;
                    item.eveD3 = (byte) rgbcwBottomUiBean.Blue;
                }
            } else {
                item.eveType = 28;
                item.eveD0 = (byte) rgbcwBottomUiBean.speedSb;
                item.eveD2 = 0;
                item.eveD3 = 0;
                item.power = 1;
            }

            if (isFirst)
                scheduleItemStates.add(item);

        } else {


            // The scene branch stores the item without adding the schedule id or touching any row.
            SceneEntity sceneEntity = sceneEntities.get(currentClickPosition);
            List<ScheduleItemState> scheduleItemStates = sceneEntity.getScheduleItems();
            ScheduleItemState item = null;
            for (ScheduleItemState itemState : scheduleItemStates) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    item = itemState;
                }
            }

            boolean isFirst = false;

            if (item == null) {
                item = new ScheduleItemState();
                item.sid = scheduleTotalBean.scheduleId;
                isFirst = true;
            }

            if (rgbcwBottomUiBean.speedSb < 0) {
                if (rgbcwBottomUiBean.Supports == 1) {
                    if (rgbcwBottomUiBean.isOn) {
                        item.eveType = 25;
                        item.power = 1;
                    } else {
                        item.eveType = 27;
                        item.power = 0;
                    }
                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 0);
                    item.eveD2 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 1);
                    item.eveD3 = (byte) 0;
                } else {
                    if (rgbcwBottomUiBean.isOn) {
                        // For scenes the level is not consulted here: black gives 16 and any other
                        // colour 20.
                        if (rgbcwBottomUiBean.Red == 0 && rgbcwBottomUiBean.Green == 0 && rgbcwBottomUiBean.Blue == 0) {
                            item.eveType = 16;
                        } else {
                            item.eveType = 20;
                        }
                        item.power = 1;
                    } else {
                        item.eveType = 23;
                        item.power = 0;
                    }

                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) rgbcwBottomUiBean.Red;
                    item.eveD2 = (byte) rgbcwBottomUiBean.Green;
                    item.eveD3 = (byte) rgbcwBottomUiBean.Blue;
                }
            } else {
                item.eveType = 28;
                item.eveD0 = (byte) rgbcwBottomUiBean.speedSb;
                item.eveD2 = 0;
                item.eveD3 = 0;
                item.power = 1;
            }

            if (isFirst)
                scheduleItemStates.add(item);
        }
    }

    //rgbcw彩灯滑动条处理
    @Override
    public void onRgbcwLightSb(int number) {
        rgbcwBottomUiBean.Level = number;
        rgbcwBottomUiBean.isOn = true;

        if (number == 0) {
            number = 1;//当为0是处理为1
        }
        if (currentListClick == DEVICE_LIST) {// 代表设备列表
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), number, true);
            } else {
                // The cloud id found for the did keys this device's map in taskMap.
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String deviceId = "";
                if (deviceBean != null) {
                    deviceId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                // Level as two uppercase hex digits, e.g. 100 gives "64".
                String hexString = String.format("%02x", number).toUpperCase();
                if (number > 0) {
                    hashMap.put("104", hexString);
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    // The row's on flag follows the branch taken: on for a positive level, off for
                    // "1" false.
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "104", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {
                    });
                } else {
                    LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), number, true);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), number, true);
            } else {
                // Groups are matched by name and keyed by category, as in the dimmer handlers.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String deviceId = "";
                if (groupBean != null) {
                    deviceId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%02x", number).toUpperCase();
                if (number > 0) {
                    hashMap.put("104", hexString);
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), number, true);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        }
    }

    /**
     * Speed effect slider. The bean switches to speed mode, and the mesh payload is two fixed
     * leading bytes followed by the speed cast to a byte, e.g. 200 travels as 0xC8.
     */
    @Override
    public void onRgbcwSpeedSb(int progress) {
        rgbcwBottomUiBean.speedSb = progress;
        rgbcwBottomUiBean.isOn = true;

        byte[] speed = new byte[3];
        speed[0] = (byte) 0x92;
        speed[1] = (byte) 0x01;
        speed[2] = (byte) progress;
        if (currentListClick == DEVICE_LIST) {// 代表设备列表
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), speed, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String deviceId = "";
                if (deviceBean != null) {
                    deviceId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%02x", progress).toUpperCase();
                if (progress > 0) {
                    // Speed is recorded under "107" in hex, e.g. 10 gives "0A"; speed 0 records
                    // "1" as false and marks the row off.
                    hashMap.put("107", hexString);
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", deviceBean.getParentId());
                // The device map is stored before the command is sent; the same map object is used
                // either way, so the order does not change its contents.
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "107", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), speed, false);
                }
            }

        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), speed, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String deviceId = "";
                if (groupBean != null) {
                    deviceId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%02x", progress).toUpperCase();
                if (progress > 0) {
                    hashMap.put("107", hexString);
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "107", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), speed, false);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        }
    }

    /**
     * White pick stores the colour temperature, leaves speed mode and marks the bean on.
     */
    @Override
    public void onRgbcwWhitePick(int colorTemperature) {
        rgbcwBottomUiBean.ColorTemperature = colorTemperature;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;

        if (currentListClick == DEVICE_LIST) {// 代表设备列表
            if (GlobalBean.offLineMode) {
                LightModel.setColorTemperature(deviceEntities.get(currentClickPosition).getHardwareId(), colorTemperature, 0);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String deviceId = "";
                if (deviceBean != null) {
                    deviceId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                // Colour temperature as four uppercase hex digits under "105", e.g. 2700 gives
                // "0A8C".
                String hexString = String.format("%04x", colorTemperature).toUpperCase();
                if (colorTemperature > 0) {
                    hashMap.put("105", hexString);
                    // For a device a positive value removes "1" and any speed entry "107", so the
                    // map holds a static white state; 0 records "1" as false instead.
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    if (hashMap.get("107") != null) {
                        hashMap.remove("107");
                    }
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "105", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {
                    });
                } else {
                    LightModel.setColorTemperature(deviceEntities.get(currentClickPosition).getHardwareId(), colorTemperature, 0);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                LightModel.setColorTemperature(groupEntities.get(currentClickPosition).getGid(), colorTemperature, 0);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String deviceId = "";
                if (groupBean != null) {
                    deviceId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%04x", colorTemperature).toUpperCase();
                if (colorTemperature > 0) {
                    hashMap.put("105", hexString);
                    // For a group a positive value writes "1" as true and keeps any "107" entry,
                    // unlike the device branch.
                    hashMap.put("1", true);
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    LightModel.setColorTemperature(groupEntities.get(currentClickPosition).getGid(), colorTemperature, 0);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        }
    }

    /**
     * The colour int is split into its red, green and blue channels, dropping alpha; the same
     * channels feed the bean and the hex string.
     */
    @Override
    public void onRgbcwColorPick(int colorPix) {
        rgbcwBottomUiBean.Red = Color.red(colorPix);
        rgbcwBottomUiBean.Green = Color.green(colorPix);
        rgbcwBottomUiBean.Blue = Color.blue(colorPix);
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;

        if (currentListClick == DEVICE_LIST) {// 代表设备列表
            if (GlobalBean.offLineMode) {
                LightModel.setRgb(deviceEntities.get(currentClickPosition).getHardwareId(), colorPix, 1, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String deviceId = "";
                if (deviceBean != null) {
                    deviceId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                // Six uppercase hex digits RRGGBB: the colour 0xFF3366CC gives "3366CC". It goes
                // under "105", the key white pick also uses, so whichever of the two came last is
                // kept.
                String hexString = String.format("%02x", Color.red(colorPix)).toUpperCase() + String.format("%02x", Color.green(colorPix)).toUpperCase() + String.format("%02x", Color.blue(colorPix)).toUpperCase();
                hashMap.put("105", hexString);
                if (hashMap.get("1") != null) {
                    hashMap.remove("1");
                }
                if (hashMap.get("107") != null) {
                    hashMap.remove("107");
                }
                hashMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "105", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {
                    });
                } else {
                    LightModel.setRgb(deviceEntities.get(currentClickPosition).getHardwareId(), colorPix, 1, false);
                }
                // Here the row is marked on unconditionally, since a colour pick has no off case.
                devices.get(currentClickPosition).isOn = true;
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                LightModel.setRgb(groupEntities.get(currentClickPosition).getGid(), colorPix, 1, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String deviceId = "";
                if (groupBean != null) {
                    deviceId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%02x", Color.red(colorPix)).toUpperCase() + String.format("%02x", Color.green(colorPix)).toUpperCase() + String.format("%02x", Color.blue(colorPix)).toUpperCase();
                hashMap.put("105", hexString);
                if (hashMap.get("1") != null) {
                    hashMap.remove("1");
                }
                if (hashMap.get("107") != null) {
                    hashMap.remove("107");
                }
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    LightModel.setRgb(groupEntities.get(currentClickPosition).getGid(), colorPix, 1, false);
                }
                groups.get(currentClickPosition).isOn = true;
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        }
    }

    /**
     * Saves the switch pop. A device or group gets the schedule id and a selected row; this
     * schedule's item is reused or made and given type 16 for on or 17 for off with D0 to D3
     * cleared. Online the on flag is recorded under "1"; nothing is sent to the hardware here.
     */
    @Override
    public void onSwitchStartSetting() {
        ScheduleItemState state;

        if (currentListClick == DEVICE_LIST){
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);

            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            // isContain records whether an item already existed, so only a new one is appended
            // after being filled.
            boolean isContain = false;
            state = null;

            List<ScheduleItemState> states = deviceEntity.getScheduleItems();
            for (ScheduleItemState item : states) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    isContain = true;
                    state = item;
                }
            }
            if (!isContain) {
                state = new ScheduleItemState();
                state.sid = scheduleTotalBean.scheduleId;
            }
            if(switchBottomUiBean.isOn){
                state.eveType = 16;
            }else {
                state.eveType = 17;
            }
            state.eveD0 = 0;
            state.eveD1 = 0;
            state.eveD2 = 0;
            state.eveD3 = 0;
            if (!isContain) {
                states.add(state);
            }

            // The device map also gets "101" with the parent id; a device with no cloud match
            // records nothing.
            if(!GlobalBean.offLineMode){
                // online
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                String devId = deviceBean.getDevId();
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(devId);
                 if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", switchBottomUiBean.isOn);
                map.put("101", deviceBean.getParentId());
                scheduleTotalBean.taskMap.put(devId, map);
                }
            }
        }else if (currentListClick==GROUP_LIST){
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);

            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            boolean isContain = false;
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            state = null;

            List<ScheduleItemState> states = groupEntity.getScheduleItems();
            for (ScheduleItemState item : states) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    isContain = true;
                    state = item;
                }
            }
            if (!isContain) {
                state = new ScheduleItemState();
                state.sid = scheduleTotalBean.scheduleId;
            }

            // The group item carries on/off in several product shapes at once: both powerpoint
            // channels, fan switch and fan light, and curtainAction 1 for on or 2 for off. Both
            // powerpoint channels are marked selected.
            if(switchBottomUiBean.isOn){
                state.eveType = 16;
                state.powerpointLeftPowerOnOff = true;
                state.powerpointRightPowerOnOff = true;
                state.fanSwitch  = true;
                state.fanLightPower = true;
                state.curtainAction = 1;
            }else {
                state.eveType = 17;
                state.powerpointLeftPowerOnOff = false;
                state.powerpointRightPowerOnOff = false;
                state.fanSwitch  = false;
                state.fanLightPower = false;
                state.curtainAction = 2;
            }
            state.isLeftPowerSelect = true;
            state.isRightPowerSelect = true;

            state.eveD0 = 0;
            state.eveD1 = 0;
            state.eveD2 = 0;
            state.eveD3 = 0;
            // isFanCheckLocalSpeedValue is set true here, whereas onFanControlStartSetting sets it
            // false for groups.
            state.isFanCheckLocalSpeedValue = true;
            if (!isContain) {
                states.add(state);
            }

            if(!GlobalBean.offLineMode){
                // online
                HashMap<String, Object> map = new LinkedHashMap<>();
                GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBeanBean != null && scheduleTotalBean != null) {
                    map = scheduleTotalBean.taskMap.get(groupBeanBean.getCategory());
                    if (map == null) {
                        map = new LinkedHashMap<>();
                    }
                    map.put("1", switchBottomUiBean.isOn);
                    map.put("101", "clniiasn");
                    scheduleTotalBean.taskMap.put(groupBeanBean.getCategory(), map);
                }
            }
        }else {
            // Scene items set the type and both powerpoint channels; online the map is keyed by
            // the cloud scene id and holds only "1".
            SceneEntity sceneEntity = sceneEntities.get(currentClickPosition);
            boolean isContain = false;
            state = null;
            List<ScheduleItemState> states = sceneEntity.getScheduleItems();
            for (ScheduleItemState item : states) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    isContain = true;
                    state = item;
                }
            }
            if (!isContain) {
                state = new ScheduleItemState();
                state.sid = scheduleTotalBean.scheduleId;
            }

            if(switchBottomUiBean.isOn){
                state.eveType = 16;
                state.powerpointLeftPowerOnOff = true;
                state.powerpointRightPowerOnOff = true;
            }else {
                state.eveType = 17;
                state.powerpointLeftPowerOnOff = false;
                state.powerpointRightPowerOnOff = false;
            }

            state.eveD0 = 0;
            state.eveD1 = 0;
            state.eveD2 = 0;
            state.eveD3 = 0;
            if (!isContain) {
                states.add(state);
            }
            if(!GlobalBean.offLineMode){
                SceneBean sceneBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getSceneBeanByName(sceneEntity.getName());
                HashMap<String, Object> map;
                if (sceneBeanBean != null) {
                    map = new LinkedHashMap<>();
                    if (scheduleTotalBean != null) {
                        map = scheduleTotalBean.taskMap.get(sceneBeanBean.getId());
                        if (map == null) {
                            map = new LinkedHashMap<>();
                        }
                        map.put("1", switchBottomUiBean.isOn);
                        scheduleTotalBean.taskMap.put(sceneBeanBean.getId(), map);
                    }
                }
            }
        }
    }

    /**
     * The argument is inverted before use, as in onDimmerPower. A dry contact with a non-zero dry
     * type is always driven ON and its dialog shown on, whatever was tapped.
     */
    @Override
    public void onSwitchPower(boolean status) {
        status = !status;
        view.dialogPower(status);
        switchBottomUiBean.isOn = status;
        PowerState state;
        if (status ){
            state = PowerState.ON;
        }else {
            state = PowerState.OFF;
        }
        if (currentListClick==DEVICE_LIST){
            if(GlobalBean.offLineMode){
                // offline
                int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                // The product type comes from the hardware name; only DRY_CONTACT with a non-zero
                // dry type takes the forced-on path.
                ProductType productType = ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName());
                if (productType == ProductType.DRY_CONTACT && deviceEntities.get(currentClickPosition).getDryType() != 0){
                    view.dialogPower(true);
                    switchBottomUiBean.isOn = true;
                    PowerModel.setState(hardwareId, PowerState.ON, false);
                }else{
                    PowerModel.setState(hardwareId, state, false);
                }
                // The row takes the inverted tap value, even when a dry contact was forced on.
                devices.get(currentClickPosition).isOn = status;
            }else{
                // online
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                // The map's "1" entry is written with the tapped value before the dry-contact
                // check below, which changes only what is published.
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(devId);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", status);
                if (deviceBean != null) {
                    map.put("101", deviceBean.getParentId());
                }
                // Commands are published through the cloud only when online with a gateway and a
                // matching cloud device.
                // Otherwise they go over the mesh with PowerModel, even outside offline mode.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway && deviceBean != null) {
                    ProductType productType = ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName());
                    if (productType == ProductType.DRY_CONTACT && deviceEntities.get(currentClickPosition).getDryType() != 0){
                        // Only the published command uses the forced true value.
                        status = true;
                    }
                    String sendPageDpsStr = KxDevice.getCommandsByDps(deviceBean.productId, "1",status);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), sendPageDpsStr, new DeviceCallBack() {});
                }else{
                    int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                    ProductType productType = ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName());
                    if (productType == ProductType.DRY_CONTACT && deviceEntities.get(currentClickPosition).getDryType() != 0){
                        view.dialogPower(true);
                        switchBottomUiBean.isOn = true;
                        PowerModel.setState(hardwareId, PowerState.ON, false);
                    }else{
                        PowerModel.setState(hardwareId, state, false);
                    }
                }
                devices.get(currentClickPosition).isOn = status;
                scheduleTotalBean.taskMap.put(devId, map);
            }
        }else {
            // Offline groups get only the mesh command and the row flag; nothing goes into
            // taskMap.
            if(GlobalBean.offLineMode){
                groups.get(currentClickPosition).isOn = status;
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
            }else{
                GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                 if (groupBeanBean != null) {
                     category = groupBeanBean.getCategory();
                 }
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(category);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", status);
                // Group maps use a fixed product string for "101", and the published command is
                // built with the same string instead of a member's product id.
                map.put("101", "clniiasn");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String sendPageDpsStr = KxDevice.getCommandsByDps("clniiasn", "1", status);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBean, sendPageDpsStr, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }
                        @Override
                        public void onSuccess() {

                        }
                    });
                }else {
                    PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
                }
                groups.get(currentClickPosition).isOn = status;
                scheduleTotalBean.taskMap.put(category, map);
            }
        }
    }

    /**
     * Changing the supported mode also leaves speed mode, so the next save uses a static encoding.
     */
    @Override
    public void onSupport(int support) {
        rgbcwBottomUiBean.Supports = support;
        rgbcwBottomUiBean.speedSb = -1;
    }

    /**
     * Inverted like the other power callbacks, and it leaves speed mode, so a later save stores a
     * plain on or off colour state.
     */
    @Override
    public void onRgbcwPower(boolean status) {
        status = !status;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = status;
        view.dialogPower(status);
        PowerState state;
        if (status ){
            state = PowerState.ON;
        }else {
            state = PowerState.OFF;
        }
        if (currentListClick==DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                PowerModel.setState(hardwareId, state, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                // Power is recorded under "1"; "101" is set only when a cloud device was found.
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(devId);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", status);
                if (deviceBean != null) {
                    map.put("101", deviceBean.getParentId());
                }

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway && deviceBean != null) {
                    String sendPageDpsStr = KxDevice.getCommandsByDps(deviceBean.productId, "1", status);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), sendPageDpsStr, new DeviceCallBack() {});
                } else {
                    int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                    PowerModel.setState(hardwareId, state, false);
                }
                devices.get(currentClickPosition).isOn = status;
                scheduleTotalBean.taskMap.put(devId, map);
            }
        }else {
            if (GlobalBean.offLineMode) {
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
            } else {
                GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (groupBeanBean != null) {
                    category = groupBeanBean.getCategory();
                }
                HashMap<String, Object> map = scheduleTotalBean.taskMap.get(category);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put("1", status);
                // "101" holds the fixed string, while the published command takes the first
                // member's product id.
                map.put("101", "clniiasn");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String sendPageDpsStr = KxDevice.getCommandsByDps(groupBeanBean.getDeviceBeans().get(0).productId, "1", status);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBean, sendPageDpsStr, new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {

                                }
                                @Override
                                public void onSuccess() {

                                }
                            });
                } else {
                    PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
                }
                groups.get(currentClickPosition).isOn = status;
                scheduleTotalBean.taskMap.put(category, map);
            }
        }
    }

    /**
     * PPT设置
     */

    @Override
    public void onPowerpointStartSetting() {
        // Saving needs at least one channel tap since the pop opened and at least one channel
        // marked valid; otherwise a toast asks for a tap and nothing is stored.
        if (!isClickPPT) {
            ToastUtils.showToast(R.string.click_button);
            return;
        }
        if (!powerpointBottomUiBean.isRightSelectValid && !powerpointBottomUiBean.isLeftSelectValid) {
            ToastUtils.showToast(R.string.click_button);
            return;
        }


        if (currentListClick == DEVICE_LIST) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // The schedule id is added at most once, as in the other save callbacks.
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            ScheduleItemState scheduleItemState = null;
            List<ScheduleItemState> scheduleItemStateList = deviceEntity.getScheduleItems();
            for (ScheduleItemState itemState : scheduleItemStateList) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = itemState;
                }
            }
            boolean isAdd = false;
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isAdd = true;
            }
            // The item copies both channel states and which channels belong to the schedule.
            scheduleItemState.powerpointLeftPowerOnOff = powerpointBottomUiBean.leftPowerOn;
            scheduleItemState.powerpointRightPowerOnOff = powerpointBottomUiBean.rightPowerOn;
            scheduleItemState.isLeftPowerSelect = powerpointBottomUiBean.isLeftSelectValid;
            scheduleItemState.isRightPowerSelect = powerpointBottomUiBean.isRightSelectValid;
            if (isAdd) scheduleItemStateList.add(scheduleItemState);
            //设置ppt数据
            if (GlobalBean.offLineMode) {
                // Offline only the row changes: it is marked on if either channel is on, never
                // turned off here, and always selected.
                byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
                byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
                if (right == 1 || left == 1) {
                    devices.get(currentClickPosition).isOn = true;
                }
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
            } else {
                String nodeId = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
                String key = "";
                if (deviceBean != null) {
                    key = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
                byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
                String s;
                // The datapoint is two bytes {right, left}, and a channel not selected is replaced
                // by 2. With only the right channel selected and on it becomes {1, 2}; with only
                // the left selected and off, {2, 0}.
                byte[] resultBytes = {right, left};
                if (!scheduleItemState.isLeftPowerSelect && scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{right, 2};
                } else if (scheduleItemState.isLeftPowerSelect && !scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{2, left};
                }
                if (right == 1 || left == 1) {
                    devices.get(currentClickPosition).isOn = true;
                }
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
                s = BinaryUtils.bytesToHexString(resultBytes);
                hashMap.put("107", s);
                // The "107" hex and a fixed "101" string are stored; nothing is sent here, since
                // the channel taps already sent their commands.
                hashMap.put("101", "xdddhvid");
                scheduleTotalBean.taskMap.put(key, hashMap);
            }
        } else if (currentListClick == GROUP_LIST) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            ScheduleItemState scheduleItemState = null;
            List<ScheduleItemState> scheduleItemStateList = groupEntity.getScheduleItems();
            for (ScheduleItemState itemState : scheduleItemStateList) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = itemState;
                }
            }
            boolean isAdd = false;
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isAdd = true;
            }
            scheduleItemState.powerpointLeftPowerOnOff = powerpointBottomUiBean.leftPowerOn;
            scheduleItemState.powerpointRightPowerOnOff = powerpointBottomUiBean.rightPowerOn;
            scheduleItemState.isLeftPowerSelect = powerpointBottomUiBean.isLeftSelectValid;
            scheduleItemState.isRightPowerSelect = powerpointBottomUiBean.isRightSelectValid;
            if (isAdd) scheduleItemStateList.add(scheduleItemState);
            //设置ppt数据
            if (GlobalBean.offLineMode) {
                byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
                byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
                if (right == 1 || left == 1) {
                    groups.get(currentClickPosition).isOn = true;
                }
                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
            } else {
                // Groups are matched by name and keyed by category; the byte rules match the
                // device branch.
                GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String key = "";
                if (groupBeanBean != null) {
                    key = groupBeanBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                if (hashMap == null) hashMap = new LinkedHashMap<>();

                byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
                byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
                String s;
                byte[] resultBytes = {right, left};
                // The group version spells out the both-selected case, which gives the same bytes
                // as the default.
                if (scheduleItemState.isLeftPowerSelect && scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{right, left};
                } else if (!scheduleItemState.isLeftPowerSelect && scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{right, 2};
                } else if (scheduleItemState.isLeftPowerSelect && !scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{2, left};
                }
                if (right == 1 || left == 1) {
                    groups.get(currentClickPosition).isOn = true;
                }
                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
                s = BinaryUtils.bytesToHexString(resultBytes);

                hashMap.put("107", s);
                hashMap.put("101", "xdddhvid");
                scheduleTotalBean.taskMap.put(key, hashMap);
            }
        }
    }

    /**
     * Toggles the left channel unless its child lock is on. The mesh payload is seven bytes, with
     * 0x02 in the channel position and the new state in the sixth byte.
     */
    @Override
    public void onPowerpointLeftPower() {
        if (!powerpointBottomUiBean.leftLockOn) {
            isClickPPT = true;
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi();
            byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
            byte[] leftByte = {(byte) 0x51, (byte) 0x05, 0x02, 0x01, 0x01, left, 0x00};
            if (currentListClick == DEVICE_LIST) {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), leftByte, false);
                } else {
                    String nodeId = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
                    String key = "";
                    if (deviceBean != null) {
                        key = deviceBean.getDevId();
                    }

                    HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                    if (hashMap == null) hashMap = new LinkedHashMap<>();
                    // The map starts from {2, left}, where 2 leaves the right half unset; if a
                    // two-byte "107" is already stored its first byte is kept. E.g. stored {1, 2}
                    // and left turned on gives {1, 1}.
                    String s = BinaryUtils.bytesToHexString(new byte[]{0x02, left});
                    Object object = hashMap.get("107");
                    //如果对象之前设置过ppt，则再此基础上再修改
                    if (object != null) {
                        byte[] bytes = BinaryUtils.hexStringToBytes(object.toString());
                        if (bytes != null && bytes.length == 2) {
                            s = BinaryUtils.bytesToHexString(new byte[]{bytes[0], left});
                        }
                    }
                    hashMap.put("107", s);
                    hashMap.put("101", "xdddhvid");
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(deviceBean.productId, "107", s);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(),
                                commandsByDps, new DeviceCallBack() {});
                    } else {
                        DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), leftByte, false);
                    }
                    scheduleTotalBean.taskMap.put(key, hashMap);
                }
            } else {
                // Offline the group gets the same seven bytes, addressed by gid, and nothing is
                // recorded.
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), leftByte, false);
                } else {
                    GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                    String key = "";
                    if (groupBeanBean != null) {
                        key = groupBeanBean.getCategory();
                    }
                    HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                    if (hashMap == null) hashMap = new LinkedHashMap<>();
                    String s = BinaryUtils.bytesToHexString(new byte[]{0x02, left});

                    Object object = hashMap.get("107");
                    //如果对象之前设置过ppt，则再此基础上再修改
                    if (object != null) {
                        byte[] bytes = BinaryUtils.hexStringToBytes(object.toString());
                        if (bytes != null && bytes.length == 2) {
                            s = BinaryUtils.bytesToHexString(new byte[]{bytes[0], left});
                        }
                    }
                    hashMap.put("107", s);
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(groupBeanBean.getDeviceBeans().get(0).productId, "107", s);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                groupBeanBean, commandsByDps, new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                    } else {
                        DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), leftByte, false);
                    }
                    // For groups "101" is written after sending; the stored content is the same as
                    // for devices.
                    hashMap.put("101", "xdddhvid");
                    scheduleTotalBean.taskMap.put(key, hashMap);
                }
            }
        } else {

            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    /**
     * Mirror of the left tap: channel position 0x01 in the mesh payload. In the map the right byte
     * is replaced and the stored left byte kept, e.g. stored {2, 0} and right turned on gives {1,
     * 0}.
     */
    @Override
    public void onPowerpointRightPower() {
        if (!powerpointBottomUiBean.rightLockOn) {
            isClickPPT = true;
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
            byte[] rightByte = {(byte) 0x51, (byte) 0x05, 0x01, 0x01, 0x01, right, 0x00};
            if (currentListClick == DEVICE_LIST) {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), rightByte, false);
                } else {
                    String nodeId = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
                    String key = "";
                    if (deviceBean != null) {
                        key = deviceBean.getDevId();
                    }
                    HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                    if (hashMap == null) hashMap = new LinkedHashMap<>();
                    String s = BinaryUtils.bytesToHexString(new byte[]{right, 0x02});
                    Object object = hashMap.get("107");
                    //如果对象之前设置过ppt，则再此基础上再修改
                    if (object != null) {
                        byte[] bytes = BinaryUtils.hexStringToBytes(object.toString());
                        if (bytes != null && bytes.length == 2) {
                            s = BinaryUtils.bytesToHexString(new byte[]{right, bytes[1]});
                        }
                    }
                    hashMap.put("107", s);
                    hashMap.put("101", "xdddhvid");
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(deviceBean.productId, "107", s);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(),
                                commandsByDps, new DeviceCallBack() {});
                    } else {
                        DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), rightByte, false);
                    }
                    scheduleTotalBean.taskMap.put(key, hashMap);
                }
            } else {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), rightByte, false);
                } else {
                    GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                    String key = "";
                    if (groupBeanBean != null) {
                        key = groupBeanBean.getCategory();
                    }
                    HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                    if (hashMap == null) hashMap = new LinkedHashMap<>();
                    String s = BinaryUtils.bytesToHexString(new byte[]{right, 0x02});
                    Object object = hashMap.get("107");
                    //如果对象之前设置过ppt，则再此基础上再修改
                    if (object != null) {
                        byte[] bytes = BinaryUtils.hexStringToBytes(object.toString());
                        if (bytes != null && bytes.length == 2) {
                            s = BinaryUtils.bytesToHexString(new byte[]{right, bytes[1]});
                        }
                    }
                    hashMap.put("107", s);
                    hashMap.put("101", "xdddhvid");
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(groupBeanBean.getDeviceBeans().get(0).productId, "107", s);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                groupBeanBean, commandsByDps, new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                    } else {
                        DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), rightByte, false);
                    }
                    scheduleTotalBean.taskMap.put(key, hashMap);
                }
            }
        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    /**
     * Picks the pop from the PopType of the device's hardware name and fills that type's bean from
     * the stored entity; a type matching no branch opens nothing.
     */
    public void showDevicePop() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        StringUtils.clearNull(deviceEntity.getHardwareName());
        PopType popType = PopType.getByName(deviceEntity.getHardwareName());

        // The fan bean is created before LightModel.getState asks the device for its state,
        // because the reply, routed through onEvent to fanControlPowerState, writes into this bean
        // and into the entity set as currentDeviceEntity.
        if (PopType.FAN.equals(popType)) {
            fanControlItemBean = new FanControlItemBean();
            fanControlItemBean.modelId = deviceEntity.getHardwareId();
            fanControlItemBean.isOn = deviceEntity.isLampSwitch();
            fanControlItemBean.hardwareId = deviceEntity.getHardwareId();
            fanControlItemBean.name = deviceEntity.getName();
            fanControlItemBean.lampSwitchIsEnabled = deviceEntity.isLampIsEnabled();
            fanControlItemBean.funSwitch = deviceEntity.isFanSwitch();
            // The last speed is shown only while the fan switch is on; otherwise speedVlaue keeps
            // the bean's default.
            if (deviceEntity.isFanSwitch()) {
                fanControlItemBean.speedVlaue = deviceEntity.getFanLastSwitch();
            }
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            fanControlItemBean.imageResOn = deviceUiMap.onResId;
            // The lamp footer is enabled once getFanIsFristSet is non-zero.
            if (deviceEntity.getFanIsFristSet() == 0) {
                fanControlItemBean.lampFootLayoutIsEnabled = false;
            } else {
                fanControlItemBean.lampFootLayoutIsEnabled = true;
            }
            currentDeviceEntity = deviceEntity;
            LightModel.getState(deviceEntity.getHardwareId());
            view.popFanControlPop(fanControlItemBean, deviceEntity);
        } else if (PopType.RGB_CW.equals(popType)) {
            // RGBCW and CCT pops start from the stored colour, level and speed; a stored speed of
            // 0 or more means saving at once uses the speed encoding.
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() != 0;
            rgbcwBottomUiBean.ColorTemperature = deviceEntity.getColorTemperature();
            rgbcwBottomUiBean.Supports = deviceEntity.getSupports();
            rgbcwBottomUiBean.Red = deviceEntity.getRed();
            rgbcwBottomUiBean.Green = deviceEntity.getGreen();
            rgbcwBottomUiBean.Blue = deviceEntity.getBlue();
            rgbcwBottomUiBean.Level = deviceEntity.getLevel();
            rgbcwBottomUiBean.speedSb = deviceEntity.getSpeed();

            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            rgbcwBottomUiBean.imageResOn = deviceUiMap.onResId;
            rgbcwBottomUiBean.name = deviceEntity.getName();
            rgbcwBottomUiBean.rightTvResId = R.string.save;
            view.showBuldPop(rgbcwBottomUiBean);
        } else if (PopType.CCT_DOWN_LIGHT.equals(popType)) {
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() != 0;
            rgbcwBottomUiBean.ColorTemperature = deviceEntity.getColorTemperature();
            rgbcwBottomUiBean.Supports = deviceEntity.getSupports();
            rgbcwBottomUiBean.Red = deviceEntity.getRed();
            rgbcwBottomUiBean.Green = deviceEntity.getGreen();
            rgbcwBottomUiBean.Blue = deviceEntity.getBlue();
            rgbcwBottomUiBean.Level = deviceEntity.getLevel();
            rgbcwBottomUiBean.speedSb = deviceEntity.getSpeed();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            rgbcwBottomUiBean.imageResOn = deviceUiMap.onResId;
            rgbcwBottomUiBean.name = deviceEntity.getName();
            rgbcwBottomUiBean.rightTvResId = R.string.save;
            view.showCctDownlightPop(rgbcwBottomUiBean);
        } else if (PopType.DRY_CONTACT.equals(popType)) {
            // Dry contacts reuse the switch pop, with the dry type turned into a mode name
            // resource.
            int dryType = deviceEntity.getDryType();
            int inUseNameRes = DryContactBottomUiBean.state2NameRes(dryType);
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() != 0;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            switchBottomUiBean.dryModeNameRes = inUseNameRes;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType)) {
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() != 0;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            switchBottomUiBean.dryModeNameRes = 0;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.DIMMER.equals(popType)) {
            // The dimmer pop starts from the stored level and power.
            dimmerBottomUiBean = new DimmerBottomUiBean();
            dimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            dimmerBottomUiBean.isOn = deviceEntity.getPower() != 0;
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            dimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            dimmerBottomUiBean.name = deviceEntity.getName();
            dimmerBottomUiBean.Level = deviceEntity.getLevel();
            dimmerBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            dimmerBottomUiBean.rightTvResId = R.string.save;
            view.showDimmerPop(dimmerBottomUiBean);
        } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
            // Powerpoint-style pops start from each channel's stored lock and power state, and
            // isClickPPT is cleared so that saving waits for a tap.
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            powerpointBottomUiBean.imageResOn = deviceUiMap.onResId;
            powerpointBottomUiBean.name = deviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.rightTvResId = R.string.save_cap;
            powerpointBottomUiBean.isNeedShowSelectUi = true;
            powerpointBottomUiBean.isLockCanSelectPower = true;
            powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
            powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
            powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();
            isClickPPT = false;
            currentDeviceEntity = deviceEntity;
            view.showVertivalScoketPop(powerpointBottomUiBean);
        } else if (PopType.PPT.equals(popType)) {
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            powerpointBottomUiBean.imageResOn = deviceUiMap.onResId;
            powerpointBottomUiBean.name = deviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.rightTvResId = R.string.save_cap;
            powerpointBottomUiBean.isNeedShowSelectUi = true;
            powerpointBottomUiBean.isLockCanSelectPower = true;
            powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
            powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
            powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();
            isClickPPT = false;
            currentDeviceEntity = deviceEntity;
            view.showPowerpointPop(powerpointBottomUiBean);
        } else if (PopType.CURTAIN.equals(popType)) {
            curtainBottomUiBean = new CurtainBottomUiBean();
            curtainBottomUiBean.modelId = deviceEntity.getHardwareId();
            curtainBottomUiBean.isRightVisible = true;
            curtainBottomUiBean.rightTvResId = R.string.save_cap;
            // The curtain drawable is looked up by hardware name rather than icon, and the step
            // starts at 4 in both branches.
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
            curtainBottomUiBean.imageResOn = deviceUiMap.onResId;
            curtainBottomUiBean.name = deviceEntity.getName();
            if (deviceEntity.isConfig()) {
                curtainBottomUiBean.step = 4;
            } else {
                curtainBottomUiBean.step = 4;
            }
            currentDeviceEntity = deviceEntity;
            view.showCurtainPop(curtainBottomUiBean);
        } else if (PopType.TEMPERATURE.equals(popType)) {
            // The thermostat pop copies fan coil, both temperatures, mode and fan speed, and
            // treats power == 1 as on.
            thermostatBottomUiBean = new ThermostatBottomUiBean();
            thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
            thermostatBottomUiBean.rightTvResId = R.string.save_cap;
            thermostatBottomUiBean.name = deviceEntity.getName();
            thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
            thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
            thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
            thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
            thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();
            thermostatBottomUiBean.isOn = deviceEntity.getPower() == 1;
            currentDeviceEntity = deviceEntity;
            view.showThermostatPop(thermostatBottomUiBean);
        } else if (PopType.TDS_1.equals(popType) || PopType.TDS_2.equals(popType) || PopType.TDS_3.equals(popType)) {
            // Three-channel pops take the entity's panel mode data and start with all
            // channel-enable flags false; with none enabled, the map builders match no case and
            // produce an empty byte array.
            t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
            t3DimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3DimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
            t3DimmerBottomUiBean.name = deviceEntity.getName();
            t3DimmerBottomUiBean.isOn = deviceEntity.getPower() == 1;

            currentDeviceEntity = deviceEntity;
            t3DimmerBottomUiBean.isSceneSchedule = true;
            t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3DimmerPop(t3DimmerBottomUiBean, deviceEntity);
        } else if (PopType.TSS_1.equals(popType) || PopType.TSS_2.equals(popType) || PopType.TSS_3.equals(popType)) {
            t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
            t3SwitchBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3SwitchBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3SwitchBottomUiBean.rightTvResId = R.string.save_cap;
            currentDeviceEntity = deviceEntity;
            t3SwitchBottomUiBean.isSceneSchedule = true;
            t3SwitchBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            t3SwitchBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3SwitchBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3SwitchPop(t3SwitchBottomUiBean, deviceEntity);
        }

    }

    /**
     * Takes the last device of the list, makes it currentDeviceEntity and asks for its state, so
     * the group fan pop is then updated from that one member's reply. A null or empty list does
     * nothing.
     */
    private void getServiceDataByDeviceID(ArrayList<DeviceEntity> lampsDatas) {
        if (lampsDatas != null) {
            if (lampsDatas.size() > 0) {
                DeviceEntity deviceEntity = lampsDatas.get(lampsDatas.size() - 1);
                if (deviceEntity != null) {
                    currentDeviceEntity = deviceEntity;
                    LightModel.getState((deviceEntity.getHardwareId()));
                }
            }
        }
    }

    /**
     * Loads the group's member devices; the pop type is judged from those members. Group pops
     * start from defaults rather than stored colour, level or speed, except that the powerpoint
     * pops read the stored group state.
     */
    public void showGroupPop() {
        final GroupEntity groupEntity = groupEntities.get(currentClickPosition);
        compositeDisposable.add(DeviceRepository.getInstance().getByGid(groupEntity.getGid()).compose(RxGenericHelper.subIoObMain())
                .subscribe(groupEntityDeviceEntities -> {
                    // When online, sync the group's devices with the in-memory device list
                    if(!GlobalBean.offLineMode) {
                        groupEntityDeviceEntities = LUtils.syncDeviceGroupIndex(groupEntityDeviceEntities, deviceEntities, groupEntity);
                    }
                    // GroupUtil decides the pop from the members, so a group's pop matches its
                    // devices rather than its icon.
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
                        // A second query for the same group's members feeds
                        // getServiceDataByDeviceID, which requests one member's state after the
                        // pop is shown.
                        view.popFanControlPop(fanControlItemBean);

                        compositeDisposable.add(DeviceRepository.getInstance().getByGid(groupEntity.getGid()).compose(RxGenericHelper.subIoObMain())
                                .subscribe(deviceEntities -> getServiceDataByDeviceID(deviceEntities)));

                    } else if (PopType.RGB_CW.equals(popType)) {
                        rgbcwBottomUiBean = new RgbcwBottomUiBean();
                        rgbcwBottomUiBean.modelId = groupEntity.getGid();
                        rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                        rgbcwBottomUiBean.ColorTemperature = 0;
                        rgbcwBottomUiBean.Supports = 0;
                        // Group colour pops default to red at level 0x7D (125), with speed mode
                        // off.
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
                        // Level 125 is also the group dimmer default.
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
                        // Channel states come from the stored group state when there is one;
                        // otherwise the bean keeps its defaults.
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
                        // The group's first member supplies the panel data and becomes
                        // currentDeviceEntity, so the group must have at least one member.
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

    /**
     * Step touches record curtainAction 2 and send an empty payload to the device's hardware id or
     * the group's gid.
     */
    @Override
    public void onCurtainStepOneTouchDownClick() {

        curtainBottomUiBean.curtainAction = 2;
        DataModel.sendData(currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);

    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        DataModel.sendData(currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);

    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        DataModel.sendData(currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);

    }

    /**
     * Pause sends an empty payload to the clicked device's hardware id.
     */
    @Override
    public void onCurtainPauseClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
    }

    /**
     * Runs the step start at once if MeshLibraryManager reports the mesh usable. Otherwise it
     * waits for the first ReConnectSuccess event and asks BlueTYUtils to enable Bluetooth, so the
     * start runs once after reconnecting.
     */
    @Override
    public void onCurtainStepBeginClick() {

        if (MeshLibraryManager.checkAvailability(App.get().getApplicationContext())) {
            onCurtainStepBegin();
        } else {
            // An earlier wait is disposed first, so two taps cannot start the step twice.
            if (reConnectDisposable != null) {
                reConnectDisposable.dispose();
            }
            // take(1) ends the subscription after the first reconnect; adding it to
            // compositeDisposable lets onDestroy cancel a wait that never completes.
            reConnectDisposable = RxBus.get().toObservable(RxEvents.ReConnectSuccess.class).take(1).subscribe(this::reConnectSuccess);
            compositeDisposable.add(reConnectDisposable);
            BlueTYUtils blueTYUtils = new BlueTYUtils(App.get().mActivity);
            blueTYUtils.enableBt();
        }
    }

    private void reConnectSuccess(RxEvents.ReConnectSuccess reConnectSuccess) {
        onCurtainStepBegin();
    }

    /**
     * Unlike the other curtain sends, this one passes true as the last argument of
     * DataModel.sendData.
     */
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

    /**
     * The preset sends level Math.round(63.75) = 64 and records curtainAction 3. Math.round on a
     * double returns a long, hence the int cast.
     */
    @Override
    public void onCurtainP75Click() {
        curtainBottomUiBean.curtainAction = 3;
        if (currentListClick == DEVICE_LIST) {
            LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), (int) Math.round(63.75), true);
        } else {
            LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), (int) Math.round(63.75), true);
        }
    }

    /**
     * The preset sends level Math.round(127.5) = 128 and records curtainAction 4.
     */
    @Override
    public void onCurtainP50Click() {
        curtainBottomUiBean.curtainAction = 4;
        if (currentListClick == DEVICE_LIST) {
            LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), (int) Math.round(127.5), true);
        } else {
            LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), (int) Math.round(127.5), true);
        }
    }

    /**
     * The preset sends level Math.round(191.25) = 191 and records curtainAction 5.
     */
    @Override
    public void onCurtainP25Click() {
        curtainBottomUiBean.curtainAction = 5;
        if (currentListClick == DEVICE_LIST) {
            LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), (int) Math.round(191.25), true);
        } else {
            LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), (int) Math.round(191.25), true);
        }


    }

    /**
     * Open records curtainAction 1 and marks the row on. Online it also updates this entry's map
     * in taskMap, and it publishes through NortazoManager when a gateway is reachable, otherwise
     * sends over the mesh.
     */
    @Override
    public void onCurtainOpenClick() {

        curtainBottomUiBean.curtainAction = 1;
        final String devId;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), new byte[]{}, false);
                devices.get(currentClickPosition).isOn = true;

            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (null == deviceBean) {
                    devId = "";
                } else {
                    devId = deviceBean.getDevId();
                }

                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) taskMap = new LinkedHashMap<>();
                taskMap.put("", "");
                taskMap.put("", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String dps = KxDevice.getCommandsByDps(deviceBean.productId, "", "");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), dps, new DeviceCallBack() {

                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), new byte[]{}, false);
                }
                devices.get(currentClickPosition).isOn = true;
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);
                groups.get(currentClickPosition).isOn = true;

            } else {
                String groupId = "";
                // Groups are matched by name and keyed by category.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (null != groupBean) {
                    groupId = groupBean.getCategory();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(groupId);
                if (taskMap == null) taskMap = new LinkedHashMap<>();
                taskMap.put("", "");
                taskMap.put("", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                String dps = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "", "");
                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, dps, new IResultCallback() {
                    @Override
                    public void onError(String s, String s1) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                }
                // This test is the exact negation of the one above, so exactly one of the publish
                // and the mesh send runs.
                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);
                }
                groups.get(currentClickPosition).isOn = true;
                scheduleTotalBean.taskMap.put(groupId, taskMap);
            }
        }
    }

    /**
     * Close mirrors open, with curtainAction 2 and the row marked off.
     */
    @Override
    public void onCurtainCloseClick() {
        curtainBottomUiBean.curtainAction = 2;
        final String devId;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), new byte[]{}, false);
                devices.get(currentClickPosition).isOn = false;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (null == deviceBean) {
                    devId = "";
                } else {
                    devId = deviceBean.getDevId();
                }

                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) taskMap = new LinkedHashMap<>();
                taskMap.put("", "");
                taskMap.put("", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String dps = KxDevice.getCommandsByDps(deviceBean.productId, "", "");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), dps, new DeviceCallBack() {

                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), new byte[]{}, false);
                }
                devices.get(currentClickPosition).isOn = false;
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);
                groups.get(currentClickPosition).isOn = false;

            } else {
                String groupId = "";
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (null != groupBean) {
                    groupId = groupBean.getCategory();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(groupId);
                if (taskMap == null) taskMap = new LinkedHashMap<>();
                taskMap.put("", "");
                taskMap.put("", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String dps = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "", "");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, dps, new IResultCallback() {
                        @Override
                        public void onError(String s, String s1) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), new byte[]{}, false);
                }
                groups.get(currentClickPosition).isOn = false;
                scheduleTotalBean.taskMap.put(groupId, taskMap);
            }
        }
    }

    /**
     * Saving the curtain pop stores only the last curtainAction in this schedule's item, after
     * adding the schedule id and marking the row selected; there is no scene branch.
     */
    @Override
    public void onCurtainStartSetting() {
        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItems = deviceEntity.getScheduleItems();
            ScheduleItemState scheduleItemState = null;
            boolean needAdd = false;
            // As elsewhere, the last item with this schedule's sid is the one reused.
            for (ScheduleItemState s : scheduleItems) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (null == scheduleItemState) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                needAdd = true;
            }
            scheduleItemState.curtainAction = curtainBottomUiBean.curtainAction;
            if (needAdd) scheduleItems.add(scheduleItemState);
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItems = groupEntity.getScheduleItems();
            ScheduleItemState scheduleItemState = null;
            boolean needAdd = false;
            for (ScheduleItemState s : scheduleItems) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (null == scheduleItemState) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                needAdd = true;
            }
            scheduleItemState.curtainAction = curtainBottomUiBean.curtainAction;
            if (needAdd) scheduleItems.add(scheduleItemState);

        }
    }

    /**
     * Saves the fan pop: the item takes the light flag, fan switch and speed. Offline it also
     * writes lamp and fan switches into the entity and updates the row; online it records a
     * three-byte hex value built from fan switch, speed level and light.
     */
    @Override
    public void onFanControlStartSetting() {
        if (currentListClick == DEVICE_LIST) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItems = deviceEntity.getScheduleItems();
            ScheduleItemState scheduleItemState = null;
            boolean needAdd = false;
            for (ScheduleItemState s : scheduleItems) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (null == scheduleItemState) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                needAdd = true;
            }
            scheduleItemState.fanLightPower = fanControlItemBean.isOn;
            scheduleItemState.fanSwitch = fanControlItemBean.funSwitch;
            scheduleItemState.fanSpeedVlaue = fanControlItemBean.speedVlaue;
            if (needAdd) scheduleItems.add(scheduleItemState);

            if (GlobalBean.offLineMode) {
                if (null != scheduleTotalBean) {
                    // The row starts off and turns on if the light is on or the speed is 1 to 3;
                    // speed 0 or any other value leaves the fan switch off.
                    devices.get(currentClickPosition).isOn = false;
                    if (!fanControlItemBean.isOn) {
                        deviceEntity.setLampSwitch(false);
                    } else {
                        devices.get(currentClickPosition).isOn = true;
                        deviceEntity.setLampSwitch(true);
                    }
                    if (fanControlItemBean.speedVlaue == 0) {
                        deviceEntity.setFanSwitch(false);
                    } else if (fanControlItemBean.speedVlaue == 1) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                    } else {
                        deviceEntity.setFanSwitch(false);
                    }
                    devices.get(currentClickPosition).isSelected = true;
                    view.showDevice(devices);
                }
            } else {
                // Online the cloud device is looked up by node id, and its id keys the map.
                if (null != scheduleTotalBean) {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(deviceBean.getDevId());
                    if (taskMap == null) taskMap = new LinkedHashMap<>();
                    devices.get(currentClickPosition).isOn = false;
                    byte data;
                    int fanlight;
                    if (!fanControlItemBean.isOn) {
                        deviceEntity.setLampSwitch(false);
                        fanlight = 0;
                    } else {
                        devices.get(currentClickPosition).isOn = true;
                        deviceEntity.setLampSwitch(true);
                        fanlight = 1;
                    }
                    // speed 1..3 is sent as level 0..2 with the fan switched on
                    int fanSwitch;
                    if (fanControlItemBean.speedVlaue == 0) {
                        deviceEntity.setFanSwitch(false);
                        fanSwitch = 0;
                        data = 0;
                    } else if (fanControlItemBean.speedVlaue == 1) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                        data = 0;
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                        data = 1;
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        deviceEntity.setFanSwitch(true);
                        deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                        devices.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                        data = 2;
                    } else {
                        // A speed outside 0 to 3 passes through as the level byte with the fan
                        // switch off.
                        data = (byte) fanControlItemBean.speedVlaue;
                        deviceEntity.setFanSwitch(false);
                        fanSwitch = 0;
                    }


                    // Byte order is fan switch, level, light: speed 2 with the light on gives {1,
                    // 1, 1}.
                    taskMap.put("", BinaryUtils.bytesToHexString(new byte[]{(byte) fanSwitch, data, (byte) fanlight}));
                    taskMap.put("", "");
                    scheduleTotalBean.taskMap.put(deviceBean.getDevId(), taskMap);
                    Log.e("", taskMap.toString());
                    devices.get(currentClickPosition).isSelected = true;
                    view.showDevice(devices);
                }

            }
        } else if (currentListClick == GROUP_LIST) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItems = groupEntity.getScheduleItems();
            ScheduleItemState scheduleItemState = null;
            boolean needAdd = false;
            for (ScheduleItemState s : scheduleItems) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (null == scheduleItemState) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                needAdd = true;
            }
            scheduleItemState.fanLightPower = fanControlItemBean.isOn;
            scheduleItemState.fanSwitch = fanControlItemBean.funSwitch;
            scheduleItemState.fanSpeedVlaue = fanControlItemBean.speedVlaue;
            // Groups clear isFanCheckLocalSpeedValue here, unlike the switch save, which sets it.
            scheduleItemState.isFanCheckLocalSpeedValue = false;

            if (needAdd) scheduleItems.add(scheduleItemState);

            if (GlobalBean.offLineMode) {
                if (null != scheduleTotalBean) {

                    // Offline groups update only the row: it is on when the light is on or the
                    // speed is 1 to 3.
                    groups.get(currentClickPosition).isOn = false;
                    if (fanControlItemBean.isOn) {
                        groups.get(currentClickPosition).isOn = true;
                    }
                    if (fanControlItemBean.speedVlaue == 1) {
                        groups.get(currentClickPosition).isOn = true;
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        groups.get(currentClickPosition).isOn = true;
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        groups.get(currentClickPosition).isOn = true;
                    }
                    groups.get(currentClickPosition).isSelected = true;
                    view.showGroup(groups);
                }
            } else {

                // Online groups are matched by name; with no match nothing is recorded and the row
                // is not updated.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (null != groupBean && null != scheduleTotalBean) {

                    HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                    if (taskMap == null) taskMap = new LinkedHashMap<>();

                    groups.get(currentClickPosition).isOn = false;
                    byte data;
                    int fanlight;
                    if (!fanControlItemBean.isOn) {
                        fanlight = 0;
                    } else {
                        groups.get(currentClickPosition).isOn = true;
                        fanlight = 1;
                    }
                    // speed 1..3 is sent as level 0..2 with the fan switched on
                    int fanSwitch;
                    if (fanControlItemBean.speedVlaue == 0) {
                        data = 0;
                        fanSwitch = 0;
                    } else if (fanControlItemBean.speedVlaue == 1) {
                        data = 0;
                        groups.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        data = 1;
                        groups.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        data = 2;
                        groups.get(currentClickPosition).isOn = true;
                        fanSwitch = 1;
                    } else {
                        data = (byte) fanControlItemBean.speedVlaue;
                        fanSwitch = 0;
                    }
                    taskMap.put("", BinaryUtils.bytesToHexString(new byte[]{(byte) fanSwitch, data, (byte) fanlight}));


                    taskMap.put("", "");
                    Log.e("", taskMap.toString());


                    scheduleTotalBean.taskMap.put(groupBean.getCategory(), taskMap);

                    groups.get(currentClickPosition).isSelected = true;
                    view.showGroup(groups);
                }

            }
        }
    }

    /**
     * Toggles the fan light: the argument is inverted into fanControlItemBean.isOn. The current
     * speed is re-encoded with the new light state, written into the entity's eve fields, and sent
     * as one seven-byte mesh command or, online, recorded under "104".
     */
    @Override
    public void onLightSwitchSetting(boolean isOn) {
        int fan = 0;              //0关 1开
        int level = 0;
        int switchOn = 0;         //0关 1开
        DeviceEntity localDeviceEntity;
        if (currentListClick == DEVICE_LIST) {
            localDeviceEntity = deviceEntities.get(currentClickPosition);
        } else {
            // For a group the entity is the first in deviceEntities whose group ids contain the
            // gid, or a fresh detached entity if none does.
            localDeviceEntity = getDeviceEntityByGid(groupEntities.get(currentClickPosition));
        }

        fanControlItemBean.isOn = !isOn;
        if (!fanControlItemBean.isOn) {
            switchOn = 0;
            localDeviceEntity.setLampSwitch(false);
            localDeviceEntity.eveD2 = 0;
        } else {
            switchOn = 1;
            localDeviceEntity.setLampSwitch(true);
            localDeviceEntity.eveD2 = 1;
        }

        localDeviceEntity.eveType = 20;
        // Speed maps to fan switch and level: 0 gives off, 1 on with level 0, 2 on with level 1, 3
        // on with level 2; any other value gives off. The same values go into eveD0 and eveD1.
        if (fanControlItemBean.speedVlaue == 0) {
            fan = 0;
            level = 0;
            localDeviceEntity.eveD0 = 0;
            localDeviceEntity.eveD1 = 0;

            localDeviceEntity.setFanSwitch(false);
        } else if (fanControlItemBean.speedVlaue == 1) {
            fan = 1;
            level = 0;
            localDeviceEntity.eveD0 = 1;
            localDeviceEntity.eveD1 = 0;

            localDeviceEntity.setFanSwitch(true);
            localDeviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else if (fanControlItemBean.speedVlaue == 2) {
            fan = 1;
            level = 1;
            localDeviceEntity.eveD0 = 1;
            localDeviceEntity.eveD1 = 1;
            localDeviceEntity.setFanSwitch(true);
            localDeviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else if (fanControlItemBean.speedVlaue == 3) {
            fan = 1;
            level = 2;
            localDeviceEntity.eveD0 = 1;
            localDeviceEntity.eveD1 = 2;
            localDeviceEntity.setFanSwitch(true);
            localDeviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else {
            fan = 0;
            level = 0;
            localDeviceEntity.eveD0 = 0;
            localDeviceEntity.eveD1 = 0;

            localDeviceEntity.setFanSwitch(false);
        }

        // Payload: three fixed bytes, then fan, level and light, then the incremented counter cast
        // to a byte. E.g. speed 3 with the light on ends in 1, 2, 1 and the counter.
        byte[] bytes = new byte[]{(byte) 0x9C, (byte) 0x05, (byte) 0x01, (byte) fan, (byte) level, (byte) switchOn, (byte) ++sn};
        int nodeId;
        if (currentListClick == DEVICE_LIST) {
            nodeId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            nodeId = groupEntities.get(currentClickPosition).getGid();
        }

        String devId = "";
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(nodeId, bytes, false);
                fanControlItemBean.hardwareId = nodeId;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }

                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(devId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap();
                }

                // Online the map gets fan, level and light as hex under "104" and a fixed string
                // under "101", the same for devices and groups.
                byte[] temp = new byte[]{(byte) fan, (byte) level, (byte) switchOn};
                String s = BinaryUtils.bytesToHexString(temp);

                hashMap.put("104", s);
                hashMap.put("101", "tb7prezu");

                //wifi mode,send data
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    String cmd = KxDevice.getCommandsByDps(deviceBean.productId, "104", s);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(nodeId, bytes, false);
                }
                fanControlItemBean.hardwareId = nodeId;

                scheduleTotalBean.taskMap.put(devId, hashMap);

            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(nodeId, bytes, false);
                fanControlItemBean.hardwareId = nodeId;
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(devId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap();
                }

                byte[] temp = new byte[]{(byte) fan, (byte) level, (byte) switchOn};
                String s = BinaryUtils.bytesToHexString(temp);

                hashMap.put("104", s);
                hashMap.put("101", "tb7prezu");

                //wifi mode,send data
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    String cmd = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", s);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, cmd, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } else {
                    DataModel.sendData(nodeId, bytes, false);
                }
                fanControlItemBean.hardwareId = nodeId;

                scheduleTotalBean.taskMap.put(devId, hashMap);
            }
        }
    }

    /**
     * Changes the fan speed while keeping the current light state. It uses the same speed-to-level
     * mapping as onLightSwitchSetting, and funSwitch follows whether the speed is 1 to 3.
     */
    @Override
    public void onFanSwitchSetting(int fanType) {
        int mFanType = 0;
        int level = 0;
        int onOff;
        int lamp = 0;   //0关 1开
        if (fanControlItemBean.isOn) {
            lamp = 1;
        }

        fanControlItemBean.speedVlaue = fanType;
        if (fanType == 0) {
            mFanType = 0;
            fanControlItemBean.funSwitch = false;
        } else if (fanType == 1) {
            mFanType = 1;
            level = 0;
            fanControlItemBean.funSwitch = true;
        } else if (fanType == 2) {
            mFanType = 1;
            level = 1;
            fanControlItemBean.funSwitch = true;
        } else if (fanType == 3) {
            mFanType = 1;
            level = 2;
            fanControlItemBean.funSwitch = true;
        } else {
            fanControlItemBean.funSwitch = false;
            mFanType = 0;
        }

        onOff = mFanType;
        // The payload ends with fan switch, level, lamp and the incremented counter; e.g. speed 1
        // with the lamp off gives 1, 0, 0, then the counter.
        byte[] bytes = new byte[]{(byte) 0x9C, (byte) 0x05, (byte) 0x01, (byte) onOff, (byte) level, (byte) lamp, (byte) ++sn};

        int nodeId;
        if (currentListClick == DEVICE_LIST) {
            nodeId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            nodeId = groupEntities.get(currentClickPosition).getGid();
        }

        String devId = "";
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(nodeId, bytes, false);
                fanControlItemBean.hardwareId = nodeId;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(devId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap();
                }

                byte[] temp = new byte[]{(byte) mFanType, (byte) level, (byte) lamp};
                String s = BinaryUtils.bytesToHexString(temp);

                hashMap.put("104", s);
                // Unlike onLightSwitchSetting, "101" here is the parent id for a device and the
                // first member's product id for a group.
                hashMap.put("101", deviceBean.getParentId());

                //wifi mode,send data
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(deviceBean.productId, "104", s);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(nodeId, bytes, false);
                }
                fanControlItemBean.hardwareId = nodeId;

                scheduleTotalBean.taskMap.put(devId, hashMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(nodeId, bytes, false);
                fanControlItemBean.hardwareId = nodeId;
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(devId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap();
                }

                byte[] temp = new byte[]{(byte) mFanType, (byte) level, (byte) lamp};
                String s = BinaryUtils.bytesToHexString(temp);

                hashMap.put("104", s);
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                //wifi mode,send data
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", s);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, cmd, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } else {
                    DataModel.sendData(nodeId, bytes, false);
                }
                fanControlItemBean.hardwareId = nodeId;

                scheduleTotalBean.taskMap.put(devId, hashMap);
            }
        }
    }

    /**
     * Otto delivers mesh responses here while the presenter is registered. Only responses whose
     * source id equals currentDeviceEntity's hardware id are handled, dispatched by product type.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event == null) {
            return;
        }

        Bundle data = event.data;
        switch (event.what) {
            case LIGHT_STATE:
                // deviceIdSrc is declared in this case but stays in scope for the whole switch
                // block, so the next case reassigns it.
                int deviceIdSrc = data.getInt("DeviceIdSrc");

                if (currentDeviceEntity != null && deviceIdSrc == currentDeviceEntity.getHardwareId()) {
                    if (ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        fanControlPowerState(data);
                    } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

                        switchPowerState(data);
                    }
                }
                break;

            case DATA_RECEIVE_BLOCK:
                deviceIdSrc = event.data.getInt("DeviceIdSrc");
                // WAS THIS FROM THE CURRENT DEVICE?

                byte[] octets = event.data.getByteArray("DatagramOctets");

                if (currentDeviceEntity != null && deviceIdSrc == currentDeviceEntity.getHardwareId()) {
                    // Fan data blocks are handled only when the first octet is 0x9D; other fan
                    // blocks are ignored.
                    if (ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))
                            && octets[0] == (byte) 0x9D) {
                        fanControlStateMsg(data);
                    } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

                        switchStateMsg(data);
                    } else {
                        // Data blocks from any other product reach curtainMsg only for the two
                        // curtain hardware names.
                        if (currentDeviceEntity.getHardwareName().equals("C300IB") || currentDeviceEntity.getHardwareName().equals("C300IBH")) {
                            curtainMsg(data);
                        }
                    }
                }
        }
    }

    /**
     * Curtain progress reports must carry 0x02 and 0x05 in bytes 1 and 2. Byte 3 then sets the
     * step: 1, 2 or 3, or 0xFF for step 4, which also marks the device configured and saves it.
     * Nothing happens while no curtain bean exists.
     */
    private void curtainMsg(Bundle data) {
        byte[] body = data.getByteArray("DatagramOctets");
        int deviceIdSrc = data.getInt("DeviceIdSrc");

        if (body[1] == 0x02 && body[2] == 0x05) {
            if (curtainBottomUiBean != null) {
                if (deviceIdSrc == currentDeviceEntity.getHardwareId()) {
                    if (body[3] == 0x01) {
                        curtainBottomUiBean.step = 1;
                        view.curtainUpdateStep();

                    } else if (body[3] == 0x02) {
                        curtainBottomUiBean.step = 2;
                        view.curtainUpdateStep();

                    } else if (body[3] == 0x03) {
                        curtainBottomUiBean.step = 3;
                        view.curtainUpdateStep();

                    } else if (body[3] == (byte) 0xFF) {
                        curtainBottomUiBean.step = 4;
                        view.curtainUpdateStep();
                        currentDeviceEntity.setConfig(true);


                        // This save is not added to compositeDisposable, so onDestroy does not
                        // cancel it.
                        DeviceRepository.getInstance().update(currentDeviceEntity)
                                .subscribeOn(Schedulers.io())
                                .subscribe();
                    }

                }
            }
        }

    }

    /**
     * Copies the reported Power value into the current device, refreshes the switch pop and saves
     * the entity.
     */
    private void switchPowerState(Bundle data) {
        DeviceEntity updateDeviceEntity = currentDeviceEntity;

        // Get Power state?
        int power = data.getInt("Power");

        // Update power state
        updateDeviceEntity.setPower(power);

        // Update UI
        view.observeSwitchlDeviceUpdates(updateDeviceEntity);

        // Write device
        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(updateDeviceEntity)
                .subscribe());
    }

    /**
     * Byte 4 equal to 1 sets power 1 and anything else 0. A block of four bytes or fewer leaves
     * power unchanged but still refreshes the view and saves.
     */
    private void switchStateMsg(Bundle data) {
        byte[] octets = data.getByteArray("DatagramOctets");

        DeviceEntity updateDeviceEntity = currentDeviceEntity;

        if (octets != null && octets.length > 4) {

            if (octets[4] == 0x01) {
                updateDeviceEntity.setPower(1);
            } else {
                updateDeviceEntity.setPower(0);
            }

        }
        // Update UI
        view.observeSwitchlDeviceUpdates(updateDeviceEntity);

        // Insert updated device entity
        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(updateDeviceEntity)
                .subscribe());

    }

    /**
     * Translates a fan state report. With Power 1, Level 1, 127 or 255 gives speed 1, 2 or 3 with
     * the fan on, and any other level speed 0. With any other Power the bean's speed is left alone
     * and the fan counts as off. Supports 1 means the lamp is on.
     */
    private void fanControlPowerState(Bundle data) {

        // Get Supports state
        int supportsPower = data.getInt("Supports");

        // Get Level
        int levelPower = data.getInt("Level");

        // Get Power state
        int power = data.getInt("Power");

        boolean lampSwitchOn = false;
        boolean fanSwitchOn = false;
        int speed = 0;
        if (power == 1) {
            if (levelPower == 1) {
                speed = 1;
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
                fanSwitchOn = true;

            } else if (levelPower == 127) {
                speed = 2;
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
                fanSwitchOn = true;

            } else if (levelPower == 255) {
                speed = 3;
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
                fanSwitchOn = true;

            } else {

                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
                fanSwitchOn = false;
                speed = 0;
            }
        }

        if (supportsPower == 1) {
            fanControlItemBean.isOn = true;
            lampSwitchOn = true;
        } else {
            fanControlItemBean.isOn = false;
        }


        // Written back only when the report comes from the current device and it is a fan. E.g.
        // Power 1, Level 127, Supports 0 saves the fan on at last speed 2 with the lamp off.
        int newDeviceIdSrc = data.getInt("DeviceIdSrc");
        DeviceEntity updateDeviceEntity = currentDeviceEntity;
        if (updateDeviceEntity.getHardwareId() == newDeviceIdSrc && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

            updateDeviceEntity.setLampSwitch(lampSwitchOn);
            updateDeviceEntity.setFanSwitch(fanSwitchOn);

            if (fanSwitchOn) {
                updateDeviceEntity.setFanLastSwitch(speed);
            }

            // Update UI
            view.observeFanControlDeviceUpdates(updateDeviceEntity);

            // Insert updated device entity
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(updateDeviceEntity)
                    .subscribe());

        }
    }

    /**
     * Parses a fan data block. Octet 2 equal to 1 means the fan is on, and octet 3 of 0, 1 or 2
     * gives speed 1, 2 or 3, the inverse of the level byte onFanSwitchSetting sends. Octet 4 equal
     * to 1 means the light is on.
     */
    private void fanControlStateMsg(Bundle data) {
        byte[] octets = data.getByteArray("DatagramOctets");
        boolean isOnTemp = false;
        boolean fanSwitchOn = false;
        int speed = 0;

        // A block of five bytes or fewer leaves everything off, and that state is still saved
        // below.
        if (octets != null && octets.length > 5) {
            if (octets[2] == 0x01) {

                if (octets[3] == 0x00) {
                    //低
                    fanControlItemBean.speedVlaue = 1;
                    fanControlItemBean.funSwitch = true;
                    fanSwitchOn = true;
                    speed = 1;
                } else if (octets[3] == 0x01) {
                    fanControlItemBean.speedVlaue = 2;
                    fanControlItemBean.funSwitch = true;
                    fanSwitchOn = true;
                    speed = 2;
                } else if (octets[3] == 0x02) {
                    fanControlItemBean.speedVlaue = 3;
                    fanControlItemBean.funSwitch = true;
                    fanSwitchOn = true;
                    speed = 3;
                } else {
                    fanControlItemBean.speedVlaue = 0;
                    fanControlItemBean.funSwitch = false;
                    fanSwitchOn = false;
                    speed = 0;
                }
            } else {
                // Fan off leaves the bean's speed value unchanged.
                fanControlItemBean.funSwitch = false;
                fanSwitchOn = false;
                speed = 0;
            }

            if (octets[4] == 0x01) {
                fanControlItemBean.isOn = true;
                isOnTemp = true;
            } else {
                fanControlItemBean.isOn = false;
            }
        }

        // The last speed is saved only while the fan is on, so switching off keeps the previous
        // speed.
        int newDeviceIdSrc = data.getInt("DeviceIdSrc");
        DeviceEntity updateDeviceEntity = currentDeviceEntity;
        if (updateDeviceEntity.getHardwareId() == newDeviceIdSrc && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

            updateDeviceEntity.setLampSwitch(isOnTemp);
            updateDeviceEntity.setFanSwitch(fanSwitchOn);

            if (fanSwitchOn) {
                updateDeviceEntity.setFanLastSwitch(speed);
            }

            // Update UI
            view.observeFanControlDeviceUpdates(updateDeviceEntity);

            // Insert updated device entity
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(updateDeviceEntity)
                    .subscribe());

        }
    }

    /**
     * thermostat
     **/
    @Override
    public void onThermostatSetting() {
        if (currentListClick == DEVICE_LIST) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> deviceSchedules = deviceEntity.getScheduleItems();
            boolean isNull = false;
            ScheduleItemState scheduleItemState = null;
            for (ScheduleItemState s : deviceSchedules) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isNull = true;
            }
            scheduleItemState.power = thermostatBottomUiBean.isOn ? 1 : 0;
            scheduleItemState.mode = thermostatBottomUiBean.modeBottomSelect;
            scheduleItemState.speed = thermostatBottomUiBean.fanSpeedBottomSelect;
            scheduleItemState.targetTemperature = thermostatBottomUiBean.targetTemperature;
            scheduleItemState.currentTemperature = thermostatBottomUiBean.currentTemperature;
            if (isNull) {
                deviceSchedules.add(scheduleItemState);
            }
            devices.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItemStates = groupEntity.getScheduleItems();
            boolean isNull = false;
            ScheduleItemState scheduleItemState = null;
            for (ScheduleItemState s : scheduleItemStates) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isNull = true;
            }
            scheduleItemState.power = thermostatBottomUiBean.isOn ? 1 : 0;
            scheduleItemState.mode = thermostatBottomUiBean.modeBottomSelect;
            scheduleItemState.speed = thermostatBottomUiBean.fanSpeedBottomSelect;
            scheduleItemState.targetTemperature = thermostatBottomUiBean.targetTemperature;
            scheduleItemState.currentTemperature = thermostatBottomUiBean.currentTemperature;
            if (isNull) {
                scheduleItemStates.add(scheduleItemState);
            }
            groups.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);
        }
    }

    /**
     * The argument is inverted. Offline the full thermostat frame is sent. Online "1" is recorded,
     * and without a gateway the frame goes over the mesh through thermostatDo, which also records
     * its own "104" entry.
     */
    @Override
    public void onThermostatPower(boolean isOn) {
        boolean o = !isOn;
        view.dialogPower(o);
        thermostatBottomUiBean.isOn = o;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                thermostatBottomUiBean.isOn = o;
                thermostatDo();
            } else {
                DeviceBean deviceBean = null;
                deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (!Objects.isNull(deviceBean)) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                taskMap.put("1", o);
                taskMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(deviceBean.productId, "1", o);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    thermostatBottomUiBean.isOn = o;
                    thermostatDo();
                }
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                thermostatBottomUiBean.isOn = o;
                thermostatDo();
            } else {
                // Groups are matched by name and keyed by category; "101" takes the first member's
                // product id.
                GroupBean tuyaGroupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (!Objects.isNull(tuyaGroupBean)) {
                    category = tuyaGroupBean.getCategory();
                }
                if (scheduleTotalBean != null) {
                    HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(category);
                    if (taskMap == null) {
                        taskMap = new LinkedHashMap<>();
                    }
                    taskMap.put("1", o);
                    taskMap.put("101", tuyaGroupBean.getDeviceBeans().get(0).productId);
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String cmd = KxDevice.getCommandsByDps(tuyaGroupBean.getDeviceBeans().get(0).productId, "1", o);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), tuyaGroupBean, cmd, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    } else {
                        thermostatBottomUiBean.isOn = o;
                        thermostatDo();
                    }
                    scheduleTotalBean.taskMap.put(category, taskMap);
                }
            }
        }
    }

    /**
     * Each of these three setters updates one field and resends the whole frame, so the device
     * always receives mode, power, target and fan speed together.
     */
    @Override
    public void onThermostatTargetTempSet(int temp) {
        thermostatBottomUiBean.targetTemperature = temp;
        thermostatDo();
    }

    @Override
    public void onThermostatMode(int mode) {
        thermostatBottomUiBean.modeBottomSelect = mode;
        thermostatDo();
    }

    @Override
    public void onThermostatFanSpeed(int fanSpeed) {
        thermostatBottomUiBean.fanSpeedBottomSelect = fanSpeed;
        thermostatDo();
    }

    /**
     * Builds the nine-byte thermostat frame: four fixed bytes, then mode and power packed into one
     * byte, the target temperature in two bytes, the fan speed and a trailing zero.
     */
    private void thermostatDo() {
        byte[] data = new byte[9];
        data[0] = (byte) 0x9E;
        data[1] = 0x07;
        data[2] = 0x01;
        data[3] = 0x01;
        int modeTemp = thermostatBottomUiBean.modeBottomSelect;
        //界面选项1和2与协议的值相反
        if (modeTemp == 1) {
            modeTemp = 2;
        } else if (modeTemp == 2) {
            modeTemp = 1;
        }
        // Mode and power share one byte: after the swap, UI mode 1 becomes 2, and with power on
        // that gives 2 * 2 + 1 = 5.
        data[4] = (byte) (modeTemp * 2 + (thermostatBottomUiBean.isOn ? 1 : 0));
        // The target temperature is split high byte first: 260 gives 0x01, then 0x04.
        data[5] = (byte) (thermostatBottomUiBean.targetTemperature >> 8);
        data[6] = (byte) (thermostatBottomUiBean.targetTemperature & 0xFF);
        data[7] = (byte) thermostatBottomUiBean.fanSpeedBottomSelect;
        data[8] = (byte) 0;

        //设备
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), data, false);
            } else {
                DeviceBean deviceBean = null;
                deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (!Objects.isNull(deviceBean)) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                // Online only bytes 4 to 7, mode with power, the two temperature bytes and fan
                // speed, go into "104".
                byte[] a = new byte[4];
                a[0] = data[4];
                a[1] = data[5];
                a[2] = data[6];
                a[3] = data[7];
                String str = BinaryUtils.bytesToHexString(a);

                taskMap.put("104", str);
                taskMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(deviceBean.productId, "104", str);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), data, false);
                }
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), data, false);
            } else {
                GroupBean tuyaGroupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (!Objects.isNull(tuyaGroupBean)) {
                    category = tuyaGroupBean.getCategory();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(category);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                byte[] a = new byte[4];
                a[0] = data[4];
                a[1] = data[5];
                a[2] = data[6];
                a[3] = data[7];
                String str = BinaryUtils.bytesToHexString(a);
                taskMap.put("104", str);
                taskMap.put("101", tuyaGroupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String cmd = KxDevice.getCommandsByDps(tuyaGroupBean.getDeviceBeans().get(0).productId, "104", str);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), tuyaGroupBean, cmd, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), data, false);
                }
                scheduleTotalBean.taskMap.put(category, taskMap);
            }

        }
    }

    /**
     * T3开关调光，开启计划操作
     */
    private void t3DimmerMap() {
        byte[] datas = new byte[0];
        byte firstOnOff = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte secondOnOff = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte thirdOnOff = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        byte firstValue = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte secondValue = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte thirdValue = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        //三路都开启
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{firstOnOff, firstValue, secondOnOff, secondValue, thirdOnOff, thirdValue, (byte) 0xff, 0x00};
        }
        //双路
        else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{firstOnOff, firstValue, secondOnOff, secondValue, (byte) 0xff, 0x00, (byte) 0xff, 0x00};
        }
        //双路
        else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{firstOnOff, firstValue, (byte) 0xff, 0x00, thirdOnOff, thirdValue, (byte) 0xff, 0x00};
        }
        //双路
        else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{(byte) 0xff, 0x00, secondOnOff, secondValue, thirdOnOff, thirdValue, (byte) 0xff, 0x00};
        }
        //第一路
        else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{firstOnOff, firstValue, (byte) 0xff, 0x00, (byte) 0xff, 0x00, (byte) 0xff, 0x00};
        }
        //第二路
        else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{(byte) 0xff, 0x00, secondOnOff, secondValue, (byte) 0xff, 0x00, (byte) 0xff, 0x00};
        }
        //第三路
        else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            datas = new byte[]{(byte) 0xff, 0x00, (byte) 0xff, 0x00, thirdOnOff, thirdValue, (byte) 0xff, 0x00};
        }

        //设备
        if (currentListClick == DEVICE_LIST) {
            // The map is recorded only online; offline nothing is recorded or sent here.
            if (!GlobalBean.offLineMode) {
                DeviceBean deviceBean = null;
                deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (!Objects.isNull(deviceBean)) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(devId);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                taskMap.put("107", BinaryUtils.bytesToHexString(datas));
                taskMap.put("101", "fybufemo");
                scheduleTotalBean.taskMap.put(devId, taskMap);
            }
        } else {
            if (!GlobalBean.offLineMode) {
                GroupBean tuyaGroupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (!Objects.isNull(tuyaGroupBean)) {
                    category = tuyaGroupBean.getCategory();
                }
                HashMap<String, Object> taskMap = scheduleTotalBean.taskMap.get(category);
                if (taskMap == null) {
                    taskMap = new LinkedHashMap<>();
                }
                taskMap.put("107", BinaryUtils.bytesToHexString(datas));
                taskMap.put("101", "fybufemo");
                scheduleTotalBean.taskMap.put(category, taskMap);
            }
        }
    }

    /**
     * Saves the three-channel dimmer pop. The state map is built here only while taskMap is still
     * empty; the switch and level callbacks record the same "107" value when used. Then this
     * schedule's item and the row take the pop's panel data, and the row is on if any channel is
     * on.
     */
    @Override
    public void onT3DimmerStartSetting() {
        if (scheduleTotalBean.taskMap.size() == 0) {
            t3DimmerMap();
        }
        if (currentListClick == DEVICE_LIST) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> deviceSchedules = deviceEntity.getScheduleItems();
            boolean isNull = false;
            ScheduleItemState scheduleItemState = null;
            for (ScheduleItemState s : deviceSchedules) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isNull = true;
            }
            // The item holds the same panel data object as the bean and the row, not a copy, so a
            // later change to it shows in all three.
            scheduleItemState.panelModeData = t3DimmerBottomUiBean.panelModeData;

            if (isNull) {
                deviceSchedules.add(scheduleItemState);
            }
            devices.get(currentClickPosition).isSelected = true;
            devices.get(currentClickPosition).panelModeData = t3DimmerBottomUiBean.panelModeData;
            boolean isOn = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1;
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItemStates = groupEntity.getScheduleItems();
            boolean isNull = false;
            ScheduleItemState scheduleItemState = null;
            for (ScheduleItemState s : scheduleItemStates) {
                if (s.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = s;
                }
            }
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isNull = true;
            }
            scheduleItemState.panelModeData = t3DimmerBottomUiBean.panelModeData;

            if (isNull) {
                scheduleItemStates.add(scheduleItemState);
            }
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).panelModeData = t3DimmerBottomUiBean.panelModeData;
            boolean isOn = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1;
            groups.get(currentClickPosition).isOn = isOn;
            view.showGroup(groups);
        }
    }

    /**
     * Sends one channel's on/off tap and records the whole panel state. The mesh payload is two
     * fixed bytes, the position, 1, 1, the state and the level. The recorded "107" is built from
     * t3DimmerBottomUiBean.panelModeData as it stands, not from the arguments.
     */
    @Override
    public void onT3DimmerSwitch(boolean checked, int opPostion, int progress) {
        // only channels 1, 2 and 4 can be switched on
        int bState = (opPostion == 1 || opPostion == 2 || opPostion == 4) && checked ? 1 : 0;
        // The level is cast to a byte, so 200 goes out as the bits 0xC8.
        byte[] init = new byte[]{(byte) 0x51, (byte) 0x05, (byte) opPostion, (byte) 0x01, (byte) 0x01, (byte) bState, (byte) progress};
        byte powerStateFirst = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerStateSecond = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerStateThird = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        byte levelFirst = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecond = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThird = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        byte[] bytes = new byte[0];
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, powerStateSecond, levelSecond, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, powerStateSecond, levelSecond, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, (byte) 0xFF, (byte) 0x00, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, powerStateSecond, levelSecond, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, powerStateSecond, levelSecond, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        }


        // The row's selection follows whether any channel in the panel data is on.
        boolean channelOn = false;
        if (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1) {
            channelOn = true;
        }
        sn += 1;
        int hardWareid = 0;
        if (currentListClick == DEVICE_LIST) {
            hardWareid = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardWareid = groupEntities.get(currentClickPosition).getGid();
        }
        if (currentListClick == DEVICE_LIST) {
            DeviceBean bean = null;
            String devid = "";
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardWareid, init, false);
                devices.get(currentClickPosition).isSelected = channelOn;
                view.showDevice(devices);
            } else {
                bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (bean != null) {
                    devid = bean.getDevId();
                }
                HashMap<String, Object> taskDps = scheduleTotalBean.taskMap.get(devid);
                if (taskDps == null) {
                    taskDps = new LinkedHashMap<>();
                }
                taskDps.put("107", BinaryUtils.bytesToHexString(bytes));
                taskDps.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // With a gateway, only the five-byte tail of the mesh payload is published,
                    // under "105".
                    byte[] bytes1 = new byte[]{(byte) opPostion, 1, 1, (byte) bState, (byte) progress};
                    String dsp105 = KxDevice.getCommandsByDps(bean.productId, "105", BinaryUtils.bytesToHexString(bytes1));
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(bean.getDevId(), dsp105, new DeviceCallBack() {

                    });
                } else {
                    DataModel.sendData(hardWareid, init, false);
                }
                scheduleTotalBean.taskMap.put(devid, taskDps);
                devices.get(currentClickPosition).isSelected = channelOn;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardWareid, init, false);
                groups.get(currentClickPosition).isSelected = channelOn;
                view.showGroup(groups);
            } else {
                GroupBean groupBeanBeanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (groupBeanBeanByName != null) {
                    category = groupBeanBeanByName.getCategory();
                }
                HashMap<String, Object> taskDps = scheduleTotalBean.taskMap.get(category);
                if (taskDps == null) {
                    taskDps = new LinkedHashMap<>();
                }
                taskDps.put("107", BinaryUtils.bytesToHexString(bytes));
                taskDps.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] bytes1 = new byte[]{(byte) opPostion, 1, 1, (byte) bState, (byte) progress};
                    String dsp105 = KxDevice.getCommandsByDps(groupBeanBeanByName.getDeviceBeans().get(0).productId, "105", BinaryUtils.bytesToHexString(bytes1));
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBeanByName, dsp105, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(hardWareid, init, false);
                }
                scheduleTotalBean.taskMap.put(category, taskDps);
                groups.get(currentClickPosition).isSelected = channelOn;
                view.showGroup(groups);
            }

        }

    }

    /**
     * Level change for one channel: like onT3DimmerSwitch, but with 2 in the fifth byte, state 1
     * for positions 1, 2 and 4 and 0 for any other, and the row always marked selected.
     */
    @Override
    public void onT3DimmerLevel(int opPostion, int progress) {
        int bState = 1;
        if (opPostion == 1 || opPostion == 2 || opPostion == 4) {
            bState = 1;
        } else {
            bState = 0;
        }
        byte[] init = new byte[]{(byte) 0x51, (byte) 0x05, (byte) opPostion, (byte) 0x01, (byte) 0x02, (byte) bState, (byte) progress};
        byte powerStateFirst = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerStateSecond = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerStateThird = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        byte levelFirst = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecond = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThird = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        byte[] bytes = new byte[0];
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, powerStateSecond, levelSecond, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, powerStateSecond, levelSecond, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, (byte) 0xFF, (byte) 0x00, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, powerStateSecond, levelSecond, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, powerStateSecond, levelSecond, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        }


        boolean channelOn = true;
        sn += 1;
        int hardWareid = 0;
        if (currentListClick == DEVICE_LIST) {
            hardWareid = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardWareid = groupEntities.get(currentClickPosition).getGid();
        }
        if (currentListClick == DEVICE_LIST) {
            DeviceBean bean = null;
            String devid = "";
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardWareid, init, false);
                devices.get(currentClickPosition).isSelected = channelOn;
                view.showDevice(devices);
            } else {
                bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (bean != null) {
                    devid = bean.getDevId();
                }
                HashMap<String, Object> taskDps = scheduleTotalBean.taskMap.get(devid);
                if (taskDps == null) {
                    taskDps = new LinkedHashMap<>();
                }
                taskDps.put("107", BinaryUtils.bytesToHexString(bytes));
                taskDps.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] bytes1 = new byte[]{(byte) opPostion, 1, 2, (byte) bState, (byte) progress};
                    String dsp105 = KxDevice.getCommandsByDps(bean.productId, "105", BinaryUtils.bytesToHexString(bytes1));
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(bean.getDevId(), dsp105, new DeviceCallBack() {

                    });
                } else {
                    DataModel.sendData(hardWareid, init, false);
                }
                scheduleTotalBean.taskMap.put(devid, taskDps);
                devices.get(currentClickPosition).isSelected = channelOn;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardWareid, init, false);
                groups.get(currentClickPosition).isSelected = channelOn;
                view.showGroup(groups);
            } else {
                GroupBean groupBeanBeanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (groupBeanBeanByName != null) {
                    category = groupBeanBeanByName.getCategory();
                }
                HashMap<String, Object> taskDps = scheduleTotalBean.taskMap.get(category);
                if (taskDps == null) {
                    taskDps = new LinkedHashMap<>();
                }
                taskDps.put("107", BinaryUtils.bytesToHexString(bytes));
                taskDps.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] bytes1 = new byte[]{(byte) opPostion, 1, 2, (byte) bState, (byte) progress};
                    // The group command is built with a fixed product string instead of a member's
                    // product id.
                    String dsp105 = KxDevice.getCommandsByDps("fybufemo", "105", BinaryUtils.bytesToHexString(bytes1));
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBeanByName, dsp105, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(hardWareid, init, false);
                }
                scheduleTotalBean.taskMap.put(category, taskDps);
                groups.get(currentClickPosition).isSelected = channelOn;
                view.showGroup(groups);
            }

        }

    }

    /**
     * Saves the three-channel switch pop the same way as onT3DimmerStartSetting: t3SwitchMap runs
     * only while taskMap is empty, then the item and the row share the pop's panel data, and the
     * row is on if any channel is.
     */
    @Override
    public void onT3SwitchStartSetting() {
        boolean channelOn = false;
        if (scheduleTotalBean.taskMap.size() == 0) {
            t3SwitchMap();
        }
        if (currentListClick == DEVICE_LIST) {
            ScheduleItemState scheduleItemState = null;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            //判断当前列表中的scheduleEntities是否保存有该ID
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItemStates = deviceEntity.getScheduleItems();
            for (ScheduleItemState item : scheduleItemStates) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = item;
                }
            }
            boolean updata = false;
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                updata = true;
            }
            // The same panel data object is shared by the item, the bean and the row.
            scheduleItemState.panelModeData = t3SwitchBottomUiBean.panelModeData;
            if (updata) {
                scheduleItemStates.add(scheduleItemState);
            }
            devices.get(currentClickPosition).isSelected = true;
            devices.get(currentClickPosition).panelModeData = t3SwitchBottomUiBean.panelModeData;
            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                channelOn = true;
            }
            devices.get(currentClickPosition).isOn = channelOn;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            ScheduleItemState scheduleItemState = null;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            //判断当前列表中的scheduleEntities是否保存有该ID
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItemStates = groupEntity.getScheduleItems();
            for (ScheduleItemState item : scheduleItemStates) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = item;
                }
            }
            boolean updata = false;
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                updata = true;
            }
            scheduleItemState.panelModeData = t3SwitchBottomUiBean.panelModeData;
            if (updata) {
                scheduleItemStates.add(scheduleItemState);
            }
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).panelModeData = t3SwitchBottomUiBean.panelModeData;
            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                channelOn = true;
            }
            groups.get(currentClickPosition).isOn = channelOn;
            view.showGroup(groups);
        }

    }

    /**
     * Stores the current three-channel switch state in the schedule task map
     * and updates the selection, without sending anything to the device.
     */
    private void t3SwitchMap() {
        // Same eight-byte layout as the dimmer map, but every enabled channel's level byte is 0.
        boolean isOnSelect = false;
        byte[] cmdBytes = new byte[0];
        byte powerStateFirst =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerStateSecond =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerStateThird =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        }
        if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1
                || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1
                || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
            isOnSelect = true;
        }
        String devId = "";
        // Offline only the row selection changes; no map is recorded.
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                devices.get(currentClickPosition).isSelected = isOnSelect;
                view.showDevice(devices);
            } else {

                DeviceBean bean =
                        NortazoManager.allDeviceByNodeID.get(
                                LUtils.getNodeIdWithDeviceId(
                                        deviceEntities.get(currentClickPosition).getDid()));
                if (bean != null) {
                    devId = bean.getDevId();
                }

                HashMap<String, Object> stringDTSchedulerHashMap =
                        scheduleTotalBean.taskMap.get(devId);
                if (stringDTSchedulerHashMap == null) {
                    stringDTSchedulerHashMap = new LinkedHashMap<>();
                }
                stringDTSchedulerHashMap.put("107", BinaryUtils.bytesToHexString(cmdBytes));
                // The fixed "101" string here differs from the one the dimmer map uses.
                stringDTSchedulerHashMap.put("101", "acqhrjul");
                scheduleTotalBean.taskMap.put(devId, stringDTSchedulerHashMap);
                devices.get(currentClickPosition).isSelected = isOnSelect;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {
                groups.get(currentClickPosition).isSelected = isOnSelect;
                view.showGroup(groups);
            } else {
                GroupBean groupBeanBeanByName =
                        NortazoManager.getInstance(App.get().getApplicationContext())
                                .getGroupBeanByName(
                                        groupEntities.get(currentClickPosition).getName());
                if (groupBeanBeanByName != null) {
                    devId = groupBeanBeanByName.getCategory();
                }

                HashMap<String, Object> stringDTSchedulerHashMap =
                        scheduleTotalBean.taskMap.get(devId);
                if (stringDTSchedulerHashMap == null) {
                    stringDTSchedulerHashMap = new LinkedHashMap<>();
                }
                stringDTSchedulerHashMap.put("107", BinaryUtils.bytesToHexString(cmdBytes));
                stringDTSchedulerHashMap.put("101", "acqhrjul");
                scheduleTotalBean.taskMap.put(devId, stringDTSchedulerHashMap);
                groups.get(currentClickPosition).isSelected = isOnSelect;
                view.showGroup(groups);
            }
        }
    }

    /**
     * Returns the first device whose group ids contain the group's gid. With none it returns a
     * new, empty DeviceEntity that belongs to no list, so writes to it are not kept anywhere.
     */
    private DeviceEntity getDeviceEntityByGid(GroupEntity groupEntity) {
        DeviceEntity deviceEntity = new DeviceEntity();
        if (deviceEntities == null || groupEntities == null) {
            return deviceEntity;
        }
        for (DeviceEntity entity : deviceEntities) {
            if (entity.getGroupIds() != null
                    && entity.getGroupIds().contains(groupEntity.getGid())) {
                deviceEntity = entity;
                break;
            }
        }
        return deviceEntity;
    }

    /**
     * Switches one channel of a three-channel switch on or off and records the
     * resulting channel states in the schedule task map.
     *
     * @param isOpen  whether the channel is switched on
     * @param postion the channel position
     */
    @Override
    public void onT3Switch(boolean isOpen, int postion) {
        int state;
        // Only positions 1, 2 and 4 can carry an on state; any other position is sent as off.
        switch (postion) {
            case 1:
                state = isOpen ? 1 : 0;
                break;
            case 2:
                state = isOpen ? 1 : 0;
                break;
            case 4:
                state = isOpen ? 1 : 0;
                break;
            default:
                state = 0;
                break;
        }
        byte[] buffer_action = new byte[]{
            (byte) 0x51,
            (byte) 0x05,
            (byte) postion,
            (byte) 0x01,
            (byte) 0x01,
            (byte) state,
            (byte) 0x00
        };
        int moduleId;
        byte[] cmdBytes = new byte[0];
        byte powerStateFirst =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerStateSecond =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerStateThird =
                (byte) (t3SwitchBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        // Selection is taken from panelModeData; this method does not apply the tap to it.
        boolean isOnSelect = false;
        if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1
                       || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1
                       || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
            isOnSelect = true;
        } else {
            isOnSelect = false;
        }
        // The same seven-case eight-byte encoding as t3SwitchMap, rebuilt from the current panel
        // data.
        if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        powerStateFirst,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateSecond,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            cmdBytes =
                    new byte[]{
                        (byte) 0xff,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00,
                        powerStateThird,
                        (byte) 0x00,
                        (byte) 0xff,
                        (byte) 0x00
                    };
        }
        sn++;
        if (currentListClick == DEVICE_LIST) {

            moduleId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {

            moduleId = groupEntities.get(currentClickPosition).getGid();
        }
        String devId = "";
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(moduleId, buffer_action, false);
                devices.get(currentClickPosition).isSelected = isOnSelect;
                view.showDevice(devices);
            } else {

                DeviceBean bean =
                        NortazoManager.allDeviceByNodeID.get(
                                LUtils.getNodeIdWithDeviceId(
                                        deviceEntities.get(currentClickPosition).getDid()));
                if (bean != null) {
                    devId = bean.getDevId();
                }

                HashMap<String, Object> stringDTSchedulerHashMap =
                        scheduleTotalBean.taskMap.get(devId);
                if (stringDTSchedulerHashMap == null) {
                    stringDTSchedulerHashMap = new LinkedHashMap<>();
                }
                stringDTSchedulerHashMap.put("107", BinaryUtils.bytesToHexString(cmdBytes));
                stringDTSchedulerHashMap.put("101", "acqhrjul");
                // Through the gateway when it is reachable, otherwise over the mesh
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway && bean != null) {
                    // The gateway value is position, 1, 1, state, 0, the tail of the mesh payload.
                    String dpsValue = BinaryUtils.bytesToHexString(
                            new byte[]{(byte) postion, 1, 1, (byte) state, 0});
                    String commandsByDps = KxDevice.getCommandsByDps(bean.productId, "105", dpsValue);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(bean.getDevId(), commandsByDps, new DeviceCallBack() {});
                } else {
                    DataModel.sendData(moduleId, buffer_action, false);
                }
                scheduleTotalBean.taskMap.put(devId, stringDTSchedulerHashMap);
                devices.get(currentClickPosition).isSelected = isOnSelect;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(moduleId, buffer_action, false);
                groups.get(currentClickPosition).isSelected = isOnSelect;
                view.showGroup(groups);
            } else {
                GroupBean groupBeanBeanByName =
                        NortazoManager.getInstance(App.get().getApplicationContext())
                                .getGroupBeanByName(
                                        groupEntities.get(currentClickPosition).getName());
                if (groupBeanBeanByName != null) {
                    devId = groupBeanBeanByName.getCategory();
                }

                HashMap<String, Object> stringDTSchedulerHashMap =
                        scheduleTotalBean.taskMap.get(devId);
                if (stringDTSchedulerHashMap == null) {
                    stringDTSchedulerHashMap = new LinkedHashMap<>();
                }
                stringDTSchedulerHashMap.put("107", BinaryUtils.bytesToHexString(cmdBytes));
                stringDTSchedulerHashMap.put("101", "acqhrjul");
                // Through the gateway when it is reachable, otherwise over the mesh
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // Groups publish with a fixed product string rather than a member's product
                    // id.
                    String commandsByDps = KxDevice.getCommandsByDps("fybufemo", "105",
                            BinaryUtils.bytesToHexString(
                                    new byte[]{(byte) postion, 1, 1, (byte) state, 0}));
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBeanByName,
                                    commandsByDps, new IResultCallback() {
                                        @Override
                                        public void onError(String code, String error) {}

                                        @Override
                                        public void onSuccess() {}
                                    });
                } else {
                    DataModel.sendData(moduleId, buffer_action, false);
                }
                scheduleTotalBean.taskMap.put(devId, stringDTSchedulerHashMap);
                groups.get(currentClickPosition).isSelected = isOnSelect;
                view.showGroup(groups);
            }
        }
    }

    /**
     * The remaining contract callbacks have empty bodies in this presenter; pops that call them
     * change nothing here.
     */
    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity databaseEntity) {}

    @Override
    public void onBindClick() {}

    @Override
    public void onDimmerBottomLeft() {}

    @Override
    public void onFindMe() {}

    @Override
    public void onLeftListener() {}

    @Override
    public void onMultiViewClickOk() {}

    @Override
    public void onPowerPointBottomLeftListener() {}

    @Override
    public void onRgbcwLeftClick() {}

    @Override
    public void onSingleSelectDialogItemClick(int position) {}

    @Override
    public void onSwitchBottomLeftListener() {}

    @Override
    public void onT3CCTClick(int postion, int clickCount) {}

    @Override
    public void onT3CCTFlash() {}

    @Override
    public void onT3CCTStartSetting() {}

    @Override
    public void onT3CCTTemperature(int rotation) {}

    @Override
    public void onT3CCTTouchDown(int postion) {}

    @Override
    public void onT3CCTTouchUp(int postion) {}

    /**
     * The touch panel and timer callbacks are empty as well; this screen keeps no timer state.
     */
    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isOpen) {}

    @Override
    public void onTouchPanelAddTimerSave() {}

    @Override
    public void onTouchPanelCtrlDelete() {}

    @Override
    public void onTouchPanelCtrlLinkTo() {}

    @Override
    public void onTouchPanelStartSetting() {}

    @Override
    public void onUnBindClick() {}

    @Override
    public void setDataIds(ArrayList<Integer> ids) {}

    @Override
    public void setPirPosition(int pirPosition) {}

    @Override
    public void setTimerEditMode(boolean isEditMode) {}

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {}

    @Override
    public void setTimerName(String timerName) {}

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> datas) {}
}
