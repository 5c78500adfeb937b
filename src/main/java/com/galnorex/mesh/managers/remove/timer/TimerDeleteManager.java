/*
 * Deletes one timer schedule and clears it from the devices or groups that use it. It first
 * collects the devices bound to the timer, either directly or through the timer's groups. Under
 * the gateway entry it only deletes the cloud scene whose name matches the timer, then runs the
 * final cleanup. Otherwise it drains a device queue one entry at a time: each command callback
 * records an outcome and calls processAllRemoveEntry again, so the devices are handled in strict
 * sequence. When the queue is empty, any failure keeps the timer and reports partial results;
 * otherwise the cloud scene is deleted and the timer row and its references are removed.
 */
package com.galnorex.mesh.managers.remove.timer;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationDeleteScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.TimerUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one deletion: the timer, the queue of devices still to reset, and the success
 * and failure lists handed to the listener at the end.
 */
public class TimerDeleteManager extends RxBusBaseManager {

    /**
     * The timer being deleted; its tid selects devices, groups and timer items, and its name
     * selects the cloud scene.
     */
    private TimerEntity timerEntity;
    /**
     * Normal-entry listener: gets per-device progress and the final onResult with the success and
     * failure lists.
     */
    private OperationDeleteScheduleListener listener;

    /**
     * Working queue taken from the front by processAllRemoveEntry; it holds the same entity
     * objects as needResetList, so edits made while draining it show up there too.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();

    /**
     * Device whose command is in flight; both progress helpers record this entity, so it has to be
     * set before the command's callback fires.
     */
    private DeviceEntity currentEntity;
    /**
     * Devices whose command or upload failed, each added once; a non-empty list keeps the timer
     * instead of deleting it.
     */
    private List<DeviceEntity> failList = new ArrayList<>();

    /**
     * Devices reset successfully, each added once, reported with the failures in onResult.
     */
    private List<DeviceEntity> successLists = new ArrayList<>();

    /**
     * Every device bound to the timer, directly or through its groups; under the device entry the
     * final step strips the timer from each and saves them.
     */
    private List<DeviceEntity> needResetList = new ArrayList<>();

    /**
     * True when devices are bound directly, false once a group is found; it picks where channels
     * are read from, whether each device is saved during the queue, and whether devices or groups
     * are saved at the end.
     */
    private boolean isDeviceType = true;

    /**
     * Gateway-entry listener; once set, it is also told of the final success and of cloud errors.
     */
    private OperationListener delGatewayTypeListener;

    private boolean isGatewayType = false;

    /**
     * Groups bound to the timer; channel selection reads only the first one, and the group entry
     * saves all of them at the end.
     */
    private List<GroupEntity> needResetGroups = new ArrayList<>();

    /**
     * Set by force(); the final success then goes to forceListener instead of listener.
     */
    private boolean isClickForce = false;

    private OperationListener forceListener;

    public TimerDeleteManager() {
    }

    /**
     * Normal entry: devices get removal commands and results arrive through listener.
     */
    public void removeNormalType(TimerEntity scheduleEntity, OperationDeleteScheduleListener _listener) {
        listener = _listener;
        timerEntity = scheduleEntity;
        isGatewayType = false;
        initNeedResetList();
    }

    /**
     * Gateway entry: no device commands are sent; only the cloud scene and the local timer data
     * are removed.
     */
    public void removeGatewayType(TimerEntity scheduleEntity, OperationListener _listener) {
        delGatewayTypeListener = _listener;
        timerEntity = scheduleEntity;
        isGatewayType = true;
        initNeedResetList();
    }

    /**
     * Loads the bound devices, or the groups and their devices when no device is bound directly,
     * then continues on the main thread in twoTypesEntryCall.
     */
    private void initNeedResetList() {
        // The doOnNext body runs on the io scheduler, so the synchronous group and device lookups
        // below stay off the main thread.
        addDispose(DeviceRepository.getInstance().getByTimerId(timerEntity.getTid())
                .subscribeOn(Schedulers.io())
                .doOnNext(list -> {
                    //初始化设备入口
                    if (list.size() > 0) {
                        isDeviceType = true;
                        needResetList.addAll(list);
                    } else {
                        //初始化组入口
                        List<GroupEntity> syncGroups = GroupRepository.getInstance().getByTimerIdSynchronized(timerEntity.getTid());
                        needResetGroups.clear();
                        needResetGroups.addAll(syncGroups);
                        for (GroupEntity groupEntity : syncGroups) {
                            // Set inside the loop, so with neither devices nor groups isDeviceType
                            // stays true, the queue is empty and the device branch of the final
                            // step runs on an empty list.
                            isDeviceType = false;
                            ArrayList<DeviceEntity> syncDevices = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                            // Devices are added per group without checking for duplicates, so a
                            // device in two of the timer's groups is queued twice.
                            needResetList.addAll(syncDevices);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> twoTypesEntryCall()));
    }

    private void twoTypesEntryCall() {
        if (isGatewayType) {
            //网关入口
            requestCloudSceneList();
        } else {
            //非网关入口
            deviceEntities.clear();
            // The queue is a copy so that draining it leaves needResetList intact for the final
            // step.
            deviceEntities.addAll(needResetList);
            processAllRemoveEntry();
        }
    }

    /**
     * Looks the scene up by the timer's name, first in the cached map and otherwise in the home's
     * scene list from the cloud.
     */
    private void requestCloudSceneList() {
        // Both checks are needed: the map may be null, and a missing name makes get return null.
        if (NortazoManager.allScenesByName != null && NortazoManager.allScenesByName.get(timerEntity.getName()) != null) {
            SceneBean sceneBean = NortazoManager.allScenesByName.get(timerEntity.getName());
            deleteCloudSceneBean(sceneBean);
        } else {
            TuyaHomeSdk.getSceneManagerInstance()
                    .getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
                        @Override
                        public void onSuccess(List<SceneBean> result) {
                            Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                            boolean isContains = false;
                            for (SceneBean sceneBean : result) {
                                if (timerEntity.getName().equals(sceneBean.getName())) {
                                    isContains = true;
                                    deleteCloudSceneBean(sceneBean);
                                    break;
                                }
                            }

                            // No scene with the timer's name is treated as already deleted, so the
                            // local cleanup runs anyway.
                            if (!isContains) {
                                processFinalSuccessIncludeForce();
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                            // Errors reach the gateway listener if set and, after force(), the
                            // force listener too; local timer data is left untouched.
                            if (delGatewayTypeListener != null) {
                                delGatewayTypeListener.onFail(errorCode, errorMessage);
                            }

                            if (isClickForce) {
                                if (forceListener != null) {
                                    forceListener.onFail(errorCode, errorMessage);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Deletes the scene by its id; only a successful delete goes on to remove the local timer.
     */
    private void deleteCloudSceneBean(SceneBean sceneBean) {
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, "onSuccess: 删除云端SceneBean失败，error = " + error);
                if (delGatewayTypeListener != null) {
                    delGatewayTypeListener.onFail(code, error);
                }

                if (isClickForce) {
                    if (forceListener != null) {
                        forceListener.onFail(code, error);
                    }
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
     * Pops the next device, or ends the local phase when none are left. For a queue [A, B]: A is
     * popped and sent, its callback calls this again, B is popped, and the following call reaches
     * onLocalResult.
     */
    private void processAllRemoveEntry() {
        if (deviceEntities.size() > 0) {
            currentEntity = deviceEntities.remove(0);
            startLocalSendCommand(currentEntity);
        } else {
            onLocalResult();
        }
    }

    /**
     * Sends the removal to one device, channel by channel for FAN, PPT, or when
     * isT3DimerSwitch(entity) holds, and as a single command otherwise.
     */
    private void startLocalSendCommand(DeviceEntity entity) {
        ProductType productType = ProductType.getByName(entity.getHardwareName());
        if (productType == ProductType.FAN || productType == ProductType.PPT || isT3DimerSwitch(entity)) {
            //多路重置
            List<Integer> channels = new ArrayList<>();
            if (isDeviceType) {
                for (TimerItemState timerItemState : entity.getTimerItems()) {
                    if (timerItemState.tid == timerEntity.getTid()) {
                        if (timerItemState.isLeftPowerSelect) {
                            channels.add(1);
                        }
                        if (timerItemState.isRightPowerSelect) {
                            channels.add(2);
                        }
                        if (timerItemState.panelModeData.firstChannelEnabel) {
                            channels.add(1);
                        }
                        if (timerItemState.panelModeData.secondChannelEnabel) {
                            channels.add(2);
                        }
                        if (timerItemState.panelModeData.thirdChannelEnabel) {
                            channels.add(3);
                        }
                        break;
                    }
                }
            } else {
                //group

                if (needResetGroups.size() > 0) {
                    // Under the group entry only the first group's timer item is used, for every
                    // device in the queue.
                    for (TimerItemState timerItemState : needResetGroups.get(0).getTimerItems()) {
                        if (timerItemState.tid == timerEntity.getTid()) {
                            if (timerItemState.isLeftPowerSelect) {
                                channels.add(1);
                            }
                            if (timerItemState.isRightPowerSelect) {
                                channels.add(2);
                            }
                            if (timerItemState.panelModeData.firstChannelEnabel) {
                                channels.add(1);
                            }
                            if (timerItemState.panelModeData.secondChannelEnabel) {
                                channels.add(2);
                            }
                            if (timerItemState.panelModeData.thirdChannelEnabel) {
                                channels.add(3);
                            }
                            break;
                        }
                    }
                }
            }

            // A fresh command manager is made per device, so each keeps its own channel queue and
            // retry timer.
            new TimerRemoveMultiSendCommandManager()
                    .startRemove(timerEntity.getTid(), entity, channels, new OperationListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "onSuccess: 重置多路成功， name = " + entity.getName());
                            requestUploadSchedule(entity);
                        }

                        @Override
                        public void onFail(String errorCode, String errorMsg) {
                            Log.e(TAG, "onSuccess: 重置多路失败， name = " + entity.getName());
                            // A failed command skips the upload; the device is recorded as failed
                            // and the queue moves on.
                            onLocalFailProgress();
                            processAllRemoveEntry();
                        }
                    });
        } else {
            //单路重置
            new TimerRemoveNormalSendCommandManager()
                    .startRemove(timerEntity.getTid(), entity, new OperationListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "onSuccess: 重置单路成功， name = " + entity.getName());
                            requestUploadSchedule(entity);
                        }

                        @Override
                        public void onFail(String errorCode, String errorMsg) {
                            Log.e(TAG, "onSuccess: 重置单路失败， name = " + entity.getName());
                            onLocalFailProgress();
                            processAllRemoveEntry();
                        }
                    });
        }

    }

    /**
     * Under the device entry, removes the timer from this device, saves it, and re-uploads the
     * timer unless offline. Under the group entry nothing is saved here, because groups are
     * updated in the final step.
     */
    private void requestUploadSchedule(DeviceEntity entity) {
        Log.e(TAG, "requestUploadSchedule: 开始处理云端Schedule");
        if (isDeviceType) {
            if (entity.getTimerId().contains(timerEntity.getTid())) {
                // Integer.valueOf makes this call List.remove(Object); a bare int would call
                // remove by index.
                entity.getTimerId().remove(Integer.valueOf(timerEntity.getTid()));
            }
            for (TimerItemState timerItemState : entity.getTimerItems()) {
                if (timerItemState.tid == timerEntity.getTid()) {
                    // The break right after the removal stops the loop before the iterator is used
                    // again on the changed list.
                    entity.getTimerItems().remove(timerItemState);
                    break;
                }
            }

            addDispose(DeviceRepository.getInstance().createOrUpdate(entity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity1 -> {
                        if (!isOffLine()) {
                            // An upload failure counts the device as failed even though its local
                            // record was already saved without the timer.
                            new TimerUploadManager(null).startUpload(timerEntity, new UploadListener() {
                                @Override
                                public void onSuccess() {
                                    Log.e(TAG, "onSuccess: 处理云端Timer成功");
                                    onLocalSuccessProgress();
                                    processAllRemoveEntry();
                                }

                                @Override
                                public void onFail(String errorCode, String msg) {
                                    Log.e(TAG, "onFail: 处理云端Timer失败，msg = " + msg);
                                    onLocalFailProgress();
                                    processAllRemoveEntry();
                                }
                            });
                        } else {
                            // Offline, the local save alone counts as success.
                            onLocalSuccessProgress();
                            processAllRemoveEntry();
                        }
                    }));
        } else {
            onLocalSuccessProgress();
            processAllRemoveEntry();
        }
    }

    /**
     * Picks the offline or cloud ending by GlobalBean.offLineMode, then unregisters from the bus,
     * since no more device commands follow.
     */
    private void onLocalResult() {
        if (GlobalBean.offLineMode) {
            processOffLineResult();
        } else {
            processCloudTypeResult();
        }

        unRegisterBus();
    }

    /**
     * With any failure, the timer row is saved again and the partial lists are reported. With
     * none, the cloud scene is deleted before the timer itself.
     */
    private void processCloudTypeResult() {
        if (failList.size() > 0) {
            addDispose(TimerRepository.getInstance().createOrUpdate(timerEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(gatewayEntity -> {
                        if (listener != null) {
                            listener.onResult(successLists, failList, "");
                        }
                    }));
        } else {
            requestSceneBeanList();
        }
    }

    /**
     * Does the same name lookup as requestCloudSceneList but without the cache; errors end with
     * onResult instead of fail callbacks.
     */
    private void requestSceneBeanList() {
        TuyaHomeSdk.getSceneManagerInstance()
                .getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
                    @Override
                    public void onSuccess(List<SceneBean> result) {
                        Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                        boolean isContains = false;
                        for (SceneBean sceneBean : result) {
                            if (timerEntity.getName().equals(sceneBean.getName())) {
                                isContains = true;
                                deleteCloudTypeSceneBean(sceneBean);
                                break;
                            }
                        }

                        if (!isContains) {
                            processFinalSuccessIncludeForce();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On a list error the timer stays in the database, and the listener gets
                        // the lists it has so far.
                        Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                        if (listener != null) {
                            listener.onResult(successLists, failList, "");
                        }
                    }
                });
    }

    /**
     * Normal-entry scene delete; failure reports the lists and keeps the local timer.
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
     * Offline variant: no cloud scene step, and the same handling on failure.
     */
    private void processOffLineResult() {
        if (failList.size() > 0) {
            addDispose(TimerRepository.getInstance().createOrUpdate(timerEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(gatewayEntity -> {
                        if (listener != null) {
                            listener.onResult(successLists, failList, "");
                        }
                    }));
        } else {
            processFinalSuccessIncludeForce();
        }
    }

    /**
     * Deletes the timer row first, then strips its tid from the devices (device entry) or groups
     * (group entry) and saves them. Only after that save does it notify forceListener if forced,
     * else listener, and the gateway listener whenever it is set.
     */
    private void processFinalSuccessIncludeForce() {
        addDispose(TimerRepository.getInstance().delete(timerEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(gatewayEntity -> {
                    if (isDeviceType) {
                        // Devices already handled in requestUploadSchedule no longer hold the tid,
                        // so for them both checks find nothing. Those not handled there, as under
                        // force or the gateway entry, are cleaned here.
                        for (DeviceEntity deviceEntity : needResetList) {
                            if (deviceEntity.getTimerId().contains(timerEntity.getTid())) {
                                deviceEntity.getTimerId().remove(Integer.valueOf(timerEntity.getTid()));
                            }
                            for (TimerItemState timerItemState : deviceEntity.getTimerItems()) {
                                if (timerItemState.tid == timerEntity.getTid()) {
                                    deviceEntity.getTimerItems().remove(timerItemState);
                                    break;
                                }
                            }
                        }

                        //设备入口
                        addDispose(DeviceRepository.getInstance().createOrUpdateList(needResetList)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(deviceEntityList -> {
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
                        //组入口
                        for (GroupEntity groupEntity : needResetGroups) {
                            if (groupEntity.getTimerId().contains(timerEntity.getTid())) {
                                groupEntity.getTimerId().remove(Integer.valueOf(timerEntity.getTid()));
                            }
                            for (TimerItemState timerItemState : groupEntity.getTimerItems()) {
                                if (timerItemState.tid == timerEntity.getTid()) {
                                    groupEntity.getTimerItems().remove(timerItemState);
                                    break;
                                }
                            }
                        }

                        addDispose(GroupRepository.getInstance().createOrUpdateList(needResetGroups)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(groupEntityList -> {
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
     * Runs the final cleanup without looking at the per-device results. Offline it deletes locally
     * at once; online it first removes the cloud scene, and a scene error reaches forceListener
     * and stops the local delete.
     */
    public void force(OperationListener _forceListener) {
        forceListener = _forceListener;
        isClickForce = true;
        if (GlobalBean.offLineMode) {
            processFinalSuccessIncludeForce();
        } else {
            requestCloudSceneList();
        }
    }

    /**
     * Records the in-flight device as failed once, then reports it as progress.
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
     * Records the in-flight device as reset once, then reports it as progress.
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
