/*
 * Applies one heartbeat period to a list of devices one at a time, then records it on a group.
 * processAllEntry takes the head of the queue and runs a HeartbeatPeriodSendCommandByBleManager
 * for it. Either callback records the outcome and recurses until the queue is empty. onLocalResult
 * then uploads and saves the group only if some device succeeded, and hands both lists to the
 * listener. setGroupEntity must be called before startEdit, because groupEntity is dereferenced in
 * that case.
 */
package com.galnorex.mesh.managers.edit.device.heartbeat;

import android.util.Log;

import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.GroupPropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 发送心跳周期
 */
public class EditHeartbeatPeriodLogicEntryManager extends RxBusBaseManager {

    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    private HaveProgressAndResultListener listener;
    private DeviceEntity currentEntity;

    /**
     * 错误码
     */
    private String errCode = "";
    /**
     * 错误消息
     */
    private String errMsg = "";

    private GroupEntity groupEntity;
    private int period;

    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();


    public void startEdit(List<DeviceEntity> deviceEntities, int period, HaveProgressAndResultListener listener) {
        this.deviceEntities.addAll(deviceEntities);
        this.listener = listener;
        this.period = period;
        processAllEntry();
    }

    public void setGroupEntity(GroupEntity groupEntity){
        this.groupEntity = groupEntity;
    }

    private void processAllEntry() {
        if (deviceEntities.size() > 0) {
            // The callbacks read currentEntity again, and it still names this device, because the
            // next removal only happens once a callback calls processAllEntry.
            currentEntity = deviceEntities.remove(0);
            HeartbeatPeriodSendCommandByBleManager periodSendCommandByBleManager = new HeartbeatPeriodSendCommandByBleManager();
            periodSendCommandByBleManager.startConfig(currentEntity, period, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "" + currentEntity.getName());
                    onLocalSuccessProgress(currentEntity);
                    processAllEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, currentEntity.getName() + "" + msg);
                    onLocalFailProgress(currentEntity);
                    processAllEntry();
                }
            });
        } else {
            // An empty input list reaches this branch at once, so the listener gets empty lists
            // and no upload runs.
            onLocalResult();
        }
    }

    private void onLocalResult() {
        unRegisterBus();
        // The group changes only if some device accepted the period; for example, 2 of 3 devices
        // succeeding still updates and uploads the group.
        if(mSuccessList.size() > 0){
            groupEntity.setHeartbeat(period);
            Log.e(TAG, "" + period);
            GroupPropertyUploadManager groupEntityManager = new GroupPropertyUploadManager();
            groupEntityManager.startUpload(groupEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "");
                    // After the upload succeeds, the local save runs on the io scheduler. The
                    // listener is called on the main thread only after that save emits, and
                    // addDispose keeps the subscription.
                    addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(groupEntity1 -> {
                                if (listener != null) {
                                    listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                                }
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "" + msg);
                    // Upload errors are the only source of errCode and errMsg here; device
                    // failures show up only in mFailList.
                    errCode = code;
                    errMsg = msg;
                    if (listener != null) {
                        listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onResult(errCode, errMsg, mSuccessList, mFailList);
            }
        }
    }

    private void onLocalFailProgress(DeviceEntity entity){
        // A device that appears twice in the input is listed once, but onFailProgress is still
        // called for each attempt.
        if(!mFailList.contains(entity)){
            mFailList.add(entity);
        }
        if(listener != null){
            listener.onFailProgress(entity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity entity){
        if(!mSuccessList.contains(entity)){
            mSuccessList.add(entity);
        }
        if(listener != null){
            listener.onSuccessProgress(entity);
        }
    }
}
