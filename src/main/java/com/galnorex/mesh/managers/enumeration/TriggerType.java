/*
 * Trigger source codes checked by lint: terminal 1, entity 2 and remote 3, with no 0 value.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({TriggerType.terminal, TriggerType.entity, TriggerType.remote})
@Retention(RetentionPolicy.SOURCE)
public @interface TriggerType {
    int terminal = 1, entity = 2, remote = 3;
}
