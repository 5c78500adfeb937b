/*
 * Six device kinds coded 0 to 5 for a lint int check, from normal at 0 through t3d8 at 5.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({DeviceType.normal, DeviceType.ppt, DeviceType.fan, DeviceType.curtain, DeviceType.temperature, DeviceType.t3d8})
@Retention(RetentionPolicy.SOURCE)
public @interface DeviceType {
    int normal = 0, ppt = 1, fan = 2, curtain = 3, temperature = 4, t3d8 = 5;
}
