package com.galnorex.mesh.bean.schedule;

/**
 * One row of the schedule list: name, the time span it covers, and its on/off switch.
 */
public class ScheduleListBean {
    private String title;
    private String subTitle;
    private boolean on;

    public ScheduleListBean() {
    }

    public ScheduleListBean(String title, String subTitle, boolean on) {
        this.title = title;
        this.subTitle = subTitle;
        this.on = on;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
