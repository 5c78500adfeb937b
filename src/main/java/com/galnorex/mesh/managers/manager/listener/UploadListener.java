/*
 * Callback reporting whether an upload succeeded, or its failure code and message.
 */
package com.galnorex.mesh.managers.manager.listener;

public interface UploadListener {
    void onSuccess();

    void onFail(String errorCode, String errorMsg);
}
