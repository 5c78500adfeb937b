/*
 * Success and failure progress callbacks for each device and onResult with the success and fail
 * lists, plus an onFail that takes two error code strings.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface OperationAddTimerListener {
    void onFail(String errorCodeScreen, String initialErrorCode);

    void onFailProgress(DeviceEntity deviceEntity);

    void onSuccessProgress(DeviceEntity deviceEntity);

    void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList);
}
