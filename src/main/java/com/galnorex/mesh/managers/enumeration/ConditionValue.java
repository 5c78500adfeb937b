/*
 * Int condition codes checked by lint in source; by number, off is 0, on 1, offOn 2, onOff 3 and
 * inversion 4, which differs from the declaration order.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ConditionValue.on, ConditionValue.off, ConditionValue.onOff, ConditionValue.offOn, ConditionValue.inversion})
@Retention(RetentionPolicy.SOURCE)
public @interface ConditionValue {
    int on = 1, off = 0, onOff = 3, offOn = 2, inversion = 4;
}
