/*
 * Success and failure progress callbacks for each device, a no-argument onSuccess, and an onFail
 * carrying the failed DeviceEntity list with two error code strings.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface OperationDeleteRoomListener {
    void onSuccess();

    void onFail(List<DeviceEntity> failDeviceList, String errorCodeScreen, String initialErrorCode);

    void onFailProgress(DeviceEntity deviceEntity);

    void onSuccessProgress(DeviceEntity deviceEntity);
}
