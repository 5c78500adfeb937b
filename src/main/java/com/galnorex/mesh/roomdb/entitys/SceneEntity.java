package com.galnorex.mesh.roomdb.entitys;

import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A scene of a mesh, stored in the scene table. dbId is the table key; sid is the scene id on
 * the mesh, scoped by uid and meshPwd.
 */
public class SceneEntity implements Serializable {
    public int dbId;
    private int sid = -1;
    private String name;
    private String icon;
    private long countdownTime;
    /**
     * Ids of the schedules that run this scene, with their state in scheduleItems.
     */
    private List<Integer> scheduleId = new ArrayList<>();
    private List<ScheduleItemState> scheduleItems = new ArrayList<>();
    private int uid = -1;
    private String meshPwd;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getCountdownTime() {
        return countdownTime;
    }

    public void setCountdownTime(long countdownTime) {
        this.countdownTime = countdownTime;
    }

    public List<Integer> getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(List<Integer> scheduleId) {
        this.scheduleId = scheduleId;
    }

    public List<ScheduleItemState> getScheduleItems() {
        return scheduleItems;
    }

    public void setScheduleItems(List<ScheduleItemState> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getMeshPwd() {
        return meshPwd;
    }

    public void setMeshPwd(String meshPwd) {
        this.meshPwd = meshPwd;
    }
}
