/*
 * Proximity sensor state for a lint int check: 0 is off and 1 is on.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({MultiVueProximitySensorState.off, MultiVueProximitySensorState.on})
@Retention(RetentionPolicy.SOURCE)
public @interface MultiVueProximitySensorState {
    int off = 0, on = 1;
}
