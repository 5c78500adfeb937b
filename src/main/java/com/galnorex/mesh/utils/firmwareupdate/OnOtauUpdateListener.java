/*
 * Receives OTAU update events: a STATE value, integer progress and success. The enum covers
 * missing image or device, reconnecting, download and service discovery stages, GATT access errors
 * and a connect timeout.
 */
package com.galnorex.mesh.utils.firmwareupdate;

public interface OnOtauUpdateListener {
    void onStateUpdate(STATE state);
    void onProgress(int progress);
    void onSuccess();
    enum STATE{
        FAIL_IMG_FILE_IS_NULL,
        FAIL_DEVICE_IS_NULL,
        STATE_START_UPDATE,
        STATE_STATE_RECONNECTING,
        STATE_WAITING_REFRESH_VERSION,
        STATE_DOWNLOAD_COMPLETED,
        STATE_DOWNLOAD_COMPLETED_AFTER_DISCONNECTED,
        STATE_SERVICE_DISCOVERY_COMPLETED,
        STATE_START_DOWNLOADING,
        STATE_BEFORE_ACCESS_GATT_SERVICE_ERROR,
        STATE_AFTER_ACCESS_GATT_SERVICE_ERROR,
        ERROR_CONNECT_TIME_OUT;
    }
}
