/*
 * onResult receives a list of failed DeviceEntity objects, and onFail receives two error code
 * strings.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface DropDeviceListener {
    void onResult(List<DeviceEntity> failDeviceList);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
