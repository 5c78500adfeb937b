package com.galnorex.mesh.roomdb.entitys;

import java.io.Serializable;

/**
 * A countdown timer of a mesh, stored in the timer table. dbId is the table key; tid is the
 * timer id on the mesh, scoped by uid and meshPwd.
 */
public class TimerEntity implements Serializable {
    public int dbId;
    private int tid = -1;
    private String name;
    private String icon;
    /**
     * Length of the countdown in seconds.
     */
    private int countdownTime;
    /**
     * When the countdown was last started, in milliseconds.
     */
    private long lastStartTime;
    private int uid = -1;
    private String meshPwd;
    /**
     * What the timer does when it runs out: switch the devices on (true) or off (false).
     */
    private boolean isDeviceOn;
    private boolean isEnable;
    /**
     * Not stored: true while the timer is being set up on the add screens.
     */
    private boolean isAddTimerMode;

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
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

    public int getCountdownTime() {
        return countdownTime;
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public long getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(long lastStartTime) {
        this.lastStartTime = lastStartTime;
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

    public boolean isDeviceOn() {
        return isDeviceOn;
    }

    public void setDeviceOn(boolean deviceOn) {
        isDeviceOn = deviceOn;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Same value as isEnable(); Kotlin callers read and write it as enable.
     */
    public boolean getEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isAddTimerMode() {
        return isAddTimerMode;
    }

    public void setAddTimerMode(boolean addTimerMode) {
        isAddTimerMode = addTimerMode;
    }
}
