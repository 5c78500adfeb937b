/*
 * Callback that receives a raw byte payload on success, or two error code strings on failure.
 */
package com.galnorex.mesh.managers.interfaces;

public interface GetScheduleInfoListener {
    void onSuccess(byte[] payload);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
