/*
 * Adds a timer to one device, or moves an edited timer onto one, as a chain of callbacks that
 * never blocks the caller. In edit mode it first sends remove commands, one device at a time, to
 * the old device or to the other members of the old group. It then strips the timer from the old
 * device or group row, saves the timer and rewrites the new device's timer item with the selected
 * channels. When online it uploads the timer with retries, and a final upload failure rolls back
 * the new device and sends it a remove command before the error is reported. The queue, both
 * result lists, isOldDeviceType and the error fields are instance state shared by every step, and
 * nothing here clears the lists or resets isOldDeviceType between calls.
 */
package com.galnorex.mesh.managers.add.timer.device;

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
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * description : 添加Timer时-设备方式
 */
public class TimerAddDeviceLocalManager extends RxBusBaseManager {

    /**
     * Optional receiver of progress and results; every use is null-checked, so a null listener
     * only silences the callbacks.
     */
    private OperationAddTimerListener listener;

    /**
     * Timer being added or edited; its tid picks which timer items are reset, removed or
     * rewritten, and isAddTimerMode chooses the add or edit path at several steps.
     */
    private TimerEntity timerEntity;

    /**
     * Edit-screen state: the new device, the old device or old group for edit mode, and the
     * channel flags written into the new timer item and reused for the rollback channel list.
     */
    private TimerEditItemUiBean editItemUiBean;

    // 需要清除这个TID的列表
    private List<DeviceEntity> needResetList = new ArrayList<>();

    /**
     * Devices whose reset or rollback failed, kept once each by onLocalFailProgress and handed to
     * onResult.
     */
    private List<DeviceEntity> failList = new ArrayList<>();

    /**
     * Devices that were reset or that received the timer; handed to onResult along with failList.
     */
    private List<DeviceEntity> successList = new ArrayList<>();

    /**
     * 原来的设备属于单个设备还是属于组
     */
    private boolean isOldDeviceType = true;


    /**
     * Upload error from the final failed attempt, kept so it can be reported after the
     * asynchronous rollback remove finishes.
     */
    private String errCode = "";


    /**
     * Paired with errCode; both start empty and are set only on the final upload failure.
     */
    private String errMsg = "";


    public TimerAddDeviceLocalManager() {
    }


    /**
     * Entry point: stores the inputs in fields that every later step reads, then starts the chain;
     * the outcome arrives only through listener callbacks, never as a return value.
     */
    public void startAdd(TimerEntity timerEntity,
                         TimerEditItemUiBean timerEditItemUiBean,
                         OperationAddTimerListener listener) {
        this.listener = listener;
        this.timerEntity = timerEntity;
        this.editItemUiBean = timerEditItemUiBean;
        // 找出所有要清除这个TID的设备
        initNeedResetList();
    }


    /**
     * 添加模式直接添加；编辑模式下如果设备变了，则先清除原来设备上的这个Timer，
     * 如果原来属于分组，则清除组内其他设备上的这个Timer，再加到新的设备上
     */
    private void initNeedResetList() {
        // Add mode has no old device or group to clean up, so it goes straight to the saving steps
        // and needResetList stays empty.
        if (timerEntity.isAddTimerMode()) {
            startLocalSendAddCommand();
        } else if (editItemUiBean.oldDeviceEntity != null && editItemUiBean.deviceEntity.getDid() != editItemUiBean.oldDeviceEntity.getDid()) {
            // 新设备与原来的设备不同
            needResetList.add(editItemUiBean.oldDeviceEntity);
            // The queue holds just the old device; its reset runs before anything is saved, and a
            // failed reset ends the run without adding the timer.
            processResetDeviceAllEntry();
        } else if (editItemUiBean.oldGroupEntity != null) {
            // 原来的Timer属于分组
            isOldDeviceType = false;
            // The group lookup is asynchronous, so the reset starts only inside its callback;
            // isOldDeviceType is set beforehand because the remove step and
            // resetOldEntityTimerItemState both read it.
            addDispose(
                    DeviceRepository.getInstance()
                            .getByGid(editItemUiBean.oldGroupEntity.getGid())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(deviceEntities -> {
                                for (DeviceEntity iterator : deviceEntities){
                                    // The new device is skipped because its item is replaced later
                                    // rather than removed by command. Example: members with dids
                                    // 5, 7 and 9 and new device 7 queue 5 and 9.
                                    if (iterator.getDid() != editItemUiBean.deviceEntity.getDid()) {
                                        needResetList.add(iterator);
                                    }
                                }
                                processResetDeviceAllEntry();
                            })
            );
        } else {
            // Neither a changed old device nor an old group: the queue is empty, so processing
            // goes straight to the add steps.
            processResetDeviceAllEntry();
        }
    }


    /**
     * Drains needResetList one device per call; each successful remove calls back in here, so
     * commands go out strictly in sequence, and an empty list moves on to the add steps.
     */
    private void processResetDeviceAllEntry() {
        if (needResetList.size() > 0) {
            // Taking from the head leaves the list holding only the work still to do; a device
            // taken here is never retried.
            DeviceEntity deviceEntity = needResetList.remove(0);
            startLocalSendRemoveCommand(deviceEntity);
        } else {
            // 开始给设备发送添加的命令
            startLocalSendAddCommand();
        }
    }


    /**
     * 按单路或多路的方式，将要重置的Timer清除
     */
    private void startLocalSendRemoveCommand(DeviceEntity deviceEntity) {
        // FAN, PPT and devices passing isT3DimerSwitch take a per-channel remove; every other type
        // takes the plain remove.
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (productType == ProductType.FAN || productType == ProductType.PPT || isT3DimerSwitch(deviceEntity)) {
            List<Integer> channelList = new ArrayList<>();
            // Channels come from the timer item stored on the old device, or on the old group when
            // the timer belonged to a group.
            if (isOldDeviceType) {
                for (TimerItemState iterator : deviceEntity.getTimerItems()) {
                    if (iterator.tid == timerEntity.getTid()) {
                        // Left and right map to channels 1 and 2, and the panel flags to 1, 2 and
                        // 3, so duplicates can occur: left plus first channel gives [1, 1]. Only
                        // the first item with this tid is read, and with none the list stays
                        // empty.
                        if (iterator.isLeftPowerSelect) channelList.add(1);
                        if (iterator.isRightPowerSelect) channelList.add(2);
                        if (iterator.panelModeData.firstChannelEnabel) channelList.add(1);
                        if (iterator.panelModeData.secondChannelEnabel) channelList.add(2);
                        if (iterator.panelModeData.thirdChannelEnabel) channelList.add(3);
                        break;
                    }
                }
            } else {
                // The group path reads the group's item, so every queued member gets the same
                // channel list.
                for (TimerItemState iterator : editItemUiBean.oldGroupEntity.getTimerItems()) {
                    if (iterator.tid == timerEntity.getTid()) {
                        if (iterator.isLeftPowerSelect) channelList.add(1);
                        if (iterator.isRightPowerSelect) channelList.add(2);
                        if (iterator.panelModeData.firstChannelEnabel) channelList.add(1);
                        if (iterator.panelModeData.secondChannelEnabel) channelList.add(2);
                        if (iterator.panelModeData.thirdChannelEnabel) channelList.add(3);
                        break;
                    }
                }
            }

            // Success reports progress and pulls the next device; failure reports the device and
            // ends the whole run through onLocalFail, so later devices are not reset and the timer
            // is not saved.
            new TimerRemoveMultiSendCommandManager().startRemove(timerEntity.getTid(), deviceEntity, channelList, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置多路成功， name = " + deviceEntity.getName());
                    onLocalSuccessProgress(deviceEntity);
                    processResetDeviceAllEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置多路失败， name = " + deviceEntity.getName());
                    onLocalFailProgress(deviceEntity);
                    onLocalFail(code, msg);
                }
            });

        } else {
            // Same continuation as the multi-channel branch, without a channel list.
            new TimerRemoveNormalSendCommandManager().startRemove(timerEntity.getTid(), deviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置单路成功， name = " + deviceEntity.getName());
                    onLocalSuccessProgress(deviceEntity);
                    processResetDeviceAllEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置单路失败， name = " + deviceEntity.getName());
                    onLocalFailProgress(deviceEntity);
                    onLocalFail(code, msg);
                }
            });
        }
    }


    /*
     * ======================================================= 本地添加
     * =======================================================
     */


    private void startLocalSendAddCommand() {
        Log.e(TAG, "startLocalSendAddCommand: 开始给设备添加Timer命令");
        // Moves on to the database steps in order: the old device or group first, then the timer
        // and the new device.
        resetOldEntityTimerItemState();
    }


    /**
     * 重置原来的设备
     */
    private void resetOldEntityTimerItemState() {
        // Add mode leaves every old device and group row untouched; only the timer and the new
        // device are written.
        if (timerEntity.isAddTimerMode()) {
            saveLocalDeviceAndTimerEntity(); // add模式，则不需要修改旧任务中的组&设备
        } else {
            if (isOldDeviceType) {
                // No old device, or the same did, means there is no other device to take the
                // timer off. Its item is replaced in saveLocalDeviceAndTimerEntity.
                if (editItemUiBean.oldDeviceEntity == null || editItemUiBean.deviceEntity.getDid() == editItemUiBean.oldDeviceEntity.getDid()) {
                    // 同一个设备，无需要重置
                    saveLocalDeviceAndTimerEntity();
                } else {
                    // 不同的设备，则需要从旧设备中去掉这个Timer
                    if (editItemUiBean.oldDeviceEntity.getTimerId().contains(timerEntity.getTid())) {
                        // remove(Integer) drops the tid by value; passing the raw int would call
                        // remove by index instead.
                        editItemUiBean.oldDeviceEntity.getTimerId().remove(Integer.valueOf(timerEntity.getTid()));
                    }
                    // Only the first item with this tid is removed, then the loop stops.
                    Iterator<TimerItemState> iterator = editItemUiBean.oldDeviceEntity.getTimerItems().iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().tid == timerEntity.getTid()) {
                            iterator.remove();
                            break;
                        }
                    }
                    // Saving the new rows waits for the old device row to be stored, which keeps
                    // the writes in order.
                    addDispose(
                            DeviceRepository.getInstance()
                                    .createOrUpdate(editItemUiBean.oldDeviceEntity)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(deviceEntity -> {
                                        saveLocalDeviceAndTimerEntity();
                                    })
                    );
                }
            } else {
                // 将原来组中的这个Timer去掉
                if (editItemUiBean.oldGroupEntity.getTimerId().contains(timerEntity.getTid())) {
                    // The group branch mirrors the device branch: the tid leaves the group's id
                    // list and its first matching item, and the group row is stored before the new
                    // device is saved.
                    editItemUiBean.oldGroupEntity.getTimerId().remove(Integer.valueOf(timerEntity.getTid()));
                }
                Iterator<TimerItemState> iterator = editItemUiBean.oldGroupEntity.getTimerItems().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().tid == timerEntity.getTid()) {
                        iterator.remove();
                        break;
                    }
                }
                addDispose(
                        GroupRepository.getInstance()
                                .createOrUpdate(editItemUiBean.oldGroupEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(groupEntity -> {
                                    saveLocalDeviceAndTimerEntity();
                                })
                );
            }
        }
    }


    /**
     * 修改设备和Timer
     */
    private void saveLocalDeviceAndTimerEntity() {
        // The timer row is written first; this callback has no observeOn, so the device list edits
        // and the next write start on the io thread, and only the final callback returns to the
        // main thread.
        addDispose(
                TimerRepository.getInstance()
                        .createOrUpdate(timerEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(entity -> {
                            // The contains check keeps the tid in the id list once, even when
                            // editing a timer that is already on this device.
                            if (!editItemUiBean.deviceEntity.getTimerId().contains(timerEntity.getTid())) {
                                editItemUiBean.deviceEntity.getTimerId().add(timerEntity.getTid());
                            }
                            // The first existing item for this tid is dropped and a fresh one
                            // appended, so an edit replaces the entry instead of stacking a second
                            // one.
                            Iterator<TimerItemState> iterator = editItemUiBean.deviceEntity.getTimerItems().iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().tid == timerEntity.getTid()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            // The item joins the list before its fields are set; it is the same
                            // object, so the stored list carries the values assigned below.
                            TimerItemState timerItemState = new TimerItemState();
                            editItemUiBean.deviceEntity.getTimerItems().add(timerItemState);
                            timerItemState.tid = timerEntity.getTid();
                            timerItemState.isLeftPowerSelect = editItemUiBean.isLeftPowerSelect;
                            timerItemState.isRightPowerSelect = editItemUiBean.isRightPowerSelect;
                            if (timerItemState.panelModeData == null) {
                                timerItemState.panelModeData = new PanelModeData();
                            }
                            timerItemState.panelModeData.firstChannelEnabel = editItemUiBean.firstChannelEnabel;
                            timerItemState.panelModeData.secondChannelEnabel = editItemUiBean.secondChannelEnabel;
                            timerItemState.panelModeData.thirdChannelEnabel = editItemUiBean.thirdChannelEnabel;

                            addDispose(
                                    DeviceRepository.getInstance()
                                            .createOrUpdate(editItemUiBean.deviceEntity)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(deviceEntity -> {
                                                // Offline ends here as a success with no upload;
                                                // online sets retryCount before the first upload, so
                                                // each run gets the same number of retries.
                                                if (isOffLine()) {
                                                    // 离线，成功
                                                    onLocalSuccessProgress(deviceEntity);
                                                    onLocalResult();
                                                } else {
                                                    // 在线，需要处理云端Timer
                                                    retryCount = 3;
                                                    // A count of 3 allows three retries after the first
                                                    // failure, four upload attempts in all, because of
                                                    // the post-decrement in onFail.
                                                    requestUploadTimer(deviceEntity);
                                                }
                                            })
                            );
                        })
        );
    }


    /**
     * 处理云端的Timer
     */
    private void requestUploadTimer(final DeviceEntity deviceEntity) {
        // The whole timer entity is uploaded; the device is carried into the callbacks only for
        // the result list and for rollback.
        new TimerUploadManager(null).startUpload(timerEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 处理云端Timer成功");
                // Added directly rather than through onLocalSuccessProgress, so the listener gets
                // no per-device progress for it and the duplicate check is skipped.
                successList.add(deviceEntity);
                onLocalResult();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 处理云端Timer失败，msg = " + msg);
                // Post-decrement: with retryCount 3 the checks see 3, 2 and 1 and retry, then 0
                // fails the test and leaves -1, giving four attempts before rollback.
                if (retryCount-- > 0) {
                    requestUploadTimer(deviceEntity);
                } else {
                    // On the final failure, the timer just added to the device is removed again,
                    // from the device and from its stored row, a timer this add made is deleted,
                    // and the stored error is reported. Any earlier reset queue is discarded.
                    deviceEntity.getTimerId().remove(Integer.valueOf(timerEntity.getTid()));
                    Iterator<TimerItemState> iterator = deviceEntity.getTimerItems().iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().tid == timerEntity.getTid()) {
                            iterator.remove();
                            break;
                        }
                    }
                    // Written synchronously on whichever thread delivers this callback, unlike the
                    // Rx writes earlier in the chain.
                    DeviceRepository.getInstance().createOrUpdateSync(deviceEntity);
                    if (timerEntity.isAddTimerMode()) {
                        // Only a timer created by this add is deleted; in edit mode the timer row,
                        // already overwritten with the new values, stays.
                        TimerRepository.getInstance().deleteBySid(timerEntity.getTid()).blockingFirst();
                    }
                    onLocalFailProgress(deviceEntity);
                    // The error is kept in fields because it is reported only after the
                    // asynchronous rollback command completes.
                    TimerAddDeviceLocalManager.this.errCode = code;
                    TimerAddDeviceLocalManager.this.errMsg = msg;
                    TimerAddDeviceLocalManager.this.needResetList.clear();
                    // The reused queue now holds only the new device, so exactly one rollback
                    // remove is sent.
                    TimerAddDeviceLocalManager.this.needResetList.add(deviceEntity);
                    processResetDeviceAllEntryDueUploadFail();
                }
            }
        });
    }


    /**
     * 云端Timer处理失败后，清除各个本地设备上的Timer
     */
    private void processResetDeviceAllEntryDueUploadFail() {
        // Unlike the normal reset, both outcomes of a remove continue the chain, so the run always
        // ends in onLocalFail with the stored upload error.
        if (needResetList.size() > 0) {
            DeviceEntity deviceEntity = needResetList.remove(0);
            startLocalSendRemoveCommandDueUploadFail(deviceEntity);
        } else {
            // 清除完成，返回失败
            onLocalFail(errCode, errMsg);
        }
    }


    /**
     * 处理云端Timer失败后清除本地设备Timer
     */
    private void startLocalSendRemoveCommandDueUploadFail(DeviceEntity deviceEntity) {
        // Channels come from the edit selection rather than stored items, since the device's item
        // for this tid was already deleted during rollback. Example: isRightPowerSelect and
        // thirdChannelEnabel give [2, 3].
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (productType == ProductType.FAN || productType == ProductType.PPT || isT3DimerSwitch(deviceEntity)) {
            List<Integer> channelList = new ArrayList<>();
            if (editItemUiBean.isLeftPowerSelect) {
                channelList.add(1);
            }
            if (editItemUiBean.isRightPowerSelect) {
                channelList.add(2);
            }
            if (editItemUiBean.firstChannelEnabel) {
                channelList.add(1);
            }
            if (editItemUiBean.secondChannelEnabel) {
                channelList.add(2);
            }
            if (editItemUiBean.thirdChannelEnabel) {
                channelList.add(3);
            }
            new TimerRemoveMultiSendCommandManager().startRemove(timerEntity.getTid(), deviceEntity, channelList, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置多路成功， name = " + deviceEntity.getName());
                    // No progress callback here, since the device was already reported as failed
                    // before the rollback began.
                    processResetDeviceAllEntryDueUploadFail();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置多路失败， name = " + deviceEntity.getName());
                    processResetDeviceAllEntryDueUploadFail();
                }
            });
        } else {
            // Plain remove; either result moves on to the final failure report.
            new TimerRemoveNormalSendCommandManager().startRemove(timerEntity.getTid(), deviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置单路成功， name = " + deviceEntity.getName());
                    processResetDeviceAllEntryDueUploadFail();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置单路失败， name = " + deviceEntity.getName());
                    processResetDeviceAllEntryDueUploadFail();
                }
            });
        }
    }


    /*
     * ==================================== 拆分结果返回
     * ====================================
     */

    private void onLocalFailProgress(DeviceEntity deviceEntity) {
        // The contains check, based on DeviceEntity equality, keeps each device in failList once,
        // but the listener is still called every time.
        if (!failList.contains(deviceEntity)) {
            failList.add(deviceEntity);
        }
        if (listener != null) {
            listener.onFailProgress(deviceEntity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity deviceEntity) {
        // Same rule as failList: listed once, reported to the listener on each call.
        if (!successList.contains(deviceEntity)) {
            successList.add(deviceEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(deviceEntity);
        }
    }

    private void onLocalResult() {
        // Within one run failList is still empty here, because every path that fills it ends in
        // onLocalFail instead; the base class is told before the listener.
        super.onSuccess();
        if (listener != null) {
            listener.onResult(failList, successList);
        }
    }

    private void onLocalFail(String code, String msg) {
        // The listener is notified before the base class, the reverse of the order in
        // onLocalResult.
        if (listener != null) {
            listener.onFail(code, msg);
        }
        super.onFail(code, msg);
    }

}
