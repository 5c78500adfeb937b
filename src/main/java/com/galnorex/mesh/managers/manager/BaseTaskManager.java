/*
 * Wraps the Tuya scene manager to build scene tasks that set data point values, either on one
 * device by its string ID or on a group by its numeric ID.
 */
package com.galnorex.mesh.managers.manager;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.HashMap;

/**
 * 创建场景Task的类
 */
public class BaseTaskManager{

    //创建一个带有设备ID 的Task
    protected SceneTask getTaskByDeviceID(String devID, HashMap<String,Object> dps){
        return TuyaHomeSdk.getSceneManagerInstance().createDpTask(devID,dps);
    }

    //创建一个带有组ID 的Task
    protected SceneTask getTaskByGroupID(long groupID, HashMap<String,Object> dps){
        return TuyaHomeSdk.getSceneManagerInstance().createDpGroupTask(groupID,dps);
    }


}
