/*
 * Limits an annotated int, checked from source only, to four scene bean kinds numbered 0 to 3:
 * unKnow, scene, timer and schedule.
 */
package com.galnorex.mesh.managers.sync.tuya;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({SceneBeanType.unKnow, SceneBeanType.scene, SceneBeanType.timer, SceneBeanType.schedule
})
@Retention(RetentionPolicy.SOURCE)
public @interface SceneBeanType {
    int unKnow = 0;
    int scene = 1;
    int timer = 2;
    int schedule = 3;
}
