/*
 * onSuccess takes no data; onFail carries both the success and fail DeviceEntity lists along with
 * two error code strings.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface OperationSuccessFailListener {
    void onSuccess();

    void onFail(List<DeviceEntity> successList, List<DeviceEntity> failList, String errorCodeScreen, String initialErrorCode);
}
