/*
 * Back light colour codes white 1, green 2 and blue 3; 0 is not a valid colour for this check.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PanelBackLightColor.white, PanelBackLightColor.green, PanelBackLightColor.blue})
@Retention(RetentionPolicy.SOURCE)
public @interface PanelBackLightColor {
    int white = 1, green = 2, blue = 3;
}
