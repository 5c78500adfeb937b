/*
 * Groups a schedule name with three inner data shapes: scene tasks with an icon, a timer condition
 * with scene conditions, and a sensor condition.
 */
package com.galnorex.mesh.ui.activitys.schedule.bean;

import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.List;

public class ScheduleBean {
    public String scheduleName;
    /**
     * The inner classes are non-static, so each instance needs an enclosing ScheduleBean.
     */
    public class ScheduleTask{
        public String taskIcon;
        public List<SceneTask> sceneTaskList;
    }

    public class ConditionTimer{
        public String conditionTime;
        public String conditionDate;
        public List<SceneCondition> sceneConditionList;
    }
    public class ConditionSensor{
        public String sensorIcon;
        public String sensorName;
        public String sensorState;
    }
}
