/*
 * onSuccess takes nothing, while onFail carries the failed DeviceEntity list with two error code
 * strings.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface OperationAddGroupListener {
    void onSuccess();

    void onFail(List<DeviceEntity> failDeviceList, String errorCodeScreen, String initialErrorCode);
}
