/*
 * Callback that receives the min and max ints, or two error code strings on failure.
 */
package com.galnorex.mesh.managers.interfaces;

public interface OperationGetDimmingRangeListener {
    void onSuccess(int min, int max);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
