/*
 * Mutable holder with no logic of its own: the constructor fills each field with a default, and
 * every accessor reads or replaces one field directly, without validation or copying. Lists,
 * TimerEntity and SceneBean are passed in and out by reference, so changing an object obtained
 * from a getter changes this bean's state too.
 */
package com.galnorex.mesh.managers.manager.bean;

import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.ArrayList;
import java.util.List;

public class TimerProcessBean {

    private long homeId;
    private TimerEntity timerEntity;
    private List<SceneTask> sceneTasks;
    private List<SceneCondition> sceneConditions;

    private boolean isModify;
    private boolean isGroup;

    private SceneBean sceneBean;

    /**
     * homeId starts at 0, both flags false, and every reference field as a new non-null object, so
     * getters can be used before any setter.
     */
    public TimerProcessBean() {
        this.homeId = 0;
        this.timerEntity = new TimerEntity();
        this.sceneTasks = new ArrayList<>();
        this.sceneConditions = new ArrayList<>();
        this.isModify = false;
        this.isGroup = false;
        this.sceneBean = new SceneBean();
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public TimerEntity getTimerEntity() {
        return timerEntity;
    }

    public void setTimerEntity(TimerEntity timerEntity) {
        this.timerEntity = timerEntity;
    }

    public List<SceneTask> getSceneTasks() {
        return sceneTasks;
    }

    /**
     * Stores the caller's list itself; edits through either reference affect both, and null is
     * kept as given.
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

    public SceneBean getSceneBean() {
        return sceneBean;
    }

    public void setSceneBean(SceneBean sceneBean) {
        this.sceneBean = sceneBean;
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

    /**
     * isGroup is stored independently of isModify; setting one leaves the other unchanged.
     */
    public void setGroup(boolean group) {
        isGroup = group;
    }

    /**
     * Concatenation calls toString on the entity, the lists and the SceneBean, so output grows
     * with their contents; a null field prints as null.
     */
    @Override
    public String toString() {
        return "TimerProcessBean{" +
                "homeId=" + homeId +
                ", timerEntity=" + timerEntity +
                ", sceneTasks=" + sceneTasks +
                ", sceneConditions=" + sceneConditions +
                ", isModify=" + isModify +
                ", isGroup=" + isGroup +
                ", sceneBean=" + sceneBean +
                '}';
    }

}
