/*
 * Callback for an update run: onStartGaiaUpdate hands over a MultiViewUpdateBean, onFail and
 * onProgress each carry a key and a message, and onDone closes the run.
 */
package com.galnorex.mesh.managers.control.multiview.listener;

import com.galnorex.mesh.managers.control.multiview.bean.MultiViewUpdateBean;

public interface OperationMultiViewUpdateListener {

    void onStartGaiaUpdate(MultiViewUpdateBean updateBean);

    void onFail(String key, String message);

    void onProgress(String key, String message);


    void onDone();

}
