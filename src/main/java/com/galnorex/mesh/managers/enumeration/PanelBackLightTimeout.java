/*
 * Back light timeout choices stored as indexes 0 to 5, not durations, so min5 is 3 rather than a
 * count of minutes, and never is 5.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PanelBackLightTimeout.second30s, PanelBackLightTimeout.min1, PanelBackLightTimeout.min2, PanelBackLightTimeout.min5, PanelBackLightTimeout.min10, PanelBackLightTimeout.never})
@Retention(RetentionPolicy.SOURCE)
public @interface PanelBackLightTimeout {
    int second30s = 0, min1 = 1, min2 = 2, min5 = 3, min10 = 4, never = 5;
}
