/*
 * Receives gateway upgrade progress from GatewayOtaManager, then at most one success or failure
 * per run.
 */
package com.galnorex.mesh.utils.firmwareupdate;

public interface OnGatewayUpdateListener {
    void onProgress(int progress);
    void onSuccess();
    void onFail(String code, String error);
}
