/*
 * Receives MCU firmware update events: a STATE value, fractional progress, success, text messages
 * and a dismiss request. The enum lists a timeout failure for each step, file and device failures,
 * and final states.
 */
package com.galnorex.mesh.utils.firmwareupdate;

public interface OnMcuUpdateListener {
    void onStateUpdate(STATE state);
    void onProgress(float progress);
    void onSuccess();
    void onInformation(String message);
    void dismiss();
    enum STATE{
        FAIL_CONNECT_TIME_OUT,
        FAIL_CHECK_IS_HAVE_MCU_TIME_OUT,
        FAIL_CHECK_VERSION_TIME_OUT,
        FAIL_REQUEST_UPGRADE_TIME_OUT,
        FAIL_SEND_BIN_SIZE_TIME_OUT,
        FAIL_REQUEST_FINISH_TIME_OUT,
        FAIL_BIN_OVER_SIZE,
        FAIL_BIN_FILE_IS_NULL,
        FAIL_BLE_DEVICE_NULL,
        FAIL_MCU_DENY_UPGRADE,
        FAIL_MCU_CHECK_PAGER_TIME_OUT,
        STATE_NO_MCU,
        STATE_VERSION_LEAST,
        SUCCESS_DONE;
    }
}
