/*
 * Clock format codes: 0 for 24-hour and 1 for 12-hour.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface TimeFormat {
    int timeFormat24 = 0x00;  //(24时)
    int timeFormat12 = 0x01; //(12时)
}
