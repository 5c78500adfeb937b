/*
 * Callback that receives one DeviceEntity through onResult, or two error code strings through
 * onFail.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

public interface OnResultDeviceEntityListener {
    void onResult(DeviceEntity deviceEntity);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
