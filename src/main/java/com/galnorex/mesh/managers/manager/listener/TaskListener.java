/*
 * Callback that receives a list of scene tasks, or a failure code and message.
 */
package com.galnorex.mesh.managers.manager.listener;

import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.ArrayList;

public interface TaskListener {
    void onResult(ArrayList<SceneTask> sceneTaskList);

    void onFail(String errCode, String errMsg);
}
