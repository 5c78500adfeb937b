/*
 * Applies a new or edited schedule to mesh devices and reports per-device results to one listener.
 * It first works out which devices must receive the schedule and which must lose it. When the name
 * changed, it renames the matching cloud scene through TuyaHomeSdk. It then runs the local add
 * manager and, after that, the local remove manager. startAdd is the entry point, and each step
 * starts the next from a Room query result (queried on the io thread, delivered on the main
 * thread) or an SDK callback. The instance's lists carry the state between these steps.
 */
package com.galnorex.mesh.managers.add.schedule.device;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveDeviceLocalManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Repository subscriptions are registered through the inherited addDispose.
 */
public class ScheduleAddDeviceLogicEntryManager extends RxBusBaseManager {

    /**
     * The schedule being applied; its enabled flag is cleared before any device command, and it is
     * written to ScheduleRepository only when the name changed.
     */
    private ScheduleEntity scheduleEntity;
    private ScheduleTotalBean scheduleTotalBean;
    /**
     * Receives per-device progress and the final totals; every call site checks it for null, so it
     * may be absent.
     */
    private OperationAddScheduleListener listener;
    /**
     * Devices the add manager sends the schedule to: every chosen device on a fresh add, otherwise
     * the newly added devices plus the common ones that must be resent.
     */
    private List<DeviceEntity> needModifyList    = new ArrayList<>(); //需要添加的
    /**
     * Filled only by initDeviceDeviceTypeList, so it stays empty when the old target is never
     * resolved to devices.
     */
    private List<DeviceEntity> needRemoveList    = new ArrayList<>();//需要删除的
    /**
     * Outcome lists that the progress callbacks grow; they are replaced or merged when a local
     * manager reports its totals, and both are handed to the listener.
     */
    private List<DeviceEntity> mFailList         = new ArrayList<>();
    private List<DeviceEntity> mSuccessList      = new ArrayList<>();
    /**
     * Previous target kind from scheduleTotalBean.oldDeviceType, dispatched in
     * initModifyRemoveList: 1 uses the old device list as is, 2 the first old group, 3 the first
     * old scene; 0 is handled like a fresh add.
     */
    private int     oldType                      = 0;
    /**
     * When true, every device common to the old and new targets is resent, not only the ones whose
     * type changed.
     */
    private boolean isModifyTime                 = false;
    /**
     * Common devices that are not resent; it is passed to the add manager through
     * setNoNeedRestScheduleItemList.
     */
    List<DeviceEntity> noChangeList              = new ArrayList<>();

    /**
     * Returns at once; the outcome arrives later through the listener callbacks, possibly after
     * several asynchronous steps.
     */
    public void startAdd(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean, OperationAddScheduleListener listener) {
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;
        oldType = scheduleTotalBean.oldDeviceType;
        isModifyTime = scheduleTotalBean.isModifyTime();
        Log.e(TAG, "startAdd: 是否修改了时间 = " + isModifyTime);
        Log.e(TAG, "startAdd: 原来的类型是 = " + oldType);
        initModifyRemoveList();
    }

    /**
     * 初始化需要修改和需要删除的列表
     */
    private void initModifyRemoveList() {
        // A fresh add (entry type 0) or no previous target skips the diff, so every chosen device
        // goes into needModifyList and needRemoveList stays empty.
        if (scheduleTotalBean.fragmentEnterType == 0 || oldType == 0) {
            needModifyList.addAll(scheduleTotalBean.deviceGroupScene.deviceEntities);
            processAllLogicEntry();
        } else if (oldType == 1) {
            initDeviceDeviceTypeList();
        } else if (oldType == 2) {
            initGroupDeviceTypeList();
        } else if (oldType == 3) {
            initSceneDeviceTypeList();
        }
    }

    /**
     * Only the first old scene is checked. A group lookup for its scene id that returns gid -1
     * means the scene is device-based; any other gid is resolved through its group.
     */
    private void initSceneDeviceTypeList() {
        addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (entity.getGid() == -1) {
                        initDeviceSceneFinalDeviceTypeList();
                    } else {
                        initGroupSceneFinalDeviceTypeList();
                    }
                }, throwable -> {
                    // If the lookup fails, all new target devices are counted as failed and the
                    // result is reported with no device command sent.
                    Log.e(TAG, "initSceneDeviceTypeList: 查询失败, msg = " + throwable.getMessage());
                    mFailList.addAll(scheduleTotalBean.deviceGroupScene.deviceEntities);
                    onLocalResult();
                })
        );
    }

    /**
     * The group is looked up by scene id again here, and that group's devices then stand in for
     * the old target.
     */
    private void initGroupSceneFinalDeviceTypeList() {
        addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> addDispose(DeviceRepository.getInstance().getByGid(entity.getGid())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntities -> {
                            // The old list is overwritten in place, so initDeviceDeviceTypeList
                            // reads the resolved devices through the same bean field.
                            scheduleTotalBean.oldDeviceGroupScene.deviceEntities.clear();
                            scheduleTotalBean.oldDeviceGroupScene.deviceEntities.addAll(deviceEntities);
                            initDeviceDeviceTypeList();
                        }))));
    }

    /**
     * Device-based scene: the devices tied to the first old scene become the old device list
     * before the diff.
     */
    private void initDeviceSceneFinalDeviceTypeList() {
        addDispose(DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    scheduleTotalBean.oldDeviceGroupScene.deviceEntities.clear();
                    scheduleTotalBean.oldDeviceGroupScene.deviceEntities.addAll(deviceEntities);
                    initDeviceDeviceTypeList();
                }));
    }

    private void initGroupDeviceTypeList() {
        // Group target: the devices of the first old group become the old device list, then the
        // same diff runs as for plain devices.
        addDispose(DeviceRepository.getInstance().getByGid(scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0).getGid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    scheduleTotalBean.oldDeviceGroupScene.deviceEntities.clear();
                    scheduleTotalBean.oldDeviceGroupScene.deviceEntities.addAll(deviceEntities);
                    initDeviceDeviceTypeList();
                }));
    }

    private void initDeviceDeviceTypeList() {
        // This local list shadows the field of the same name; the field is replaced with it only
        // at the end of the method.
        List<DeviceEntity> needRemoveList = getNeedRemoveList(
                scheduleTotalBean.oldDeviceGroupScene.deviceEntities,
                scheduleTotalBean.deviceGroupScene.deviceEntities);//需要删除的设备
        List<DeviceEntity> newAddList = getNewAddList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities, scheduleTotalBean.deviceGroupScene.deviceEntities); //新增的设备
        // The modify list is rebuilt from the new-device list, then grows by the common devices
        // chosen below.
        needModifyList.clear();
        needModifyList.addAll(newAddList);
        if (isModifyTime) {
            List<DeviceEntity> commonList = getCommonList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities, scheduleTotalBean.deviceGroupScene.deviceEntities);
            needModifyList.addAll(commonList);
        } else {
            // Without a time change, only the common devices returned with a changed type are
            // resent. E.g. common list {B, C} and changed list {C}: the loop leaves noChangeList
            // as {B}, and C joins needModifyList.
            List<DeviceEntity> commonAndTypeChangedList = getCommonAndTypeChangedList(scheduleTotalBean.scheduleId, scheduleTotalBean.oldDeviceGroupScene.deviceEntities, scheduleTotalBean.deviceGroupScene.deviceEntities);
            noChangeList.addAll(getCommonList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities, scheduleTotalBean.deviceGroupScene.deviceEntities));
            Iterator<DeviceEntity> iterator = noChangeList.iterator();
            while (iterator.hasNext()) {
                DeviceEntity entity = iterator.next();
                for (DeviceEntity entity1 : commonAndTypeChangedList) {
                    // Devices are matched by did, not by object identity.
                    if (entity.getDid() == entity1.getDid()){
                        iterator.remove();
                        break;
                    }
                }
            }
            needModifyList.addAll(commonAndTypeChangedList);
        }
        this.needRemoveList.clear();
        this.needRemoveList.addAll(needRemoveList);
        processAllLogicEntry();
    }

    private void processAllLogicEntry() {
        for (DeviceEntity deviceEntity : needModifyList) {
            Log.e(TAG, "processAllLogicEntry: 需要添加的设备 = " + deviceEntity.getName());
        }
        for (DeviceEntity deviceEntity : needRemoveList) {
            Log.e(TAG, "processAllLogicEntry: 需要删除的设备 = " + deviceEntity.getName());
        }
        // A fresh add or offline mode never touches the cloud scene, even when the name changed.
        if (scheduleTotalBean.fragmentEnterType == 0 || GlobalBean.offLineMode) {
            pureLogicEntry();
        } else {
            if (scheduleTotalBean.isModifyName()) {
                requestCloudSceneList();
            } else {
                pureLogicEntry();
            }
        }
    }

    /**
     * The cloud scene is found by the old schedule name. The first match is renamed; if none
     * matches, the devices are updated with no rename.
     */
    private void requestCloudSceneList() {
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                boolean isFind = false;
                for (SceneBean sceneBean : result) {
                    // The match is an exact comparison with scheduleTotalBean.oldName.
                    if (scheduleTotalBean.oldName.equals(sceneBean.getName())) {
                        isFind = true;
                        requestRenameCloudName(sceneBean);
                        break;
                    }
                }
                if (!isFind) {
                    pureLogicEntry();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                // If the scene list cannot be read, every device awaiting an add or a removal is
                // counted as failed. The result is then reported without sending anything to the
                // devices, and the schedule is not saved under the new name.
                mFailList.addAll(needModifyList);
                mFailList.addAll(needRemoveList);
                if (listener != null) {
                    listener.onResult(mSuccessList, mFailList);
                }
            }
        });
    }

    private void requestRenameCloudName(SceneBean sceneBean) {
        // The scene bean is renamed to the schedule's new name before it is sent with modifyScene.
        sceneBean.setName(scheduleEntity.getName());
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                Log.e(TAG, "onSuccess: 修改名字成功");
                pureLogicEntry();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 修改名字失败, msg = " + errorMessage);
                // On a rename failure, only the pending additions are counted as failed and
                // removals are not attempted. onLocalResult still saves the schedule, because the
                // name-changed flag is set.
                mFailList.addAll(needModifyList);
                onLocalResult();
            }
        });
    }

    /**
     * Additions run first and removals are chained after their result; with neither pending, the
     * result is reported at once.
     */
    private void pureLogicEntry() {
        //首先判断是否有需要修改的，有修改的情况
        if (needModifyList.size() > 0) {
            scheduleEntity.setEnable(false);
            processStartAddDeviceEntry();
        } else if (needRemoveList.size() > 0) {
            // 没有需要修改的，有需要删除的情况
            //不需要添加，只是删除
            scheduleEntity.setEnable(false);
            processStartRemoveDeviceEntry();
        } else {
            onLocalResult();
        }
    }

    private void processStartAddDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送添加Schedule指令");
        ScheduleAddDeviceLocalManager addScheduleWrapperLocalManager = new ScheduleAddDeviceLocalManager();
        // The add manager receives both the devices to send and the untouched common devices.
        addScheduleWrapperLocalManager.setNoNeedRestScheduleItemList(noChangeList);
        addScheduleWrapperLocalManager.startAdd(scheduleEntity, scheduleTotalBean, needModifyList, new OperationAddScheduleListener() {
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
            public void onResult(List<DeviceEntity> mSuccessList, List<DeviceEntity> mFailList) {
                Log.e(TAG, "onResult: 添加成功数 = " + mSuccessList.size() + " / 失败数 = " + mFailList.size());
                // Progress callbacks already put devices in these lists, so clearing first and
                // copying the manager's totals keeps each device counted once.
                ScheduleAddDeviceLogicEntryManager.this.mSuccessList.clear();
                ScheduleAddDeviceLogicEntryManager.this.mFailList.clear();
                ScheduleAddDeviceLogicEntryManager.this.mSuccessList.addAll(mSuccessList);
                ScheduleAddDeviceLogicEntryManager.this.mFailList.addAll(mFailList);
                // Removal starts only after every addition has reported, so the two local managers
                // never run at the same time.
                if (scheduleTotalBean.fragmentEnterType == 0 || oldType == 0 || needRemoveList.size() == 0) {
                    onLocalResult();
                }else {
                    processStartRemoveDeviceEntry();
                }
            }
        });
    }

    private void processStartRemoveDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送删除设备Schedule指令");
        ScheduleRemoveDeviceLocalManager scheduleRemoveDeviceLocalManager = new ScheduleRemoveDeviceLocalManager();
        scheduleRemoveDeviceLocalManager.startRemove(scheduleEntity, scheduleTotalBean, needRemoveList, new OperationAddScheduleListener() {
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
            public void onResult(List<DeviceEntity> mSuccessList, List<DeviceEntity> mFailList) {
                Log.e(TAG, "onResult: 删除成功数 = " + mSuccessList.size() + " / 失败数 = " + mFailList.size());
                // Removal totals are merged, not replaced: entries already added by progress
                // callbacks are dropped and re-added once. E.g. after the add step success is {A};
                // progress adds B, giving {A, B}; the totals {B} remove B, leaving {A}, and then
                // re-add it, giving {A, B}.
                ScheduleAddDeviceLogicEntryManager.this.mSuccessList.removeAll(mSuccessList);
                ScheduleAddDeviceLogicEntryManager.this.mFailList.removeAll(mFailList);
                ScheduleAddDeviceLogicEntryManager.this.mSuccessList.addAll(mSuccessList);
                ScheduleAddDeviceLogicEntryManager.this.mFailList.addAll(mFailList);
                onLocalResult();
            }
        });
    }

    /**
     * This is the single place that reports the totals, except for the scene-list error path.
     */
    private void onLocalResult() {
        if (scheduleTotalBean.isModifyName()) {
            // The listener is notified only after createOrUpdate emits, so the renamed schedule is
            // saved before results arrive.
            addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(id -> {
                        if (listener != null) {
                            listener.onResult(mSuccessList, mFailList);
                        }
                    }));
        } else {
            if (listener != null) {
                listener.onResult(mSuccessList, mFailList);
            }
        }
    }

    /**
     * Adds the device only if an equal entry is absent, then forwards the event.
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
     * Same de-duplication as the failure case, for successes.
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
