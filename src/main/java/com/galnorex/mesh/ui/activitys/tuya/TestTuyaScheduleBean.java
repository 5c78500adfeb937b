package com.galnorex.mesh.ui.activitys.tuya;

/**
 * A row of the cloud test schedule list: the timer's name, its time text and whether it is on.
 */
public class TestTuyaScheduleBean {
    private String name;
    private String time;
    private boolean isSwitch;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean isSwitch) {
        this.isSwitch = isSwitch;
    }
}
