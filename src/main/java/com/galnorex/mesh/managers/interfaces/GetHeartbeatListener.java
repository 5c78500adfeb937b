/*
 * Callback that receives two heartbeat ints on success, or two error code strings on failure.
 */
package com.galnorex.mesh.managers.interfaces;

public interface GetHeartbeatListener {
    void onSuccess(int heartbeat, int globalHeartbeatCheck);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
