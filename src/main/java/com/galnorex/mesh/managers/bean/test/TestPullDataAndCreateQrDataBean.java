/*
 * Holds the counts and outcome of one test case that compares collection sizes across three stages
 * (bean, entity and Qr) for devices, groups, rooms, scenes, timers and schedules, along with a
 * timestamp and an error code and message. Callers set every size through the setters and then
 * call setPass, which derives the pass flag from those sizes. The setters never recompute the
 * flag, so setPass has to run after the last size changes. toString dumps every field, so the
 * whole record can be logged at once.
 */
package com.galnorex.mesh.managers.bean.test;

public class TestPullDataAndCreateQrDataBean {

    /**
     * Test case identifier; it is stored and printed but plays no part in the pass check.
     */
    private long caseNum;
    /**
     * Bean-stage sizes; only deviceBeanSize and sceneBeanSize take part in setPass, and
     * groupBeanSize is only stored and printed.
     */
    private int deviceBeanSize;
    private int groupBeanSize;
    private int sceneBeanSize;
    /**
     * Entity-stage sizes; group and room counts are recorded for reporting but are not compared by
     * setPass.
     */
    private int deviceEntitySize;
    private int groupEntitySize;
    private int roomEntitySize;
    private int sceneEntitySize;
    private int timerEntitySize;
    private int scheduleEntitySize;
    /**
     * Qr-stage sizes, each checked against its entity-stage counterpart in setPass except group
     * and room.
     */
    private int deviceQrSize;
    private int groupQrSize;
    private int roomQrSize;
    private int sceneQrSize;
    private int timerQrSize;
    private int scheduleQrSize;
    /**
     * Capitalised field name, reached only through getTimeStamp and setTimeStamp and printed under
     * the same capitalised label.
     */
    private String TimeStamp;
    private String errorCode;
    private String errorMsg;
    /**
     * Written only by setPass; until that call it keeps the false value from the constructor.
     */
    private boolean isPass;

    /**
     * Counts start at zero and strings start empty rather than null, so toString and the getters
     * return usable values for a fresh instance.
     */
    public TestPullDataAndCreateQrDataBean() {
        this.caseNum = 0;
        this.deviceBeanSize = 0;
        this.groupBeanSize = 0;
        this.sceneBeanSize = 0;
        this.deviceEntitySize = 0;
        this.groupEntitySize = 0;
        this.roomEntitySize = 0;
        this.sceneEntitySize = 0;
        this.timerEntitySize = 0;
        this.scheduleEntitySize = 0;
        this.deviceQrSize = 0;
        this.groupQrSize = 0;
        this.roomQrSize = 0;
        this.sceneQrSize = 0;
        this.timerQrSize = 0;
        this.scheduleQrSize = 0;
        this.TimeStamp = "";
        this.errorCode = "";
        this.errorMsg = "";
        this.isPass = false;
    }

    public long getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(long caseNum) {
        this.caseNum = caseNum;
    }

    public int getDeviceBeanSize() {
        return deviceBeanSize;
    }

    public void setDeviceBeanSize(int deviceBeanSize) {
        this.deviceBeanSize = deviceBeanSize;
    }

    public int getGroupBeanSize() {
        return groupBeanSize;
    }

    public void setGroupBeanSize(int groupBeanSize) {
        this.groupBeanSize = groupBeanSize;
    }

    public int getSceneBeanSize() {
        return sceneBeanSize;
    }

    public void setSceneBeanSize(int sceneBeanSize) {
        this.sceneBeanSize = sceneBeanSize;
    }

    public int getDeviceEntitySize() {
        return deviceEntitySize;
    }

    public void setDeviceEntitySize(int deviceEntitySize) {
        this.deviceEntitySize = deviceEntitySize;
    }

    public int getGroupEntitySize() {
        return groupEntitySize;
    }

    public void setGroupEntitySize(int groupEntitySize) {
        this.groupEntitySize = groupEntitySize;
    }

    public int getRoomEntitySize() {
        return roomEntitySize;
    }

    public void setRoomEntitySize(int roomEntitySize) {
        this.roomEntitySize = roomEntitySize;
    }

    public int getSceneEntitySize() {
        return sceneEntitySize;
    }

    public void setSceneEntitySize(int sceneEntitySize) {
        this.sceneEntitySize = sceneEntitySize;
    }

    public int getTimerEntitySize() {
        return timerEntitySize;
    }

    public void setTimerEntitySize(int timerEntitySize) {
        this.timerEntitySize = timerEntitySize;
    }

    public int getScheduleEntitySize() {
        return scheduleEntitySize;
    }

    public void setScheduleEntitySize(int scheduleEntitySize) {
        this.scheduleEntitySize = scheduleEntitySize;
    }

    public int getDeviceQrSize() {
        return deviceQrSize;
    }

    public void setDeviceQrSize(int deviceQrSize) {
        this.deviceQrSize = deviceQrSize;
    }

    public int getGroupQrSize() {
        return groupQrSize;
    }

    public void setGroupQrSize(int groupQrSize) {
        this.groupQrSize = groupQrSize;
    }

    public int getRoomQrSize() {
        return roomQrSize;
    }

    public void setRoomQrSize(int roomQrSize) {
        this.roomQrSize = roomQrSize;
    }

    public int getSceneQrSize() {
        return sceneQrSize;
    }

    public void setSceneQrSize(int sceneQrSize) {
        this.sceneQrSize = sceneQrSize;
    }

    public int getTimerQrSize() {
        return timerQrSize;
    }

    public void setTimerQrSize(int timerQrSize) {
        this.timerQrSize = timerQrSize;
    }

    public int getScheduleQrSize() {
        return scheduleQrSize;
    }

    public void setScheduleQrSize(int scheduleQrSize) {
        this.scheduleQrSize = scheduleQrSize;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Returns the value computed by the most recent setPass call; sizes changed afterwards are not
     * reflected.
     */
    public boolean isPass() {
        return isPass;
    }

    /**
     * Takes no argument and derives the flag itself: the scene bean count must equal both the
     * entity sum and the Qr sum of timers, scenes and schedules, at least one device bean must
     * exist, and each device, timer, scene and schedule entity count must equal its Qr count.
     * Example: sceneBean 5, entities timer 2, scene 2, schedule 1, Qr counts the same, deviceBean
     * 3 and device entity equal to device Qr gives true. With deviceBean 0 the result is false
     * even if everything else matches.
     */
    public void setPass() {
        isPass = sceneBeanSize == (timerEntitySize + sceneEntitySize + scheduleEntitySize)
                && sceneBeanSize == (timerQrSize + sceneQrSize + scheduleQrSize)
                && deviceBeanSize != 0
                && deviceEntitySize == deviceQrSize
                && timerEntitySize == timerQrSize
                && sceneEntitySize == sceneQrSize
                && scheduleEntitySize == scheduleQrSize;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are printed bare, in field declaration
        // order.
        return "TestPullDataAndCreateQrDataBean{" +
                "caseNum=" + caseNum +
                ", deviceBeanSize=" + deviceBeanSize +
                ", groupBeanSize=" + groupBeanSize +
                ", sceneBeanSize=" + sceneBeanSize +
                ", deviceEntitySize=" + deviceEntitySize +
                ", groupEntitySize=" + groupEntitySize +
                ", roomEntitySize=" + roomEntitySize +
                ", sceneEntitySize=" + sceneEntitySize +
                ", timerEntitySize=" + timerEntitySize +
                ", scheduleEntitySize=" + scheduleEntitySize +
                ", deviceQrSize=" + deviceQrSize +
                ", groupQrSize=" + groupQrSize +
                ", roomQrSize=" + roomQrSize +
                ", sceneQrSize=" + sceneQrSize +
                ", timerQrSize=" + timerQrSize +
                ", scheduleQrSize=" + scheduleQrSize +
                ", TimeStamp='" + TimeStamp + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", isPass=" + isPass +
                '}';
    }
}
