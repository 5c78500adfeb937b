/*
 * Bind target codes checked by lint: KSTBindDevice 1, KSTBindGroup 2, KSTBindRoom 3 and
 * KSTBindScene 4, with no 0 value.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({KSTBindType.KSTBindDevice, KSTBindType.KSTBindGroup, KSTBindType.KSTBindRoom, KSTBindType.KSTBindScene})
@Retention(RetentionPolicy.SOURCE)
public @interface KSTBindType {
    int KSTBindDevice = 1, KSTBindGroup = 2, KSTBindRoom = 3, KSTBindScene = 4;
}
