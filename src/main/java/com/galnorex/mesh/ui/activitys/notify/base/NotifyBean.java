/*
 * Holds the three strings one NotifyAdapter row shows: name, state and time. State and time are
 * kept as text that the adapter sets directly on its TextViews, and any of the three may be null.
 */
package com.galnorex.mesh.ui.activitys.notify.base;

public class NotifyBean {
    private String notifyName;
    private String notifyState;
    private String notifyTime;

    public String getNotifyName() {
        return notifyName;
    }

    public void setNotifyName(String notifyName) {
        this.notifyName = notifyName;
    }

    public String getNotifyState() {
        return notifyState;
    }

    public void setNotifyState(String notifyState) {
        this.notifyState = notifyState;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }
}
