/*
 * Mutable holder with no behaviour beyond field access: the constructor starts each field at a
 * default and each accessor reads or replaces one field directly. The task and condition lists,
 * SceneEntity and SceneBean are returned by reference, so edits made through a getter change this
 * bean's state; setters keep the caller's object, so caller and bean then share it.
 */
package com.galnorex.mesh.managers.manager.bean;

import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.ArrayList;
import java.util.List;

public class SceneProcessBean {

    private long homeId;
    private SceneEntity sceneEntity;
    private List<SceneTask> sceneTasks;
    private List<SceneCondition> sceneConditions;

    private String oldName;

    private boolean isModify;
    private boolean isGroup;

    private SceneBean sceneBean;

    /**
     * homeId starts at 0 here rather than the -100 used by GroupProcessBean and RoomProcessBean,
     * and every reference field, oldName included, starts non-null.
     */
    public SceneProcessBean() {
        this.homeId = 0;
        this.sceneEntity = new SceneEntity();
        this.sceneTasks = new ArrayList<>();
        this.sceneConditions = new ArrayList<>();
        this.isModify = false;
        this.isGroup = false;
        this.sceneBean = new SceneBean();
        this.oldName = "";
    }

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public SceneEntity getSceneEntity() {
        return sceneEntity;
    }

    public void setSceneEntity(SceneEntity sceneEntity) {
        this.sceneEntity = sceneEntity;
    }

    public List<SceneTask> getSceneTasks() {
        return sceneTasks;
    }

    public void setSceneTasks(List<SceneTask> sceneTasks) {
        this.sceneTasks = sceneTasks;
    }

    public List<SceneCondition> getSceneConditions() {
        return sceneConditions;
    }

    /**
     * No null check: a null list is stored and later returned by getSceneConditions as is.
     */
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

    /**
     * isGroup and isModify are stored independently; setting one never changes the other.
     */
    public void setGroup(boolean group) {
        isGroup = group;
    }

    public SceneBean getSceneBean() {
        return sceneBean;
    }

    public void setSceneBean(SceneBean sceneBean) {
        this.sceneBean = sceneBean;
    }

    /**
     * Concatenation renders each nested object through its own toString, so the text grows with
     * the number of tasks and conditions; a field set to null prints as null.
     */
    @Override
    public String toString() {
        return "SceneProcessBean{" +
                "homeId=" + homeId +
                ", sceneEntity=" + sceneEntity +
                ", sceneTasks=" + sceneTasks +
                ", sceneConditions=" + sceneConditions +
                ", isModify=" + isModify +
                ", isGroup=" + isGroup +
                ", sceneBean=" + sceneBean +
                '}';
    }
}
