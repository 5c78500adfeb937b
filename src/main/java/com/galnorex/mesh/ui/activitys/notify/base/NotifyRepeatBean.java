/*
 * Backs one NotifyRepeatAdapter row: a name, and a boolean that selects the pressed circle when
 * true; it defaults to false, which gives the plain circle.
 */
package com.galnorex.mesh.ui.activitys.notify.base;

public class NotifyRepeatBean {
    private boolean notifyState;
    private String notifyName;

    public boolean isNotifyState() {
        return notifyState;
    }

    public void setNotifyState(boolean notifyState) {
        this.notifyState = notifyState;
    }

    public String getNotifyName() {
        return notifyName;
    }

    public void setNotifyName(String notifyName) {
        this.notifyName = notifyName;
    }

}
