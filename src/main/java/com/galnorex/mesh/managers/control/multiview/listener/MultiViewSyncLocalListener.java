/*
 * Callback that receives a MultiViewConfigBean through its single onResult method.
 */
package com.galnorex.mesh.managers.control.multiview.listener;

import com.galnorex.mesh.managers.control.multiview.bean.MultiViewConfigBean;

public interface MultiViewSyncLocalListener {
    void onResult(MultiViewConfigBean configBean);
}
