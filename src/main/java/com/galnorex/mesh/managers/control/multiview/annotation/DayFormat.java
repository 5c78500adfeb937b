/*
 * Two int codes for how the day is shown: 0 for simple and 1 for all.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface DayFormat {
    int dayFormatSimple = 0x00;
    int dayFormatAll = 0x1;
}
