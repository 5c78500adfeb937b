/*
 * Applies one pair of heartbeat time-out values, rxTimes and txTimes, to a list of devices in
 * turn. processAllEntry removes the first queued device and runs a
 * HeartbeatTimeoutSendCommandByBleManager for it. From either of that manager's callbacks, it
 * records the result and calls itself again. When the queue is empty, onLocalResult passes the
 * success and failure lists to the listener.
 */
package com.galnorex.mesh.managers.edit.device.heartbeat;

import android.util.Log;

import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 发送心跳超时时间
 */
public class EditHeartbeatTimeoutLogicEntryManager extends RxBusBaseManager {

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

    private int rxTimes;
    private int txTimes;

    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();


    public void startEdit(List<DeviceEntity> deviceEntities, int rxTimes, int txTimes, HaveProgressAndResultListener listener) {
        this.deviceEntities.addAll(deviceEntities);
        this.listener = listener;
        this.rxTimes = rxTimes;
        this.txTimes = txTimes;
        processAllEntry();
    }

    private void processAllEntry() {
        if (deviceEntities.size() > 0) {
            // Devices are handled strictly one after another, since the next one is taken only
            // from inside the previous device's callback.
            currentEntity = deviceEntities.remove(0);
            HeartbeatTimeoutSendCommandByBleManager timeoutSendCommandByBleManager = new HeartbeatTimeoutSendCommandByBleManager();
            timeoutSendCommandByBleManager.startConfig(currentEntity, rxTimes, txTimes, new OperationListener() {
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
            // An empty input list reaches this branch at once and reports two empty lists.
            onLocalResult();
        }
    }

    private void onLocalResult() {
        unRegisterBus();
        // Nothing in this class assigns errCode or errMsg, so the result carries their initial
        // values; per-device failures are reported through mFailList.
        if (listener != null) {
            listener.onResult(errCode, errMsg, mSuccessList, mFailList);
        }
    }

    private void onLocalFailProgress(DeviceEntity entity){
        if(!mFailList.contains(entity)){
            mFailList.add(entity);
        }
        if(listener != null){
            listener.onFailProgress(entity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity entity){
        // A device given twice is listed once here, though onSuccessProgress fires for each run.
        if(!mSuccessList.contains(entity)){
            mSuccessList.add(entity);
        }
        if(listener != null){
            listener.onSuccessProgress(entity);
        }
    }


}
