/*
 * Lint checks this int constraint in source only: mcuType is 1 and bleType is 2, and there is no 0
 * value.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//common back light type
@IntDef({CommonBackLightType.mcuType, CommonBackLightType.bleType})
@Retention(RetentionPolicy.SOURCE)
public @interface CommonBackLightType {
    int mcuType = 1, bleType = 2;
}
