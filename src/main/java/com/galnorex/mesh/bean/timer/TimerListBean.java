package com.galnorex.mesh.bean.timer;

/**
 * One row of the timer list: name, period text ("01:30"), the hour and minute text of the time
 * it ends ("11", "30"), the switch, when it last started (ms) and its period in seconds.
 */
public class TimerListBean {
    private String title;
    private String content;
    private boolean on;
    private String hours;
    private String minutes;
    private long lastTimestap;
    private int periodSecond;

    public TimerListBean() {
    }

    public TimerListBean(String title, String content, boolean on) {
        this.title = title;
        this.content = content;
        this.on = on;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public long getLastTimestap() {
        return lastTimestap;
    }

    public void setLastTimestap(long lastTimestap) {
        this.lastTimestap = lastTimestap;
    }

    public int getPeriodSecond() {
        return periodSecond;
    }

    public void setPeriodSecond(int periodSecond) {
        this.periodSecond = periodSecond;
    }
}
