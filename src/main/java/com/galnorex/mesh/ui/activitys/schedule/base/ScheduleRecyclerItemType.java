/*
 * Holds the row codes: 0 for a title row, 1 for a task row.
 */
package com.galnorex.mesh.ui.activitys.schedule.base;

public @interface ScheduleRecyclerItemType {
    int title=0;
    int item=1;
}
