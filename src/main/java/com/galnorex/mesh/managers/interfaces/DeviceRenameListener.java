/*
 * Rename callback: onSuccess receives a DeviceEntity, and onFail receives two error code strings.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

public interface DeviceRenameListener {
    void onSuccess(DeviceEntity deviceEntity);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
