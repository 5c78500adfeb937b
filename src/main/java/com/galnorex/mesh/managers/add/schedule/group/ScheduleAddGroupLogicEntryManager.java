/*
 * Works out which devices must receive a group schedule's add (or update) command and which must
 * receive its remove command, then sends them and reports one combined result. startAdd must be
 * called first: it stores the schedule, its bean and the listener, then branches on the schedule's
 * previous target type to fill needModifyList and needRemoveList through asynchronous repository
 * queries that finish on the main thread. processAllLogicEntry may rename the matching cloud scene
 * first. pureLogicEntry then runs the local add manager and, after it, the remove manager.
 * Per-device outcomes collect in mSuccessList and mFailList, and onLocalResult hands them to the
 * listener.
 */
package com.galnorex.mesh.managers.add.schedule.group;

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
import java.util.List;

public class ScheduleAddGroupLogicEntryManager extends RxBusBaseManager {

    /**
     * Devices that get the add command: devices that are only in the new group, plus, on most
     * paths, devices that were in both the old and new targets. Filled before processAllLogicEntry
     * runs.
     */
    private List<DeviceEntity> needModifyList = new ArrayList<>();
    /**
     * Devices that get the remove command once the adds finish. It stays empty on the path for a
     * fresh add or a schedule with no previous type, so no removal runs there.
     */
    private List<DeviceEntity> needRemoveList = new ArrayList<>();
    /**
     * Devices whose add or remove failed. The contains checks in the merge and progress methods
     * keep each device here once. The add manager's onResult replaces the whole list.
     */
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();

    private OperationAddScheduleListener listener;
    private ScheduleTotalBean scheduleTotalBean;
    private ScheduleEntity scheduleEntity;

    /**
     * Previous target type, copied from the bean. 1 means a device list, 2 means a group and 3
     * means a scene. 0, or an unchanged entry, takes the plain group path. Any other non-zero
     * value, in edit mode, matches no branch in initModifyRemoveList, so no query starts and the
     * listener is never called.
     */
    private int oldType = 0;
    /**
     * Only read on the group-to-group path. There it decides whether devices common to both groups
     * are sent the command again.
     */
    private boolean isModifyTime = false;

    /**
     * Returns at once. Results arrive later through the listener on the main thread, after the
     * repository queries and device commands finish.
     */
    public void startAdd(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean, OperationAddScheduleListener listener){
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;
        this.oldType = scheduleTotalBean.oldDeviceType;
        this.isModifyTime = scheduleTotalBean.isModifyTime();

        Log.e(TAG, "startAdd: 是否修改了时间 = " + isModifyTime);
        Log.e(TAG, "startAdd: 原来的类型是 = " + oldType);

        initModifyRemoveList();
    }

    //小算法开始,算出应该删除,修改,增加哪些设备
    private void initModifyRemoveList(){
        //非0代表有修改
        if (scheduleTotalBean.fragmentEnterType == 0 || oldType == 0) {
            // Fresh add, or no previous type: every device of the first selected group goes to the
            // modify list and nothing is removed. This reads groupEntities.get(0), so the bean
            // must hold at least one group.
            addDispose(DeviceRepository.getInstance()
                    .getByGid(scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getGid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceEntities -> {
                        needModifyList.addAll(deviceEntities);
                        processAllLogicEntry();
                    }));
        }else {
            // Edit mode with a known previous type: compare the old target's devices with the new
            // group's devices to split them into add, keep and remove sets.
            if (oldType == 1) {
                initDeviceGroupTypeList();
            }else if (oldType == 2) {
                initGroupGroupTypeList();
            }else if (oldType == 3) {
                initSceneGroupTypeList();
            }
        }
    }


    private void initSceneGroupTypeList(){
        // Looks up the group that owns the old scene. A gid of -1 from the repository marks a
        // scene tied to no group, which decides how the old device set is rebuilt.
        addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupEntity -> {
                    if (groupEntity.getGid() == -1) {
                        //旧场景不属于任何组，按设备场景处理
                        initDeviceSceneFinalGroupTypeList();
                    }else {
                        //旧场景属于某个组，按组场景处理
                        initGroupSceneFinalGroupTypeList();
                    }
                }));
    }

    //从scene类型切换到组类型
    private void initDeviceSceneFinalGroupTypeList(){
        // Holds the old scene's devices across the flatMap step so the subscriber can compare them
        // with the new group's devices. Both steps run inside the same chain.
        List<DeviceEntity> allOldDeviceList = new ArrayList<>();
        addDispose(DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid())
                .subscribeOn(Schedulers.io())
                .flatMap(deviceEntities -> {
                    // Cleared before filling so the list holds only this emission's devices.
                    allOldDeviceList.clear();
                    allOldDeviceList.addAll(deviceEntities);
                    //这里得到的是位于所选组的所有设备,以便与老设备类型比较
                    return DeviceRepository.getInstance().getByGid(scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getGid());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    // All three helpers get the same old and new lists. The add result goes into
                    // the modify list ahead of the common devices, and the remove result becomes
                    // needRemoveList.
                    List<DeviceEntity> sameList = getCommonList(allOldDeviceList, deviceEntities);
                    List<DeviceEntity> removeList = getNeedRemoveList(allOldDeviceList, deviceEntities);
                    List<DeviceEntity> addList = getNewAddList(allOldDeviceList, deviceEntities);
                    needModifyList.clear();
                    needModifyList.addAll(addList);
                    needModifyList.addAll(sameList);
                    needRemoveList.clear();
                    needRemoveList.addAll(removeList);
                    processAllLogicEntry();
                }));
    }

    //scene组变成设备组
    private void initGroupSceneFinalGroupTypeList(){
        // Filled from the devices of the group that owned the old scene, found through two chained
        // lookups: scene to group, then group to devices.
        List<DeviceEntity> oldGroupDeviceList = new ArrayList<>();
        addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getSid())
                .subscribeOn(Schedulers.io())
                .flatMap(groupEntity -> DeviceRepository.getInstance().getByGid(groupEntity.getGid()))
                .flatMap(deviceEntities -> {
                    oldGroupDeviceList.clear();
                    oldGroupDeviceList.addAll(deviceEntities);
                    //这里得到的是位于所选组的所有设备,以便与老设备类型比较
                    return DeviceRepository.getInstance().getByGid(scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getGid());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    List<DeviceEntity> sameList = getCommonList(oldGroupDeviceList, deviceEntities);
                    List<DeviceEntity> removeList = getNeedRemoveList(oldGroupDeviceList, deviceEntities);
                    List<DeviceEntity> addList = getNewAddList(oldGroupDeviceList, deviceEntities);
                    needModifyList.clear();
                    needModifyList.addAll(addList);
                    needModifyList.addAll(sameList);
                    needRemoveList.clear();
                    needRemoveList.addAll(removeList);
                    processAllLogicEntry();
                }));
    }

    private void initGroupGroupTypeList(){
        // The two group queries are nested rather than chained. The new group's devices are read
        // only after the old group's devices arrive, and both are available in the inner
        // subscriber.
        addDispose(DeviceRepository.getInstance()
                .getByGid(scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0).getGid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(oldDeviceList -> {
                    addDispose(DeviceRepository.getInstance()
                            .getByGid(scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getGid())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(newDeviceList -> {
                                // Starts empty. Unless the time or the action type changed,
                                // devices in both groups are not sent the command again; only the
                                // new devices are.
                                List<DeviceEntity> sameList = new ArrayList<>();
                                List<DeviceEntity> removeList = getNeedRemoveList(oldDeviceList, newDeviceList);
                                List<DeviceEntity> addList = getNewAddList(oldDeviceList, newDeviceList);
                                needModifyList.clear();
                                needModifyList.addAll(addList);
                                //修改了时间或动作类型不同时，共同的设备也需要修改
                                if (isModifyTime || isNotSameActionType(scheduleEntity.getSid(), scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0), scheduleTotalBean.deviceGroupScene.groupEntities.get(0))) {
                                    sameList = getCommonList(oldDeviceList, newDeviceList);
                                }
                                needModifyList.addAll(sameList);
                                needRemoveList.clear();
                                needRemoveList.addAll(removeList);
                                processAllLogicEntry();
                            }));
                }));
    }

    private void initDeviceGroupTypeList(){
        addDispose(DeviceRepository.getInstance()
                .getByGid(scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getGid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newDeviceList -> {
                    // The old targets were individual devices, so the old set comes straight from
                    // the bean's deviceEntities and needs no repository query.
                    List<DeviceEntity> sameList = getCommonList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities, newDeviceList);
                    List<DeviceEntity> removeList = getNeedRemoveList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities, newDeviceList);
                    List<DeviceEntity> addList = getNewAddList(scheduleTotalBean.oldDeviceGroupScene.deviceEntities, newDeviceList);
                    needModifyList.clear();
                    needModifyList.addAll(addList);
                    needModifyList.addAll(sameList);
                    needRemoveList.clear();
                    needRemoveList.addAll(removeList);
                    processAllLogicEntry();
                }));
    }

    private void processAllLogicEntry(){
        for (DeviceEntity deviceEntity : needModifyList) {
            Log.e(TAG, "processAllLogicEntry: 需要添加的设备 = " + deviceEntity.getName());
        }
        for (DeviceEntity deviceEntity : needRemoveList) {
            Log.e(TAG, "processAllLogicEntry: 需要删除的设备 = " + deviceEntity.getName());
        }

        // Picks whether a cloud rename runs first. A fresh add (fragmentEnterType 0) or offline
        // mode always skips it. In online edit mode the rename runs only when isModifyName reports
        // a change.
        if (scheduleTotalBean.fragmentEnterType == 0 || GlobalBean.offLineMode) {
            pureLogicEntry();
        }else {
            if (scheduleTotalBean.isModifyName()) {
                requestCloudSceneList();
            }else {
                pureLogicEntry();
            }
        }
    }

    private void requestCloudSceneList(){
        // Fetches the home's cloud scenes to find the one that still carries the schedule's old
        // name.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                boolean isFindName = false;
                // Only the first scene whose name equals oldName is renamed. If none matches, the
                // rename is skipped and device commands still go out.
                for (SceneBean sceneBean : result) {
                    if (scheduleTotalBean.oldName.equals(sceneBean.getName())) {
                        //云端找到了原来的名字
                        isFindName = true;
                        requestRenameCloudName(sceneBean);
                        break;
                    }
                }
                if (!isFindName) {
                    //名字与原来的不匹配
                    pureLogicEntry();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                // A failed scene list request sends no device commands at all. Every device
                // waiting to be added, updated or removed is reported as failed, and the schedule
                // is not saved under the new name.
                mFailList.addAll(needModifyList);
                mFailList.addAll(needRemoveList);
                if (listener != null) {
                    listener.onResult(mSuccessList, mFailList);
                }
            }
        });
    }

    private void requestRenameCloudName(SceneBean sceneBean){
        // Changes the name on the fetched SceneBean itself, then sends that bean back as the
        // modified scene.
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
                // Rename failure: no device commands are sent, and every device waiting to be
                // added is marked failed. onLocalResult still saves the schedule, since
                // isModifyName is true on this path.
                mFailList.addAll(needModifyList);
                onLocalResult();
            }
        });
    }

    //先添加, 再删除
    private void pureLogicEntry(){
        // The schedule is disabled before any command is sent, whichever list is non-empty. For
        // example, modify 3 and remove 2 runs the add, then the removal. Modify 0 and remove 2
        // runs only the removal. Both 0 goes straight to onLocalResult with empty result lists.
        if (needModifyList.size() > 0) {
            scheduleEntity.setEnable(false);
            processStartAddDeviceEntry();
        }else {
            if (needRemoveList.size() > 0) {
                scheduleEntity.setEnable(false);
                processStartRemoveDeviceEntry();
            }else {
                onLocalResult();
            }
        }
    }

    private void processStartAddDeviceEntry(){
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送添加Schedule指令");
        // A new local manager is made for each run. It receives needModifyList and reports each
        // device through the progress callbacks below.
        ScheduleAddGroupLocalManager scheduleAddDeviceManager = new ScheduleAddGroupLocalManager();
        scheduleAddDeviceManager.startAdd(scheduleEntity, scheduleTotalBean, needModifyList, new OperationAddScheduleListener() {
            @Override
            public void onSuccessProgress(DeviceEntity deviceEntity) {
                Log.e(TAG, "onSuccessProgress: 添加成功，name = " + deviceEntity.getName());
                onLocalSuccessProgress(deviceEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity deviceEntity) {
                Log.e(TAG, "onSuccessProgress: 添加失败，name = " + deviceEntity.getName());
                onLocalFailProgress(deviceEntity);
            }

            @Override
            public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList) {
                Log.e(TAG, "onResult: 添加成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                // The add manager's final lists replace anything the progress callbacks had added,
                // so after the add stage the results hold exactly its outcome.
                mSuccessList.clear();
                mFailList.clear();
                mSuccessList.addAll(successList);
                mFailList.addAll(failList);
                // Removal follows only in edit mode with a known previous type and a non-empty
                // removal list. Otherwise the add result is final.
                if (scheduleTotalBean.fragmentEnterType == 0 || oldType == 0 || needRemoveList.size() == 0) {
                    onLocalResult();
                }else {
                    //先执行添加操作，再执行删除操作
                    processStartRemoveDeviceEntry();
                }
            }
        });
    }

    private void processStartRemoveDeviceEntry(){
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送删除设备Schedule指令");
        // Receives needRemoveList. This runs either after the adds finish or directly from
        // pureLogicEntry when nothing needs adding.
        ScheduleRemoveDeviceLocalManager scheduleRemoveDeviceLocalManager = new ScheduleRemoveDeviceLocalManager();
        scheduleRemoveDeviceLocalManager.startRemove(scheduleEntity, scheduleTotalBean, needRemoveList, new OperationAddScheduleListener() {
            @Override
            public void onSuccessProgress(DeviceEntity deviceEntity) {
                Log.e(TAG, "onSuccessProgress: 删除成功，name = " + deviceEntity.getName());
                onLocalSuccessProgress(deviceEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity deviceEntity) {
                Log.e(TAG, "onSuccessProgress: 删除失败，name = " + deviceEntity.getName());
                onLocalFailProgress(deviceEntity);
            }

            @Override
            public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList) {
                Log.e(TAG, "onResult: 删除成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                // Removal results are merged into the add results rather than replacing them. The
                // contains checks stop a device from being listed twice in the same list.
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
                onLocalResult();
            }
        });
    }

    private void onLocalResult(){
        //修改了名字时先更新数据库再回调
        if (scheduleTotalBean.isModifyName()) {
            // When the name changed, the schedule (new name, enabled flag as set by
            // pureLogicEntry) is saved first. The listener is told only after the save emits, on
            // the main thread.
            addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(scheduleEntity -> {
                        if (listener != null) {
                            listener.onResult(mSuccessList, mFailList);
                        }
                    }));
        }else {
            if (listener != null) {
                listener.onResult(mSuccessList, mFailList);
            }
        }

    }

    /**
     * Records the failure once and forwards it right away, so the listener can show per-device
     * progress before the final result.
     */
    private void onLocalFailProgress(DeviceEntity currentEntity){
        if (!mFailList.contains(currentEntity)) {
            mFailList.add(currentEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    /**
     * Same as the failure path: the device is recorded once in the success list and forwarded
     * straight to the listener.
     */
    private void onLocalSuccessProgress(DeviceEntity currentEntity){
        if (!mSuccessList.contains(currentEntity)) {
            mSuccessList.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }
}
