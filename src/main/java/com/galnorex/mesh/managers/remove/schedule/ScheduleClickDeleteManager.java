/*
 * Deletes one schedule from every device, group or scene that references it, then from the local
 * database and from the cloud scene list. removeNormalType loads all scenes, groups and devices
 * and records which ones hold the schedule's sid. It then builds a queue of affected devices, and
 * processAllRemoveEntry sends the removal command to them one at a time, sorting each into
 * successLists or failList. onLocalResult then either keeps the schedule (if any device failed) or
 * deletes the matching cloud scene and the local records. removeGatewayType and force skip the
 * device commands and go straight to the cloud and local cleanup; every step hands control to the
 * next through async callbacks on shared instance fields.
 */
package com.galnorex.mesh.managers.remove.schedule;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationDeleteScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.ScheduleUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The lists, maps and flags below are filled across many async callbacks of one deletion run, and
 * nothing in this class resets them, so a second call on the same instance starts with the first
 * run's leftovers.
 */
public class ScheduleClickDeleteManager extends RxBusBaseManager {

    /**
     * Set by both public entry points before any async work starts; its sid drives every match and
     * its name is used to find the cloud scene.
     */
    private ScheduleEntity scheduleEntity;
    /**
     * Queue of devices still to be handled; processAllRemoveEntry takes them from the front until
     * it is empty.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Devices whose command or upload failed; a non-empty list makes the final step keep the
     * schedule instead of deleting it.
     */
    private List<DeviceEntity> failList = new ArrayList<>();
    /**
     * Devices that finished; handed to listener together with failList in every onResult call.
     */
    private List<DeviceEntity> successLists = new ArrayList<>();
    /**
     * Collects the scenes, groups and devices whose schedule-id list contains this schedule, plus
     * the DeviceType that picks the processing path.
     */
    ScheduleTotalBean scheduleTotalBean = new ScheduleTotalBean();

    /**
     * Per-device SceneItemState keyed by did, filled only on the scene path for PPT devices or
     * devices passing isT3DimerSwitch, and read later to choose the channels.
     */
    private HashMap<Integer, SceneItemState> sceneItemMap = new HashMap<>();
    /**
     * Group-level channel flags: on the group path the group's own ScheduleItemState for this sid,
     * on the scene-through-group path one converted from the group's SceneItemState; stays a blank
     * instance if nothing matches.
     */
    private ScheduleItemState mItemState = new ScheduleItemState();

    /**
     * The device whose command is in flight; the command and upload callbacks read this field
     * rather than a captured value.
     */
    private DeviceEntity currentEntity;

    private OperationDeleteScheduleListener listener;
    private OperationListener delGatewayTypeListener;
    /**
     * Notified only while isClickForce is true.
     */
    private OperationListener forceListener;

    /**
     * Set by force(); it makes the final step report to forceListener instead of listener.
     */
    private boolean isClickForce = false;

    /**
     * Starts the full path: device commands first, then cloud and local cleanup.
     */
    public void removeNormalType(ScheduleEntity scheduleEntity, OperationDeleteScheduleListener listener) {
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        initProcessType();
    }

    /**
     * Skips device commands and goes straight to the cloud scene lookup; because initProcessType
     * is not run, scheduleTotalBean holds no matched entities when the final step runs.
     */
    public void removeGatewayType(ScheduleEntity scheduleEntity, OperationListener listener) {
        this.delGatewayTypeListener = listener;
        this.scheduleEntity = scheduleEntity;
        requestCloudSceneList();
    }

    /**
     * Finds the cloud scene for this schedule by name in the home's scene list; a match is
     * deleted, no match counts as done, and both lead to processFinalSuccessIncludeForce.
     */
    private void requestCloudSceneList() {
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                boolean isRequestSuccess = false;
                for (SceneBean sceneBean : result) {
                    // Matches on name, not id, and stops at the first scene with that name; a null
                    // schedule name would throw here.
                    if (scheduleEntity.getName().equals(sceneBean.getName())) {
                        isRequestSuccess = true;
                        deleteCloudSceneBean(sceneBean);
                        break;
                    }
                }
                // A missing cloud scene is not a failure: the local records are still removed.
                if (!isRequestSuccess) {
                    processFinalSuccessIncludeForce();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                // On a list error neither the cloud scene nor the local records are touched; only
                // the listeners hear of it.
                if (delGatewayTypeListener != null) {
                    delGatewayTypeListener.onFail(errorCode, errorMessage);
                }
                // forceListener is only told when this run came from force().
                if (isClickForce && forceListener != null) {
                    forceListener.onFail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Deletes the matched cloud scene; the local cleanup runs only after the cloud delete
     * succeeds.
     */
    private void deleteCloudSceneBean(SceneBean sceneBean) {
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, "onSuccess: 删除云端SceneBean失败，error = " + error);
                // A failed cloud delete leaves the local schedule and its references as they were.
                if (delGatewayTypeListener != null) {
                    delGatewayTypeListener.onFail(code, error);
                }
                if (isClickForce && forceListener != null) {
                    forceListener.onFail(code, error);
                }
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 删除云端SceneBean成功");
                processFinalSuccessIncludeForce();
            }
        });
    }

    // DeviceType: 1 设备, 2 分组, 3 场景
    private void initProcessType() {
        // Reads scenes, then groups, then devices, and each match overwrites DeviceType, so a
        // later kind wins: a schedule held by both a group and a device ends with DeviceType 1 and
        // takes the device path.
        Disposable disposable = SceneRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .flatMap(sceneEntities -> {
                    for (SceneEntity sceneEntity : sceneEntities) {
                        // getScheduleId holds the sids attached to the entity, so contains checks
                        // whether this schedule is among them.
                        if (sceneEntity.getScheduleId().contains(this.scheduleEntity.getSid())) {
                            scheduleTotalBean.deviceGroupScene.sceneEntities.add(sceneEntity);
                            scheduleTotalBean.DeviceType = 3;
                        }
                    }
                    return GroupRepository.getInstance().getAll();
                }).flatMap(groupEntities -> {
                    for (GroupEntity groupEntity : groupEntities) {
                        if (groupEntity.getScheduleId().contains(this.scheduleEntity.getSid())) {
                            scheduleTotalBean.deviceGroupScene.groupEntities.add(groupEntity);
                            scheduleTotalBean.DeviceType = 2;
                        }
                    }
                    return DeviceRepository.getInstance().getAllObservable();
                })
                .doOnNext(deviceEntities -> {
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        if (deviceEntity.getScheduleId().contains(this.scheduleEntity.getSid())) {
                            scheduleTotalBean.deviceGroupScene.deviceEntities.add(deviceEntity);
                            scheduleTotalBean.DeviceType = 1;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> initProcessEntities());
        addDispose(disposable);
    }

    /**
     * Chooses the path from DeviceType; if no entity matched, DeviceType keeps the value
     * ScheduleTotalBean starts with, and unless that is 1, 2 or 3 no branch runs and no listener
     * is called.
     */
    private void initProcessEntities() {
        if (scheduleTotalBean.DeviceType == 1) {
            // Device path: every device that references the schedule is queued directly.
            deviceEntities.addAll(scheduleTotalBean.deviceGroupScene.deviceEntities);
            processAllRemoveEntry();
        } else if (scheduleTotalBean.DeviceType == 2) {
            processCurrentGroupTypeSchedule();
        } else if (scheduleTotalBean.DeviceType == 3) {
            processCurrentSceneTypeSchedule();
        }
    }

    /**
     * Scene path: uses only the first matched scene and looks up the group linked to its sid; a
     * group gid of -1 sends the lookup to devices tied to the scene directly, otherwise all
     * devices of that group are queued.
     */
    private void processCurrentSceneTypeSchedule() {
        addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupEntity -> {
                    if (groupEntity.getGid() == -1) {
                        addDispose(DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(list -> {
                                    // 处理场景中的非分组设备，放到sceneItemMap里面
                                    for (DeviceEntity deviceEntity : list) {
                                        // 对PPT设备效果类型的处理
                                        if ((ProductType.PPT == ProductType.getByName(deviceEntity.getHardwareName())) || isT3DimerSwitch(deviceEntity)) {
                                            // Stores the device's state for this scene (matched by
                                            // the scene's sid) so startLocalSendCommand can read
                                            // that device's channel flags.
                                            for (SceneItemState sceneItemState : deviceEntity.getSceneItemStates()) {
                                                if (sceneItemState.sid == scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                                                    sceneItemMap.put(deviceEntity.getDid(), sceneItemState);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // All of the scene's devices are queued, including those
                                    // without a map entry; for those the command falls back to
                                    // mItemState.
                                    deviceEntities.addAll(list);
                                    processAllRemoveEntry();
                                }));
                    } else {
                        // The scene points at a group, so that group's devices are queued and
                        // share one set of channel flags.
                        addDispose(DeviceRepository.getInstance().getByGid(groupEntity.getGid())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(list -> {
                                    // 处理分组在场景中的ScheduleItemState
                                    for (SceneItemState sceneItemState : groupEntity.getSceneItemStates()) {
                                        if (sceneItemState.sid == scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                                            // Converted from the group's scene state;
                                            // startLocalSendCommand then applies it to every PPT
                                            // device in this group.
                                            mItemState = LUtils.getScheduleItemStateFromSceneItem(sceneItemState);
                                            break;
                                        }
                                    }

                                    deviceEntities.addAll(list);
                                    processAllRemoveEntry();
                                }));
                    }
                }));
    }

    /**
     * Group path: uses only the first matched group, loads its devices and picks the group's
     * ScheduleItemState for this schedule as the shared channel flags.
     */
    private void processCurrentGroupTypeSchedule() {
        addDispose(DeviceRepository.getInstance().getByGid(scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getGid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    for (ScheduleItemState scheduleItemState : scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getScheduleItems()) {
                        if (scheduleItemState.sid == scheduleEntity.getSid()) {
                            mItemState = scheduleItemState;
                            break;
                        }
                    }
                    deviceEntities.addAll(list);
                    processAllRemoveEntry();
                }));
    }

    /**
     * Drives the queue: each command, upload or failure callback ends by calling back here, so
     * devices are handled one after another; for three devices this runs four times and the fourth
     * call, on an empty queue, calls onLocalResult once.
     */
    private void processAllRemoveEntry() {
        if (deviceEntities.size() > 0) {
            currentEntity = deviceEntities.remove(0);
            startLocalSendCommand();
        } else {
            onLocalResult();
        }
    }

    /**
     * PPT devices get a channel list built from the schedule's right/left flags; all other devices
     * use the plain removal manager.
     */
    private void startLocalSendCommand() {
        Log.e(TAG, "startLocalSendCommand: 开始给设备删除Schedule命令");
        if (ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT) {
            // 1 右路, 2 左路
            List<Integer> list = new ArrayList<>();
            // Device path: the flags come from the device's own entry for this schedule; with no
            // matching entry the list stays empty.
            if (scheduleTotalBean.DeviceType == 1) {
                for (ScheduleItemState scheduleItemState : currentEntity.getScheduleItems()) {
                    if (scheduleItemState.sid == scheduleEntity.getSid()) {
                        if (scheduleItemState.isRightPowerSelect) {
                            list.add(1);
                        }
                        if (scheduleItemState.isLeftPowerSelect) {
                            list.add(2);
                        }
                        break;
                    }
                }
            } else if (scheduleTotalBean.DeviceType == 2) {
                // Group path: every device in the group uses the group's flags.
                if (mItemState.isRightPowerSelect) {
                    list.add(1);
                }
                if (mItemState.isLeftPowerSelect) {
                    list.add(2);
                }
            } else {
                // 判断Map是否有值
                if (sceneItemMap != null && sceneItemMap.size() > 0 && sceneItemMap.get(currentEntity.getDid()) != null) {
                    SceneItemState sceneItemState = sceneItemMap.get(currentEntity.getDid());
                    if (sceneItemState.isRightPowerSelect) {
                        list.add(1);
                    }
                    if (sceneItemState.isLeftPowerSelect) {
                        list.add(2);
                    }
                } else {
                    if (mItemState.isRightPowerSelect) {
                        list.add(1);
                    }
                    if (mItemState.isLeftPowerSelect) {
                        list.add(2);
                    }
                }
            }
            // The list holds 1, 2, both or neither; for example, right and left both selected
            // gives [1, 2].
            new ScheduleRemoveMultiSendCommandManager().startRemove(scheduleEntity.getSid(), currentEntity, list, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除PPT成功");
                    // A removed command is followed by the local and cloud update before the
                    // device counts as a success.
                    requestUploadSchedule(currentEntity);
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onFail: 删除PPT失败, msg = " + msg);
                    // A failed command is recorded and the run moves on to the next device without
                    // retrying.
                    onLocalFailProgress();
                    processAllRemoveEntry();
                }
            });
        } else {
            new ScheduleRemoveNormalSendCommandManager().startRemove(scheduleEntity.getSid(), currentEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除成功");
                    requestUploadSchedule(currentEntity);
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onFail: 删除失败, msg = " + msg);
                    onLocalFailProgress();
                    processAllRemoveEntry();
                }
            });
        }

    }

    /**
     * Only the device path strips the sid from the device here; group and scene entities are
     * updated once in processFinalSuccessIncludeForce.
     */
    private void requestUploadSchedule(DeviceEntity currentEntity) {
        Log.e(TAG, "requestUploadSchedule: 开始处理云端Schedule");

        if (scheduleTotalBean.DeviceType == 1) {

            // Iterates over copies so that removing from the device's live lists does not break
            // the loop.
            List<ScheduleItemState> scheduleItemStates = new ArrayList<>(currentEntity.getScheduleItems());
            List<Integer> scheduleIds = new ArrayList<>(currentEntity.getScheduleId());
            for (ScheduleItemState scheduleItemState : scheduleItemStates) {
                if (scheduleItemState.sid == scheduleEntity.getSid()) {
                    currentEntity.getScheduleItems().remove(scheduleItemState);
                }
            }
            for (Integer sid : scheduleIds) {
                if (sid == scheduleEntity.getSid()) {
                    // sid is an Integer, so remove(Object) is chosen and removes the value: with
                    // schedule ids [5, 2] and sid 2, the list becomes [5], not a removal at index
                    // 2.
                    currentEntity.getScheduleId().remove(sid);
                }
            }

            addDispose(DeviceRepository.getInstance().createOrUpdate(currentEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        // isOffLine comes from the base class; offline, the local update alone
                        // counts as success.
                        if (isOffLine()) {
                            onLocalSuccessProgress();
                            processAllRemoveEntry();
                        } else {
                            // Uploads the schedule entity after this device's record is saved; an
                            // upload failure marks the device failed even though its local record
                            // no longer lists the schedule.
                            new ScheduleUploadManager(null).startUpload(scheduleEntity, new UploadListener() {
                                @Override
                                public void onSuccess() {
                                    Log.e(TAG, "onSuccess: 处理云端Schedule成功");
                                    onLocalSuccessProgress();
                                    processAllRemoveEntry();
                                }

                                @Override
                                public void onFail(String code, String msg) {
                                    Log.e(TAG, "onFail: 处理云端schedule失败，msg = " + msg);
                                    onLocalFailProgress();
                                    processAllRemoveEntry();
                                }
                            });
                        }
                    }));
        } else {
            // Group and scene devices count as done once their command succeeds.
            onLocalSuccessProgress();
            processAllRemoveEntry();
        }
    }

    /**
     * Runs once the queue is empty; unRegisterBus is called right after the branch starts, while
     * the repository and cloud calls it began are still running.
     */
    private void onLocalResult() {
        if (GlobalBean.offLineMode) {
            processOffLineResult();
        } else {
            processCloudTypeResult();
        }
        unRegisterBus();
    }

    private void processCloudTypeResult() {
        // Any failed device keeps the schedule: it is saved again and the listener receives both
        // lists, with no cloud or local cleanup.
        if (failList.size() > 0) {
            addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        if (listener != null) {
                            listener.onResult(successLists, failList, "");
                        }
                    }));
        } else {
            // Every device succeeded, so the matching cloud scene is removed next.
            requestSceneBeanList();
        }
    }

    /**
     * Same name lookup as requestCloudSceneList, but it reports only to listener, and a list error
     * ends the run with the schedule left in place.
     */
    private void requestSceneBeanList() {
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                boolean isRequestSuccess = false;
                for (SceneBean sceneBean : result) {
                    if (scheduleEntity.getName().equals(sceneBean.getName())) {
                        isRequestSuccess = true;
                        deleteCloudTypeSceneBean(sceneBean);
                        break;
                    }
                }
                if (!isRequestSuccess) {
                    processFinalSuccessIncludeForce();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                if (listener != null) {
                    listener.onResult(successLists, failList, "");
                }
            }
        });
    }

    /**
     * On error the listener gets the current lists and the local schedule stays; on success the
     * local cleanup runs.
     */
    private void deleteCloudTypeSceneBean(SceneBean sceneBean) {
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, "onSuccess: 删除云端SceneBean失败，error = " + error);
                if (listener != null) {
                    listener.onResult(successLists, failList, "");
                }
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 删除云端SceneBean成功");
                processFinalSuccessIncludeForce();
            }
        });
    }

    /**
     * Offline counterpart of processCloudTypeResult: the same failure handling, but with no cloud
     * lookup when every device succeeded.
     */
    private void processOffLineResult() {
        if (failList.size() > 0) {
            addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        if (listener != null) {
                            listener.onResult(successLists, failList, "");
                        }
                    }));
        } else {
            // 全部成功
            processFinalSuccessIncludeForce();
        }
    }

    /**
     * 当前是最后成功的处理，这里包括了强制删除的情况
     */
    private void processFinalSuccessIncludeForce() {
        // Deletes the schedule record first, then strips its sid from whichever entity kind
        // DeviceType names, saves that entity and only then notifies.
        addDispose(ScheduleRepository.getInstance().delete(scheduleEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (scheduleTotalBean.DeviceType == 2) {
                        // 删除分组中对应的sid
                        for (Integer sid : new ArrayList<>(scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getScheduleId())) {
                            if (sid == scheduleEntity.getSid()) {
                                scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getScheduleId().remove(sid);
                            }
                        }

                        // Iterator.remove lets entries be dropped from the live list during the
                        // loop.
                        for (Iterator<ScheduleItemState> iterator = scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getScheduleItems().iterator(); iterator.hasNext(); ) {
                            if (iterator.next().sid == scheduleEntity.getSid()) {
                                iterator.remove();
                            }
                        }

                        addDispose(GroupRepository.getInstance().createOrUpdate(scheduleTotalBean.deviceGroupScene.groupEntities.get(0))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aBoolean1 -> {
                                    // Exactly one of forceListener or listener gets the result,
                                    // decided by isClickForce; delGatewayTypeListener is told
                                    // separately whenever it is set.
                                    if (isClickForce) {
                                        if (forceListener != null) {
                                            forceListener.onSuccess();
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onResult(successLists, failList, "");
                                        }
                                    }
                                    if (delGatewayTypeListener != null) {
                                        delGatewayTypeListener.onSuccess();
                                    }
                                }));

                    } else if (scheduleTotalBean.DeviceType == 3) {
                        // 删除场景中对应的sid
                        for (Integer sid : new ArrayList<>(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleId())) {
                            if (sid == scheduleEntity.getSid()) {
                                scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleId().remove(sid);
                            }
                        }

                        for (Iterator<ScheduleItemState> iterator = scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleItems().iterator(); iterator.hasNext(); ) {
                            if (iterator.next().sid == scheduleEntity.getSid()) {
                                iterator.remove();
                            }
                        }
                        addDispose(SceneRepository.getInstance().createOrUpdate(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aBoolean1 -> {
                                    if (isClickForce) {
                                        if (forceListener != null) {
                                            forceListener.onSuccess();
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onResult(successLists, failList, "");
                                        }
                                    }
                                    if (delGatewayTypeListener != null) {
                                        delGatewayTypeListener.onSuccess();
                                    }
                                }));
                    } else {
                        // Under force this branch is reached even after device failures, so every
                        // matched device loses this schedule from its local lists, failed ones
                        // included.
                        for (DeviceEntity deviceEntity : scheduleTotalBean.deviceGroupScene.deviceEntities) {
                            List<ScheduleItemState> scheduleItemStates = new ArrayList<>(deviceEntity.getScheduleItems());
                            List<Integer> scheduleIds = new ArrayList<>(deviceEntity.getScheduleId());
                            for (ScheduleItemState scheduleItemState : scheduleItemStates) {
                                if (scheduleItemState.sid == scheduleEntity.getSid()) {
                                    deviceEntity.getScheduleItems().remove(scheduleItemState);
                                }
                            }
                            for (Integer sid : scheduleIds) {
                                if (sid == scheduleEntity.getSid()) {
                                    deviceEntity.getScheduleId().remove(sid);
                                }
                            }
                        }
                        // 创建或者更新设备本地数据
                        addDispose(DeviceRepository.getInstance().createOrUpdateList(scheduleTotalBean.deviceGroupScene.deviceEntities).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(integers -> {
                                    if (isClickForce) {
                                        if (forceListener != null) {
                                            forceListener.onSuccess();
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onResult(successLists, failList, "");
                                        }
                                    }
                                    if (delGatewayTypeListener != null) {
                                        delGatewayTypeListener.onSuccess();
                                    }
                                }));

                    }
                }));
    }

    /**
     * Finishes a deletion despite earlier failures; scheduleEntity must already be set by a remove
     * call on this instance, since both branches read it, and the matched entities from that run
     * decide what is cleaned.
     */
    public void force(OperationListener listener) {
        this.forceListener = listener;
        this.isClickForce = true;
        // Offline there is no cloud scene to remove, so the local cleanup runs at once.
        if (GlobalBean.offLineMode) {
            processFinalSuccessIncludeForce();
        } else {
            requestCloudSceneList();
        }
    }

    /**
     * Adds the device once even if it is reported failed more than once (contains uses
     * DeviceEntity.equals), and reports the failure for progress display.
     */
    private void onLocalFailProgress() {
        if (!failList.contains(currentEntity)) {
            failList.add(currentEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    /**
     * Mirror of onLocalFailProgress for successes; the same device could end up in both lists,
     * since neither method checks the other list.
     */
    private void onLocalSuccessProgress() {
        if (!successLists.contains(currentEntity)) {
            successLists.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }
}
