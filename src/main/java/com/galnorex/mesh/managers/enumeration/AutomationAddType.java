/*
 * Int codes for how an automation entry is added, trigger 1 through triggerAndInit 4; lint checks
 * them in source only, and they are not kept after compiling.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AutomationAddType.trigger, AutomationAddType.action, AutomationAddType.actionAndInit, AutomationAddType.triggerAndInit})
@Retention(RetentionPolicy.SOURCE)
public @interface AutomationAddType {
    int trigger = 1, action = 2, actionAndInit = 3, triggerAndInit = 4;
}
