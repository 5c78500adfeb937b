/*
 * Callback contract for a sync run reporting success, failure, progress counts and a dialog
 * request.
 */
package com.galnorex.mesh.managers.manager.listener;

public interface SyncListener {
    void onSuccess();

    void onFail(String errorCode, String errorMsg);

    void onProgress(int allCount, int progressCount);

    void onShowDialog();
}
