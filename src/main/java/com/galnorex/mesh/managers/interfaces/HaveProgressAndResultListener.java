/*
 * Multi-device callback with success and failure progress methods for each DeviceEntity, plus
 * onResult carrying two error codes and the success and fail lists.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface HaveProgressAndResultListener {
    void onFailProgress(DeviceEntity deviceEntity);

    void onSuccessProgress(DeviceEntity deviceEntity);

    void onResult(String errorCodeScreen, String initialErrorCode, List<DeviceEntity> successList, List<DeviceEntity> failList);
}
