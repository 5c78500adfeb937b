/*
 * Mutable holder with no logic beyond field access: the constructor sets defaults, getters return
 * stored values and references unchanged, and setters overwrite them without checks or copies. The
 * lists, ScheduleEntity and SceneBean are shared by reference, so edits made through a getter are
 * seen by every later reader of this bean, and an object passed to a setter stays shared with the
 * caller.
 */
package com.galnorex.mesh.managers.manager.bean;

import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.ArrayList;
import java.util.List;

public class ScheduleProcessBean {

    private long homeId;
    private ScheduleEntity scheduleEntity;
    private List<SceneTask> sceneTasks;
    private List<SceneCondition> sceneConditions;

    private boolean isModify;
    private boolean isGroup;
    private boolean isScene;

    private SceneBean sceneBean;

    /**
     * All three flags start false and every reference field starts non-null, so a new bean's task
     * and condition lists can be filled straight away; homeId starts at 0.
     */
    public ScheduleProcessBean() {
        this.homeId = 0;
        this.scheduleEntity = new ScheduleEntity();
        this.sceneTasks = new ArrayList<>();
        this.sceneConditions = new ArrayList<>();
        this.isModify = false;
        this.isGroup = false;
        this.isScene = false;
        this.sceneBean = new SceneBean();
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public ScheduleEntity getScheduleEntity() {
        return scheduleEntity;
    }

    public void setScheduleEntity(ScheduleEntity scheduleEntity) {
        this.scheduleEntity = scheduleEntity;
    }

    public List<SceneTask> getSceneTasks() {
        return sceneTasks;
    }

    /**
     * Keeps the caller's list; null is stored as given and then returned by getSceneTasks.
     */
    public void setSceneTasks(List<SceneTask> sceneTasks) {
        this.sceneTasks = sceneTasks;
    }

    public List<SceneCondition> getSceneConditions() {
        return sceneConditions;
    }

    public void setSceneConditions(List<SceneCondition> sceneConditions) {
        this.sceneConditions = sceneConditions;
    }

    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public boolean isScene() {
        return isScene;
    }

    /**
     * The flags are independent: nothing here stops isGroup and isScene from both being true, so
     * code that reads both has to handle that case.
     */
    public void setScene(boolean scene) {
        isScene = scene;
    }

    public SceneBean getSceneBean() {
        return sceneBean;
    }

    public void setSceneBean(SceneBean sceneBean) {
        this.sceneBean = sceneBean;
    }

    /**
     * Each nested object is rendered through its own toString, so output grows with the tasks and
     * conditions held; a field set to null prints as null instead of throwing.
     */
    @Override
    public String toString() {
        return "ScheduleProcessBean{" +
                "homeId=" + homeId +
                ", scheduleEntity=" + scheduleEntity +
                ", sceneTasks=" + sceneTasks +
                ", sceneConditions=" + sceneConditions +
                ", isModify=" + isModify +
                ", isGroup=" + isGroup +
                ", isScene=" + isScene +
                ", sceneBean=" + sceneBean +
                '}';
    }
}
