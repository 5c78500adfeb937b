/*
 * Applies an edited gateway-type schedule as a chain of callbacks, each stage starting only after
 * the one before it succeeds. If the name changed, it first finds the cloud scene carrying the old
 * name and renames it. It then strips this schedule's sid from the old devices, group and scene,
 * saves the old and new records on an io thread, and uploads the schedule. Only a successful
 * upload leads to the schedule row being saved. A failed upload goes to resetOldEntityStatus,
 * which strips the new links and restores the snapshot by oldType before reporting the upload
 * error. A failed cloud call or save stops the chain and calls onFail.
 */
package com.galnorex.mesh.managers.add.schedule;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.ScheduleUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:schedule网关类型操作类
 */
public class ScheduleAddGatewayTypeManager extends RxBusBaseManager {
    /**
     * Receives the outcome of the chain; null is allowed, and then outcomes are dropped.
     */
    private OperationListener gatewayListener;
    /**
     * Edited schedule: its sid decides which links are stripped, and its name becomes the new
     * cloud scene name.
     */
    private ScheduleEntity scheduleEntity;
    /**
     * Holds the old and new target sets, plus the tempDeviceGroupScene snapshot that
     * resetOldEntityStatus writes back.
     */
    private ScheduleTotalBean scheduleTotalBean;
    private int oldType = 0;
    private boolean isModifyTime = false;

    /**
     * The name check decides whether the cloud is touched before any local change; both routes go
     * on to clearOldStatusAndSaveNewStatus unless a cloud call fails.
     */
    public void startAddGatewayType(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean, OperationListener listener) {
        this.gatewayListener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;
        this.oldType = scheduleTotalBean.oldDeviceType;// 0 是Gateway, 1 是 dev, 2 是 group, 3 是 scene
        this.isModifyTime = scheduleTotalBean.isModifyTime();
        Log.e(TAG, "startAdd: 是否修改了时间 = " + isModifyTime);
        Log.e(TAG, "startAdd: 原来的类型是 = " + oldType);
        //检测是否修改了SchedultEntity的name
        if (scheduleTotalBean.isModifyName()) {
            //需要上传网关, 走一遍云端场景List,找出名字对应那个修改
            requestCloudSceneList();
        } else {
            //没有修改名字，就只需要处理旧实体中的数据
            clearOldStatusAndSaveNewStatus();
        }
    }

    //走一遍场景列表，找出名字对应的那个修改就可以
    private void requestCloudSceneList() {
        // Lists every scene of the home held in NortazoManager.homeID; no local record has changed
        // yet, so an error here only has to be reported.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                boolean isFind = false;
                for (SceneBean bean : result) {
                    // Matching is by exact name against oldName, and the first match wins: with
                    // scenes named A, B, A and oldName A, only the first A is renamed.
                    if (scheduleTotalBean.oldName.equals(bean.getName())) {
                        //包含了该场景
                        isFind = true;
                        requestRenameCloudName(bean);
                        break;
                    }
                }
                // No cloud scene carries the old name, so there is nothing to rename and the edit
                // continues locally as if the name had stayed the same.
                if (!isFind) {
                    //云端找不到该场景，直接走本地保存流程
                    clearOldStatusAndSaveNewStatus();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The code and message passed to onFail come straight from the SDK callback.
                Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                //请求获取场景列表失败
                if (gatewayListener != null) {
                    gatewayListener.onFail(errorCode, errorMessage);
                }
            }
        });
    }

    private void requestRenameCloudName(SceneBean sceneBean) {
        // The new name is written into the fetched bean, so modifyScene sends that scene with only
        // its name replaced.
        sceneBean.setName(scheduleEntity.getName());
        // The scene instance is bound to the fetched scene's id; local work starts only in
        // onSuccess, so a failed rename leaves local records untouched.
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                Log.e(TAG, "onSuccess: 修改名字成功");
                clearOldStatusAndSaveNewStatus();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 修改名字失败, msg = " + errorMessage);
                if (gatewayListener != null) {
                    gatewayListener.onFail(errorCode, errorMessage);
                }
            }
        });

    }

    /**
     * Last stage of the forward path, reached only from the success handler of
     * clearOldStatusAndSaveNewStatus, after all records are saved.
     */
    private void requestUploadSchedule() {
        ScheduleUploadManager uploadManager = new ScheduleUploadManager(null);
        // This manager writes the schedule row only after a successful upload, so a failed upload
        // leaves no schedule row written here, and resetOldEntityStatus handles the records
        // already saved.
        uploadManager.startUpload(scheduleEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 网关版上传成功");
                // createOrUpdate runs on the io scheduler and the listener is called on the main
                // thread; a save error reports an empty code with the throwable's message.
                addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            if (gatewayListener != null) {
                                gatewayListener.onSuccess();
                            }
                        }, throwable -> {
                            Log.e(TAG, "onSuccess: 保存Schedule失败, msg = " + throwable.getMessage());
                            if (gatewayListener != null) {
                                gatewayListener.onFail("", throwable.getMessage());
                            }
                        }));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onSuccess: 网关版上传失败， msg = " + msg);
                // The upload's own code and message are handed through the rollback, so the
                // listener learns why the upload failed, not how the rollback went.
                resetOldEntityStatus(code, msg);
            }
        });
    }

    /**
     * 清除状态并且重新保存新的状态，这里包括如果是仅仅修改时间的情况。这种情况仅仅需要把旧的实体中Schedule关联数据删除掉就可以
     */
    private void clearOldStatusAndSaveNewStatus() {
        //1,先把旧的DeviceEntity, groupEntity, sceneEntity里面属于当前schedulesid对应的ScheduleState实体删除掉，包含内存
        //2，存储旧的和新的实体
        //3，再把新的实体传递给Schedule上传类

        for (DeviceEntity oldEntity : scheduleTotalBean.oldDeviceGroupScene.deviceEntities) {
            // The loops walk copies and remove from the live lists, since removing from a list
            // while iterating over that same list would break the iteration.
            List<ScheduleItemState> tempStateEntity = new ArrayList<>(oldEntity.getScheduleItems());
            List<Integer> scheduleIds = new ArrayList<>(oldEntity.getScheduleId());
            for (ScheduleItemState itemState : tempStateEntity) {
                if (itemState.sid == scheduleEntity.getSid()) {
                    oldEntity.getScheduleItems().remove(itemState);
                }
            }
            for (Integer scheduleId : scheduleIds) {
                if (scheduleId.intValue() == scheduleEntity.getSid()) {
                    // scheduleId is an Integer, so this calls remove(Object) and deletes a value,
                    // not an index: with sid 7 and ids [3, 7, 7], each of the two matches removes
                    // one 7, leaving [3].
                    oldEntity.getScheduleId().remove(scheduleId);
                }
            }
        }

        // Only the first group is stripped and later saved; any further entries in groupEntities
        // are left as they are.
        if (scheduleTotalBean.oldDeviceGroupScene.groupEntities.size() > 0) {
            List<ScheduleItemState> tempStateEntity = new ArrayList<>(scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0).getScheduleItems());
            List<Integer> scheduleIds = new ArrayList<>(scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0).getScheduleId());
            for (ScheduleItemState itemState : tempStateEntity) {
                if (itemState.sid == scheduleEntity.getSid()) {
                    scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0).getScheduleItems().remove(itemState);
                }
            }

            for (Integer scheduleId : scheduleIds) {
                if (scheduleId.intValue() == scheduleEntity.getSid()) {
                    scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0).getScheduleId().remove(scheduleId);
                }
            }
        }

        // As with groups, only the first scene entry is stripped and saved.
        if (scheduleTotalBean.oldDeviceGroupScene.sceneEntities.size() > 0) {
            List<ScheduleItemState> tempStateEntity = new ArrayList<>(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getScheduleItems());
            List<Integer> scheduleIds = new ArrayList<>(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getScheduleId());
            for (ScheduleItemState itemState : tempStateEntity) {
                if (itemState.sid == scheduleEntity.getSid()) {
                    scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getScheduleItems().remove(itemState);
                }
            }
            for (Integer scheduleId : scheduleIds) {
                if (scheduleId.intValue() == scheduleEntity.getSid()) {
                    scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0).getScheduleId().remove(scheduleId);
                }
            }
        }

        // The single "ui" item only drives the doOnNext steps, which run one after another on the
        // io thread: old devices, group and scene first, then the new ones, so the new versions
        // are written last.
        addDispose(Observable.just("ui")
                .subscribeOn(Schedulers.io())
                .doOnNext(o -> {
                    //存储删除State后的DeviceEntity
                    if (scheduleTotalBean.oldDeviceGroupScene.deviceEntities.size() > 0) {
                        // The Sync repository calls block inside each step; if one throws, the
                        // later steps are skipped and the error handler runs, while writes already
                        // done stay saved.
                        DeviceRepository.getInstance().createOrUpdateListSync(scheduleTotalBean.oldDeviceGroupScene.deviceEntities);
                    }
                })
                .doOnNext(o -> {
                    //保存删除State后的GroupEntity
                    if (scheduleTotalBean.oldDeviceGroupScene.groupEntities.size() > 0) {
                        GroupRepository.getInstance().createOrUpdateSync(scheduleTotalBean.oldDeviceGroupScene.groupEntities.get(0));
                    }
                })
                .doOnNext(o -> {
                    //保存删除State后的SceneEntity
                    if (scheduleTotalBean.oldDeviceGroupScene.sceneEntities.size() > 0) {
                        SceneRepository.getInstance().createOrUpdateSynchronized(scheduleTotalBean.oldDeviceGroupScene.sceneEntities.get(0));
                    }
                })
                .doOnNext(o -> {
                    //保存修改后的deviceEntity
                    if (scheduleTotalBean.deviceGroupScene.deviceEntities.size() > 0) {
                        DeviceRepository.getInstance().createOrUpdateListSync(scheduleTotalBean.deviceGroupScene.deviceEntities);
                    }
                })
                .doOnNext(o -> {
                    //保存修改的groupEntity
                    if (scheduleTotalBean.deviceGroupScene.groupEntities.size() > 0) {
                        GroupRepository.getInstance().createOrUpdateSync(scheduleTotalBean.deviceGroupScene.groupEntities.get(0));
                    }
                })
                .doOnNext(o -> {
                    //保存修改后的sceneEntity
                    if (scheduleTotalBean.deviceGroupScene.sceneEntities.size() > 0) {
                        SceneRepository.getInstance().createOrUpdateSynchronized(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The upload starts on the main thread, and only after every save step has
                    // finished without error.
                    requestUploadSchedule();
                }, throwable -> {
                    // A save failure reports an empty code, and the upload is never attempted.
                    Log.e(TAG, "clearOldStatusAndSaveNewStatus: 保存失败, msg = " + throwable.getMessage());
                    if (gatewayListener != null) {
                        gatewayListener.onFail("", throwable.getMessage());
                    }
                }));
    }

    /**
     * 当操作不能成功后，必须重置旧的Entity状态恢复吧旧的状态全部抹掉。
     *
     * @param code
     * @param msg
     */
    private void resetOldEntityStatus(String code, String msg) {
        // Each branch first strips this sid from the new device entities and saves them. Types 1
        // to 3 then write back the snapshot kept in tempDeviceGroupScene. onFail fires only after
        // those saves finish or one of them fails. An oldType outside 0 to 3 reports nothing to the listener.
        if (oldType == 1) {
            //存储修改后的ScheduleItemState再次删除，存储修改后的deviceentity
            for (DeviceEntity oldEntity : scheduleTotalBean.deviceGroupScene.deviceEntities) {
                // Same copy-then-remove strip as in clearOldStatusAndSaveNewStatus, but applied to
                // the new device set, removing this sid from the devices the edit targeted.
                List<ScheduleItemState> tempStateEntity = new ArrayList<>(oldEntity.getScheduleItems());
                List<Integer> scheduleIds = new ArrayList<>(oldEntity.getScheduleId());
                for (ScheduleItemState itemState : tempStateEntity) {
                    if (itemState.sid == scheduleEntity.getSid()) {
                        oldEntity.getScheduleItems().remove(itemState);
                    }
                }
                for (Integer scheduleId : scheduleIds) {
                    if (scheduleId.intValue() == scheduleEntity.getSid()) {
                        oldEntity.getScheduleId().remove(scheduleId);
                    }
                }
            }

            // The snapshot devices are written after the stripped new ones, so for a device in
            // both sets the snapshot version is the last write; both callbacks report the upload
            // failure, so the rollback outcome never reaches the listener.
            addDispose(DeviceRepository.getInstance().createOrUpdateList(scheduleTotalBean.deviceGroupScene.deviceEntities)
                    .subscribeOn(Schedulers.io())
                    .flatMap(list -> DeviceRepository.getInstance().createOrUpdateList(scheduleTotalBean.tempDeviceGroupScene.deviceEntities))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entities -> {
                        if (gatewayListener != null) {
                            gatewayListener.onFail(code, msg);
                        }
                    }, throwable -> {
                        if (gatewayListener != null) {
                            gatewayListener.onFail(code, msg);
                        }
                    }));
        } else if (oldType == 2) {
            //原来是组,因为新修改所以要设备走一遍，组存储新的。这种方式都要用老的恢复
            //1，把新的DeviceEntity里面的属于当前schedulesid对应的ScheduleState实体删除掉，包含ScheduleID,ScheduleItems
            //2，存储DeviceEntity更新
            //3，存储被关联的GroupEntity到旧的关联编号中
            for (DeviceEntity oldEntity : scheduleTotalBean.deviceGroupScene.deviceEntities) {
                List<ScheduleItemState> tempStateEntity = new ArrayList<>(oldEntity.getScheduleItems());
                List<Integer> scheduleIds = new ArrayList<>(oldEntity.getScheduleId());
                for (ScheduleItemState itemState : tempStateEntity) {
                    if (itemState.sid == scheduleEntity.getSid()) {
                        oldEntity.getScheduleItems().remove(itemState);
                    }
                }
                for (Integer scheduleId : scheduleIds) {
                    if (scheduleId.intValue() == scheduleEntity.getSid()) {
                        oldEntity.getScheduleId().remove(scheduleId);
                    }
                }
            }

            addDispose(DeviceRepository.getInstance().createOrUpdateList(scheduleTotalBean.deviceGroupScene.deviceEntities)
                    .subscribeOn(Schedulers.io())
                    .flatMap(list -> GroupRepository.getInstance().createOrUpdate(scheduleTotalBean.tempDeviceGroupScene.groupEntities.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entities -> {
                        if (gatewayListener != null) {
                            gatewayListener.onFail(code, msg);
                        }
                    }, throwable -> {
                        if (gatewayListener != null) {
                            gatewayListener.onFail(code, msg);
                        }
                    }));

        } else if (oldType == 3) {
            //原来是场景，因为新修改所以要设备走一遍，场景存储新的。这种方式都要用老的恢复
            //1，把新的DeviceEntity里面的属于当前schedulesid对应的ScheduleState实体删除掉，包含ScheduleID,ScheduleItems
            //2，存储DeviceEntity更新
            //3，存储被关联的SceneEntity到旧的关联编号中

            for (DeviceEntity oldEntity : scheduleTotalBean.deviceGroupScene.deviceEntities) {
                List<ScheduleItemState> tempStateEntity = new ArrayList<>(oldEntity.getScheduleItems());
                List<Integer> scheduleIds = new ArrayList<>(oldEntity.getScheduleId());
                for (ScheduleItemState itemState : tempStateEntity) {
                    if (itemState.sid == scheduleEntity.getSid()) {
                        oldEntity.getScheduleItems().remove(itemState);
                    }
                }
                for (Integer scheduleId : scheduleIds) {
                    if (scheduleId.intValue() == scheduleEntity.getSid()) {
                        oldEntity.getScheduleId().remove(scheduleId);
                    }
                }
            }

            addDispose(DeviceRepository.getInstance().createOrUpdateList(scheduleTotalBean.deviceGroupScene.deviceEntities)
                    .subscribeOn(Schedulers.io())
                    .flatMap(list -> SceneRepository.getInstance().createOrUpdate(scheduleTotalBean.tempDeviceGroupScene.sceneEntities.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entities -> {
                        if (gatewayListener != null) {
                            gatewayListener.onFail(code, msg);
                        }
                    }, throwable -> {
                        if (gatewayListener != null) {
                            gatewayListener.onFail(code, msg);
                        }
                    }));
        } else if (oldType == 0) {
            //原来是网关，先把当前的实体修改前之前的新修改的删除再重新存
            for (DeviceEntity oldEntity : scheduleTotalBean.deviceGroupScene.deviceEntities) {
                List<ScheduleItemState> tempStateEntity = new ArrayList<>(oldEntity.getScheduleItems());
                List<Integer> scheduleIds = new ArrayList<>(oldEntity.getScheduleId());
                for (ScheduleItemState itemState : tempStateEntity) {
                    if (itemState.sid == scheduleEntity.getSid()) {
                        oldEntity.getScheduleItems().remove(itemState);
                    }
                }

                for (Integer scheduleId : scheduleIds) {
                    if (scheduleId.intValue() == scheduleEntity.getSid()) {
                        oldEntity.getScheduleId().remove(scheduleId);
                    }
                }
            }

            // For a schedule that was gateway type before, only the stripped new devices are
            // saved; nothing from tempDeviceGroupScene is written back.
            addDispose(DeviceRepository.getInstance().createOrUpdateList(scheduleTotalBean.deviceGroupScene.deviceEntities)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entities -> {
                        if (gatewayListener != null) {
                            gatewayListener.onFail(code, msg);
                        }
                    }, throwable -> {
                        if (gatewayListener != null) {
                            gatewayListener.onFail(code, msg);
                        }
                    }));
        }
    }
}
