/*
 * Callback that receives the major version, minor version and product type as ints, or two error
 * code strings.
 */
package com.galnorex.mesh.managers.interfaces;

public interface OperationGetMcuVersionListener {
    void onSuccess(int majorVer, int minorVer, int productType);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
