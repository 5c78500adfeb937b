/*
 * Start setting action codes; multiViewCheckUpgrade, with value 1, is the only allowed value.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({StartSettingActionType.multiViewCheckUpgrade})
@Retention(RetentionPolicy.SOURCE)
public @interface StartSettingActionType {
    int multiViewCheckUpgrade = 1;
}
