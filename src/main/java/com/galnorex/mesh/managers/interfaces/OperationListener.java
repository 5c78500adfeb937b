/*
 * Basic callback: onSuccess carries no data, and onFail carries two error code strings.
 */
package com.galnorex.mesh.managers.interfaces;

public interface OperationListener {
    void onSuccess();

    void onFail(String errorCodeScreen, String initialErrorCode);
}
