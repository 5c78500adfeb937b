/*
 * Carries the text and icon of one row for TaskItemAdapter, plus the viewType that decides whether
 * it is drawn as a title row or a task row.
 */
package com.galnorex.mesh.ui.activitys.schedule.base;

public class TaskBean {
    /**
     * Drawable resource id; 0 makes the adapter hide the icon.
     */
    public int taskIconIv;
    public String taskNameTv;
    public String taskValuesTv;
    public String taskValuesTv2;
    /**
     * Rows are task rows unless set to the title code.
     */
    public int viewType=ScheduleRecyclerItemType.item;
    public int getViewType() {
        return viewType;
    }
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
    public int getTaskIconIv() {
        return taskIconIv;
    }

    public void setTaskIconIv(int taskIconIv) {
        this.taskIconIv = taskIconIv;
    }

    public String getTaskNameTv() {
        return taskNameTv;
    }

    public void setTaskNameTv(String taskNameTv) {
        this.taskNameTv = taskNameTv;
    }

    public String getTaskValuesTv2() {
        return taskValuesTv2;
    }

    /**
     * Writes taskValuesTv2, the value that getTaskValuesTv2 returns.
     */
    public void setTaskNameTv2(String taskValuesTv2) {
        this.taskValuesTv2 = taskValuesTv2;
    }

    public String getTaskValuesTv() {
        return taskValuesTv;
    }

    public void setTaskValuesTv(String taskValuesTv) {
        this.taskValuesTv = taskValuesTv;
    }
}
