/*
 * Annotation type that only holds int codes: none 0, device 1, group 2, scene 3.
 */
package com.galnorex.mesh.bean.schedule;

public @interface ScheduleTargetType {
    int none = 0;
    int device = 1;
    int group = 2;
    int scene = 3;


}
