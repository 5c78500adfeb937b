/*
 * Pushes a timer onto a mesh group, first resetting devices that held the timer before but are
 * outside the new group, then saving locally and uploading to the cloud when online. startAdd
 * loads the new group's devices, and initNeedResetList compares them with the old target (a single
 * device or a group) to fill the reset queue. Reset commands run one device at a time, each
 * success callback starting the next one, and the chain continues through the add queue, cleanup
 * of the old entity, the timer and group saves, and the upload. The queues and lists are instance
 * fields shared by the whole chain, so one instance handles one startAdd call. If the upload keeps
 * failing, the group row is rolled back and devices reset earlier are sent remove commands again
 * before the failure is reported.
 */
package com.galnorex.mesh.managers.add.timer.group;

import android.util.Log;

import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddTimerListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.TimerUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.timer.TimerRemoveMultiSendCommandManager;
import com.galnorex.mesh.managers.remove.timer.TimerRemoveNormalSendCommandManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 首先判断TimerEntity是否是新建的
 * 新建的直接遍历新组的设备
 * 编辑的需要先给原来的设备（不在新组中的）做重置单路或者多路的命令
 * 执行完全部后保存Timer，并且保存GroupEntity，在线时再上传到云端
 */
public class TimerAddGroupLocalManager extends RxBusBaseManager {

    /**
     * Optional receiver of per-device progress and the final outcome; every call on it is
     * null-checked.
     */
    private OperationAddTimerListener listener;
    /**
     * Timer being added or edited; its tid selects the matching TimerItemState in every entity
     * this class touches.
     */
    private TimerEntity timerEntity;
    /**
     * Carries the new groupEntity, the old target (oldDeviceEntity or oldGroupEntity, either may
     * be null) and the current channel selections written into the saved item state.
     */
    private TimerEditItemUiBean editItemUiBean;
    //1. 一个表示需要重置命令的list集合，从原来的设备中获取
    private List<DeviceEntity> needResetList = new ArrayList<>();
    //2. 一个表示处理失败的设备集合
    private List<DeviceEntity> failList = new ArrayList<>();
    //3. 一个表示处理成功的设备集合
    private List<DeviceEntity> successList = new ArrayList<>();
    //4. 一个表示需要执行添加命令的集合
    private List<DeviceEntity> needProcessList = new ArrayList<>();
    //缓存新组的全部设备
    private List<DeviceEntity> newGroupDeviceList = new ArrayList<>();

    //5. 缓存原来的设备是组还是单个设备
    private boolean isOldDeviceType = true;
    //6. 存放失败的错误码
    private String errCode = "";
    //7. 存放失败的错误信息
    private String errMsg = "";

    //开始发送添加命令了
    public void startAdd(TimerEntity timer, TimerEditItemUiBean editItemUiBean, OperationAddTimerListener listener) {
        // The fields must be set before the query below, because every later step of the chain
        // reads them.
        this.listener = listener;
        this.timerEntity = timer;
        this.editItemUiBean = editItemUiBean;
        // The query runs on the io scheduler and delivers on the main thread, so the queues are
        // filled and the chain starts on the main thread.
        addDispose(DeviceRepository.getInstance()
                .getByGid(editItemUiBean.groupEntity.getGid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    // needProcessList is drained by the add phase, so newGroupDeviceList keeps a
                    // separate full copy; the upload-failure path needs it to mark every device in
                    // the group as failed.
                    needProcessList.clear();
                    needProcessList.addAll(deviceEntities);
                    newGroupDeviceList.clear();
                    newGroupDeviceList.addAll(deviceEntities);
                    initNeedResetList();
                }));
    }

    private void initNeedResetList() {
        // Add mode has no old target, so there is nothing to reset and the add phase starts at
        // once.
        if (timerEntity.isAddTimerMode()) {
            //如果是新建模式，直接执行发送添加命令，不用重置
            processSendAddCommandAllEntry();
        } else {
            //如果不是新建模式，看看旧的设备中是不是只有一个设备，如果是组的情况就麻烦点，要看看旧的和新的是不是有交集
            if (editItemUiBean.oldDeviceEntity != null) {
                //旧的设备是一个，直接放入重置缓存，进行重置
                boolean existentOldItemInNewGroup = false;
                //判断一下旧的设备是否在新的列表中存在
                for (DeviceEntity entity : needProcessList) {
                    // Devices are matched by did. If the old single device also belongs to the new
                    // group, it keeps the timer and is not reset.
                    if (entity.getDid() == editItemUiBean.oldDeviceEntity.getDid()) {
                        existentOldItemInNewGroup = true;
                        break;
                    }
                }
                if (existentOldItemInNewGroup) {
                    //如果存在也就是直接执行添加命令就好
                    processSendAddCommandAllEntry();
                } else {
                    // The old device is not in the new group, so it becomes the only entry in the
                    // reset queue.
                    needResetList.add(editItemUiBean.oldDeviceEntity);
                    processResetDeviceAllEntry();
                }
            } else if (editItemUiBean.oldGroupEntity != null) {
                // Recorded so startLocalSendRemoveCommand reads old channel selections from the
                // old group's item state, and resetOldEntityTimerItemState cleans the old group
                // instead of a device.
                isOldDeviceType = false;
                addDispose(DeviceRepository.getInstance()
                        .getByGid(editItemUiBean.oldGroupEntity.getGid())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntities -> {
                            //这里还要对比，如果有重合的话，就不做处理了
                            HashSet<Integer> hashSet = new HashSet<>();
                            // Builds a set of the new group's dids. Example: new dids {1,2,3} and
                            // old group devices with dids {2,4} put only did 4 in the reset queue.
                            for (DeviceEntity entity : needProcessList) {
                                hashSet.add(entity.getDid());
                            }
                            for (DeviceEntity entity : deviceEntities) {
                                if (!hashSet.contains(entity.getDid())) {
                                    needResetList.add(entity);
                                }
                            }
                            processResetDeviceAllEntry();
                        }));
            } else {
                // Edit mode with neither an old device nor an old group: the reset queue is empty,
                // so this goes straight to the add phase or, for an empty group, to the save step.
                processResetDeviceAllEntry();
            }
        }
    }

    private void processResetDeviceAllEntry() {
        // Removing from the front consumes the queue, so each call handles one device and a
        // success callback re-enters here for the next one.
        if (needResetList.size() > 0) {
            //从顶部移除
            DeviceEntity entity = needResetList.remove(0);
            //开始重置本地的单路和多路了
            startLocalSendRemoveCommand(entity);
        } else {
            //从发添加命令开始执行了
            if (needProcessList.size() > 0) {
                // processSendAddCommandAllEntry reaches resetOldEntityTimerItemState once the add
                // queue is empty too, so both branches lead to the same save path.
                processSendAddCommandAllEntry();
            } else {
                //开始执行保存的命令了
                resetOldEntityTimerItemState();
            }
        }
    }

    private void startLocalSendRemoveCommand(DeviceEntity deviceEntity) {
        // Devices that are not FAN, PPT or matched by isT3DimerSwitch get a single-channel remove.
        // The rest get a multi-channel remove limited to the channels the timer used on them.
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (productType != ProductType.FAN && productType != ProductType.PPT && !isT3DimerSwitch(deviceEntity)) {
            //执行单路的重置
            new TimerRemoveNormalSendCommandManager().startRemove(timerEntity.getTid(), deviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置单路成功， name = " + deviceEntity.getName());
                    // Reset devices go into successList, which is the list the upload-failure path
                    // later sends remove commands to again.
                    onLocalSuccessProgress(deviceEntity);
                    processResetDeviceAllEntry();
                }

                @Override
                public void onFail(String errCode, String errMsg) {
                    Log.e(TAG, "onSuccess: 重置单路失败， name = " + deviceEntity.getName());
                    onLocalFailProgress(deviceEntity);
                    // A reset failure ends the chain: remaining resets, the add phase and every
                    // save are skipped, and the listener receives this error.
                    onLocalFail(errCode, errMsg);
                }
            });
        } else {
            // Left and right power map to channels 1 and 2, and panel channels first to third map
            // to 1 to 3. Duplicates are kept, so a state with both left power and the first panel
            // channel set gives [1, 1].
            List<Integer> oldChannelEnabledList = new ArrayList<>();
            // isOldDeviceType is still true here only for an old single device, and the device
            // being reset is then that old device, so its own item states are read.
            if (isOldDeviceType) {
                //遍历老的对象，看手动勾选了哪些路，重置对应的路
                for (TimerItemState timerState : deviceEntity.getTimerItems()) {
                    if (timerState.tid == timerEntity.getTid()) {
                        if (timerState.isLeftPowerSelect) {
                            oldChannelEnabledList.add(1);
                        }
                        if (timerState.isRightPowerSelect) {
                            oldChannelEnabledList.add(2);
                        }
                        if (timerState.panelModeData.firstChannelEnabel) {
                            oldChannelEnabledList.add(1);
                        }
                        if (timerState.panelModeData.secondChannelEnabel) {
                            oldChannelEnabledList.add(2);
                        }
                        if (timerState.panelModeData.thirdChannelEnabel) {
                            oldChannelEnabledList.add(3);
                        }
                        // Only the first item state whose tid matches is used. If none matches,
                        // the list stays empty and is passed on as it is.
                        break;
                    }
                }
            } else {
                //遍历老的对象，看手动勾选了哪些路，重置对应的路
                for (TimerItemState timerState : editItemUiBean.oldGroupEntity.getTimerItems()) {
                    // For an old group the channel selection comes from the group's item state, so
                    // every reset device in that group gets the same channels.
                    if (timerState.tid == timerEntity.getTid()) {
                        if (timerState.isLeftPowerSelect) {
                            oldChannelEnabledList.add(1);
                        }
                        if (timerState.isRightPowerSelect) {
                            oldChannelEnabledList.add(2);
                        }
                        if (timerState.panelModeData.firstChannelEnabel) {
                            oldChannelEnabledList.add(1);
                        }
                        if (timerState.panelModeData.secondChannelEnabel) {
                            oldChannelEnabledList.add(2);
                        }
                        if (timerState.panelModeData.thirdChannelEnabel) {
                            oldChannelEnabledList.add(3);
                        }
                        break;
                    }
                }
            }
            //执行多路的重置
            new TimerRemoveMultiSendCommandManager().startRemove(timerEntity.getTid(), deviceEntity, oldChannelEnabledList, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置多路成功， name = " + deviceEntity.getName());
                    onLocalSuccessProgress(deviceEntity);
                    processResetDeviceAllEntry();
                }

                @Override
                public void onFail(String errCode, String errMsg) {
                    Log.e(TAG, "onSuccess: 重置多路失败， name = " + deviceEntity.getName());
                    onLocalFailProgress(deviceEntity);
                    onLocalFail(errCode, errMsg);
                }
            });
        }
    }

    private void processSendAddCommandAllEntry() {
        if (needProcessList.size() > 0) {
            // Each device is popped and the chain moves on without any per-device callback, so the
            // add phase adds nothing to successList or failList.
            DeviceEntity entity = needProcessList.remove(0);
            startLocalSendAddCommand(entity);
        } else {
            //开始执行保存的命令了
            resetOldEntityTimerItemState();
        }
    }

    private void startLocalSendAddCommand(DeviceEntity entity) {
        // The call below re-enters the queue directly, so the whole add queue is drained in one
        // pass of nested calls on the current thread.
        Log.e(TAG, "startLocalSendAddCommand: 开始给设备添加Timer命令");
        //这里不实际发送命令，直接处理下一个设备
        processSendAddCommandAllEntry();
    }

    private void resetOldEntityTimerItemState() {
        // In add mode there is no old entity to clean up, so only the timer and the new group are
        // saved.
        if (timerEntity.isAddTimerMode()) {
            saveLocalGroupAndTimerEntity();
        } else {
            // This branch covers an old group. When the gids match, the later save replaces the
            // group's item state for this tid, so no separate cleanup is needed.
            if (!isOldDeviceType) {
                //修改模式下，之前的设备是一个组
                if (editItemUiBean.groupEntity.getGid() == editItemUiBean.oldGroupEntity.getGid()) {
                    //组的id相同也说明直接更新新的就好了，不用更改旧的
                    saveLocalGroupAndTimerEntity();
                } else {
                    //移除原来的Timer命令
                    if (editItemUiBean.oldGroupEntity.getTimerId().contains(timerEntity.getTid())) {
                        // The cast makes remove take the tid as an element value rather than as a
                        // list index.
                        editItemUiBean.oldGroupEntity.getTimerId().remove((Integer) timerEntity.getTid());
                    }
                    for (TimerItemState itemState : editItemUiBean.oldGroupEntity.getTimerItems()) {
                        if (itemState.tid == timerEntity.getTid()) {
                            // Breaking right after the removal stops the for-each from touching
                            // the iterator again, which would throw
                            // ConcurrentModificationException.
                            editItemUiBean.oldGroupEntity.getTimerItems().remove(itemState);
                            break;
                        }
                    }
                    // The old group is saved before saveLocalGroupAndTimerEntity starts, so the
                    // timer record is stripped from it before the new group's record is written.
                    addDispose(GroupRepository.getInstance()
                            .createOrUpdate(editItemUiBean.oldGroupEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(groupEntity -> {
                                saveLocalGroupAndTimerEntity();
                            }));
                }
            } else if (editItemUiBean.oldDeviceEntity == null) {
                // Reached in edit mode when there was no old target at all, so nothing old needs
                // cleaning.
                saveLocalGroupAndTimerEntity();
            } else {
                //移除原来的Timer命令
                if (editItemUiBean.oldDeviceEntity.getTimerId().contains(timerEntity.getTid())) {
                    // Also runs when the old device is in the new group: the timer's record moves
                    // from the device to the group either way.
                    editItemUiBean.oldDeviceEntity.getTimerId().remove((Integer) timerEntity.getTid());
                }
                for (TimerItemState itemState : editItemUiBean.oldDeviceEntity.getTimerItems()) {
                    if (itemState.tid == timerEntity.getTid()) {
                        editItemUiBean.oldDeviceEntity.getTimerItems().remove(itemState);
                        break;
                    }
                }
                // The stripped old device row is written first, and the new records are saved only
                // after this write succeeds.
                addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(editItemUiBean.oldDeviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            saveLocalGroupAndTimerEntity();
                        }));
            }
        }
    }

    /**
     * The timer row is written first. The save callback below has no observeOn, so it is not moved
     * to the main thread; only the later group save delivers on the main thread.
     */
    private void saveLocalGroupAndTimerEntity() {
        //保存到本地数据库了
        addDispose(TimerRepository.getInstance()
                .createOrUpdate(timerEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(aLong -> {
                    // Adding the tid only when absent means repeated edits never list the same tid
                    // twice.
                    if (!editItemUiBean.groupEntity.getTimerId().contains(timerEntity.getTid())) {
                        editItemUiBean.groupEntity.getTimerId().add(timerEntity.getTid());
                    }
                    // Any existing item state for this tid is dropped so that exactly one item
                    // state, built fresh from the current selections, is left for it.
                    for (TimerItemState itemState : editItemUiBean.groupEntity.getTimerItems()) {
                        if (itemState.tid == timerEntity.getTid()) {
                            editItemUiBean.groupEntity.getTimerItems().remove(itemState);
                            break;
                        }
                    }
                    TimerItemState timerItemState = new TimerItemState();
                    editItemUiBean.groupEntity.getTimerItems().add(timerItemState);
                    timerItemState.tid = timerEntity.getTid();
                    timerItemState.isLeftPowerSelect = editItemUiBean.isLeftPowerSelect;
                    timerItemState.isRightPowerSelect = editItemUiBean.isRightPowerSelect;
                    // A new TimerItemState may lack panelModeData, so one is created before the
                    // channel flags are written into it.
                    if (timerItemState.panelModeData == null) {
                        timerItemState.panelModeData = new PanelModeData();
                    }
                    timerItemState.panelModeData.firstChannelEnabel = editItemUiBean.firstChannelEnabel;
                    timerItemState.panelModeData.secondChannelEnabel = editItemUiBean.secondChannelEnabel;
                    timerItemState.panelModeData.thirdChannelEnabel = editItemUiBean.thirdChannelEnabel;
                    addDispose(GroupRepository.getInstance()
                            .createOrUpdate(editItemUiBean.groupEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(groupEntity -> {
                                //这里做云端的上传操作了
                                if (isOffLine()) {
                                    //离线模式直接跳过云端的操作
                                    onLocalResult();
                                } else {
                                    // Sets the retry budget for requestUploadTimer. With 3, the
                                    // check in onFail allows three retries, so four uploads in
                                    // total before the rollback.
                                    retryCount = 3;
                                    requestUploadTimer(groupEntity);
                                }
                            }));
                }));
    }

    private void requestUploadTimer(GroupEntity groupEntity) {
        new TimerUploadManager(null).startUpload(timerEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                onLocalResult();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 处理云端Timer失败，msg = " + msg);
                // The post-decrement compares the old value: 3, 2 and 1 retry, and at 0 the
                // rollback runs.
                if (retryCount-- > 0) {
                    requestUploadTimer(groupEntity);
                } else {
                    // The group's stored row drops this timer again, and a timer this add made is
                    // deleted.
                    groupEntity.getTimerId().remove((Integer) timerEntity.getTid());
                    for (TimerItemState itemState : groupEntity.getTimerItems()) {
                        if (itemState.tid == timerEntity.getTid()) {
                            groupEntity.getTimerItems().remove(itemState);
                            break;
                        }
                    }
                    // The group row and the timer deletion are written synchronously and blocking,
                    // so both are done before any remove command goes out.
                    GroupRepository.getInstance().createOrUpdateSync(groupEntity);
                    if (timerEntity.isAddTimerMode()) {
                        TimerRepository.getInstance().deleteBySid(timerEntity.getTid()).blockingFirst();
                    }
                    // Every device in the new group is reported failed, including ones handled in
                    // the add phase; newGroupDeviceList is still complete because only
                    // needProcessList was consumed.
                    for (DeviceEntity entity : newGroupDeviceList) {
                        onLocalFailProgress(entity);
                    }
                    // The upload error is kept in fields so that the final failure reports it
                    // after the extra remove commands, whatever those commands return.
                    errCode = code;
                    errMsg = msg;
                    needResetList.clear();
                    // successList holds the devices reset earlier in this run, so those are the
                    // ones sent remove commands again.
                    needResetList.addAll(successList);
                    processResetDeviceAllEntryDueUploadFail();
                }
            }
        });
    }

    private void processResetDeviceAllEntryDueUploadFail() {
        if (needResetList.size() > 0) {
            // Unlike processResetDeviceAllEntry, this chain goes on after a failed command and
            // reports the stored upload error only once the queue is empty.
            startLocalSendRemoveCommandDueUploadFail(needResetList.remove(0));
        } else {
            onLocalFail(errCode, errMsg);
        }
    }

    private void startLocalSendRemoveCommandDueUploadFail(DeviceEntity deviceEntity) {
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        // The same product split as startLocalSendRemoveCommand, but multi-channel devices get
        // channels from the current editItemUiBean selection instead of from stored item state.
        if (productType != ProductType.FAN && productType != ProductType.PPT && !isT3DimerSwitch(deviceEntity)) {
            //执行单路的重置
            new TimerRemoveNormalSendCommandManager().startRemove(timerEntity.getTid(), deviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置单路成功， name = " + deviceEntity.getName());
                    processResetDeviceAllEntryDueUploadFail();
                }

                @Override
                public void onFail(String errCode, String errMsg) {
                    Log.e(TAG, "onSuccess: 重置单路失败， name = " + deviceEntity.getName());
                    // The errCode and errMsg parameters hide the fields of the same name and are
                    // not used, so the stored upload error is what gets reported in the end.
                    processResetDeviceAllEntryDueUploadFail();
                }
            });
        } else {
            // Same channel mapping as the normal reset: left power and first channel give 1, right
            // power and second channel give 2, third channel gives 3, and duplicates are kept.
            List<Integer> newChannelEnabledList = new ArrayList<>();
            //根据当前勾选的路，重置对应的路
            if (editItemUiBean.isLeftPowerSelect) {
                newChannelEnabledList.add(1);
            }
            if (editItemUiBean.isRightPowerSelect) {
                newChannelEnabledList.add(2);
            }
            if (editItemUiBean.firstChannelEnabel) {
                newChannelEnabledList.add(1);
            }
            if (editItemUiBean.secondChannelEnabel) {
                newChannelEnabledList.add(2);
            }
            if (editItemUiBean.thirdChannelEnabel) {
                newChannelEnabledList.add(3);
            }
            //执行多路的重置
            new TimerRemoveMultiSendCommandManager().startRemove(timerEntity.getTid(), deviceEntity, newChannelEnabledList, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置多路成功， name = " + deviceEntity.getName());
                    processResetDeviceAllEntryDueUploadFail();
                }

                @Override
                public void onFail(String errCode, String errMsg) {
                    Log.e(TAG, "onSuccess: 重置多路失败， name = " + deviceEntity.getName());
                    processResetDeviceAllEntryDueUploadFail();
                }
            });
        }
    }

    private void onLocalFailProgress(DeviceEntity entity) {
        // The contains check keeps failList free of duplicates when a device is reported more than
        // once, for example by a reset failure and then by the upload rollback. The listener is
        // still called each time.
        if (!failList.contains(entity)) {
            failList.add(entity);
        }
        if (listener != null) {
            listener.onFailProgress(entity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity entity) {
        // Deduplicated the same way, so replaying successList after a failed upload sends each
        // device its remove command only once.
        if (!successList.contains(entity)) {
            successList.add(entity);
        }
        if (listener != null) {
            listener.onSuccessProgress(entity);
        }
    }

    private void onLocalResult() {
        if (listener != null) {
            // The listener gets both lists before the base class is told about the success.
            listener.onResult(failList, successList);
        }
        super.onSuccess();
    }

    private void onLocalFail(String errCode, String errMsg) {
        if (listener != null) {
            // Called by a failed reset and after the upload rollback. It notifies the listener,
            // then the base class.
            listener.onFail(errCode, errMsg);
        }
        super.onFail(errCode, errMsg);
    }
}
