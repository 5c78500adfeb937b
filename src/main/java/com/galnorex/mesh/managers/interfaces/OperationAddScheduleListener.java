/*
 * Success and failure progress callbacks for each device, plus onResult with both lists; unlike
 * several similar listeners, it has no error-code method.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface OperationAddScheduleListener {
    void onFailProgress(DeviceEntity deviceEntity);

    void onSuccessProgress(DeviceEntity deviceEntity);

    void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList);
}
