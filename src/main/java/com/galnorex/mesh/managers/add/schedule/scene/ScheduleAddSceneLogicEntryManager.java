/*
 * Decides which mesh devices must get a schedule add or remove command when a scene-triggered
 * schedule is created or edited, sends those commands through two local manager classes, and
 * reports per-device progress and a final success and fail split to an
 * OperationAddScheduleListener. startAdd stores the inputs, and initModifyRemoveList picks a path:
 * a new schedule loads every device of the chosen scene, while an edit loads the old and new
 * device sets through the repositories and splits them into needModifyList and needRemoveList.
 * Each query path then fills the scene item lookup and calls processAllLogicEntry, which may first
 * rename the matching cloud scene through the Tuya SDK before pureLogicEntry runs the adds ahead
 * of the removals. onLocalResult ends the normal flow, saving the schedule when its name changed
 * before it calls the listener. The lists, scene items and listener are instance fields shared
 * across these asynchronous callbacks, and startAdd does not reset them.
 */
package com.galnorex.mesh.managers.add.schedule.scene;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveDeviceLocalManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the state of one add-or-edit run: the schedule, the bean with the old and new targets, the
 * listener, and the device lists and scene items that the repository callbacks fill before any
 * command is sent.
 */
public class ScheduleAddSceneLogicEntryManager extends RxBusBaseManager {
    /**
     * The schedule being written; its name feeds the cloud rename, and it is the object saved by
     * onLocalResult when the name changed.
     */
    private ScheduleEntity scheduleEntity;
    private OperationAddScheduleListener listener;
    private ScheduleTotalBean scheduleTotalBean;

    /**
     * Devices that receive the add command. A new schedule gets every device of the chosen scene;
     * an edit gets the add result followed by the common result, so devices kept in the schedule
     * are sent the command again alongside new ones.
     */
    private List<DeviceEntity> needModifyList = new ArrayList<>();
    /**
     * Devices whose schedule must be removed. Only the edit paths fill it, so on a new schedule it
     * stays empty and the add step ends the run without a removal step.
     */
    private List<DeviceEntity> needRemoveList = new ArrayList<>();
    /**
     * Result lists passed to the listener. Progress callbacks add to them without repeats, the add
     * step's onResult replaces their contents with its own lists, and the remove step's onResult
     * merges into them.
     */
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    /**
     * Copied from oldDeviceType. 0 is handled like a new schedule; in an edit, 1, 2 and 3 choose
     * the device, group and scene comparison paths.
     */
    private int oldType = 0;
    // 是否修改了时间
    private boolean isModifyTime = false;

    /**
     * Set by whichever SceneItem initializer ran last: true makes the add step pass sceneItemMap,
     * false makes it pass the single sceneItem.
     */
    private boolean isDeviceType = true;

    // 设备类型的SceneItem，将遍历结果存储在HashMap
    private HashMap<Integer,SceneItemState> sceneItemMap = new HashMap<>();
    // 群组类型的SceneItem，直接设置就行
    private SceneItemState sceneItem;


    /**
     * Stores the inputs and starts the path chosen in initModifyRemoveList. The lists are not
     * reset here, and the listener is called from later callbacks or, when an edit needs no
     * queries, possibly from within this call.
     */
    public void startAdd(ScheduleEntity scheduleEntity, ScheduleTotalBean bean, OperationAddScheduleListener listener) {
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = bean;

        // The bean must hold at least one entry in deviceGroupScene.sceneEntities, since each
        // query path reads get(0) for the selected scene id.
        oldType = scheduleTotalBean.oldDeviceType;
        isModifyTime = scheduleTotalBean.isModifyTime();

        Log.e(TAG, "startAdd: 是否修改了时间 = " + isModifyTime);
        Log.e(TAG, "startAdd: 原来的类型是 = " + oldType);
        initModifyRemoveList();
    }

    /**
     * Returns the first SceneItemState of the device whose sid equals the sid of the first
     * selected scene, or null when none of the device's states matches.
     */
    private SceneItemState getSceneItem(DeviceEntity deviceEntity){
        for (SceneItemState sceneItemState : deviceEntity.getSceneItemStates()) {
            if (sceneItemState.sid  == scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                return sceneItemState;
            }
        }
        return null;
    }

    // 初始化设备类型的SceneItem
    private void initDeviceTypeSceneItem(){
        isDeviceType = true;
        // Devices without a matching SceneItemState get no map entry. The map is never cleared, so
        // entries from an earlier fill remain and a repeated did overwrites the earlier value.
        for (DeviceEntity deviceEntity : needModifyList) {
            SceneItemState sceneItemState = getSceneItem(deviceEntity);
            if (sceneItemState != null) {
                sceneItemMap.put(deviceEntity.getDid(),sceneItemState);
            }
        }
    }

    // 初始化群组类型的SceneItem
    private void initGroupTypeSceneItem(GroupEntity groupEntity){
        // Clearing the device flag here routes the add step to the single-SceneItemState overload
        // for every group member.
        isDeviceType = false;
        // 获取这个群组对应所有的SceneItemState，遍历找出当前的
        for (SceneItemState sceneItemState : groupEntity.getSceneItemStates()) {
            // There is no break, so when several states share the sid the last one wins; when none
            // matches, sceneItem keeps its previous value, null on a fresh instance.
            if (sceneItemState.sid == scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                this.sceneItem = sceneItemState;
            }
        }

    }

    /**
     * 初始化需要修改的列表
     */
    private void initModifyRemoveList(){
        // fragmentEnterType 0 or old type 0 is treated as a new schedule: nothing is compared,
        // every device tied to the chosen scene goes into needModifyList, and needRemoveList stays
        // empty.
        if (scheduleTotalBean.fragmentEnterType == 0 || oldType == 0) {
            // 当前是新建，不需要对比，直接选中所有通道需要发指令
            addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<GroupEntity>() {
                        @Override
                        public void accept(GroupEntity groupEntity) throws Exception {
                            // A gid of -1 from getBySceneId means the scene is bound to devices
                            // directly, so devices are loaded by scene id; any other gid names the
                            // group whose members are loaded.
                            if(groupEntity.getGid() == -1){
                                // 当前选中的场景是设备类型

                                // 根据SceneId来寻找绑定这个场景的所有设备
                                addDispose(DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<List<DeviceEntity>>() {
                                            @Override
                                            public void accept(List<DeviceEntity> deviceEntities) throws Exception {
                                                // Added without clearing, so the list holds only
                                                // this query's devices when the instance starts
                                                // empty.
                                                needModifyList.addAll(deviceEntities);
                                                // 初始化当前设备绑定SceneItem
                                                initDeviceTypeSceneItem();
                                                // The map is built first because the add step reads
                                                // it; processAllLogicEntry then decides on the cloud
                                                // rename and the commands.
                                                processAllLogicEntry();
                                            }
                                        }));
                            }else{
                                // 群组类型，直接拉出它的子设备即可
                                addDispose(DeviceRepository.getInstance().getByGid(groupEntity.getGid())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<List<DeviceEntity>>() {
                                            @Override
                                            public void accept(List<DeviceEntity> deviceEntities) throws Exception {
                                                // Every member loaded by gid goes into
                                                // needModifyList; unlike the device path, no
                                                // per-device SceneItemState lookup is done.
                                                needModifyList.addAll(deviceEntities);

                                                // groupEntity is the outer query's result, the group
                                                // bound to the chosen scene, whose matching
                                                // SceneItemState is then sent for all members.
                                                initGroupTypeSceneItem(groupEntity);
                                                processAllLogicEntry();
                                            }
                                        }));
                            }
                        }
                    }));
        }else{
            // 当前是编辑
            if (oldType == 1) {
                // 原来是设备类型，看当前设备需要添加和删除的
                initDeviceSceneTypeList();
            }else if(oldType == 2){
                // 原来是群组类型，看当前设备需要添加和删除的
                initGroupSceneTypeList();
            }else if(oldType == 3){
                // Old type 3 means the schedule targeted a scene before; both the old and new
                // sides are resolved from scene ids.
                initSceneSceneTypeList();
            }
        }
    }

    /**
     * Edit path for an old scene target. The comparison runs only when the time changed or a
     * different scene is selected; otherwise both device lists stay empty, so processAllLogicEntry
     * ends in onLocalResult, after a cloud rename when one is needed.
     */
    private void initSceneSceneTypeList() {
        // For example, the same time and old and new sid both 7 skip all queries; a changed time
        // with sid 7 on both sides still loads both sets, and the common devices are sent the
        // command again.
        if (isModifyTime || scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid() != scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid()) {
            // 修改了时间、或者选择的场景不是原来的场景，比较设备的变化，给旧的设备下发删除指令、给旧的设备下发新增指令
            addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<GroupEntity>() {
                        @Override
                        public void accept(GroupEntity groupEntity) throws Exception {
                            if(groupEntity.getGid() == -1){
                                // Final local list filled inside the first flatMap, because the
                                // chain's later values are the old scene's group and devices and
                                // the last consumer still needs the new devices.
                                final List<DeviceEntity> newDeviceEntityList = new ArrayList<>();
                                // 当前选中的场景是设备类型
                                addDispose(DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                                        .subscribeOn(Schedulers.io())
                                        .flatMap(new Function<List<DeviceEntity>, ObservableSource<GroupEntity>>() {
                                            @Override
                                            public ObservableSource<GroupEntity> apply(List<DeviceEntity> deviceEntities) throws Exception {
                                                newDeviceEntityList.addAll(deviceEntities);
                                                // Switches the chain to the old scene: its group is
                                                // looked up so the old devices are resolved by the
                                                // same -1 rule as the new ones.
                                                return GroupRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid());
                                            }
                                        })
                                        .flatMap(new Function<GroupEntity, ObservableSource<? extends List<DeviceEntity>>>() {
                                            @Override
                                            public ObservableSource<? extends List<DeviceEntity>> apply(GroupEntity groupEntity) throws Exception {
                                                // This parameter is the old scene's group and
                                                // shadows the outer groupEntity only inside this
                                                // apply.
                                                if (groupEntity.getGid() == -1) {
                                                    // 原场景是 设备类型
                                                    return DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid());
                                                }else{
                                                    // 原场景是 群组类型
                                                    return DeviceRepository.getInstance().getByGid(groupEntity.getGid());
                                                }
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<List<DeviceEntity>>() {
                                            @Override
                                            public void accept(List<DeviceEntity> oldDeviceEntityList) throws Exception {
                                                // 求 新列表和旧列表，相同的列表，有交集的列表
                                                List<DeviceEntity> commonList = getCommonList(oldDeviceEntityList,newDeviceEntityList);
                                                // 求 旧设备 - 新列表，有什么多余的设备
                                                List<DeviceEntity> removeList = getNeedRemoveList(oldDeviceEntityList,newDeviceEntityList);
                                                // 求 新设备 - 旧列表，有多了什么新设备
                                                List<DeviceEntity> addList = getNewAddList(oldDeviceEntityList,newDeviceEntityList);
                                                // Both lists are cleared before refilling. For
                                                // example, old devices A, B, C and new devices B, C,
                                                // D give, with the helpers doing what their comments
                                                // say, needModifyList D, B, C and needRemoveList A.
                                                needModifyList.clear();
                                                needModifyList.addAll(addList);
                                                needModifyList.addAll(commonList);
                                                needRemoveList.clear();
                                                needRemoveList.addAll(removeList);

                                                // 初始化当前设备绑定SceneItem
                                                initDeviceTypeSceneItem();
                                                // Runs after initDeviceTypeSceneItem so the map
                                                // already has an entry for every device in
                                                // needModifyList that carries a matching
                                                // SceneItemState.
                                                processAllLogicEntry();
                                            }
                                        }));
                            }else{
                                // Same chain as the device branch, except that the new devices are
                                // the members of the new scene's group.
                                final List<DeviceEntity> newDeviceEntityList = new ArrayList<>();
                                // 当前选中的场景是群组类型，先把它的所有子设备拉出来，再去看旧场景
                                addDispose(DeviceRepository.getInstance().getByGid(groupEntity.getGid())
                                        .subscribeOn(Schedulers.io())
                                        .flatMap(new Function<List<DeviceEntity>, ObservableSource<GroupEntity>>() {
                                            @Override
                                            public ObservableSource<GroupEntity> apply(List<DeviceEntity> deviceEntities) throws Exception {
                                                newDeviceEntityList.addAll(deviceEntities);
                                                return GroupRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid());
                                            }
                                        })
                                        .flatMap(new Function<GroupEntity, ObservableSource<? extends List<DeviceEntity>>>() {
                                            @Override
                                            public ObservableSource<? extends List<DeviceEntity>> apply(GroupEntity groupEntity) throws Exception {
                                                if (groupEntity.getGid() == -1) {
                                                    // 原场景是 设备类型
                                                    return DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid());
                                                }else{
                                                    // 原场景是 群组类型
                                                    return DeviceRepository.getInstance().getByGid(groupEntity.getGid());
                                                }
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<List<DeviceEntity>>() {
                                            @Override
                                            public void accept(List<DeviceEntity> oldDeviceEntityList) throws Exception {
                                                // 求 新列表和旧列表，相同的列表，有交集的列表
                                                List<DeviceEntity> commonList = getCommonList(oldDeviceEntityList,newDeviceEntityList);
                                                // 求 旧设备 - 新列表，有什么多余的设备
                                                List<DeviceEntity> removeList = getNeedRemoveList(oldDeviceEntityList,newDeviceEntityList);
                                                // 求 新设备 - 旧列表，有多了什么新设备
                                                List<DeviceEntity> addList = getNewAddList(oldDeviceEntityList,newDeviceEntityList);
                                                needModifyList.clear();
                                                needModifyList.addAll(addList);
                                                needModifyList.addAll(commonList);
                                                needRemoveList.clear();
                                                needRemoveList.addAll(removeList);

                                                // 初始化当前设备绑定SceneItem
                                                initGroupTypeSceneItem(groupEntity);
                                                // initGroupTypeSceneItem just above receives the
                                                // outer accept parameter, the new scene's group, not
                                                // the old scene's group seen in the flatMap.
                                                processAllLogicEntry();
                                            }
                                        })
                                );
                            }


                        }
                    }));
        }else{
            // 修改的不是时间，而且原来选中的场景没有变化，不需要比较，直接添加按钮就可以了
            processAllLogicEntry();
        }
    }

    /**
     * 初始化原本是群组类型，需要修改的列表
     */
    private void initGroupSceneTypeList() {
        // 查找出当前的选中的设备类型
        addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GroupEntity>() {
                    @Override
                    public void accept(GroupEntity groupEntity) throws Exception {
                        // Old type 2 has no time or scene-id check like the scene path, so the old
                        // and new device sets are compared on every edit.
                        if(groupEntity.getGid() == -1){
                            // 群组类型选中的场景是设备类型
                            final List<DeviceEntity> newDeviceEntityList = new ArrayList<>();
                            addDispose(DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene
                                    .sceneEntities.get(0).getSid())
                                    .subscribeOn(Schedulers.io())
                                    .flatMap(new Function<List<DeviceEntity>, ObservableSource<? extends List<DeviceEntity>>>() {
                                        @Override
                                        public ObservableSource<? extends List<DeviceEntity>> apply(List<DeviceEntity> deviceEntities) throws Exception {
                                            // The old side is the members of
                                            // oldDeviceGroupScene.groupEntities.get(0), so that
                                            // list must hold the old group on this path.
                                            newDeviceEntityList.addAll(deviceEntities);

                                            // 根据原先类型来取数据，原本选择的应该是群组类型，直接根据gid获取就行
                                            return DeviceRepository.getInstance().getByGid(scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0).getGid());
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<List<DeviceEntity>>() {
                                        @Override
                                        public void accept(List<DeviceEntity> oldDeviceEntityList) throws Exception {
                                            // 求 新列表和旧列表，相同的列表，有交集的列表
                                            List<DeviceEntity> commonList = getCommonList(oldDeviceEntityList,newDeviceEntityList);
                                            // 求 旧设备 - 新列表，有什么多余的设备
                                            List<DeviceEntity> removeList = getNeedRemoveList(oldDeviceEntityList,newDeviceEntityList);
                                            // 求 新设备 - 旧列表，有多了什么新设备
                                            List<DeviceEntity> addList = getNewAddList(oldDeviceEntityList,newDeviceEntityList);
                                            needModifyList.clear();
                                            needModifyList.addAll(addList);
                                            needModifyList.addAll(commonList);
                                            needRemoveList.clear();
                                            needRemoveList.addAll(removeList);

                                            // 初始化当前设备绑定SceneItem
                                            initDeviceTypeSceneItem();
                                            processAllLogicEntry();
                                        }
                                    }));

                        }else{
                            // 群组类型选中的场景是群组类型
                            final List<DeviceEntity> newDeviceEntityList = new ArrayList<>();
                            // The new scene's group is queried again and its gid drives the member
                            // query; the outer result is used for the -1 check and for
                            // initGroupTypeSceneItem.
                            addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                                    .subscribeOn(Schedulers.io())
                                    // 拉取新场景下所有子设备
                                    .flatMap(new Function<GroupEntity, ObservableSource<? extends List<DeviceEntity>>>() {
                                        @Override
                                        public ObservableSource<? extends List<DeviceEntity>> apply(GroupEntity groupEntity) throws Exception {
                                            return DeviceRepository.getInstance().getByGid(groupEntity.getGid());
                                        }
                                    })
                                    // 拉取所有旧场景下的子设备
                                    .flatMap(new Function<List<DeviceEntity>, ObservableSource<? extends List<DeviceEntity>>>() {
                                        @Override
                                        public ObservableSource<? extends List<DeviceEntity>> apply(List<DeviceEntity> deviceEntities) throws Exception {

                                            // The members of the new group are kept before the
                                            // chain switches to the old group's members.
                                            newDeviceEntityList.addAll(deviceEntities);
                                            return DeviceRepository.getInstance().getByGid(scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0).getGid());
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<List<DeviceEntity>>() {
                                        @Override
                                        public void accept(List<DeviceEntity> oldDeviceEntityList) throws Exception {
                                            // 求 新列表和旧列表，相同的列表，有交集的列表
                                            List<DeviceEntity> commonList = getCommonList(oldDeviceEntityList,newDeviceEntityList);
                                            // 求 旧设备 - 新列表，有什么多余的设备
                                            List<DeviceEntity> removeList = getNeedRemoveList(oldDeviceEntityList,newDeviceEntityList);
                                            // 求 新设备 - 旧列表，有多了什么新设备
                                            List<DeviceEntity> addList = getNewAddList(oldDeviceEntityList,newDeviceEntityList);
                                            needModifyList.clear();
                                            needModifyList.addAll(addList);
                                            needModifyList.addAll(commonList);
                                            needRemoveList.clear();
                                            needRemoveList.addAll(removeList);

                                            // 初始化当前设备绑定SceneItem
                                            initGroupTypeSceneItem(groupEntity);
                                            // initGroupTypeSceneItem above gets the outer
                                            // groupEntity, since the flatMap parameter of the same
                                            // name is local to its apply.
                                            processAllLogicEntry();
                                        }
                                    }));

                        }

                    }
                }));
    }

    /**
     * 当前界面是设备类型，修改任何一个属性都需要在Schedule的基础上进行比较，以便减少发送的指令
     */
    private void initDeviceSceneTypeList() {
        // 查找出当前的选中的设备类型
        addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<GroupEntity>() {
                @Override
                public void accept(GroupEntity groupEntity) throws Exception {
                    // Old type 1 carries its old devices in oldDeviceGroupScene.deviceEntities, so
                    // only the new side is queried; the diff runs on every edit regardless of
                    // isModifyTime.
                    if (groupEntity.getGid() == -1) {
                        // 选中的场景是设备类型
                        addDispose(DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<DeviceEntity>>() {
                                    @Override
                                    public void accept(List<DeviceEntity> newDeviceEntityList) throws Exception {
                                        // 求 新列表和旧列表，相同的列表，有交集的列表
                                        List<DeviceEntity> commonList = getCommonList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities,newDeviceEntityList);
                                        // 求 旧设备 - 新列表，有什么多余的设备
                                        List<DeviceEntity> removeList = getNeedRemoveList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities,newDeviceEntityList);
                                        // 求 新设备 - 旧列表，有多了什么新设备
                                        List<DeviceEntity> addList = getNewAddList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities,newDeviceEntityList);
                                        // The old list comes straight from the bean rather than a
                                        // fresh query, so the diff is against whatever devices the
                                        // bean carries.
                                        needModifyList.clear();
                                        needModifyList.addAll(addList);
                                        needModifyList.addAll(commonList);
                                        needRemoveList.clear();
                                        needRemoveList.addAll(removeList);

                                        // 初始化当前设备绑定SceneItem
                                        initDeviceTypeSceneItem();
                                        processAllLogicEntry();
                                    }
                                }));
                    }else{
                        // 选中的场景是群组类型
                        addDispose(DeviceRepository.getInstance().getByGid(groupEntity.getGid())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<DeviceEntity>>() {
                                    @Override
                                    public void accept(List<DeviceEntity> newDeviceEntityList) throws Exception {
                                        // 求 新列表和旧列表，相同的列表，有交集的列表
                                        List<DeviceEntity> commonList = getCommonList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities,newDeviceEntityList);
                                        // 求 旧设备 - 新列表，有什么多余的设备
                                        List<DeviceEntity> removeList = getNeedRemoveList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities,newDeviceEntityList);
                                        // 求 新设备 - 旧列表，有多了什么新设备
                                        List<DeviceEntity> addList = getNewAddList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities,newDeviceEntityList);
                                        needModifyList.clear();
                                        needModifyList.addAll(addList);
                                        needModifyList.addAll(commonList);
                                        needRemoveList.clear();
                                        needRemoveList.addAll(removeList);


                                        // 初始化当前设备绑定SceneItem
                                        initGroupTypeSceneItem(groupEntity);
                                        // With a group scene, initGroupTypeSceneItem clears
                                        // isDeviceType, so the add step sends one SceneItemState
                                        // to all members even though the old target was a device
                                        // list.
                                        processAllLogicEntry();
                                    }
                                }));
                    }


                }
            }));


    }

    /**
     * Only an edit (fragmentEnterType other than 0) while GlobalBean.offLineMode is false and the
     * bean reports a name change asks the cloud to rename the scene before any command. For
     * example, the same edit offline skips the cloud step, yet onLocalResult still saves the
     * schedule because isModifyName is true.
     */
    private void processAllLogicEntry() {
        for (DeviceEntity deviceEntity : needModifyList) {
            Log.e(TAG, "processAllLogicEntry: 需要添加的设备 = " + deviceEntity.getName());
        }
        for (DeviceEntity deviceEntity : needRemoveList) {
            Log.e(TAG, "processAllLogicEntry: 需要删除的设备 = " + deviceEntity.getName());
        }
        if (scheduleTotalBean.fragmentEnterType != 0 && !GlobalBean.offLineMode) {
            // 当前处于编辑模式，而且在线
            if (scheduleTotalBean.isModifyName()) {
                // 查找云端所有场景，找出和原来名字一样的，然后重命名为新的名字
                requestCloudSceneList();
            }else{
                // 其他情况，直接走逻辑即可
                pureLogicEntry();
            }
        }else{
            // 当前处于新增模式，或者离线模式，直接走逻辑即可
            pureLogicEntry();
        }
    }

    /**
     * Fetches the home's cloud scenes and renames the first whose name equals oldName; a no-match
     * result and a successful rename continue to pureLogicEntry, so device commands start only
     * after the cloud answers.
     */
    private void requestCloudSceneList() {
        // 请求云端的场景列表
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> sceneBeans) {
                Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                boolean isFind = false;
                // Matching is an exact equals on the name, and the break stops at the first hit,
                // so any later scene with the same name is left as it is.
                for (SceneBean sceneBean : sceneBeans) {
                    // 寻找名字一样的场景，然后修改他的名字
                    if (scheduleTotalBean.oldName.equals(sceneBean.getName())) {
                        // 找到了之前的场景，修改他的名字
                        isFind = true;
                        requestRenameCloudName(sceneBean);
                        break;
                    }
                }
                // No matching scene is not an error: the rename is skipped and the commands are
                // sent as usual.
                if (!isFind) {
                    // 没找到匹配的名字，直接跳过
                    pureLogicEntry();
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Every device in needModifyList and needRemoveList is counted as failed, no add or
                // remove command is sent, and the schedule is not saved under the new name.
                Log.e(TAG, "onError: " + "请求获取场景列表失败 errorMessage = " + errorMessage);
                // 本功能用户无法操作，直接失败吧
                mFailList.addAll(needModifyList);
                mFailList.addAll(needRemoveList);
                if (listener != null) {
                    listener.onResult(mSuccessList, mFailList);
                }

            }
        });
    }

    /**
     * Writes the schedule's current name into the found SceneBean, changing that object in place,
     * and sends it with modifyScene; the device commands start only from onSuccess.
     */
    private void requestRenameCloudName(SceneBean sceneBean) {
        // 修改云端同名的Scene，名字为当前的名字
        sceneBean.setName(scheduleEntity.getName());
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                Log.e(TAG, "onSuccess: 修改名字成功");
                // 继续
                pureLogicEntry();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 修改名字失败, msg = " + errorMessage);
                // 本功能用户无法操作，直接失败吧
                mFailList.addAll(needModifyList);
                onLocalResult();
            }
        });
    }



    /**
     * Chooses the first command step: adds when any device needs one, with removals following from
     * the add handler, otherwise removals, otherwise an immediate finish. For example, 3 devices
     * to modify and 1 to remove in an edit run the add for 3, then the removal for 1, then
     * onLocalResult.
     */
    private void pureLogicEntry() {
        if (needModifyList.size() > 0) {
            // 有需要重新编辑才能启用的Schedule，需要先把它disable，确保发送成功之后再启用
            scheduleEntity.setEnable(false);
            processStartAddDeviceEntry();
        }else if(needRemoveList.size() > 0){
            // 没有需要重新添加的设备，直接删除需要删除的设备
            // 需要先禁用再删除
            scheduleEntity.setEnable(false);
            processStartRemoveDeviceEntry();
        }else{
            // 没有需要添加和删除的设备，直接完成任务，
            // 不用担心时间和群组变化，他们变化的后果就是需要添加和删除的设备
            onLocalResult();
        }
    }

    /**
     * Hands the add commands to ScheduleAddSceneLocalManager, picking the startAdd overload by
     * isDeviceType: the did-keyed map of SceneItemStates for a device scene, or one SceneItemState
     * for a group scene.
     */
    private void processStartAddDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送添加Schedule指令");
        // 添加逻辑外置，便于控制相同类型的指令，同时将相同的逻辑放到外面方便统一处理
        if(isDeviceType){
            new ScheduleAddSceneLocalManager().startAdd(scheduleEntity, scheduleTotalBean, needModifyList, sceneItemMap, new OperationAddScheduleListener() {
                @Override
                public void onSuccessProgress(DeviceEntity currentEntity) {
                    Log.e(TAG, "onSuccessProgress: 添加成功，name = " + currentEntity.getName());
                    onLocalSuccessProgress(currentEntity);
                }

                @Override
                public void onFailProgress(DeviceEntity currentEntity) {
                    Log.e(TAG, "onSuccessProgress: 添加失败，name = " + currentEntity.getName());
                    onLocalFailProgress(currentEntity);
                }

                @Override
                public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList) {
                    Log.e(TAG, "onResult: 添加成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                    // The add manager's final lists replace what the progress callbacks gathered,
                    // so the counts reported come from its own tally.
                    mSuccessList.clear();
                    mFailList.clear();
                    mSuccessList.addAll(successList);
                    mFailList.addAll(failList);
                    // For example, an edit with 2 devices in needRemoveList continues to the
                    // removal step, while a new schedule or an edit with nothing to remove
                    // finishes here.
                    if (scheduleTotalBean.fragmentEnterType == 0 || oldType == 0 || needRemoveList.size() == 0) {
                        // 新增，如果这时候也没有需要删除的设备，直接结束
                        onLocalResult();
                    }else{
                        // 编辑，而且有需要删除的设备，开始发送删除指令
                        processStartRemoveDeviceEntry();
                    }
                }
            });
        }else{
            // 群组类型
            new ScheduleAddSceneLocalManager().startAdd(scheduleEntity, scheduleTotalBean, needModifyList, sceneItem, new OperationAddScheduleListener() {
                @Override
                public void onSuccessProgress(DeviceEntity currentEntity) {
                    Log.e(TAG, "onSuccessProgress: 添加成功，name = " + currentEntity.getName());
                    onLocalSuccessProgress(currentEntity);
                }

                @Override
                public void onFailProgress(DeviceEntity currentEntity) {
                    Log.e(TAG, "onSuccessProgress: 添加失败，name = " + currentEntity.getName());
                    onLocalFailProgress(currentEntity);
                }

                @Override
                public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList) {
                    Log.e(TAG, "onResult: 添加成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                    // Same handling as the device branch; only the SceneItemState argument passed
                    // to startAdd differs.
                    mSuccessList.clear();
                    mFailList.clear();
                    mSuccessList.addAll(successList);
                    mFailList.addAll(failList);
                    if (scheduleTotalBean.fragmentEnterType == 0 || oldType == 0 || needRemoveList.size() == 0) {
                        // 新增，如果这时候也没有需要删除的设备，直接结束
                        onLocalResult();
                    }else{
                        // 编辑，而且有需要删除的设备，开始发送删除指令
                        processStartRemoveDeviceEntry();
                    }
                }
            });
        }

    }

    /**
     * Hands the remove commands to ScheduleRemoveDeviceLocalManager; its progress reaches the same
     * onLocal handlers as the adds, so the listener sees both steps as one stream of per-device
     * events.
     */
    private void processStartRemoveDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送删除设备Schedule指令");
        // 删除逻辑外置，便于控制相同类型的指令，同时将相同的逻辑放到外面方便统一处理
        new ScheduleRemoveDeviceLocalManager().startRemove(scheduleEntity, scheduleTotalBean, needRemoveList, new OperationAddScheduleListener() {
            @Override
            public void onSuccessProgress(DeviceEntity currentEntity) {
                Log.e(TAG, "onSuccessProgress: 删除成功，name = " + currentEntity.getName());
                onLocalSuccessProgress(currentEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity currentEntity) {
                Log.e(TAG, "onSuccessProgress: 删除失败，name = " + currentEntity.getName());
                onLocalFailProgress(currentEntity);
            }

            @Override
            public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList) {
                Log.e(TAG, "onResult: 删除成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                // Merged into the add results with contains checks instead of replacing them, so
                // the final lists cover both steps without repeats.
                for (DeviceEntity deviceEntity : successList) {
                    if (!mSuccessList.contains(deviceEntity)) {
                        mSuccessList.add(deviceEntity);
                    }
                }
                for (DeviceEntity deviceEntity : failList) {
                    if (!mFailList.contains(deviceEntity)) {
                        mFailList.add(deviceEntity);
                    }
                }
                // 删除完毕，结束任务
                onLocalResult();
            }
        });
    }

    /**
     * Normal last step: when the name changed, the schedule is saved with createOrUpdate first and
     * the listener is called from the main-thread consumer; otherwise it is called at once. The
     * listener receives the manager's own list objects, not copies.
     */
    private void onLocalResult() {
        if (scheduleTotalBean.isModifyName()) {
            // 修改了名字，先保存Schedule再回调结果
            addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ScheduleEntity>() {
                        @Override
                        public void accept(ScheduleEntity scheduleEntity) throws Exception {
                            if (listener != null) {
                                listener.onResult(mSuccessList,mFailList);
                            }
                        }
                    }));


        }else{

            if (listener != null) {
                listener.onResult(mSuccessList,mFailList);
            }
        }

    }

    /**
     * Records the device in mFailList once; a repeat event is still forwarded to the listener even
     * though the list is unchanged.
     */
    private void onLocalFailProgress(DeviceEntity currentEntity) {
        if (!mFailList.contains(currentEntity)) {
            mFailList.add(currentEntity);
        }

        if (listener != null) {
                listener.onFailProgress(currentEntity);
            }
    }

    /**
     * Mirror of onLocalFailProgress for successes; entries added during the add step are replaced
     * by its onResult, while those from the removal step stay.
     */
    private void onLocalSuccessProgress(DeviceEntity currentEntity) {
        if (!mSuccessList.contains(currentEntity)) {
            mSuccessList.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }



}
