/*
 * Schedule power state codes for a lint int check: unKnow 0, on 1 and off 2.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({SchedulePowerState.unKnow, SchedulePowerState.on, SchedulePowerState.off})
@Retention(RetentionPolicy.SOURCE)
public @interface SchedulePowerState {
    int unKnow = 0, on = 1, off = 2;
}
