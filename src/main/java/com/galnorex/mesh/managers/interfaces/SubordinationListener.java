/*
 * Callback with a plain onSuccess and an onFail that takes two error codes.
 */
package com.galnorex.mesh.managers.interfaces;

public interface SubordinationListener {
    void onSuccess();

    void onFail(String errorCodeScreen, String initialErrorCode);
}
