/*
 * Callback that receives one int version, or two error code strings on failure.
 */
package com.galnorex.mesh.managers.interfaces;

public interface OperationGetBleVersionListener {
    void onSuccess(int version);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
