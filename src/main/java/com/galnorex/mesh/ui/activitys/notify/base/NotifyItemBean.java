/*
 * Backs one NotifyItemAdapter row: the name, time, day and state text are shown as given, while
 * the boolean notifyState chooses the switch image and whether the details area is visible. The
 * boolean and the state text are separate fields, so setting one does not change the other.
 */
package com.galnorex.mesh.ui.activitys.notify.base;

public class NotifyItemBean {
    private String notifyStateTv;
    private boolean notifyState;//false-关闭  true-打开
    private String notifyTime;
    private String notifyDay;
    private String notifyName;

    public String getNotifyStateTv() {
        return notifyStateTv;
    }

    public void setNotifyStateTv(String notifyStateTv) {
        this.notifyStateTv = notifyStateTv;
    }

    /**
     * Defaults to false until set, so a new bean is drawn with the switch off and its details
     * hidden.
     */
    public boolean isNotifyState() {
        return notifyState;
    }

    public void setNotifyState(boolean notifyState) {
        this.notifyState = notifyState;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    public String getNotifyName() {
        return notifyName;
    }

    public String getNotifyDay() {
        return notifyDay;
    }

    public void setNotifyDay(String notifyDay) {
        this.notifyDay = notifyDay;
    }

    public void setNotifyName(String notifyName) {
        this.notifyName = notifyName;
    }


}
