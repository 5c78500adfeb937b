/*
 * Success and failure progress callbacks for each device, plus onResult with the success and fail
 * lists, where failure text arrives as a single failMsg string.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface OperationDeleteScheduleListener {
    void onFailProgress(DeviceEntity deviceEntity);

    void onSuccessProgress(DeviceEntity deviceEntity);

    void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList, String failMsg);
}
