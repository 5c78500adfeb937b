/*
 * Callback that receives an int backlight type and an on flag, or two error code strings.
 */
package com.galnorex.mesh.managers.interfaces;

public interface OperationBackLightStatusListener {
    void onSuccess(int backlightType, boolean on);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
